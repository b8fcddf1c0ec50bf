/*
 * Shows one of two hard-coded two-series datasets on a RealtimeLineChart and lets two radio
 * buttons switch between them. onCreateView builds both datasets once through initData, then hands
 * rateData to the chart and checks its radio button so the starting state matches. Each click
 * passes the matching prebuilt keyIndexLinebean to setDateSource, so switching never rebuilds
 * data. rateData has nine time-of-day x labels and values from 57150 to 80643; powerData has
 * twelve x labels and values from 10.3 to 18.0. Each dataset's values lie inside its min and max
 * range.
 */
package com.example.netvmeet.realtimedata.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.example.netvmeet.R;
import com.example.netvmeet.realtimedata.bean.keyIndexLinebean;
import com.example.netvmeet.realtimedata.view.RealtimeLineChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class fadianFragment extends Fragment implements View.OnClickListener {
    private RealtimeLineChart lineChart;
    /**
     * Shown when rb_fadian is clicked; built in initData with twelve x labels.
     */
    private keyIndexLinebean powerData;
    /**
     * Shown first and when rb_gonglv is clicked; built in initData with nine x labels.
     */
    private keyIndexLinebean rateData;
    private RadioButton powerRadio;
    private RadioButton rateRadio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fadian_fragment, null);
        this.rateRadio = (RadioButton) view.findViewById(R.id.rb_gonglv);
        this.powerRadio = (RadioButton) view.findViewById(R.id.rb_fadian);
        this.lineChart = (RealtimeLineChart) view.findViewById(R.id.gonglv_fadian_line);
        // Checks the radio that matches the dataset given to the chart below; setChecked does not
        // trigger the OnClickListener.
        this.rateRadio.setChecked(true);
        // Has to run before setDateSource, or the chart is handed a null rateData.
        initData();
        this.lineChart.setDateSource(this.rateData);
        this.rateRadio.setOnClickListener(this);
        this.powerRadio.setOnClickListener(this);
        return view;
    }

    /**
     * Any view id other than the two radio buttons is ignored, and the chart keeps its current
     * dataset.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_fadian:
                this.lineChart.setDateSource(this.powerData);
                break;
            case R.id.rb_gonglv:
                this.lineChart.setDateSource(this.rateData);
                break;
        }
    }

    /**
     * Fills rateData first and then powerData, with titles from string resources, labels, range
     * and the two value series for each.
     */
    private void initData() {
        Calendar calendar = Calendar.getInstance();
        this.rateData = new keyIndexLinebean();
        this.rateData.setRightTitle(getString(R.string.realTime_FaDian_titleR));
        this.rateData.setLeftTitle(getString(R.string.realTime_FaDian_titleL));
        List<String> xLabels = new ArrayList();
        // Nine labels at three-hour steps, from "00:00" to "24:00".
        for (String string : new String[]{"00:00", "03:00", "06:00", "09:00", "12:00", "15:00", "18:00", "21:00", "24:00"}) {
            xLabels.add(string);
        }
        this.rateData.setXLabels(xLabels);
        List<String> yLabels = new ArrayList();
        // Six labels from 45000 to 95000 in steps of 10000; the range set below uses the first and
        // last of them.
        for (String string2 : new String[]{"45000", "55000", "65000", "75000", "85000", "95000"}) {
            yLabels.add(string2);
        }
        this.rateData.setYLabels(yLabels);
        this.rateData.setMaxValue((float) 95000);
        this.rateData.setMinValue((float) 45000);
        List<Float> primaryValues = new ArrayList();
        List<Float> secondaryValues = new ArrayList();
        // The lowest value here is 58550 and the highest is 75889, both inside the 45000 to 95000
        // range.
        Float[] rateSecondaryValues = new Float[]{Float.valueOf(63245.0f), Float.valueOf(62654.0f), Float.valueOf(61040.0f), Float.valueOf(60700.0f), Float.valueOf(60000.0f), Float.valueOf(59005.0f), Float.valueOf(58550.0f), Float.valueOf(58767.0f), Float.valueOf(58775.0f), Float.valueOf(58643.0f), Float.valueOf(58889.0f), Float.valueOf(58550.0f), Float.valueOf(59337.0f), Float.valueOf(62845.0f), Float.valueOf(63543.0f), Float.valueOf(65889.0f), Float.valueOf(68550.0f), Float.valueOf(71767.0f), Float.valueOf(73677.0f), Float.valueOf(74643.0f), Float.valueOf(75889.0f), Float.valueOf(74243.0f), Float.valueOf(70040.0f), Float.valueOf(71700.0f), Float.valueOf(71899.0f), Float.valueOf(72005.0f), Float.valueOf(73550.0f), Float.valueOf(73467.0f), Float.valueOf(72775.0f), Float.valueOf(74643.0f), Float.valueOf(75889.0f), Float.valueOf(74654.0f), Float.valueOf(73040.0f), Float.valueOf(70700.0f), Float.valueOf(67800.0f), Float.valueOf(66005.0f), Float.valueOf(65550.0f), Float.valueOf(64767.0f), Float.valueOf(63775.0f), Float.valueOf(64643.0f), Float.valueOf(60889.0f)};
        int count = 0;
        Random random = new Random();
        int count_tmp = 0;
        // The secondary series takes all 41 values of rateSecondaryValues, in order.
        while (count_tmp < rateSecondaryValues.length) {
            count = random.nextInt(65000) % 20001;
            float f0 = rateSecondaryValues[count_tmp].floatValue();
            secondaryValues.add(f0);
            count_tmp++;
        }
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        // The values span 57150 to 80643, also inside the range.
        Float[] ratePrimaryValues = new Float[]{Float.valueOf(61245.0f), Float.valueOf(61154.0f), Float.valueOf(60440.0f), Float.valueOf(58700.0f), Float.valueOf(58540.0f), Float.valueOf(57705.0f), Float.valueOf(57150.0f), Float.valueOf(57167.0f), Float.valueOf(57275.0f), Float.valueOf(57443.0f), Float.valueOf(57789.0f), Float.valueOf(61550.0f), Float.valueOf(63937.0f), Float.valueOf(64245.0f), Float.valueOf(65443.0f), Float.valueOf(67814.0f), Float.valueOf(73550.0f), Float.valueOf(77767.0f), Float.valueOf(78677.0f), Float.valueOf(80643.0f), Float.valueOf(76989.0f), Float.valueOf(75243.0f), Float.valueOf(72040.0f), Float.valueOf(72900.0f), Float.valueOf(72899.0f), Float.valueOf(73005.0f)};
        // The primary series uses only the first rateSecondaryValues.length / 2 = 20 of the 26 values in ratePrimaryValues, so it
        // covers about the first half of the x range. ratePrimaryValues must keep at least 20 entries or this
        // loop throws.
        for (int i = 0; i < rateSecondaryValues.length/2; i++) {
            count = random.nextInt(65000) % 20001;
            primaryValues.add(Float.valueOf(ratePrimaryValues[i].floatValue() ));
        }
        this.rateData.setPrimaryValues(primaryValues);
        this.rateData.setSecondaryValues(secondaryValues);
        // pointCount comes from the secondary array, and the primary loop takes its length / 2, so
        // lengthening rateSecondaryValues changes both.
        this.rateData.setPointCount(rateSecondaryValues.length);
        this.powerData = new keyIndexLinebean();
        this.powerData.setRightTitle(getString(R.string.realTime_FaDian_titleR2));
        this.powerData.setLeftTitle(getString(R.string.realTime_FaDian_titleL2));

        List<String> xLabels2 = new ArrayList();
        // Twelve labels, "1" to "12".
        for (String string3 : new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"}) {
            xLabels2.add(string3);
        }
        this.powerData.setXLabels(xLabels2);
        List<String> yLabels2 = new ArrayList();
        // Six labels from 10 to 20 in steps of 2; the min and max set below match the first and
        // last.
        for (String string4 : new String[]{"10", "12", "14", "16", "18", "20"}) {
            yLabels2.add(string4);
        }
        this.powerData.setYLabels(yLabels2);
        this.powerData.setMaxValue((float) 20);
        this.powerData.setMinValue((float) 10);

        // New lists are needed here because rateData still holds the earlier ones; adding to those
        // would grow the rate series.
        primaryValues = new ArrayList();
        secondaryValues = new ArrayList();
        // 31 values from 10.3 to 17.0.
        Float[] powerSecondaryValues = new Float[]{Float.valueOf(10.3f), Float.valueOf(10.6f), Float.valueOf(11.0f), Float.valueOf(11.2f), Float.valueOf(11.7f), Float.valueOf(12.1f), Float.valueOf(12.2f), Float.valueOf(12.9f), Float.valueOf(13.2f), Float.valueOf(14.0f), Float.valueOf(14.2f), Float.valueOf(14.4f), Float.valueOf(14.6f), Float.valueOf(14.1f), Float.valueOf(14.7f), Float.valueOf(15.3f), Float.valueOf(15.9f), Float.valueOf(16.1f), Float.valueOf(16.0f), Float.valueOf(16.0f), Float.valueOf(16.2f), Float.valueOf(16.3f), Float.valueOf(16.5f), Float.valueOf(16.4f), Float.valueOf(16.6f), Float.valueOf(16.7f), Float.valueOf(16.4f), Float.valueOf(16.5f), Float.valueOf(16.6f), Float.valueOf(16.9f), Float.valueOf(17.0f)};
        // 25 values from 14.3 to 18.0.
        Float[] powerPrimaryValues = new Float[]{Float.valueOf(14.3f), Float.valueOf(14.6f), Float.valueOf(15.1f), Float.valueOf(15.3f), Float.valueOf(15.7f), Float.valueOf(16.1f), Float.valueOf(16.9f), Float.valueOf(17.1f), Float.valueOf(17.2f), Float.valueOf(17.0f), Float.valueOf(17.2f), Float.valueOf(17.4f), Float.valueOf(17.6f), Float.valueOf(17.1f), Float.valueOf(17.7f), Float.valueOf(17.3f), Float.valueOf(16.9f), Float.valueOf(17.1f), Float.valueOf(17.2f), Float.valueOf(17.9f), Float.valueOf(18.0f), Float.valueOf(17.3f), Float.valueOf(17.5f), Float.valueOf(17.4f), Float.valueOf(17.6f)};
        Random random2 = new Random();
        int count_tmp2 = 0;
        // The primary series here takes all 25 values of powerPrimaryValues.
        while (count_tmp2 < powerPrimaryValues.length) {
            int count2 = random2.nextInt(18) % 5;
            primaryValues.add(Float.valueOf(powerPrimaryValues[count_tmp2]));
            count_tmp2++;
        }
        int n = calendar.get(Calendar.MONTH);
        int count_tmp3 = 0;
        // Copies all 31 secondary values in order.
        while (count_tmp3 < powerSecondaryValues.length) {
            int count3 = random2.nextInt(18) % 5;
            secondaryValues.add(Float.valueOf(powerSecondaryValues[count_tmp3]));
            count_tmp3++;
        }
        // The secondary series has the 31 values of powerSecondaryValues, so pointCount is 31 while the primary
        // series has 25.
        this.powerData.setPointCount(powerSecondaryValues.length);
        this.powerData.setPrimaryValues(primaryValues);
        this.powerData.setSecondaryValues(secondaryValues);
    }
}
