/*
 * Runs a demo dashboard fed with random numbers. onCreate sets up four dial views and one bar
 * chart once, then starts MyThread, which posts a message each second to a main-thread Handler.
 * That Handler picks a target by message code and gives it a new random value. Dial appearance
 * comes from DashboradBeanDemo objects. The chart's vertical range, yMin and yMax, comes from
 * BIComputeTool bounds over a fixed exponential series, and the random bar marker is drawn from
 * that range.
 */
package com.example.netvmeet.BIDemo.yibiaopan;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.example.netvmeet.BInew.Beans.LineBarObj;
import com.example.netvmeet.realtimedata.newDashboard.bean.HighlightCR;
import com.example.netvmeet.BInew.Tools.BIComputeTool;
import com.example.netvmeet.BInew.Views.DashBarView;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class DashBoardsActivityDemo extends BaseActivity {
    /**
     * Posts one message per second with what cycling 1,2,3,4,0, so each gauge and the bar marker
     * update once every five seconds. An interrupt is logged and the loop continues until the
     * screen is destroyed.
     */
    public class MyThread implements Runnable{

        @Override
        public void run() {
            while(!isDestroyed()){
                // Pre-increment then modulo: from 4 the ++ gives 5 and 5%5 resets it to 0, and
                // from 0 it gives 1; this loop is the only writer of tickIndex.
                tickIndex=++tickIndex%5;
                try {
                    // Sleeping before sending means the first update comes one second after start,
                    // so the starting values from initDials show until then.
                    Thread.sleep(1000);
                    handler.sendEmptyMessage(tickIndex);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Only maxValues[0] is read, as the upper limit for every random dial value.
     */
    private int []maxValues;
    private DashBarView barView;
    /**
     * Set in initBarChart from the computed series bounds, and also used as the range of the
     * random marker value.
     */
    private float yMax;
    private float yMin;
    private TextView currentYText;
    private int tickIndex=0;
    private NewDashboardViewDeom networkDial,ramDial,cpuDial,storageDial;
    private TextView currentYBgText;
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Computed for every message, even code 0, which does not use it: a value from 0 up to
            // maxValues[0] (100), passed through BIComputeTool.roundToFloat with the "0.00"
            // pattern.
            float single=BIComputeTool.roundToFloat(Math.random()*maxValues[0],"0.00");
            switch(msg.what){
                case 0:
                    // Math.random() lies in [0,1), so the marker runs from yMin up to below
                    // yMin+yMax; with yMin 15 and yMax 107 the cast gives 15 to 121.
                    int currentY= (int)(Math.random()*yMax+yMin);
                    barView.setCurrentY(currentY);
                    currentYText.setText(""+currentY);
                    break;
                case 1:
                    networkDial.setRealTimeValue(single);
                    break;
                case 2:
                    storageDial.setRealTimeValue(single);
                    break;
                case 3:
                    ramDial.setRealTimeValue(single);
                    break;
                case 4:
                    cpuDial.setRealTimeValue(single);
                    break;
            }
        }
    }
            ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_boards);
        maxValues=new int[]{100,8000,100,100};
        // Views must be bound first because every following step reads them, and initBarChart must
        // set yMax before it is shown below.
        bindViews();
        applyDigitalFont();
        initDials();
        initBarChart();
        currentYText.setText(""+(int)yMax);
        // Puts "8888" in the background text view and yMax in the foreground one, which repeats
        // the text set on the line above.
        showCurrentValue("8888",""+(int)yMax);
        // Started last, because the handler it feeds dereferences the views and maxValues set
        // above.
        new Thread(new MyThread()).start();
    }

    private void applyDigitalFont() {
        AssetManager asset=getAssets();
        // The typeface is read from the app assets and used by both marker text views.
        Typeface tf=Typeface.createFromAsset(asset,"digital_7.ttf");
        currentYText.setTypeface(tf);
        currentYBgText.setTypeface(tf);
    }

    public void showCurrentValue(String bg,String value){
        currentYBgText.setText(bg);
        currentYText.setText(value);
    }
    private void initBarChart(){
        // 40 points with every x label left null; the series rises from about 15.09 at i=0
        // (300·e^-2.99) to about 106.03 at i=39 (300·e^-1.04).
        int chartPoints=40;
        String[] xLabels=new String[chartPoints];
        Float[] ySeries=new Float[chartPoints];
        for (int i = 0; i < chartPoints; i++) {
            ySeries[i]=(float)(Math.exp(i/20.0-3.0+0.01)*300d);
        }
        LinkedHashMap<String,Float[]> keyValues=new LinkedHashMap<>();
        keyValues.put("SOx_BARADD_-16711936_0",ySeries);
        ArrayList<String> keys=BIComputeTool.getKeys(keyValues);
        // Takes the first split group and, from it, the array under the last key in its keySet;
        // with one series there is one key. If nothing is split, temp and lastList stay null and
        // are passed on.
        ArrayList<HashMap<String,Float[]>> splitList=BIComputeTool.splitBarSeries(keyValues,xLabels.length);
        int size=splitList.size();
        HashMap<String,Float[]> temp=null;
        Float[] lastList=null;
        if(size>0){
            temp=splitList.get(0);
            if(temp.size()>0){
                ArrayList<String> keys2=new ArrayList<>(temp.keySet());
                String key=keys2.get(keys2.size()-1);
                lastList=temp.get(key);
            }
        }
        float[] yprops=BIComputeTool.computeBounds(lastList,keyValues,1f,"0");
        // Bounds are rounded outward to whole numbers, e.g. 106.2 and 15.4 would give 107 and 15.
        this.yMax=(float)Math.ceil(yprops[0]);
        this.yMin=(float)Math.floor(yprops[1]);
        BIComputeTool.buildTickLabels(yMax,yMin,1f,3,"0");
        // The chart gets the null x labels, the rounded bounds, unit "次", title "污染物报警次数", the
        // full series map, its keys and the first split group.
        LineBarObj config=new LineBarObj(new Paint(),null,xLabels,yMax,yMin,"次","污染物报警次数",false,keyValues,keys,temp);
        config.setShowLabels(true);
        barView.setLineBarObj(config);
    }

    private void initDials(){
        // The network dial is a half circle whose single highlight covers its 180° sweep from
        // 180°. The other three dials share one list instance, an arc from 105° over 330°, so a
        // change to it shows on all three.
        List<HighlightCR> highlightCRs=buildHighlightList(180,180);
        List<HighlightCR> highlightCRs2=buildHighlightList(105,330);
        DashboradBeanDemo dashboradBean = new DashboradBeanDemo();
        dashboradBean.setHighlights(highlightCRs);
        dashboradBean.setSweepAngle(180);
        dashboradBean.setStartAngle(180);
        dashboradBean.setTickCount(5);
        dashboradBean.setStepValue(5);
        dashboradBean.setMaxValue(100);
        dashboradBean.setMinValue(0);
        dashboradBean.setShowLabels(true);
        networkDial.setDashboradBean(dashboradBean);
        networkDial.setRealTimeValue(90);
        DashboradBeanDemo dashboradBean2 = new DashboradBeanDemo();
        dashboradBean2.setHighlights(highlightCRs2);
        dashboradBean2.setSweepAngle(330);
        dashboradBean2.setStartAngle(105);
        dashboradBean2.setTickCount(10);
        dashboradBean2.setStepValue(5);
        dashboradBean2.setMaxValue(100);
        dashboradBean2.setMinValue(0);
        dashboradBean2.setShowLabels(false);
        dashboradBean2.setBorderColor(Color.BLACK);
        dashboradBean2.setTickColor(Color.BLACK);
        dashboradBean2.setNeedleColor(Color.parseColor("#FF6347"));
        dashboradBean2.setFaceColor(Color.parseColor("#164564"));
        cpuDial.setDashboradBean(dashboradBean2);
        cpuDial.setRealTimeValue(90);
        DashboradBeanDemo dashboradBean3 = new DashboradBeanDemo();
        dashboradBean3.setHighlights(highlightCRs2);
        dashboradBean3.setSweepAngle(330);
        dashboradBean3.setStartAngle(105);
        dashboradBean3.setTickCount(8);
        dashboradBean3.setStepValue(5);
        // The storage dial is the only one with a maximum of 8000 and 8 ticks.
        dashboradBean3.setMaxValue(8000);
        dashboradBean3.setMinValue(0);
        dashboradBean3.setShowLabels(false);
        dashboradBean3.setBorderColor(Color.BLACK);
        dashboradBean3.setTickColor(Color.BLACK);
        dashboradBean3.setNeedleColor(Color.parseColor("#FF6347"));
        dashboradBean3.setFaceColor(Color.parseColor("#164564"));
        storageDial.setDashboradBean(dashboradBean3);
        storageDial.setRealTimeValue(1000);
        DashboradBeanDemo dashboradBean4 = new DashboradBeanDemo();
        dashboradBean4.setHighlights(highlightCRs2);
        dashboradBean4.setSweepAngle(330);
        dashboradBean4.setStartAngle(105);
        dashboradBean4.setTickCount(10);
        dashboradBean4.setStepValue(5);
        dashboradBean4.setMaxValue(100);
        dashboradBean4.setMinValue(0);
        dashboradBean4.setShowLabels(false);
        dashboradBean4.setBorderColor(Color.BLACK);
        dashboradBean4.setTickColor(Color.BLACK);
        dashboradBean4.setNeedleColor(Color.parseColor("#FF6347"));
        dashboradBean4.setFaceColor(Color.parseColor("#164564"));
        ramDial.setDashboradBean(dashboradBean4);
        ramDial.setRealTimeValue(90);
    }


    /**
     * Returns a new list holding one arc from start over sweep degrees in one fixed color.
     */
    private List<HighlightCR> buildHighlightList(int start,int sweep){
        List<HighlightCR> list=new ArrayList<>();
        list.add(new HighlightCR(start,sweep, Color.parseColor("#216795")));
        return list;
    }
    /**
     * The four dials have the same view class and differ only by layout id; their titles are set
     * here, so initDials only sets scales and colors.
     */
    private void bindViews(){
        t_back_text.setText(R.string.JinYinAnalyze_Online_Condition_Monitoring);
        barView=(DashBarView) findViewById(R.id.activity_dashboardBar);
        networkDial=(NewDashboardViewDeom)findViewById(R.id.activity_dashboardN);
        ramDial=(NewDashboardViewDeom)findViewById(R.id.activity_dashboardS);
        cpuDial=(NewDashboardViewDeom)findViewById(R.id.activity_dashboardL);
        storageDial=(NewDashboardViewDeom)findViewById(R.id.activity_dashboardR);
        networkDial.setTitle("nework usage(%)",0,0);
        ramDial.setTitle("RAM(MB)",0,0);
        cpuDial.setTitle("CPU(%)",0,0);
        storageDial.setTitle("Storage(TB)",0,0);
        currentYText=(TextView) findViewById(R.id.activity_dashboardBar_currentY);
        currentYBgText=(TextView)findViewById(R.id.activity_dashboardBar_currentY_bg);
    }
}
