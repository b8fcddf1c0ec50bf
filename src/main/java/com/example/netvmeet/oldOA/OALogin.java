/*
 * Logs the device in to an OA service and caches the returned session id. Each login method loads
 * an oasession row keyed by the device MAC address from one of two stores: oaSet, saved as OASET
 * with preference key seid, or oaSet1, saved as OASET1 with key seid1. It builds a request row
 * holding an employee number, password, service URL and attachment code, and sends it as OAlogin
 * through NetAndData. parseLoginResponse turns the XML reply into a LoginBean. On type Succeed,
 * status, time and session id are written back to the table and preferences. The netData and
 * loginBean fields are overwritten by every call, so calls on one instance share them.
 */
package com.example.netvmeet.oldOA;

import android.content.SharedPreferences;

import com.example.netvmeet.NewTreeActivity.NetAndData;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class OALogin {
    /**
     * Replaced with a new instance each time a method actually sends a request.
     */
    private NetAndData netData;

    /**
     * Set inside parseLoginResponse and again by callers from its return value, so after a failed
     * parse it is null.
     */
    private LoginBean loginBean;
    private boolean busy = false;

    private static ScheduledExecutorService scheduler = Executors
            .newScheduledThreadPool(5);

    /**
     * Sends a login on the primary store only when the cached row exists and at least 20 minutes
     * have passed since its lastTime. Otherwise it returns the stored seid, or an empty string if
     * none is stored.
     */
    public String login() {
        Tbl oaSetTbl = MyApplication.oaSet.getTable("oasession");
        // Loading before the lookup makes rowMap reflect what was last saved.
        oaSetTbl.load();
        Row eRow = oaSetTbl.rowMap.get(MyApplication.macAddress);

        String lastTime = "";
        String newTime = "";
        // Defaults to 21, so a row with a missing or empty lastTime counts as stale and passes the
        // 20-minute check.
        int minutes = 18 + 3;
        if (eRow == null || eRow.getValue("lastTime") == null || eRow.getValue("lastTime").length() == 0) {
        } else {
            if (eRow != null) {
                lastTime = eRow.getValue("lastTime");
                newTime = getCurrentTime();
                // For example, lastTime 10:00:00 and now 10:19:59 give 19, so no login happens; at
                // 10:20:00 the result is 20 and a login is sent. An unparseable lastTime gives 0,
                // which also skips the login.
                minutes = minutesBetween(lastTime, newTime);
            }
        }
        // With no row there is nothing to send, and the cached seid is returned.
        if (eRow != null && minutes >= 20) {
            netData = new NetAndData();
            Row aRow = new Row();
            // The primary store sends the application's employee number, while the alternate store
            // sends the row's own No field.
            aRow.setValue("No", MyApplication.employeeNo);

            aRow.setValue("pwd", eRow.getValue("pwd"));
            // Read from globalPref with userUrl as the default. It is used only when userHost is
            // set.
            String myUrl = MyApplication.globalPref.getString("myUserUrl", MyApplication.userUrl);
            // With no configured userHost, the server URL and attachment code are first fetched
            // from the server by a GetRowByMac message. Otherwise the configured URL and
            // attachmentCode are used directly.
            if (MyApplication.userHost == null || MyApplication.userHost.equals("")) {
                String substationID = "H14";
                // 准备发送的Row数据...
                String url = substationID + Separator.section + "h14";
                // 调用接口发送请求..
                Msgobj mobj = new Msgobj();
                mobj.type = InfoType.GetRowByMac;
                mobj.content = url;
                // The reply text is parsed into a Row whose url field becomes the host part, with
                // port 9000 and the emobileservices.do path added.
                String returnStr = netData.sendMessage(mobj, MyApplication.macAddress);
                Row urlAndfjbs = null;
                // A null reply skips the login and falls through to returning the cached seid.
                if (returnStr != null) {
                    urlAndfjbs = new Row(returnStr);
                    aRow.setValue("url", "http://" + urlAndfjbs.getValue("url") + ":9000/emobileservices.do");
                    aRow.setValue("fjbs", urlAndfjbs.getValue("fjbs"));
                    String FindDown = null;
                    FindDown = netData.sendRow(aRow, InfoType.OAlogin);
                    // In this branch, a null, blank or error-marker reply is dropped silently and
                    // the cached seid is returned. The configured-host branch instead returns such
                    // error text to the caller.
                    if (FindDown == null || FindDown.trim().length() <= 0 || FindDown.contains("无效")
                            || FindDown.contains("远程服务")) {
                    } else {
                        // A reply containing 对象 is handed to loginFromRow, which logs in again
                        // without the 20-minute check and returns that method's result.
                        if (FindDown != null && FindDown.contains("对象")) {

                            return loginFromRow();
                        } else {
                            // Null when the reply is not well-formed XML; in that case nothing is
                            // saved.
                            loginBean = parseLoginResponse(FindDown);
                            if (loginBean != null && "Succeed".equals(loginBean.getType())) {
                                eRow.setValue("status", "1");
                                eRow.setValue("lastTime", getCurrentTime());
                                eRow.setValue("sessionid",
                                        loginBean.getSessionid());

                                // The table that is saved is a new one holding only eRow, not the
                                // table loaded above.
                                Tbl updateTbl = new Tbl();
                                updateTbl.dbName = "OASET";
                                updateTbl.tableName = "oasession";
                                updateTbl.rows.clear();
                                updateTbl.addRow(eRow);
                                updateTbl.save();
                                // commit writes synchronously, so the seid read on the last line
                                // already holds the new id.
                                SharedPreferences.Editor editor = MyApplication.mainPref.edit();

                                editor.putString("seid", loginBean.getSessionid());
                                editor.commit();
                            }
                        }
                    }
                }
            } else {
                // A configured host skips the GetRowByMac round trip.
                aRow.setValue("url", myUrl);
                aRow.setValue("fjbs", MyApplication.attachmentCode);
                String FindDown = null;
                FindDown = netData.sendRow(aRow, InfoType.OAlogin);
                if (FindDown != null && FindDown.trim().length() > 0) {
                    // Error text is returned as is, so callers get either a session id or a
                    // message and must tell them apart.
                    if (FindDown.contains("无效")) {
                        return FindDown;
                    } else if (FindDown.contains("远程服务")) {
                        return FindDown;
                    } else {
                        loginBean = parseLoginResponse(FindDown);
                        if (loginBean != null && "Succeed".equals(loginBean.getType())) {
                            eRow.setValue("status", "1");
                            eRow.setValue("lastTime", getCurrentTime());
                            eRow.setValue("sessionid",
                                    loginBean.getSessionid());

                            Tbl updateTbl = new Tbl();
                            updateTbl.dbName = "OASET";
                            updateTbl.tableName = "oasession";
                            updateTbl.rows.clear();
                            updateTbl.addRow(eRow);
                            updateTbl.save();
                            SharedPreferences.Editor editor = MyApplication.mainPref.edit();

                            editor.putString("seid", loginBean.getSessionid());
                            editor.commit();
                        } else return FindDown;
                    }
                }
            }
        }
        // Comes from preferences, so when no login happened or a login failed silently, the
        // previous session id or an empty string is returned.
        return MyApplication.mainPref.getString("seid", "");
    }

    /**
     * Follows the same flow as login, but against oaSet1, OASET1 and seid1. It sends whenever the
     * row exists, and a missing row returns the cached seid1 without sending.
     */
    public String loginAlternate() {
        Tbl oaSetTbl = MyApplication.oaSet1.getTable("oasession");
        oaSetTbl.load();
        Row eRow = oaSetTbl.rowMap.get(MyApplication.macAddress);

        String lastTime = "";
        String newTime = "";
        int minutes = 18 + 3;
        if (eRow == null || eRow.getValue("lastTime") == null || eRow.getValue("lastTime").length() == 0) {
        } else {
            if (eRow != null) {
                lastTime = eRow.getValue("lastTime");
                newTime = getCurrentTime();
                minutes = minutesBetween(lastTime, newTime);
            }
        }
        //无论分钟是否相等，均进行登录
        if (eRow == null) {
            return MyApplication.mainPref.getString("seid1", "");
        }
        netData = new NetAndData();
        Row aRow = new Row();
        aRow.setValue("No", eRow.getValue("No"));

        aRow.setValue("pwd", eRow.getValue("pwd"));
        String myUrl = MyApplication.globalPref.getString("myUserUrl", MyApplication.userUrl);
        if (MyApplication.userHost == null || MyApplication.userHost.equals("")) {
            String substationID = "H14";
            // 准备发送的Row数据...
            String url = substationID + Separator.section + "h14";
            // 调用接口发送请求..
            Msgobj mobj = new Msgobj();
            mobj.type = InfoType.GetRowByMac;
            mobj.content = url;
            String returnStr = netData.sendMessage(mobj, MyApplication.macAddress);
            Row urlAndfjbs = null;
            // Unlike login, the GetRowByMac reply is not null-checked before it is parsed into a
            // Row.
            urlAndfjbs = new Row(returnStr);
            aRow.setValue("url", "http://" + urlAndfjbs.getValue("url") + ":9000/emobileservices.do");
            aRow.setValue("fjbs", urlAndfjbs.getValue("fjbs"));
            String FindDown = null;
            FindDown = netData.sendRow(aRow, InfoType.OAlogin);
            // As in login, failures in the fetched-host branch are dropped, and the cached seid1
            // is returned.
            if (FindDown == null || FindDown.trim().length() <= 0 || FindDown.contains("无效")
                    || FindDown.contains("远程服务")) {
            } else {
                // A reply containing 对象 is parsed like any other reply; there is no handoff here.
                loginBean = parseLoginResponse(FindDown);
                if (loginBean != null && "Succeed".equals(loginBean.getType())) {
                    eRow.setValue("status", "1");
                    eRow.setValue("lastTime", getCurrentTime());
                    eRow.setValue("sessionid",
                            loginBean.getSessionid());

                    Tbl updateTbl = new Tbl();
                    updateTbl.dbName = "OASET1";
                    updateTbl.tableName = "oasession";
                    updateTbl.rows.clear();
                    updateTbl.addRow(eRow);
                    updateTbl.save();
                    SharedPreferences.Editor editor = MyApplication.mainPref.edit();

                    editor.putString("seid1", loginBean.getSessionid());
                    editor.commit();
                }
            }

        } else {
            aRow.setValue("url", myUrl);
            aRow.setValue("fjbs", MyApplication.attachmentCode);
            String FindDown = null;
            FindDown = netData.sendRow(aRow, InfoType.OAlogin);
            if (FindDown != null && FindDown.trim().length() > 0) {
                if (FindDown.contains("无效")) {
                    // Error text is returned to the caller in place of a session id.
                    return FindDown;
                } else if (FindDown.contains("远程服务")) {
                    return FindDown;
                } else {
                    loginBean = parseLoginResponse(FindDown);
                    if (loginBean != null && "Succeed".equals(loginBean.getType())) {
                        eRow.setValue("status", "1");
                        eRow.setValue("lastTime", getCurrentTime());
                        eRow.setValue("sessionid",
                                loginBean.getSessionid());

                        Tbl updateTbl = new Tbl();
                        updateTbl.dbName = "OASET1";
                        updateTbl.tableName = "oasession";
                        updateTbl.rows.clear();
                        updateTbl.addRow(eRow);
                        updateTbl.save();
                        SharedPreferences.Editor editor = MyApplication.mainPref.edit();

                        editor.putString("seid1", loginBean.getSessionid());
                        editor.commit();
                    } else return FindDown;
                }
            }
        }
        return MyApplication.mainPref.getString("seid1", "");
    }

    /**
     * Logs in to the primary store whenever the row exists, with no elapsed-time check. Unlike
     * login, both URL branches return error or non-Succeed reply text. On success it also stamps
     * rowid1 with the MAC address.
     */
    public String loginFromRow() {
        Tbl oaSetTbl = MyApplication.oaSet.getTable("oasession");
        oaSetTbl.load();
        Row eRow = oaSetTbl.rowMap.get(MyApplication.macAddress);

        if (eRow != null) {
            netData = new NetAndData();
            Row aRow = new Row();
            aRow.setValue("No", MyApplication.employeeNo);

            aRow.setValue("pwd", eRow.getValue("pwd"));
            String myUrl = MyApplication.globalPref.getString("myUserUrl", MyApplication.userUrl);
            if (MyApplication.userHost == null || MyApplication.userHost.equals("")) {
                String substationID = "H14";
                // 准备发送的Row数据...
                String url = substationID + Separator.section + "h14";
                // 调用接口发送请求..
                Msgobj mobj = new Msgobj();
                mobj.type = InfoType.GetRowByMac;
                mobj.content = url;
                String returnStr = netData.sendMessage(mobj, MyApplication.macAddress);
                Row urlAndfjbs = null;
                urlAndfjbs = new Row(returnStr);
                aRow.setValue("url", "http://" + urlAndfjbs.getValue("url") + ":9000/emobileservices.do");
                aRow.setValue("fjbs", urlAndfjbs.getValue("fjbs"));
                String FindDown = null;
                FindDown = netData.sendRow(aRow, InfoType.OAlogin);
                // Here error markers are returned even in the fetched-host branch, unlike login.
                if (FindDown != null && FindDown.trim().length() > 0) {
                    if (FindDown.contains("无效")) {
                        return FindDown;
                    } else if (FindDown.contains("远程服务")) {
                        return FindDown;
                    } else {
                        loginBean = parseLoginResponse(FindDown);
                        if (loginBean != null && "Succeed".equals(loginBean.getType())) {
                            eRow.setValue("status", "1");
                            // Only the FromRow methods set rowid1 on success.
                            eRow.setValue("rowid1", MyApplication.macAddress);
                            eRow.setValue("lastTime", getCurrentTime());
                            eRow.setValue("sessionid",
                                    loginBean.getSessionid());

                            Tbl updateTbl = new Tbl();
                            updateTbl.dbName = "OASET";
                            updateTbl.tableName = "oasession";
                            updateTbl.rows.clear();
                            updateTbl.addRow(eRow);
                            updateTbl.save();

                            // This uses the shared MyApplication.mainPrefEditor rather than a
                            // fresh edit(), so the commit also writes any edits other code has
                            // left pending on that editor.
                            MyApplication.mainPrefEditor.putString("seid", loginBean.getSessionid());
                            MyApplication.mainPrefEditor.commit();
                        } else return FindDown;
                    }
                }

            } else {
                aRow.setValue("url", myUrl);
                aRow.setValue("fjbs", MyApplication.attachmentCode);
                String FindDown = null;
                FindDown = netData.sendRow(aRow, InfoType.OAlogin);
                if (FindDown != null && FindDown.trim().length() > 0) {
                    if (FindDown.contains("无效")) {
                        return FindDown;
                    } else if (FindDown.contains("远程服务")) {
                        return FindDown;
                    } else {
                        loginBean = parseLoginResponse(FindDown);
                        if (loginBean != null && "Succeed".equals(loginBean.getType())) {
                            eRow.setValue("status", "1");
                            eRow.setValue("rowid1", MyApplication.macAddress);
                            eRow.setValue("lastTime", getCurrentTime());
                            eRow.setValue("sessionid",
                                    loginBean.getSessionid());

                            Tbl updateTbl = new Tbl();
                            updateTbl.dbName = "OASET";
                            updateTbl.tableName = "oasession";
                            updateTbl.rows.clear();
                            updateTbl.addRow(eRow);
                            updateTbl.save();

                            MyApplication.mainPrefEditor.putString("seid", loginBean.getSessionid());
                            MyApplication.mainPrefEditor.commit();
                        } else return FindDown;
                    }
                }
            }
        }
        // Reached when the row is missing or the reply is blank; either way the cached seid is
        // returned.
        return MyApplication.mainPref.getString("seid", "");
    }

    /**
     * Logs in to the alternate store whenever the row exists. It returns error or non-Succeed text
     * from either URL branch, sets rowid1 on success, and saves to OASET1 and seid1.
     */
    public String loginAlternateFromRow() {
        Tbl oaSetTbl = MyApplication.oaSet1.getTable("oasession");
        oaSetTbl.load();
        Row eRow = oaSetTbl.rowMap.get(MyApplication.macAddress);

        if (eRow == null) {
            return MyApplication.mainPref.getString("seid1", "");
        }
        netData = new NetAndData();
        Row aRow = new Row();
        aRow.setValue("No", eRow.getValue("No"));

        aRow.setValue("pwd", eRow.getValue("pwd"));
        String myUrl = MyApplication.globalPref.getString("myUserUrl", MyApplication.userUrl);
        if (MyApplication.userHost == null || MyApplication.userHost.equals("")) {
            String substationID = "H14";
            // 准备发送的Row数据...
            String url = substationID + Separator.section + "h14";
            // 调用接口发送请求..
            Msgobj mobj = new Msgobj();
            mobj.type = InfoType.GetRowByMac;
            mobj.content = url;
            // The same H14 lookup as the primary methods is used; both stores share one
            // server-side source for URL and attachment code.
            String returnStr = netData.sendMessage(mobj, MyApplication.macAddress);
            Row urlAndfjbs = null;
            urlAndfjbs = new Row(returnStr);
            aRow.setValue("url", "http://" + urlAndfjbs.getValue("url") + ":9000/emobileservices.do");
            aRow.setValue("fjbs", urlAndfjbs.getValue("fjbs"));
            String FindDown = null;
            FindDown = netData.sendRow(aRow, InfoType.OAlogin);
            if (FindDown != null && FindDown.trim().length() > 0) {
                if (FindDown.contains("无效")) {
                    return FindDown;
                } else if (FindDown.contains("远程服务")) {
                    return FindDown;
                } else {
                    loginBean = parseLoginResponse(FindDown);
                    if (loginBean != null && "Succeed".equals(loginBean.getType())) {
                        eRow.setValue("status", "1");
                        eRow.setValue("rowid1", MyApplication.macAddress);
                        eRow.setValue("lastTime", getCurrentTime());
                        eRow.setValue("sessionid",
                                loginBean.getSessionid());

                        Tbl updateTbl = new Tbl();
                        updateTbl.dbName = "OASET1";
                        updateTbl.tableName = "oasession";
                        updateTbl.rows.clear();
                        updateTbl.addRow(eRow);
                        updateTbl.save();

                        // This writes seid1 on the shared editor, so it never overwrites the
                        // primary store's seid.
                        MyApplication.mainPrefEditor.putString("seid1", loginBean.getSessionid());
                        MyApplication.mainPrefEditor.commit();
                    } else return FindDown;
                }
            }

        } else {
            aRow.setValue("url", myUrl);
            aRow.setValue("fjbs", MyApplication.attachmentCode);
            String FindDown = null;
            FindDown = netData.sendRow(aRow, InfoType.OAlogin);
            if (FindDown != null && FindDown.trim().length() > 0) {
                if (FindDown.contains("无效")) {
                    return FindDown;
                } else if (FindDown.contains("远程服务")) {
                    return FindDown;
                } else {
                    loginBean = parseLoginResponse(FindDown);
                    if (loginBean != null && "Succeed".equals(loginBean.getType())) {
                        eRow.setValue("status", "1");
                        eRow.setValue("rowid1", MyApplication.macAddress);
                        eRow.setValue("lastTime", getCurrentTime());
                        eRow.setValue("sessionid",
                                loginBean.getSessionid());

                        Tbl updateTbl = new Tbl();
                        updateTbl.dbName = "OASET1";
                        updateTbl.tableName = "oasession";
                        updateTbl.rows.clear();
                        updateTbl.addRow(eRow);
                        updateTbl.save();

                        MyApplication.mainPrefEditor.putString("seid1", loginBean.getSessionid());
                        MyApplication.mainPrefEditor.commit();
                    } else return FindDown;
                }
            }
        }
        // A blank reply leaves preferences unchanged, so the earlier seid1 or an empty string
        // comes back.
        return MyApplication.mainPref.getString("seid1", "");
    }

    /**
     * Parses both strings with the yyyy-MM-dd HH:mm:ss pattern and returns the whole minutes from
     * start to end. A new formatter is made on each call because SimpleDateFormat is not
     * thread-safe.
     */
    public static int minutesBetween(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long from = 0;// 从
        long to = 0;// 到
        try {
            from = format.parse(start).getTime();
            // If start fails to parse, both stay 0 and the result is 0. If only end fails, to
            // stays 0 and the result is a large negative number.
            to = format.parse(end).getTime();
        } catch (Exception e) {
        }
        // Integer division truncates toward zero. For example, 1,199,000 ms divided by 60,000
        // gives 19, and an end earlier than start gives a negative count.
        return (int) ((to - from) / (1000 * 60));
    }

    /**
     * 解析登陆请求服务返回的xml
     */
    public LoginBean parseLoginResponse(String filePath) {

        // The argument is read as the XML text itself through a StringReader. Any exception
        // returns null, which every login method treats as a failed login.
        try {
            XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance()
                    .newPullParser();
            xmlPullParser.setInput(new StringReader(filePath));
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The parser starts on START_DOCUMENT, so a fresh bean exists before any
                        // tag is handled, and values from an earlier reply do not carry over.
                        loginBean = new LoginBean();
                        break;
                    case XmlPullParser.START_TAG:
                        // For example, a Result tag with type Succeed and sessionid abc sets only
                        // those two fields. Attributes are read without a namespace, and missing
                        // ones are returned as null and skipped.
                        if ("Result".equals(nodeName)) {
                            String type = xmlPullParser.getAttributeValue(null, "type");
                            String method = xmlPullParser.getAttributeValue(null, "method");
                            String substationId = xmlPullParser.getAttributeValue(null, "substationId");
                            String sessionid = xmlPullParser.getAttributeValue(null, "sessionid");

                            String substation = xmlPullParser.getAttributeValue(null, "substation");
                            method = xmlPullParser.getAttributeValue(null, "method");
                            if (type != null) {
                                loginBean.setType(type);
                            }
                            if (method != null) {
                                loginBean.setMethod(method);
                            }
                            if (substationId != null) {
                                loginBean.setSubstationId(substationId);
                            }
                            if (substation != null) {
                                loginBean.setSubstation(substation);
                            }
                            if (sessionid != null) {
                                loginBean.setSessionid(sessionid);
                            }

                        } else if ("Reason".equals(nodeName)) {
                            // The first attribute is taken by position whatever its name. A Reason
                            // tag with no attributes throws, and the catch then turns the result
                            // into null.
                            String code = xmlPullParser.getAttributeValue(0);

                            // This consumes the element's text and leaves the parser on its
                            // END_TAG; the text itself is discarded.
                            xmlPullParser.nextText();
                            if (code != null) {
                                loginBean.setCode(code);
                            }
                        }
                        break;
                    // 完成解析某个节点
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                // next moves on by one event, and the loop ends at END_DOCUMENT.
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return loginBean;
    }

    /**
     * Formats the current moment in the device's default time zone, using the same pattern
     * minutesBetween parses, so saved lastTime values can be compared later.
     */
    public String getCurrentTime() {
        //获取当前开区的时间  
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(System.currentTimeMillis()));
    }
}
