/*
 * Activity whose first button sends a GetDisList request over a plain TCP socket on a background
 * thread and logs the reply. get2003 writes a PkgHead1 header, reads a fixed 32-byte PkgHead reply
 * header, then collects the body up to the length that header gives and decodes it as UTF-8.
 */
package com.example.netvmeet.weixin;

import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.Tool;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.bean.PkgHead;
import com.fentara.netsocket.bean.PkgHead1;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

@SuppressLint("Registered")
public class TextActivity extends BaseActivity implements View.OnClickListener {

    private Button mXcxBt;
    private Button mZfBt;
    private Button mLoginBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixin_activity);

        initView();

    }

    @Override
    public void onClick(View v){
        super.onClick(v);
        switch (v.getId()){
            case R.id.xcx_bt:
                {
                    Msgobj msgobj = new Msgobj();
                    msgobj.type = InfoType.GetDisList;
                    // The socket work runs off the main thread because Android rejects network
                    // calls made on it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            get2003(msgobj);
                        }
                    }).start();
                }
                break;
            case R.id.t_back:
                break;
        }
    }

    /**
     * Blocks until the reply is read. Returns the decoded body, or null after any IOException, and
     * hands the socket to SocketUtil.close in finally on every path.
     */
    public static String get2003(Msgobj msgobj) {
        String s  = null;
        Socket sock = null;
        try {
            PkgHead1 pkh = new PkgHead1();
            pkh.setInfoType(msgobj.type);
            pkh.setFlag((byte)9);
            pkh.setMacAddress(MyApplication.macAddress);
            pkh.setIp(Tool.host("192.168.0.146"));
            pkh.setPort(30003);
            pkh.toBytes();

            String SERVER = Tool.host("192.168.0.144");
            int PORT = 20020;
            sock =  new Socket(SERVER, PORT);
            OutputStream os = sock.getOutputStream();
            os.write(pkh.toBytes());

            // 读取32字节的包头
            byte[] head = new byte[32];
            InputStream is = sock.getInputStream();
            // readFully blocks until all 32 bytes arrive, and throws EOFException, an IOException,
            // if the stream ends first.
            new DataInputStream(is).readFully(head);
            PkgHead pk = new PkgHead();
            pk.parse(head);

            byte[] buffer = new byte[1024];
            int total = 0;
            OutputStream baos = new ByteArrayOutputStream();
            // 读取包体，直到达到包头给出的长度或流结束
            do {
                int len = is.read(buffer);
                if (len <= 0) {
                    break;
                }
                total += len;
                baos.write(buffer, 0, len);
            } while (total < pk.getBodyLength());
            byte[] d = ((ByteArrayOutputStream) baos).toByteArray();
            // Decoding happens only after all chunks are joined, so a multi-byte UTF-8 character
            // split across two reads still decodes correctly.
            s = new String(d, "utf-8");
            Log.e("sddff", s+"==");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            SocketUtil.close(sock);
        }
        return s;
    }

    private void initView() {
        mXcxBt = (Button) findViewById(R.id.xcx_bt);
        mXcxBt.setOnClickListener(this);
        mZfBt = (Button) findViewById(R.id.zf_bt);
        mZfBt.setOnClickListener(this);
        mLoginBt = (Button) findViewById(R.id.login_bt);
        mLoginBt.setOnClickListener(this);
    }

}
