/*
 * Robolectric tests of single sign-on in the browser's tab. openWithSso logs in, builds
 * BrowserActivity, swaps in a TabFragment made from the given Builder and waits for the first
 * load. The tests then check the loaded URL, the extra headers and the cookie store, or drive a
 * download against an HTTP server that runs the NTLM handshake itself. forgetHeaders clears the
 * process-wide header setting after each test.
 */
package com.example.netvmeet.web;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import com.dravevo.core.model.CookieModel;
import com.dravevo.core.model.HttpAuthModel;
import com.dravevo.core.model.RequestHeaderSSOModel;
import com.dravevo.core.model.UrlTokenSSOModel;
import com.dravevo.core.ui.TabFragment;
import com.example.netvmeet.R;
import com.example.netvmeet.dravevo.BrowserActivity;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;

import org.chromiun.net.GURLUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xwalk.core.XWalkCookieManager;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Single sign-on into the pages: cookies, URL token, request headers, HTTP (NTLM) login, gateway token. */
@RunWith(RobolectricTestRunner.class)
public class SsoTest extends HuanengBrowser {

    /** The browser past its licence login, showing url in a tab configured as a host configures SSO. */
    private void openWithSso(String url, TabFragment.Builder sso) throws Exception {
        loggedIn();
        // The activity is built first and its tab fragment then replaced, so the SSO settings in
        // the Builder govern the page shown.
        browser = Robolectric.buildActivity(BrowserActivity.class, new Intent(context(), BrowserActivity.class)
                .putExtra("URL", url).putExtra("back_text", "OA")).setup().get();
        browser.mTabFragment = sso.setUrl(url).setDefault2WebView(false).build();
        // commitNow attaches the fragment at once, and idling the main looper runs the work it
        // posted, before the wait for a loaded URL.
        browser.getSupportFragmentManager().beginTransaction().replace(R.id.fl_browser_tab, browser.mTabFragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> webView(top()) != null && page(top()).getLastLoadedUrl() != null);
    }

    /** The headers are kept process-wide; the next test's process starts without them. */
    @After
    public void forgetHeaders() {
        // An empty JSON object leaves no headers behind for the next test.
        GURLUtils.setHeader("{}");
    }

    @Test
    public void pageOpensWithItsCookieTokenAndHeaders() throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Sso-User", "zhang");
        openWithSso("http://oa.example/portal?lang=zh", new TabFragment.Builder()
                .setCookies(new ArrayList<>(Collections.singletonList(new CookieModel("http://oa.example/", "SID=7"))))
                .setUrlTokenSSO(new ArrayList<>(Collections.singletonList(new UrlTokenSSOModel("oa.example", "token=abc"))))
                .setRequestHeaderSSO(new ArrayList<>(Collections.singletonList(new RequestHeaderSSOModel("oa.example", headers)))));

