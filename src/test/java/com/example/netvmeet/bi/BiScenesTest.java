/*
 * One test walks the plant's scene menu. It sets the static flag MyApplication.isShowChangCe so
 * that the menu shows these rows, and it clears the flag in finally so later tests see the
 * default. The test clicks every row in turn, builds whatever activity that click started from the
 * class named in its intent, and records each screen's title. The coal use scene is kept and then
 * driven through a unit, an item and a factor to the boiler screen.
 */
package com.example.netvmeet.bi;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.R;
import com.example.netvmeet.scene.meihao.GuoluActivity;
import com.example.netvmeet.scene.meihao.meihaoActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.tbl.activity.AppAnalyzeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The plant's scenes from the plant menu of 经营分析. */
public class BiScenesTest extends AppTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void everySceneOpensAndCoalUseLeadsToTheBoiler() throws Exception {
        // The flag is static, so it is turned back off in finally even when an assertion fails.
        MyApplication.isShowChangCe = true;
        try {
            AppAnalyzeActivity menu = Robolectric.buildActivity(AppAnalyzeActivity.class, new Intent(context(), AppAnalyzeActivity.class)).setup().get();
            ListView rows = menu.findViewById(R.id.apply_analyze_list);
            List<String> titles = new ArrayList<>();
            Activity coal = null;
            // Each click's intent is taken off the queue right away, so every loop step reads only
            // the screen its own row started.
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                rows.performItemClick(null, i, i);
                Intent intent = shadowOf(menu).getNextStartedActivity();
                // The class named in the intent is loaded and built by name, so any scene type in
                // the menu can be opened.
                Activity scene = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
                titles.add(((TextView) scene.findViewById(R.id.t_back_text)).getText().toString());
                // The coal use scene is kept for the second part of the test.
                if (scene instanceof meihaoActivity) coal = scene;
            }
            assertEquals(Arrays.asList("关键指标", "环保监控分析", "燃料存耗", "机组安全可靠性分析"), titles.subList(0, 4));
            // The title at index 4 is not checked.
            assertEquals("煤耗构成", titles.get(5));

            ((GridView) coal.findViewById(R.id.jizu_grid)).performItemClick(null, 0, 0); // unit 1#
            ((ListView) coal.findViewById(R.id.lv_left)).performItemClick(null, 0, 0); // 发电煤耗
            // After choosing unit 1# and the first left item, the right list holds the two
            // factors.
            ListView factors = coal.findViewById(R.id.lv_right);
            assertEquals(2, factors.getAdapter().getCount());
            factors.performItemClick(null, 0, 0); // 锅炉效率
            // The first factor starts the boiler screen, whose title repeats the factor's name.
            GuoluActivity boiler = Robolectric.buildActivity(GuoluActivity.class, shadowOf(coal).getNextStartedActivity()).setup().get();
            assertEquals("锅炉效率", ((TextView) boiler.findViewById(R.id.t_back_text)).getText().toString());
        } finally {
            MyApplication.isShowChangCe = false;
        }
    }
}
