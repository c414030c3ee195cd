package com.torterex.wsdk.domain.camera;

import android.util.Pair;

import java.io.IOException;

/**
 * The HTTP transport the Wi-Fi senders and status updaters talk to the camera with.
 */
public interface IHttpClient {

    /**
     * Sends a GET request and reads the whole answer.
     *
     * @param url       the full request URL
     * @param timeoutMs connect and read timeout in milliseconds
     * @return the body (the error body for 4xx/5xx answers, empty when there is none) and the HTTP
     * response code
     * @throws java.net.SocketTimeoutException when the camera does not answer in time
     * @throws IOException                     on any other transport failure
     */
    Pair<byte[], Integer> sendGETHttpResponse(String url, int timeoutMs) throws IOException;
}
