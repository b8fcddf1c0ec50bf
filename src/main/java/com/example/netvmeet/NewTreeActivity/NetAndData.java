/*
 * Talks to servers over raw TCP sockets using one framing. Each call writes a PkgHead header
 * (sometimes followed by a body), reads a 32-byte reply header with readFully, parses it, then
 * reads the reply body in 1024-byte chunks until the declared body length is reached. fetchPackage
 * returns decompressed bytes and loadHrData fills HrObj's static deptInfo and rowIndex maps. The
 * photo methods fill the static photoCache and write jpg files, and fetchAndCache stores bytes in
 * MyApplication.photoCache and records an "err" preference. Every method that opens a socket
 * closes it in finally through closeQuietly, and exceptions are caught and turned into null,
 * false, empty or no-op results.
 */
package com.example.netvmeet.NewTreeActivity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.bean.PkgHead;
import com.fentara.netsocket.bean.SocketObj;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.GzipTool;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NetAndData {

	/**
	 * Shared by all delayed photo downloads, with up to 100 core threads.
	 */
	private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(100);
	
	/**
	 * Keyed by employee code. A null value means the photo file was missing when first asked for,
	 * or its download has not yet stored a bitmap.
	 */
	public static HashMap<String,Bitmap> photoCache = new HashMap<String,Bitmap>();
	/**
	 * 在线抓一个数据包，失败返回 null
	 */
	public byte[] fetchPackage(Msgobj msgobj,String token)
	{
		Socket socket = null;
		try{
			PkgHead head = new PkgHead();
			head.setInfoType(msgobj.type);
			head.setClientId(token);

			SocketObj obj = new SocketObj();

			// SocketObj supplies the host and port. Only the header is sent, with no body.
			socket = new Socket(obj.getHost(),obj.getPort());
			OutputStream os = socket.getOutputStream();
	
			os.write(head.toBytes());
	
			byte[] rHeadbuffer = new byte[32];
			InputStream in = socket.getInputStream();
			// readFully blocks until all 32 header bytes arrive, and throws EOFException if the
			// stream ends first. A short header therefore lands in the catch and yields null.
			new DataInputStream(in).readFully(rHeadbuffer);
			PkgHead rHead = new PkgHead();
			rHead.parse(rHeadbuffer);
			
			byte[] buffer = new byte[1024];
			OutputStream dest = new ByteArrayOutputStream();
			int rlength = 0;
			while(true)
			{
				int len = in.read(buffer);
				if(len == 0)
				{
					


					break;
				}
				rlength += len;
				dest.write(buffer,0,len);
				
				// Reading stops once the accumulated count reaches the header's body length, and
				// every byte read is kept. For example, with a body length of 2500, reads of 1024,
				// 1024 and 1024 bytes give 3072, which is at least 2500, so the loop ends.
				if(rlength >= rHead.getBodyLength())
				{
					break;
				}
			}
			
			final String key = MD5Util.md5(MyApplication.employeeNo);
			
			byte[] bt = ((ByteArrayOutputStream) dest).toByteArray();
			byte[] bEnc = AESUtils3.encrypt(bt, key);
			byte[] bDec = AESUtils3.decrypt(bEnc,MD5Util.md5(MD5Util.md5(key)));
			
			
			
			
			// The received body is treated as GZIP data, and the decompressed bytes are what this
			// method returns.
			byte[] bRet = GzipTool.decompressBytes(((ByteArrayOutputStream) dest).toByteArray());	
			
			
			String z = new String(bRet);

			
			return bRet;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			closeQuietly(socket);
		}
	}
	/**
	 * 从服务器逐行读取数据，填充 HrObj 的索引表
	 */
	public void loadHrData(Msgobj msgobj,String token)
	{
		Socket socket = null;
		
		try {

			PkgHead head = new PkgHead();
			head.setInfoType(msgobj.type);
			head.setClientId(token);

			SocketObj obj = new SocketObj();
			
			socket = new Socket(obj.getHost(),obj.getPort());
			OutputStream os = socket.getOutputStream();

			os.write(head.toBytes());

			byte[] rHeadbuffer = new byte[32];
			InputStream in = socket.getInputStream();
			new DataInputStream(in).readFully(rHeadbuffer);
			PkgHead rHead = new PkgHead();
			rHead.parse(rHeadbuffer);
			

			// After the binary header, the rest of the stream is read as text lines in the
			// platform default charset until the server ends the stream. The header's body length
			// is not consulted.
			BufferedReader rd = new BufferedReader( new InputStreamReader( in ) );
			String currentLine;
			int lineCount = 0;
			while ( ( currentLine = rd.readLine() ) != null ) {
				
				lineCount ++;
				String[] rows = currentLine.split(",");
				
				
				// deptInfo maps column 3 to the pair {column 2, column 3}, and the first line seen
				// for a key wins. A line with fewer than four columns throws and ends the load,
				// but rows stored before it are kept.
				if(!HrObj.deptInfo.containsKey(rows[3]))
				{
					HrObj.deptInfo.put(rows[3], new String[]{rows[2],rows[3]});
				}
				

				// The first line is stored under "0000", and later lines are keyed by column 0. A
				// later line with the same key replaces the earlier one.
				if(lineCount == 1)
					HrObj.rowIndex.put("0000", rows) ;//首行以 0000 为键保存
				else
					HrObj.rowIndex.put(rows[0], rows);
				
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(socket);
		}
		
		
	
		
	}	

	/**
	 * 根据员工编号和头像名称准备头像位图，本地没有时稍后下载
	 */
	public static synchronized Bitmap getPhoto(String employeeCode,String img)
	{
		
		
		// The method is synchronized on the class, the same lock that downloadPhoto takes when it
		// writes to the cache.
		if(employeeCode==null)
		{
			return null;
		}
		
		if(employeeCode.trim().length() == 0)
		{
			return null;
		}
		

		
		Bitmap bmp = null;

		
		// Cached null entries are returned as well, so a missing photo schedules only one
		// download. Later calls return null until that download stores a bitmap.
		if(photoCache.containsKey(employeeCode))
		{
			return photoCache.get(employeeCode);
		}

		// The file is named by img, not by employee code, and a null img gives "null.jpg".
		// userDataDir is concatenated directly, so it must end with a separator.
		String filePath = MyApplication.userDataDir + "Data/rows/BASE/epuserlist/" + img + ".jpg";
		
		File photoFile = new File(filePath);
		if(photoFile.exists())
		{
			bmp = BitmapFactory.decodeFile(filePath);
			photoCache.put(employeeCode, bmp);
		}
		else
		{
			// The null placeholder is stored before scheduling, so repeated calls during the
			// one-second delay do not schedule more downloads.
			photoCache.put(employeeCode, null);
			downloadPhotoLater(employeeCode,img);
		}	

		return bmp;
	}
	
	/**
	 * 一秒后从网络上下载头像并缓存
	 */
	private static void downloadPhotoLater(final String employeeCode,final String img)
	{
		// The download runs on a scheduler thread after one second, and the current caller gets
		// null.
		scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				downloadPhoto(employeeCode,img);
			}
		}, 1, TimeUnit.SECONDS);
		
	}
	

	public static void downloadPhoto(String employeeCode,String img)
	{
		Msgobj msg = new Msgobj();
		msg.type = InfoType.GetPhoto;
		msg.content = employeeCode;
		Socket socket = null;
		
		try{
			PkgHead head = new PkgHead();
			head.setInfoType(msg.type);
			// The client id here is the device MAC address rather than a token.
			head.setClientId(MyApplication.macAddress);
			

			SocketObj socketobj = new SocketObj();
			
			socket = new Socket(socketobj.getHost(),socketobj.getPort());
			OutputStream os = socket.getOutputStream();
			
			// The body is the employee code in the default charset, and the header declares its
			// byte length so the server knows how much to read.
			byte[] codeBtArray = employeeCode.getBytes();
			
			
			head.setBodyLength(codeBtArray.length);
			
			os.write(head.toBytes());
			os.write(codeBtArray);
	
			byte[] rHeadbuffer = new byte[32];
			InputStream in = socket.getInputStream();
			new DataInputStream(in).readFully(rHeadbuffer);
			PkgHead rHead = new PkgHead();
			rHead.parse(rHeadbuffer);


			byte[] buffer = new byte[1024];
			OutputStream dest = new ByteArrayOutputStream();
			int rlength = 0;
			while(true)
			{
				int len = in.read(buffer);
				if(len == 0)
				{
                    break;
				}
				rlength += len;
				dest.write(buffer,0,len);
				
				if(rlength >= rHead.getBodyLength())
				{
					break;
				}
			}
			
	
			byte[] bt = ((ByteArrayOutputStream) dest).toByteArray();
			// The photo is saved as img.jpg, or as employeeCode.jpg when img is null. The first
			// name matches the path that getPhoto checks.
			if(img == null)
			{
				savePhotoFile(bt,employeeCode + ".jpg");
			}
			else
			{
				savePhotoFile(bt,img + ".jpg");
			}
			
			// decodeByteArray returns null when the bytes are not a decodable image, and that null
			// is cached too.
			Bitmap bmp = BitmapFactory.decodeByteArray(bt,0,bt.length);

			synchronized (NetAndData.class)
			{
				photoCache.put(employeeCode, bmp);
			}
			
			
			dest.close();
			os.close();
			in.close();
			socket.close();
			
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			closeQuietly(socket);
		}
		
		
	}
	
	private static void savePhotoFile(byte[] bFile,String fileName)
	{
		

		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		File file = null;


		try 
		{
			
			file = new File(MyApplication.userDataDir + "Data/rows/BASE/epuserlist/",fileName);
			
			// An existing file is left untouched, never overwritten.
			if(file.exists())
			{

				return;
			}
			
			file.createNewFile();
			

			
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(bFile);

			bos.flush();
	
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{			
		     if (fos != null) 
		     {				
		         try
		         {
		        	 fos.close();
		         } 
		         catch (IOException e)
		         {
		        	 e.printStackTrace();
		         }		
		     }
		     if (bos != null)
		     {
		         try
		         {
		        	 bos.close();
		         } 
		         catch (Exception e)
		         {
		        	 e.printStackTrace();
		         }
		     }
		}
		
		
		
	}
	
	private static void closeQuietly(Socket socket)
	{
		if(socket == null)
		{
			return;
		}
		try
		{
			socket.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public String sendRow(Row row , InfoType type)
	{
		Msgobj msg = new Msgobj();
		msg.type = type;
		msg.content = row.rowStr;
		byte[] body;
		Socket socket = null;
		try{
			PkgHead head = new PkgHead();
			head.setInfoType(msg.type);
			

			// The host is obtained through Tool.host with port 30001, not from SocketObj.
			socket = new Socket(Tool.host("203.0.113.72"),30001);
			OutputStream os = socket.getOutputStream();
			
			String sql = msg.content;
			// The declared length counts UTF-8 bytes. Android's default charset is UTF-8, so it
			// matches the bytes written by sql.getBytes().
			byte[] codeBtArray = sql.getBytes("UTF-8");
			
			
			head.setBodyLength(codeBtArray.length);
			
			os.write(head.toBytes());
			os.write(sql.getBytes());
	
			byte[] rHeadbuffer = new byte[32];
			InputStream in = socket.getInputStream();
			new DataInputStream(in).readFully(rHeadbuffer);
			PkgHead rHead = new PkgHead();
			rHead.parse(rHeadbuffer);


			byte[] buffer = new byte[1024];
			OutputStream dest = new ByteArrayOutputStream();
			int rlength = 0;
			while(true)
			{
				int len = in.read(buffer);
				if(len == 0)
				{
                    break;
				}
				rlength += len;
				dest.write(buffer,0,len);
				
				if(rlength >= rHead.getBodyLength())
				{
					break;
				}
			}

			// When the reply header's error is "Err", the body is discarded and a fixed user
			// message is returned.
			if("Err".equals(rHead.getError()))
			{
				return "网络服务操作不可用，请重新操作！";
			}
			body = ((ByteArrayOutputStream) dest).toByteArray();
	
			String cv = new String(body,"utf-8");


			
			dest.close();
			os.close();
			in.close();
			socket.close();
			
			return cv;
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			closeQuietly(socket);
		}
	}
	
	public boolean fetchAndCache(Row row, InfoType type, String ip, String tag)
	{
		Msgobj msg = new Msgobj();
		msg.type = type;
		msg.content = row.rowStr;
		byte[] body;
		Socket socket = null;
		try{
			PkgHead head = new PkgHead();
			head.setInfoType(msg.type);
			

			socket = new Socket(Tool.host("203.0.113.72"),30001);
			OutputStream os = socket.getOutputStream();
			
			String sql = msg.content;
			byte[] codeBtArray = sql.getBytes("UTF-8");
			
			
			head.setBodyLength(codeBtArray.length);
			
			os.write(head.toBytes());
			os.write(sql.getBytes());
	
			byte[] rHeadbuffer = new byte[32];
			InputStream in = socket.getInputStream();
			new DataInputStream(in).readFully(rHeadbuffer);
			PkgHead rHead = new PkgHead();
			rHead.parse(rHeadbuffer);


			byte[] buffer = new byte[1024];
			OutputStream dest = new ByteArrayOutputStream();
			int rlength = 0;
			while(true)
			{
				int len = in.read(buffer);
				if(len == 0)
				{
                    break;
				}
				rlength += len;
				dest.write(buffer,0,len);
				
				if(rlength >= rHead.getBodyLength())
				{
					break;
				}
			}
			body = ((ByteArrayOutputStream) dest).toByteArray();

	
			String cv = new String(body,"utf-8");
			// On "Err", the "err" preference is set to "1" unless the body text contains "500",
			// and false is returned in both cases.
			if("Err".equals(rHead.getError()))
			{
				

				
				if(cv.contains("500"))
				{
				}
				else
				{
					SharedPreferences.Editor editor = MyApplication.mainPref.edit();
					editor.putString("err", "1");
					editor.commit(); 
				}
				
				return false;
			}
			else
			{
				
				// An empty successful body returns false and leaves the preference unchanged.
				// Otherwise "err" becomes "0" and the body is cached under ip + tag, so ip "a" and
				// tag "b" give the key "ab".
				if(body.length==0)
				{
					return false;
				}
				
				SharedPreferences.Editor editor = MyApplication.mainPref.edit();
				editor.putString("err", "0");
				editor.commit(); 
				
				
			}
			
			MyApplication.photoCache.put(ip + tag, body);
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			closeQuietly(socket);
		}		
		
	}

	/**
	 * 同步信息发送，失败返回空字符串
	 */
	public String sendMessage(Msgobj msg,String token) {
		PkgHead head = new PkgHead();
		// The header carries mode 3, a fixed MAC string and the current time in milliseconds. The
		// connection goes to SocketObj's host on port 30003.
		head.setMode((byte) 3);
		head.setClientId(token);
		head.setMac("00-00-00-00-00-00");//固定值
		head.setInfoType(msg.type);
		String sql = msg.content;
		head.setTime(System.currentTimeMillis());//当前时间戳

		byte[] codeBtArray;
		Socket socket = null;
		try {
			codeBtArray = sql.getBytes("utf-8");
		
			head.setBodyLength(codeBtArray.length);
	
			SocketObj obj = new SocketObj();
			socket = new Socket(obj.getHost(),30003);
			OutputStream os = socket.getOutputStream();
			
			os.write(head.toBytes(),0,head.toBytes().length);
			os.write(codeBtArray,0,codeBtArray.length);
	
			byte[] rHeadbuffer = new byte[32];
			InputStream in = socket.getInputStream();
			new DataInputStream(in).readFully(rHeadbuffer);
			PkgHead rHead = new PkgHead();
			rHead.parse(rHeadbuffer);
			
			byte[] buffer = new byte[1024];
			OutputStream dest = new ByteArrayOutputStream();
			int rlength = 0;
			while(true)
			{
				int len = in.read(buffer);
				if(len == 0)
				{
                    break;
				}
				rlength += len;
				dest.write(buffer,0,len);
				
				if(rlength >= rHead.getBodyLength())
				{
					break;
				}
			}
			
			byte[] body = ((ByteArrayOutputStream) dest).toByteArray();
			
			// The body is decoded as UTF-8. Any exception is logged and "" is returned.
			return new String(body,"utf-8");
		} catch (Exception e) {
			Log.e("a", e.toString());
		} finally {
			closeQuietly(socket);
		} 
		
		return "";
	}	
	

	
}
