package com.example.netvmeet.bean;

/**
 * One text list entry with a type (1 shows a divider below).
 */
public class StrBean {
	private String text;
	private int type;

	public StrBean(String text, int type) {
		this.text = text;
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public int getType() {
		return type;
	}
}
