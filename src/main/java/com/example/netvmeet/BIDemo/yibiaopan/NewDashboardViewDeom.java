/*
 * A dial view that takes a demo bean, copies its fields into a new DashboradBean and hands that to
 * the inherited NewDashboardView setter.
 */
package com.example.netvmeet.BIDemo.yibiaopan;

import android.content.Context;
import android.util.AttributeSet;

import com.example.netvmeet.realtimedata.newDashboard.bean.DashboradBean;
import com.example.netvmeet.realtimedata.newDashboard.view.NewDashboardView;

/**
 * Demo dial: takes a DashboradBeanDemo and draws it as NewDashboardView does.
 */
public class NewDashboardViewDeom extends NewDashboardView {

    public NewDashboardViewDeom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Colors left 0 in the demo bean keep NewDashboardView's defaults. */
    public void setDashboradBean(DashboradBeanDemo demo) {
        // A fresh bean is built on each call, so nothing from an earlier demo bean carries over.
        DashboradBean bean = new DashboradBean();
        bean.setHighlights(demo.getHighlights());
        bean.setStartAngle(demo.getStartAngle());
        bean.setSweepAngle(demo.getSweepAngle());
        bean.setMinValue(demo.getMinValue());
        bean.setMaxValue(demo.getMaxValue());
        // The demo's tick count sets the major ticks, and its step value sets the minor tick
        // count.
        bean.setMajorTickCount(demo.getTickCount());
        bean.setMinorTickCount(demo.getStepValue());
        bean.setShowText(demo.isShowLabels());
        // The demo's border color is passed on as the dial's text color.
        if (demo.getBorderColor() != 0) bean.setTextColor(demo.getBorderColor());
        if (demo.getTickColor() != 0) bean.setTickColor(demo.getTickColor());
        if (demo.getNeedleColor() != 0) bean.setPointerColor(demo.getNeedleColor());
        if (demo.getFaceColor() != 0) bean.setArcColor(demo.getFaceColor());
        // This calls the inherited overload that takes a DashboradBean. Java chooses it by
        // parameter type, so the method does not call itself.
        setDashboradBean(bean);
    }
}
