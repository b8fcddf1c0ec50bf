/*
 * Builds raw HTTP/1.1 request text for the office web server's .nsf pages and agents, and
 * exchanges length-framed messages with a relay. Every builder reads its Host value from the
 * loginUrl column of the first row of the url table in MyApplication.oaSet2. Req, Req1 and Req2
 * wrap such a string in a PkgHead frame, send it to port 30009 and read back the framed reply.
 * downLoad fetches file bytes through Req1 and either caches them directly or sends doc, xls and
 * ppt content to port 20003 through getFileStream; either way the result lands in
 * MyApplication.fileCache under fileId plus fileName. Commit reads its form fields from the shared
 * MyApplication.paramsMap, so that map must be filled before Commit is called.
 */
package com.example.netvmeet.newoa;

import android.util.Log;

import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.bean.Msgobj12;
import com.fentara.netsocket.bean.PkgHead;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.Tool;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;

/**
 * All members are static and the class has no fields, so the only shared state is what it reads
 * from and writes to MyApplication.
 */
public class Hepers {
    // 底层请求
    public static byte[] Req(String m) {
        // toUtf8 round-trips the text without changing it, and getBytes then encodes it with the
        // platform default charset, which is UTF-8 on Android. The frame's body length is
        // therefore a byte count, not a character count.
        byte[] bytes = toUtf8(m.toString()).getBytes();
        // Outgoing frame: request type, mode 2, and the body length, so the relay knows how many
        // bytes follow the header.
        PkgHead head = new PkgHead();
        head.setInfoType(InfoType.req);
        head.setMode((byte) 2);
        head.setBodyLength(bytes.length);
        // try-with-resources closes the socket on both the return path and the exception path.
        try (Socket socket = new Socket(Tool.host("203.0.113.10"), 30009)) {
            OutputStream outputStream = socket.getOutputStream();
            byte[] b1 = head.toBytes();
            outputStream.write(b1, 0, b1.length);
            outputStream.write(bytes, 0, bytes.length);
            // The reply always starts with a fixed 32-byte frame header. readFully blocks until
            // all 32 bytes arrive and throws EOFException, which is an IOException, if the stream
            // ends first.
            byte[] data = new byte[32];
            InputStream inputStream = socket.getInputStream();
            new DataInputStream(inputStream).readFully(data);
            PkgHead headr = new PkgHead();
            headr.parse(data);
            byte[] buffer = new byte[1024];
            int len = 0;
            int off = 0;
            OutputStream bos = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks until the running total reaches the announced body length
            // or read returns -1. For example, a body of 1500 bytes arriving in full chunks stops
            // after 1024 + 476.
            while ((len = inputStream.read(buffer)) > 0) {
                off = off + len;
                bos.write(buffer, 0, len);
                if (off >= headr.getBodyLength()) {
                    break;
                }
            }
            byte[] buf = ((ByteArrayOutputStream) bos).toByteArray();
            return buf;

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, so callers must treat null as a failed exchange.
        return null;
    }
/**
 * The second parameter is not used. Query values go into the request line without URL encoding, so
 * they must not contain spaces or reserved characters.
 */
public static String getPiZhu(String rateBM,String ignored,String time,String Cookie,String ye)
{

// load() is called before reading rows, so each call picks up the current stored address.
Tbl tbl=MyApplication.oaSet2.getTable("url");
tbl.load();
String addr=tbl.rows.get(0).getValue("loginUrl");

// A null or blank ye falls back to the WebOffice directory, the same rule the other path builders
// use.
String req="POST /"+(ye==null||ye.trim().length()==0?"WebOffice":ye)+"/MoaWebConfigSet.nsf/agtGetCommonYijians?OpenAgent&" +
        "rateBM="+ rateBM+ "&" +
        "time="+ time+" HTTP/1.1\r\n" +
        "Host: "+addr+"\r\n" +
        "Cookie: "+Cookie+"\r\n" +
        "\r\n";

return req;
}
    public static String Login(String username, String password) {
        Tbl tbl = MyApplication.oaSet2.getTable("url");
        tbl.load();
        String addr = tbl.rows.get(0).getValue("loginUrl");
        // Both credentials are URL-encoded with the platform default charset, so params is pure
        // ASCII and its character count equals its byte count. For example, username ab and
        // password c1 give 69 characters.
        String params = "%25%25ModDate=0000000000000000&Username=" + URLEncoder.encode(username) + "&Password=" + URLEncoder.encode(password) + "&RememberPwd=on";
        // The header carries no Cookie, unlike the other builders, because this request is the one
        // that obtains the session.
        String req = "POST /names.nsf?Login HTTP/1.1\r\n" +
                "Host: " + addr + "\r\n" +
                "Content-Length: " + params.length() + "\r\n" +
                "\r\n" +
                params;
        return req;
    }

    public static String Form(String page, String cookie) {

        Tbl tbl = MyApplication.oaSet2.getTable("url");
        tbl.load();
        String addr = tbl.rows.get(0).getValue("loginUrl");
        // page is used as the request target exactly as given, so it must already be a path
        // starting with / and be URL-safe.
        String req = "GET " + page + " HTTP/1.1\r\n" +
                "Host: " + addr + "\r\n" +
                "Cookie: " + cookie + "\r\n" +
                "\r\n";
        return req;
    }

    public static String SerchForm(String cookie, String sfDbName, String formDb, String fldadocid, String WebOfficeAddr) {

        Tbl tbl = MyApplication.oaSet2.getTable("url");
        tbl.load();
        String addr = tbl.rows.get(0).getValue("loginUrl");
        // All four values are inserted unencoded; the /0/ segment sits between the database and
        // form names.
        String req = "GET /"
                + (WebOfficeAddr == null || WebOfficeAddr.trim().length() == 0 ? "WebOffice" : WebOfficeAddr)
                +"/" + sfDbName + "/0/" + formDb + "?EditDocument&fldadocid=" +fldadocid + " HTTP/1.1\r\n" +
                "Host: " + addr + "\r\n" +
                "Cookie: " + cookie + "\r\n" +
                "\r\n";
        return req;
    }
    public static String SerchForm1(String cookie, String sfDbName, String formDb,String fldadocid) {

        Tbl tbl = MyApplication.oaSet2.getTable("url");
        tbl.load();
        String addr = tbl.rows.get(0).getValue("loginUrl");
        // No slash is added here. sfDbName supplies the whole leading path, so it must begin with
        // / to form a valid request line.
        String req = "GET "+sfDbName+"/0/" + formDb + "?EditDocument&fldadocid=" + fldadocid + " HTTP/1.1\r\n" +
                "Host: " + addr + "\r\n" +//sfDbName  使用这个做路径
                "Cookie: " + cookie + "\r\n" +
                "\r\n";
        return req;
    }
    public static String Attach(String sfDbName, String caseid, String fldadocid, String cookie, String WebOfficeAddr) {

        Tbl tbl = MyApplication.oaSet2.getTable("url");
        tbl.load();
        String addr = tbl.rows.get(0).getValue("loginUrl");
        // The _ parameter is a fixed literal, so every call sends the same value.
        String req = "GET /"+
                (WebOfficeAddr == null || WebOfficeAddr.trim().length() == 0 ? "WebOffice" : WebOfficeAddr)
                +
                "/MoaWebConfigSet.nsf/fomDownFile?OpenForm&" +
                "QxxxDbName="+ sfDbName +"&" +
                "QXXXID="+ caseid +"&" +
                "QXXXID2="+ fldadocid +"&" +
                "_=1576337884087 " +
                "HTTP/1.1\r\n" +
                "Host: "+ addr +"\r\n" +
                "Cookie: " + cookie + "\r\n" +
                "\r\n";

        return req;
    }

    public static String gopreflow(String cookie, String fldadocid, String WebOfficeAddr) {

        Tbl tbl = MyApplication.oaSet2.getTable("url");
        tbl.load();
        String addr = tbl.rows.get(0).getValue("loginUrl");
        // POST with neither a body nor a Content-Length header; every parameter travels in the
        // query string.
        String req =
                "POST /"+
                        (WebOfficeAddr == null || WebOfficeAddr.trim().length() == 0 ? "WebOffice" : WebOfficeAddr)
                        +"/MoaWebConfigSet.nsf/gopreflow?OpenForm&" +
                        "fldadocid=" + fldadocid + " HTTP/1.1\r\n" +
                        "Host: "+ addr+"\r\n" +
                        "Cookie: "+ cookie+"\r\n" +
                        "\r\n";


        return req;
    }

    public static String go2reject(String cookie, String caseDB, String caseId, String logDocUnid, String nodeName, String fldadocid, String WebOfficeAddr) {

        Tbl tbl = MyApplication.oaSet2.getTable("url");
        tbl.load();
        String addr = tbl.rows.get(0).getValue("loginUrl");
        // A GET request. The five identifiers are joined into the query in order and not encoded,
        // so they must be URL-safe already.
        String req = "GET /"+
                (WebOfficeAddr == null || WebOfficeAddr.trim().length() == 0 ? "WebOffice" : WebOfficeAddr)
                +
                "/MoaWebConfigSet.nsf/go2reject?OpenForm&" +
                "fldadocid=" + fldadocid + "&" +
                "cdocid=" + caseId + "&" +
                "logdb=" + caseDB + "&" +
                "logid=" + logDocUnid + "&" +
                "nodename=" + nodeName + " HTTP/1.1\r\n" +
                "Host: "+addr+"\r\n" +
                "Cookie: "+cookie+"\r\n" +
                "\r\n";
        return req;
    }
    public static String SaveBackYiJian(String cookie, String caseDB, String caseId, String logDocUnid, String nodeName, String Comment, String WebOfficeAddr) {

        Tbl tbl = MyApplication.oaSet2.getTable("url");
        tbl.load();
        String addr = tbl.rows.get(0).getValue("loginUrl");
        // Only Comment is URL-encoded, with the default charset. params starts with &, so the
        // body's first field has an empty name before it.
        String params = "&CaseDocUNID=" + caseId + "&LogDBName=" + caseDB + "&LogID=" + logDocUnid + "&Comment=" + URLEncoder.encode(Comment) + "&NodeName=" + nodeName;
        String req =
                "POST /"+(
                        WebOfficeAddr == null || WebOfficeAddr.trim().length() == 0 ? "WebOffice" : WebOfficeAddr)
                        + "/MoaWebConfigSet.nsf/agtSaveBackYiJian?OpenAgent HTTP/1.1\r\n" +
                        "Host: "+addr+"\r\n" +
                        "Cookie: "+cookie+"\r\n" +
                        "Content-Length: "+params.getBytes().length+"\r\n" +
                        "\r\n" +
                        params;
        return req;
    }

    public static String Flow1(String LogDb, String CaseId, String cookie, String time, String WebOfficeAddr) {
        Tbl tbl = MyApplication.oaSet2.getTable("url");
        tbl.load();
        String addr = tbl.rows.get(0).getValue("loginUrl");
        // The time value goes into _ unchanged.
        String req =
                "GET /"+(
                        WebOfficeAddr == null || WebOfficeAddr.trim().length() == 0 ? "WebOffice" : WebOfficeAddr)
                        + "/MoaWebConfigSet.nsf/fomHistorys?OpenForm&" +
                        "caseid=" + CaseId + "&" +
                        "logdb=" + LogDb + "&" +
                        "_=" + time + " " +
                        "HTTP/1.1\r\n" +
                        "Host: " + addr + "\r\n" +
                        "Cookie: "+cookie+"\r\n" +
                        "\r\n";

        return req;
    }
    public static String Flow2(String cDb, String xDb, String cookie, String caseId, String cView, String WebOfficeAddr) {
        Tbl tbl = MyApplication.oaSet2.getTable("url");
        tbl.load();
        String addr = tbl.rows.get(0).getValue("loginUrl");
        // RestrictToCategory takes xDb, while db takes cDb; s is fixed at 1.
        String req = "GET /"+(
                WebOfficeAddr == null || WebOfficeAddr.trim().length() == 0 ? "WebOffice" : WebOfficeAddr)
                +
                "/MoaWebConfigSet.nsf/agtViewPosition?OpenAgent&" +
                "RestrictToCategory=" + xDb + "&" +
                "s=1&" +
                "v=" + cView + "&" +
                "db=" + cDb + "&" +
                "d=" + caseId + " HTTP/1.1\r\n" +
                "Host: "+addr+"\r\n" +
                "Cookie: "+cookie+"\r\n" +
                "\r\n";

        return req;
    }

    public static String Flow3(String cDb, String start, String cookie, String caseId, String count, String WebOfficeAddr) {
        Tbl tbl = MyApplication.oaSet2.getTable("url");
        tbl.load();
        String addr = tbl.rows.get(0).getValue("loginUrl");
        // Start and Count are passed through as given, and cDb becomes a path segment under the
        // chosen directory.
        String req = "GET /" + (
                WebOfficeAddr == null || WebOfficeAddr.trim().length() == 0 ? "WebOffice" : WebOfficeAddr)
                + "/" + cDb + "/viwHistorys?" +
                "ReadViewEntries&" +
                "PreFormat=&" +
                "Start=" + start + "&" +
                "Count=" + count + "&" +
                "d=" + caseId + " HTTP/1.1\r\n" +
                "Host: "+addr+"\r\n" +
                "Cookie: "+cookie+"\r\n" +
                "\r\n";


        return req;
    }


    public static String Action(String fldAdocId, String cookie, String WebOfficeAddr)
    {
        Tbl tbl = MyApplication.oaSet2.getTable("url");
        tbl.load();
        String addr = tbl.rows.get(0).getValue("loginUrl");
      // The body ends with CRLF, which counts toward its length.
      String params="fldadocid="+fldAdocId+"\r\n";
       // Unlike the sibling builders, this one has no null check, so WebOfficeAddr must be
       // non-null or trim() throws NullPointerException.
       String req="POST /"+(WebOfficeAddr.trim().length()==0?"WebOffice":WebOfficeAddr)+
                "/MoaWebConfigSet.nsf/Agent_GetNextFlow?OpenAgent&" +
                "sh=1&" +
                "action=%E5%AE%8C%E6%88%90 " +
                "HTTP/1.1\r\n" +
                "Host: "+addr+"\r\n" +
                "Content-Length: "+42+"\r\n" +
                "Cookie: "+cookie+"\r\n" +
                "\r\n" +
                params;

       return req;
    }

    public static String ActionNode(String fldAdocId, String selectNode, String cookie, String WebOfficeAddr)
    {
        Tbl tbl = MyApplication.oaSet2.getTable("url");
        tbl.load();
        String addr = tbl.rows.get(0).getValue("loginUrl");
        // params is 29 fixed characters (fldadocid=, &fldFlowSelected= and CRLF) plus the two
        // values.
        String params="fldadocid="+fldAdocId+"&fldFlowSelected=" +selectNode+"\r\n";
        String req="POST /"+(WebOfficeAddr==null||WebOfficeAddr.trim().length()==0?"WebOffice":WebOfficeAddr)+
                "/MoaWebConfigSet.nsf/Agent_GetNextFlow?OpenAgent&" +
                "sh=1&" +
                "action=%E5%AE%8C%E6%88%90 " +
                "HTTP/1.1\r\n" +
                "Host: "+addr+"\r\n" +
                "Content-Length: "+91+"\r\n" +
                "Cookie: "+cookie+"\r\n" +
                "\r\n" +
                params;

        return req;
    }
    public static String ActionNodeUser(String fldAdocId, String selectNode,String flowid,String grouptId, String cookie, String WebOfficeAddr)
    {
        Tbl tbl = MyApplication.oaSet2.getTable("url");
        tbl.load();
        String addr = tbl.rows.get(0).getValue("loginUrl");
        // The body matches ActionNode; flowid and grouptId go only into the query string.
        String params="fldadocid="+fldAdocId+"&fldFlowSelected=" +selectNode+"\r\n";


        String req=
                "POST /"+(WebOfficeAddr==null||WebOfficeAddr.trim().length()==0?"WebOffice":WebOfficeAddr)+
                        "/MoaWebConfigSet.nsf/Agent_GetNextFlow?OpenAgent&" +
                        "sh=1&" +
                        "action=%E5%AE%8C%E6%88%90&" +
                        "flowid="+flowid+"&" +
                        "groupid="+grouptId+" " +
                        "HTTP/1.1\r\n" +
                        "Host: "+addr+"\r\n" +
                        "Content-Length: "+91+"\r\n" +
                        "Cookie: "+cookie+"\r\n" +
                        "\r\n" +
                        params;

        return req;
    }
    public static String GroupCommit(String cookie,String fldAdocId,String grouptId,String userId)
    {
        Tbl tbl = MyApplication.oaSet2.getTable("url");
        tbl.load();
        String addr = tbl.rows.get(0).getValue("loginUrl");
        // The directory is fixed at WebOffice, and the action text is written raw rather than
        // percent-encoded. Req therefore sends it as default-charset bytes inside the request
        // line.
        String req =
                "POST /WebOffice/MoaWebConfigSet.nsf/Agent_GetNextFlow?OpenAgent&" +
                        "sh=1&" +
                        "action=完成&" +
                        "flowid="+userId+"&" +
                        "groupid="+grouptId+" HTTP/1.1\r\n" +
                        "Host: "+addr+"\r\n" +
                        "Content-Length: "+91+"\r\n" +
                        "Cookie: "+cookie+"\r\n" +
                        "\r\n" +
                        "fldadocid="+fldAdocId+"&" +
                        "fldFlowSelected="+userId;
        return req;
    }
/**
 * Requires paramsMap to hold fldCaseDocUNID, because convertString dereferences it. SfDbName is
 * placed into the path as stored, and serverDb is not read.
 */
public static String Commit(String fldAdocId,String cookie,String serverDb) throws UnsupportedEncodingException {
    Tbl tbl = MyApplication.oaSet2.getTable("url");
    tbl.load();
    String addr = tbl.rows.get(0).getValue("loginUrl");
    // Only ASCII A–Z are lowercased, so an id like AB9c becomes ab9c and other characters pass
    // through unchanged.
    String fldCaseDocUNID =  convertString(MyApplication.paramsMap.get("fldCaseDocUNID"));

    // The header block is left open here and gets its blank line only when Content-Length is
    // appended below.
    String req="POST /"+(MyApplication.paramsMap.get("SfDbName"))+"/0/" + fldCaseDocUNID +"?EditDocument&Seq=1&fldadocid=" + fldAdocId +" HTTP/1.1\r\n" +
            "Host: " + addr + "\r\n" +
            "Cookie: " + cookie + "\r\n" ;

    StringBuilder params = new StringBuilder();

        // Every map entry becomes a field, including SfDbName and fldCaseDocUNID themselves. Field
        // order follows the map's key iteration order.
        for (String key:MyApplication.paramsMap.keySet()) {
            String keyI=key;
            // The four date keys fldYWRQ, fldXBRQ, fldSWRQ and fldFirstDate keep their values raw.
            // Only their names go through getEndecode.
            if (keyI.equals("fldYWRQ"))
            {
                params.append(getEndecode(key) + "=" +MyApplication.paramsMap.get(key)+"&");
                continue;
            }
            if (keyI.equals("fldXBRQ"))
            {
                params.append(getEndecode(key) + "=" + MyApplication.paramsMap.get(key)+"&");
                continue;
            }
            if (keyI.equals("fldSWRQ"))
            {
                params.append( getEndecode(key)+ "=" + MyApplication.paramsMap.get(key)+"&");
                continue;
            }

            if (keyI.equals("fldFirstDate"))
            {
                params.append( getEndecode(key)+ "=" + MyApplication.paramsMap.get(key)+"&");
                continue;
            }

            // Other values are stripped of double quotes and GB2312-encoded; for example, key
            // fldTitle with value a "b" gives fldTitle=a+b&.
            params.append(getEndecode(key) + "=" + getEndecode(MyApplication.paramsMap.get(key))+"&");

        }


    try{
        // params.length() counts characters, which equals bytes only while the raw date values are
        // ASCII. The final CRLF comes after the counted body.
        req = req + "Content-Length: " + params.length() + "\r\n" + "\r\n"
                + params+"\r\n";
    }catch (Exception e){
        e.printStackTrace();
        // On an exception the method returns null instead of a partial request.
        req=null;
    }

    return req;
}

    /**
     * 将字符串中的大写字母转换为小写字母方法
     */
    private static String convertString(String str) {
        char c;
        char[] chars = str.toCharArray();
        StringBuffer lower = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            c = chars[i];
            c = charToLowerCase(c);
            lower.append(c);
        }
        return lower.toString();
    }

