package com.example.netvmeet.scene.jizu;

import android.os.Bundle;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.realtimedata.SecondUnitActivity2;

/**
 * 机组安全可靠性分析: the unit screen (gauge, output curve and per-unit lists) under this title.
 */
public class JizuActivity extends SecondUnitActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.t_back_text)).setText("机组安全可靠性分析");
    }
}
