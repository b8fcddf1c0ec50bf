/*
 * Shows an image file from local storage in an ImageView through the shared ImageLoader, which
 * must already be initialized, using one drawable for the loading, empty-uri and failure states.
 */
package com.example.imagecheckdemo;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class ImageDownLoader {
 
	public static void showLocationImage(String uriStr,ImageView imageView,int defaultImageId){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(defaultImageId).showImageForEmptyUri(defaultImageId)
		.showImageOnFail(defaultImageId).cacheInMemory(true)
		.cacheOnDisk(false).considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(true).build();
		String uri = ImageDownloader.Scheme.FILE.wrap(uriStr);
		ImageLoader.getInstance().displayImage(uri, imageView, options);
   }
}