    /**
     * 将大写字母转换为小写字母方法
     */
    private static char charToLowerCase(char c) {
        // 'A' to 'Z' shift by 'a' - 'A', which is 32; for example, 'C' (67) becomes 'c' (99).
        // Everything else is returned unchanged.
        if (c >= 'A' && c <= 'Z')
            return (char) ((c + 'a' - 'A'));
        return c;
    }


    public static String downLoad(String sfDbName, String fileId, String fileName, String cookie, String WebOfficeAddr)
    {
        Tbl tbl = MyApplication.oaSet2.getTable("url");
        tbl.load();
        String addr = tbl.rows.get(0).getValue("loginUrl");

        // Only fileName is URL-encoded, with the default charset. sfDbName and fileId go into the
        // path raw, between the literal ($All) and $file segments.
        String req ="GET /"+
                (WebOfficeAddr==null||WebOfficeAddr.trim().length()==0?"WebOffice":WebOfficeAddr)
                +"/" + sfDbName +"/($All)/" + fileId +"/$file/" + URLEncoder.encode(fileName) +" HTTP/1.1\r\n" +
                "Host: " + addr + "\r\n" +
                "Cookie: "+ cookie + "\r\n" +
                "\r\n";

        // Req1 drops the relay's header block, so fileBytes holds only the file content.
        byte[] fileBytes = Req1(req);
        if (fileBytes == null) return "err";
        StringBuilder firstTwoBytes=new StringBuilder();
        // Each byte is appended as a signed decimal number; for example, bytes 37 and 80 give
        // 3780. A file shorter than two bytes never matches.
        if (fileBytes.length >= 2) firstTwoBytes.append(fileBytes[0]).append(fileBytes[1]);
        if (firstTwoBytes.toString().equals("3780"))
        { MyApplication.fileCache.put(fileId+fileName, fileBytes); return "ok"; } // already a PDF: kept as it is, under its own name
        Msgobj12 msgobj = new Msgobj12();
        // The type is chosen by substring, tested in the order doc, xls, ppt, so names like
        // report.docx or a.xlsx also match.
        if (fileName.contains("doc")) {
            msgobj.data = fileBytes;
            msgobj.type = InfoType.doc2pdf;
            return getFileStream(fileName, msgobj,fileId);
        }
        if (fileName.contains("xls")) {
            msgobj.data = fileBytes;
            msgobj.type = InfoType.xls2pdf;
            return getFileStream(fileName, msgobj,fileId);
        }
        if (fileName.contains("ppt")) {
            msgobj.data = fileBytes;
            msgobj.type = InfoType.ppt2pdf;
            return getFileStream(fileName, msgobj,fileId);
        }
        // Anything not matched above is cached as fetched, under the same fileId plus fileName key
        // the conversion path uses.
        MyApplication.fileCache.put(fileId+fileName, fileBytes);
        return "ok";
    }
    public static String get_fldWebOfficeList(String cookie) {
        Tbl tbl = MyApplication.oaSet2.getTable("url");
        tbl.load();
        String addr = tbl.rows.get(0).getValue("loginUrl");
        // Requests the server root with the session cookie.
        String req =
                "GET / HTTP/1.1\r\n" +
                        "Host: " + addr + "\r\n" +
                        "Cookie: " + cookie + "\r\n" +
                        "\r\n";
        return req;
    }
    public static String get_fldWebOfficeList1(String cookie) {
        Tbl tbl = MyApplication.oaSet2.getTable("url");
        tbl.load();
        String addr = tbl.rows.get(0).getValue("loginUrl");
        String req =
                "GET /WebOfficeFrame/MoaWebMailAddress.nsf/fomLogin?OpenForm HTTP/1.1\r\n" +
                        "Host: " + addr + "\r\n" +
                        "Cookie: " + cookie + "\r\n" +
                        "\r\n";
        return req;
    }
    public static String ListXml(String cookie, String v, int s, int c, String WebOffice) {

        Tbl tbl = MyApplication.oaSet2.getTable("url");
        tbl.load();
        Row mineRow = tbl.rows.get(0);
        // Logs the full url row at error level on every call.
        Log.e("mineRow",mineRow.rowStr);
        String addr = mineRow.getValue("loginUrl");
        // The four labels each pick a view and database; any other label keeps viwPortletInBox2 in
        // MoaWebOffice.nsf. v must be non-null.
        String db = "MoaWebOffice.nsf";
        String vName = "viwPortletInBox2";
        if (v.equals("在办")) {
            vName = "viwWaitBox";
            db = "MoaWebOffice.nsf";
        } else if (v.equals("经办")) {
            vName = "viwHandleBox";
            db = "MoaWebHandle.nsf";
        } else if (v.equals("办毕")) {
            vName = "viwHistoryBox";
            db = "MoaWebHandle.nsf";
        }else if (v.equals("经办历史")) {
            vName = "viwPortletHandleBox2";
            db = "MoaWebHandle.nsf";
        }
        String req =
                "GET /" +(WebOffice==null||WebOffice.trim().length()==0?"WebOffice":WebOffice)+ "/" +db + "/agtViewSearchByLoginID?OpenAgent&" +
                        "s=" + s + "&" +
                        "v=" + vName + "&" +
                        "c=" + c + " HTTP/1.1\r\n" +
                        "Host: " + addr + "\r\n" +
                        "Cookie: " + cookie + "\r\n" +
                        "\r\n";
        return req;
    }

