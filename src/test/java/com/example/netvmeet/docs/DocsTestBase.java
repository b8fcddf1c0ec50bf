package com.example.netvmeet.docs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.cloudstree.Node;
import com.example.netvmeet.service.MyServiceZHY;
import com.fentara.netsocket.data.Tbl;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/** Documents on the stand-in server's file store, and the steps the documents screens share. */
abstract class DocsTestBase extends AppTestBase {
    static final String OTHER = "FF-00-00-00-00-02";

    /** Stores a PDF of that many pages on the server at path (as an upload would). */
    File serverPdf(String path, int pages) throws IOException {
        File f = new File(serverDir, path);
        f.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                doc.addPage(new PDPage());
            }
            doc.save(f);
        }
        return f;
    }

    /** Runs MyServiceZHY as the app started it (it stores what the server pushes). */
    static void startPushService() {
        Intent started = shadowOf((Application) context()).getNextStartedService();
        Robolectric.buildService(MyServiceZHY.class, started).create().startCommand(0, 1);
    }

    /** Answers the screen of class started that activity started for a result. */
    static void answer(Activity activity, Class<?> started, Intent data) {
        Intent intent;
        do { // screens started without a result are passed over
            intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        } while (!started.getName().equals(intent.getComponent().getClassName()));
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, data);
    }

    /** The position of the visible tree row named name. */
    static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Node) list.getAdapter().getItem(i)).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static String state(Tbl table, String key) {
        return table.rowMap.containsKey(key) ? table.rowMap.get(key).getValue("downloadstate") : null;
    }
}
