/*
 * Builds a center-cropped thumbnail of the image at path at the requested size, saves it as JPEG
 * to the File passed to execute, and on success hands the ImageView and tag to the listener on the
 * UI thread. The bounds-only decode rejects paths that do not decode as images before any pixels
 * are read. Every failure returns false, so the listener is only called after a write.
 */
package com.example.netvmeet.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.example.netvmeet.util.OnSelectedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 生成缩略图并保存到指定文件
 */
public class ThumbAsyncTask extends AsyncTask<File,Void,Boolean> {

    private String path;
    private int reqWidth;
    private int reqHeight;
    private ImageView imageView;
    private String imageTag;
    private OnSelectedListener listener;

    public ThumbAsyncTask(String path,int reqWidth,int reqHeight,ImageView imageView,String imageTag,OnSelectedListener listener){
        this.path = path;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.imageView = imageView;
        this.imageTag = imageTag;
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // The listener runs only when the thumbnail was written and both the listener and the view
        // were supplied.
        if(aBoolean && listener!=null && imageView!=null){
            listener.onSelected(imageView, imageTag);
        }
    }

    @Override
    protected Boolean doInBackground(File... voids) {
        // The destination comes from the execute argument, while path names the source image.
        File thumb = voids[0];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if(options.outWidth<=0 || options.outHeight<=0){
            System.out.println("1111==="+path);
            return false;
        }

        options.inJustDecodeBounds = false;
        int h = options.outHeight;
        int w = options.outWidth;
        // The sample size is the smaller of the two integer ratios, so the decoded image stays at
        // least as large as the request on one side before cropping. Example: 4000x3000 to 200x200
        // gives ratios 20 and 15 and requests 15; an image smaller than the request gives 0, which
        // is raised to 1.
        int wR = w / reqWidth;
        int hR = h / reqHeight;
        int rs = wR < hR ? wR : hR;
        options.inSampleSize = rs <= 0 ? 1 : rs;

        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // extractThumbnail scales and center-crops to exactly reqWidth by reqHeight and recycles
        // the decoded input; a null decode yields null here and the task returns false.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, reqWidth, reqHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        if(bitmap==null){
            return false;
        }

        if(!thumb.getParentFile().exists()){
            thumb.getParentFile().mkdirs();
        }
        if(!thumb.exists()){
            try {
                thumb.createNewFile();
            } catch (IOException e) {
                return false;
            }
        }

        FileOutputStream out;
        try {
            out = new FileOutputStream(thumb);
            if(out!=null){
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            }else {
                return false;
            }
        } catch (IOException e) {
            return false;
        }

        return true;
    }
}
