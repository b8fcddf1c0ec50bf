/*
 * Builds a fixed report screen: a dashboard gauge, a two-series line chart, one list whose cells
 * carry each value as a share of the largest, and two signed-value lists with sort toggles.
 * onCreate reads the optional show_data and back_name extras, then runs the setup methods in turn.
 * Most figures are literals in the code; only the five dashboard text fields and the back label
 * come from the intent. The two signed lists share the doubleColoredCells and groupedCells fields,
 * which groupAndSortCells clears and refills, so the order in which they are set up matters.
 */
package com.example.netvmeet.BI.BIReport;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.BInew.Beans.LineBarObj;
import com.example.netvmeet.BInew.Tools.BIComputeTool;
import com.example.netvmeet.BInew.Views.LineBarView;
import com.example.netvmeet.BI.entities.Indicator;
import com.example.netvmeet.BI.entities.ListViewCellObj;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.realtimedata.newDashboard.bean.DashboradBean;
import com.example.netvmeet.realtimedata.newDashboard.bean.HighlightCR;
import com.example.netvmeet.realtimedata.newDashboard.view.NewDashboardView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class BIReportActivity extends BaseActivity {

    private NewDashboardView dashboardView;
    private LineBarView lineBarView;
    private LinearLayout singleListHeader;
    private ListView singleColoredListView;
    private ListView firstListView;
    private BIListViewAdapter listAdapter;
    /**
     * Filled once by setupSingleColoredList and handed to that list's adapter.
     */
    private ArrayList<ListViewCellObj> listCells = new ArrayList<>();
    private TextView dateSpace;
    private TextView monthSpace;
    private TextView yearSpace;
    private TextView monthPercentageSpace;
    private TextView yearPercentageSpace;
    private LineBarObj lineBarObj;
    /**
     * Scratch map from a cell value to the cells holding that value; emptied at the start of each
     * groupAndSortCells call.
     */
    private HashMap<Float,ArrayList<Object>> groupedCells = new HashMap<>();
    /**
     * Working list for the signed-value lists: groupAndSortCells refills it in sorted order, and
     * each list's adapter is given whatever list object this field holds at that moment.
     */
    private ArrayList<DoubleColoredListCellObj> doubleColoredCells = new ArrayList<>();
    /**
     * The pattern rounds to at most two decimals and drops trailing zeros, so 8.49f prints as 8.49
     * and 2.5f as 2.5.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");
    private String backName = "";
    /**
     * Replaced in onCreate by the show_data extra, which is null when the intent lacks it;
     * setupDashboard checks for that case.
     */
    private ArrayList<String> showData = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bi_report);
        showData = getIntent().getStringArrayListExtra("show_data");
        backName = getIntent().getStringExtra("back_name");

        t_back_text.setText(backName);
        dashboardView = (NewDashboardView) findViewById(R.id.layout_bi_report_dashboard);
        lineBarView = (LineBarView) findViewById(R.id.profit_detaile_line_chart);

        // Builds lineBarObj, which the next call hands to the view, so these two steps cannot
        // swap.
        setupLineBarChart();

        lineBarView.setLineBarObj(lineBarObj);

        setupDashboard();

        setupSingleColoredList();
        setupDoubleColoredLists();
    }

    private void setupLineBarChart() {
        // Ten x labels, 1日 through 10日, one for each element of the series arrays below.
        String[] xaxis = new String[10];
        for (int i = 1; i<=10; i++)
            xaxis[i - 1] = i + "日";
        Float[] yearLastValues = {1.04f,1f,0.68f,0.45f,0.65f,0.92f,0.68f,0.66f,0.94f,0.68f};
        Float[] correspondingValues = {0.94f,1.11f,1.06f,0.74f,0.4f,0.79f,0.92f,0.91f,0.84f,0.81f};
        // LinkedHashMap keeps the two series in insertion order; each key joins the series name,
        // the _LINE_ marker, the colour as a packed int and a trailing _0, and both arrays hold
        // ten values to match the x labels.
        LinkedHashMap<String,Float[]> seriesData = new LinkedHashMap<String,Float[]>();
        seriesData.put("去年当日值_LINE_" + Color.parseColor("#ff3636") + "_0", yearLastValues);
        seriesData.put("当日值_LINE_" + Color.parseColor("#3636ff") + "_0", correspondingValues);

        ArrayList<String> keys = BIComputeTool.getKeys(seriesData);
        float[] allValues = BIComputeTool.computeBounds(seriesData, 1f, "0.0");

        float[] minMax = BIComputeTool.scaleRange(allValues, 1.2f, 0);
        // The scaled range is read with element 1 as the minimum and element 0 as the maximum, and
        // the tick labels are then built from that max and min.
        float min = minMax[1];
        float max = minMax[0];
        String[] yaxis = BIComputeTool.buildTickLabels(max, min, 1,7, "0.0");


        lineBarObj = new LineBarObj(new Paint(),yaxis,xaxis,max,min,"亿元","集团公司利润走势", seriesData, keys);
        lineBarObj.setShowLabels(true);
    }

    private void setupDashboard() {
        List<HighlightCR> highLights = new ArrayList<>();
        // Read as start angle and sweep, the bands chain end to start: 135+160=295, 295+60=355,
        // 355+50=405, which equals the start angle 135 plus the 270 sweep, so together they cover
        // the whole gauge arc.
        highLights.add(new HighlightCR(135, 160, Color.parseColor("#EE1C2D")));
        highLights.add(new HighlightCR(295, 60, Color.parseColor("#EEC900")));
        highLights.add(new HighlightCR(355, 50, Color.parseColor("#4CAF50")));
        DashboradBean dashboradBean = new DashboradBean();
        dashboradBean.setHighlights(highLights);
        dashboradBean.setSweepAngle(270);
        dashboradBean.setStartAngle(135);
        dashboradBean.setArcWidth(4);
        dashboradBean.setBackgroundColor(Color.TRANSPARENT);
        dashboradBean.setMajorTickCount(7);
        dashboradBean.setMinorTickCount(3);
        dashboradBean.setShowText(false);
        dashboardView.setDashboradBean(dashboradBean);
        // The gauge value and its title text are fixed literals and do not depend on showData.
        dashboardView.setRealTimeValue(7.68f);
        dashboardView.setTitle("7.68", 33, 0);

        dateSpace = (TextView) findViewById(R.id.layout_bi_report_dashboard_date_space);
        monthSpace = (TextView) findViewById(R.id.layout_bi_report_dashboard_month_space);
        yearSpace = (TextView) findViewById(R.id.layout_bi_report_dashboard_year_space);
        monthPercentageSpace = (TextView) findViewById(R.id.layout_bi_report_dashboard_month_percentage_space);
        yearPercentageSpace = (TextView) findViewById(R.id.layout_bi_report_dashboard_year_percentage_space);
        // When present, showData must hold at least five strings: indices 0 to 4 fill the date,
        // month and year fields and then the two percentage fields, in that order.
        if(showData!=null) {
            dateSpace.setText(showData.get(0));
            monthSpace.setText(showData.get(1));
            yearSpace.setText(showData.get(2));
            monthPercentageSpace.setText(showData.get(3));

            yearPercentageSpace.setText(showData.get(4));
        }
    }

    private void setupSingleColoredList() {
        LinearLayout listViewWrapper = (LinearLayout) findViewById(R.id.layout_bi_report_single_colored_listview);
        singleColoredListView = (ListView) listViewWrapper.findViewById(R.id.layout_bi_report_listview);

        String[] entriesNames = {"月累计值","日历进度","月预算值"};

        Float[] numericValues = {8.49f,5.82f,15.87f};
        int[] colors = {
                ContextCompat.getColor(getBaseContext(), R.color.bi_red),
                ContextCompat.getColor(getBaseContext(), R.color.bi_blue),
                ContextCompat.getColor(getBaseContext(), R.color.bi_orange)
        };

        // Each bar length is its value over the largest: 15.87 gives 1.0, 8.49 gives about 0.535
        // and 5.82 about 0.367.
        float max = findMax(Arrays.asList(numericValues));

        // Labels join the two-decimal text with the unit, for example 8.49亿元.
        for(int i = 0; i < entriesNames.length; i++)
            listCells.add(new ListViewCellObj(entriesNames[i], Indicator.NULL, (float)numericValues[i]/max, decimalFormat.format(numericValues[i]) + "亿元", colors[i]));

        listAdapter = new BIListViewAdapter(getBaseContext(),listCells);
        singleColoredListView.setAdapter(listAdapter);
        // Sizing must follow setAdapter, since fitListHeight returns without any change when the
        // list has no adapter.
        fitListHeight(singleColoredListView);

        singleListHeader = (LinearLayout) findViewById(R.id.layout_bi_report_single_colored_listview_header);
        TextView headerName = (TextView) singleListHeader.findViewById(R.id.layout_bi_report_listview_header);
        headerName.setText("集团公司利润总额");
    }

    /**
     * Starts from the first element, so the list must be non-empty: an empty list throws from
     * get(0), and a null element fails when it is unboxed.
     */
    private float findMax(List<Float> values) {
        float max = values.get(0);
        for(float val : values)
            if (val > max) max = val;
        return max;
    }

    private void setupDoubleColoredLists() {
        // The first list must be set up first: it appends to the field's initial list, and the
        // second then swaps in a new list so the first adapter keeps its own data.
        setupFirstDoubleColoredList();
        setupSecondDoubleColoredList();
    }

    private void setupSecondDoubleColoredList() {
        LinearLayout listViewWrapper = (LinearLayout) findViewById(R.id.layout_bi_report_double_colored_listview_second);
        ListView listView = (ListView) listViewWrapper.findViewById(R.id.layout_bi_report_listview);
        final LinearLayout listHeader = (LinearLayout) findViewById(R.id.layout_bi_report_double_colored_listview_header_second);
        TextView headerName = (TextView) listHeader.findViewById(R.id.layout_bi_report_listview_header);
        final ImageView sortimg = (ImageView) listHeader.findViewById(R.id.layout_bigridview_list_sort);
        sortimg.setImageResource(R.drawable.black_down);
        headerName.setText("增减利上月累计分析");

        String[] subDivisionNames = {"耗用标煤单价","职工薪酬","水费","煤炭销售价格","财务费用","管理费用","折旧费","结算电价"};

        Float[] subDivisionValues = {1.36f, 0.66f, 0.32f, 0.28f, -0.29f, -0.28f, -0.48f, -2.69f};

        // doubleColoredCells still holds the first list's sorted cells here; a fresh list keeps them
        // out of this list's grouping and leaves the first adapter's data intact.
        doubleColoredCells = new ArrayList<>();
        for(int i = 0; i < subDivisionNames.length; i++) {
            doubleColoredCells.add(new DoubleColoredListCellObj(subDivisionNames[i], (float)subDivisionValues[i]));
        }

        // groupAndSortCells refills the field, which is the same list passed here, so the adapter
        // below receives the sorted cells.
        groupAndSortCells(doubleColoredCells);

        final BIDoubleColoredListVIewAdapter doubleListAdapter = new BIDoubleColoredListVIewAdapter(getBaseContext(),doubleColoredCells);
        listView.setAdapter(doubleListAdapter);
        doubleListAdapter.setUnit("亿元");
        fitListHeight(listView);

        // The icon is chosen from the state before the toggle: a reversed adapter shows black_up,
        // otherwise black_down, and only then is the adapter's flag inverted.
        sortimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isReversed = doubleListAdapter.isReversed();
                if(isReversed)
                    sortimg.setImageResource(R.drawable.black_up);
                else
                    sortimg.setImageResource(R.drawable.black_down);
                doubleListAdapter.setReversed(!isReversed);
            }
        });
    }

    private void setupFirstDoubleColoredList() {
        LinearLayout listViewWrapper = (LinearLayout) findViewById(R.id.layout_bi_report_double_colored_listview_first);
        firstListView = (ListView) listViewWrapper.findViewById(R.id.layout_bi_report_listview);
        final LinearLayout listHeader = (LinearLayout) findViewById(R.id.layout_bi_report_double_colored_listview_header_first);
        TextView headerName = (TextView) listHeader.findViewById(R.id.layout_bi_report_listview_header);
        final ImageView sortimg = (ImageView) listHeader.findViewById(R.id.layout_bigridview_list_sort);
        sortimg.setImageResource(R.drawable.black_down);
        headerName.setText("增减利日历进度分析");

        String[] subDivisionNames = {"发电量","生产费用","耗用标煤单价","管理费用","外购动力费","折旧费","财务费用","结算电价"};
        Float[] subDivisionValues = {2.86f, 1.41f, 0.86f, 0.36f, 0.22f, -0.28f, -0.45f, -1.89f};

        for(int i = 0; i < subDivisionNames.length; i++) {
            // The field still holds its initial empty list here, so these eight cells are its only
            // contents.
            doubleColoredCells.add(new DoubleColoredListCellObj(subDivisionNames[i], subDivisionValues[i]));
        }
        // Passing the field itself works because groupAndSortCells reads every cell into the map
        // before it clears and refills that same list.
        groupAndSortCells(doubleColoredCells);

        final BIDoubleColoredListVIewAdapter doubleListAdapter = new BIDoubleColoredListVIewAdapter(getBaseContext(),doubleColoredCells);
        firstListView.setAdapter(doubleListAdapter);
        doubleListAdapter.setUnit("亿元");
        fitListHeight(firstListView);

        // Same toggle as in the second list, bound to this list's own adapter and icon.
        sortimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isReversed = doubleListAdapter.isReversed();
                if(isReversed)
                    sortimg.setImageResource(R.drawable.black_up);
                else
                    sortimg.setImageResource(R.drawable.black_down);
                doubleListAdapter.setReversed(!isReversed);
            }
        });

    }

    // Sizes the list view to the summed height of all its rows so it shows without scrolling
    private void fitListHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();

        if(listAdapter == null) return;

        int totalHeight = 0;
        // The list's current width goes in with UNSPECIFIED mode, so it is only a hint and does
        // not constrain the rows.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as convertView, letting the adapter reuse it
            // for each measurement.
            view = listAdapter.getView(i, view, listView);
            // Only the first row gets explicit layout params; when the adapter reuses that view,
            // later rows keep them.
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers fall only between rows: eight rows of 40px with a 1px divider give 320 + 7 =
        // 327.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    // Groups the cells by value, then refills doubleColoredCells in the order given by Util
    private void groupAndSortCells(ArrayList<DoubleColoredListCellObj> cells) {
        // Clearing first keeps groups from an earlier list out of this one.
        groupedCells.clear();
        for(DoubleColoredListCellObj cell : cells) {
            // Cells with equal values share one group list in input order; keys compare with
            // Float.equals, so only identical float values merge.
            if(!groupedCells.containsKey(cell.getValue())) {
                ArrayList<Object> aCell = new ArrayList<>();
                aCell.add(cell);
                groupedCells.put(cell.getValue(), aCell);
            }
            else {
                groupedCells.get(cell.getValue()).add(cell);
            }
        }

        // Util supplies the flattened order, and the cells are copied back into the field rather
        // than into the cells argument, which is why callers pass the field itself.
        ArrayList<Object> orderedCells = Util.flattenSortedValues(groupedCells,false);
        doubleColoredCells.clear();
        for(Object cell : orderedCells)
            doubleColoredCells.add((DoubleColoredListCellObj)cell);
    }
}
