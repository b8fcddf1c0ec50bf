/*
 * Keeps app-wide static picture state (an ordered map of path flags, two path lists and a
 * position) and configures the shared Universal Image Loader once; initImageLoader must run before
 * any ImageLoader display call, with MyApplication.metricsWidth already measured.
 */
package com.example.imagecheckdemo;

import android.app.Application;
import android.content.Context;

import com.example.netvmeet.service.MyApplication;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 *
 * 图片的缓存类
 */
public class Bimp extends Application {
	public static String filenameAndPath = "1";
	public static LinkedHashMap<String, Boolean> mHashMap = new LinkedHashMap<String, Boolean>();
	public static LinkedList<String> showList = new LinkedList<String>();
	public static LinkedList<String> photolist = new LinkedList<String>();
	public static int position = 0;


	/**
	 * 初始化图片的loader
	 */
    public static void initImageLoader(Context mContext){
    	StorageUtils.getOwnCacheDirectory(mContext, "qebb/imageloader/Cache");
    	  // Bitmaps kept in memory are capped at a sixth of the screen width per side, e.g. 1080
    	  // gives 180, with a weak-reference memory cache, two download threads, a 10 s connect
    	  // timeout and a 30 s read timeout.
    	  ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)  
          .threadPriority(9)
          .denyCacheImageMultipleSizesInMemory()
          .memoryCache(new WeakMemoryCache())
          .memoryCacheExtraOptions(MyApplication.metricsWidth/6, MyApplication.metricsWidth/6)
          .threadPoolSize(2)
          .imageDownloader(new BaseImageDownloader(mContext, 10 * 1000, 30 * 1000)) 
          .build();  
    
          ImageLoader.getInstance().init(config);  
    }
    

}
