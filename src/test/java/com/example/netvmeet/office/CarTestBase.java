package com.example.netvmeet.office;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.R;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the car, quick application and canteen tests. */
abstract class CarTestBase extends AppTestBase {

    /** The rows the stand-in server keeps in SET/tbl. */
    Tbl serverTable(String set, String tbl) {
        Tbl t = new Set(set, serverDir.getPath() + "/").getTable(tbl);
        t.load();
        return t;
    }

    /** Picks the date days ahead in the open date-time dialog and confirms it. */
    static void pickDate(int days) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) dialog.findViewById(R.id.dp)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the screen that activity started last for a result, which must be of class started. */
    static void answer(Activity activity, Class<?> started, Intent data) {
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(started.getName(), intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, data);
    }
}
