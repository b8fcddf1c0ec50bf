/*
 * Decodes an image from a file path or from raw bytes at a reduced sample size, applies the
 * entity's rotation, re-encodes it as JPEG and writes it to the entity's save path. The background
 * step does all the work and reports the entity through the callback from the worker thread, not
 * through onPostExecute. Both decoders read the bounds first and then decode with a power-of-two
 * sample size, so full-size pixels are never loaded. A quality loop lowers JPEG quality in steps
 * of 5 from 90 until the encoded size falls under about 150 KB.
 */
package com.example.netvmeet.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;

import com.example.netvmeet.entity.BitmapEntity;
import com.example.netvmeet.imgTools.ImgTools;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.tool.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 压缩图片，并保存在本地
 *
 */

public class CompressBitmapAsync extends AsyncTask<BitmapEntity, Void, Boolean> {
    /**
     * Gets onSuccess after the file is written and onFailure when the encoder reports failure or
     * an IOException occurs, both on the background thread; when no bitmap can be decoded, neither
     * is called.
     */
    private ResultCallback<BitmapEntity> callback;

    public CompressBitmapAsync(ResultCallback<BitmapEntity> callback){
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(Boolean isSuccessed) {
        super.onPostExecute(isSuccessed);
    }

    @Override
    protected Boolean doInBackground(BitmapEntity... entitys) {
        // Only the first entity passed to execute is processed; any others are ignored.
        BitmapEntity bitmapEntity = entitys[0];
        compressAndSave(bitmapEntity);
        return null;
    }

    private void compressAndSave(BitmapEntity entity){
        Bitmap bitmap;
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // A source path takes precedence over raw data; file decoding targets the screen metrics
        // held in MyApplication, byte decoding a fixed 720x1280.
        if(entity.srcPath!=null){
            bitmap = decodeSampledFile(entity.srcPath);
        }else{
            // With neither a path nor data there is nothing to decode, and the method returns
            // without calling back.
            if(entity.data==null) return;
            int reqWidth = 720;
            int reqHeight = 1280;
            bitmap = decodeSampledBytes(entity.data,0,entity.data.length,reqWidth,reqHeight);
        }

        // Rotation is applied after sampling, so the rotated copy is built from the already
        // reduced bitmap; the filter flag smooths the resampled pixels.
        if(entity.rotation!=0 && bitmap!=null){
            Matrix matrix = new Matrix();
            matrix.reset();
            matrix.postRotate(entity.rotation);
            bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
        }
        if(bitmap==null) return;
        // This first encode at quality 100 only serves as the size probe for the loop below.
        bitmap.compress(Bitmap.CompressFormat.JPEG,100,baos);
        try{
            File file = new File(entity.savePath);
            if(!file.exists()){
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // 逐步降低质量，直到小于150KB
            int quality = 90;
            // Sizes are compared in whole kilobytes after integer division. Example: a 400 KB
            // probe enters the loop and is re-encoded at 90; if that gives 180 KB, quality drops
            // to 85, and if 85 gives 140 KB the loop breaks with quality 85. A probe of 150 KB or
            // less skips the loop and leaves quality at 90.
            while((baos.toByteArray().length/1024)>150){
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG,quality,baos);
                if((baos.toByteArray().length/1024)<150){
                    break;
                }
                quality -= 5;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG,quality,baos);

            // The file gets its own encode at the chosen quality; the byte buffer is used only to
            // measure size.
            FileOutputStream out = new FileOutputStream(entity.savePath);
            boolean isSuccessed = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
            if(!isSuccessed){
                Tool.log("iHN.chng.com.cn","!isSuccessed");
                callback.onFailure(entity);
                return;
            }
            callback.onSuccess(entity);
        }catch(IOException e){
            callback.onFailure(entity);
        }
    }

    /**
     * Keeps doubling the sample size while half the height or half the width, divided by it, still
     * exceeds the target. Example: 4000x3000 against 720x1280 gives halves 2000 and 1500; at 1 and
     * 2 the width side is still too large, at 4 both fit, so it returns 4. Images already within
     * bounds get 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options,
                                     int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    || (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * The first pass fills only outWidth and outHeight; the second decodes pixels with the
     * computed sample size and returns null if the bytes are not a decodable image.
     */
    private Bitmap decodeSampledBytes(byte[] tempBuffer,int offset,int length,int reqWidth,int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(tempBuffer,offset,length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(tempBuffer, offset, length,
                options);
    }

    /**
     * Same two-pass decode for a file, except that the sample size comes from ImgTools with the
     * screen dimensions as the target.
     */
    private Bitmap decodeSampledFile(String imageFilePath) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imageFilePath, options);

        int inSampleSize = ImgTools.calculateInSampleSize(options, MyApplication.metricsWidth, MyApplication.metricsHeight);
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;

        Log.e("imagee", "------decode inSampleSize------ "+inSampleSize);

        return BitmapFactory.decodeFile(imageFilePath, options);
    }
}
