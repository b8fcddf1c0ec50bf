package com.example.netvmeet.web;

import com.example.netvmeet.dravevo.BrowserActivity;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The browser past its licence login, and the pages' own web server (OA, ERP, mail) serving files. */
public abstract class HuanengBrowser extends BrowserBehindLicence {
    private HttpServer origin;
    /** Cookie headers the pages' server received, one per request. */
    protected final List<String> cookiesSeen = new ArrayList<>();

    /** Opens the browser past its licence login, as BrowserBehindLicence does. */
    protected BrowserActivity openBrowser(String url) throws Exception {
        loggedIn();
        return open(url);
    }

    /** Serves body at path to requests carrying cookie (404 to others); returns its URL. */
    protected String serve(String path, byte[] body, String cookie) throws IOException {
        return serve(path, exchange -> {
            String sent = exchange.getRequestHeaders().getFirst("Cookie");
            synchronized (cookiesSeen) {
                cookiesSeen.add(sent);
            }
            boolean ok = cookie == null || cookie.equals(sent);
            exchange.sendResponseHeaders(ok ? 200 : 404, ok ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (ok) out.write(body);
            }
        });
    }

    protected String serve(String path, HttpHandler handler) throws IOException {
        if (origin == null) {
            origin = HttpServer.create(new InetSocketAddress(System.getProperty("ihn.server"), 0), 0);
            origin.start();
        }
        origin.createContext(path, handler);
        return "http://" + System.getProperty("ihn.server") + ":" + origin.getAddress().getPort() + path;
    }

    @After
    public void stopOrigin() {
        if (origin != null) origin.stop(0);
    }
}
