/*
 * Fills a gauge-style DashboardView and six TextViews inside a given LinearLayout with fixed
 * figures for one of two metrics. The three-argument constructor picks the metric from its id
 * string: "ElectricCpacity" runs initElectricCapacity, "DailyProfit" runs initDailyProfit, and any
 * other id leaves the layout as it was. Both paths look up the same view ids, so the layout must
 * contain a DashboardView and all six TextViews under those ids. initElectricCapacity hands the
 * gauge settings to configureDashboard, while initDailyProfit sets them inline with its own
 * values. The one- and two-argument constructors only store references and show nothing.
 */
package com.example.netvmeet.BI.BIReport;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.realtimedata.newDashboard.bean.HighlightCR;

import java.util.ArrayList;
import java.util.List;

public class TopDashBoardViewObj {
    private LinearLayout layout;
    private Context context;

    private TextView titleText;
    private TextView unitText;
    private TextView dateSpaceText;
    private TextView monthSpaceText;
    private TextView yearSpaceText;
    private TextView monthPercentageText;
    private TextView yearPercentageText;

    private DashboardView dashboard;

    public TopDashBoardViewObj(Context context) {
        this.context = context;
    }

    public TopDashBoardViewObj(Context context, LinearLayout layout) {
        this.context = context;
        this.layout = layout;
    }

    /**
     * id must be non-null, since equals is called on it; the first branch matches only the exact
     * spelling "ElectricCpacity".
     */
    public TopDashBoardViewObj(Context context, LinearLayout layout, String id) {
        this.context = context;
        this.layout = layout;
        if (id.equals("ElectricCpacity")) {
            initElectricCapacity();
        } else if (id.equals("DailyProfit")) {
            initDailyProfit();
        }
    }

    /**
     * The three ranges chain end to start: 135+120=255, 255+30=285, and 285+120=405, which equals
     * the start angle 135 plus the sweep 270 passed below. The same list also goes to
     * configureDashboard, which sets it again as its last step.
     */
    private void initElectricCapacity() {
        dashboard = (DashboardView) layout.findViewById(R.id.layout_bi_report_dashboard);
        List<HighlightCR> rangeList = new ArrayList<>();
        rangeList.add(new HighlightCR(135, 120, Color.parseColor("#F44336")));
        rangeList.add(new HighlightCR(255, 30, Color.parseColor("#FFEB3B")));
        rangeList.add(new HighlightCR(285, 120, Color.parseColor("#4CAF50")));
        dashboard.setStripeHighlightColorAndRange(rangeList);
        // The arguments in order are start 135, sweep 270, 5 big slices, max 180, min 90, value
        // 158, radius 80, then seven colors, measure text size 12, text mode BELOW and real-time
        // text size 15.
        configureDashboard(dashboard, 135, 270, 5,
                180, 90, 158F, rangeList, 80,
                Color.parseColor("#216795"),
                Color.parseColor("#F44336"),
                Color.parseColor("#404744"),
                Color.parseColor("#EE131F"),
                Color.parseColor("#AAA9A7"),
                Color.WHITE,
                Color.WHITE,
                12, DashboardView.TextMode.BELOW, 15);

        // The text values are fixed strings, not computed from the gauge value 158.
        titleText = (TextView) layout.findViewById(R.id.layout_bi_report_dashboard_title);
        titleText.setText("发电量");
        unitText = (TextView) layout.findViewById(R.id.layout_bi_report_dashboard_title_unit);
        unitText.setText("(亿千瓦时)");
        dateSpaceText = (TextView) layout.findViewById(R.id.layout_bi_report_dashboard_date_space);
        dateSpaceText.setText("15.34");
        monthSpaceText = (TextView) layout.findViewById(R.id.layout_bi_report_dashboard_month_space);
        monthSpaceText.setText("158.66");
        yearSpaceText = (TextView) layout.findViewById(R.id.layout_bi_report_dashboard_year_space);
        yearSpaceText.setText("1588.96");
        monthPercentageText = (TextView) layout.findViewById(R.id.layout_bi_report_dashboard_month_percentage_space);
        monthPercentageText.setText("35.70%");
        yearPercentageText = (TextView) layout.findViewById(R.id.layout_bi_report_dashboard_year_percentage_space);
        yearPercentageText.setText("0.00%");
    }


