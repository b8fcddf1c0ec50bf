/*
 * Full-screen image pager that shows the shared path list Bimp.showList, lets the user tick images
 * into the shared selection map Bimp.mHashMap, and then sends or confirms them. onCreate reads the
 * extras first because refreshBottomBar uses flag and dirName. In flag-1 mode refreshBottomBar
 * rebuilds showList and resets Bimp.position, and it runs before refreshPageState and initPager
 * read them. Paging keeps Bimp.position current, and the select, clip and page-state code all
 * index with it. Sending walks the selection, drops invalid images, in chat mode posts each one as
 * a message, and broadcasts the chosen paths before finishing.
 */
package com.example.netvmeet.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.imagecheckdemo.Bimp;
import com.example.netvmeet.R;
import com.example.netvmeet.adpter.MsgImgViewPagerAdapter;
import com.example.netvmeet.clip.PhotoClipActivity;
import com.example.netvmeet.imgTools.ImgTools;
import com.example.netvmeet.msg.util.MsgData;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.tool.FileTool;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class ViewPagerActivity extends BaseActivity {

    private ViewPager viewPager;
    private ImageView selectImage;
    private RelativeLayout bottomLayout;
    private MsgImgViewPagerAdapter adapter;
    private String dirName;
    /**
     * False only in flag-1 browse mode; handed to the adapter when the pager is built.
     */
    private boolean selectable = true;
    /**
     * currentIndex changes only in onPageSelected, and the share action reads it rather than
     * Bimp.position.
     */
    private int currentIndex = 0, flag = 0;
    private String tag = "ViewPagerActivity11";
    private String mac;
    private boolean isMsgChat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.view_pager_activity);
        getActionBar().hide();

        readIntentExtras();
        initViews();
        refreshBottomBar();
        refreshPageState();
        initPager();
    }

    /**
     * Shows "n/total" in the title and the tick icon for the current page, e.g. position 2 of 5
     * shows "3/5". With an empty list the counter shows the raw position over 0, and fPath keeps
     * "errorImg", so the map lookup checks that text instead of a real path.
     */
    private void refreshPageState() {
        String fPath = "errorImg";

        if (Bimp.showList.size() > 0) {
            t_back_text.setText(Bimp.position + 1 + "/" + Bimp.showList.size());
            fPath = Bimp.showList.get(Bimp.position);
        } else {
            t_back_text.setText(Bimp.position + "/" + Bimp.showList.size());
        }

        if (!Bimp.mHashMap.containsKey(fPath)) {
            selectImage.setImageResource(R.drawable.noselectbutton);
        } else {
            selectImage.setImageResource(R.drawable.selectbutton);
        }
    }

    /**
     * flag == 1  只显示图片列表，不提供选择和发送操作。
     * flag == 2  按钮显示为确认。
     * flag 为其他值时用于发送图片。
     */
    private void refreshBottomBar() {
        // In browse mode the list is replaced by the files of userDataDir + dirName in
        // FileTool.listSorted order, and paging restarts at the first page. Selection, the bottom
        // bar and the button are hidden.
        if (flag == 1) {
            t_head.setVisibility(View.VISIBLE);
            t_head.setBackgroundResource(R.drawable.picture_share);
            Bimp.position = 0;
            selectable = false;

            String path = MyApplication.userDataDir + dirName;
            File file = new File(path);
            Bimp.showList.clear();
            if (file.exists()) {
                List<File> files = FileTool.listSorted(file);
                if (files != null) {
                    for (File fItem : files) {
                        Bimp.showList.add(fItem.getAbsolutePath());
                    }
                } else {
                    // When the directory cannot be listed or does not exist, the list gets one
                    // fixed entry, so it is never empty in this mode.
                    Bimp.showList.add("2131165282");
                }
            } else {
                Bimp.showList.add("2131165282");
            }
            bottomLayout.setVisibility(View.GONE);
            btn_ok.setVisibility(View.GONE);
        } else if (flag == 2) {
            btn_ok.setVisibility(View.VISIBLE);
            // The label counts the current selection, e.g. 3 ticked images give the ensure text
            // followed by "(3) ".
            btn_ok.setText(getString(R.string.ensure) + "(" + Bimp.mHashMap.size() + ") ");
        } else {
            btn_ok.setVisibility(View.VISIBLE);
            btn_ok.setText(getString(R.string.send) + "(" + Bimp.mHashMap.size() + ") ");
        }
    }

    private void initViews() {
        selectImage = (ImageView) findViewById(R.id.iv_select);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout_leftview_container);
        TextView clip = (TextView) findViewById(R.id.clip);
        clip.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewPager_content);
        viewPager.setBackgroundColor(Color.BLACK);
        selectImage.setOnClickListener(this); //选中与不选中事件监听
    }

    private void readIntentExtras() {
        dirName = this.getIntent().getStringExtra("dirName");
        flag = this.getIntent().getIntExtra("flag", 0);
        mac = getIntent().getStringExtra("mac");
        isMsgChat = getIntent().getBooleanExtra("isMsgChat", false);
    }

    private void initPager() {
        // The adapter gets the same pager and bottom layout this activity holds, plus selectable
        // for browse mode.
        adapter = new MsgImgViewPagerAdapter(ViewPagerActivity.this, viewPager, bottomLayout, selectable);
        viewPager.setAdapter(adapter);
        // 更新界面
        viewPager.setCurrentItem(Bimp.position);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Keeping Bimp.position in step lets toggleSelect, the clip action and
                // refreshPageState act on the visible page.
                Bimp.position = arg0;
                currentIndex = arg0;
                //更新页面状态
                refreshPageState();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_ok:   //确认/发送按钮
                sendSelected();
                break;
            case R.id.clip:  //剪辑当前图片
                // The clip screen gets the current path and comes back through request code 2468,
                // which onActivityResult checks.
                String fPath = Bimp.showList.get(Bimp.position);
                Intent intent = new Intent(ViewPagerActivity.this, PhotoClipActivity.class);
                intent.putExtra("path", fPath);
                startActivityForResult(intent, 2468);
                break;
            case R.id.iv_select:
                toggleSelect();
                break;
            case R.id.t_head:  //分享当前图片
                // Sharing decodes the file into a bitmap, inserts it into the MediaStore images
                // collection and shares the returned content URI. If decoding or insertion gives
                // null, nothing is shared.
                String picPath = Bimp.showList.get(currentIndex);
                File file = new File(picPath);
                if (file != null && file.exists() && file.isFile()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    String inserted = bitmap == null ? null : MediaStore.Images.Media.insertImage(
                            getContentResolver(), bitmap, null, null);
                    if (inserted != null) {
                        Uri uri = Uri.parse(inserted);
                        ImgTools.shareImage(uri, ViewPagerActivity.this);
                    }
                }
                break;
        }
    }

    /**
     * In chat mode a mac that is null, empty or the literal text "null" gives no recipient, so the
     * screen closes without sending anything.
     */
    private void sendSelected() {
        if (isMsgChat) {
            if (mac == null || mac.equals("null") || TextUtils.isEmpty(mac)) {
                finish();
                return;
            }
        }

        int count = 0;
        // The first pass drops selected paths that ImgTools.isInvalidImage rejects and counts them
        // for the toast, e.g. 5 selected with 2 invalid shows a hint with 2 and leaves 3.
        Iterator<String> iterator = Bimp.mHashMap.keySet().iterator();
        while (iterator.hasNext()) {
            String fPath = iterator.next();
            if (ImgTools.isInvalidImage(fPath)) {
                count++;
                iterator.remove();
                Bimp.mHashMap.remove(fPath);
            }
        }
        if (count > 0) {
            Toast.makeText(ViewPagerActivity.this, getString(R.string.showImg_bad_hint1) + count + getString(R.string.showImg_bad_hint2), Toast.LENGTH_SHORT).show();
        }
        // If nothing is left to send, the screen just closes.
        if (Bimp.mHashMap.size() == 0) {
            finish();
            return;
        }
        // Records in SocketUtil.fileCountMap how many files go out for dirName.
        SocketUtil.fileCountMap.put(dirName, Bimp.mHashMap.size());

        // The second pass joins every path into a comma-terminated list, e.g. "a.jpg,b.jpg,". In
        // chat mode it also sends each image with a millisecond timestamp string.
        long maxTime = 0;
        long cuTime;
        StringBuilder tempList = new StringBuilder();
        Iterator<String> iterator1 = Bimp.mHashMap.keySet().iterator();
        while (iterator1.hasNext()) {
            String fPath = iterator1.next();
            tempList.append(fPath);
            tempList.append(",");

            if (!isMsgChat) {
                continue;
            }
            cuTime = System.currentTimeMillis();
            // Two images in the same millisecond would share a timestamp, so the loop sleeps 1 ms
            // and reads the clock again. maxTime holds the previous message's time.
            if (cuTime == maxTime) {
                // 保证每条消息的时间戳不同
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                cuTime = System.currentTimeMillis();
            }
            MsgData.sendImage(fPath, dirName, "" + cuTime, mac);
            maxTime = cuTime;
        }
        Intent intent = new Intent();
        // The broadcast carries the remaining count, the directory and the path list, and then the
        // screen closes.
        intent.setAction("ViewPagerAcivity_finish_ShowImageActivtiy");
        intent.putExtra("dirCount", Bimp.mHashMap.size());
        intent.putExtra("dirName", dirName);
        intent.putExtra("imgpath", tempList.toString());
        sendBroadcast(intent);
        finish();
    }

    /**
     * Flips the current page's path in the selection map and updates the tick icon and the button
     * count. Only in flag 2 does ticking, not unticking, also call MsgData.sendPhoto with
     * "maintainImg/" plus dirName.
     */
    private void toggleSelect() {
        //对应的item是否已经被选中了  这是指的当前的position
        String fPath = Bimp.showList.get(Bimp.position);   //选中的
        if (!Bimp.mHashMap.containsKey(fPath)) {
            Bimp.mHashMap.put(fPath, true);
            selectImage.setImageResource(R.drawable.selectbutton);

            if (flag != 0) {
                if (flag == 2) {
                    MsgData.sendPhoto("maintainImg/" + dirName, fPath, "");
                }
            }
        } else {
            Bimp.mHashMap.remove(fPath);
            selectImage.setImageResource(R.drawable.noselectbutton);
        }
        if (flag == 2) {
            btn_ok.setText(getString(R.string.ensure) + "(" + Bimp.mHashMap.size() + ") ");
        } else {
            btn_ok.setText(getString(R.string.send) + "(" + Bimp.mHashMap.size() + ") ");
        }
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful clip the pages are redrawn so the edited image shows.
        if (2468 == requestCode && resultCode == RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

}
