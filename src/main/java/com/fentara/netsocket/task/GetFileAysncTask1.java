/*
 * Requests an attachment for a FileBean1 from a fixed server over a new socket in the background
 * and stores the reply body as a .pdf file under the bean's path and name. runInBackground takes
 * the first bean, and uploadFile sends a head of type OAattcah with the bean's info content as
 * body. It then reads a 32-byte reply head and reads until the declared body length has arrived.
 * saveFile writes the bytes only when the target file did not exist beforehand. The Boolean result
 * is true when the file was written or already existed, and false on any exception.
 */
package com.fentara.netsocket.task;

import android.os.AsyncTask;

import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.bean.PkgHead;
import com.fentara.netsocket.data.FileBean1;
import com.fentara.netsocket.tool.ResultCallback;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class GetFileAysncTask1 extends AsyncTask<FileBean1, Integer, Boolean> {

    /**
     * Set from the first param on the worker thread before the request starts.
     */
    FileBean1 fileBean;
    ResultCallback<Object> callback;

    @Override
    protected Boolean doInBackground(FileBean1[] params) {
        return runInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        deliverResult(result);
    }

    public GetFileAysncTask1(ResultCallback<Object> callback) {
        this.callback = callback;
    }

    public GetFileAysncTask1() {
    }

    protected Boolean runInBackground(FileBean1... params) {

        System.out.println("开始执行：11111");

        // Only the first bean is used; an empty params array throws here.
        fileBean = params[0];
        return uploadFile(fileBean);
    }

    protected void deliverResult(Boolean result) {
        result.booleanValue();
    }

    private Boolean uploadFile(FileBean1 fileBean) {
        Msgobj msgobj = new Msgobj();
        msgobj.type = InfoType.OAattcah;
        msgobj.content = fileBean.info.content;
        Socket socket = null;
        try {
            PkgHead pkg = new PkgHead();
            pkg.setInfoType(msgobj.type);
            // The server address and port are fixed here rather than taken from the bean or a
            // SocketObj, and no connect timeout is given.
            socket = new Socket(Tool.host("203.0.113.10"), 30001);
            OutputStream ous = socket.getOutputStream();
            String bodyText = msgobj.content;

            // The head declares the UTF-8 byte length of the body text.
            pkg.setBodyLength(bodyText.getBytes("UTF-8").length);
            ous.write(pkg.toBytes());
            ous.write(bodyText.getBytes());
            {
                byte[] head = new byte[32];
                InputStream inputStream = socket.getInputStream();

                // readFully waits until all 32 head bytes have arrived.
                new DataInputStream(inputStream).readFully(head);
                PkgHead pkgHead = new PkgHead();
                pkgHead.parse(head); // 将获取到的数据
				/* 转换为PkgHead 对象 */

                int received = 0;
                byte[] buffer = new byte[1024];
                OutputStream bodyOut = new ByteArrayOutputStream();

                // Accumulates 1024-byte chunks until at least the head's body length has arrived;
                // e.g. a 3000-byte reply comes in reads of up to 1024, 1024 and 952 bytes.
                while (true) {

                    int readCount = inputStream.read(buffer);

                    if (readCount == 0)
                        break;

                    received += readCount;
                    bodyOut.write(buffer, 0, readCount);

                    if (received >= pkgHead.getBodyLength()) {

                        break;
                    }

                }

                // The body is saved as received, with no gzip decompression as in
                // GetByteAsyncTask.
                byte[] bodyBytes = ((ByteArrayOutputStream) bodyOut).toByteArray();
                // The result follows saveFile, so an existing file counts as success even though
                // nothing new is written.
                if (saveFile(bodyBytes, fileBean.path, fileBean.getName())) {
                    return true;
                } else {

                    return false;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;

        } finally {
            SocketUtil.close(socket);
        }
    }

    /**
     * 保存文件
     */
    private static boolean saveFile(byte[] value, String path, String name) {
        BufferedOutputStream bufferedOutputStream = null;
        FileOutputStream fileOutputStream = null;
        // A .pdf suffix is always added: path "docs" and name "a" give docs/a.pdf.
        final File f = new File(path, name + ".pdf");
        // 文件已存在时不再写入
        final boolean existed = f.exists();
        if (!f.exists()) {
            if (!f.getParentFile().exists()) { // 如果目录不存在
                f.getParentFile().mkdirs(); // 创建目录
            }
            try {
                // A failed create is only logged; opening the output stream below then decides
                // success or failure.
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // existed was captured before createNewFile, so a file created just above is still
            // written. Only a file present beforehand is left untouched and reported as success.
            if (existed) {
                return true;
            }
            fileOutputStream = new FileOutputStream(f);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            bufferedOutputStream.write(value);
            bufferedOutputStream.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {

            // Both streams are closed on success and on failure, and errors while closing are only
            // logged.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

        }
    }

}
