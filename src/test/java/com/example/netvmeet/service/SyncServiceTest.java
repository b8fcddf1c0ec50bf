/*
 * Runs `MyIntentService` on the intent the app queued at launch, calling `handleIntent` on the
 * test thread, then checks which lists end up in memory and on disk. `startApp` first deletes the
 * account folder, so a first sync starts with no files. `seed` reads the server's seed files to
 * give the values a sync should reproduce. One test checks that a first sync fetches lists from
 * the server and marks the account checked; the other checks that a checked account reads its
 * lists from files it already has.
 */
package com.example.netvmeet.service;

import android.app.Application;
import android.content.Intent;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.FileTool;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MyIntentService as the app starts it: the account's lists come from the server. */
public class SyncServiceTest extends AppTestBase {

    /** Starts from an account folder without synced files (earlier tests share the folder). */
    @Override
    public void startApp() throws IOException {
        // The account folder under the app's root folder, named by ME, is removed before the app
        // starts, so nothing synced by another test is found.
        FileTool.deleteRecursive(new File("data/data/" + ConstantUtil.getRootFolderName() + "/" + ME));
        super.startApp();
    }

    private static Intent startedSync() {
        Intent i;
        // Each call takes a service off the queue; other services are skipped until the sync one
        // is found, and running out fails the test.
        while ((i = shadowOf((Application) context()).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(MyIntentService.class.getName())) {
                return i;
            }
        }
        throw new AssertionError("MyIntentService was not started");
    }

    /** The seed rows of the server's table by rowid1. */
    private HashMap<String, Row> seed(String set, String tbl) throws IOException {
        HashMap<String, Row> rows = new HashMap<>();
        // One row per non-blank line of seed/<set>/<tbl>.txt, keyed by rowid1; a later line with
        // the same rowid1 replaces an earlier one.
        for (String line : Files.readAllLines(new File(serverDir, "seed/" + set + "/" + tbl + ".txt").toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                rows.put(new Row(line.trim()).getValue("rowid1"), new Row(line.trim()));
            }
        }
        return rows;
    }

    @Test
    public void firstSyncFillsTheListsAndMarksTheAccountChecked() throws Exception {
        // the first start after registration
        MyApplication.isCheckReg = false;
        // Reset so the awaits below pass only on what this sync loads.
        MyApplication.treeLoaded = false;
        MyApplication.hrObjMap.clear();
        // The handler starts loading, and some of it finishes in the background, hence the await
        // that follows.
        Robolectric.buildIntentService(MyIntentService.class, startedSync()).create().handleIntent();
        java.util.Set<String> apps = seed("CONFIGSET", "applist").keySet();
        File groups = new File(DataTool.getRowFilePath("GROUPSET", "groups"));
        // Passes when the app list's keys equal the seed's exactly, getRow is set, the tree is
        // loaded and the groups file is non-empty.
        await(() -> MyApplication.appConfigSet.getTable("applist").rowMap.keySet().equals(apps)
                && MyApplication.getRow != null && MyApplication.treeLoaded && groups.length() > 0);
        Set pset = new Set("PSET", MyApplication.userDataDir);
        pset.getTable("plist").load();
        assertTrue(pset.getTable("plist").rowMap.containsKey("Hr14"));
        assertTrue(new File(DataTool.getRowFilePath("BASE", "treelist")).exists());
        // The in-memory record for ME must carry the seed's name.
        assertEquals(seed("H14", "h14").get(ME).getValue("name"), MyApplication.hrObjMap.get(ME).name);
        Set groupSet = new Set("GROUPSET", MyApplication.userDataDir);
        groupSet.getTable("groups").load();
        assertTrue(groupSet.getTable("groups").rowMap.containsKey("FE-00-00-00-00-01"));
        // The default of false makes a missing key fail.
        assertTrue(MyApplication.mainPref.getBoolean("isCheckReg", false));
    }

    @Test
    public void aCheckedAccountReadsItsSyncedListsFromDisk() throws Exception {
        Tbl applist = MyApplication.appConfigSet.getTable("applist");
        applist.addRow(new Row("rowid1≈local∫cn≈本地应用"));
        applist.save();
        // Saved to disk, then cleared in memory, so only a reload from the file can bring "local"
        // back.
        applist.clear();
        Tbl plist = MyApplication.plistSet.getTable("plist");
        plist.addRow(new Row("rowid1≈Hr14∫comCodes≈C01"));
        plist.save();
        // No await follows, so the table must be reloaded by the time handleIntent returns.
        Robolectric.buildIntentService(MyIntentService.class, startedSync()).create().handleIntent();
        // read at once from the file, not asked of the server
        assertEquals(java.util.Collections.singleton("local"), applist.rowMap.keySet());
    }
}
