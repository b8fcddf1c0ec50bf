/*
 * Downloads one attachment over a socket into a local file and reports the result through an
 * optional callback. doInBackground calls downloadFile on a worker thread, which sends the
 * attachment id, reads a 32-byte reply header and streams the body into rootDir + folder + "/" +
 * fileName + ".txt". onPostExecute then runs broadcastResult on the UI thread, which builds a
 * success or failure Intent carrying the file name and folder as extras. Without a callback
 * nothing is delivered.
 */
package com.fentara.netsocket.task;

import android.content.Intent;
import android.os.AsyncTask;

import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.bean.GetOAFileInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.bean.PkgHead;
import com.fentara.netsocket.tool.ResultCallback;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class GetOaFileAysncTask extends AsyncTask<GetOAFileInfo, String, Boolean> {

	ResultCallback<Object> callback;

	public GetOaFileAysncTask(ResultCallback<Object> computeCallback) {
		this.callback = computeCallback;
	}

	public GetOaFileAysncTask() {

	}

	GetOAFileInfo fileInfo;

	/** 线程主方法 **/
	protected Boolean downloadOaFile(GetOAFileInfo... params) {
		System.out.println("开始执行：");
		fileInfo = params[0];
		/** 下载文件 **/
		return downloadFile(fileInfo);

	}

	protected void onPostExecute(Boolean result) {
		broadcastResult(result);

	}

	/**
	 * The task is given no context to broadcast with, so the intent goes to the callback.
	 */
	protected void broadcastResult(Boolean result) {
		if (result) {
			// 下载完文件后
			String fileName = fileInfo.fileName;
			SocketUtil.downloadMap.get(fileName);

			Intent intent = new Intent("iHN.chng.com.cn.DOWNLOADSUCCESS");
			intent.putExtra("iHN.chng.com.cn.DOWNLOADSUCCESS", fileInfo.fileName);
			intent.putExtra("iHN.chng.com.cn.DOWNLOAE_FILE_FULLPATH", fileInfo.folder);
			if (callback != null) {
				callback.onSuccess(intent);
			}

		} else {
			// 下载文件出错
			Intent intent = new Intent("iHN.chng.com.cn.DOWNLOADFAIL");
			intent.setAction("iHN.chng.com.cn.DOWNLOADFAIL");
			intent.putExtra("iHN.chng.com.cn.DOWNLOADSUCCESS", fileInfo.fileName);
			intent.putExtra("iHN.chng.com.cn.DOWNLOAE_FILE_FULLPATH", fileInfo.folder);
			if (callback != null) {
				callback.onFailure(intent);
			}

		}
	}

	/**
	 * 下载文件
	 * 
	 * @param fileInfo
	 * @return
	 */
	private Boolean downloadFile(GetOAFileInfo fileInfo) {
		String subDir = fileInfo.folder + "/" + fileInfo.fileName;
		// rootDir and subDir are joined with no separator, e.g. rootDir "/r", folder "/docs" and
		// fileName "a" give "/r/docs/a.txt".
		File file = new File(fileInfo.rootDir + subDir + ".txt");
		Msgobj obj = new Msgobj();
		obj.type = InfoType.OAattcah;
		obj.content = fileInfo.attachment.id;
		Socket s = null;
		FileOutputStream outputStream = null;
		try {
			PkgHead pkgHead = new PkgHead();
			pkgHead.setInfoType(obj.type);
			// Host and port are fixed here rather than taken from fileInfo.
			s = new Socket(Tool.host("203.0.113.10"), 30001);
			OutputStream os = s.getOutputStream(); // 输出流
			String sendData = obj.content;
			long mallen = sendData.getBytes("UTF-8").length;
			pkgHead.setBodyLength(mallen);
			os.write(pkgHead.toBytes());
			os.write(sendData.getBytes());
			byte[] recieveByteBuffer = new byte[32];
			InputStream inputStream = s.getInputStream();// 字节流
			int got = 0;
			// A single read may return fewer bytes, so this loops until all 32 header bytes
			// arrive; end of stream before then throws, and the download fails.
			while (got < recieveByteBuffer.length) {
				int n = inputStream.read(recieveByteBuffer, got, recieveByteBuffer.length - got);
				if (n < 0) {
					throw new EOFException();
				}
				got += n;
			}
			PkgHead reciveHead = new PkgHead();
			reciveHead.parse(recieveByteBuffer);

			int re_len = 0;
			outputStream = new FileOutputStream(file);
			int messageLen = 1024;
			byte[] bytes = new byte[messageLen];
			// 按包头中的长度读取文件内容
			while (true) {
				long l = inputStream.read(bytes);
				if (l < 0) {
					throw new EOFException();
				} else if (l == 0) {
					break;
				} else {
					re_len += l;
					outputStream.write(bytes, 0, (int) l);
					// Stops once the bytes written reach the body length from the reply header;
					// e.g. a length of 2048 stops after two full 1024-byte reads. End of stream
					// before that throws and fails the download.
					if (re_len < reciveHead.getBodyLength()) {

					} else {
						break;
					}
				}

			}
			// Stored under the file name.
			SocketUtil.downloadMap.put(fileInfo.fileName, subDir);

			outputStream.flush();
			outputStream.close();
			s.close();
			pkgHead.release();

		} catch (Exception e) {
			e.printStackTrace();
			// The partial file is closed and deleted only when it was opened; a failure before
			// that leaves no file to remove.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception ignored) {
				}
				file.delete();
			}
			SocketUtil.close(s);
			// Any exception, including the EOFExceptions above, ends here, so onPostExecute
			// reports failure.
			return false;
		}
		return true;

	}

	@Override
	protected Boolean doInBackground(GetOAFileInfo... params) {
		return downloadOaFile(params);
	}

}
