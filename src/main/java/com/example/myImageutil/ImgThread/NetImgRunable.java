/*
 * Loads one image for the row named by set, table and rowid1, trying in turn the memory cache, a
 * local jpg file and a request to the socket server. A downloaded image is first saved to the
 * local file. Each bitmap that is found may be cut to a circle (optionally grey) or given rounded
 * corners before it goes into the memory cache. It is then handed to the Handler inside an
 * ImgViewBean. Tasks compare by creation timestamp, so a priority queue can run them newest-first
 * or oldest-first depending on LoadType.
 */
package com.example.myImageutil.ImgThread;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.example.myImageutil.bean.ImgSize;
import com.example.myImageutil.bean.ImgViewBean;
import com.example.myImageutil.enumeration.LoadType;
import com.example.myImageutil.helper.DiskLruCacheHelper;
import com.example.myImageutil.helper.ImageHelper;
import com.example.myImageutil.helper.LruCacheHelper;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PkgHead;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.tool.Constants;
import com.fentara.netsocket.tool.FileTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 图片加载任务：依次从内存缓存、本地文件、网络获取图片，并发送到主线程显示
 */
public class NetImgRunable implements Comparable<NetImgRunable> ,Runnable {

    /**
     * Only the first constructor sets this; when it is null, compareTo falls back to newest-first
     * ordering.
     */
    private LoadType loadType;

    /**
     * Null when the width/height constructor is used; run then decodes at width and height, and
     * the bean sent to the handler carries a null view.
     */
    private ImageView imageView;

    private ImageHelper imageHelper;

    private LruCacheHelper lruCacheHelper;

    private DiskLruCacheHelper diskLruCacheHelper;

    private Handler handler;

    /**
     * Creation time in milliseconds, set by every constructor and used as the only sort key in
     * compareTo.
     */
    private long priority;

    /**
     * Memory cache key, computed at the start of run and reused by sendImgToUiThread, so calling
     * that method before run sends a null key.
     */
    private String url;

    private String setName;

    private String tblName;

    private String rowid1;

    /**
     * Passed unchanged into the request header through setPath.
     */
    private int pathType;

    /**
     * Only read when isCircle is true; it then becomes part of the cache key and is passed to
     * createCircleImage.
     */
    private boolean isGrey;

    /**
     * A value above zero selects rounded-corner cropping unless isCircle is also set, which takes
     * precedence in both createUrl and run.
     */
    private int radius;
    private boolean isCircle ;
    /**
     * Only read when imageView is null; every other constructor leaves width and height at zero.
     */
    private int width ;
    private int height ;
    /**
     * 场景一  指定任务调度算法
     * @param loadType  任务调度算法
     * @param setName  数据库名称
     * @param tblName 数据表名称
     * @param rowid1 rowid1
     * @param pathType pathType
     * @param imageView img
     * @param handler handler  用来发送图片到主线程
     * @param imageHelper imageHelper 用来获取本地图片
     * @param lruCacheHelper 内存缓存
     * @param diskLruCacheHelper 磁盘缓存
     */
    public NetImgRunable(LoadType loadType,String setName,String tblName,String rowid1,int pathType,ImageView imageView,Handler handler,
    ImageHelper imageHelper,LruCacheHelper lruCacheHelper,DiskLruCacheHelper diskLruCacheHelper){
        this.loadType = loadType ;
        this.setName = setName;
        this.tblName = tblName;
        this.rowid1 = rowid1;
        this.pathType = pathType;
        this.imageView = imageView;
        this.handler = handler;
        this.imageHelper = imageHelper;
        this.lruCacheHelper = lruCacheHelper ;
        this.diskLruCacheHelper = diskLruCacheHelper;
        // Two tasks created within the same millisecond get equal priorities and compare as 0.
        priority = System.currentTimeMillis() ;
    }