        // The URL already has ?lang=zh, so the token is joined with &, giving
        // ...?lang=zh&token=abc.
        assertEquals("http://oa.example/portal?lang=zh&token=abc", page(top()).getLastLoadedUrl());
        assertEquals("zhang", page(top()).getLastAdditionalHttpHeaders().get("X-Sso-User"));
        assertTrue(new XWalkCookieManager().getCookie("http://oa.example/portal").contains("SID=7"));
    }

    /** A download from a server asking for Windows (NTLM) login signs in with the host's account. */
    @Test
    public void downloadSignsInWithNtlm() throws Exception {
        byte[] body = "ledger".getBytes(StandardCharsets.UTF_8);
        String[] user = new String[1];
        String url = serve("/files/ledger.zip", exchange -> {
            // String.valueOf turns a missing header into "null", so startsWith never meets a null.
            String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] message = auth.startsWith("NTLM ") ? jcifs.util.Base64.decode(auth.substring(5)) : null;
            // Byte 8, right after the eight-byte NTLMSSP signature, is the NTLM message type: 1 is
            // the client's negotiate message, 3 its authenticate message.
            if (message != null && message[8] == 1) {
                // The challenge is built from the client's negotiate message with a fixed
                // eight-byte server challenge and the CORP domain, then returned Base64-encoded.
                Type2Message challenge = new Type2Message(new Type1Message(message), new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, "CORP");
                exchange.getResponseHeaders().add("WWW-Authenticate", "NTLM " + jcifs.util.Base64.encode(challenge.toByteArray()));
            } else if (message != null && message[8] == 3) {
                user[0] = new Type3Message(message).getUser();
            } else {
                exchange.getResponseHeaders().add("WWW-Authenticate", "NTLM");
            }
            // Traced: request 1 has no NTLM header and gets a bare NTLM 401; request 2 carries
            // type 1 and gets the challenge with 401; request 3 carries type 3, records the user
            // and gets 200 with the body. The password is not checked.
            boolean ok = user[0] != null;
            exchange.sendResponseHeaders(ok ? 200 : 401, ok ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (ok) out.write(body);
            }
        });
        // The account is bound to the host the server listens on, so it applies to this download.
        openWithSso("http://oa.example/", new TabFragment.Builder().setHttpAuthorizations(new ArrayList<>(
                Collections.singletonList(new HttpAuthModel(System.getProperty("ihn.server"), "zhang", "secret")))));

        page(top()).getDownloadListener().onDownloadStart(url, "Mozilla/5.0", "attachment; filename=ledger.zip", "application/zip", 0);

        // The file lands in the app's external Downloads folder under the Content-Disposition
        // name; waiting for the full length avoids reading a partial file.
        File saved = new File(browser.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ledger.zip");
        await(() -> saved.exists() && saved.length() == body.length);
        assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
        assertEquals("zhang", user[0]);
    }

    /** With a wrong password the server answers each sign-in with 401 again; the download ends at that 401. */
    @Test
    public void downloadWithAWrongPasswordEndsAtTheRefusal() throws Exception {
        int[] requests = new int[1];
        String url = serve("/files/ledger.zip", exchange -> {
            requests[0]++;
            String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] message = auth.startsWith("NTLM ") ? jcifs.util.Base64.decode(auth.substring(5)) : null;
            // Every request gets 401, with a challenge after a type 1 message and a bare NTLM
            // header otherwise, so sign-in never succeeds.
            exchange.getResponseHeaders().add("WWW-Authenticate", message != null && message[8] == 1 ? "NTLM "
                    + jcifs.util.Base64.encode(new Type2Message(new Type1Message(message), new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, "CORP").toByteArray()) : "NTLM");
            exchange.sendResponseHeaders(401, -1);
            // close ends the exchange because no body is written.
            exchange.close();
        });
        openWithSso("http://oa.example/", new TabFragment.Builder().setHttpAuthorizations(new ArrayList<>(
                Collections.singletonList(new HttpAuthModel(System.getProperty("ihn.server"), "zhang", "wrong")))));

        page(top()).getDownloadListener().onDownloadStart(url, "Mozilla/5.0", "attachment; filename=ledger.zip", "application/zip", 0);

        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载失败"));
        assertEquals("下载失败：HTTP 401", ShadowToast.getTextOfLatestToast());
        // The count pins how many requests the client makes before it reports the refusal.
        assertEquals(4, requests[0]);
    }

    /** The security gateway's token is the current time, AES-encrypted with the browser's key. */
    @Test
    public void gatewayTokenIsTheTimeEncryptedWithTheKey() throws Exception {
        openWithSso("http://oa.example/", new TabFragment.Builder());
        String key = browser.getSecurityGatewayKey();
        // The key is a fixed prefix of 15 characters, the ciphertext, then a closing parenthesis.
        assertTrue(key, key.startsWith("RedCore/1.2.0 (") && key.endsWith(")"));

        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] k = "3333333333333333".getBytes(StandardCharsets.US_ASCII);
        // AES in CBC mode with PKCS5 padding, the same 16 bytes serving as key and IV.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        // substring(15, length - 1) strips that prefix and the parenthesis; the rest is Base64
        // whose plaintext is the time in seconds as decimal text.
        long sent = Long.parseLong(new String(aes.doFinal(Base64.decode(key.substring(15, key.length() - 1), 0)), StandardCharsets.UTF_8));
        // Both sides are in seconds; the token must be within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - sent) < 60);
    }
}
