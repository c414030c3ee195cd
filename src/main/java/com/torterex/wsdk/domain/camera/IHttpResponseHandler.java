package com.torterex.wsdk.domain.camera;

import java.io.InputStream;

/**
 * Turns the body of a camera HTTP answer into the command's result type.
 *
 * @param <T> the parsed result type
 */
public interface IHttpResponseHandler<T> {

    String TAG = IHttpResponseHandler.class.getSimpleName();

    /**
     * @param inputStream the response body
     * @return the parsed body, or null when it cannot be parsed
     */
    T handleResponse(InputStream inputStream);
}
