/*
 * Holds a saved image path with a display size; when a screen width is given, the width becomes
 * that value and the height keeps the aspect ratio, truncated.
 */
package com.cydetra.snsemo.gallery_new;

public class ImgControlData {

	private String path = "";
	private int width = 0;
	private int height = 0;
	
	public ImgControlData(String path, int width, int height, int device_width) {

		super();		
		this.path = path;
		this.width = width;
		this.height = height;
		
		if(device_width != 0) {
			this.width = device_width;
			// With device_width 1080 and a 1000x750 image, the height is 1080*750/1000 = 810.
			this.height = device_width * height / width ; 
		}
	}

	public String getPath() {
		return path;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

}
