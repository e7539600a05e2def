/*
 * Sends one HTTP POST per call and returns nothing. Publish turns a message into UTF-8 bytes for
 * /send_message, while Post sends any path and body, so other code such as the transfer upload
 * reuses it. Every failure reaches the caller as an IOException.
 */
package de.cyrinix.cdjandroid2.helper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends requests to the CDJ server over HTTP: a message is POSTed to /send_message.
 */
public class HttpPublisher {

    public static void Publish(String httpAddress, String message) throws IOException {
        Post(httpAddress, "/send_message", message.getBytes(StandardCharsets.UTF_8));
    }

    // POSTs the body to http://<httpAddress><path>; throws unless the server answers 2xx
    public static void Post(String httpAddress, String path, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://" + httpAddress + path).openConnection();
        try {
            // The 3 s connect and 5 s read limits bound how long one call can block its thread
            // when the server is unreachable or silent.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream output = conn.getOutputStream();
            output.write(body);
            output.close();
            // Reading the code completes the exchange; e.g. 204 passes, while 404 or 500 becomes
            // an IOException naming the code.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("Server refused the request (HTTP " + code + ")");
            }
        } finally {
            conn.disconnect();
        }
    }
}
