/*
 * Holds one notice. Every field is a string that stays null until its setter runs.
 * NotiExpandableAdapter reads the title and start date for the group row, and noticont as the HTML
 * body of the child WebView. The adapter code reads no other field.
 */
package com.cydetra.snsemo.data;

/**
 * 공지사항 목록을 담기 위한 Data Class
 */
public class NotiData {
	private String notiseq = null;
	private String notititle = null;
	/**
	 * Loaded into a WebView as HTML. If it is null or empty, the child row stays blank.
	 */
	private String noticont = null;
	private String startdate = null;
	private String notitype = null;
	private String eventtype = null;
	private String captype = null;
	private String readyn = null;

	public String getNotiseq() {
		return notiseq;
	}
	public void setNotiseq(String notiseq) {
		this.notiseq = notiseq;
	}
	public String getNotititle() {
		return notititle;
	}
	public void setNotititle(String notititle) {
		this.notititle = notititle;
	}
	public String getStartdate() {
		return startdate;
	}
	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}
	public String getNotitype() {
		return notitype;
	}
	public void setNotitype(String notitype) {
		this.notitype = notitype;
	}
	public String getEventtype() {
		return eventtype;
	}
	public void setEventtype(String eventtype) {
		this.eventtype = eventtype;
	}
	public String getCaptype() {
		return captype;
	}
	public void setCaptype(String captype) {
		this.captype = captype;
	}
	public String getReadyn() {
		return readyn;
	}
	public void setReadyn(String readyn) {
		this.readyn = readyn;
	}
	public String getNoticont() {
		return noticont;
	}
	public void setNoticont(String noticont) {
		this.noticont = noticont;
	}

}
