/*
 * Shows a half-circle gauge with three coloured bands and seven text labels, four of which are
 * filled from the first row of the local table "yxzt". onCreateView sets up the gauge at value 0,
 * writes the label prefixes, fetches the table from MyApplication.hanaSet, loads it when it has no
 * rows, then calls loadData. With a network, loadData asks the socket service for the table's
 * rows; the callback adds them, saves the table and calls refreshLabels. Without a network it
 * shows a toast and refreshes from the cached rows. updateDashboard rebuilds the same gauge setup
 * and sets the value and every label from its arguments.
 */
package com.example.netvmeet.realtimedata.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.BITree.util.NumberHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.realtimedata.newDashboard.bean.DashboradBean;
import com.example.netvmeet.realtimedata.newDashboard.bean.HighlightCR;
import com.example.netvmeet.realtimedata.newDashboard.view.NewDashboardView;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.callback.ResultCallback;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class yibiaoFragment extends Fragment {
    private NewDashboardView dashboard;
    private TextView powerText;
    private TextView capacityText;
    private TextView runCapacityText;
    private TextView runCountText;
    private TextView stopCapacityText;
    private TextView stopCountText;
    private TextView titleText;
    /**
     * Obtained in onCreateView; loadData, the socket callback and refreshLabels all read it, so
     * those need onCreateView to run first.
     */
    private Tbl dataTable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yibiao_fragment, null);
        this.dashboard = (NewDashboardView) view.findViewById(R.id.yibiao);
        this.titleText = (TextView) view.findViewById(R.id.tv_left_1);
        this.capacityText = (TextView) view.findViewById(R.id.tv_left_2);
        this.powerText = (TextView) view.findViewById(R.id.tv_left_3);
        this.runCountText = (TextView) view.findViewById(R.id.tv_right_1);
        this.runCapacityText = (TextView) view.findViewById(R.id.tv_right_2);
        this.stopCountText = (TextView) view.findViewById(R.id.tv_right_3);
        this.stopCapacityText = (TextView) view.findViewById(R.id.tv_right_4);
        List<HighlightCR> highlights = new ArrayList();
        // The pairs chain numerically: 180+40=220, 220+50=270, and 270+90=360, which is the start
        // angle 180 plus the sweep 180; updateDashboard repeats them, so change both together.
        highlights.add(new HighlightCR(180, 40, Color.parseColor("#EE1C2D")));
        highlights.add(new HighlightCR(220, 50, Color.parseColor("#EEC900")));
        highlights.add(new HighlightCR(270, 90, Color.parseColor("#4CAF50")));
        DashboradBean dashboradBean = new DashboradBean();
        dashboradBean.setHighlights(highlights);
        dashboradBean.setStartAngle(180);
        dashboradBean.setSweepAngle(180);
        dashboradBean.setMajorTickCount(10);
        dashboradBean.setMinorTickCount(5);
        // The gauge runs from 0 to 100 with 10 major and 5 minor ticks; it starts at 0 until
        // updateDashboard gives it a value.
        dashboradBean.setMaxValue(100);
        dashboradBean.setMinValue(0);
        dashboradBean.setShowText(true);
        this.dashboard.setDashboradBean(dashboradBean);
        this.dashboard.setRealTimeValue(0.0f);
        this.titleText.setText("示例公司负荷率");
        this.capacityText.setText("装机容量:");
        this.powerText.setText("实时发电功率:");
        this.runCountText.setText("运行台数 :");
        this.runCapacityText.setText("运行容量 :");
        this.stopCountText.setText("停运台数 :");
        this.stopCapacityText.setText("停运容量 :");
        this.dataTable = MyApplication.hanaSet.getTable("yxzt");
        // load() is called only when the table has no rows in memory, so rows already held are not
        // loaded again.
        if (this.dataTable.rows.size() == 0) {
            this.dataTable.load();
        }
        loadData();
        return view;
    }

    public void placeholder(String snlyrl, String yxrl, String ssfdgl) {
    }

    public void loadData() {
        if (NetTools.isNetworkAvailable(getActivity())) {
            // The request string ends with the table name yxzt and asks for rows of it from the
            // host and port of MyApplication.socketObj.
            SocketUtil.requestData(new GetDataInfo("HANA\u2208yxzt", InfoType.SearchRows, PathType.pub, MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), MyApplication.socketObj, new ResultCallback() {
                @Override
                public void onResult(ArrayList<Row> arrayList) {
                    // An empty result leaves the table unchanged, so the labels show whatever
                    // cached row it already holds.
                    if (arrayList.size() == 0) {
                        yibiaoFragment.this.refreshLabels();
                    } else {
                        Iterator it = arrayList.iterator();
                        while (it.hasNext()) {
                            yibiaoFragment.this.dataTable.addRow((Row) it.next());
                        }
                        // Saving after the rows are added lets a later load() in onCreateView find
                        // them without the network.
                        yibiaoFragment.this.dataTable.save();
                    }
                    yibiaoFragment.this.refreshLabels();
                }
            }));
        } else {
            // On this path the labels are refreshed from
            // cached rows.
            Toast.makeText(getActivity(), "网络异常,请检查当前的网络连接", Toast.LENGTH_SHORT).show();
            refreshLabels();
        }
    }

    /**
     * Resets the four labels to bare prefixes first, so with an empty table none of them keeps an
     * old value.
     */
    public void refreshLabels() {
        this.runCountText.setText("运行台数 :");
        this.runCapacityText.setText("运行容量 :");
        this.stopCountText.setText("停运台数 :");
        this.stopCapacityText.setText("停运容量 :");
        if (this.dataTable.rows.size() > 0) {
            Row row = this.dataTable.rows.get(0);
            // Only row 0 is read; counts go through parseIntSafe and capacities through
            // formatTwoDecimals with "MW" added, e.g. yxts "5" gives "运行台数 :5".
            this.runCountText.setText("运行台数 :" + NumberHelper.parseIntSafe(row.getValue("yxts")));
            this.runCapacityText.setText("运行容量 :" + NumberHelper.formatTwoDecimals(row.getValue("yxrl")) + "MW");
            this.stopCountText.setText("停运台数 :" + NumberHelper.parseIntSafe(row.getValue("tyts")));
            this.stopCapacityText.setText("停运容量 :" + NumberHelper.formatTwoDecimals(row.getValue("tyrl")) + "MW");
        }
    }

    /**
     * Uses the fields set in onCreateView, so it must be called after the view exists; each string
     * replaces a whole label, prefix included.
     */
    public void updateDashboard(float realTimeValue, String title, String capacity, String power, String runCount, String runCapacity, String stopCount, String stopCapacity) {
        List<HighlightCR> highlights = new ArrayList();
        highlights.add(new HighlightCR(180, 40, Color.parseColor("#EE1C2D")));
        highlights.add(new HighlightCR(220, 50, Color.parseColor("#EEC900")));
        highlights.add(new HighlightCR(270, 90, Color.parseColor("#4CAF50")));
        DashboradBean dashboradBean = new DashboradBean();
        dashboradBean.setHighlights(highlights);
        dashboradBean.setStartAngle(180);
        dashboradBean.setSweepAngle(180);
        dashboradBean.setMajorTickCount(10);
        dashboradBean.setMinorTickCount(5);
        dashboradBean.setMaxValue(100);
        dashboradBean.setMinValue(0);
        dashboradBean.setShowText(true);
        this.dashboard.setDashboradBean(dashboradBean);
        this.dashboard.setRealTimeValue(realTimeValue);
        this.titleText.setText(title);
        this.capacityText.setText(capacity);
        this.powerText.setText(power);
        this.runCountText.setText(runCount);
        this.runCapacityText.setText(runCapacity);
        this.stopCountText.setText(stopCount);
        this.stopCapacityText.setText(stopCapacity);
    }
}
