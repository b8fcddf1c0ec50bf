/*
 * Answers OkHttp authentication challenges. When the server offers NTLM it runs an NTLM handshake
 * with the jcifs message classes, and otherwise it falls back to HTTP Basic. Each 401 reaches
 * authenticate again: the first reply carries the negotiate message, and the next takes the
 * server's challenge and answers with the authenticate message. The count of prior responses
 * limits the whole exchange.
 */
package com.dravevo.core.net;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.List;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;
import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class NtlmAuthenticator implements Authenticator {
    private String username;
    private String password;
    private String domain;
    private String workstation;

    /**
     * Domain and workstation default to empty strings.
     */
    public NtlmAuthenticator(@NonNull String username, @NonNull String password) {
        this(username, password, "", "");
    }

    public NtlmAuthenticator(@NonNull String username, @NonNull String password, @NonNull String domain, @NonNull String workstation) {
        this.username = username;
        this.password = password;
        this.domain = domain;
        this.workstation = workstation;
    }

    // number of responses in the chain, this one included
    private int responseCount(Response response) {
        int count = 1;
        while (true) {
            response = response.priorResponse();
            if (response == null) {
                return count;
            }
            count++;
        }
    }

    // NTLM negotiate message, base64 encoded
    private String buildType1Message(@NonNull String domain, @NonNull String workstation) {
        return Base64.encode(new Type1Message(-1610055676, domain, workstation).toByteArray());
    }

    // NTLM authenticate message answering the server's challenge, base64 encoded
    private String buildType3Message(String username, String password, String domain, String workstation, String challenge) {
        Type2Message type2Message;
        try {
            // If decoding or parsing the challenge throws IOException, this returns null, and
            // authenticate then sends the header value "NTLM null".
            byte[] material = Base64.decode(challenge);
            type2Message = new Type2Message(material);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // server flags without the target type bits
        int flags = type2Message.getFlags() & ~0x30000;
        return Base64.encode(new Type3Message(type2Message, password, domain, username, workstation, flags).toByteArray());
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        // Returns every WWW-Authenticate value, one per header line, so a server offering both
        // Negotiate and NTLM gives two entries.
        List<String> authHeaders = response.headers("WWW-Authenticate");
        String authorization;
        // Past the limit below the NTLM branches are skipped too, so a refused handshake ends.
        if (authHeaders != null && responseCount(response) <= 3) {
            boolean startHandshake = false;
            String challenge = null;
            boolean ntlmOffered = false;
            for (String header : authHeaders) {
                // && binds tighter than ||. Example: ["Negotiate", "NTLM"] or a lone ["NTLM"]
                // starts the handshake, but a lone ["Negotiate"] does not, because ntlmOffered
                // stays false.
                if (header.equalsIgnoreCase("Negotiate") || authHeaders.size() == 1 && header.equalsIgnoreCase("NTLM")) {
                    startHandshake = true;
                }
                if (header.equalsIgnoreCase("NTLM")) {
                    ntlmOffered = true;
                }
                // Case-sensitive prefix: a header "NTLM <token>" yields the token that follows the
                // five-character prefix.
                if (header.startsWith("NTLM ")) {
                    challenge = header.substring(5);
                }
            }
            // Checked before the challenge, so a response holding both a bare NTLM entry and a
            // challenge restarts the handshake.
            if (startHandshake && ntlmOffered) {
                authorization = "NTLM " + buildType1Message(domain, workstation);
                // header() replaces any earlier Authorization value instead of adding a second
                // one.
                return response.request().newBuilder().header("Authorization", authorization).build();
            }
            if (challenge != null) {
                authorization = "NTLM " + buildType3Message(username, password, domain, workstation, challenge);
                return response.request().newBuilder().header("Authorization", authorization).build();
            }
        }
        // Past three responses (a wrong password is answered with 401 again) this gives up, and
        // the caller gets the 401 response.
        if (responseCount(response) > 3) {
            return null;
        }
        // Reached when no NTLM branch matched. Basic credentials are then sent even if the server
        // offered only Negotiate.
        authorization = Credentials.basic(username, password);
        return response.request().newBuilder().header("Authorization", authorization).build();
    }
}
