// Stands in for the company's server (which cannot be had): serves the app's requests from a data
// folder of the app's own table files. One small class per port: now the data port 30003 (data
// requests, messages, push channel, files); the OA gateway 30001, HTTP relay 30009 and conversion
// 20003 are to come.
package standin.server;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StandInServer {
    public static final int DATA_PORT = 30003;

    private final List<FrameServer> services = new ArrayList<>();

    /** Starts all services on the host in system property ihn.server (default 127.0.0.1). */
    public static StandInServer start(File dataDir) throws IOException {
        String host = System.getProperty("ihn.server");
        if (host == null || host.isEmpty())
            host = "127.0.0.1";
        StandInServer s = new StandInServer();
        try {
            s.services.add(new DataService(new Store(dataDir)).listen(host, DATA_PORT));
        } catch (IOException e) {
            s.stop();
            throw e;
        }
        return s;
    }

    public void stop() {
        for (FrameServer f : services)
            f.stop();
    }

    /** args[0] = data folder (default stubs/server/data); runs until killed. */
    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "stubs/server/data");
        start(dir);
        System.out.println("stand-in server on port " + DATA_PORT + ", data " + dir.getAbsolutePath());
    }
}
