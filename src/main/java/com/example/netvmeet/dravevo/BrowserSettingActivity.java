/*
 * Lets the user turn a cached-attachment flag on or off and clear the cache folder for either the
 * OA area or, for any other type, the Email area. The "type" extra selects the area. For OA the
 * flag is MyApplication.flagAm, saved under "OAhuancun"; for Email it is flagAn, saved under
 * "Emailhuancun". Two switch images stand for the flag's two states, and exactly one is visible at
 * a time. Clearing asks for confirmation, blanks a stored preference string, then deletes the
 * area's folder under external storage.
 */
package com.example.netvmeet.dravevo;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Util;

import java.io.File;

public class BrowserSettingActivity extends BaseActivity{
    private ImageView iv_switch_unditurb;
    private ImageView iv_switch_diturb;
    private RelativeLayout clearCacheRow;
    /**
     * Set from the intent in onCreate. onClick and the clear dialog branch on it, so it must be
     * non-null.
     */
    private String type;
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_browser_setting);
        initView();
        Intent intent=getIntent();
        type=intent.getStringExtra("type");
        t_back_text.setText(type+"缓存设置");
        // A true flag shows the iv_switch_unditurb image and a false flag shows iv_switch_diturb.
        // For example, flagAm false with type "OA" shows only iv_switch_diturb.
        if (type.contains("OA")){
           if(MyApplication.flagAm){
                iv_switch_unditurb.setVisibility(View.VISIBLE);
                iv_switch_diturb.setVisibility(View.GONE);
            }
            else {
                iv_switch_diturb.setVisibility(View.VISIBLE);
                iv_switch_unditurb.setVisibility(View.GONE);
            }
        }else {
            if(MyApplication.flagAn){
                iv_switch_unditurb.setVisibility(View.VISIBLE);
                iv_switch_diturb.setVisibility(View.GONE);
            }
            else {
                iv_switch_diturb.setVisibility(View.VISIBLE);
                iv_switch_unditurb.setVisibility(View.GONE);
            }
        }
    }

    private void initView() {
        iv_switch_unditurb= (ImageView) findViewById(R.id.iv_switch_unditurb);
        iv_switch_diturb= (ImageView) findViewById(R.id.iv_switch_diturb);
        clearCacheRow= (RelativeLayout) findViewById(R.id.soundEnable);

        // Passing this compiles only because the activity, through BaseActivity, is a
        // View.OnClickListener. All three views are dispatched by id in onClick.
        iv_switch_unditurb.setOnClickListener(this);
        iv_switch_diturb.setOnClickListener(this);
        clearCacheRow.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // The super call lets BaseActivity handle its own views before the ids here are checked.
        super.onClick(v);
        int i = v.getId();
        // Whichever image is visible, a click flips the flag, swaps the images and saves the new
        // value. For example, flagAm true, then a click, gives flagAm false, shows
        // iv_switch_diturb and stores OAhuancun=false.
        if (i == R.id.iv_switch_diturb) {
            iv_switch_diturb.setVisibility(View.GONE);
            iv_switch_unditurb.setVisibility(View.VISIBLE);
            if (type.contains("OA")) {
                MyApplication.flagAm = !MyApplication.flagAm;
                MyApplication.mainPrefEditor.putBoolean("OAhuancun", MyApplication.flagAm);
                // commit writes the preference synchronously, so the saved value matches the
                // static flag before the click returns.
                MyApplication.mainPrefEditor.commit();
            } else {
                MyApplication.flagAn = !MyApplication.flagAn;
                MyApplication.mainPrefEditor.putBoolean("Emailhuancun", MyApplication.flagAn);
                MyApplication.mainPrefEditor.commit();
            }

        } else if (i == R.id.iv_switch_unditurb) {
            iv_switch_unditurb.setVisibility(View.GONE);
            iv_switch_diturb.setVisibility(View.VISIBLE);
            if (type.contains("OA")) {
                MyApplication.flagAm = !MyApplication.flagAm;
                MyApplication.mainPrefEditor.putBoolean("OAhuancun", MyApplication.flagAm);
                MyApplication.mainPrefEditor.commit();
            } else {
                MyApplication.flagAn = !MyApplication.flagAn;
                MyApplication.mainPrefEditor.putBoolean("Emailhuancun", MyApplication.flagAn);
                MyApplication.mainPrefEditor.commit();
            }

        } else if (i == R.id.soundEnable) {
            Util.showConfirmDialog(BrowserSettingActivity.this, "清除缓存", "清除本地缓存内容",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (type.contains("OA")) {
                                // The stored "old" string is blanked before the folder is deleted,
                                // so it is reset even if the deletion then fails.
                                SharedPreferences.Editor editor = MyApplication.mainPref.edit();
                                editor.putString("old", "");
                                editor.commit();
                                // A missing /OA folder makes deleteDirectory toast and return
                                // false, so the user sees two failure toasts.
                                if (deleteDirectory(Environment.getExternalStorageDirectory().getAbsolutePath() + "/OA")) {
                                    Toast.makeText(BrowserSettingActivity.this, "清除成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(BrowserSettingActivity.this, "清除失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else {
                                SharedPreferences.Editor editor = MyApplication.mainPref.edit();
                                editor.putString("emileOld", "");
                                editor.commit();
                                // The Email branch mirrors the OA one, with the "emileOld" key and
                                // the /Email folder.
                                if (deleteDirectory(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Email")) {
                                    Toast.makeText(BrowserSettingActivity.this, "清除成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(BrowserSettingActivity.this, "清除失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }, null);
        }
    }

    /**
     * Deletes a directory tree depth-first: files go through deleteSingleFile, subdirectories
     * through recursion, then the directory itself. The first failing child ends the walk and
     * returns false. For example, /OA holding 7/a.pdf deletes a.pdf, then /OA/7/, then /OA/.
     */
    private boolean deleteDirectory(String filePath) {
        boolean flag = false;
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            Toast.makeText(getApplicationContext(), "删除目录失败：" + filePath + "不存在！", Toast.LENGTH_SHORT).show();
            return false;
        }
        flag = true;
        File[] files = dirFile.listFiles();
        // listFiles returns null when the directory can't be listed, and this is reported as a
        // failure before the loop.
        if (files == null) {
            Toast.makeText(getApplicationContext(), "删除目录失败！", Toast.LENGTH_SHORT).show();
            return false;
        }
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
     * Succeeds only for an existing regular file whose delete returns true. A missing file is
     * treated as a failure and toasted.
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
