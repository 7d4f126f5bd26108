// Stand-in support shared by the android.http and android.volley stand-ins (no library counterpart):
// where a request goes (the system property api.host) and the plain HttpURLConnection call both make.
package android.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class ApiHost {

    // Connection timeouts only: clock reads in android.* classes see Robolectric's fake clock.
    private static final int TIMEOUT_MS = 15000;

    private ApiHost() {
    }

    /** With api.host set (e.g. http://127.0.0.1:8080), that scheme, host and port with the url's own path and query. */
    public static String resolve(String url) {
        String host = System.getProperty("api.host");
        if (host == null || host.trim().length() == 0) {
            return url;
        }
        try {
            URL target = new URL(url);
            URL base = new URL(host.trim());
            String file = target.getFile();
            if (file.length() == 0) {
                file = "/";
            }
            return new URL(base.getProtocol(), base.getHost(), base.getPort(), file).toString();
        } catch (MalformedURLException e) {
            return url;
        }
    }

    /** Sends one request (body null: none) and returns the reply as UTF-8 text; an HTTP error throws. */
    public static String send(String url, String method, String contentType, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    reply.write(buffer, 0, n);
                }
                return new String(reply.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Runs the task on a thread of its own. */
    public static void inBackground(Runnable task) {
        Thread thread = new Thread(task, "http-request");
        thread.setDaemon(true);
        thread.start();
    }

    /** Runs the task on the main thread. */
    public static void onMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
