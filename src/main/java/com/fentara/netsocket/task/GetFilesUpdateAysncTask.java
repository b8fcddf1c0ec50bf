/*
 * Mirrors a server folder tree under a local base directory over short-lived socket requests, and
 * signals the UI when a folder's files differ from the server's list. doInBackground hands the
 * first GetFileInfo to syncDirectory, which walks the tree depth-first. For each folder it asks
 * for the subfolder list, creates the local folder, recurses into each subfolder, then asks for
 * the file list and compares it with the local files. Each request opens its own socket through
 * requestList, which returns the reply text after a 32-byte header, or null.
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
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class GetFilesUpdateAysncTask extends AsyncTask<GetFileInfo, String, Void> {

	ResultCallback<Object>	callback;

	public GetFilesUpdateAysncTask(ResultCallback<Object> computeCallback) {
		this.callback = computeCallback;
	}

	public GetFilesUpdateAysncTask() {

	}

	GetFileInfo	fileInfo;

	/** 线程主方法 **/
	protected Void downloadFiles(GetFileInfo... params) {
		System.out.println("开始执行：");
		fileInfo = params[0];
		/** 同步文件树结构 **/
		syncDirectory(fileInfo.baseDir, fileInfo.dirName, fileInfo.dirName, fileInfo.serverHost, fileInfo.port, fileInfo.socketObj, fileInfo.requestId);
		return null;
	}

	/**
	 * 
	 * @param baseDir
	 *            根目录 比如/Environment...../sn code
	 * @param dirPath
	 *            当前文件夹所在路径 比如\\test\\res
	 * @param dirName
	 *            文件夹name 即dirPath的最后一个部分 一般用来做参数传递
	 * @param serverHost
	 * @param port
	 * @param socketObj
	 * @param requestId
	 */
	public static void syncDirectory(String baseDir, String dirPath, String dirName, String serverHost, int port, SocketObj socketObj, int requestId) {
		// A null reply (failed connection, header-only reply or "nil") skips folder creation and
		// recursion, but the file-list request below still runs.
		String directoryStr = requestList(dirPath, InfoType.GetDirList, socketObj, serverHost, port, requestId);
		if (directoryStr != null) {

			/** 先创建本地文件结构 **/
			File file = new File(baseDir + "/" + dirPath.replace("\\", "/"));
			if (!file.exists()) {
				file.mkdirs();
			}
			// The reply "0" is treated as no subfolders; emptying it makes the split yield only a
			// blank entry, which the loop skips.
			if (directoryStr.equals("0")) {
				directoryStr = "";
			}
			/** 循环递归创建文件夹 **/
			String[] stringItems = directoryStr.split("∝");
			for (String subDirName : stringItems) {
				if (subDirName.trim().length() > 0 && isPlainName(subDirName)) {
					// The child path grows with a backslash, e.g. "test" and "res" give
					// "test\\res"; dirName is passed unchanged, so every broadcast from the walk
					// carries the top-level name.
					syncDirectory(baseDir, dirPath + "\\" + subDirName, dirName, serverHost, port, socketObj, requestId);
				}
			}

		}

		/** 获取当前文件夹的文件列表 **/
		directoryStr = requestList(dirPath, InfoType.GetFileList, socketObj, serverHost, port, requestId);

		// TextUtils.isEmpty also treats null as empty, so a failed file-list request leaves local
		// files untouched.
		if (!TextUtils.isEmpty(directoryStr)) {
			// 与本地文件比对, 删除服务器上已不存在的文件

			File file = new File(baseDir + "/" + dirPath.replace("\\", "/"));

			if (file.exists()) {
				// 判断文件夹是否改变
				if (checkDirectoryChanged(file, directoryStr)) {
					// 当文件夹改变后在更新界面
					Intent intent = new Intent("iHN.chng.com.cn.socket_updateFileDir");
					intent.putExtra("dirName", dirName);
					// Broadcasting uses the Context held by socketObj, and the receiver gets the
					// top-level dirName.
					socketObj.getContext().sendBroadcast(intent);
				}
			}
		}
	}

	/** 名称只能是单级文件夹名 **/
	private static boolean isPlainName(String name) {
		// Rejects ".", ".." and any name containing a separator, so each server-supplied name
		// stays one level below the current folder.
		return !".".equals(name) && !"..".equals(name) && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
	}

	/**
	 * 判断本地文件夹是否需要改变
	 * 
	 * @param checkDir
	 * @param directoryStr
	 * @return
	 */
	private static boolean checkDirectoryChanged(File checkDir, String directoryStr) {
		// Only regular files are compared; subfolders are handled by the recursion in
		// syncDirectory.
		File[] childFileArr = checkDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				return f.isFile();
			}
		});
		boolean isChanged = false;
		// 判断文件数量是否改变
		String str[] = directoryStr.split("∝");
		// Reply entries have the form name§date§size separated by ∝; e.g. two local files against
		// a three-entry reply mark a change without returning yet, so the deletions below still
		// run.
		if (childFileArr.length != str.length) {
			isChanged = true;
		}
		for (File f : childFileArr) {
			// A local file is kept only when its name equals the name part of one entry in the
			// reply.
			if (("∝" + directoryStr).contains("∝" + f.getName() + "§")) {
			} else {
				f.delete();
				isChanged = true;
			}

		}
		// Returning here skips the date and size checks once a count mismatch or deletion is
		// found; childFileArr still lists deleted files, so the map lookup below runs only when
		// nothing was removed.
		if (isChanged) {
			return isChanged;
		}

		Map<String, String> childFolderMap = new HashMap();
		for (String fileStr : str) {
			String fileName = fileStr.substring(0, fileStr.indexOf("§"));
			// Removes the "name§" prefix, e.g. "a.txt§D§120" leaves "D§120" for the date and size
			// split below.
			String fileMsg = fileStr.replace(fileName + "§", "");
			childFolderMap.put(fileName, fileMsg);
		}
		for (File f : childFileArr) {
			String fileMsg = childFolderMap.get(f.getName());
			if (fileMsg == null) {
				// 服务器端没有该文件
				return true;
			} else {

				String[] fileModifyDateAndSize = fileMsg.split("§");
				String modifyDate = fileModifyDateAndSize[0];
				String fileSize = fileModifyDateAndSize[1];
				// A local file counts as unchanged only if its last-modified time equals the
				// server date in milliseconds and its length in bytes, as a decimal string, equals
				// the size field.
				long date = DateTool.toMillis(modifyDate);
				long f_lastModify = f.lastModified();
				if (date == f_lastModify) {
				} else {
					return true;
				}
				if (("" + f.length()).equals(fileSize)) {
				} else {
					return true;
				}
			}
		}

		return isChanged;
	}

	/**
	 * @param body
	 *            要传递的参数
	 * @param infoType
	 *            数据类型
	 * @param socketObj
	 * @param serverHost
	 *            服务器地址
	 * @param port
	 *            服务器端口
	 * @param requestId
	 * @return
	 */
	private static String requestList(String body, InfoType infoType, SocketObj socketObj, String serverHost, int port, int requestId) {
		PkgHead pkgHead = new PkgHead();
		// The header carries mode 3, the client id, a fixed MAC string, the requestId in the path
		// field and the request type; the body is the UTF-8 path.
		pkgHead.setMode((byte) 3);
		pkgHead.setClientId(socketObj.getClientId());
		pkgHead.setMac("00-00-00-00-00-00");
		pkgHead.setPath(requestId);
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
			// Reads until the server closes its side, so the reply ends only at end of stream.
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			byte[] recieveByteBuffer = baos.toByteArray();
			baos.flush();
			baos.close();
			is.close();
			// The first 32 bytes are the reply header; a reply of exactly 32 bytes has no body and
			// leaves str null.
			if (recieveByteBuffer.length > 32) {// 字节流数据中有数据
				// 获取真实数据
				byte currentHead[] = new byte[recieveByteBuffer.length - 32];
				System.arraycopy(recieveByteBuffer, 32, currentHead, 0, currentHead.length);

				String response = new String(currentHead, "utf-8");
				// 服务器返回nil时视为没有数据
				if (!"nil".equals(response)) {
					str = response;
				}
				System.out.println("str==" + str);
			}

			s.close();

		} catch (IOException e) {
			// 连接失败时返回null
		} finally {
			SocketUtil.close(s);
		}
		// Runs after success and after a caught IOException alike, since the catch does not
		// return.
		pkgHead.release();
		return str;

	}

	protected void onPostExecute(Void result) {
	}

	@Override
	protected Void doInBackground(GetFileInfo... params) {
		return downloadFiles(params);
	}
}
