package com.example.netvmeet.office;

import android.content.Intent;
import android.widget.ListView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.R;
import com.example.netvmeet.scene.Changyong.ChangyongActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.tbl.activity.AppAnalyzeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The tbl screens: the business analysis menu. */
public class TblTest extends AppTestBase {

    /** A plant account sees all seven analyses, the last one the plant's own electricity rate. */
    @Test
    public void plantMenuListsEveryAnalysis() {
        MyApplication.isShowChangCe = true;
        try {
            AppAnalyzeActivity menu = Robolectric.buildActivity(AppAnalyzeActivity.class, new Intent(context(), AppAnalyzeActivity.class)).setup().get();
            ListView list = menu.findViewById(R.id.apply_analyze_list);
            assertEquals(7, list.getAdapter().getCount());
            list.performItemClick(null, 6, 6);
            assertEquals(ChangyongActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        } finally {
            MyApplication.isShowChangCe = false;
        }
    }
}
