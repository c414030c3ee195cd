/*
 * Performs blocking HTTP GETs for the Wi-Fi senders and status updaters through the one shared
 * Instance, whose lock makes every request wait its turn. Each call opens a fresh connection,
 * reads the whole body into memory and disconnects before the lock is released.
 */
package com.torterex.wsdk.domain.camera;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * {@link IHttpClient} over {@link HttpURLConnection} that keeps at most one request to the camera
 * open at a time: concurrent callers wait for the request in flight to finish.
 */
public class SingleConnectionHttpClient implements IHttpClient {

    public static final SingleConnectionHttpClient Instance = new SingleConnectionHttpClient();

    private final Object mConnectionLock = new Object();

    private SingleConnectionHttpClient() {
    }

    @Override
    public Pair<byte[], Integer> sendGETHttpResponse(String url, int timeoutMs) throws IOException {
        // The lock covers connect, read and disconnect, so a second caller starts only once the
        // previous connection is closed.
        synchronized (mConnectionLock) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
                // With caching off, each poll reaches the camera instead of a stored answer.
                connection.setUseCaches(false);
                int responseCode = connection.getResponseCode();
                // For codes 400 and up, HttpURLConnection puts the body on the error stream and
                // getInputStream would throw, so the code is returned rather than an exception.
                InputStream body = responseCode >= HttpURLConnection.HTTP_BAD_REQUEST
                        ? connection.getErrorStream() : connection.getInputStream();
                return new Pair<>(readFully(body), responseCode);
            } finally {
                connection.disconnect();
            }
        }
    }

    private static byte[] readFully(InputStream stream) throws IOException {
        // getErrorStream can be null when an error has no body, e.g. a bare 404 gives (empty
        // array, 404).
        if (stream == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            // Closed in finally, so a failed read still releases the stream.
            stream.close();
        }
    }
}
