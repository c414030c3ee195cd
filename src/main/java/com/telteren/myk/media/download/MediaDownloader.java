/*
 * Downloads a remote file over HTTP with OkHttp and reports byte progress as the body is read. A
 * network interceptor replaces each response body with a ProgressResponseBody whose source counts
 * bytes and calls the ProgressListener on every read. Progress is therefore reported while the
 * caller consumes the body returned by downloadFile, not during downloadFile itself.
 * cancelDownload cancels the most recently started call.
 */
package com.telteren.myk.media.download;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import timber.log.Timber;

public class MediaDownloader {

    private OkHttpClient httpClient;
    /**
     * Holds the last call started by downloadFile so that cancelDownload, usually from another
     * thread, can cancel it.
     */
    private Call activeCall;

    public MediaDownloader(final ProgressListener progressListener) {
        httpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override public Response intercept(Chain chain) throws IOException {
                        try {
                            Request request = chain.request();
                            Response originalResponse = chain.proceed(request);
                            return originalResponse.newBuilder()
                                    .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                                    .build();
                        } catch (Exception e) {
                            // Any failure, including an IOException, is rethrown unchecked; in
                            // downloadFile it is caught by the general catch, which then returns
                            // null.
                            throw new IllegalStateException("Socket timeout exception");
                        }
                    }
                })
                .build();
    }

    /**
     * Blocks until the response headers arrive, so this must run off the main thread. It returns
     * the progress-wrapped body on a successful status, and the caller must read and close that
     * body. It returns null on a failed status, a failed call or a cancellation.
     */
    public ResponseBody downloadFile(String videoPath) {
        Request request = new Request.Builder()
                .url(videoPath)
                .build();
        activeCall = httpClient.newCall(request);
        try {
            Response response = activeCall.execute();
            if (response.isSuccessful()) {
                Timber.i("downloadMediaFile() => response is successful, going to download");
                return response.body();
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    public void cancelDownload() {
        // Cancelling while the body is being read makes the next read throw, so the consumer of
        // the returned body sees an IOException.
        if (activeCall != null && !activeCall.isCanceled()) {
            Timber.i("cancelCall() => download canceled");
            activeCall.cancel();
        }
    }

    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody originalBody;
        private final ProgressListener listener;
        private BufferedSource bufferedSource;

        ProgressResponseBody(ResponseBody originalBody, ProgressListener progressListener) {
            this.originalBody = originalBody;
            this.listener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return originalBody.contentType();
        }

        @Override
        public long contentLength() {
            return originalBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The source is wrapped only once, so repeated source() calls share one buffer and one
            // byte counter.
            if (null == bufferedSource) {
                bufferedSource = Okio.buffer(wrapSource(originalBody.source()));
            }
            return bufferedSource;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                // The count is cumulative for this body's single wrapped source.
                long totalRead = 0L;

                @Override public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns -1L when the source has been exhausted
                    totalRead += bytesRead != -1 ? bytesRead : 0;
                    // Called on every read, including the final one; for example, a 1000-byte body
                    // read in chunks of 600 and 400 reports (600,1000,false), (1000,1000,false),
                    // then (1000,1000,true). The total is -1 when the server sends no length.
                    listener.onProgress(totalRead, originalBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }
    }

    public interface ProgressListener {
        void onProgress(long current, long total, boolean done);
    }
}
