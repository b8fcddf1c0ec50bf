package com.example.netvmeet.office;

import android.content.Intent;
import android.widget.EditText;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.SelectUserActivity;
import com.example.netvmeet.quickapplication.activity.HotWordActivity;
import com.example.netvmeet.quickapplication.activity.QuickActivity;
import com.fentara.netsocket.data.Row;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** Quick applications: the request form, from the tile's start to the application on the server. */
public class QuickTest extends CarTestBase {

    @Test
    public void sendsApplicationToServer() throws Exception {
        QuickActivity quick = Robolectric.buildActivity(QuickActivity.class, new Intent(context(), QuickActivity.class)).setup().get();
        quick.findViewById(R.id.car_selTimeStart_con).performClick();
        pickDate(1);
        quick.findViewById(R.id.car_selTimeEndd_con).performClick();
        pickDate(3);
        ((EditText) quick.findViewById(R.id.car_user_edit)).setText("出差");
        quick.findViewById(R.id.car_isFar_con).performClick();
        answer(quick, HotWordActivity.class, new Intent().putExtra("hotword", "省际"));
        quick.findViewById(R.id.car_img_add).performClick();
        answer(quick, SelectUserActivity.class, new Intent().putExtra("macs", CarTest.APPROVER));
        quick.findViewById(R.id.car_send).performClick();

        await(() -> serverTable("ORDERCARA", "ordera").rows.size() == 1);
        Row application = serverTable("ORDERCARA", "ordera").rows.get(0);
        assertEquals(CarTest.APPROVER, application.getValue("currentMac"));
        assertEquals("省际", application.getValue("range"));
        assertEquals("出差", application.getValue("reason"));
    }
}
