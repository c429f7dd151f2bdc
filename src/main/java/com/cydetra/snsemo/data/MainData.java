/*
 * Holds one main-list item, set once by the constructor: sequence, type, image URL, text, and a
 * width and height. MainAdapter applies the width and height directly as the image view's layout
 * size.
 */
package com.cydetra.snsemo.data;

public class MainData {

	private String					imgSeq;
	private String					imgtype;
	private String					imgUrl;
	private String					content;
	private int imgWidth = 0;
	private int imgHeight = 0;

	public MainData(String imgSeq, String imgtype, String imgUrl, String content, int width, int height) {
		this.imgSeq		= imgSeq;
		this.imgtype	= imgtype;
		this.imgUrl		= imgUrl;
		this.content	= content;
		this.imgWidth	= width;
		this.imgHeight  = height;
	}
	  
	public String getImgSeq() {
		return imgSeq;
	}
	
	public String getImgType() {
		return imgtype;
	}
	
	public String getImgUrl() {
		return imgUrl;
	}
	
	public String getContent() {
		return content;
	}
	
	public int getWidth() { return imgWidth; }
	public int getHeight() { return imgHeight; }

}
