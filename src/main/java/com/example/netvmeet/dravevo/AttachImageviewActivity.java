/*
 * Shows one attachment image, picking its source from the "type" extra. The OA, baoxiao and DJ
 * types, and the final fallback, decode a file with ".pdf" appended under external storage. The
 * other named types decode bytes from one of the MyApplication caches, keyed by dbName plus
 * fileName. The branches are tested in order with contains, so a type that matches several names
 * takes the first matching branch. The header shows the URL-decoded file name. The two deletion
 * helpers remove a directory tree depth-first and report each failure with a toast.
 */
package com.example.netvmeet.dravevo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.service.MyApplication;

import java.io.File;
import java.net.URLDecoder;

public class AttachImageviewActivity extends BaseActivity {
    private ImageView imgShow;
    private String id;
    private String fileName;
    private File file;
    private String path;
    private String format;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acticity_show_image);
        imgShow = (ImageView) findViewById(R.id.attach_imgview);
        Intent intent = this.getIntent();
        // fileName, id and type all come from the launching intent. type must be non-null, because
        // every branch calls contains on it.
        fileName = intent.getStringExtra("fileName");
        id = intent.getStringExtra("id");
        type = intent.getStringExtra("type");
        // The NEWOA and SPOA exclusions keep those types off the file path. For example, "NEWOA"
        // contains "OA" but goes on to the NEWOA cache branch. A type "OA" with id "7" and
        // fileName "a" reads <external storage>/OA/7/a.pdf.
        if (type.contains("OA") && !type.contains("NEWOA") && !type.contains("SPOA")) {
            path = Environment.getExternalStorageDirectory() + "/OA/" + id + "/" + fileName + ".pdf";
            // decodeFile returns null when the file is absent or can't be decoded, so the
            // ImageView is then given no bitmap.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            imgShow.setImageBitmap(bitmap);
        } else if(type.contains("baoxiao")){
            // baoxiao files sit directly under /BX/ with no id folder, saved with .pdf appended
            path = Environment.getExternalStorageDirectory() + "/BX/" +  fileName + ".pdf";
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            imgShow.setImageBitmap(bitmap);
        }
        else if(type.contains("DJ")){
            // DJ files are looked up flat under /DJ/ in the same way as baoxiao, so id plays no
            // part in this path.
            path = Environment.getExternalStorageDirectory() + "/DJ/" +  fileName+ ".pdf";
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            imgShow.setImageBitmap(bitmap);
        }
        else if (type.contains("Email1")){
            // Each cache branch skips decoding when its cache is null, which leaves the view
            // empty. Otherwise the entry for the key must exist, since bytes.length is read at
            // once.
            if(MyApplication.attachmentCache != null){
                String  dbName = intent.getStringExtra("dbName");
                // The key is a plain concatenation: dbName "mail" and fileName "p.png" give
                // "mailp.png", and it must match the key the bytes were stored under.
                String key = dbName + fileName;
                byte[] bytes = MyApplication.attachmentCache.get(key);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                imgShow.setImageBitmap(bitmap);
            }
        }
        else if (type.contains("NEWOA")){
            if(MyApplication.fileCache != null){
                String  dbName = intent.getStringExtra("dbName");
                String key = dbName + fileName;
                byte[] bytes = MyApplication.fileCache.get(key);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                imgShow.setImageBitmap(bitmap);
            }
        }
        else if (type.contains("ERP")){
            if(MyApplication.pictureCache != null){
                String  dbName = intent.getStringExtra("dbName");
                String key = dbName + fileName;
                byte[] bytes = MyApplication.pictureCache.get(key);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                imgShow.setImageBitmap(bitmap);
            }
        }
        else if (type.contains("OA") && !type.contains("SPOA")){
            if(MyApplication.photoCache != null){
                String  dbName = intent.getStringExtra("dbName");
                String key = dbName + fileName;
                byte[] bytes = MyApplication.photoCache.get(key);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                imgShow.setImageBitmap(bitmap);
            }
        }
        else if (type.contains("NEWERP")){
            if(MyApplication.pictureCache != null){
                String  dbName = intent.getStringExtra("dbName");
                String key = dbName + fileName;
                byte[] bytes = MyApplication.pictureCache.get(key);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                imgShow.setImageBitmap(bitmap);
            }
        }
        else if (type.contains("SPEmail")){
            if(MyApplication.iconCache != null){
                String  dbName = intent.getStringExtra("dbName");
                String key = dbName + fileName;
                byte[] bytes = MyApplication.iconCache.get(key);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                imgShow.setImageBitmap(bitmap);
            }
        }
        else if (type.contains("SPOA")){
            // SPOA types skip the first branch because of its SPOA exclusion, and reach this
            // thumbCache lookup.
            if(MyApplication.thumbCache != null){
                String  dbName = intent.getStringExtra("dbName");
                String key = dbName + fileName;
                byte[] bytes = MyApplication.thumbCache.get(key);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                imgShow.setImageBitmap(bitmap);
            }
        }
        else {
            // A type matching none of the names is read as an Email attachment: <external
            // storage>/Email/<id>/<fileName>.pdf.
            path = Environment.getExternalStorageDirectory() + "/Email/" + id + "/" + fileName + ".pdf";
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            imgShow.setImageBitmap(bitmap);
        }
        // fileName is used as received in paths and cache keys, but is shown decoded. For example,
        // "a%20b" or "a+b" is titled "a b".
        t_back_text.setText(URLDecoder.decode(fileName));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Deletes a directory tree depth-first. Files go through deleteSingleFile and subdirectories
     * through recursion, then the directory itself is removed. The first failing child stops the
     * loop and yields false after a toast. A separator is appended first, so "/x/y" and "/x/y/"
     * are treated alike.
     */
    private boolean deleteDirectory(String filePath) {
        boolean flag = false;
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        // A missing path, or a path that is a plain file, is rejected before anything is deleted.
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            Toast.makeText(getApplicationContext(), "删除目录失败：" + filePath + "不存在！", Toast.LENGTH_SHORT).show();
            return false;
        }
        flag = true;
        File[] files = dirFile.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                flag = deleteSingleFile(file.getAbsolutePath());
                if (!flag) break;
            } else if (file.isDirectory()) {
                flag = deleteDirectory(file.getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) {
            Toast.makeText(getApplicationContext(), "删除目录失败！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (dirFile.delete()) {
            Log.e("--Method--", "Copy_Delete.deleteDirectory: 删除目录" + filePath + "成功！");
            return true;
        } else {
            Toast.makeText(getApplicationContext(), "删除目录：" + filePath + "失败！", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Returns true only when the path names an existing regular file and delete succeeds. A
     * missing file counts as a failure and gets its own toast.
     */
    private boolean deleteSingleFile(String filePath$Name) {
        File file = new File(filePath$Name);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                Log.e("--Method--", "Copy_Delete.deleteSingleFile: 删除单个文件" + filePath$Name + "成功！");
                return true;
            } else {
                Toast.makeText(getApplicationContext(), "删除单个文件" + filePath$Name + "失败！", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Toast.makeText(getApplicationContext(), "删除单个文件失败：" + filePath$Name + "不存在！", Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
