package com.example.netvmeet.office;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.R;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.bean.SocketObj;
import com.fentara.netsocket.data.Row;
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

    /** Stores the row on the stand-in server, as another user's client would. */
    void putOnServer(String set, String tbl, Row row) throws Exception {
        DataTool.sendRowData(InfoType.updateById, PathType.unit, set, tbl, row);
        await(() -> serverTable(set, tbl).rowMap.containsKey(row.getValue("rowid1")));
    }

    /** The row pushed by another user's client to me, through the server, as SET∈tbl∈row. */
    void pushToMe(String from, String set, String tbl, Row row) {
        SocketObj so = socketObj(from);
        SocketUtil.sendMessage(new MessageObj(InfoType.DataObj, System.currentTimeMillis(), from, ME,
                set + "\u2208" + tbl + "\u2208" + row.rowStr, so.getHost(), so.getPort(), so), null);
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

    /** Lays the screen out on a 480x800 display, so that its pager makes its pages. */
    static <T extends Activity> T laidOut(T screen) {
        View decor = screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        return screen;
    }

    /** The view of the item with that label in the screen's detail list (car, quick, expense). */
    static View item(Activity screen, String label) {
        ListView list = screen.findViewById(R.id.car_lv);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Row) list.getAdapter().getItem(i)).getValue("cn").equals(label)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no item " + label);
    }
}
