/*
 * Brings a folder's icon files up to date from the server and broadcasts once every listed icon is
 * accounted for. syncIcons sends the requested icon names and stores the number of returned
 * entries for the folder in the shared SocketUtil.iconCounts map. It then goes through each entry,
 * counting it down when the local copy is current or handing it to SocketUtil.downloadFile
 * otherwise. This loop sends the success broadcast only when its own countdown reaches zero.
 */
package com.fentara.netsocket.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.GetFileInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PkgHead;
import com.fentara.netsocket.bean.SocketObj;
import com.fentara.netsocket.tool.DateTool;
import com.fentara.netsocket.tool.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class GetIconsAysncTask extends AsyncTask<GetFileInfo, String, Void> {

	ResultCallback<Object> callback;

	public GetIconsAysncTask(ResultCallback<Object> computeCallback) {
		this.callback = computeCallback;
	}

	public GetIconsAysncTask() {

	}

	GetFileInfo fileInfo;

	/** 线程主方法 **/
	protected Void downloadIcons(GetFileInfo... params) {
		System.out.println("开始执行：");
		fileInfo = params[0];
		/** 同步图片 **/
		syncIcons(fileInfo.baseDir, fileInfo.dirName, fileInfo.iconNames, fileInfo.serverHost, fileInfo.port, fileInfo.socketObj);
		return null;
	}

	public static void syncIcons(String baseDir, String dirName, String iconsStr, String serverHost, int port, SocketObj socketObj) {
		/** 用于线程之间数据传递的id **/
		String key = baseDir + "⊥" + dirName + "⊥" + serverHost + "⊥" + port;

		String iconDate = requestIconList(iconsStr, InfoType.getIcons, socketObj, serverHost, port);
		if (!TextUtils.isEmpty(iconDate)) {
			synchronized (SocketUtil.iconCounts) {
				// The count is the number of ∝-separated entries, including any blank ones the
				// loop later skips.
				SocketUtil.iconCounts.put(dirName, iconDate.split("∝").length);
			}
		}
		if (!TextUtils.isEmpty(iconDate)) {
			String[] iconsItemArr = iconDate.split("∝");

			for (String iconString : iconsItemArr) {
				if (iconString.length() != 0) {

					// Each entry starts with the icon name, followed by § and the server
					// modification date.
					String iconName = iconString.split("§")[0];
					String filePath = baseDir + "/" + dirName.replace("\\", "/") + "/" + iconName;
					File iconFile = new File(filePath);
					// An entry is counted as done without downloading when its name is not a plain
					// file name, or when the local file exists with a last-modified time matching
					// the server date.
					if (!isPlainName(iconName) || (iconFile.exists() && iconFile.lastModified() == DateTool.toMillis(iconString.split("§")[1]))) {
						if (SocketUtil.iconCounts.get(dirName) != null) {
							int iconSize = SocketUtil.iconCounts.get(dirName) - 1;
							// Example: with 3 entries, two current icons bring the count to 2 and
							// then 1; the third is downloaded instead, so this loop sends no
							// broadcast.
							if (iconSize == 0) {
								synchronized (SocketUtil.iconCounts) {
									SocketUtil.iconCounts.remove(dirName);
								}
								// 下载完最后一个文件 则刷新界面
								Intent intent = new Intent("iHN.chng.com.cn.socket_getfiledirSucess");
								intent.putExtra("dirName", dirName);
								socketObj.getContext().sendBroadcast(intent);
							} else {
								synchronized (SocketUtil.iconCounts) {
									SocketUtil.iconCounts.put(dirName, iconSize);
								}
							}
						}

					} else {
						// The target folder is baseDir plus dirName with backslashes turned into
						// slashes; key ties the download back to this folder.
						GetFileInfo fileInfo = new GetFileInfo(iconString.split("§")[0], dirName, "", baseDir + "/" + dirName.replace("\\", "/"), serverHost, port, 1, key, socketObj);
						SocketUtil.downloadFile(fileInfo, null);
					}

				}
			}
		}
	}

	/** 名称只能是单级文件名 **/
	private static boolean isPlainName(String name) {
		// Keeps each server-supplied icon name to a single file name directly inside the folder.
		return !".".equals(name) && !"..".equals(name) && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
	}

	/** 获取图片列表 **/
	private static String requestIconList(String body, InfoType infoType, SocketObj socketObj, String serverHost, int port) {
		PkgHead pkgHead = new PkgHead();
		pkgHead.setMode((byte) 3);
		pkgHead.setClientId(socketObj.getClientId());
		pkgHead.setMac("00-00-00-00-00-00");
		pkgHead.setInfoType(infoType);

		String str = null;
		Socket s = null;
		try {
			byte[] bodyByteBuffer = body.getBytes("utf-8");
			pkgHead.setBodyLength((long) bodyByteBuffer.length);
			pkgHead.setHeaderLength(0L);
			
			
			s = new Socket(serverHost, port);
			// 得到socket读写流
			OutputStream os = s.getOutputStream(); // 输出流
			os.write(pkgHead.toBytes(), 0, pkgHead.toBytes().length);
			os.write(bodyByteBuffer, 0, bodyByteBuffer.length);
			InputStream is = s.getInputStream();// 字节流
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			byte[] recieveByteBuffer = baos.toByteArray();
			baos.flush();
			baos.close();
			is.close();
			// Unlike the folder listing, this reply carries a 37-byte header; e.g. a 45-byte reply
			// yields an 8-byte body. The text is returned as is, with no "nil" check, and no path
			// field is set on the request header.
			if (recieveByteBuffer.length > 37) {// 字节流数据中有数据
				// 获取真实数据
				byte currentHead[] = new byte[recieveByteBuffer.length - 37];
				System.arraycopy(recieveByteBuffer, 37, currentHead, 0, currentHead.length);

				str = new String(currentHead, "utf-8");

				System.out.println("str==" + str);
			}
			s.close();

		} catch (IOException e) {
			// 连接失败时返回null
		} finally {
			SocketUtil.close(s);
		}
		pkgHead.release();
		return str;

	}

	protected void onPostExecute(Void result) {
	}

	@Override
	protected Void doInBackground(GetFileInfo... params) {
		return downloadIcons(params);
	}
}
