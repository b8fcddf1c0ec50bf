/*
 * Robolectric tests of the old OA's main path against the gateway: login and list, opening a
 * document, taking a typical comment and keeping it, and opening its attachment. A second test
 * runs the attachment download task on its own. formRow finds a form row's view by its preCol
 * value, giving the tests the comment and button rows. Results are checked in oaSet tables,
 * mainPref's seid and the image caches.
 */
package com.example.netvmeet.oldoa;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.dravevo.AttachImageviewActivity;
import com.example.netvmeet.oldOA.activity.OADetailActivity;
import com.example.netvmeet.oldOA.activity.OAListActivity;
import com.example.netvmeet.oldOA.activity.TypicalWordsActivity;
import com.example.netvmeet.oldOA.fragment.OAAttachmentFragment;
import com.example.netvmeet.oldOA.fragment.OAContentConfigFragment;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.bean.GetOAFileInfo;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.task.GetOaFileAysncTask;
import com.fentara.netsocket.tool.ResultCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The old OA's job: login, the to-do list, a document's detail with its buttons and attachment. */
public class OldOaTest extends OldOaTestBase {

    /** The view of the detail form's row for column preCol. */
    private static View formRow(OADetailActivity detail, String preCol) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments())
            if (f instanceof OAContentConfigFragment) {
                // Searches the content fragment's car_lv form for the first row whose preCol
                // matches.
                ListView form = (ListView) f.getView().findViewById(R.id.car_lv);
                for (int i = 0; i < form.getAdapter().getCount(); i++)
                    if (preCol.equals(((Row) form.getAdapter().getItem(i)).getValue("preCol")))
                        return form.getAdapter().getView(i, null, form);
            }
        // Returns null when the fragment or the row is not there yet, so await can poll for it.
        return null;
    }

    @Test
    public void loginListAndDetailWorkAgainstTheGateway() throws Exception {
        OAListActivity list = logInAndList();
        Tbl pwd = MyApplication.oaSet.getTable("oapwdlist");
        pwd.load();
        Row me = pwd.rowMap.get(MyApplication.macAddress);
        assertEquals("1", me.getValue("status"));
        // The stored session id is also kept in mainPref as seid.
        assertEquals(me.getValue("sessionid"), MyApplication.mainPref.getString("seid", ""));
        // only the user's own documents, the last of the reply first on screen
        assertEquals("OD004", ((Row) listView(list).getAdapter().getItem(0)).getValue("rowid1"));
        Tbl stored = MyApplication.oaSet.getTable("oalist");
        stored.load();
        // Only the user's three documents are stored.
        assertEquals(3, stored.rows.size());

        // opening one marks it read and fetches its buttons with the session (openDoc waits for them)
        OADetailActivity detail = openDoc(list, "OD004").get();
        assertEquals("1", stored("OD004").getValue("isread"));
        assertEquals("同意", stored("OD004").getValue("dzcomments"));

        // 意见 takes a typical comment from TypicalWordsActivity; 暂存 keeps it with the document
        await(() -> formRow(detail, "commentLocal") != null);
        formRow(detail, "commentLocal").findViewById(R.id.content_comment_typic).performClick();
        ShadowActivity.IntentForResult words = shadowOf(detail).getNextStartedActivityForResult();
        // Drains the same start from the plain queue so later peeks see only the viewer.
        shadowOf(detail).getNextStartedActivity();
        TypicalWordsActivity pick = Robolectric.buildActivity(TypicalWordsActivity.class, words.intent).setup().get();
        ListView wl = (ListView) pick.findViewById(R.id.listview1);
        wl.getAdapter().getView(0, null, wl).performClick();
        // The picked word's result is passed back to the detail by hand, since Robolectric does
        // not deliver it between the two activities.
        shadowOf(detail).receiveResult(words.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        formRow(detail, "sel").findViewById(R.id.btn_commit).performClick();
        // The kept comment starts with a space before the typical word.
        assertEquals(" 同意", stored("OD004").getValue("commentLocal"));

        // its attachment comes from the gateway into the cache and opens in the image viewer
        for (Fragment f : detail.getSupportFragmentManager().getFragments())
            if (f instanceof OAAttachmentFragment) {
                ListView files = (ListView) f.getView().findViewById(R.id.listview1);
                // Clicking the first attachment starts its download.
                files.getAdapter().getView(0, null, files).performClick();
            }
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(AttachImageviewActivity.class.getName(), viewer.getComponent().getClassName());
        // The downloaded image is cached under the attachment id plus the file name, here
        // "A1notice.png", and holds 73 bytes.
        assertEquals(73, MyApplication.photoCache.get("A1notice.png").length);
    }

    /** An attachment fetched by the download task is saved, and its caller is told that it has come. */
    @Test
    public void anAttachmentDownloadTellsItsCallerItHasCome() throws Exception {
        logInAndList();
        Row ask = new Row();
        ask.setValue("No", MyApplication.employeeNo);
        ask.setValue("sessionId", MyApplication.mainPref.getString("seid", ""));
        ask.setValue("id", "A1");
        ask.setValue("fileName", "notice.png");
        GetOAFileInfo info = new GetOAFileInfo();
        info.rootDir = Files.createTempDirectory("oa").toString() + "/";
        info.folder = "A1";
        info.fileName = "notice.png";
        info.attachment = new GetOAFileInfo.Attachment();
        // attachment.id carries the serialized request row (employee number, session, id and file
        // name).
        info.attachment.id = ask.rowStr;
        // The target folder is created beforehand under the temporary root.
        new File(info.rootDir, "A1").mkdirs();
        AtomicReference<String> told = new AtomicReference<>();
        new GetOaFileAysncTask(new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object intent) {
                // The callback receives an Intent whose DOWNLOADSUCCESS extra names the file that
                // arrived.
                told.set("came " + ((Intent) intent).getStringExtra("iHN.chng.com.cn.DOWNLOADSUCCESS"));
            }

            @Override
            public void onFailure(Object intent) {
                told.set("failed");
            }
        }).execute(info);
        await(() -> told.get() != null);
        assertEquals("came notice.png", told.get());
        // The file is saved with ".txt" appended to its name, in the folder under rootDir.
        assertEquals(73, new File(info.rootDir, "A1/notice.png.txt").length());
    }
}
