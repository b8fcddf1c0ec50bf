/*
 * Parses raw HTTP text for a relay. GetHeadLength and GetResponeLength measure a message's header
 * and body, and responeHeadChange strips cookie attributes from a response header. Every method
 * falls back to 0 or to its input instead of throwing.
 */
package com.example.netvmeet.sdp;

public class ClsHtml {

	public static int GetHeadLength(String reqStr) {
		try {
			int reqhLength = 0;
			// The result is the header length including the blank line. For example, in "GET /
			// HTTP/1.1\r\n\r\n" the CRLFCRLF sits at 14, giving 18; no blank line or a null string
			// gives 0.
			reqhLength = reqStr.indexOf((char) (13) + "" + (char) (10) + ""
					+ (char) (13) + "" + (char) (10));
            if (reqhLength == -1) {
            	String temp = reqStr + (char) (13) + "" + (char) (10) + ""
						+ (char) (13) + "" + (char) (10);
            	return 0;
			}else {
				reqhLength = reqhLength + 4;
			}
			return reqhLength;
		} catch (Exception e) {
			return 0;
		}
	}
	public static String responeHeadChange(String respHeadStr) {
		try {
			if (respHeadStr.contains("HttpOnly")) {
				respHeadStr =respHeadStr.replace("HttpOnly","");
			}
			if (respHeadStr.contains("httponly")) {
				respHeadStr = respHeadStr.replace("httponly","");
			}
			int indexDomain = respHeadStr.indexOf("Domain=");
			if (indexDomain < 0) {
				indexDomain = respHeadStr.indexOf("domain=");
			}
			// Cuts from "Domain=" to the next ";", so "a=1; Domain=x.com; Path=/" becomes "a=1; ;
			// Path=/". With no Domain attribute, or none followed by ";", substring throws and the
			// catch returns the header with HttpOnly already removed.
			String temp = respHeadStr.substring(indexDomain, respHeadStr.indexOf(";",indexDomain));
			respHeadStr = respHeadStr.replace(temp, "");
		} catch (Exception e) {
			return respHeadStr;
		}
		return respHeadStr;
	}
	/**
	 * 功能：分析立即回复类http
	 * 返回：Content-Lenght的值
	 */
	public static int GetResponeLength(String str){
		try{
			int reqlength=0;
			String cl="Content-Length: ";
			int start=str.indexOf(cl);
			// 小写
			if (start==-1){
				cl="content-length: ";
				start = str.indexOf(cl);
			}
			if (start==-1)
				return 0;
			// Only "Content-Length: " or "content-length: " with one space match. "Content-Length:
			// 42\r\n" gives 42; a missing CRLF or a non-number gives 0.
			int end=str.indexOf((char)(13)+""+(char)(10),start);
			str=str.substring(start,end).replace(cl,"");
			reqlength=Integer.parseInt(str);
			return reqlength;
		}catch (Exception ex){
			return 0;
		}

	}

}
