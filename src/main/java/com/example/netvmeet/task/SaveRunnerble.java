/*
 * Runnable that writes a bitmap to a path as JPEG at quality 70, creating the parent folders and
 * the file first, and then recycles the bitmap, so the caller must not use that bitmap after the
 * runnable has run.
 */
package com.example.netvmeet.task;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存bitmap
 *
 */

public class SaveRunnerble implements Runnable {
    private Bitmap bitmap;
    private String path;
    public SaveRunnerble(Bitmap bitmap,String path){
        this.bitmap = bitmap;
        this.path = path;
    }

    @Override
    public void run(){
        saveBitmap(bitmap,path);
    }

    private void saveBitmap(Bitmap bitmap,String path){
        File file = new File(path);
        FileOutputStream out = null;
        try{
            if(!file.exists()){
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out)) {
                out.flush();
                out.close();
            }
        }catch(IOException e){
            // 保存失败时仅回收bitmap
        }finally {
            // Recycling in finally releases the pixel memory even when an IOException interrupts
            // the write.
            if(bitmap!=null) bitmap.recycle();
        }
    }
}
