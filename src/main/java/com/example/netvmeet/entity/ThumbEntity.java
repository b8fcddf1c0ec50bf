/*
 * Holds the three values needed to load one file's thumbnail: the file, the async task doing the
 * work and the listener passed along with it.
 */
package com.example.netvmeet.entity;

import com.example.netvmeet.task.ThumbAsyncTask;
import com.example.netvmeet.util.OnSelectedListener;

import java.io.File;

/**
 * 文件缩略图加载实体类
 */
public class ThumbEntity {
	public ThumbAsyncTask task;
	public File file;
	public OnSelectedListener helper;

	public ThumbEntity(ThumbAsyncTask task, File F,
			OnSelectedListener onSelectedListener) {
		this.task = task;
		this.file = F;
		this.helper = onSelectedListener;
	}

}
