/*
 * Robolectric tests for the documents kept under Data/rows/MEETINGSET/attach/M1 on the test
 * server. One test uploads a two-page PDF through SocketUtil.sendFile and follows it from the
 * meeting list into the file list. The other writes a one-page PDF and a text file straight into
 * the server folder and opens the folder screen. In both, a first tap fetches the document's page
 * images into the user data folder under the key plus ".vPdf/imgs", and a second tap starts
 * ScrawlActivityPerPage2 with that .vPdf path.
 */
package com.example.netvmeet.office;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.R;
import com.example.netvmeet.huiwu.HuiWuActivity;
import com.example.netvmeet.huiwu.HuiWuListActivity;
import com.example.netvmeet.huiwu.MeetCloudsActivity;
import com.example.netvmeet.meetting.DataNoTreeActivity;
import com.example.netvmeet.scrawl.ScrawlActivityPerPage2;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.SendFileInfo;
import com.fentara.netsocket.data.Tbl;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Meeting files: a document uploaded for a meeting is fetched as page images and shown page by page. */
public class MeetingFilesTest extends AppTestBase {

    @Test
    public void meetingDocumentOpensAsPages() throws Exception {
        // PDFBox writes a real two-page file, so the page count is known: two pages should give
        // imgs/2.png and a page label of 1/2.
        File pdf = new File(Files.createTempDirectory("upload").toFile(), "agenda.pdf");
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.addPage(new PDPage());
            doc.save(pdf);
        }
        // This is where the server is expected to keep the upload, relative to serverDir.
        File stored = new File(serverDir, "Data/rows/MEETINGSET/attach/M1/agenda.pdf");
        // The file is sent into the M1 attach folder at the host and port of the app's own socket
        // object.
        SocketUtil.sendFile(new SendFileInfo(pdf.getPath(), "Data/rows/MEETINGSET/attach/M1", null, InfoType.img,
                MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), 1, MyApplication.socketObj), null);
        // Once the stored length equals the local length, the whole file has been written.
        await(() -> stored.length() == pdf.length());
        // the meeting's files: the document is listed, to be fetched
        HuiWuListActivity list = Robolectric.buildActivity(HuiWuListActivity.class).setup().get();
        ListView meetings = list.findViewById(R.id.listview1);
        // The meeting list fills in the background, so its count is polled rather than read once.
        await(() -> meetings.getAdapter().getCount() == 1);
        shadowOf(meetings).performItemClick(0);
        Activity meeting = Robolectric.buildActivity(HuiWuActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Row 1 of the meeting's menu starts the file list.
        shadowOf((ListView) meeting.findViewById(R.id.apply_analyze_list)).performItemClick(1);
        Intent open = shadowOf(meeting).getNextStartedActivity();
        DataNoTreeActivity files = Robolectric.buildActivity(DataNoTreeActivity.class, open).setup().get();
        ListView view = files.findViewById(R.id.listview1);
        Tbl states = MyApplication.docSet.getTable("mydocdownload");
        String key = "Data/rows/MEETINGSET/attach/M1/agenda.pdf";
        // Before any tap the document's state is "1". After the pages are fetched it is "3", and
        // no state in between is checked.
        assertEquals("1", states.rowMap.get(key).getValue("downloadstate"));
        // a tap fetches its pages, a second tap opens them
        shadowOf(view).performItemClick(0);
        await(() -> "3".equals(states.rowMap.get(key).getValue("downloadstate")));
        shadowOf(view).performItemClick(0);
        Intent pages = shadowOf(files).getNextStartedActivity();
        // The viewer gets the folder named by the key plus .vPdf, not the PDF itself.
        assertEquals(key + ".vPdf", pages.getStringExtra("path"));
        // Page images are numbered from 1, so 2.png is the last page of the two-page document.
        assertTrue(new File(MyApplication.userDataDir + key + ".vPdf/imgs/2.png").isFile());
        Activity viewer = Robolectric.buildActivity(ScrawlActivityPerPage2.class, pages).setup().get();
        // The viewer opens on page one of two.
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.scrawl_page)).getText().toString());
    }
    /** The meeting's folder (a screen nothing starts): its documents listed, fetched as pages on a tap, opened on the next. */
    @Test
    public void meetingFolderOpensDocument() throws Exception {
        // This time the file goes straight into the server's folder with no upload, so the screen
        // finds it already stored.
        File pdf = new File(serverDir, "Data/rows/MEETINGSET/attach/M1/agenda.pdf");
        pdf.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.save(pdf);
        }
        new File(serverDir, "Data/rows/MEETINGSET/attach/M1/minutes.txt").createNewFile(); // only documents are listed
        // The meeting id comes in the meetingRowid1 extra, and M1 matches the folder written
        // above.
        Activity folder = Robolectric.buildActivity(MeetCloudsActivity.class, new Intent().putExtra("meetingRowid1", "M1")).setup().get();
        ListView view = folder.findViewById(R.id.lv_clouds);
        // The adapter is null until the list loads, so that is ruled out before getCount. A count
        // of 1 means minutes.txt was not listed.
        await(() -> view.getAdapter() != null && view.getAdapter().getCount() == 1);
        String key = "Data/rows/MEETINGSET/attach/M1/agenda.pdf";
        shadowOf(view).performItemClick(0);
        // This screen keeps the fetch state in Shared.settings under the same key, not in the
        // mydocdownload table.
        await(() -> "3".equals(Shared.settings.get(key)));
        // A one-page document gives imgs/1.png.
        assertTrue(new File(MyApplication.userDataDir + key + ".vPdf/imgs/1.png").isFile());
        shadowOf(view).performItemClick(0);
        Intent open = shadowOf(folder).getNextStartedActivity();
        assertEquals(ScrawlActivityPerPage2.class.getName(), open.getComponent().getClassName());
        assertEquals(key + ".vPdf", open.getStringExtra("path"));
    }
}
