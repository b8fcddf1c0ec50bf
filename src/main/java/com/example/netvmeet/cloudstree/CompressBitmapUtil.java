/*
 * Loads an image file at reduced size in two decodes. The first reads only the bounds, which are
 * used to compute a sample size against a 480×800 target. The second decodes the pixels at that
 * sample size.
 */
package com.example.netvmeet.cloudstree;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class CompressBitmapUtil {
 
	/**
	 * 计算压缩的比例
	 */
	public static int calculateInSampleSize(BitmapFactory.Options opt, int reqWidth,
			int reqHeight) {
		int sampleSize = 1;// 默认不压缩
		// opt中存储的压缩前的图片的宽高
		int srcHeight = opt.outHeight;
		int srcWidth = opt.outWidth;
		// Rounds each ratio and uses the smaller one. For example, a 2000-wide, 3000-tall source
		// gives a height ratio of round(3.75) = 4 and a width ratio of round(4.17) = 4, so the
		// sample size is 4.
		if (srcHeight > reqHeight || srcWidth > reqWidth) {
			// 计算宽高的压缩比例
			int heightRatio = Math.round((float) srcHeight / (float) reqHeight);
			int widthRatio = Math.round((float) srcWidth / (float) reqWidth);
			// 选择宽和高中的最小比例值，作为采样率，即sampleSize
			sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return sampleSize;
	}
 
	/**
	 * 从文件路径加载压缩后的图片
	 */
	public static Bitmap decodeSampled(String path) {
		// decode图片之前，设置opt的 inJustDecodeBounds = true;用来decode图片的压缩参数
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call fills outWidth and outHeight in opt; its returned
		// bitmap is not used.
		BitmapFactory.decodeFile(path, opt);
		// 参数opt中已经包含了原始图片的宽高可以根据宽高计算压缩参数
		opt.inSampleSize = calculateInSampleSize(opt, 480, 800);
		// 压缩参数已经配置好，decode图片
		opt.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
		return bitmap;
	}
}
