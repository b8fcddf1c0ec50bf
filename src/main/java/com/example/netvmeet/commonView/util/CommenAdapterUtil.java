/*
 * Converts between comma-joined strings and string lists, dropping empty entries in both
 * directions.
 */
package com.example.netvmeet.commonView.util;

import android.text.TextUtils;

import java.util.ArrayList;

public class CommenAdapterUtil {
	/**
	 * 把逗号连接的字符串分割到列表中
	 * 
	 * @param commaStr
	 * @return
	 */
	public static ArrayList<String> splitCommaToList(String commaStr) {
		// Splitting keeps first-seen order and skips empty pieces and repeats, so "a,,b,a" gives
		// [a, b].
		ArrayList<String> list = new ArrayList<String>();
		if (TextUtils.isEmpty(commaStr)) {
			return list;
		}
		String[] arr = commaStr.split(",");
		for (String str : arr) {
			if (!TextUtils.isEmpty(str) && !list.contains(str)) {
				list.add(str);
			}
		}
		return list;
	}
	
	/**
	 * 把列表中数据用逗号连接成字符串
	 * 
	 * @param list
	 * @return
	 */
	public static String joinWithComma(ArrayList<String> list) {
		if (list == null) {
			return "";
		}
		if (list.size() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			if (TextUtils.isEmpty(s)) {
				continue;
			}
			sb.append(s);
			// Every kept item is followed by a comma, so [a, b] yields "a,b," with a trailing
			// comma.
			sb.append(",");
		}
		return sb.toString();
	}
}
