/*
 * Builds a group icon from up to nine member avatars. The background step starts a chain of avatar
 * loads from the last MAC back to the first, where each load's callback appends its bitmap to a
 * shared list and then starts the next load. saveGroupIcon turns whatever the list holds into a
 * collage and writes it as the group's jpg under the epuserlist directory.
 */
package com.example.netvmeet.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.example.myImageutil.ImageShowUtil;
import com.example.netvmeet.callback.BitmapListListener;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.Helper4Image;
import com.fentara.netsocket.bean.PathType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 创建组头像
 * 本类是根据群成员的mac地址取出用户的头像并生成一张图片保存在本地
 *
 */
public class WriteGroupIconAysncTask2 extends AsyncTask<String, Void, ArrayList<Bitmap>> {
    /**
     * Holds at most the first nine MACs from the constructor string; it stays null for an empty
     * string, which makes doInBackground return at once.
     */
    private String[] macArray;
    private int lastIndex;
    /**
     * The same list object is passed down the load chain and appended to by each callback, and the
     * listener assigns it back to this field.
     */
    private ArrayList<Bitmap> bitmaps;
    private String groupId;

    public WriteGroupIconAysncTask2() {
    }

    public WriteGroupIconAysncTask2(String macs, String groupId) {
        this.groupId = groupId;
        bitmaps = new ArrayList<>();
        if (TextUtils.isEmpty(macs)) return;
        String[] temp = macs.split(",");
        if (temp.length > 9) {
            macArray = Arrays.copyOfRange(temp, 0, 9);
        } else {
            macArray = Arrays.copyOfRange(temp, 0, temp.length);
        }
    }

    @Override
    protected ArrayList<Bitmap> doInBackground(String... params) {
        if (macArray == null || macArray.length <= 0) return null;
        // Starting at the last index means the first member is loaded last; with three MACs the
        // order is 2, 1, 0.
        lastIndex = macArray.length - 1;
        loadIconsRecursive(lastIndex, bitmaps, new BitmapListListener() {
            @Override
            public void onBitmaps(ArrayList<Bitmap> bs) {
                bitmaps = bs;
            }
        });
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Bitmap> list) {
        super.onPostExecute(list);
        // Uses the field rather than the argument, because doInBackground always returns null.
        saveGroupIcon(bitmaps);
    }

    // 从后往前依次加载成员头像
    private void loadIconsRecursive(final int index, final ArrayList<Bitmap> temp, final BitmapListListener listener) {
        String value = macArray[index];
        ImageShowUtil.getInstance().getNetImg("BASE", "epuserlist", value, PathType.pub.value(), 100, 100, new ImageShowUtil.onLoadNetImgListener() {
            @Override
            public void onResult(Bitmap bitmap) {
                int nextIndex = index - 1;
                // A member without an avatar comes back as null and is left out of the collage.
                if (bitmap != null) temp.add(bitmap);
                listener.onBitmaps(temp);
                // onPostExecute saves once the first load has only started, so the icon is saved
                // again when the last avatar, the first member's, is in.
                if (nextIndex < 0) {
                    saveGroupIcon(temp);
                    return;
                }
                loadIconsRecursive(nextIndex, temp, listener);
            }
        });
    }

    /**
     * Makes a collage of the bitmaps with Helper4Image and writes it as JPEG at quality 100 to the
     * groupId file, creating the folder and file when needed. Errors while creating, opening or
     * closing the file are caught without further action, so callers get no signal of a failed
     * write.
     */
    private void saveGroupIcon(ArrayList<Bitmap> temp) {
        Bitmap collage = Helper4Image.makeCollage(temp);
        FileOutputStream iconOut = null;
        String dirPath = MyApplication.userDataDir + "Data/rows/BASE/epuserlist/";
        File iconFile = new File(dirPath + groupId + ".jpg");
        try {
            if (!iconFile.exists()) {
                if (!iconFile.getParentFile().exists()) {
                    iconFile.getParentFile().mkdirs();
                }
                try {
                    iconFile.createNewFile();
                } catch (IOException e) {
                }
            }
            iconOut = new FileOutputStream(iconFile);
            collage.compress(Bitmap.CompressFormat.JPEG, 100, iconOut);
        } catch (FileNotFoundException e) {
        } finally {
            try {
                if (iconOut != null) {
                    iconOut.flush();
                    iconOut.close();
                }
            } catch (IOException e) {
            }
        }
    }

}
