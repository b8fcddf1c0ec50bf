/*
 * Holds a path, a name, a Context and an Intent, all set once in the constructor; nothing here
 * reads them back.
 */
package com.example.netvmeet.service;

import android.content.Context;
import android.content.Intent;

public class FilesComp {
    private String path;
    private String name;
    private Context context;
    private Intent  intent;

    public FilesComp(String path, String name, Context context, Intent intent) {
        this.path = path;
        this.name = name;
        this.context = context;
        this.intent = intent;
    }
}
