/*
 * Collects an overseas incident report: the reporter's name with department, a hot-word choice, a
 * start time from a date-time picker, a text field and a list of images. The image list lives in
 * imagePaths, which DeleteImgAdapter is built over; camera and album results append to it and
 * refresh the adapter. Tapping the add button dims the window and shows a bottom popup with
 * camera, album and cancel entries, and dismissing the popup restores full opacity. The send
 * button shows a toast when no network is available.
 */
package com.example.netvmeet.oversea;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.StringResultListener;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.CameraActivity;
import com.example.netvmeet.activity.ShowImageActivity;
import com.example.netvmeet.car.activity.HotWordActivity;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.SystemHepler;
import com.example.netvmeet.util.Util;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/*
* 境外事件上报
* */
public class ShiJianShangBaoActivity extends BaseActivity implements View.OnClickListener {
    //跳转到热词界面
    private static int requestHotWord = 1075;
    //拍照和从相册取图
    private static int requestCamera = 1076;
    /**
     * Together with the two codes above, these request codes tell apart the three results handled
     * in onActivityResult.
     */
    private static int requestAlbum = 1077;
    private TextView applyUserView;
    private EditText userEdit;
    private ImageView addImageButton;
    private TextView farTimeView;
    private TextView startTimeView;
    private RelativeLayout farContainer;
    private RelativeLayout startTimeContainer;
    private Button sendButton;
    private RelativeLayout rootLayout;
    /**
     * Built over imagePaths itself, so new images appear by appending to that list and calling
     * notifyDataSetChanged.
     */
    DeleteImgAdapter imageAdapter;
    private PopupWindow popupWindow;
    private View popupView;
    private TextView userIcon3View;
    private TextView userIcon1View;
    private TextView userIcon2View;
    private RecyclerView imageRecycler;
    List<String> imagePaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        initViews();
    }


    private void initViews() {
        t_back_text.setText("事件上报");
        t_back.setOnClickListener(this);
        // Must run first: the three popup entries below are looked up inside popupView, which this
        // call inflates.
        initPopupWindow();
        imageAdapter = new DeleteImgAdapter(imagePaths, this);
        applyUserView = (TextView) findViewById(R.id.shijian_apply_user);
        farTimeView = (TextView) findViewById(R.id.shijian_isFar_time);
        startTimeView = (TextView) findViewById(R.id.shijian_selTimeStart_time);
        userIcon3View = (TextView) popupView.findViewById(R.id.usericon3);
        userIcon2View = (TextView) popupView.findViewById(R.id.usericon2);
        userIcon1View = (TextView) popupView.findViewById(R.id.usericon1);
        userEdit = (EditText) findViewById(R.id.shijian_user_edit);
        userEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    //隐藏软键盘
                    SystemHepler.hideKeyboard(ShiJianShangBaoActivity.this);
                }
            }
        });
        addImageButton = (ImageView) findViewById(R.id.shijian_img_add);
        sendButton = (Button) findViewById(R.id.shijian_send);
        farContainer = (RelativeLayout) findViewById(R.id.shijian_isFar_con);
        startTimeContainer = (RelativeLayout) findViewById(R.id.shijian_selTimeStart_con);
        rootLayout = (RelativeLayout) findViewById(R.id.shijianshangbao_all);
        imageRecycler = (RecyclerView) findViewById(R.id.shijian_img_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Horizontal, so the chosen images scroll sideways in a single row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRecycler.setLayoutManager(layoutManager);
        imageRecycler.setAdapter(imageAdapter);

        userIcon3View.setOnClickListener(this);
        userIcon2View.setOnClickListener(this);
        userIcon1View.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        startTimeContainer.setOnClickListener(this);
        farContainer.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // The department is appended in parentheses only when it is non-empty: a department X
        // gives name(X). With no user row, only the name shows.
        String dep = "";
        if (MyApplication.myRow != null) {
            dep = MyApplication.myRow.getValue("dep");
            if (!TextUtils.isEmpty(dep)) {
                dep = "(" + dep + ")";
            }
        }

        applyUserView.setText(MyApplication.userName + dep);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shijian_img_add:
                //隐藏软键盘
                SystemHepler.hideKeyboard(this);
                showPopupWindow();
                break;
            case R.id.usericon1:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent iCamera = new Intent(ShiJianShangBaoActivity.this, CameraActivity.class);
                // Passes flag 2 to CameraActivity; its result returns a folder name, which
                // onActivityResult reads.
                iCamera.putExtra("flag",2);
                startActivityForResult(iCamera, requestCamera);
                break;
            case R.id.usericon2:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent iAlbum = new Intent(ShiJianShangBaoActivity.this, ShowImageActivity.class);
                startActivityForResult(iAlbum, requestAlbum);
                break;
            case R.id.usericon3:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                // The third popup entry only closes the popup.
                break;
            case R.id.shijian_isFar_con:
                Intent iCheLiang = new Intent(ShiJianShangBaoActivity.this, HotWordActivity.class);
                startActivityForResult(iCheLiang, requestHotWord);
                break;
            case R.id.shijian_selTimeStart_con:
                Util.showDateTimePicker(ShiJianShangBaoActivity.this, new StringResultListener() {
                    @Override
                    public void onStringResult(String time) {
                        if (!TextUtils.isEmpty(time)) {
                            // Cuts at the last colon to drop the seconds, so 08:15:30 becomes
                            // 08:15. An empty or null result skips the cut and is shown as it is.
                            time = time.substring(0, time.lastIndexOf(":"));//去掉秒
                        }
                        startTimeView.setText(time);
                    }
                });
                break;
            case R.id.shijian_send:
                // Shows a toast only when there is no network.
                if (!NetTools.isNetworkAvailable(this)) {
                    Toast.makeText(ShiJianShangBaoActivity.this, getString(R.string.net_No_internet), Toast.LENGTH_SHORT).show();

                }
                break;
            case R.id.t_back:
                finish();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, and their data is never read.
        if (resultCode == RESULT_OK) {
            //热词界面返回
            if (requestCode == requestHotWord) {
                String ScanResult = data.getStringExtra("hotword");
                farTimeView.setText(ScanResult);
                //拍照返回
            } else if (requestCode == requestCamera) {
                String dir = data.getStringExtra("dirName");
                // Camera images are read as files in userDataDir + jw/ + the returned folder name,
                // and each file name is turned into a full path.
                String imgsDir = MyApplication.userDataDir + "jw/" + dir;
                File imgsFolder = new File(imgsDir);
                // When that path is not a directory, nothing is added, but the adapter is still
                // refreshed.
                if (imgsFolder.isDirectory()) {
                    String[] files = imgsFolder.list();
                    for (int i = 0; i < files.length; i++) {
                        imagePaths.add(imgsDir + "/" + files[i]);
                    }
                }
                imageAdapter.notifyDataSetChanged();

            } else if (requestCode == requestAlbum) {
                String imgPaths = data.getStringExtra("imgpath");
                // The album returns one comma-separated string; for example, a.jpg,b.jpg adds two
                // paths.
                String[] paths = imgPaths.split(",");
                for (int i = 0; i < paths.length; i++) {
                    imagePaths.add(paths[i]);
                }
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initPopupWindow() {

        popupView = LayoutInflater.from(this).inflate(R.layout.pop_cam_or_alb, null, false);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background together with outside-touchable lets a touch outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
    }

    private void showPopupWindow() {
        // Sets the private layout-in-screen flag, then dims the activity window to 30% alpha
        // before showing the popup.
        setLayoutInScreen(true);
        View parentView = getWindow().getDecorView();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
        // Anchored at the bottom of the decor view; the listener set right after restores the
        // alpha on any dismissal.
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new ResetAlphaListener());
    }

    /**
     * On API 21 and above, writes PopupWindow's private field mLayoutInScreen by reflection. If
     * the field is missing or cannot be written, the error is only printed and the popup keeps its
     * default.
     */
    public void setLayoutInScreen(boolean is) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Field field = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                field.setAccessible(true);
                field.set(popupWindow, is);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
    }

    private class ResetAlphaListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            // Undoes the dimming applied in showPopupWindow.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1.0f;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open popup and consumes the key; with no popup showing, the key
        // goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

}
