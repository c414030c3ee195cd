package com.torterex.wsdk.domain.streaming.downloader;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Makes the HTTP clients that fetch a stream from the camera: plain HTTP on the given port, one
 * connection at a time, and requests that give up after a few seconds of silence.
 */
class GoProHttpClient {

    private static final int TIMEOUT_MS = 5000;

    private GoProHttpClient() {
    }

    /**
     * @param port the camera's HTTP port that "http" URLs without a port go to
     */
    static DefaultHttpClient newInstance(int port) {
        final HttpParams params = new BasicHttpParams();
        // A camera that stops answering ends the request with a SocketTimeoutException.
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);

        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), port));

        return new DefaultHttpClient(new SingleClientConnManager(params, schemeRegistry), params);
    }
}
