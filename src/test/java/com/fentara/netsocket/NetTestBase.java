/*
 * Sets up a local server (StandInServer) for Robolectric tests that need a network peer. Before
 * each test it points the property ihn.server at loopback unless it is already set, copies
 * stubs/server/data into a new temporary folder and starts the server on that copy; after each
 * test it stops the server. Subclasses also get the app context, SocketObj builders, a polling
 * await and broadcast collectors, which they combine: register receivers, send a request, then
 * await the reply.
 */
package com.fentara.netsocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.fentara.netsocket.bean.SocketObj;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import standin.server.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server on loopback, on a copy of its seed data, around each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class NetTestBase {
    /**
     * A new server per test; its files live in serverDir, so tests can place files for it to serve
     * and read back what it stored.
     */
    protected StandInServer server;
    protected File serverDir;

    @Before
    public void startServer() throws IOException {
        // A value given from outside is kept; only an absent or empty property becomes 127.0.0.1.
        if (System.getProperty("ihn.server", "").isEmpty()) {
            System.setProperty("ihn.server", "127.0.0.1");
        }
        // A fresh folder per test keeps uploads and upserts made by one test out of the next.
        serverDir = Files.createTempDirectory("standin").toFile();
        // When basedir is unset the seed path is resolved from the working directory.
        copy(Paths.get(System.getProperty("basedir", "."), "stubs/server/data"), serverDir.toPath());
        server = StandInServer.start(serverDir);
    }

    @After
    public void stopServer() {
        // As an @After method this runs whether the test passed or failed.
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Sets only the MAC and the context; callers read the host and port back from the returned
     * SocketObj.
     */
    protected SocketObj socketObj(String mac) {
        SocketObj socketObj = new SocketObj();
        socketObj.setMac(mac);
        socketObj.setContext(context());
        return socketObj;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 10000 ms from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop and the test.
                fail("timed out");
            }
            // Idling the main looper runs callbacks and broadcasts posted to it, which Robolectric
            // would otherwise hold; the short sleep then gives background threads time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Collects the intents broadcast under action. */
    protected List<Intent> receive(String action) {
        final List<Intent> intents = new ArrayList<>();
        // The list fills as broadcasts are delivered on the main looper, so callers read it after
        // await.
        context().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                intents.add(intent);
            }
        }, new IntentFilter(action));
        return intents;
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // The path relative to the source root is resolved under to, keeping the layout;
                // the root itself maps to to.
                Path target = to.resolve(from.relativize(path).toString());
                // Files.walk lists a directory before its contents, so folders exist before files
                // are copied into them.
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
