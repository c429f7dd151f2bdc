/*
 * Holds one gallery cell: the media id, a file path or mode marker, a thumbnail value, and the
 * selection badge number, where 0 means not selected.
 */
package com.cydetra.snsemo.gallery_new;

public class GalleryRecyclerView_DTO {
	public String strGalleryId = null;
	public String strGalleryData = null;
	public String strGalleryThumb = null;
	/**
	 * 0 means unselected, and 1 and up give the order in which the path was picked.
	 */
	public int num = 0;

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void addNum(){
		this.num ++;
	}

	/**
	 * Stops at 0, so an unselected row is never pushed negative.
	 */
	public void minusNum(){
		if(this.num > 0)
		this.num--;
	}

	public String getStrGalleryData() {
		return this.strGalleryData;
	}

	public void setStrGalleryData(String strGalleryData) {
		this.strGalleryData = strGalleryData;
	}

	public String getStrGalleryId() {
		return this.strGalleryId;
	}

	public void setStrGalleryId(String strGalleryId) {
		this.strGalleryId = strGalleryId;
	}

	public String getStrGalleryThumb(){
		return this.strGalleryThumb;
	}

	public void setStrGalleryThumb(String strGalleryThumb){
		this.strGalleryThumb = strGalleryThumb;
	}

}
