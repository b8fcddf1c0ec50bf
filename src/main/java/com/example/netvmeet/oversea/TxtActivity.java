/*
 * Shows a text file's contents under a header title, both taken from the path and title intent
 * extras, and closes on the back control or the home menu item.
 */
package com.example.netvmeet.oversea;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.fentara.netsocket.tool.FileTool;

import java.io.File;

public class TxtActivity extends BaseActivity {
    TextView contentView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txt);
        contentView = (TextView) findViewById(R.id.txt_text);
        Intent intent = getIntent();
        String path = intent.getStringExtra("path");
        String title = intent.getStringExtra("title");
        t_back_text.setText(title);
        // Reads the whole file in one call; the path extra must be present, since new File throws
        // on a null path.
        String texts = FileTool.readText(new File(path));
        contentView.setText(texts);
        t_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so no menu selection reaches the default handling.
        return true;
    }
}