    /**
     * 场景二 获取图片
     * @param setName  数据库名称
     * @param tblName 数据表名称
     * @param rowid1 rowid1
     * @param pathType pathType
     * @param imageView img
     * @param handler handler  用来发送图片到主线程
     * @param imageHelper imageHelper 用来获取本地图片
     * @param lruCacheHelper 内存缓存
     * @param diskLruCacheHelper 磁盘缓存
     */
    public NetImgRunable(String setName,String tblName,String rowid1,int pathType,ImageView imageView,Handler handler,
                         ImageHelper imageHelper,LruCacheHelper lruCacheHelper,DiskLruCacheHelper diskLruCacheHelper){
        this.setName = setName;
        this.tblName = tblName;
        this.rowid1 = rowid1;
        this.pathType = pathType;
        this.imageView = imageView;
        this.handler = handler;
        this.imageHelper = imageHelper;
        this.lruCacheHelper = lruCacheHelper ;
        this.diskLruCacheHelper = diskLruCacheHelper;
        priority = System.currentTimeMillis() ;
    }

    /**
     * 场景三 图片修改  添加圆角半径img
     * @param setName  数据库名称
     * @param tblName 数据表名称
     * @param rowid1 rowid1
     * @param pathType pathType
     * @param imageView img
     * @param handler handler  用来发送图片到主线程
     * @param imageHelper imageHelper 用来获取本地图片
     * @param lruCacheHelper 内存缓存
     * @param diskLruCacheHelper 磁盘缓存
     * @param radius 圆角半径
     */
    public NetImgRunable(String setName,String tblName,String rowid1,int pathType,ImageView imageView,Handler handler,
                         ImageHelper imageHelper,LruCacheHelper lruCacheHelper,DiskLruCacheHelper diskLruCacheHelper,int radius){
        this.setName = setName;
        this.tblName = tblName;
        this.rowid1 = rowid1;
        this.pathType = pathType;
        this.imageView = imageView;
        this.handler = handler;
        this.imageHelper = imageHelper;
        this.lruCacheHelper = lruCacheHelper ;
        this.diskLruCacheHelper = diskLruCacheHelper;
        priority = System.currentTimeMillis() ;
        this.radius = radius ;
    }

    /**
     * 场景四 图片修改  添加img圆形
     * @param setName  数据库名称
     * @param tblName 数据表名称
     * @param rowid1 rowid1
     * @param pathType pathType
     * @param imageView img
     * @param handler handler  用来发送图片到主线程
     * @param imageHelper imageHelper 用来获取本地图片
     * @param lruCacheHelper 内存缓存
     * @param diskLruCacheHelper 磁盘缓存
     * @param isCircle 是否圆形裁剪图片
     * @param isGrey  是否灰色处理
     */
    public NetImgRunable(String setName,String tblName,String rowid1,int pathType,ImageView imageView,Handler handler,
                         ImageHelper imageHelper,LruCacheHelper lruCacheHelper,DiskLruCacheHelper diskLruCacheHelper,boolean isCircle,boolean isGrey){
        this.setName = setName;
        this.tblName = tblName;
        this.rowid1 = rowid1;
        this.pathType = pathType;
        this.imageView = imageView;
        this.handler = handler;
        this.imageHelper = imageHelper;
        this.lruCacheHelper = lruCacheHelper ;
        this.diskLruCacheHelper = diskLruCacheHelper;
        priority = System.currentTimeMillis() ;
        this.isCircle = isCircle ;
        this.isGrey = isGrey ;
    }


