/*
 * Loads local files and server row images on a pool of worker threads and delivers them through a
 * Handler on the thread that first called getInstance. Each load tags the ImageView with its key
 * (the local path, or set\table\row\variant from createTagUrl), often shows a placeholder, and
 * submits a LocalImgRunnable or NetImgRunable that shares one ImageHelper and both cache helpers.
 * The Handler passes each result to listeners registered under that key and sets the bitmap only
 * while the view's tag still equals it. Deletion rebuilds the same keys; updateIcon reports stored
 * row icons to the server and clears each row it returns.
 */
package com.example.myImageutil;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.example.myImageutil.ImgThread.LocalImgRunnable;
import com.example.myImageutil.ImgThread.NetImgRunable;
import com.example.myImageutil.bean.ImgViewBean;
import com.example.myImageutil.enumeration.LoadType;
import com.example.myImageutil.helper.DiskLruCacheHelper;
import com.example.myImageutil.helper.ImageHelper;
import com.example.myImageutil.helper.LruCacheHelper;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.callback.ResultCallback;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.tool.FileTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * ImageLoad的封装的工具
 * <p/>
 * 使用单例
 * 其中的Rows数据表中包含的的文件用路径或者其他图片文件都为在的Bitmap对象
 */
public class ImageShowUtil {

