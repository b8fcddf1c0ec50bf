package com.example.netvmeet.office;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.R;
import com.example.netvmeet.hr.HRActivity;
import com.example.netvmeet.hr.WagesActivity;
import com.example.netvmeet.hr.WagesBIActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HR: the menu opens this month's pay slip and the pay charts from the account's salary tables. */
public class HrTest extends AppTestBase {

    @Test
    public void showsPaySlipAndCharts() {
        HRActivity hr = Robolectric.buildActivity(HRActivity.class, new Intent(context(), HRActivity.class)).setup().get();
        ListView menu = hr.findViewById(R.id.apply_analyze_list);
        menu.performItemClick(null, 0, 0);
        Intent slip = shadowOf(hr).getNextStartedActivity();
        assertEquals(WagesActivity.class.getName(), slip.getComponent().getClassName());
        WagesActivity wages = Robolectric.buildActivity(WagesActivity.class, slip).setup().get();
        ListView items = wages.findViewById(R.id.wage_lv);
        assertTrue(items.getAdapter().getCount() > 0);
        assertTrue(((TextView) wages.findViewById(R.id.wage_tv_wages)).getText().length() > 0);

        menu.performItemClick(null, 1, 1);
        Intent charts = shadowOf(hr).getNextStartedActivity();
        assertEquals(WagesBIActivity.class.getName(), charts.getComponent().getClassName());
        Robolectric.buildActivity(WagesBIActivity.class, charts).setup().get();
    }
}
