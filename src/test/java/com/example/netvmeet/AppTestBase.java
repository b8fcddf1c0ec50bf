package com.example.netvmeet;

import com.fentara.netsocket.NetTestBase;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Starts the app as a device that registered earlier would: the stand-in server is up, the
 * preferences hold the account (myMac, isCheckReg), then Android creates MyApplication from the
 * manifest. Subclasses start their screens from there.
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestBase extends NetTestBase {
    protected static final String ME = "F0-00-00-00-00-01";

    /** False for a test that starts from a fresh install. */
    protected boolean registered() {
        return true;
    }

    @Before
    public void startApp() throws IOException {
        if (registered()) {
            Path prefs = RuntimeEnvironment.getTempDirectory()
                    .createIfNotExists("com.example.netvmeet-dataDir").resolve("shared_prefs");
            Files.createDirectories(prefs);
            writePrefs(prefs.resolve("com.fentara.smartwork2_0.xml"), "<string name=\"myMac\">" + ME + "</string>");
            writePrefs(prefs.resolve("com.fentara.smartwork2_0" + ME + ".xml"), "<boolean name=\"isCheckReg\" value=\"true\" />");
        }
        RuntimeEnvironment.getApplication();
    }

    private static void writePrefs(Path file, String entries) throws IOException {
        Files.write(file, ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n" + entries
                + "\n</map>\n").getBytes("UTF-8"));
    }
}