    private ImageShowUtil() {
        // The pool, the image helper and both cache helpers are created once here and handed to
        // every runnable, so all loads share the same caches.
        initThreadPool();
        imageHelper = new ImageHelper();
        lruCacheHelper = LruCacheHelper.getInstance();
        diskLruCacheHelper = new DiskLruCacheHelper();
        // Handler() with no Looper binds to the current thread's Looper, so the first getInstance
        // call must come from the main thread or another Looper thread, or Android throws;
        // handleMessage then runs there, where setImageBitmap is allowed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every message is expected to carry an ImgViewBean whose url is the key the load
                // was registered under.
                ImgViewBean viewBean = (ImgViewBean) msg.obj;
                // Listeners from getNetImg stay in hashMap after being called, so each later
                // result for the same key reaches the same listener again.
                if (ImageShowUtil.this.hashMap.get(viewBean.getUrl()) != null) {
                    ImageShowUtil.this.hashMap.get(viewBean.getUrl()).onResult(viewBean.getBitmap());
                }
                // The tag check drops stale results: if a recycled view was retagged for another
                // key after this task was queued, its tag no longer matches and the bitmap is not
                // shown. Every method that passes a view sets its tag first, so getTag is non-null
                // here; results without a view reach only the listeners above.
                if (viewBean.getImageView() != null && viewBean.getImageView().getTag().toString().equals(viewBean.getUrl())) {
                    // onSuccess fires just before the bitmap is set, and only when the view still
                    // carries this key.
                    if (DownloadNetImghashMap.get(viewBean.getUrl()) != null) {
                        DownloadNetImghashMap.get(viewBean.getUrl()).onSuccess();
                    }
                    viewBean.getImageView().setImageBitmap(viewBean.getBitmap());
                }
            }
        };
    }


    /**
     * 初始化线程池
     */
    private void initThreadPool() {
        // One thread more than the core count, e.g. 4 cores gives 5; core and maximum sizes are
        // equal, so the pool is fixed and the zero keep-alive never applies to its core threads.
        int corePoolSize = Runtime.getRuntime().availableProcessors() + 1;
        // execute starts a new thread while fewer than corePoolSize are running, so priority only
        // matters for tasks that wait in the unbounded PriorityBlockingQueue; those are ordered by
        // the runnables' own compareTo and must be Comparable, or queueing throws
        // ClassCastException.
        imgThreadPool = new ThreadPoolExecutor(
                corePoolSize,
                corePoolSize,
                0,
                TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>()
        );
    }


    /**
     * 网络图片加载回调的map
     */
    private HashMap<String, onLoadNetImgListener> hashMap = new HashMap<>();
    /**
     * Holds callbacks from the listener overload of loadNetImg, keyed by the original-variant tag;
     * the Handler calls one only while a view still carries that key.
     */
    private HashMap<String, onGetNetImgListener> DownloadNetImghashMap = new HashMap<>();
    /**
     * 单例对象
     */
    private static volatile ImageShowUtil imageUtil;

    /**
     * 获取imgloader实例
     */
    public static ImageShowUtil getInstance() {
        // The outer check skips the lock once the instance exists, the inner one stops two racing
        // threads from both constructing it, and volatile makes the finished object visible to
        // threads that read it without the lock.
        if (imageUtil == null) {
            synchronized (ImageShowUtil.class) {
                if (imageUtil == null) {
                    imageUtil = new ImageShowUtil();
                }
            }
        }
        return imageUtil;
    }

    private ImageHelper imageHelper;
    private LruCacheHelper lruCacheHelper;
    private ExecutorService imgThreadPool;
    private DiskLruCacheHelper diskLruCacheHelper;
    private Handler handler;
    private ImageShowUtil.onLoadNetImgListener onLoadNetImgListener;

    public void setOnLoadNetImgListener(ImageShowUtil.onLoadNetImgListener onLoadNetImgListener) {
        this.onLoadNetImgListener = onLoadNetImgListener;
    }

    /**
     * 获取磁盘缓存大小
     */
    public long getDiskSize() {
        return diskLruCacheHelper.getSize();
    }


    /**
     * 根据图片的url删除缓存
     *
     * @param url
     */
    public void deleteCacheWithUrl(String url) {
        //缓存的Key
        String circleTrueKey = url + "\\" + "circle_true";
        // The four suffixes cover every variant createTagUrl can produce (circle_ plus the border
        // flag, round_radius, original), so one url clears all in-memory versions, while the disk
        // copy is removed under the bare url. Example: url A\B\7 clears A\B\7\circle_true,
        // A\B\7\circle_false, A\B\7\round_radius and A\B\7\original.
        String circleFalseKey = url + "\\" + "circle_false";
        String round_key = url + "\\" + "round_radius";
        String original_key = url + "\\" + "original";
        // 删除缓存的Bitmap
        lruCacheHelper.removeBitmapFromMem(circleTrueKey);
        lruCacheHelper.removeBitmapFromMem(circleFalseKey);
        lruCacheHelper.removeBitmapFromMem(round_key);
        lruCacheHelper.removeBitmapFromMem(original_key);
        // 删除文件
        diskLruCacheHelper.removeBitmapFromDiskMem(url);
    }

    /**
     * 删除所有的缓存
     */
    public void deleteAllCache() {
        // Clears both caches but leaves the row image files under Data/rows in place; deleteCache
        // removes those one row at a time.
        lruCacheHelper.removeBitmapAll();
        diskLruCacheHelper.removeBitmapAll();
    }

    /**
     * 更新采用网络模式删除file缓存
     *
     * @param setName 数据集名称
     * @param tblName 数据表名称
     * @param rowId   行id
     */
    public void deleteCache(final String setName, final String tblName, final String rowId) {
        // 删除LurCacche和diskLruCache
        deleteCacheWithUrl(setName + "\\" + tblName + "\\" + rowId);
        // file目录删除缓存
        String rowsDir = MyApplication.userDataDir + "Data/rows/";
        // The cache url above has the same set\table\row form that createTagUrl builds, so the
        // matching entries go; the file path is e.g. userDataDir followed by Data/rows/A/B/7.jpg.
        String path = rowsDir + setName + "/"
                + tblName + "/" + rowId + ".jpg";
        File target = new File(path);
        // Names holding .. or similar segments could resolve outside Data/rows; the file is
        // deleted only when its canonical path stays inside, otherwise it is kept while the caches
        // are still cleared.
        if (isInsideDir(new File(rowsDir), target)) {
            FileTool.deleteRecursive(target);
        }
    }

    /**
     * 判断文件是否位于指定目录之下
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            // The trailing separator stops a sibling folder from passing as a prefix: base /d/rows
            // becomes /d/rows/, so /d/rowsX/7.jpg fails, and so does the base folder itself.
            // Canonical paths resolve .. and links first; an IOException counts as outside.
            String basePath = baseDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 更新头像缓存
     */
    public void updateIcon(final String setName, final String tblName, PathType pathType) {
        // 拼接获取动态图标的数据内容
        String getIconsContent = getIconsContent(setName, tblName);
        // 创建数据集对象
        GetDataInfo iconInfo = new GetDataInfo(getIconsContent, InfoType.updateRowIcon,
                pathType, MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(),
                MyApplication.socketObj, new ResultCallback() {
            @Override
            public void onResult(ArrayList<Row> RowAry) {
                for (Row row : RowAry) {
                    // Each returned row names a file in rowid1; removing .jpg gives the row id,
                    // e.g. 7.jpg becomes 7, and deleteCache drops that row's caches and file, so
                    // the next load of it cannot be served from them.
                    String rowId = row.getValue("rowid1").replace(".jpg", "");
                    ImageShowUtil.getInstance().deleteCache(setName, tblName, rowId);
                }
            }
        });
        SocketUtil.requestData(iconInfo);
    }

    /**
     * 拼接获取动态图标的数据内容
     */
    private static String getIconsContent(String setName, String tblName) {
        StringBuilder iconsContent = new StringBuilder();
        // The content starts with setName and tblName, each closed by Separator.section, and is
        // followed by one record per stored file.
        iconsContent.append(setName + Separator.section + tblName + Separator.section);

        String iconsPath = MyApplication.userDataDir + "Data/rows/" + setName + "/" + tblName;
        File file = new File(iconsPath);
        // With no local folder only that header is sent, so the request lists no files.
        if (file.exists()) {
            File[] files = file.listFiles();
            for (File dfile : files) {
                String name = dfile.getName();
                long size = dfile.length();
                // Each file adds a two-field record, e.g. 7.jpg of 2048 bytes adds rowid1,
                // keyValue, 7.jpg, field, Size, keyValue, 2048 and the row separator, in that
                // order.
                iconsContent.append("rowid1").append(Separator.keyValue).append(name).append(Separator.field);
                iconsContent.append("Size").append(Separator.keyValue).append(size).append(Separator.row);
            }
        }
        return iconsContent.toString();
    }


    /**------------------------------------------------------本地图片----------------------------------------*/

    /**
     * 显示本地的图片路径
     */
    public void loadLocalImg(LoadType loadType, String url, ImageView imageView, int defaultImageId) {
        // 设置tag
        imageView.setTag(url);
        // The tag is set before the task is queued so the Handler's tag check matches this path,
        // and the placeholder shows until the result arrives; if the view is reused for another
        // path first, its tag changes and this result is dropped.
        imageView.setImageResource(defaultImageId);
        //传递参数给thread线程，进行图片处理
        LocalImgRunnable runnable = new LocalImgRunnable(loadType, imageView, url,
                handler, imageHelper, lruCacheHelper, diskLruCacheHelper);
        // 线程池里面添加线程任务
        imgThreadPool.execute(runnable);
    }

    /**
     * 默认显示本地的图片路径
     */
    public void loadLocalImg(String url, ImageView imageView, int defaultImageId) {
        // 设置tag
        imageView.setTag(url);
        // Same as the overload above, but the runnable is built without a LoadType, so
        // LocalImgRunnable picks its own mode.
        imageView.setImageResource(defaultImageId);
        //传递参数给thread线程，进行图片处理
        LocalImgRunnable runnable = new LocalImgRunnable(imageView, url, handler,
                imageHelper, lruCacheHelper, diskLruCacheHelper);
        // 线程池里面添加线程任务
        imgThreadPool.execute(runnable);
    }

    /**
     * 加载本地的图片路径
     *
     * @param loadType：加载模式
     * @param url:加载的路径
     * @param imageView：ImageView
     */
    public void loadLocalImg(LoadType loadType, String url, ImageView imageView) {
        // 设置tag
        imageView.setTag(url);
        //传递参数给thread线程，进行图片处理
        LocalImgRunnable runnable = new LocalImgRunnable(loadType, imageView, url,
                handler, imageHelper, lruCacheHelper, diskLruCacheHelper);
        // 线程池里面添加线程任务
        imgThreadPool.execute(runnable);
    }

    /**
     * 加载本地的图片路径
     *
     * @param url:       加载的路径
     * @param imageView：ImageView
     */
    public void loadLocalImg(String url, ImageView imageView) {
        // 设置tag
        imageView.setTag(url);
        //传递参数给thread线程，进行图片处理
        LocalImgRunnable runnable = new LocalImgRunnable(imageView, url, handler,
                imageHelper, lruCacheHelper, diskLruCacheHelper);
        // 线程池里面添加线程任务
        imgThreadPool.execute(runnable);
    }

    /**------------------------------------------------------网络图片----------------------------------------*/

    /**
     * 网络加载图片
     * 说明：根据网络加载图片，会自动缓存图片
     *
     * @param loadType       加载类型，加载的优先度
     * @param setName        数据集名称
     * @param tblName        数据库表名称
     * @param rowId          行id
     * @param pictureType    图片下载类型
     * @param imageView      ImageView控件
     * @param defaultImageId 默认图片
     */
    public void loadNetImg(LoadType loadType, String setName, String tblName, String rowId,
                           int pictureType, ImageView imageView, int defaultImageId) {
        // 设置tag
        setImgTag(imageView, setName, tblName, rowId, defaultImageId, false, false, 0);
        //传递参数给thread线程，进行图片处理
        NetImgRunable runable = new NetImgRunable(loadType, setName, tblName, rowId,
                pictureType, imageView, handler, imageHelper, lruCacheHelper, diskLruCacheHelper);
        // 线程池里面添加线程任务
        imgThreadPool.execute(runable);
    }

    /***
     * 封装设置tag内容和默认图片的功能
     * @param imageView      ImageView控件
     * @param setName        数据集名称
     * @param tblName        数据库表名称
     * @param rowId          行id
     * @param defaultImageId 默认图片
     * @param setCircle      设置图片为圆形图片
     * @param borderFlag    设置圆形图片是否需要边框
     * @param roundRadius    设置图片需要圆角的弧度
     */
    private void setImgTag(ImageView imageView, String setName,
                           String tblName, String rowId, int defaultImageId,
                           boolean setCircle, boolean borderFlag, int roundRadius) {
        // The tag must equal the key the runnable reports back for the Handler to show the result;
        // the variant part keeps one row shown plain, rounded and circular under separate cache
        // keys.
        String tagUrl = createTagUrl(setName, tblName, rowId, setCircle, borderFlag, roundRadius);
        imageView.setTag(tagUrl);
        imageView.setImageResource(defaultImageId);
    }

    /***
     * 封装设置tag内容和默认图片的功能
     * @param imageView      ImageView控件
     * @param setName        数据集名称
     * @param tblName        数据库表名称
     * @param rowId          行id
     * @param defaultImage 默认图片视图
     * @param setCircle      设置图片为圆形图片
     * @param borderFlag    设置圆形图片是否需要边框
     * @param roundRadius    设置图片需要圆角的弧度
     */
    private void setImgTag(ImageView imageView, String setName,
                           String tblName, String rowId, Drawable defaultImage,
                           boolean setCircle, boolean borderFlag, int roundRadius) {
        // Same as the int overload, except that the placeholder is a Drawable instead of a
        // resource id.
        String tagUrl = createTagUrl(setName, tblName, rowId, setCircle, borderFlag, roundRadius);
        imageView.setTag(tagUrl);
        imageView.setImageDrawable(defaultImage);
    }


    /**------------------------------------------------------load默认网络图片----------------------------------------*/

    /**
     * 默认加载网络图片
     * 说明：根据网络加载图片，会自动缓存图片
     *
     * @param setName        数据集名称
     * @param tblName        数据库表名称
     * @param rowId          行id
     * @param pictureType    图片下载类型
     * @param imageView      ImageView控件
     * @param defaultImageId 默认图片
     */
    public void loadNetImg(String setName, String tblName, String rowId,
                           int pictureType, ImageView imageView, int defaultImageId) {
        // 设置tag
        setImgTag(imageView, setName, tblName, rowId, defaultImageId, false, false, 0);
        //传递参数给thread线程，进行图片处理
        NetImgRunable runable = new NetImgRunable(setName, tblName, rowId,
                pictureType, imageView, handler, imageHelper, lruCacheHelper, diskLruCacheHelper);
        // 线程池里面添加线程任务
        imgThreadPool.execute(runable);
    }

    /**------------------------------------------------------添加完成网络图片加载的回调----------------------------------------*/

    /**
     * 默认加载网络图片
     * 说明：根据网络加载图片，会自动缓存图片
     *
     * @param setName             数据集名称
     * @param tblName             数据库表名称
     * @param rowId               行id
     * @param pictureType         图片下载类型
     * @param imageView           ImageView控件
     * @param defaultImageId      默认图片
     * @param OnGetNetImgListener 图片加载的回调
     */
    public void loadNetImg(String setName, String tblName, String rowId,
                           int pictureType, ImageView imageView, int defaultImageId, onGetNetImgListener OnGetNetImgListener) {
        // The listener is stored under the original-variant key, the same one setImgTag puts on
        // the view; a later call with the same key replaces it, and the entry stays after
        // onSuccess.
        String tagUrl = createTagUrl(setName, tblName, rowId, false, false, 0);
        DownloadNetImghashMap.put(tagUrl, OnGetNetImgListener);
        // 设置tag
        setImgTag(imageView, setName, tblName, rowId, defaultImageId, false, false, 0);
        //传递参数给thread线程，进行图片处理
        NetImgRunable runable = new NetImgRunable(setName, tblName, rowId,
                pictureType, imageView, handler, imageHelper, lruCacheHelper, diskLruCacheHelper);
        // 线程池里面添加线程任务
        imgThreadPool.execute(runable);
    }

    /**------------------------------------------------------load圆角网络图片----------------------------------------*/
    /**
     * 默认加载圆角网络图片
     * 说明：根据网络加载图片，会自动缓存图片
     *
     * @param setName        数据集名称
     * @param tblName        数据库表名称
     * @param rowId          行id
     * @param pictureType    图片下载类型
     * @param imageView      ImageView控件
     * @param defaultImageId 默认图片
     * @param roundRadius    图片圆角弧度
     */
    public void loadRoundNetImg(String setName, String tblName, String rowId, int pictureType,
                                ImageView imageView, int defaultImageId, int roundRadius) {
        // 设置tag
        setImgTag(imageView, setName, tblName, rowId, defaultImageId, false, false, roundRadius);
        //传递参数给thread线程，进行图片处理
        NetImgRunable runable = new NetImgRunable(setName, tblName, rowId, pictureType,
                imageView, handler, imageHelper, lruCacheHelper, diskLruCacheHelper, roundRadius);
        // 线程池里面添加线程任务
        imgThreadPool.execute(runable);
    }

    /**
     * 默认加载圆角网络图片
     *
     * @param setName        数据集名称
     * @param tblName        数据库表名称
     * @param rowId          行id
     * @param pictureType    图片下载类型
     * @param imageView      ImageView控件
     * @param defaultImageId 默认图片视图
     * @param roundRadius    图片圆角弧度
     */
    public void loadRoundNetImg(String setName, String tblName, String rowId, int pictureType,
                                ImageView imageView, Drawable defaultImageId, int roundRadius) {
        // 设置tag
        setImgTag(imageView, setName, tblName, rowId, defaultImageId, false, false, roundRadius);
        //传递参数给thread线程，进行图片处理
        NetImgRunable runable = new NetImgRunable(setName, tblName, rowId, pictureType,
                imageView, handler, imageHelper, lruCacheHelper, diskLruCacheHelper, roundRadius);
        // 线程池里面添加线程任务
        imgThreadPool.execute(runable);
    }

    /**------------------------------------------------------load圆形网络图片----------------------------------------*/

    /**
     * 默认加载圆形网络图片
     * 说明：根据网络加载图片，会自动缓存图片
     *
     * @param setName         数据集名称
     * @param tblName         数据库表名称
     * @param rowId           行id
     * @param pictureType     图片下载类型
     * @param imageView       ImageView控件
     * @param defaultImageId  默认图片
     * @param setCircleBorder 设置圆形边角
     */
    public void loadCircleNetImg(String setName, String tblName, String rowId,
                                 int pictureType, ImageView imageView, Drawable defaultImageId, boolean setCircleBorder) {
        // 设置tag
        setImgTag(imageView, setName, tblName, rowId, defaultImageId, true, setCircleBorder, 0);
        //传递参数给thread线程，进行图片处理
        NetImgRunable runable = new NetImgRunable(setName, tblName, rowId,
                pictureType, imageView, handler, imageHelper, lruCacheHelper, diskLruCacheHelper,
                true, setCircleBorder);
        // 线程池里面添加线程任务
        imgThreadPool.execute(runable);
    }

    /**----------------------------------------------------------获取网络图片监听-----------------------------------------------------------------------*/
    /**
     * 下载图片的接口
     */
    public interface onLoadNetImgListener {
        /**
         * Called on the Handler's thread with the bitmap of a getNetImg request, even when no view
         * shows it.
         */
        void onResult(Bitmap bitmap);
    }

    /**
     * Called on the Handler's thread just before the bitmap is set on a view that still carries
     * the request's key.
     */
    public interface onGetNetImgListener {
        void onSuccess();
    }

    /**
     * 添加图片下载加载的回调
     */
    public void getNetImg(String setName, String tblName, String rowId,
                          int pictureType, int width, int height,
                          onLoadNetImgListener onLoadNetImgListener) {
        // getNetImg tags no view; the key only routes the result to the listener, and a second
        // request for the same key replaces the earlier listener.
        String url = createTagUrl(setName, tblName, rowId, false, false, 0);
        hashMap.put(url, onLoadNetImgListener);
        // The runnable is built without an ImageView but with the requested width and height, so
        // the Handler can deliver its result only through the listener.
        NetImgRunable runnable = new NetImgRunable(setName, tblName,
                rowId, pictureType, handler, imageHelper, lruCacheHelper, diskLruCacheHelper,
                width, height);
        imgThreadPool.execute(runnable);
    }

    /**-----------------------------------------------------------------------------------------*/
    /**
     * 加载图片
     *
     * @param loadType    加载的类型，可在工具类中设置
     * @param setName     数据集名称
     * @param tblName     数据表名称
     * @param rowId       行id
     * @param pictureType 图片下载类型
     * @param imageView   图片加载完成显示的控件
     */
    public void loadNetImg(LoadType loadType, String setName, String tblName, String rowId,
                           int pictureType, ImageView imageView) {
        // No placeholder is set, so the view keeps its previous image until the result arrives;
        // the tag still stops a stale result from showing after the view is reused.
        imageView.setTag(createTagUrl(setName, tblName, rowId, false, false, 0));
        //传递参数给thread线程，进行图片处理
        NetImgRunable runable = new NetImgRunable(loadType, setName, tblName,
                rowId, pictureType, imageView, handler, imageHelper,
                lruCacheHelper, diskLruCacheHelper);
        // 线程池里面添加线程任务
        imgThreadPool.execute(runable);
    }

    /**
     * 加载图片,默认采用一般的方式
     *
     * @param setName     数据集名称
     * @param tblName     数据表名称
     * @param rowId       行id
     * @param pictureType 图片下载类型
     * @param imageView   图片加载完成显示的控件
     */
    public void loadNetImg(String setName, String tblName, String rowId,
                           int pictureType, ImageView imageView) {
        // Like the overload above, but without a LoadType for the runnable.
        imageView.setTag(createTagUrl(setName, tblName, rowId, false, false, 0));
        //传递参数给thread线程，进行图片处理
        NetImgRunable runable = new NetImgRunable(setName, tblName,
                rowId, pictureType, imageView, handler, imageHelper, lruCacheHelper, diskLruCacheHelper);
        // 线程池里面添加线程任务
        imgThreadPool.execute(runable);
    }

    /**
     * 根据创建图片的唯一方式
     *
     * @param setName     数据集名称
     * @param tblName     数据表名称
     * @param rowId       行id
     * @param setCircle   设置圆形
     * @param borderFlag  设置边框
     * @param roundRadius 设置圆角弧度大小
     */
    private String createTagUrl(String setName, String tblName, String rowId,
                                boolean setCircle, boolean borderFlag, int roundRadius) {
        StringBuilder builder = new StringBuilder();
        // Each "\\" in the source is one backslash separator, the same one deleteCacheWithUrl and
        // deleteCache use.
        builder.append(setName).append("\\").append(tblName);
        builder.append("\\").append(rowId);
        builder.append("\\");
        // Circle wins over roundRadius, and borderFlag only matters for circles. Example: A, B, 7
        // with setCircle true and borderFlag false gives A\B\7\circle_false; with roundRadius 8 it
        // gives A\B\7\round_radius, the same key as radius 16, since the radius is not part of it;
        // with neither, A\B\7\original.
        if (setCircle) {
            builder.append("circle_").append(borderFlag);
        } else if (roundRadius > 0) {
            builder.append("round_radius");
        } else {
            builder.append("original");
        }
        return builder.toString();
    }
}
