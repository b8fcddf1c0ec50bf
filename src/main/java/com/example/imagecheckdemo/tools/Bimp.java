/*
 * Holds the same static picture state and Universal Image Loader setup as the other Bimp, but with
 * an unordered HashMap and a much larger memory size cap; initImageLoader must run once, after the
 * screen width is known and before any display call.
 */
package com.example.imagecheckdemo.tools;

import android.app.Application;
import android.content.Context;

import com.example.netvmeet.service.MyApplication;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.HashMap;
import java.util.LinkedList;

/**
 *
 * 图片的缓存类
 */
public class Bimp extends Application {
	public static String filenameAndPath = "1";
	/**
	 * HashMap gives no iteration order, so code walking mHashMap cannot rely on the order in which
	 * paths were added.
	 */
	public static HashMap<String, Boolean> mHashMap = new HashMap<String, Boolean>();
	public static LinkedList<String> showList = new LinkedList<String>();
	public static LinkedList<String> photolist = new LinkedList<String>();
	public static int position = 0;


	/**
	 * 初始化图片的loader
	 */
    public static void initImageLoader(Context mContext){
    	StorageUtils.getOwnCacheDirectory(mContext, "qebb/imageloader/Cache");
    	  // Memory bitmaps are capped at screen width minus 200 per side, e.g. 1080 gives 880;
    	  // MyApplication.metricsWidth must already be set, or the cap goes to zero or below.
    	  ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)  
          .threadPriority(9)
          .denyCacheImageMultipleSizesInMemory()
          .threadPoolSize(2)
          .memoryCache(new WeakMemoryCache())
          .memoryCacheExtraOptions(MyApplication.metricsWidth-200, MyApplication.metricsWidth-200) // max
          .imageDownloader(new BaseImageDownloader(mContext, 10 * 1000, 30 * 1000))
          .build();  
    
          // The library ignores a second init on an already initialized ImageLoader, so whichever
          // Bimp initializes first decides the configuration.
          ImageLoader.getInstance().init(config);  
    }
    

}
