/*
 * Builds raw HTTP/1.1 request text for a mail web server (login, mail database lookup, inbox
 * paging, opening a message, compose and send pages, attachment download) and logs in again when
 * the stored session is stale. Each request builder reloads the "url" table from
 * MyApplication.oaSet2 and reads the host from its first row, so that table needs at least one row
 * before any builder runs. reLogin sends the built requests itself through Hepers.Req and stores
 * the session it gets back. Static fields carry the host, mail database name and web-office value
 * between calls and threads.
 */
package com.example.netvmeet.newemail;

import android.content.SharedPreferences;
import android.util.Log;

import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.oldOA.OALogin;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailHelpers {

    /**
     * Every static method shares these fields. db and webservice keep the last value parsed by
     * reLogin or getDb until a later parse replaces them.
     */
    private static Tbl tbl_url;
    private static String HostOA;
    private static String HostMail;
    private static String webservice;
    private static String db;

    /**
     * Returns a form POST to /names.nsf?Login, addressed to the loginUrl of the first url row.
     * Content-Length is the string length, which equals the byte count because both values are
     * percent-encoded to ASCII. For example, No "ab" and Pwd "1" give "Username=ab&Password=1", so
     * the length is 22.
     */
    public static String Login(String No, String Pwd){
        tbl_url = MyApplication.oaSet2.getTable("url");
        tbl_url.load();
        Row urlTable = tbl_url.rows.get(0);
        Log.e("tbl_url",urlTable.rowStr );
        HostOA = urlTable.getValue("loginUrl");
        String data = "Username="+encodeFormValue(No)+"&Password="+encodeFormValue(Pwd);
        String request = "POST /names.nsf?Login HTTP/1.1\r\n" +
                "Host: "+  HostOA + "\r\n" +
                "Content-Length: " + data.length()+ "\r\n" +
                "\r\n" +data;

        return request;
    }

    /**
     * Percent-encodes the GB18030 bytes of the value. A null value becomes the text "null" through
     * String.valueOf. If that charset is unavailable, it falls back to URLEncoder's
     * default-charset overload.
     */
    private static String encodeFormValue(String value){
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "GB18030");
        } catch (UnsupportedEncodingException e) {
            return URLEncoder.encode(text);
        }
    }

    /**
     * The HTML this GET returns carries the mailfilename field that reLogin parses. The cookie
     * value goes in unchanged, so sessionid must already be in name=value form.
     */
    public static String MailDbName(String sessionid){
        tbl_url = MyApplication.oaSet2.getTable("url");
        tbl_url.load();
        Row urlTable = tbl_url.rows.get(0);
        HostMail = urlTable.getValue("mailUrl");
        String dbreq = ""+
                "GET /afmail.nsf/frmWebMailExt_HNMail?OpenForm HTTP/1.1\r\n" +
                "Host: "+HostMail+ "\r\n" +
                "Cookie : "+sessionid+"\r\n"+"\r\n";
        return dbreq;
    }

    /**
     * Builds exactly the same request as List: a POST asking for limit entries of the ($Inbox)
     * view, starting at offset start, with showUnread and reverse set to true.
     */
    public static String List1(String db,String sessionid,int start,int limit){
        tbl_url = MyApplication.oaSet2.getTable("url");
        tbl_url.load();
        Row urlTable = tbl_url.rows.get(0);
        HostMail = urlTable.getValue("mailUrl");
        String data = "start="+start+"&limit="+limit+"&filterKey=&viewName=($Inbox)&dbName="+db+"&showUnread=true&reverse=true";
        String request = ""+
                "POST /afmail.nsf/agent_CustomViewGetData?openagent HTTP/1.1\r\n" +
                "Host: "+HostMail+ "\r\n" +
                "Content-Length: " + data.length()+ "\r\n" +
                "Cookie : "+sessionid+ "\r\n\r\n"
                + data;
        return request;
    }

    public static String List(String db,String sessionid,int start,int limit){
        tbl_url = MyApplication.oaSet2.getTable("url");
        tbl_url.load();
        Row urlTable = tbl_url.rows.get(0);
        HostMail = urlTable.getValue("mailUrl");
        // db goes into the body unescaped; reLogin stores it URL-encoded. Content-Length is the
        // character count, so it matches the bytes only while db stays ASCII.
        String data = "start="+start+"&limit="+limit+"&filterKey=&viewName=($Inbox)&dbName="+db+"&showUnread=true&reverse=true";
        String request = ""+
                "POST /afmail.nsf/agent_CustomViewGetData?openagent HTTP/1.1\r\n" +
                "Host: "+HostMail+ "\r\n" +
                "Content-Length: " + data.length()+ "\r\n" +
                "Cookie : "+sessionid+ "\r\n\r\n"
                + data;
        return request;
    }

    /**
     * The ListNumber value is non-ASCII and is written raw into the request line, so the bytes
     * sent depend on how the request string is later encoded.
     */
    public static String Form(String db,String DocId,String sessionid){
        tbl_url = MyApplication.oaSet2.getTable("url");
        tbl_url.load();
        Row urlTable = tbl_url.rows.get(0);
        HostMail = urlTable.getValue("mailUrl");
        String Form=""+
                "GET /"+db+"/($Inbox)/"+DocId+"?OpenDocument&ListNumber=收件箱&TabID="+DocId+"&LinkTarget=NewTabWindow HTTP/1.1\r\n"+
                "Host: "+HostMail+ "\r\n" +
                "Cookie : "+sessionid+ "\r\n\r\n";
        return Form;
    }

    /**
     * url must already contain a query string, because the fixed TabID and LinkTarget are appended
     * after an "&".
     */
    public static String newSendPage(String url,String target,String sessionid){
        tbl_url = MyApplication.oaSet2.getTable("url");
        tbl_url.load();
        Row urlTable = tbl_url.rows.get(0);
        HostMail = urlTable.getValue("mailUrl");
        String request = ""+
                "GET "+url+"&TabID=12031217376&LinkTarget="+target+" HTTP/1.1\r\n"+
                "Host: "+HostMail+ "\r\n" +
                "Cookie : "+sessionid+ "\r\n\r\n";
        return request;
    }

    /**
     * Builds a multipart/form-data POST whose fields are the entries of MyApplication.nameMap, in
     * that map's iteration order.
     */
    public static String Send(String url,String target,String sessionid){
        tbl_url = MyApplication.oaSet2.getTable("url");
        tbl_url.load();
        Row urlTable = tbl_url.rows.get(0);
        HostMail = urlTable.getValue("mailUrl");
        String spacer = "------------------NTKO2003061223770F54";
        String Content_Type = "Content-Type: multipart/form-data; boundary="+spacer+"\r\n";

        String Header ="POST "+url+"&TabID=12031217376&LinkTarget="+target+" HTTP/1.1\r\n"+Content_Type+
                "Host: "+HostMail+ "\r\n" +
                "Cookie : "+sessionid+ "\r\n";

        StringBuilder bodys = new StringBuilder();

        // Part separators end with a bare \n, while the part headers and the request headers end
        // with \r\n.
        String Boundary = "--"+spacer+"\n";
        Iterator<String> iterator = MyApplication.nameMap.keySet().iterator();
        while (iterator.hasNext()){
            String key = iterator.next();
            // Entries with an empty key are left out of the body.
            if(key.length() ==0){
                continue;
            }
            // A null value still sends its field, but as an empty part with no trailing CRLF.
            if(MyApplication.nameMap.get(key) ==null){
                bodys.append(Boundary + "Content-Disposition: form-data; name=\"" + key+"\"" +"\r\n\r\n");
                continue;
            }
            bodys.append(Boundary + "Content-Disposition: form-data; name=\"" + key +"\"" +"\r\n\r\n"+MyApplication.nameMap.get(key)+"\r\n");
        }
        String body = "--"+spacer+"--"+"\r\n";
        // Counts the bytes of all parts plus the closing boundary in the platform default charset.
        // It matches what is sent only if the request is encoded with that same charset.
        String head = "Content-Length: "+ (bodys + body).getBytes().length +"\r\n"+"\r\n";
        String request = Header+head+bodys+body;
        return request;
    }

    /**
     * Despite the parameter name, sessionid is the text searched. Each attachment name follows
     * db+"/$FILE/" and runs up to the next apostrophe. For example, db "m.nsf" and text
     * "m.nsf/$FILE/a.doc' … m.nsf/$FILE/b.pdf'" give "a.doc,b.pdf,". No match gives "".
     */
    public static String GetFileList(String db,String sessionid){
        String head = db+"/$FILE/";
        String Fileid = "";
        int i = 0;
        int j = 0;
        while ((i=sessionid.indexOf(head,j))!=-1){
            // Each match needs a later apostrophe, otherwise indexOf gives -1 and substring
            // throws. The next search starts at that apostrophe.
            j = sessionid.indexOf("'", i + head.length());
            String substring1 = sessionid.substring(i + head.length(), j);
            Fileid +=substring1+",";
        }
        return Fileid;
    }

    /**
     * db, docid and filename go into the request line unescaped.
     */
    public static String DownloadFile(String db,String docid,String filename,String sessionid){
        tbl_url = MyApplication.oaSet2.getTable("url");
        tbl_url.load();
        Row urlTable = tbl_url.rows.get(0);
        HostMail = urlTable.getValue("mailUrl");
        String request = ""+
                "GET /"+db+"/0/"+docid+"/$FILE/"+filename+" HTTP/1.1\r\n"+
                "Host: "+HostMail+ "\r\n" +
                "Cookie : "+sessionid+ "\r\n\r\n";
        return request;
    }

    /**
     * Returns a usable session id. The work runs on a separate thread, and the join makes the
     * caller wait for it.
     */
    public static String reLogin(){
        Tbl oaPwdTbl = MyApplication.oaSet2.getTable("oapwdlist");
        oaPwdTbl.load();
        tbl_url = MyApplication.oaSet2.getTable("url");
        tbl_url.load();
        // The oapwdlist row keyed by MyApplication.macAddress must exist; a null row makes the
        // next getValue throw.
        Row row = oaPwdTbl.rowMap.get(MyApplication.macAddress);
        // 21 is above the 20-minute threshold, so a row with no lastTime always triggers a fresh
        // login.
        int m =21;
        // Kept in an array so the worker thread can replace it. If no login attempt happens, it
        // stays at the stored status.
        final String[] newStatus = {row.getValue("status")};
        if(row.getValue("lastTime")!=null&&row.getValue("lastTime").length()!=0){
            // Minutes from lastTime to now. For example, lastTime 10:00:00 and now 10:25:30 give
            // 25, so a login follows.
            m= getGapMinutes(row.getValue("lastTime"),getData());
        }
        if(m >=20){
            String No = row.getValue("No");
            String Pwd = row.getValue("pwd");
            Log.e("mineRow",String.valueOf(No));
            final OALogin oaLogin = new OALogin();

            Thread login = new Thread(new Runnable() {
                @Override
                public void run() {
                    Msgobj msgobj = new Msgobj();
                    msgobj.type = InfoType.getEmailUrl;
                    // Fetches the current url row. A null result skips the whole login, leaving
                    // the stored status and seid7 unchanged.
                    String str = Hepers.get2003(msgobj);
                    if(str !=null){
                        // 成功**
                        Row urlTable = new Row(str);
                        // The new row is saved to the url table, but Login below reads whatever
                        // row the reloaded table holds first.
                        tbl_url.addRow(urlTable);
                        tbl_url.save();


                        String loginreq =Login(No,Pwd);
                        Row mineRow = new Row();
                        mineRow.setValue("No",No);
                        mineRow.setValue("pwd",Pwd);

                        byte[] loginbyte = Hepers.Req(loginreq);
                        String loginstr = null;
                        try {
                            loginstr = new String(loginbyte,"GB18030");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Takes the text between "Set-Cookie: " and the next ";". For example,
                        // "Set-Cookie: SID=ab1; path=/" yields "SID=ab1".
                        if(loginstr.contains("Set-Cookie")){
                            String sessionid = loginstr.substring(loginstr.indexOf("Set-Cookie: "),loginstr.indexOf(";", loginstr.indexOf("Set-Cookie: ")));
                            String mSessionidStr = sessionid.replace("Set-Cookie: ","");

                            MyApplication.emailSessionId = mSessionidStr;
                            String tbl_url_mailUrl = urlTable.getValue("mailUrl");
                            // For this one mail host the database lookup is skipped, and db keeps
                            // whatever value it already held.
                            if (!tbl_url_mailUrl.equals("oa1.mailhost.example")) {
                                String dbname = MailDbName(mSessionidStr);
                                if(dbname !=null){
                                    byte[] dbbyte = Hepers.Req(dbname);
                                    String dbstr = null;
                                    try {
                                        dbstr = new String(dbbyte,"GB18030");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    if(!dbstr.contains("mailfilename")){
                                        db= "";
                                    }else{
                                        // The group captures everything from after value=" up to
                                        // the first ">", including the closing quote. That is why
                                        // quotes are stripped below. When several inputs match,
                                        // the last one wins.
                                        String pattern ="<.*name=\"mailfilename\".*?value=\"(.*?)>";
                                        Pattern erL = Pattern.compile(pattern);
                                        Matcher matcherer = erL.matcher(dbstr);
                                        while (matcherer.find()){
                                            db = matcherer.group(1);
                                            if (db!= null) {
                                                if(db.contains("\"")){
                                                    String subdb = db.replace("\"", "");
                                                    if (subdb.trim().length()>0) {
                                                        db = URLEncoder.encode(subdb);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }


                            // MyApplication.comCode picks which web-office list request is sent.
                            byte[] Fileliststr = com.example.netvmeet.newoa.Hepers.Req(MyApplication.comCode.equals("X112")?Hepers.get_fldWebOfficeList1(MyApplication.emailSessionId): Hepers.get_fldWebOfficeList(MyApplication.emailSessionId));
                            String fileliststr = null;
                            try {
                                fileliststr = new String(Fileliststr,"GB18030");
                                String pattern = "<.*name=\"fldWebOfficeList\".*?value=\"(.*?)>";
                                Pattern erL = Pattern.compile(pattern);
                                Matcher matcherer = erL.matcher(fileliststr);
                                if(matcherer.find()){
                                    webservice = matcherer.group(1);
                                    // Keeps only the text before the first quote. If nothing
                                    // matches, webservice keeps its previous value.
                                    String[] splitServ = webservice.split("\"");
                                    webservice = splitServ[0];
                                    Log.e("webservice",webservice);
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            mineRow.setValue("status","1");
                            newStatus[0] = "1";
                            mineRow.setValue("rowid1",MyApplication.macAddress);
                            mineRow.setValue("lastTime",oaLogin.getCurrentTime());
                            mineRow.setValue("webservice",webservice);
                            mineRow.setValue("sessionid",mSessionidStr);
                            mineRow.setValue("db",db);

                            // A new table saved under OASET2/oapwdlist holds only this row,
                            // replacing what was stored.
                            Tbl oaTable = new Tbl();
                            oaTable.dbName = "OASET2";
                            oaTable.tableName = "oapwdlist";
                            oaTable.rows.clear();
                            oaTable.addRow(mineRow);
                            oaTable.save();

                            SharedPreferences.Editor mainE = MyApplication.mainPref.edit();
                            // Stored under "seid7", which is where the final return reads the
                            // session from.
                            mainE.putString("seid7", mSessionidStr);
                            mainE.apply();
                        }else{
                            // This row has no lastTime, so the next call goes straight to a new
                            // login attempt.
                            mineRow.setValue("status","0");
                            newStatus[0] = "0";
                            mineRow.setValue("rowid1",MyApplication.macAddress);

                            Tbl oaTable = new Tbl();
                            oaTable.dbName = "OASET2";
                            oaTable.tableName = "oapwdlist";
                            oaTable.rows.clear();
                            oaTable.addRow(mineRow);
                            oaTable.save();
                        }
                    }

                }
            });
            login.start();
            try {
                login.join(); // callers retry with the new session, not with the one the server refused
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

        }
        // Returns the stored seid7 only when the status is "1". This covers both a fresh login and
        // a stored row still within 20 minutes whose status is "1".
        String seid7 = MyApplication.mainPref.getString("seid7", "");
        return "1".equals(newStatus[0]) ? seid7 : null;
    }
    /**
     * Current local time in the format getGapMinutes parses.
     */
    public static String getData() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new java.util.Date(System.currentTimeMillis()));
        return date;
    }

    /**
     * Returns (oneTime − currentTime) in whole minutes, truncated toward zero. Parse errors are
     * swallowed. If currentTime fails to parse, both values stay 0 and the result is 0. If only
     * oneTime fails, j stays 0 and the result is a large negative number, so reLogin would not log
     * in.
     */
    public static int getGapMinutes(String currentTime, String oneTime) {
        long i =0;
        long j =0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date nowAt = sdf.parse(currentTime);
            i = nowAt.getTime();
            Date oneAt = sdf.parse(oneTime);
            j = oneAt.getTime();
        } catch (Exception e) {
        }
        long result = (j-i) / 60000;
        return (int) result;
    }

    /**
     * Starts a thread that fetches the mail form and stores the first quote-delimited mailfilename
     * value in the static db. It returns db without waiting, so the caller gets the value held
     * before this fetch.
     */
    private  String getDb(String reqHtml){
        final String reqHtmls= MailDbName(reqHtml);
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = Hepers.Req(reqHtmls);
                try {
                    String html = new String(bytes,"GB18030");
                    String patern ="<.*name=\"mailfilename\".*?value=\"(.*?)>";
                    Pattern pt = Pattern.compile(patern);
                    Matcher mch =pt.matcher(html);
                    while (mch.find()){
                        db = mch.group(1);
                        if(db!=null){
                            db = db.split("\"")[0];
                        }
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return db;
    }


}
