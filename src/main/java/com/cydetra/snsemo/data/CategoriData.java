/*
 * Holds two strings, catecd and code_nm, set once by the constructor and read through getters.
 */
package com.cydetra.snsemo.data;

public class CategoriData {

	private String catecd;
	private String code_nm;
	
	public CategoriData(String catecd, String code_nm) {
		this.catecd = catecd;
		this.code_nm = code_nm;
	}
	
	public String getCateCd() {
		return catecd;
	}
	
	public String getCodeNm() {
		return code_nm;
	}
}
