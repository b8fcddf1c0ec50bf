/*
 * Sets the acticity_show_fil layout as the screen's content when the activity is created, and does
 * nothing further in onCreate.
 */
package com.example.netvmeet.dravevo;

import android.os.Bundle;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;

import java.io.File;

public class AttachFilActivity extends BaseActivity {
    private String id;
    private String fileName;
    private File file;
    private String path;
    private String format;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acticity_show_fil);


    }


}
