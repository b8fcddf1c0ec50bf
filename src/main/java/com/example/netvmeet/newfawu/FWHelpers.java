/*
 * Builds raw HTTP/1.1 request strings for the portal server and runs the login that produces the
 * session cookie string the other requests carry. Every builder puts MyApplication.serverHost in
 * the Host header. The builders that send a body also set Content-Length and append the body after
 * the blank line. loginAndSaveSession fetches the portal page and cuts three cookies and the
 * j_salt value out of it. It then posts the login form, gathers the cookies the reply sets, and
 * saves the result to the oapwdlist table and to mainPref under seid2.
 */
package com.example.netvmeet.newfawu;

import android.content.SharedPreferences;

import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.oldOA.OALogin;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FWHelpers {
    //0.获取普通头
    private static String  userAgentHeader = "User-Agent: Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; WOW64; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; Media Center PC 6.0; InfoPath.2; .NET4.0C; .NET4.0E)\r\n";
    private static String  contentTypeHeader = "Content-Type: application/x-www-form-urlencoded\r\n";
    /**
     * Charset that formEncode passes to URLEncoder.
     */
    private static String  charset="UTF-8";
    /**
     * First three cookies from the portal GET reply, each stripped of the set-cookie prefix and
     * cut at its first ';' so attributes are dropped.
     */
    private static String  cookie1;
    private static String  cookie2;
    private static String  cookie3;
    /**
     * The j_salt value from the login form, URL-encoded so it can go into the form body as it is.
     */
    private static String loginSalt;
    /**
     * cookie1, cookie2 and cookie3 joined by ';', sent with the login POST.
     */
    private static String  cookieHeader;
    /**
     * cookie3, then each cookie set by the login reply, then SAPWP_active=1, separated by ';';
     * saved as sessionid and seid2.
     */
    private static String sessionCookies=null;

    /**
     * Plain GET without cookies; its reply supplies the cookies and salt that loginAndSaveSession
     * needs.
     */
    public static String buildPortalGetRequest(){
        return "GET /irj/portal HTTP/1.1\r\n"
                +userAgentHeader
                +"Host: "+MyApplication.serverHost+"\r\n"
                +"\r\n";
    }

    public static String buildLoginRequest(String account,String pwd,String cookieHeader,String loginSalt){

        // Account and password go through formEncode, while loginSalt must arrive already encoded.
        // The whole body is then ASCII, so content.length() in chars equals its byte length.
        String content = "login_submit=on&login_do_redirect=1&no_cert_storing=on&j_salt="+loginSalt+"&j_username="+formEncode(account)+"&j_password="+formEncode(pwd)+"&uidPasswordLogon=%E7%99%BB%E5%BD%95";

        String requestHead = "POST /irj/portal HTTP/1.1\r\n"
                +"Content-Type: application/x-www-form-urlencoded\r\n"

                +"Host: "+MyApplication.serverHost+"\r\n"

                +"Content-Length: "+content.length()+"\r\n"
                +"Cookie: "+cookieHeader+"\r\n"
                +"\r\n";
        return requestHead+content;
    }

    /**
     * String.valueOf turns a null argument into the text "null", so null input does not throw. "a
     * b&c" encodes to "a+b%26c". If UTF-8 were rejected, the platform-default encoder is used
     * instead.
     */
    private static String formEncode(String value){
        try {
            return URLEncoder.encode(String.valueOf(value), charset);
        } catch (UnsupportedEncodingException e) {
            return URLEncoder.encode(String.valueOf(value));
        }
    }

    /**
     * A POST whose parameters all sit in the query string, so it carries no body and no
     * Content-Length.
     */
    public static String buildNavigateRequest(String cookieStr, String windowId){
        String requestHead = "POST /irj/servlet/prt/portal/prteventname/Navigate/prtroot/pcd!3aportal_content!2fevery_user!2fgeneral!2fdefaultAjaxframeworkContent!2fcom.sap.portal.afpDesktop!2fframeworkPages!2fframeworkpage!2fcom.sap.portal.innerpage?windowId="+windowId+"&InitialNodeFirstLevel=true&NavMode=0&NavigationTarget=navurl://8d72fb7880f92cb06904865c5e918ff2 HTTP/1.1\r\n"
                +"Host: "+MyApplication.serverHost+"\r\n"
                + userAgentHeader
                + contentTypeHeader
                +"Cookie:" +cookieStr+"\r\n"
                +"\r\n";
        return requestHead;
    }

    /**
     * contentParm is sent unchanged as the body, so the caller must supply it form-encoded; a null
     * contentParm throws at length().
     */
    public static String buildPageBuilderRequest(String cookieStr,String contentParm){
        String content =contentParm;

        String requestHead = "POST /webdynpro/resources/sap.com/pb/PageBuilder HTTP/1.1\r\n"
                +"Host: "+MyApplication.serverHost+"\r\n"
                + userAgentHeader
                + contentTypeHeader
                +"Content-Length: "+content.length()+"\r\n"
                +"Cookie:" +cookieStr+"\r\n"
                +"\r\n";
        return requestHead+content;
    }

    /**
     * Arguments are inserted into the body without encoding, so each must already be URL-safe.
     * lineid appears twice, as the event Id and inside FocusInfo, and context_path once, as
     * ContextPath.
     */
    public static String buildLinkActivateRequest(String cookieStr,String sap_ext_sid,String wd_cltwndid,String wd_secure_id,String lineid,String context_path){
        String content = "sap-ext-sid=" + sap_ext_sid + "&sap-wd-cltwndid="+wd_cltwndid+"&sap-wd-norefresh=X&sap-wd-secure-id=" + wd_secure_id + "&SAPEVENTQUEUE=Link_Activate%EE%80%82Id%EE%80%84" + lineid + "%EE%80%83%EE%80%82ClientAction%EE%80%84submit%EE%80%83%EE%80%82ContextPath%EE%80%84" + context_path + "%EE%80%85urEventName%EE%80%84LINKCLICK%EE%80%83%EE%80%81Form_Request%EE%80%82Id%EE%80%84...form%EE%80%85Async%EE%80%84false%EE%80%85FocusInfo%EE%80%84%40%7B%22sFocussedId%22%3A%20%22"+lineid+"%22%7D%EE%80%85Hash%EE%80%84%EE%80%85DomChanged%EE%80%84false%EE%80%85IsDirty%EE%80%84false%EE%80%83%EE%80%82EnqueueCardinality%EE%80%84single%EE%80%83%EE%80%82%EE%80%83";
        String requestHead = "POST /webdynpro/resources/sap.com/pb/PageBuilder HTTP/1.1\r\n"
                +"Host: "+MyApplication.serverHost+"\r\n"
                + userAgentHeader
                + contentTypeHeader
                +"Content-Length: "+content.length()+"\r\n"
                +"Cookie:" +cookieStr+"\r\n"
                +"\r\n";
        return requestHead+content;
    }

    /**
     * taskId is the part of wi_id before the first '@', so wi_id "123@abc" gives "123", and a
     * wi_id without '@' is used whole. wi_id goes into the query's DynamicParameter and windowId
     * into the body.
     */
    public static String buildTaskLaunchRequest(String cookieStr,String wi_id,String windowId){
        String content ="NavigationTarget=ROLES%3A%2F%2Fportal_content%2Fevery_user%2Fgeneral%2Fuwl%2Fcom.sap.netweaver.bc.uwl.uwlSapWebDynproLaunch&RelativeNavBase=&windowId="+windowId;
        String requestHead = "POST /irj/servlet/prt/portal/prteventname/Navigate/prtroot/pcd!3aportal_content!2fevery_user!2fgeneral!2fdefaultDesktop!2fframeworkPages!2fframeworkpage!2fcom.sap.portal.innerpage!2fcom.sap.portal.contentarea?NavigationTarget=ROLES%3A%2F%2Fportal_content%2Fevery_user%2Fgeneral%2Fuwl%2Fcom.sap.netweaver.bc.uwl.uwlSapWebDynproLaunch&DynamicParameter=System%3DSAP_LocalSystem%26wi_id%3D"+wi_id+"%26taskId%3D"+wi_id.split("@")[0]+"%26isSubstituted%3Dfalse%26locale%3Dzh_CN%26timezone%3DGMT%2B08%3A00%26System%3DSAP_LocalSystem%26WebDynproDeployableObject%3Dsap.com%252Ftc%257Ebpem%257Ewdui%257Etaskinstance%26WebDynproApplication%3DATaskExecution&System=SAP_LocalSystem&WebDynproDeployableObject=sap.com%2Ftc%7Ebpem%7Ewdui%7Etaskinstance&WebDynproApplication=ATaskExecution&CurrentWindowId=WID1584289277607&NavMode=1 HTTP/1.1\r\n"
                +"Host: "+MyApplication.serverHost+"\r\n"
                + userAgentHeader
                + contentTypeHeader
                +"Content-Length: "+content.length()+"\r\n"
                +"Cookie:" +cookieStr+"\r\n"
                +"\r\n";
        return requestHead+content;
    }

    /**
     * The body carries sapExtSid, the window id, tstamp and wi_id unencoded, with taskId derived
     * from wi_id by the same '@' rule as buildTaskLaunchRequest.
     */
    public static String buildTaskInstanceRequest(String cookieStr,String sapExtSid,String wdcltwndid,String tstamp,String wi_id){
        String content ="sap-ext-sid="+sapExtSid+"&sap-wd-cltwndid="+wdcltwndid+"&sap-wd-tstamp="+tstamp+"&sap-locale=zh_CN&sap-accessibility=&sap-rtl=&sap-ep-version=7.20.201209031647&sap-explanation=null&sap-cssurl=http%3A%2F%2F10.1.129.66%3A50000%2Fcom.sap.portal.design.urdesigndata%2Fthemes%2Fportal%2Fsap_tradeshow_plus%2Fur%2Fur_ie6.css%3Fv%3D7.31.0.14.0&sap-cssversion=7.31.0.14.0&sap-tray-type=PLAIN&sap-tray-padding=X&System=SAP_LocalSystem&wi_id="+wi_id+"&taskId="+wi_id.split("@")[0]+"&isSubstituted=false&locale=zh_CN&timezone=GMT+08%3A00&System=SAP_LocalSystem&WebDynproDeployableObject=sap.com%2Ftc%7Ebpem%7Ewdui%7Etaskinstance&WebDynproApplication=ATaskExecution";
        String requestHead = "POST /webdynpro/dispatcher/sap.com/tc~bpem~wdui~taskinstance/ATaskExecution HTTP/1.1\r\n"
                +"Host: "+MyApplication.serverHost+"\r\n"
                + userAgentHeader
                + contentTypeHeader
                +"Content-Length: "+content.length()+"\r\n"
                +"Cookie:" +cookieStr+"\r\n"
                +"\r\n";
        return requestHead+content;
    }

    /**
     * Same target as buildTaskInstanceRequest, but the body holds a fixed button event for a
     * hard-coded element id plus the session, window and secure ids passed in.
     */
    public static String buildButtonPressRequest(String cookieStr,String sapExtSid,String wdcltwndid,String secureId){
        String content ="sap-ext-sid="+sapExtSid+"&sap-wd-cltwndid="+wdcltwndid+"&sap-wd-norefresh=X&sap-wd-secure-id="+secureId+"&SAPEVENTQUEUE=Button_Press%EE%80%82Id%EE%80%84FDOEEFPDBOMAACHH.HtAllView.ToolBarButton35%EE%80%83%EE%80%82ClientAction%EE%80%84submit%EE%80%83%EE%80%82urEventName%EE%80%84BUTTONCLICK%EE%80%83%EE%80%81Form_Request%EE%80%82Id%EE%80%84...form%EE%80%85Async%EE%80%84false%EE%80%85FocusInfo%EE%80%84%40%7B%22sFocussedId%22%3A%20%22FDOEEFPDBOMAACHH.HtAllView.ToolBarButton35%22%7D%EE%80%85Hash%EE%80%84%EE%80%85DomChanged%EE%80%84false%EE%80%85IsDirty%EE%80%84false%EE%80%83%EE%80%82EnqueueCardinality%EE%80%84single%EE%80%83%EE%80%82%EE%80%83";
        String requestHead = "POST /webdynpro/dispatcher/sap.com/tc~bpem~wdui~taskinstance/ATaskExecution HTTP/1.1\r\n"
                +"Host: "+MyApplication.serverHost+"\r\n"
                + userAgentHeader
                + contentTypeHeader
                +"Content-Length: "+content.length()+"\r\n"
                +"Cookie:" +cookieStr+"\r\n"
                +"\r\n";
        return requestHead+content;
    }

    /**
     * Runs the login on a worker thread and blocks the caller with join until it ends, so calling
     * it from the main thread stalls that thread. It then returns whatever seid2 holds, or "" if
     * nothing was ever saved. A failed attempt leaves seid2 unchanged, so the result can come from
     * an earlier successful login.
     */
    public static String loginAndSaveSession(){
        Tbl mine = MyApplication.fawuSet.getTable("oapwdlist");
        mine.load();
        // Credentials come from the row keyed by this device's macAddress; No and pwd are copied
        // into a fresh row that later replaces the table's contents.
        Row mineRow = mine.rowMap.get(MyApplication.macAddress);
        String account = mineRow.getValue("No");
        String pwd = mineRow.getValue("pwd");
        final Row row = new Row();
        row.setValue("No",account);
        row.setValue("pwd",pwd);
        // A one-element array lets the inner Runnable reassign the object, since captured locals
        // must be effectively final.
        final OALogin[] oaLogin = {new OALogin()};

        Thread loginThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A null reply ends the thread without saving anything.
                String resStr = Hepers.Req2(FWHelpers.buildPortalGetRequest());
                if(resStr == null)
                    return;
                // Only the lower-case header name "set-cookie" is matched.
                if(resStr.contains("set-cookie")){

                    int cookiesIndex1 = resStr.indexOf("set-cookie:");
                    int cookiesIndex1_end = resStr.indexOf(";",cookiesIndex1);
                    // If fewer than three cookies are found, the thread returns without touching
                    // the table.
                    if(cookiesIndex1 == -1 || cookiesIndex1_end == -1)
                        return;
                    cookie1 = resStr.substring(cookiesIndex1,cookiesIndex1_end);
                    cookie1 = cookie1.replace("set-cookie:","");


                    int cookiesIndex2 = resStr.indexOf("set-cookie: " ,cookiesIndex1_end);
                    int cookiesIndex2_end = resStr.indexOf(";",cookiesIndex2);
                    if(cookiesIndex2 == -1 || cookiesIndex2_end == -1)
                        return;
                    cookie2 = resStr.substring(cookiesIndex2,cookiesIndex2_end);
                    cookie2 = cookie2.replace("set-cookie: ","");

                    int cookiesIndex3 = resStr.indexOf("set-cookie: " ,cookiesIndex2_end);
                    int cookiesIndex3_end = resStr.indexOf(";",cookiesIndex3);
                    if(cookiesIndex3 == -1 || cookiesIndex3_end == -1)
                        return;

                    cookie3 = resStr.substring(cookiesIndex3,cookiesIndex3_end);
                    cookie3 = cookie3.replace("set-cookie: ","");

                    //拼接Cookie头
                    cookieHeader = cookie1+";"+cookie2+";"+cookie3;
                    //----取得加密盐
                    int salt = resStr.indexOf("FORM  AUTOCOMPLETE=\"on\"",cookiesIndex3_end);
                    int salt_2 = resStr.indexOf("name=\"j_salt\" value=\"",salt);
                    int salt_3_end = resStr.indexOf("\" />",salt_2);
                    String saltStr = resStr.substring(salt_2,salt_3_end);
                    saltStr = saltStr.replace("name=\"j_salt\" value=\"","");
                    // URLEncoder.encode without a charset argument uses the platform default
                    // encoding.
                    loginSalt = URLEncoder.encode(saltStr);

                    //==========================登录==================================
                    byte[] bt2 = Hepers.Req(buildLoginRequest(account,pwd,cookieHeader, loginSalt));
                    if(bt2 == null)
                        return;
                    try {
                        // The login reply is read as GB18030, and only its set-cookie headers are
                        // used.
                        String resStr2 = new String(bt2,"GB18030");

                        // The session string starts from cookie3 and gathers each reply cookie in
                        // order, cut at its first ';'. For example, cookie3 "A=1" with reply
                        // cookies "B=2; path=/" and "C=3" gives "A=1;B=2;C=3;SAPWP_active=1".
                        sessionCookies = cookie3+";";
                        int index = 0;
                        while (true){
                            index = resStr2.indexOf("set-cookie: " ,index);
                            if(index == -1)
                                break;
                            int index_end = resStr2.indexOf(";",index);
                            if(index_end == -1)
                                break;
                            String cookie = resStr2.substring(index,index_end);
                            cookie = cookie.replace("set-cookie: ","");
                            sessionCookies +=cookie+";";
                            index = index_end;
                        }
                        sessionCookies+="SAPWP_active=1";
                        if(oaLogin[0] == null)
                            oaLogin[0] = new OALogin();


                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    //更新最后一次登录时间
                    if (sessionCookies.contains("PortalAlias=portal")) {
                        row.setValue("status", "1");
                        row.setValue("rowid1", MyApplication.macAddress);
                        row.setValue("lastTime",oaLogin[0].getCurrentTime());
                        row.setValue("sessionid",sessionCookies);
                        Tbl tbl = MyApplication.fawuSet.getTable("oapwdlist");
                        tbl.rows.clear();
                        tbl.addRow(row);
                        tbl.save();

                        SharedPreferences.Editor edit = MyApplication.mainPref.edit();
                        edit.putString("seid2", sessionCookies);
                        // commit writes before it returns, so the read after join sees the new
                        // value.
                        edit.commit();
                    } else {
                        row.setValue("status", "0");
                        row.setValue("rowid1", MyApplication.macAddress);
                        Tbl tbl = MyApplication.fawuSet.getTable("oapwdlist");
                        tbl.rows.clear();
                        tbl.addRow(row);
                        tbl.save();
                    }
                }else{
                    // A portal reply with no set-cookie header is saved as status 0 with no
                    // cookies.
                    row.setValue("status", "0");
                    row.setValue("rowid1", MyApplication.macAddress);
                    Tbl tbl = MyApplication.fawuSet.getTable("oapwdlist");
                    tbl.rows.clear();
                    tbl.addRow(row);
                    tbl.save();
                }
            }
        });
        loginThread.start();
        try {
            // On interrupt the flag is restored and the method returns the stored seid2 at once,
            // while the login thread may still be running.
            loginThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }


        return MyApplication.mainPref.getString("seid2","");
    }

}
