package com.example.netvmeet.misc;

import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.R;
import com.example.netvmeet.launcher.LauncherTestBase;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.service.MyIntentService;
import com.example.netvmeet.service.MyServiceZHY;

import java.util.ArrayList;
import java.util.List;


/** Starts for the people trees, overseas safety and the remaining screens. */
public abstract class MiscTestBase extends AppTestBase {

    /** The launcher as after unlock, with the services it started run until the org tree is loaded. */
    static LauncherActivity startLauncher() throws Exception {
        MyApplication.treeLoaded = false;
        MyApplication.rowMap.clear();
        LauncherActivity launcher = LauncherTestBase.startLauncher();
        await(() -> !MyApplication.comCode.isEmpty());
        runStartedServices(MyIntentService.class, MyServiceZHY.class);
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
