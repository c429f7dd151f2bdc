/*
 * Holds a display name and an image URL, both set once in the constructor.
 */
package com.cydetra.snsemo.data;

public class WriateUrlData {

	private String name;
	private String imgUrl;

	public WriateUrlData(String name, String imgUrl) {
		this.name = name;
		this.imgUrl = imgUrl;
	}

	public String getName() {
		return name;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
