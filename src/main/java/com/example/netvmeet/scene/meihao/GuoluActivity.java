/*
 * Shows the details behind one choice made in meihaoActivity, read from the "meihao" extra, which
 * holds ⊥-separated segments. The title comes from the third segment, the grid lists every segment
 * through meihaoAdapter in "grid" mode, and the list shows fixed name and value rows. Which row
 * set is used depends on the indicator name and unit tag that the extra contains.
 */
package com.example.netvmeet.scene.meihao;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.scene.huanbao.adapter.huanbaolistAdapter;
import com.example.netvmeet.scene.huanbao.bean.huanbaoBean;

import java.util.ArrayList;
import java.util.List;

public class GuoluActivity extends BaseActivity {

    private GridView gridView;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guolu);
        // Must run before populateList, which uses both views, and after setContentView, so that
        // the ids resolve.
        bindViews();
        // For "1#_g/Kwh_329.9⊥发电煤耗_g/Kwh_100⊥锅炉效率_%_90" the third segment is "锅炉效率_%_90", so the
        // title becomes "锅炉效率"; an extra with fewer than three segments throws here.
        t_back_text.setText(getIntent().getStringExtra("meihao").split("⊥")[2].split("_")[0]);
        populateList();
    }

    private void populateList() {
        String mhflag = getIntent().getStringExtra("meihao");
        List<String> strings = new ArrayList<>();
        // Copies the segments in order, so the example extra gives three grid entries: the unit,
        // the parent indicator and the chosen one.
        for (int i = 0; i < mhflag.split("⊥").length; i++) {
            strings.add(mhflag.split("⊥")[i]);
        }
        meihaoAdapter meihaoAdapter = new meihaoAdapter(strings, this, "grid");
        gridView.setAdapter(meihaoAdapter);
        List<huanbaoBean> data = new ArrayList<>();
        // Each entry is "label_value" with a single underscore, so a split gives the row name and
        // its number text, for example "上端差" and "-3.38".
        String[] arrys1 = {"排烟热损失( % )_8", "化学未完全燃烧热损失( % )_9", "机械未完全燃烧热损失( % )_10", "散热损失( % )_11", "灰渣物理热损失( % )_12", "收到基碳( % )_55.32", "收到基氢( %)_3.68", "收到基氧( % )_9.37", "收到基氮( % )_0.9605", "收到基硫( % )_0.9385", "收到基灰份( % )_24.43", "干燥基水份( % )_1.11", "收到基水份( % )_5.3", "无灰干燥基挥发份( % )_29.18", "入炉煤收到基低位发热量(化验数据)( % )_21.44", "排烟温度( ℃ )_121.7", "预热器进口氧量( % )_1.93"};
        String[] arrys2 = {"排烟热损失( % )_0", "化学未完全燃烧热损失( % )_0", "机械未完全燃烧热损失( % )_0", "散热损失( % )_0", "灰渣物理热损失( % )_0", "收到基碳( % )_0", "收到基氢( %)_0", "收到基氧( % )_0", "收到基氮( % )_0", "收到基硫( % )_0", "收到基灰份( % )_0", "干燥基水份( % )_0", "收到基水份( % )_0", "无灰干燥基挥发份( % )_0", "入炉煤收到基低位发热量(化验数据)( % )_0", "排烟温度( ℃ )_0", "预热器进口氧量( % )_0"};
        String[] arrys3 = {"供电煤耗( % )_1", "发电煤耗( % )_1", "汽机热效率( % )_1", "过热器减温水流量( t/h )_1", "再热器减温水流量( t/h )_1", "给水压力( MPa )_1", "给水温度( ℃ )_1", "给水流量( t/h )_1", "主蒸汽流量( t/h )_1", "主蒸汽压力( MPa )_1", "主蒸汽温度( ℃ )_1", "凝汽器真空( kPa )_1", "再热蒸汽压力( MPa )_1", "再热蒸汽温度( ℃ )_1", "高压缸排汽压力( MPa )_1", "高压缸排汽温度( ℃ )_1", "上端差_-3.38", "下端差_4.5", "抽汽流量_77.08"};
        String[] arrys4 = {"供电煤耗( % )_2", "发电煤耗( % )_2", "汽机热效率( % )_2", "过热器减温水流量( t/h )_2", "再热器减温水流量( t/h )_2", "给水压力( MPa )_2", "给水温度( ℃ )_2", "给水流量( t/h )_2", "主蒸汽流量( t/h )_2", "主蒸汽压力( MPa )_2", "主蒸汽温度( ℃ )_2", "凝汽器真空( kPa )_2", "再热蒸汽压力( MPa )_2", "再热蒸汽温度( ℃ )_2", "高压缸排汽压力( MPa )_2", "高压缸排汽温度( ℃ )_2", "上端差_-2.7", "下端差_5.38", "抽汽流量_51.67"};
        // The tests run in order, and any extra that matches none of the first three, including
        // 汽机热耗 for 2#, falls through to arrys4. The "1#" or "2#" can come from the first segment,
        // which starts with the unit tag.
        if (mhflag.contains("锅炉效率") && mhflag.contains("1#")) {
            for (int i = 0; i < arrys1.length; i++) {
                huanbaoBean s = new huanbaoBean();
                s.setName(arrys1[i].split("_")[0]);
                s.setNumberText(arrys1[i].split("_")[1]);
                data.add(s);
            }
        } else if (mhflag.contains("锅炉效率") && mhflag.contains("2#")) {
            for (int i = 0; i < arrys2.length; i++) {
                huanbaoBean s = new huanbaoBean();
                s.setName(arrys2[i].split("_")[0]);
                s.setNumberText(arrys2[i].split("_")[1]);
                data.add(s);
            }
        } else if (mhflag.contains("汽机热耗") && mhflag.contains("1#")) {
            for (int i = 0; i < arrys3.length; i++) {
                huanbaoBean s = new huanbaoBean();
                s.setName(arrys3[i].split("_")[0]);
                s.setNumberText(arrys3[i].split("_")[1]);
                data.add(s);
            }
        } else {
            for (int i = 0; i < arrys4.length; i++) {
                huanbaoBean s = new huanbaoBean();
                s.setName(arrys4[i].split("_")[0]);
                s.setNumberText(arrys4[i].split("_")[1]);
                data.add(s);
            }
        }

        // The list adapter receives the rows in the same order as the chosen array.
        huanbaolistAdapter huanbaolistAdapter = new huanbaolistAdapter(data, this, 2);
        listView.setAdapter(huanbaolistAdapter);
    }

    private void bindViews() {
        gridView = (GridView) findViewById(R.id.guolu_grid);
        listView = (ListView) findViewById(R.id.guolu_lv);
    }
}
