// Stands in for the company's server (which cannot be had): serves the app's requests from a data
// folder of the app's own table files. One small class per port: now the data port 30003 (data
// requests, messages, push channel, files), the web runtime's manager 10001 and its document
// conversion 8080, the OA gateway's HTTP relay 30009 and address port 20003 (OaGateway) with the OA
// web server they name (OaWeb, 30080), the old OA gateway 30001 (OaOld).
package standin.server;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StandInServer {
    public static final int DATA_PORT = 30003;
    public static final int MANAGER_PORT = 10001;
    public static final int CONVERT_PORT = 8080;
    public static final int OA_RELAY_PORT = 30009, OA_URL_PORT = 20003, OA_WEB_PORT = 30080, OLD_OA_PORT = 30001;

    private final List<FrameServer> services = new ArrayList<>();

    /** Starts all services on the host in system property ihn.server (default 127.0.0.1). */
    public static StandInServer start(File dataDir) throws IOException {
        String host = System.getProperty("ihn.server");
        if (host == null || host.isEmpty())
            host = "127.0.0.1";
        StandInServer s = new StandInServer();
        try {
            Store store = new Store(dataDir);
            s.services.add(new DataService(store).listen(host, DATA_PORT));
            s.services.add(new ManagerService(store).listen(host, MANAGER_PORT));
            s.services.add(new ConvertService().listen(host, CONVERT_PORT));
            s.services.add(new OaWeb(store).listen(host, OA_WEB_PORT));
            s.services.add(new OaGateway(host + ":" + OA_WEB_PORT).listen(host, OA_RELAY_PORT));
            s.services.add(new OaGateway(host + ":" + OA_WEB_PORT).listen(host, OA_URL_PORT));
            s.services.add(new OaOld(store).listen(host, OLD_OA_PORT));
            s.services.add(new SapPortal(store).listen(host, SapPortal.PORT));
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