    public static String ListXm2(String cookie, String v, int s, int c, String WebOffice) {
        Tbl tbl = MyApplication.oaSet2.getTable("url");
        tbl.load();
        Row mineRow = tbl.rows.get(0);
        Log.e("mineRow",mineRow.rowStr);
        String addr = mineRow.getValue("loginUrl");
        String db = "MoaWebOffice.nsf";
        String vName = "viwPortletInBox2";
        if (v.equals("在办")) {
            vName = "viwWaitBox";
            db = "MoaWebOffice.nsf";
        } else if (v.equals("经办")) {
            vName = "viwHandleBox";
            db = "MoaWebHandle.nsf";
        } else if (v.equals("办毕")) {
            vName = "viwHistoryBox";
            db = "MoaWebHandle.nsf";
        }else if (v.equals("经办历史")) {
            // The fourth label differs from ListXml: it maps to viwHandleBox2 in
            // MoaWebConfigSet.nsf.
            vName = "viwHandleBox2";
            db = "MoaWebConfigSet.nsf";
        }
        String ye=(WebOffice==null||WebOffice.trim().length()==0?"WebOffice":WebOffice);
        // The return value is discarded; the request below writes its encoded d value by hand.
        URLEncoder.encode("/"+ye+"\\MoaWebHandle.nsf");
        String req =
                "GET /" +ye + "/" +db + "/agtViewList2?open&" +
                        "d=%2F"+ye+"%5CMoaWebHandle.nsf"+
                        "&v=" + vName + "&" +
                        "outputFormat=json&" +
                        "start=1&" +
                        "count=201&" +
                        "rows=20&" +
                        "dc=1&" +
                        "expandLevel=5&" +
                        "_=1591781977611 HTTP/1.1\r\n" +
                        "Host: " + addr + "\r\n" +
                        "Cookie: " + cookie + "\r\n" +
                        "\r\n";
        return req;
    }

