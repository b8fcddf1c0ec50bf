/*
 * Lets the user pick JPEG and PNG images from device storage, browse them by folder, and return
 * the chosen paths to the caller. In message chat mode it also sends each image. onCreate reads
 * the extras, builds the views and grid adapter, and clears the shared Bimp state. It then starts
 * a worker thread that queries MediaStore, fills allImagePaths and folderImages, and posts message
 * 1 so the handler builds folderBeans on the main thread. The folder popup switches Bimp.showList
 * between all paths and one folder's paths. Picks live in Bimp.mHashMap keyed by path; OK filters
 * out bad images, optionally sends the rest, and returns the batch, while a broadcast with the
 * ViewPager finish action closes the screen.
 */
package com.example.netvmeet.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.imagecheckdemo.Bimp;
import com.example.imagecheckdemo.ImageBean;
import com.example.netvmeet.R;
import com.example.netvmeet.adpter.ChildAdapter;
import com.example.netvmeet.adpter.GroupImageAdapter;
import com.example.netvmeet.imgTools.ImgTools;
import com.example.netvmeet.msg.util.MsgData;
import com.fentara.netsocket.SocketUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ShowImageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private GridView gridView;
    // 文件夹列表
    private LinkedList<ImageBean> folderBeans;
    // 所有图片列表
    private LinkedList<String> allImagePaths;
    // 文件夹中的图片,key为文件夹名（key），该文件夹下的图片为（value）
    private HashMap<String, LinkedList<String>> folderImages = new HashMap<String, LinkedList<String>>();
    private Button selectButton;// 选择文件夹按钮
    private ChildAdapter childAdapter;
    private RelativeLayout bottomNav;
    private PopupWindow popupWindow;// 上方文件夹列表框
    /**
     * Stays null until a popup is built from a nonempty folder list; showFolderPopup uses this
     * null to decide whether to build the popup or reuse it.
     */
    GroupImageAdapter groupAdapter;
    private int screenWidth;
    private int screenHeight;
    /**
     * Recipient from the sendMac extra. In chat mode a null or empty value, or the text "null",
     * makes OK close the screen without sending.
     */
    private String sendMac;
    /**
     * Named from the millisecond clock in resetSelection, so each opening gets its own batch name;
     * it goes to ChildAdapter, the preview screen, the send calls and the result.
     */
    private String dirName;// 存放发送的图片的文件夹
    /**
     * Value of the flag extra, 0 when absent, passed on unchanged to ChildAdapter and
     * ViewPagerActivity.
     */
    private int sourceFlag;
    /**
     * From the isMsgChat extra; when true, OK also stores the batch count in
     * SocketUtil.fileCountMap and calls MsgData.sendImage for each image.
     */
    private boolean msgChat;

    private ImageFinishReceiver receiver;
    /**
     * Null until the first onResume, so the receiver is registered only once however often the
     * screen resumes.
     */
    private IntentFilter filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_image_activity);
        // Extras are read first because setupAdapter hands sendMac and sourceFlag to ChildAdapter.
        readIntentExtras();
        initViews();
        initReceiver();
        // Must run before setupAdapter so ChildAdapter receives this session's dirName rather than
        // null, and so onStart counts an empty selection.
        resetSelection();
        setupAdapter();
        // The list must exist before loadImages starts, since the worker thread adds to it;
        // clearing showList drops any list left from an earlier use until the loader replaces it.
        allImagePaths = new LinkedList<String>();
        Bimp.showList.clear();
        loadImages();
    }

    private void setupAdapter() {
        childAdapter = new ChildAdapter(this, gridView, btn_ok, dirName, sendMac, sourceFlag);
        gridView.setAdapter(childAdapter);
    }

    private void resetSelection() {
        dirName = System.currentTimeMillis() + "";
        Bimp.mHashMap.clear();
    }

    private void initReceiver() {
        receiver = new ImageFinishReceiver();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // 找控件
        gridView = (GridView) findViewById(R.id.gridview_child);
        bottomNav = (RelativeLayout) findViewById(R.id.bottom_nav_relative);
        selectButton = (Button) findViewById(R.id.imageview_up_select);
        // 设置文字
        t_back_text.setText(R.string.showImg_back_text);
        btn_ok.setVisibility(View.VISIBLE);
        // 设置点击事件
        // 选择目录
        selectButton.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int viewId = v.getId();
        switch (viewId) {
            case R.id.imageview_up_select:
                showFolderPopup();
                break;
            case R.id.btn_ok:
                sendSelected();
                break;
        }

    }

    /**
     * 显示文件夹列表框
     */
    private void showFolderPopup() {
        // The first tap builds and shows the popup, and later taps reuse it. If no folders were
        // found, createPopup leaves groupAdapter null, so every tap builds the popup again.
        if (groupAdapter == null) {
            createPopup();
        } else {
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            // 在控件上方显示
            int[] location = new int[2];
            bottomNav.getLocationOnScreen(location);
            // The y value is the bar's top minus the popup height, so the popup's bottom edge
            // rests on the top of the bottom bar.
            popupWindow.showAtLocation(bottomNav, Gravity.NO_GRAVITY, location[0],
                    location[1] - popupWindow.getHeight());
        }
    }

    /**
     * 发送选中的图片
     */
    private void sendSelected() {
        // With no recipient in chat mode there is nobody to send to, so the screen closes without
        // setting a result and the caller sees RESULT_CANCELED.
        if (msgChat && (sendMac == null || sendMac.equals("null") || TextUtils.isEmpty(sendMac))) {
            finish();
            return;
        }
        // Nothing picked: close without a result.
        if (Bimp.mHashMap.size() == 0) {
            finish();
            return;
        }
        // 过滤掉被破坏的图片
        int badImgCount = 0;
        // Drops each path that ImgTools.isInvalidImage flags from the selection, counting them for
        // the toast.
        Iterator<String> iterator = Bimp.mHashMap.keySet().iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            boolean b = ImgTools.isInvalidImage(next);
            if (b) {
                badImgCount++;
                iterator.remove();
                Bimp.mHashMap.remove(next);
            }
        }
        if (badImgCount > 0) {
            // The text is hint1, the count, then hint2; two bad images give hint1 + "2" + hint2.
            Toast.makeText(this, getString(R.string.showImg_bad_hint1)
                            + badImgCount + getString(R.string.showImg_bad_hint2),
                    Toast.LENGTH_SHORT).show();
        }
        if (Bimp.mHashMap.size() == 0) {// 算上被过滤的，只有一张且为破坏图，再次判断
            finish();
            return;
        }
        // Timestamp given to the previous image, kept so two images handled in the same
        // millisecond get different values.
        long times = 0;
        StringBuilder sb = new StringBuilder();
        if (msgChat) {
            // The batch size, counted after filtering, is stored under dirName before any
            // MsgData.sendImage call is made.
            SocketUtil.fileCountMap.put(dirName, Bimp.mHashMap.size());
        }
        for (Iterator<String> iter = Bimp.mHashMap.keySet().iterator(); iter.hasNext(); ) {
            String key = iter.next();
            sb.append(key);
            // Every path is followed by a comma, as callers split on it. Paths a and b give "a,b,".
            sb.append(",");
            if (msgChat) {
                long l = System.currentTimeMillis();
                // 保证每张图片的时间戳不同
                if (l == times) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    l = System.currentTimeMillis();
                }
                times = l;
                // Each image is sent under the shared dirName with its own timestamp string and
                // the recipient.
                MsgData.sendImage(key, dirName, l + "", sendMac);
            }
        }
        // The result carries dirName, the count after filtering, and the comma-terminated path
        // string built above.
        Intent intent = new Intent();
        intent.putExtra("dirName", dirName);
        intent.putExtra("dirCount", Bimp.mHashMap.size());
        intent.putExtra("imgpath", sb.toString());
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * 读取activity传递的数据
     */
    private void readIntentExtras() {
        sendMac = getIntent().getStringExtra("sendMac");
        msgChat = getIntent().getBooleanExtra("isMsgChat", false);
        sourceFlag = getIntent().getIntExtra("flag", 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time this screen comes back into view, so the label follows the current size
        // of Bimp.mHashMap, e.g. "(3) " after three picks.
        btn_ok.setText(getString(R.string.ensure) + "(" + Bimp.mHashMap.size() + ") ");
        childAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers on the first resume only; the receiver stays registered until onDestroy.
        if (filter == null) {
            filter = new IntentFilter();
            filter.addAction("ViewPagerAcivity_finish_ShowImageActivtiy");
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    /**
     * 创建弹出的ListView选择相册
     */
    private void createPopup() {
        View view = createPopupView();
        // 用于设置弹出的listview的大小
        DisplayMetrics dm = new DisplayMetrics();
        // 先获取布局管理器
        WindowManager wm = getWindowManager();
        // 从布局管理器中获取到当前手机屏幕分辨率相关参数设置存入dm
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Full screen width and four fifths of the height plus 10 px; a 2000 px tall screen gives
        // 2000*4/5+10 = 1610 px.
        popupWindow = new PopupWindow(view, screenWidth, screenHeight * 4 / 5 + 10);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // 在控件上方显示
        int[] location = new int[2];
        bottomNav.getLocationOnScreen(location);
        popupWindow.showAtLocation(bottomNav, Gravity.NO_GRAVITY, location[0],
                location[1] - popupWindow.getHeight());

    }

    /**
     * 生成用于弹出相册列表的View
     */
    private View createPopupView() {
        View view = (View) getLayoutInflater().inflate(R.layout.popwindow_layout, null);
        ListView listview = (ListView) view.findViewById(R.id.listview_popwindow);
        // With no scanned folders the list gets no adapter, leaving groupAdapter null.
        if (folderBeans != null && folderBeans.size() > 0) {
            groupAdapter = new GroupImageAdapter(folderBeans, this, listview);
            listview.setAdapter(groupAdapter);
        }

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Stores the chosen folder's top image path directly followed by its folder name,
                // with no separator.
                Bimp.filenameAndPath = (folderBeans.get(position).getTopImagePath()
                        + folderBeans.get(position).getFolderName());
                String folderName = folderBeans.get(position).getFolderName();
                selectButton.setText(folderName);
                // The first entry is matched by its label; it switches back to every image, and
                // any other name switches to that folder's own list.
                if (getString(R.string.showImg_img_all).equals(folderName)) {
                    Bimp.showList = allImagePaths;
                } else {
                    Bimp.showList = folderImages.get(folderName);
                }
                childAdapter.notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });
        return view;
    }

    /**
     * 加载本地所有的图片
     */
    private void loadImages() {
        Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // The MediaStore query runs on a worker thread; message 1 hands control back so
        // folderBeans is built and the adapter notified on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = getContentResolver();
                // Selects rows whose MIME type is image/jpeg or image/png, sorted by DATE_MODIFIED
                // ascending.
                String selections = MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?";
                String[] args = new String[]{"image/jpeg", "image/png"};
                Cursor mCursor = contentResolver.query(uri, null, selections, args,
                        MediaStore.Images.Media.DATE_MODIFIED);
                folderImages.clear();
                while (mCursor.moveToNext()) {
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    // Grouping uses only the last directory name, so /a/Camera/x.jpg and
                    // /b/Camera/y.jpg land in the same Camera list.
                    String folderName = new File(path).getParentFile().getName();
                    if (!folderImages.containsKey(folderName)) {
                        folderImages.put(folderName, new LinkedList<String>());
                    }
                    // Adding at the front reverses the ascending sort, so each list runs newest
                    // first.
                    folderImages.get(folderName).addFirst(path);
                    allImagePaths.addFirst(path);
                }
                Bimp.showList = allImagePaths;
                mCursor.close();
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Bimp.position records the tapped index in the current showList; the preview gets the
        // same recipient, flag, chat mode and dirName as this screen.
        Bimp.position = position;
        Intent intent = new Intent(this, ViewPagerActivity.class);
        intent.putExtra("mac", sendMac);
        intent.putExtra("flag", sourceFlag);
        intent.putExtra("isMsgChat", msgChat);
        intent.putExtra("dirName", dirName);
        startActivity(intent);
    }

    private class ImageFinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any intent with this action closes the picker without setting a result.
            if (intent.getAction().equals("ViewPagerAcivity_finish_ShowImageActivtiy")) {
                finish();
            }
        }
    }

    /**
     * Created as a field on the main thread, so messages posted from the loader thread are handled
     * there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 准备好数据后更新适配器
                    folderBeans = buildFolderList(folderImages);
                    childAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * 根据文件夹下的图片构成文件夹列表
     */
    private LinkedList<ImageBean> buildFolderList(HashMap<String, LinkedList<String>> folderImages) {
        // Returning null for an empty map also keeps allImagePaths.get(0) below from running on an
        // empty list.
        if (folderImages.size() == 0) {
            return null;
        }
        LinkedList<ImageBean> folders = new LinkedList<ImageBean>();
        // Folder order follows HashMap iteration and is unspecified; each cover is value.get(0),
        // the newest image in that folder.
        for (Map.Entry<String, LinkedList<String>> entry : folderImages.entrySet()) {
            ImageBean folderBean = new ImageBean();
            String key = entry.getKey();
            List<String> value = entry.getValue();
            // 设置文件夹名称
            folderBean.setFolderName(key);
            // 设置图片数量
            folderBean.setImageCounts(value.size());
            // 设置第一张图片的位置
            folderBean.setTopImagePath(value.get(0));
            folders.add(folderBean);
        }
        // 设置文件所有图片
        folders.addFirst(new ImageBean(allImagePaths.get(0), getString(R.string.showImg_img_all), 0));
        return folders;
    }

    @Override
    public void onBackPressed() {
        // Back returns an explicit RESULT_CANCELED with an empty intent, unlike OK, which returns
        // RESULT_OK.
        setResult(RESULT_CANCELED, new Intent());
        super.onBackPressed();
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }


}