    /**
     * Public, so other callers can set up a gauge. The tick and pointer lengths are all derived
     * from r: with r=80 the pointer is 65, big ticks 72 and small ticks 76. The circle radius 8,
     * five small slices per big slice, stripe width 10, step 1 and OUTER stripe mode are fixed for
     * every caller.
     */
    public void configureDashboard(final DashboardView dashboard, int start_angle, int sweep_angle, int scale_number, int max_Value, int min_Value, float realTimeValue, List<HighlightCR> rangeList, int r, int arcColor, int textColor, int mCurrentScaleTextColor, int mPointerColor, int mPointerCircleColor, int mPointerMCircleColor, int mPointerBCircleColor, int measureTextSize, DashboardView.TextMode textMode, int mRealTimeTextSize) {

        //必要属性
        dashboard.setRadius(r);//表盘外径
        dashboard.setArcColor(arcColor);//表盘刻度线颜色
        dashboard.setTextColor(textColor);//表盘文字颜色


        //指针属性
        dashboard.setmCurrentScaleTextColor(mCurrentScaleTextColor);//表盘实时刻度线颜色
        dashboard.setmPointerCircleColor(mPointerCircleColor);//表盘实时值上方小圆颜色
        dashboard.setmPointerColor(mPointerColor);//表盘指针颜色
        dashboard.setmPointerMCircleColor(mPointerMCircleColor);//表盘指针中间圆颜色
        dashboard.setmPointerBCircleColor(mPointerBCircleColor);//表盘指针中心圆中间圆颜色


        dashboard.setStartAngle(start_angle);//表盘开始的角度
        // The pointer is kept 15 shorter than the outer radius so that it stays inside the tick
        // ring, which starts at r-8.
        dashboard.setPointerRadius(r - 15);//表盘指针长度
        dashboard.setCircleRadius(8);//表盘中小圆的半径
        dashboard.setSweepAngle(sweep_angle);//表盘绘制的角度
        dashboard.setBigSliceCount(scale_number);//刻度数
        dashboard.setBigSliceRadius(r - 8);//表盘大刻度长度
        dashboard.setSmallSliceRadius(r - 4);//表盘小刻度长度
        dashboard.setSliceCountInOneBigSlice(5);//两个大刻度（大刻度是有值的）之间的小刻度数量（小刻度没有值，是数字之间分隔明显）
        dashboard.setMaxValue(max_Value);
        dashboard.setMinValue(min_Value);
        dashboard.setRealTimeValue(realTimeValue);//实时值
        dashboard.setMeasureTextSize(measureTextSize);//大刻度数字文字大小
        dashboard.setmRealTimeTextSize(mRealTimeTextSize);//实时刻度大小
        dashboard.setStripeWidth(10);//高亮色块的宽度
        // With the electric-capacity call, min 90 and max 180 at step 1 give 90 whole steps, which
        // meets the rule in the comment.
        dashboard.setStep(1);//大刻度，显示的数字，起始值到最大值需要求余数==0，步进值必须是可以前进到最大值的
        dashboard.setStripeMode(DashboardView.StripeMode.OUTER);//高亮色块的格式
        dashboard.setTextMode(textMode);//大刻度的字在外圈还是内圈
        // This is the last step, so these ranges replace any that were set on the view before the
        // call.
        dashboard.setStripeHighlightColorAndRange(rangeList);
    }


    /**
     * Sets the gauge inline instead of through configureDashboard. The pointer is 55 rather than
     * r-15=65, and small-tick radius, pointer colors, text mode and real-time text size are never
     * set here, so they keep the values already in the DashboardView.
     */
    private void initDailyProfit() {
        dashboard = (DashboardView) layout.findViewById(R.id.layout_bi_report_dashboard);

        dashboard.setRadius(80);//表盘外径
        dashboard.setArcColor(context.getResources().getColor(android.R.color.black));//表盘刻度线颜色
        dashboard.setTextColor(Color.BLACK);//表盘文字颜色
        dashboard.setStartAngle(135);//表盘开始的角度
        dashboard.setPointerRadius(55);//表盘指针长度
        dashboard.setCircleRadius(8);//表盘中小圆的半径
        dashboard.setSweepAngle(270);//表盘绘制的角度
        dashboard.setBigSliceCount(4);//刻度数
        dashboard.setBigSliceRadius(72);//表盘大刻度长度
        dashboard.setSliceCountInOneBigSlice(1);//两个大刻度（大刻度是有值的）之间的小刻度数量（小刻度没有值，是数字之间分隔明显）
        dashboard.setMaxValue(7);
        dashboard.setMinValue(3);
        dashboard.setRealTimeValue(4);//实时值
        dashboard.setMeasureTextSize(12);//大刻度数字文字大小
        dashboard.setStripeWidth(14);//高亮色块的宽度
        // The range 3 to 7 at step 0.01 gives (7-3)/0.01 = 400 steps. That divides evenly, as the
        // comment's rule requires.
        dashboard.setStep(0.01f);//大刻度，显示的数字，起始值到最大值需要求余数==0，步进值必须是可以前进到最大值的
        dashboard.setStripeMode(DashboardView.StripeMode.OUTER);//高亮色块的格式

        // Again the ranges tile 135 to 405: 135+160=295, 295+60=355, 355+50=405. The color order
        // is green, yellow, red, the reverse of the electric-capacity gauge.
        List<HighlightCR> rangeList = new ArrayList<>();
        rangeList.add(new HighlightCR(135, 160, Color.parseColor("#4CAF50")));
        rangeList.add(new HighlightCR(295, 60, Color.parseColor("#FFEB3B")));
        rangeList.add(new HighlightCR(355, 50, Color.parseColor("#F44336")));
        dashboard.setStripeHighlightColorAndRange(rangeList);

        titleText = (TextView)layout.findViewById(R.id.layout_bi_report_dashboard_title);
        titleText.setText("日利润");
        unitText = (TextView)layout.findViewById(R.id.layout_bi_report_dashboard_title_unit);
        unitText.setText("(亿元)");
        dateSpaceText = (TextView)layout.findViewById(R.id.layout_bi_report_dashboard_date_space);
        dateSpaceText.setText("0.64");
        monthSpaceText = (TextView)layout.findViewById(R.id.layout_bi_report_dashboard_month_space);
        monthSpaceText.setText("10.48");
        yearSpaceText = (TextView)layout.findViewById(R.id.layout_bi_report_dashboard_year_space);
        yearSpaceText.setText("188.08");
        monthPercentageText = (TextView)layout.findViewById(R.id.layout_bi_report_dashboard_month_percentage_space);
        monthPercentageText.setText("53.02%");
        yearPercentageText = (TextView)layout.findViewById(R.id.layout_bi_report_dashboard_year_percentage_space);
        yearPercentageText.setText("32.65%");
    }
}
