package com.example.netvmeet.bean;

/**
 * One list entry: an icon resource, its text and a view type (1 shows a divider below).
 */
public class IconStrBean {
	private int icon;
	private String text;
	private int viewType;

	public IconStrBean(int icon, String text, int viewType) {
		this.icon = icon;
		this.text = text;
		this.viewType = viewType;
	}

	public int getIcon() {
		return icon;
	}

	public String getText() {
		return text;
	}

	public int getViewType() {
		return viewType;
	}
}
