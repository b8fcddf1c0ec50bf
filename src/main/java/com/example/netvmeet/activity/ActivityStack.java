/*
 * Keeps a static, synchronized list of open activities that callers push and remove, so finishAll
 * can finish every one still listed.
 */
package com.example.netvmeet.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The activities now open, so that logout or exit can finish them all. */
public class ActivityStack {

    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized void push(Activity activity) {
        activities.add(activity);
    }

    public static synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    public static synchronized void finishAll() {
        // The loop runs over a copy, and the clear afterwards empties the list whether or not the
        // finished activities have removed themselves.
        for (Activity a : new ArrayList<>(activities)) {
            if (!a.isFinishing())
                a.finish();
        }
        activities.clear();
    }
}
