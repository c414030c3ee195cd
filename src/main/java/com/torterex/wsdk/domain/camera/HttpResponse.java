package com.torterex.wsdk.domain.camera;

import com.torterex.common.GPHttpUtil;

/**
 * The answer to one camera HTTP request: its response code and its parsed body.
 *
 * @param <T> the type the body was parsed into
 */
public class HttpResponse<T> {

    /**
     * Stands for a request that got no answer at all: code -1 and no body.
     */
    @SuppressWarnings("rawtypes")
    public static final HttpResponse FAIL = new HttpResponse<>(-1, null);

    private final int mResponseCode;
    private final T mBody;

    public HttpResponse(int responseCode, T body) {
        mResponseCode = responseCode;
        mBody = body;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * @return the parsed body; may be null, also when the request succeeded
     */
    public T getBody() {
        return mBody;
    }

    /**
     * @return true for a 2xx response code
     */
    public boolean isSuccess() {
        return GPHttpUtil.isSuccess(mResponseCode);
    }
}
