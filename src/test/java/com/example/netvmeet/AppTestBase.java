package com.example.netvmeet;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.AbsListView;

import com.example.netvmeet.newemail.MyListViewUtils;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.NetTestBase;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.tool.Constants;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device that registered earlier would: the stand-in server is up, the
 * preferences hold the account (myMac, isCheckReg), then Android creates MyApplication from the
 * manifest. Subclasses start their screens from there.
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestBase extends NetTestBase {
    protected static final String ME = "FF-00-00-00-00-01";
    private final AtomicReference<Throwable> uncaught = new AtomicReference<>();

    /** False for a test that starts from a fresh install. */
    protected boolean registered() {
        return true;
    }

    @Before
    public void startApp() throws IOException {
        // The sandbox keeps static state from test to test; a new process would not.
        Shared.loadingDone = false;
        Shared.refreshing = false;
        MyApplication.isCheckReg = false;
        // The app's files live under the relative data/data/...: start from a fresh install's files.
        deleteRecursively(Paths.get("data"));
        if (registered()) {
            Path prefs = RuntimeEnvironment.getTempDirectory()
                    .createIfNotExists("com.example.netvmeet-dataDir").resolve("shared_prefs");
            Files.createDirectories(prefs);
            writePrefs(prefs.resolve("com.fentara.smartwork2_0.xml"), "<string name=\"myMac\">" + ME + "</string>");
            writePrefs(prefs.resolve("com.fentara.smartwork2_0" + ME + ".xml"), "<boolean name=\"isCheckReg\" value=\"true\" />");
        }
        // A device has media to play notification sounds; Robolectric needs to be told of them.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        RuntimeEnvironment.getApplication();
        // Bugly's handler ends the process on an uncaught exception; let the test report it instead.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.compareAndSet(null, e));
    }

    /** Ends the push channel (a static thread), so that the next test's app opens its own. */
    @After
    public void stopApp() throws Throwable {
        SocketUtil.reconnectEnabled = false;
        server.stop();
        Thread push = Constants.socketThread;
        if (push != null) {
            push.interrupt();
            push.join(10000);
        }
        SocketUtil.reconnectEnabled = true;
        if (uncaught.get() != null) {
            throw uncaught.get();
        }
    }

    /** Runs the services of the given classes that the app started, as Android would. */
    @SafeVarargs
    protected static void runStartedServices(Class<? extends Service>... classes) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            for (Class<? extends Service> c : classes) {
                if (c.getName().equals(intent.getComponent().getClassName())) {
                    Robolectric.buildService(c, intent).create().startCommand(0, 1);
                }
            }
        }
    }

    /** Scrolls the screen's list to its loading row, as a user loads more, and waits out the lists' 1500 ms delay. */
    protected static MyListViewUtils scrollToEnd(Activity list) {
        MyListViewUtils lv = (MyListViewUtils) list.findViewById(R.id.list_view);
        int n = lv.getAdapter().getCount();
        lv.onScroll(lv, 0, n, n);
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return lv;
    }

    /** The device's calendar (one, id 1), where the app notes schedules and meetings. */
    protected static void deviceCalendar() {
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(
                Uri.parse("content://com.android.calendar/calendars"), new BaseCursor() {
                    private boolean read;

                    @Override
                    public boolean moveToNext() {
                        return !read && (read = true);
                    }

                    @Override
                    public int getColumnIndex(String column) {
                        return 0;
                    }

                    @Override
                    public String getString(int column) {
                        return "1";
                    }

                    @Override
                    public void close() {
                    }
                });
    }

    private static void deleteRecursively(Path path) throws IOException {
        if (Files.isDirectory(path)) {
            try (Stream<Path> children = Files.list(path)) {
                for (Path child : (Iterable<Path>) children::iterator) {
                    deleteRecursively(child);
                }
            }
        }
        Files.deleteIfExists(path);
    }

    private static void writePrefs(Path file, String entries) throws IOException {
        Files.write(file, ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n" + entries
                + "\n</map>\n").getBytes("UTF-8"));
    }
}
