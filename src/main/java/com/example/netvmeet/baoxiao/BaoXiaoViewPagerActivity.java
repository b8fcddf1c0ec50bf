/*
 * Full-screen image pager for a reimbursement that, when opened for editing, lets the user mark
 * images to drop before handing back the rest. onCreate parses the "rowStr" extra into rowData;
 * initViews then reads "pos", "num" and "isOnlyShow" to set the title, selection controls and page
 * listener, and loadImages builds the adapter from a repeated "src" resource or from
 * comma-separated "filePaths". Marked pages live in selectedPositions as zero-based indexes each
 * followed by a comma, and onClick toggles them. The OK button returns the unmarked paths as the
 * "imgpath" result.
 */
package com.example.netvmeet.baoxiao;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;

/**
 * 报销图片大图查看，可剔除图片
 */

public class BaoXiaoViewPagerActivity extends BaseActivity {


    private ViewPager viewPager;
    private BaoXiaoPagerAdapter pagerAdapter;
    private RelativeLayout bottomBar;
    private RelativeLayout selectContainer;
    private ImageView selectIcon;
    private StringBuilder selectedPositions;//多选，选中的位置 1,2,3,
    /**
     * Starts at "num" and drops by one for each marked page, so the OK button shows how many
     * images will be kept.
     */
    private int selectableCount;//多选，选中条目数
    private Row rowData;
    /**
     * Set in initViews and passed to the adapter in loadImages, so it only takes effect because
     * initViews runs first.
     */
    private boolean selectable=false;//是否可选
    private String[] imagePaths;//所有的

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_baoxiao_view_pager);

        // Order matters: both later steps read rowData, and loadImages needs viewPager, bottomBar
        // and selectable from initViews.
        readIntentRow();
        initViews();
        loadImages();
    }


    private void loadImages() {

        if(rowData==null){
            return;
        }
        selectedPositions=new StringBuilder();

        if(!TextUtils.isEmpty(rowData.getValue("src"))){
            //客户端选图路径来的
            imagePaths=new String[Integer.parseInt(rowData.getValue("num"))];
            for(int i=0;i<imagePaths.length;i++){
                imagePaths[i]=rowData.getValue("src");
            }
            pagerAdapter=new BaoXiaoPagerAdapter(viewPager,imagePaths,"resource",bottomBar,selectable);
        }else if(!TextUtils.isEmpty(rowData.getValue("filePaths"))){
            //数据库已经有来的
            imagePaths=rowData.getValue("filePaths").split(",");
            pagerAdapter=new BaoXiaoPagerAdapter(viewPager,imagePaths,"file",bottomBar,selectable);
        }
        viewPager.setAdapter(pagerAdapter);
        // "pos" is one-based (the title reads "2/3"), so one is subtracted for the pager's
        // zero-based index.
        viewPager.setCurrentItem(Integer.parseInt(rowData.getValue("pos"))-1);

    }


    @Override
    protected boolean isSupportSwipeBack() {
        //  禁止滑动返回
        return false;
    }

    private void initViews() {
        viewPager=(ViewPager) findViewById(R.id.viewPager_content);
        bottomBar=(RelativeLayout) findViewById(R.id.baoxiao_pager_bottom);

        if(rowData!=null){
            selectableCount=Integer.parseInt(rowData.getValue("num"));

            t_back_text.setText(rowData.getValue("pos") + "/" + rowData.getValue("num"));//2/3

            // "0" opens edit mode: the bottom bar, the OK button with the full count and the
            // select toggle are shown.
            if(rowData.getValue("isOnlyShow").equals("0")){
                bottomBar.setVisibility(View.VISIBLE);
                selectable=true;

                btn_ok.setText(getString(R.string.ensure)+"("+rowData.getValue("num")+")");
                btn_ok.setVisibility(View.VISIBLE);

                selectContainer=(RelativeLayout) findViewById(R.id.select_conRight);

                selectIcon=(ImageView) findViewById(R.id.select_iv);
                selectIcon.setImageResource(R.drawable.abb);
                selectContainer.setOnClickListener(this);
            }

            viewPager.setCurrentItem(Integer.parseInt(rowData.getValue("pos")));
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }


                @Override
                public void onPageSelected(int position) {
                    t_back_text.setText(position+1+"/"+rowData.getValue("num"));
                    String positionStri = position+",";
                    // Prefixing a comma makes the search match whole entries: with
                    // selectedPositions "11,2," page 1 searches ",11,2," for ",1," and finds
                    // nothing.
                    int pos=(","+selectedPositions).indexOf(","+positionStri);
                    if(selectIcon!=null){
                        if(pos==-1){
                            selectIcon.setImageResource(R.drawable.abb);
                        }else{
                            selectIcon.setImageResource(R.drawable.ab);
                        }
                    }
                }
                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.btn_ok:
                String needUploadPaths=buildResultPaths();
                Intent intent=new Intent();
                intent.putExtra("imgpath",needUploadPaths);
                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.select_conRight:
                String positionStri = viewPager.getCurrentItem()+",";
                int pos=(","+selectedPositions).indexOf(","+positionStri);
                if(pos==-1){//没选中
                    selectedPositions.append(positionStri);
                    selectIcon.setImageResource(R.drawable.ab);
                    selectableCount--;
                }else{//不选中了
                    // The searched string has one extra leading comma and the match starts on a
                    // comma, so pos is exactly where the entry starts in selectedPositions.
                    // Example: "11,2," and page 2 give ",11,2,".indexOf(",2,") = 3, and delete(3,
                    // 5) removes "2,", leaving "11,".
                    int removeStart=pos;
                    int removeEnd=pos+positionStri.length();
                    selectedPositions.delete(removeStart,removeEnd);
                    selectIcon.setImageResource(R.drawable.abb);
                    selectableCount++;
                }
                btn_ok.setText(getString(R.string.ensure)+"("+selectableCount+")");
                break;
        }
    }

    /**
     * 返回未被剔除的图片路径
     */
    private String buildResultPaths() {
        // With no images loaded the result is an empty string.
        if(imagePaths==null){
            return "";
        }
        StringBuilder result=new StringBuilder();
        for(int i=0;i<imagePaths.length;i++){
            String path=imagePaths[i];
            // 按完整的位置项匹配，避免 "1" 命中 "10,"
            int index=(","+selectedPositions).indexOf(","+i+",");
            if(index==-1){
                // Each kept path is followed by Separator.section, the last one included.
                result.append(path);
                result.append(Separator.section);
            }
        }
        return result.toString();
    }

    /**
     * 读取 汇报 rowStr
     * */
    private void readIntentRow() {
        String rowString = getIntent().getStringExtra("rowStr");
        // The row is parsed from the serialized string passed by the caller.
        rowData=new Row(rowString);
    }
}
