/*
 * Sends one message over a new TCP connection on a background thread and reports the result to an
 * optional callback. doInBackground keeps the message in a field and builds a header plus a UTF-8
 * body from it. A failed connect updates the shared Constants.connected flag and asks SocketUtil
 * to reconnect. On the main thread, onPostExecute reads that field, hands a failed message back to
 * SocketUtil.sendMessage, and then calls onFailure or onSuccess.
 */
package com.fentara.netsocket.task;

import android.os.AsyncTask;
import android.util.Log;

import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.bean.PkgHead;
import com.fentara.netsocket.tool.Constants;
import com.fentara.netsocket.tool.ResultCallback;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SendMessageAysncTask extends AsyncTask<MessageObj, Void, Boolean> {
    ResultCallback<String> callback;

    public SendMessageAysncTask(ResultCallback<String> callback) {
        this.callback = callback;
    }

    /**
     * Set in doInBackground and read later in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    MessageObj message;

    @Override
    protected Boolean doInBackground(MessageObj... params) {
        // Only the first argument is sent, and any others are ignored. Calling execute with no
        // arguments would throw here.
        message = params[0];
        return sendPacket(message);
    }

    @Override
    protected void onPostExecute(Boolean issended) {
        if (!issended) {
            // The message and the same callback go back to SocketUtil.sendMessage, and onFailure
            // below still fires for this attempt.
            SocketUtil.sendMessage(message, callback);
            //发送失败
            if (callback != null) {
                callback.onFailure("发送失败");
            }
        } else {
            //发送成功
            if (callback != null) {
                callback.onSuccess("发送成功");
            }
        }


    }

    private boolean sendPacket(MessageObj socketObj) {

        PkgHead head = new PkgHead();
        head.setMode((byte) 0x03);
        head.setClientId(socketObj.macfrom);
        // A null macto becomes a placeholder address, so the split calls below never see null.
        socketObj.macto = (socketObj.macto == null) ? "00-00-00-00-00-00" :socketObj.macto;
        // 第一个地址未通过 Tool.isMac 校验时，将其去掉
        if (!Tool.isMac(socketObj.macto.split(",")[0])) {
            // This removes every occurrence of the first entry plus its comma. For example,
            // "x,A,B" with x rejected becomes "A,B". A single rejected entry with no comma is left
            // as it is.
            socketObj.macto = socketObj.macto.replace(socketObj.macto.split(",")[0] + ",",
                    "");
        }
        // The header carries only the first target. When there are several targets, the whole
        // macto list is appended to the body below, unless the content is a recs≈ message.
        head.setMac(socketObj.macto.split(",")[0]);
        head.setInfoType(socketObj.msgType);
        head.setPath(socketObj.pathType);
        String content = socketObj.content;
        head.setTime(socketObj.timeTicks);

        // 非 recs≈ 消息且有多个目标地址时，把 macto 附加到 content
        if (!content.contains("recs" + "\u2248")
                && socketObj.macto.split(",").length > 1)
            content += "∝" + socketObj.macto;

        byte[] send = null;
        try {
            send = content.getBytes("UTF-8");
            // The body length is the UTF-8 byte count, so multi-byte characters make it larger
            // than content.length().
            head.setBodyLength((long) send.length);

        } catch (UnsupportedEncodingException e) {
        }

        Socket socket = null;
        try {
            socket = new Socket();
            // Two-second connect timeout. A failed connect returns false and clears
            // Constants.connected. Write errors after connecting also return false.
            socket.connect(new InetSocketAddress(Tool.host("203.0.113.10"), 30003), 2000);
            // This is a static flag shared with the rest of the socket code and not synchronized,
            // so other threads may read it while it is being set.
            Constants.connected = true;
        } catch (Exception e) {
            Constants.connected = false;
            // Asks SocketUtil to reconnect using the message's own socketObj before this send
            // reports failure.
            SocketUtil.connect(socketObj.socketObj);
            return false;
        }
        try {
            OutputStream os = socket.getOutputStream();
            // The header goes out before the body, so the receiver can read the body length before
            // the payload.
            os.write(head.toBytes(), 0, head.toBytes().length);
            os.write(send, 0, send.length);
            Log.e("sssss", new String(send, "utf-8") + "===");

        } catch (IOException e) {
            return false;
        } finally {
            // The socket is closed whether the write succeeds or fails, so each message uses its
            // own short-lived connection.
            SocketUtil.close(socket);
        }
        return true;
    }

}