    public static String ListXml1(String cookie, String v, int s, int c, String WebOffice) {

        Tbl tbl = MyApplication.oaSet2.getTable("url");
        tbl.load();
        Row mineRow = tbl.rows.get(0);
        String addr = mineRow.getValue("loginUrl");
        String db = "MoaWebOffice.nsf";
        String vName = "viwPortletInBox2";
        // This method uses a different label set from ListXml: 已办 maps to viwHandleBox, 经办 maps to
        // viwHistoryBox, and 在办 keeps the default database.
        if (v.equals("在办")) {
            vName = "viwWaitBox";
        } else if (v.equals("已办")) {
            vName = "viwHandleBox";
            db = "MoaWebHandle.nsf";
        } else if (v.equals("经办")) {
            vName = "viwHistoryBox";
            db = "MoaWebHandle.nsf";
        }
        String req =
                "GET /" +(WebOffice==null||WebOffice.trim().length()==0?"WebOffice":WebOffice)+ "/" + db
                        + "/agtViewSearchByLoginID?OpenAgent&" +
                        "s=" + s + "&" +
                        "v=" + vName + "&" +
                        "c=" + c + " HTTP/1.1\r\n" +
                        "Host: " + addr + "\r\n" +
                        "Cookie: " + cookie + "\r\n" +
                        "\r\n";
        return req;
    }

