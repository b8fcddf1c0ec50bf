/*
 * Runs a local TCP listener that relays each accepted HTTP connection to a fixed upstream host on
 * port 30009. The request goes out wrapped in a 32-byte PkgHead frame, and the framed reply is
 * unwrapped on the way back. startServerAsync binds and accepts on a new thread and hands each
 * connection to a cached thread pool; stopServerAsync closes the listening socket to end that
 * loop. The static urlMap is shared by all connections: its keys are swapped for its values in
 * outgoing request headers, and back again in incoming response headers.
 */
package com.example.netvmeet.sdp;

import com.fentara.netsocket.Tool;
import android.util.Log;

import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PkgHead;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MySocketServer {
    public static String UserAgent = "User-Agent: Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; WOW64; Trident/4" +
            ".0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; Media Center PC 6.0; InfoPath.2; .NET4.0C; .NET4.0E)";
    public static HashMap<String,String> urlMap = new HashMap<>();
    private final ExecutorService        threadPool;
    /**
     * volatile so that stopServerAsync, called on another thread, sees the socket that doProcSync
     * created and can close it.
     */
    private volatile ServerSocket        serverSocket;
    /**
     * The accept loop checks this flag only between connections; a blocked accept ends only when
     * the socket is closed.
     */
    private volatile boolean             isEnable;
    private final WebConfig              webConfig;

    public MySocketServer(final WebConfig webConfig) {
        this.webConfig = webConfig;
        this.threadPool = Executors.newCachedThreadPool();
    }

    public void startServerAsync() {
        // Set before the thread starts, so the loop's first check already sees true.
        this.isEnable = true;

        final Thread doProcThread = new Thread(new Runnable() {
            @Override
            public void run() {
                doProcSync();
            }
        });
        doProcThread.start();
    }

    public void stopServerAsync() throws IOException {
        if (!this.isEnable) {
            return;
        }
        this.isEnable = false;
        final ServerSocket socket = this.serverSocket;
        this.serverSocket = null;
        if (socket != null) {
            // Closing the listener makes the blocked accept throw, which leaves doProcSync through
            // its catch.
            socket.close();
        }
    }

    private void doProcSync() {
        try {
            // A port-only address binds every local interface.
            final InetSocketAddress socketAddress = new InetSocketAddress(this.webConfig.getPort());
            this.serverSocket = new ServerSocket();
            this.serverSocket.bind(socketAddress);
            while (this.isEnable) {
                final Socket remotePeer = this.serverSocket.accept();
                // Handing the connection to the pool lets the loop return to accept at once.
                this.threadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        getRespone(remotePeer);
                    }
                });
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void getRespone(Socket request) {
        Socket remotePeer = null;
        try {
            InputStream clientIn = request.getInputStream();
            OutputStream clientOut = request.getOutputStream();
            // Each client connection gets its own upstream connection; both are closed in the
            // finally block.
            remotePeer = new Socket(Tool.host("203.0.113.10"), 30009);
            OutputStream serverOut = remotePeer.getOutputStream();
            InputStream serverIn = remotePeer.getInputStream();
            byte[] bytes = new byte[20480];
            // The whole request header must arrive in this single read of at most 20480 bytes;
            // otherwise GetHeadLength gives 0 and the header string is empty.
            int len = clientIn.read(bytes);
            if (len <= 0) {
                return;
            }
            String temp = new String(bytes, 0, len);
            int RequestHeadLength = ClsHtml.GetHeadLength(temp);
            // This is the request's own Content-Length, and 0 when absent, as for a GET.
            int ResponeLength = ClsHtml.GetResponeLength(temp);
            Log.e("ResponeLength===",ResponeLength+"===");
            String reqHeadStr = temp.substring(0, RequestHeadLength);
            Iterator<Map.Entry<String,String>> iterator = urlMap.entrySet().iterator();
           while (iterator.hasNext()) {
               Map.Entry<String,String> entry = iterator.next();
               // Every occurrence of each key is replaced; if keys overlap, the result depends on
               // HashMap iteration order.
               if (reqHeadStr.contains(entry.getKey())) {
                   reqHeadStr = reqHeadStr.replace(entry.getKey(), entry.getValue());
               }
           }
            Log.e("reqHeadStr", reqHeadStr);

            int indexUserAgentS = reqHeadStr.indexOf("User-Agent:");
            int indexUserAgentE = indexUserAgentS < 0 ? -1 : reqHeadStr.indexOf("\r\n", indexUserAgentS);
            String userAgent = indexUserAgentE < 0 ? "" : reqHeadStr.substring(indexUserAgentS, indexUserAgentE);
            byte[] reqHeadBytes = reqHeadStr.replace(userAgent, userAgent).getBytes();
            PkgHead pkgHead = new PkgHead();
            pkgHead.setInfoType(InfoType.req);
            pkgHead.setMode((byte) 2);
            // The frame's body length counts the rewritten header bytes, which may differ in
            // length from the original once urlMap swaps strings, plus the declared request body
            // length.
            pkgHead.setBodyLength(reqHeadBytes.length + ResponeLength);
            // The header frame is exactly 32 bytes, and the reply frame below is read at the same
            // size.
            serverOut.write(pkgHead.toBytes(), 0, 32);
            serverOut.write(reqHeadBytes, 0, reqHeadBytes.length);

            // Body bytes that arrived after the header in the first read are sent raw from the
            // byte buffer, not via the string, so their encoding is untouched.
            if (len > RequestHeadLength) {
                temp = new String(bytes, RequestHeadLength, len - RequestHeadLength);
                serverOut.write(bytes, RequestHeadLength, len - RequestHeadLength);
            }
            // Example: a 200-byte header, Content-Length 1000 and a 700-byte first read mean 500
            // body bytes are already sent. The loop then copies until 500 more arrive, or stops
            // early when the client stream closes.
            if (RequestHeadLength + ResponeLength > len) {
                int nextLen = 0;
                int readLen = 0;
                do {
                    nextLen = clientIn.read(bytes);
                    if (nextLen <= 0) {
                        break;
                    }
                    serverOut.write(bytes, 0, nextLen);
                    readLen += nextLen;
                } while (readLen < (RequestHeadLength + ResponeLength) - len);
            }
            byte[] pkgHeadbytes = new byte[32];
            // readFully blocks until all 32 bytes are in and throws EOFException, an IOException
            // caught below, if upstream closes first.
            new DataInputStream(serverIn).readFully(pkgHeadbytes);
            pkgHead.parse(pkgHeadbytes);
            long headLength = pkgHead.getHeaderLength();
            // A header length outside 0 to the frame body length is rejected before it sizes the
            // array.
            if (headLength < 0 || headLength > pkgHead.getBodyLength()) {
                throw new IOException("invalid head length: " + headLength);
            }
            byte[] bytesHead = new byte[(int) headLength];
            int tempLen = bytesHead.length;
            new DataInputStream(serverIn).readFully(bytesHead, 0, tempLen);
            String responeHeadStr = new String(bytesHead, 0, tempLen);
            Iterator<Map.Entry<String,String>> iterator1 = urlMap.entrySet().iterator();
            while (iterator1.hasNext()) {
                Map.Entry<String,String> entry = iterator1.next();
                // Reverse mapping: each value found in the response header goes back to its key,
                // restoring strings that were rewritten on the way out.
                if (responeHeadStr.contains(entry.getValue())) {
                    responeHeadStr = responeHeadStr.replace(entry.getValue(), entry.getKey());
                }
            }

            Log.e("ResponeHeadStr", responeHeadStr);
            // Removes HttpOnly and the Domain attribute before the header reaches the client.
            byte[] responeHeadBytes = ClsHtml.responeHeadChange(responeHeadStr).getBytes();
            clientOut.write(responeHeadBytes, 0, responeHeadBytes.length);
            int readLen = 0;
            // Relays the rest of the frame body. For example, a 5000-byte body with a 300-byte
            // header copies until 4700 bytes pass or upstream closes; the loop always reads at
            // least once.
            do {
                byte[] nextBuffer = new byte[20480];
                int nextLen = serverIn.read(nextBuffer);

                if (nextLen <= 0) {
                    break;
                }
                clientOut.write(nextBuffer, 0, nextLen);
                readLen += nextLen;
            } while (readLen < pkgHead.getBodyLength() - pkgHead.getHeaderLength());
            request.close();
            remotePeer.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return after an empty first read, so both
            // sockets get closed.
            closeQuietly(request);
            closeQuietly(remotePeer);
        }
    }

    private static void closeQuietly(Socket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }


    /**
     * 功能：分析立即回复类http
     * 返回：Content-Lenght的值
     */
    public static int GetResponeLength(String str) {
        // Only this exact casing is matched, and surrounding spaces are trimmed. "Content-Length:
        // 42\r\n" gives 42; an absent header, no CRLF after it, or a non-number gives 0.
        try {
            int reqlength = 0;
            String cl = "Content-Length:";
            int start = str.indexOf(cl);
            if (start == -1)
                return 0;
            int end = str.indexOf((char) (13) + "" + (char) (10), start);
            str = str.substring(start, end).replace(cl, "");
            reqlength = new Integer(str.trim());
            return reqlength;
        } catch (Exception ex) {
            return 0;
        }

    }


    /**
     * 功能：按/r/n/r/n得到请求头的长度
     * 返回：请求头长度
     */
    public static int GetHeadLength(String reqStr) {
        try {
            int reqhLength = 0;
            // Adds 4 to the CRLFCRLF index to include the blank line, so a match at 14 gives 18; a
            // null string gives 0.
            reqhLength = reqStr.indexOf((char) (13) + "" + (char) (10) + ""
                    + (char) (13) + "" + (char) (10));
            return reqhLength+4;
        } catch (Exception e) {
            return 0;
        }
    }
}
