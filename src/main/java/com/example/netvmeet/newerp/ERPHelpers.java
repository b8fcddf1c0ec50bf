/*
 * Builds raw HTTP/1.1 request text for a web portal's login, navigation, task-list and file pages,
 * and logs in by reading cookies and a salt out of the portal's first reply. Most builders read
 * the host from the "url" table row keyed by the device's MAC address, then join the request line,
 * headers, cookie and body; they only return text, and callers send it through the Hepers helpers.
 * reLogin is the stateful entry point: it reuses the cached session when the last login was under
 * 20 minutes ago. Otherwise it fills the static cookie and salt fields, posts the credentials, and
 * saves the new token to the "oapwdlist" table and to the "seid5" preference. downLoad and getFie
 * fetch file bytes, then send office files to getFileStream for conversion and cache everything
 * else as it is, under userKey plus name.
 */
package com.example.netvmeet.newerp;

import android.content.SharedPreferences;
import android.util.Log;

import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.oldOA.OALogin;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj12;
import com.fentara.netsocket.bean.PkgHead;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.Tool;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ERPHelpers {
	/**
	 * Ends with CRLF so it can be placed straight before the next header line.
	 */
	private static String UserAgent = "User-Agent: Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; WOW64; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; Media Center PC 6.0; InfoPath.2; .NET4.0C; .NET4.0E)\r\n";
	private static String encoding = "UTF-8";
	/**
	 * Joined cookie string that reLogin builds and passes to LoginApi; it is static, so each
	 * reLogin run replaces the previous value.
	 */
	private static String Cookies;
	private OALogin oaLogin;
	/**
	 * Session token built by reLogin: the third portal cookie followed by every set-cookie value
	 * from the login reply.
	 */
	private static String token;
	private static String Cookie1;
	private static String Cookie2;
	private static String Cookie3;
	/**
	 * Set by reLogin from the login form and URL-encoded there; if LoginApi runs before it is set,
	 * string concatenation puts the text "null" into the body.
	 */
	static String j_salt;
	private static String ContentType = "Content-Type: application/x-www-form-urlencoded\r\n";

	
	/**
	 * Builds the first bodiless GET that reLogin sends to collect session cookies and the login
	 * form; the blank line after Host ends the header block.
	 */
	public static String getCookies() {
		Tbl tbl = MyApplication.erpSet.getTable("url");
		tbl.load();
		String host = tbl.rowMap.get(MyApplication.macAddress).getValue("host");
		String erpCookie = "GET /irj/portal HTTP/1.1\r\n" + UserAgent
				+ "Host: " + host + "\r\n" + "\r\n";
		return erpCookie;
	}

	/**
	 * The Cookies parameter shadows the static field, so the caller decides which cookie string is
	 * sent.
	 */
	public static String LoginApi(String username, String password,
			String Cookies) {
		Tbl tbl = MyApplication.erpSet.getTable("url");
		tbl.load();
		String host = tbl.rowMap.get(MyApplication.macAddress).getValue("host");
		// The one-argument URLEncoder.encode uses the platform default charset; the last field is
		// already percent-encoded and goes in unchanged.
		String body = "login_submit=on&login_do_redirect=1&no_cert_storing=on&j_salt="
				+ j_salt
				+ "&j_username="
				+ URLEncoder.encode(username)
				+ "&j_password="
				+ URLEncoder.encode(password) + "&uidPasswordLogon=%E7%99%BB%E5%BD%95";
		// Content-Length is the char count of body, which equals its byte count here because every
		// piece is either percent-encoded or plain ASCII.
		String obj = "POST /irj/portal HTTP/1.1\r\n" + ContentType + "Host: "
				+ host + "\r\n" + "Content-Length: " + body.length() + "\r\n"
				+ "Cookie: " + Cookies + "\r\n" + "\r\n" + body;
		return obj;
	}

	/**
	 * Bodiless GET for the inner portal page, with shijian as windowId; unlike LoginApi, it writes
	 * "Cookie:" with no space after the colon.
	 */
	public static String getMainInfo(String Cookies, String shijian) {
		Tbl tbl = MyApplication.erpSet.getTable("url");
		tbl.load();
		String host = tbl.rowMap.get(MyApplication.macAddress).getValue("host");
		String FindFileInfo = "GET /irj/servlet/prt/portal/prtroot/pcd!3aportal_content!2fevery_user"
				+ "!2fgeneral!2fdefaultDesktop!2fframeworkPages!2fframeworkpage!2fcom.sap.portal.innerpage?windowId="
				+ shijian
				+ " HTTP/1.1\r\n"
				+ UserAgent
				+ ContentType
				+ "Host: "
				+ host
				+ "\r\n" + "Cookie:" + Cookies + "\r\n" + "\r\n";
		return FindFileInfo;
	}

	/**
	 * Same request as getMainInfo but routed through the Navigate event path; it sends a
	 * Content-Type header even though there is no body.
	 */
	public static String getCanShu(String Cookies, String shijian) {
		Tbl tbl = MyApplication.erpSet.getTable("url");
		tbl.load();
		String host = tbl.rowMap.get(MyApplication.macAddress).getValue("host");
		String FindCanShu = "GET /irj/servlet/prt/portal/prteventname/"
				+ "Navigate/prtroot/pcd!3aportal_content!2fevery_user!2fgeneral!2fd"
				+ "efaultDesktop!2fframeworkPages!2fframeworkpage!2fcom.sap.portal."
				+ "innerpage?windowId="
				+ shijian
				+ " HTTP/1.1\r\n"
				+ UserAgent
				+ "Content-Type: application/x-www-form-urlencoded\r\n"
				+ "Host: " + host + "\r\n" + "Cookie:" + Cookies + "\r\n" + "\r\n";
		return FindCanShu;
	}


	/**
	 * Returns a session token, either cached or from a fresh login, and returns "" when any step
	 * of the login exchange fails; it reads credentials and lastTime from the "oapwdlist" row for
	 * this device.
	 */
	public static String reLogin() {
		Tbl tbl = MyApplication.erpSet.getTable("oapwdlist");
		tbl.load();
		Row mineRow = tbl.rowMap.get(MyApplication.macAddress);
		String account = mineRow.getValue("No");
		String password = mineRow.getValue("pwd");
		int m;
		// A missing or empty lastTime sets m to 21, which passes the 20-minute check below and
		// forces a fresh login.
		if (mineRow.getValue("lastTime") == null
				|| mineRow.getValue("lastTime").length() == 0) {
			m = 21;
		} else {
			// A lastTime 25 minutes old gives m = 25, so a new login runs; 19 minutes returns the
			// cached "seid5" value, which is "" if nothing was stored.
			m = ERPHelpers.getGapMinutes(
					mineRow.getValue("lastTime"),
					ERPHelpers.getData());
		}
		if (m >= 20) {
			Log.e("mineRow", mineRow.rowStr);
		} else {
			return MyApplication.mainPref.getString("seid5", "");
		}
		// Fresh row holding only account and password; status, rowid1 and, on success, lastTime
		// and sessionid are added before it is saved.
		Row rowMine = new Row();
		rowMine.setValue("No", account);
		rowMine.setValue("pwd", password);
		OALogin oaLogin = new OALogin();
		String inistr = ERPHelpers.getCookies();
		// A null reply means the first request failed, so the method gives up with "".
		String Mainstr = Hepers.Req2(inistr);
		if (Mainstr == null) {
			return "";
		}
		// The search is case-sensitive and needs lowercase header names; the first pattern has no
		// trailing space, so "set-cookie: A=1; path=/" leaves Cookie1 as " A=1" with the leading
		// space kept.
		int indexCookie1 = Mainstr.indexOf("set-cookie:");
		int indexCookie2 = Mainstr.indexOf(";", indexCookie1);
		// If any of the three cookies is missing, the method returns "" before anything is saved.
		if (indexCookie1 == -1 || indexCookie2 == -1) {
			return "";
		}
		Cookie1 = Mainstr.substring(indexCookie1, indexCookie2).replace(
				"set-cookie:", "");
		indexCookie1 = Mainstr.indexOf("set-cookie: ", indexCookie2);
		indexCookie2 = Mainstr.indexOf(";", indexCookie1);
		if (indexCookie1 == -1 || indexCookie2 == -1) {
			return "";
		}
		Cookie2 = Mainstr.substring(indexCookie1, indexCookie2).replace(
				"set-cookie: ", "");
		indexCookie1 = Mainstr.indexOf("set-cookie: ", indexCookie2);
		indexCookie2 = Mainstr.indexOf(";", indexCookie1);
		if (indexCookie1 == -1 || indexCookie2 == -1) {
			return "";
		}
		Cookie3 = Mainstr.substring(indexCookie1, indexCookie2).replace(
				"set-cookie: ", "");
		Cookies = Cookie1 + ";" + Cookie2 + ";" + Cookie3;
		// Searching starts after the third cookie; if the form marker is absent, index3 is -1, and
		// indexOf treats a negative start as 0.
		int index3 = Mainstr.indexOf("FORM  AUTOCOMPLETE=\"on\"",
				indexCookie2);
		String start3 = "name=\"j_salt\" value=\"";
		String end3 = "\" />";
		int indexForm1 = Mainstr.indexOf(start3, index3);
		int indexForm2 = Mainstr.indexOf(end3, indexForm1);
		// Takes the text between the value=" prefix and the closing quote, then strips the prefix.
		j_salt = Mainstr.substring(indexForm1, indexForm2).replace(start3, "");
		// Encoded here once, so LoginApi inserts it unchanged.
		j_salt = URLEncoder.encode(j_salt);
		String str = LoginApi(account, password, Cookies);
		byte[] Mainstr2 = Hepers.Req(str);
		if (Mainstr2 == null) {
			return "";
		}
		String authorization = "";
		try {
			// The login reply is decoded as GB18030 before its cookies are scanned.
			authorization = new String(Mainstr2, "GB18030");
			String start = "set-cookie: ";
			String end = ";";
			String start2 = "PortalAlias=portal";
			int index = 0;
			int indexStart11 = 0, indexEnd11 = 0;
			// Seeded with Cookie3 so the portal cookie goes first, ahead of every cookie the login
			// reply adds.
			token = Cookie3 + ";";
			// index never goes negative, so only the two breaks end the loop; each pass starts
			// after the previous ";", so "set-cookie: X=1; .." then "set-cookie: Y=2; .." gives
			// Cookie3;X=1;Y=2;.
			while (index >= 0) {
				indexStart11 = authorization.indexOf(start, indexEnd11);
				if (indexStart11 == -1) {
					break;
				}
				indexEnd11 = authorization.indexOf(end, indexStart11);
				if (indexEnd11 == -1) {
					break;
				}
				String cookieMain = authorization
						.substring(indexStart11, indexEnd11).replace(
								"set-cookie: ", "").replace("set-cookie: ", "");
				token += cookieMain + ";";
				index = indexEnd11;
			}
			// Success is judged only by "PortalAlias=portal" appearing among the collected
			// cookies; the token already ends in ";", so SAPWP_active=1 is added directly.
			if (token.contains(start2)) {
				token = token + "SAPWP_active=1";
				rowMine.setValue("status", "1");
				rowMine.setValue("rowid1", MyApplication.macAddress);
				rowMine.setValue("lastTime", oaLogin.getCurrentTime());
				rowMine.setValue("sessionid", token);
				// A new table holding only rowMine is saved into ERPSET/oapwdlist; clearing rows
				// makes sure no other row goes with it.
				Tbl tblERPUpdata = new Tbl();
				tblERPUpdata.dbName = "ERPSET";
				tblERPUpdata.tableName = "oapwdlist";
				tblERPUpdata.rows.clear();
				tblERPUpdata.addRow(rowMine);
				tblERPUpdata.save();
				// apply updates the in-memory preferences at once, so the getString at the end of
				// the method already sees the new token.
				SharedPreferences.Editor ed = MyApplication.mainPref.edit();
				ed.putString("seid5", token);
				ed.apply();
			} else {
				// A failed login saves status 0 without lastTime or sessionid and returns "".
				rowMine.setValue("status", "0");
				rowMine.setValue("rowid1", MyApplication.macAddress);
				Tbl tblERPUpdata = new Tbl();
				tblERPUpdata.dbName = "ERPSET";
				tblERPUpdata.tableName = "oapwdlist";
				tblERPUpdata.rows.clear();
				tblERPUpdata.addRow(rowMine);
				tblERPUpdata.save();
				return "";
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Returns the stored preference; after an encoding exception, this is whatever token was
		// stored before.
		return MyApplication.mainPref.getString("seid5", "");
	}

	/**
	 * Decodes numeric character references (&#NNN; decimal and &#xHH; hex) and copies the text
	 * between them. For example, "A&#65;&#x42;c" becomes "AABc": "A" is copied, 65 becomes 'A',
	 * 0x42 becomes 'B', and the tail "c" is copied.
	 */
	public static String convertToChinese(String strValue) {
		System.out.println("--------data str---->" + strValue);
		// Null or empty input is returned as it came in.
		if (strValue == null || strValue.length() == 0) {
			return strValue;
		}
		StringBuffer out = new StringBuffer();
		int i = 0, pos = 0;
		String str = strValue;
		String stmp = "";
		while (pos > -1) {
			if (pos == 0) {
				i = str.indexOf("&#");
				if (pos != i) {
					pos = i;
				}
				if (pos > 0) {
					out.append(str.substring(0, pos));
				}
				// Text with no "&#" at all is returned unchanged.
				if (pos == -1) {
					return str;
				}
			}
			i = pos + 2;
			pos = str.indexOf(";", i);
			if (pos != -1) {
				stmp = str.substring(i, pos);
				int radix = 10;
				// A leading x or X switches to base 16 and is removed before parsing.
				char ch = stmp.charAt(0);
				if (ch == 'x' || ch == 'X') {
					radix = 16;
					stmp = stmp.substring(1);
				}
				try {
					// The cast keeps the low 16 bits, so only values up to 0xFFFF map to their own
					// character.
					char ichar = (char) Integer.parseInt(stmp, radix);
					out.append(new Character(ichar).toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else {
				// An "&#" with no closing ";" is copied literally from the "&#" to the end.
				out.append(str.substring(i - 2));
				break;
			}
			i = pos;
			pos = str.indexOf("&#", i);
			// Copies the text between this ";" and the next "&#"; when two references sit side by
			// side, the gap is 1 and nothing is copied.
			if (pos - i > 1) {
				out.append(str.substring(i + 1, pos));
			}
			// After the last reference, copies the tail after ";" unless ";" was the final
			// character.
			if (pos == -1) {
				int length = str.length();
				if (++i != length) {
					out.append(str.substring(i, length));
				}
			}
		}
		return out.toString();
	}

	/**
	 * Current local time in the same 24-hour pattern that getGapMinutes parses and that reLogin
	 * stores as lastTime.
	 */
	public static String getData() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sDateFormat
				.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * Whole minutes from time1 to time2, negative when time1 is later. If time1 fails to parse,
	 * time2 is never parsed and the result is 0; if only time2 fails, time22 stays 0 and the
	 * result is a large negative number.
	 */
	public static int getGapMinutes(String time1, String time2) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long time11 = 0;
		long time22 = 0;
		try {
			Date d1 = sdf.parse(time1);
			time11 = d1.getTime();
			Date d2 = sdf.parse(time2);
			time22 = d2.getTime();
		} catch (Exception e) {
			// a time that cannot be parsed counts as 0
		}
		// Integer division truncates toward zero, so a gap of 19 minutes 59 seconds gives 19.
		long result = (time22 - time11) / (60 * 1000);
		return (int) result;
	}

	/**
	 * Encodes to UTF-8 and decodes back; for a string without unpaired surrogates, the result
	 * equals the input.
	 */
	public static String toUtf8(String str) {
		String result = null;
		try {
			result = new String(str.getBytes("UTF-8"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * POST to the page builder with hour as the jsessionid path parameter; params must already be
	 * URL-encoded, because Content-Length uses its char count.
	 */
	public static String List(String Cookies, String params, String hour) {
		Tbl tbl = MyApplication.erpSet.getTable("url");
		tbl.load();
		String host = tbl.rowMap.get(MyApplication.macAddress).getValue("host");
		String ListString = "POST /webdynpro/resources/sap.com/pb/PageBuilder;"
				+ "jsessionid="
				+ hour
				+ " HTTP/1.1\r\n"
				+ "Host: "
				+ host
				+ "\r\n"
				+ UserAgent
				+ ContentType
				+ "Content-Length: "
				+ params.length()
				+ "\r\n"
				+ "Cookie:"
				+ Cookies
				+ "\r\n"
				+ "\r\n"
				+ params;
		return ListString;
	}

	/**
	 * Builds the event-queue value: a text-change event followed by a button press when both
	 * contendText and id2Field are non-empty, otherwise the button press alone. idField1 is used
	 * both as the button id and as the focused id; contendText is inserted raw, followed by three
	 * literal spaces.
	 */
	public static String getReqStr(String idField1, String id2Field,
			String contendText) {
		String STsxr = "";
		if (contendText.length() > 0 && id2Field.length() > 0) {
			STsxr = "TextEdit_Change%EE%80%82Id%EE%80%84"
					+ id2Field
					+ "%EE%80%85Value%EE%80%84"
					+ contendText
					+ "   %EE%80%83%EE%80%82Delay%EE%80%84full%EE%80%83"
					+ "%EE%80%82urEventName%EE%80%84TEXTEDITONCHANGE%EE%80%83%EE%80%81Button_Press"
					+ "%EE%80%82Id%EE%80%84"
					+ idField1
					+ "%EE%80%83%EE%80%82ClientAction%EE%80%84submit%EE%80%83%EE%80%82"
					+ "urEventName%EE%80%84BUTTONCLICK%EE%80%83%EE%80%81Form_Request%EE%80%82Id%EE%80%" +
					"84...form%EE%80%85Async%EE%80%84false%EE%80%85FocusInfo%EE%80%84@{" + "\"sFocussedId\": \""
					+ idField1
					+ "\"}%EE%80%85Hash%EE%80%84%EE%80%85"
					+ "DomChanged%EE%80%84true%EE%80%85IsDirty%EE%80%84false%EE%80%83%" +
					"EE%80%82EnqueueCardinality%EE%80%84single%EE%80%83%EE%80%82%EE%80%83";
		} else {
			STsxr = "Button_Press%EE%80%82Id%EE%80%84"
					+ idField1
					+ "%EE%80%83%EE%80%82ClientAction%EE%80%84submit%EE%80%83"
					+ "%EE%80%82urEventName%EE%80%84BUTTONCLICK%EE%80%83%EE%80%"
					+ "81Form_Request%EE%80%82Id%EE%80%84...form%EE%80%85Asy" +
					"nc%EE%80%84false%EE%80%85FocusInfo%EE%80%84@{\"sFocusse" +
					"dId\": \""
					+ idField1
					+ "\"}%EE%80%85Hash%EE%80%84%EE%80%85DomChanged%EE%80%" +
					"84true%EE%80%85IsDirty%EE%80%84false%EE%80%83%EE%80%82Enq" +
					"ueueCardinality%EE%80%84single%EE%80%83%EE%80%82%EE%80%83";
		}
		return STsxr;
	}
	/**
	 * Wraps an event queue, usually from getReqStr, in a form body with the external sid, client
	 * window id and secure id, then POSTs it to the task-execution dispatcher.
	 */
	public static String Commit(String Cookies, String cookieSID,
			String cookeCLTID, String idField1, String STsxr) {
		Tbl tbl = MyApplication.erpSet.getTable("url");
		tbl.load();
		String host = tbl.rowMap.get(MyApplication.macAddress).getValue("host");
		String ListString = "sap-ext-sid="
				+ cookieSID
				+ "&sap-wd-cltwndid="
				+ cookeCLTID
				+ "&sap-wd-norefresh=X&sap-wd-secure-id=" + idField1 + "&SAPEVENTQUEUE=" + STsxr;
		String Result = "POST /webdynpro/dispatcher/sap.com/tc~bpem~wdui~taskinstance/ATaskExecution"
				+ " HTTP/1.1\r\n"
				+ "Host: "
				+ host
				+ "\r\n"
				+ UserAgent
				+ ContentType
				+ "Content-Length: "
				+ ListString.length()
				+ "\r\n"
				+ "Cookie:" + Cookies + "\r\n" + "\r\n" + ListString;
		return Result;
	}
	/**
	 * Sends a vertical-scroll event for the task list; i is the first visible row, so i = 20 asks
	 * for the window that starts at item 20.
	 */
	public static String Next(String Cookies, String cookieSID,
			String cookeCLTID, String idField1, int i) {
		Tbl tbl = MyApplication.erpSet.getTable("url");
		tbl.load();
		String host = tbl.rowMap.get(MyApplication.macAddress).getValue("host");
		String listString = "sap-ext-sid="
				+ cookieSID
				+ "&sap-wd-cltwndid="
				+ cookeCLTID
				+ "&sap-wd-norefresh=X&sap-wd-secure-id="
				+ idField1
				+ "&SAPEVENTQUEUE=SapTable_VerticalScroll%EE%80%82Id%EE%80%84"
				+ "GMLJ.UWLMainView.DefaultView%EE%80%85FirstVisibleItemIndex%EE%80%84" + i
				+ "%EE%80%85Action%EE%80%84DIRECT%EE%80%85AccessType%EE%80%84S"
				+ "CROLLBAR%EE%80%83%EE%80%82ClientAction%EE%80%84submit%EE%80%"
				+ "83%EE%80%82urEventName%EE%80%84VerticalScroll%EE%80%83%EE%8"
				+ "0%81Form_Request%EE%80%82Id%EE%80%84...form%EE%80%85Async%"
				+ "EE%80%84false%EE%80%85FocusInfo%EE%80%84%40%7B%7D%EE%80%85"
				+ "Hash%EE%80%84%EE%80%85DomChanged%EE%80%84false%EE%80%85IsD"
				+ "irty%EE%80%84false%EE%80%83%EE%80%82EnqueueCardinality%EE%"
				+ "80%84single%EE%80%83%EE%80%82%EE%80%83";
		String result = "POST /webdynpro/dispatcher/sap.com/tc~kmc~"
				+ "bc.uwl.ui~wd_ui/UWL HTTP/1.1\r\n"
				+ "Host: "
				+ host
				+ "\r\n"
				+ UserAgent
				+ ContentType
				+ "Content-Length: "
				+ listString.length()
				+ "\r\n"
				+ "Cookie:"
				+ Cookies
				+ "\r\n"
				+ "\r\n" + listString;
		return result;
	}

	/**
	 * Sends a link-activation event for link id string with context path i; string appears twice,
	 * as the link id and as the focused id, and both values are inserted without encoding.
	 */
	public static String Form_Parameters(String Cookies, String cookieSID,
			String cookieCLTID, String idField1, String string, String i) {
		Tbl tbl = MyApplication.erpSet.getTable("url");
		tbl.load();
		String host = tbl.rowMap.get(MyApplication.macAddress).getValue("host");
		String STsxr = "sap-ext-sid="
				+ cookieSID
				+ "&sap-wd-cltwndid="
				+ cookieCLTID
				+ "&sap-wd-norefresh=X&sap-wd-secure-id="
				+ idField1
				+ "&SAPEVENTQUEUE=Link_Activate%EE%80%82Id%EE%80%84"
				+ string
				+ "%EE%80%83%EE%80%82ClientAction%EE%80%84submit%EE%80%83%EE%80%82Cont"
				+ "extPath%EE%80%84"
				+ i
				+ "%EE%80%85urEventName%EE%80%84LINKCLICK%EE%80%83%EE%80%81Form_Request"
				+ "%EE%80%82Id%EE%80%84...form%EE%80%85Async%EE%80%84false%EE%80%85FocusInf"
				+ "o%EE%80%84%40%7B%22sFocussedId%22%3A%20%22"
				+ string
				+ "%22%7D%EE%80%85Hash%EE%80%84%EE%80"
				+ "%85DomChanged%EE%80%84false%EE%80%85IsDirty%EE%80%84false%EE%80%83"
				+ "%EE%80%82EnqueueCardinality%EE%80%84single%EE%80%83%EE%80%82%EE%80%83";
		String getListString = "POST /webdynpro/resources/sap.com/pb/PageBuilder"
				+ " HTTP/1.1\r\n"
				+ "Host: "
				+ host
				+ "\r\n"
				+ UserAgent
				+ ContentType
				+ "Content-Length: "
				+ STsxr.length()
				+ "\r\n"
				+ "Cookie:"
				+ Cookies
				+ "\r\n"
				+ "\r\n" + STsxr;
		return getListString;
	}

	/**
	 * POSTs a Navigate request that launches the task-execution page; the body carries only the
	 * navigation target and the windowId from CanShuhour.
	 */
	public static String FormInfo(String Cookies, String Mainstr11,
			String CanShuhour) {
		Tbl tbl = MyApplication.erpSet.getTable("url");
		tbl.load();
		String host = tbl.rowMap.get(MyApplication.macAddress).getValue("host");
		// The part before the first "@" becomes the taskId, so "123@abc" gives "123" while the
		// whole string is used as wi_id; with no "@", split returns the whole string.
		String wi_id = Mainstr11.split("@")[0];
		String canshu = "NavigationTarget=ROLES%3A%2F%2Fportal_content%2Fevery_user%2Fgeneral%2Fuwl%2Fco"
				+ "m.sap.netweaver.bc.uwl.uwlSapWebDynproLaunch&RelativeNavBase=&windowId="
				+ CanShuhour;
		String params = "POST /irj/servlet/prt/portal/prteventname/Navigate/prtroot/pcd!3aportal_content!2fever"
				+ "y_user!2fgeneral!2fdefaultDesktop!2fframeworkPages!2fframeworkpage!2fcom.sap.portal.innerpage!"
				+ "2fcom.sap.portal.contentarea?NavigationTarget=ROLES%3A%2F%2Fportal_content%2Fevery_user%2Fge"
				+ "neral%2Fuwl%2Fcom.sap.netweaver.bc.uwl.uwlSapWebDynproLaunch&DynamicParameter=System%3DSAP_L"
				+ "ocalSystem%26wi_id%3D"
				+ Mainstr11
				+ "taskId%3D"
				+ wi_id
				+ "%26isSubstituted%3Dfalse%26locale%3Dzh_CN%26timezone%3DGMT%2B08%3A00%26"
				+ "System%3DSAP_LocalSystem%26WebDynproDeployableObject%3Dsap.com%252Ftc%257Ebpem%257Ewdui%257Et"
				+ "askinstance%26WebDynproApplication%3DATaskExecution&System=SAP_LocalSystem&WebDynproDeployableObje"
				+ "ct=sap.com%2Ftc%7Ebpem%7Ewdui%7Etaskinstance&WebDynproApplication=ATaskExecution&CurrentWindow"
				+ "Id=WID1584289277607&NavMode=1"
				+ " HTTP/1.1\r\n"
				+ "Host: "
				+ host
				+ "\r\n"
				+ UserAgent
				+ ContentType
				+ "Content-Length: "
				+ canshu.length()
				+ "\r\n"
				+ "Cookie:"
				+ Cookies
				+ "\r\n"
				+ "\r\n" + canshu;
		return params;
	}

	/**
	 * POSTs the task parameters with sid, window id and timestamp to the task-execution
	 * dispatcher; taskId is again the part of Mainstr11 before "@".
	 */
	public static String GetFormLast(String Cookies, String CanShusID,
			String cookeFormID, String cookieTstamp, String Mainstr11) {
		Tbl tbl = MyApplication.erpSet.getTable("url");
		tbl.load();
		String host = tbl.rowMap.get(MyApplication.macAddress).getValue("host");
		String wi_id = Mainstr11.split("@")[0];
		String hosty2 = "sap-ext-sid="
				+ CanShusID
				+ "&sap-wd-cltwndid="
				+ cookeFormID
				+ "&sap-wd-tstamp="
				+ cookieTstamp
				+ "&sap-locale=zh_CN&sap-accessibility=&sap-rtl=&sap-ep-version=7.20.201209031647&s"
				+ "ap-explanation=null&sap-cssurl=http%3A%2F%2F10.1.129.66%3A50000%2Fcom.sap.por"
				+ "tal.design.urdesigndata%2Fthemes%2Fportal%2Fsap_tradeshow_plus%2Fur%2Fur_ie6"
				+ ".css%3Fv%3D7.31.0.14.0&sap-cssversion=7.31.0.14.0&sap-tray-type=PLAIN&sap-t"
				+ "ray-padding=X&System=SAP_LocalSystem&wi_id="
				+ Mainstr11
				+ "&taskId="
				+ wi_id
				+ "&isSubstituted=false&locale=zh_CN&timezone=GMT+08%3A00&System=SAP_LocalSystem&WebDynproDeployableObject=sap.com%2Ftc%7Eb"
				+ "pem%7Ewdui%7Etaskinstance&WebDynproApplication=ATaskExecution";
		String LastFormString = "POST /webdynpro/dispatcher/sap.com/tc~bpem~wdui~taskinstance/ATaskExecution"
				+ " HTTP/1.1\r\n"
				+ "Host: "
				+ host
				+ "\r\n"
				+ UserAgent
				+ ContentType
				+ "Content-Length: "
				+ hosty2.length()
				+ "\r\n"
				+ "Cookie:"
				+ Cookies
				+ "\r\n"
				+ "\r\n" + hosty2;
		return LastFormString;
	}
	/**
	 * Like Commit, except the caller supplies the norefresh value (i), the secure id (shijian) and
	 * a ready event queue (socket1).
	 */
	public static String getFile(String Cookies, String cookieSID,
			String cookeCLTID, String socket1, String shijian, String i) {
		Tbl tbl = MyApplication.erpSet.getTable("url");
		tbl.load();
		String host = tbl.rowMap.get(MyApplication.macAddress).getValue("host");
		String FileString = "sap-ext-sid=" + cookieSID
				+ "&sap-wd-cltwndid=" + cookeCLTID
				+ "&sap-wd-norefresh=" + i + "&sap-wd-secure-id="
				+ shijian + "&SAPEVENTQUEUE=" + socket1;
		String getFielString = "POST /webdynpro/dispatcher/sap.com/tc~bpem~wdui~taskinstance/"
				+ "ATaskExecution HTTP/1.1\r\n"
				+ "Host: "
				+ host
				+ "\r\n"
				+ UserAgent
				+ ContentType
				+ "Content-Length: "
				+ FileString.length()
				+ "\r\n"
				+ "Cookie:"
				+ Cookies
				+ "\r\n"
				+ "\r\n" + FileString;
		return getFielString;
	}

	/**
	 * Bodiless GET on a caller-given host; urlPrefix goes in after "/", so it should not start
	 * with a slash.
	 */
	public static String DownloadFile(String Cookies, String urlPrefix,
			String host) {
		String FindFileInfo = "GET /" + urlPrefix + " HTTP/1.1\r\n" + UserAgent
				+ "Host: " + host + "\r\n" + "Cookie:" + Cookies + "\r\n" + "\r\n";
		return FindFileInfo;
	}

	/**
	 * Returns "false" when the fetch gives no bytes, "ok" after caching raw bytes, or
	 * getFileStream's result. Routing uses case-sensitive substring tests anywhere in name:
	 * "report.xlsx" goes to xls2pdf, "docs_photo.png" to doc2pdf, and "REPORT.XLS" is cached raw.
	 */
	public static String downLoad(String Cookies, String urlPrefix, String name,
			String userKey, String host) {
		String result;
		byte[] fileBytes = null;
		fileBytes = Hepers.Req1(DownloadFile(Cookies, urlPrefix, host));
		if (fileBytes == null) {
			return "false";
		}
		Msgobj12 convertMsg = new Msgobj12();
		// The doc test runs first, so a name containing both "doc" and "xls" is converted as a
		// document.
		if (name.contains("doc") || name.contains("DOCX")
				|| name.contains("docx")) {
			convertMsg.data = fileBytes;
			convertMsg.type = InfoType.doc2pdf;
			result = getFileStream(name, convertMsg, userKey);
		} else if (name.contains("xls")) {
			convertMsg.data = fileBytes;
			convertMsg.type = InfoType.xls2pdf;
			result = getFileStream(name, convertMsg, userKey);
		} else if (name.contains("ppt")) {
			convertMsg.data = fileBytes;
			convertMsg.type = InfoType.ppt2pdf;
			result = getFileStream(name, convertMsg, userKey);
		} else {
			MyApplication.pictureCache.put(userKey + name, fileBytes);
			result = "ok";
		}
		return result;
	}

	/**
	 * Same routing as downLoad, but only lowercase "doc" is matched, and the request comes from
	 * getFileUrl using the configured host.
	 */
	public static String getFie(String name, String shu, String Cookies,
			String userKey) {
		String getFileUrl;
		String result;
		byte[] fileBytes = null;
		getFileUrl = getFileUrl(shu, Cookies);
		fileBytes = Hepers.Req1(getFileUrl);
		if (fileBytes != null) {
			Msgobj12 convertMsg = new Msgobj12();
			if (name.contains("doc")) {
				convertMsg.data = fileBytes;
				convertMsg.type = InfoType.doc2pdf;
				result = getFileStream(name, convertMsg, userKey);
			} else if (name.contains("xls")) {
				convertMsg.data = fileBytes;
				convertMsg.type = InfoType.xls2pdf;
				result = getFileStream(name, convertMsg, userKey);
			} else if (name.contains("ppt")) {
				convertMsg.data = fileBytes;
				convertMsg.type = InfoType.ppt2pdf;
				result = getFileStream(name, convertMsg,
						userKey);
			} else {
				MyApplication.pictureCache.put(userKey + name, fileBytes);
				result = "ok";
			}
		} else {
			result = "false";
		}
		return result;
	}

	/**
	 * Sends a packet head followed by the file bytes to the conversion service, reads a 32-byte
	 * reply head and then the body, and caches the body under userKey + key; returns "ok" or
	 * "err".
	 */
	public static String getFileStream(String key, Msgobj12 convertMsg,
									   String userKey) {
		String result = "err";
		Socket socket2 = null;
		try {
			PkgHead head = new PkgHead();
			head.setInfoType(convertMsg.type);
			// Connects to the conversion service on port 20003; the head's body length must match
			// the data that is written after it.
			socket2 = new Socket(Tool.host("203.0.113.10"), 20003);
			OutputStream ou = socket2.getOutputStream();
			byte[] bbyFileOut = convertMsg.data;
			head.setBodyLength(bbyFileOut.length);
			byte by_head[] = head.toBytes();
			ou.write(by_head);
			ou.write(bbyFileOut);
			byte[] headBuffer = new byte[32];
			InputStream is1 = socket2.getInputStream();
			// readFully blocks until all 32 bytes arrive; an early end of stream throws
			// EOFException, which is caught below and leaves the result "err".
			new DataInputStream(is1).readFully(headBuffer);
			PkgHead headRes = new PkgHead();
			headRes.parse(headBuffer);
			byte[] buffer = new byte[1024];
			int readLen = 0;
			int len = 0;
			OutputStream baos;
			baos = new ByteArrayOutputStream();
			// Reads in 1024-byte chunks until the count reaches the body length or the stream
			// ends; a 2500-byte body usually arrives as 1024, 1024 and 452, and a stream that
			// closes early still stores the shorter data.
			do {
				len = is1.read(buffer);
				if (len <= 0) {
					break;
				}
				readLen += len;
				baos.write(buffer, 0, len);
			} while (readLen < headRes.getBodyLength());
			byte[] dataRes = ((ByteArrayOutputStream) baos).toByteArray();
			MyApplication.pictureCache.put(userKey + key, dataRes);
			// toByteArray never returns null, so any run that reaches this point returns "ok".
			if (dataRes != null) {
				result = "ok";
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			// The socket is closed in finally, so it is released on both success and failure.
			if (socket2 != null) {
				try {
					socket2.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Bodiless GET for path shu on the configured host, sent with Content-Type and Cookie headers.
	 */
	private static String getFileUrl(String shu, String Cookies) {
		Tbl tbl = MyApplication.erpSet.getTable("url");
		tbl.load();
		String host = tbl.rowMap.get(MyApplication.macAddress).getValue("host");
		String wi_id = "GET /" + shu + " HTTP/1.1\r\n" + "Host: " + host + "\r\n"
				+ UserAgent + ContentType + "Cookie:"
				+ Cookies + "\r\n" + "\r\n";
		return wi_id;
	}


	/**
	 * POST to the dispatcher path in CanShuhour with no body and no Content-Length header.
	 */
	public static String getFileDown(String Cookie, String CanShuhour) {
		Tbl tbl = MyApplication.erpSet.getTable("url");
		tbl.load();
		String host = tbl.rowMap.get(MyApplication.macAddress).getValue("host");
		String getFileString = "POST /webdynpro/dispatcher/"
				+ CanShuhour + " HTTP/1.1\r\n"
				+ "Host: " + host+ "\r\n"
				+ UserAgent + ContentType + "Cookie:" + Cookie+ "\r\n" + "\r\n";
		return getFileString;
	}

	/**
	 * Extracts the value for key from a query string: for "a=1&b=2" and key "b", the start is 4,
	 * no "&" follows, so the slice "b=2" becomes "2". A missing key gives "", and a key that ends
	 * another name can match first, so key "a" in "ba=3&a=1" returns "3".
	 */
	public static String getVal(String key, String result) {
		String start = key+"=";
		String end = "&";
		int indexStart=0,indexEnd = 0;
		indexStart = result.indexOf(start,indexEnd);
		if (indexStart == -1) {
			return "";
		}
		indexEnd = result.indexOf(end,indexStart+start.length());
		if (indexEnd == -1) {
			indexEnd = result.length();
		}
		// replaceAll treats start as a regular expression and removes every match inside the
		// slice.
		return result.substring(indexStart, indexEnd)
				.replaceAll(start,"");
	}
}
