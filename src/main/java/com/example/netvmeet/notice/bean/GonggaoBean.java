/*
 * Mutable holder for one notice: id, title, content, a date kept as text, and integer type and
 * status codes. A second group of fields lets the same object describe a list section instead.
 * Nothing is validated, so unset ints read as 0 and unset strings as null.
 */
package com.example.netvmeet.notice.bean;

public class GonggaoBean {
	
	private int id;
	private String title;
	private String content;
	private String date;
	private int type;
	private int status;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * Returned exactly as it was set; the string is never parsed or checked for format here.
	 */
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	
	
	// section summary: unread and total rows, icon resource
	private int unreadNum;
	private int totalNum;
	private int imageId;
	public int getUnreadNum() {
		return unreadNum;
	}
	public void setUnreadNum(int unreadNum) {
		this.unreadNum = unreadNum;
	}
	public int getTotalNum() {
		return totalNum;
	}
	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
	public int getImageId() {
		return imageId;
	}
	public void setImageId(int imageId) {
		this.imageId = imageId;
	}
}
