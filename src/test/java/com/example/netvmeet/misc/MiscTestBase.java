package com.example.netvmeet.misc;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.R;
import com.example.netvmeet.StartApp;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.activity.RegActivity;
import com.example.netvmeet.activity.WelActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.service.MyIntentService;
import com.example.netvmeet.service.MyServiceZHY;
import com.example.netvmeet.unlock.FingerPrintActivity;
import com.example.netvmeet.unlock.GestureLockActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Starts for the people trees, overseas safety and the remaining screens. */
public abstract class MiscTestBase extends AppTestBase {

    /** The launcher as after unlock, with the services it started run until the org tree is loaded. */
    static LauncherActivity startLauncher() throws Exception {
        MyApplication.treeLoaded = false;
        MyApplication.rowMap.clear();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(context(), RegActivity.class);
        Activity reg = Robolectric.buildActivity(RegActivity.class, main).setup().get();
        Activity finger = StartApp.next(StartApp.next(reg, WelActivity.class), FingerPrintActivity.class);
        finger.findViewById(R.id.wel_con).performClick();
        GestureLockActivity lock = StartApp.next(finger, GestureLockActivity.class);
        StartApp.draw(lock.findViewById(R.id.id_gestureLockViewGroup), 1, 2, 3, 5, 7, 8, 9);
        LauncherActivity launcher = StartApp.next(lock, LauncherActivity.class);
        await(() -> !MyApplication.comCode.isEmpty());
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (MyIntentService.class.getName().equals(name)) {
                Robolectric.buildService(MyIntentService.class, intent).create().startCommand(0, 1);
            } else if (MyServiceZHY.class.getName().equals(name)) {
                Robolectric.buildService(MyServiceZHY.class, intent).create().startCommand(0, 1);
            }
        }
        await(() -> MyApplication.treeLoaded && MyApplication.myRow != null);
        return launcher;
    }

    static Adapter items(ListView list) {
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The labels of a people tree's visible rows. */
    static List<String> labels(ListView tree) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < items(tree).getCount(); i++) {
            out.add(((TextView) items(tree).getView(i, null, tree).findViewById(R.id.id_treenode_label)).getText().toString());
        }
        return out;
    }

    /** Taps the tree rows labelled so, one after the other. */
    static void tap(ListView tree, String... labels) {
        for (String label : labels) {
            int i = labels(tree).indexOf(label);
            if (i < 0) throw new AssertionError(label + " not in " + labels(tree));
            tree.performItemClick(items(tree).getView(i, null, tree), i, i);
        }
    }
}