    /**
     * 场景五  不绑定控件，按指定宽高获取图片
     * @param setName  数据库名称
     * @param tblName 数据表名称
     * @param rowid1 rowid1
     * @param pathType pathType
     * @param handler 主线程
     * @param imageHelper 画图
     * @param lruCacheHelper 内存缓存
     * @param diskLruCacheHelper 磁盘缓存
     * @param width 宽
     * @param height 高
     */
    public NetImgRunable(String setName,String tblName,String rowid1,int pathType,Handler handler,ImageHelper imageHelper,LruCacheHelper lruCacheHelper,DiskLruCacheHelper diskLruCacheHelper,int width,int height){
        this.setName = setName;
        this.tblName = tblName;
        this.rowid1 = rowid1;
        this.pathType = pathType;
        this.handler = handler;
        this.imageHelper = imageHelper;
        this.lruCacheHelper = lruCacheHelper ;
        this.diskLruCacheHelper = diskLruCacheHelper;
        priority = System.currentTimeMillis() ;
        this.width = width ;
        this.height = height ;
    }
    /**
     * Builds the cache key from set, table and rowid1 joined by backslashes, plus a suffix for the
     * shape. Example: "s", "t", "7" with a grey circle gives "s\t\7\circle_true", and radius 8
     * without a circle gives "s\t\7\round_radius". The radius value is not in the key, so radius 4
     * and radius 8 for the same row share one entry.
     */
    private String createUrl(String setName, String tblName, String rowid1,boolean isCircle,boolean isGrey,int radius) {
        String pathPost;
        String pathPre = setName + "\\" + tblName + "\\" + rowid1 + "\\";
        if (isCircle) {
            pathPost = "circle_" + isGrey;
        } else if (radius > 0) {
            pathPost = "round_radius";
        } else {
            pathPost = "original";
        }
        return pathPre + pathPost;
    }
    /**
     * Every path that finds a bitmap caches it under url and then sends it. A failed connection,
     * an empty header or an exception returns without sending any message.
     */
    public void run() {
        url = createUrl(setName, tblName, rowid1, isCircle, isGrey, radius);
        // The same path is read in the local step and written after a network fetch, so a
        // downloaded image is found locally the next time.
        String imgPath = MyApplication.userDataDir + "Data/rows/" + setName + "/" + tblName + "/" + rowid1 + ".jpg";
        // 内存缓存命中了，不用干其他的直接把图片发送到主线程
        Bitmap bitmap = lruCacheHelper.getBitmapFromMem(url);
        if (bitmap != null) {
            sendImgToUiThread(bitmap);
        } else {
            if (imageView!=null){
                // 内存缓存没命中，按控件尺寸读取本地图片
                ImgSize imgSize = imageHelper.getImageViewSize(imageView);
                bitmap = imageHelper.getLocalImg(imgPath, imgSize.getWidth(), imgSize.getHeight());
            }else {
                bitmap = imageHelper.getLocalImg(imgPath,width,height);
            }


            // 本地图片命中，按需处理成圆形或圆角图片，添加到内存缓存
            if (bitmap != null) {
                // The shape is chosen in the same order as in createUrl (circle, then radius, then
                // original), so the cached bitmap always matches the suffix of its key.
                if (isCircle) {
                    Bitmap circleImg = imageHelper.createCircleImage(bitmap, isGrey);
                    // 添加到内存缓存
                    lruCacheHelper.putBitmapToMem(url, circleImg);
                    sendImgToUiThread(circleImg);
                } else if (radius > 0) {
                    Bitmap bmp = imageHelper.roundCrop(bitmap, radius);
                    // 添加到内存缓存
                    lruCacheHelper.putBitmapToMem(url, bmp);
                    sendImgToUiThread(bmp);
                } else {
                    lruCacheHelper.putBitmapToMem(url, bitmap);
                    sendImgToUiThread(bitmap);
                }
            } else {
                // 本地没有，到网络端去取
                byte[] result;
                // 定义一个PkgHead对象
                PkgHead pkghead = new PkgHead();
                // 设置包的起始元素
                pkghead.setMode((byte) 3);
                // 设置此包来自哪个客户的唯一标识
                pkghead.setClientId(MyApplication.macAddress);
                // 设置此包的下一步交给谁处理
                pkghead.setMac("00-00-00-00-00-00");
                // 设置此包的信息类型
                pkghead.setInfoType(InfoType.getIcons);
                // 设置此包的路径类型
                pkghead.setPath(pathType);
                //然后是数据内容
                String iconQStr = setName
                        + Separator.section + tblName
                        + Separator.section + rowid1;
                // Each network fetch opens its own socket and closes it in the finally block
                // below; nothing is reused across tasks.
                Socket socket;
                try {
                    //连接网络icon服务，连接超时时间为2s
                    socket = new Socket();
                    // Two-second connect timeout; if it fails, the catch records the failure in
                    // Constants.connected and hands socketObj to SocketUtil.connect.
                    socket.connect(new InetSocketAddress(MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort()), 2000);
                    Constants.connected = true;
                } catch (Exception e) {
                    Constants.connected = false;
                    // 连接网络失败后，更新网络状态
                    SocketUtil.connect(MyApplication.socketObj);
                    // Returns without sending anything to the handler, so the view keeps whatever
                    // it showed before.
                    return;
                }

                try {
                    // 读取超时与连接超时一致，为2s
                    socket.setSoTimeout(2000);
                    // The body length is the UTF-8 byte count, not the character count, and it
                    // must be set before toBytes so that the header carries it.
                    byte[] data = iconQStr.getBytes("utf-8");
                    pkghead.setBodyLength((long) data.length);
                    OutputStream out = socket.getOutputStream();
                    // The header is serialized and written first, followed by the body, using the
                    // order and length the server reads.
                    out.write(pkghead.toBytes(), 0, pkghead.toBytes().length);
                    out.write(data, 0, data.length);
                    // 接收网络返回的图片
                    InputStream in = socket.getInputStream();
                    // 读取固定长度的包头数据
                    result = Tool.readBytes(32L, in);
                    // 将返回的结果解析为包头对象
                    pkghead = new PkgHead();
                    // A null header ends the task; the finally block still closes the socket.
                    if (result == null) {
                        return;
                    }
                    pkghead.parse(result);
                    // 读取图片的原始数据，并且转化成Bitmap
                    result = Tool.readBytes(pkghead.getBodyLength(), in);
                    // The bitmap is decoded from the raw bytes, and those unmodified bytes are
                    // then written to the file. The local copy therefore stays unshaped, and later
                    // local hits reshape it.
                    bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                    File newFile = FileTool.createFileIfAbsent(imgPath);
                    FileOutputStream fos = new FileOutputStream(newFile);
                    try {
                        fos.write(result);
                        fos.flush();
                    } finally {
                        // Closing in finally releases the file even if write or flush throws.
                        fos.close();
                    }

                    // 网络返回的图片已保存到本地，按需处理后添加到内存缓存并显示
                    if (isCircle){
                        Bitmap circleImg = imageHelper.createCircleImage(bitmap, isGrey);
                        // 添加到内存缓存
                        lruCacheHelper.putBitmapToMem(url,circleImg);
                        sendImgToUiThread(circleImg);
                    }else if (radius > 0){
                        Bitmap bmp = imageHelper.roundCrop(bitmap,radius);
                        // 添加到内存缓存
                        lruCacheHelper.putBitmapToMem(url,bmp);
                        sendImgToUiThread(bmp);
                    }else {
                        lruCacheHelper.putBitmapToMem(url,bitmap);
                        sendImgToUiThread(bitmap);
                    }
                } catch (Exception e) {
                    // Any failure while sending, reading, decoding or saving ends up here; the
                    // task ends without a message, and the socket is still closed.
                    e.printStackTrace();
                    return;
                } finally {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /**
     * 发送图片到主线程，让主线程去做真正的画图动作
     * @param bitmap
     */
    public void sendImgToUiThread(Bitmap bitmap){
        // 把控件、缓存键和图片交给handler
        Message msg = Message.obtain();
        // The view, the cache key and the bitmap travel together, so the Handler receives the key
        // along with the image.
        ImgViewBean imgViewBean = new ImgViewBean(imageView,url,bitmap);
        msg.obj = imgViewBean;
        handler.sendMessage(msg);
    }

    /**
     * 获得这个任务创建时的时间戳，用作优先级
      * @return
     */
    public long getPriority(){
        return priority ;
    }

    /**
     * 按任务创建时间排序：未指定调度算法或LIFO时后创建的任务排在前面，FIFO时先创建的任务排在前面
     * @param another
     * @return
     */
    public int compareTo(NetImgRunable another) {
        // Timestamps are compared by their difference cast to int.
        long myPriority = this.getPriority() ;
        long hisPriority = another.getPriority() ;
        if (loadType == null){
            // Example: this task at 1000 and the other at 1500 gives 500, so this older task sorts
            // after the newer one.
            return (int) (hisPriority - myPriority) ;
        }
        // LIFO uses the same newest-first difference; FIFO reverses it, so for 1000 against 1500
        // it returns -500 and the older task runs first.
        return loadType.equals(LoadType.LIFO) ? (int) (hisPriority - myPriority) : (int) (myPriority - hisPriority);
    }
}
