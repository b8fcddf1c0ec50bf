/*
 * Shows a two-entry menu of daily-report forms and opens the matching report screen when an entry
 * is tapped. onCreate sets the layout, then finds the list view, then fills it, then attaches the
 * click listener. initViews must run before loadIcons because bindAdapter sets the adapter on the
 * list view that initViews looks up.
 */
package com.example.netvmeet.tianbao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.adpter.IconStrListAdapter;
import com.example.netvmeet.bean.IconStrBean;
import com.example.netvmeet.util.ViewDataCreateUtil;

import java.util.ArrayList;

public class TianBaoMainActivity extends BaseActivity {

    private ListView listView;
    private IconStrListAdapter iconAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_analyze);
        initViews();
        loadIcons();
        setListListener();
    }

    private void setListListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the array order in loadIcons: 0 is the power-generation report
                // and 1 is the fuel report. Any other position does nothing, so a new menu entry
                // also needs a new case here.
                switch (position){
                    //运营发电日报
                    case 0:
                        Intent faDianIntent = new Intent(TianBaoMainActivity.this, YunYingFaDianActivity.class);
                        startActivity(faDianIntent);
                        break;
                    //运营燃料日报
                    case 1:
                        Intent ranLiaoIntent = new Intent(TianBaoMainActivity.this,YunYingRanLiaoActivity.class);
                        startActivity(ranLiaoIntent);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void bindAdapter(ArrayList<IconStrBean> iconStrList) {
         iconAdapter = new IconStrListAdapter(this, iconStrList);
         listView.setAdapter(iconAdapter);
    }

    /**
     * The three arrays are parallel, with one element per list row, so they must keep the same
     * length and order. Both rows pass 0 in the third array.
     */
    private void loadIcons() {
        bindAdapter(ViewDataCreateUtil.createIconStrList(
                new int[] {R.drawable.power_fenxi, R.drawable.fuel_rlhc},
                new String[] {"运营发电日报", "运营燃料日报"},
                new int[] {0, 0}));
    }

    private void initViews() {
        // t_back_text is not declared here; it is inherited from BaseActivity.
        t_back_text.setText("填报");
        listView = (ListView) findViewById(R.id.apply_analyze_list);
    }
}