    public static String get2003(Msgobj ms) {
        try {
            PkgHead head = new PkgHead();
            // Only a header is sent: the type comes from ms, the client id is the device MAC
            // address, and no body length is set.
            head.setInfoType(ms.type);
            head.setMode((byte) 2);
            head.setClientId(MyApplication.macAddress);
            // Port 20003 is shared with getFileStream.
            try (Socket socket = new Socket(Tool.host("203.0.113.10"), 20003)) {
            OutputStream outputStream = socket.getOutputStream();
            outputStream.write(head.toBytes());
            byte[] data = new byte[32];
            InputStream inputStream = socket.getInputStream();
            new DataInputStream(inputStream).readFully(data);
            PkgHead headr = new PkgHead();
            headr.parse(data);
            byte[] buffer = new byte[1024];
            int len = 0;
            int off = 0;
            OutputStream bos = new ByteArrayOutputStream();
            while ((len = inputStream.read(buffer)) > 0) {
                off = off + len;
                bos.write(buffer, 0, len);
                if (off >= headr.getBodyLength()) {
                    break;
                }

            }
            byte[] buf = ((ByteArrayOutputStream) bos).toByteArray();
            // The whole reply body is decoded as UTF-8. The method returns null after an
            // IOException.
            return new String(buf, "utf-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getFileStream(String fileName, Msgobj12 ms, String fileId) {
        try {
            PkgHead head = new PkgHead();
            head.setInfoType(ms.type);
            try (Socket socket = new Socket(Tool.host("203.0.113.10"), 20003)) {
            OutputStream outputStream = socket.getOutputStream();
            byte[] b = ms.data;
            // The body length must be set before toBytes, so the relay knows how many data bytes
            // follow.
            head.setBodyLength(b.length);
            outputStream.write(head.toBytes());
            outputStream.write(b);
            byte[] data = new byte[32];
            InputStream inputStream = socket.getInputStream();
            new DataInputStream(inputStream).readFully(data);
            PkgHead headr = new PkgHead();
            headr.parse(data);
            byte[] buffer = new byte[1024];
            int len = 0;
            int off = 0;
            OutputStream bos = new ByteArrayOutputStream();
            while ((len = inputStream.read(buffer)) > 0) {
                off = off + len;
                bos.write(buffer, 0, len);
                if (off >= headr.getBodyLength()) {
                    break;
                }

            }
            byte[] buf = ((ByteArrayOutputStream) bos).toByteArray();
            // The converted bytes replace any cached entry under the same key. toByteArray always
            // returns an array, so an empty reply is still cached and reported as ok.
            MyApplication.fileCache.put(fileId+fileName, buf);
            if (buf != null)
                return "ok";
            else return "err";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "err";
    }

    public static String getEndecode(String str) {

        try {

            // A null value becomes an empty string, which Commit then sends as an empty field
            // value.
            if (str==null)
            {
                return "";
            }
           // Removes every double quote, then percent-encodes in GB2312 with spaces as +; for
           // example, a"b c becomes ab+c.
           return URLEncoder.encode(str.replace("\"",""), "gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same exchange as Req, except the reply's header block is read and discarded so only the
     * payload is returned.
     */
    public static byte[] Req1(String m) {
        byte[] bytes = toUtf8(m.toString()).getBytes();
        PkgHead head = new PkgHead();
        head.setInfoType(InfoType.req);
        head.setMode((byte) 2);
        head.setBodyLength(bytes.length);
        try (Socket socket = new Socket(Tool.host("203.0.113.10"), 30009)) {
            OutputStream outputStream = socket.getOutputStream();
            byte[] b1 = head.toBytes();
            outputStream.write(b1, 0, b1.length);
            outputStream.write(bytes, 0, bytes.length);
            byte[] data = new byte[32];
            InputStream inputStream = socket.getInputStream();
            new DataInputStream(inputStream).readFully(data);
            PkgHead headr = new PkgHead();
            headr.parse(data);
            // After the 32-byte frame header, the relay sends a header block whose size is given
            // by getHeaderLength. readFully consumes exactly that many bytes.
            byte[] headerBuf = new byte[(int) headr.getHeaderLength()];
            new DataInputStream(inputStream).readFully(headerBuf);

            byte[] buffer = new byte[1024];
            int len = 0;
            int off = 0;
            OutputStream bos = new ByteArrayOutputStream();
            while ((len = inputStream.read(buffer)) > 0) {
                off = off + len;
                bos.write(buffer, 0, len);
                // getBodyLength includes the header block, so the payload is the difference. For
                // example, a body length of 1500 with a 300-byte header block stops the loop at
                // 1200 bytes.
                if (off >= headr.getBodyLength() - headr.getHeaderLength()) {
                    break;
                }
            }
            byte[] buf = ((ByteArrayOutputStream) bos).toByteArray();
            return buf;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works like Req1 but returns the header block followed by the payload as one string.
     */
    public static String Req2(String m) {
        byte[] bytes = toUtf8(m.toString()).getBytes();
        PkgHead head = new PkgHead();
        head.setInfoType(InfoType.req);
        head.setMode((byte) 2);
        head.setBodyLength(bytes.length);
        try (Socket socket = new Socket(Tool.host("203.0.113.10"), 30009)) {
            OutputStream outputStream = socket.getOutputStream();
            byte[] b1 = head.toBytes();
            outputStream.write(b1, 0, b1.length);
            outputStream.write(bytes, 0, bytes.length);
            byte[] data = new byte[32];
            InputStream inputStream = socket.getInputStream();
            new DataInputStream(inputStream).readFully(data);
            PkgHead headr = new PkgHead();
            headr.parse(data);
            byte[] headerBuf = new byte[(int) headr.getHeaderLength()];
            new DataInputStream(inputStream).readFully(headerBuf);
            // The header block is decoded with the platform default charset, while the payload
            // below is decoded explicitly as UTF-8.
            String header = new String(headerBuf);
            byte[] buffer = new byte[1024];
            int len = 0;
            int off = 0;
            OutputStream bos = new ByteArrayOutputStream();
            while ((len = inputStream.read(buffer)) > 0) {
                off = off + len;
                bos.write(buffer, 0, len);
                if (off >= headr.getBodyLength() - headr.getHeaderLength()) {
                    break;
                }
            }
            byte[] buf = ((ByteArrayOutputStream) bos).toByteArray();

            String body = new String(buf, "utf-8");
            return header + body;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String toUtf8(String content) {
        String out = null;
        try {
            // Encoding to UTF-8 and decoding back returns the same text for well-formed strings. A
            // null content throws NullPointerException; the catch cannot trigger, since every Java
            // platform supports UTF-8.
            out = new String(content.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Writes bytes to path/filename, replacing any existing content. Returns true only when the
     * write and flush both complete.
     */
    private static boolean createFileWithByte1(byte[] bytes, String path, String filename) {
        //根据路径和文件名创建一个
        File file = new File(path, filename);
        //如果文件不存在则接着创建这个文件
        if (!file.exists()) {
            //先得到文件的上级目录，并创建上级目录，在创建文件,
            file.getParentFile().mkdirs();//mkdir没有上级目录的时候不能创建文件，mkdirs创建所有文件夹
            try {
                //创建文件
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            // FileOutputStream truncates the file, so a file created above and an existing file
            // are handled the same way.
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
            bos.flush();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // fos is closed before bos. Nothing is lost, because bos was already flushed after the
            // write; on the error path, however, unflushed bytes are dropped.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return false;
    }


}
