/*
 * Receives the system's callbacks for configuration changes, low memory and memory trimming. Only
 * onTrimMemory does any work: it logs the level it receives through Tool.log under this tag.
 */
package com.example.netvmeet.listener;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.fentara.netsocket.Tool;

public class MemoryBoss implements ComponentCallbacks2 {
    private String tag = "MemoryBoss";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {
    }
    @Override
    public void onTrimMemory(int level) {
        // Both branches log the same message, so the UI-hidden level is marked only by the comment
        // inside it.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Tool.log(tag, "onTrimMemory " + level);
            // The user interface has moved to the background
        } else {
            Tool.log(tag, "onTrimMemory " + level);
        }
    }
}
