/*
 * Downloads HTTP responses into streams or atomic files, decodes bitmaps with downsampling, and
 * reads streams as text. The AtomicFile download opens the file's write stream and hands it to
 * downloadUrlToStreamWithDetails without closing it, then commits or rolls back the file based on
 * the result. Progress goes through ProgressUpdateListener, where a false return cancels the
 * transfer. ProgressInputStream applies the same callback to any stream it wraps. The
 * descriptor-based bitmap decode reads only the image bounds first, then picks a sample size with
 * calculateInSampleSize, then decodes.
 */
package com.torterex.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AtomicFile;
import android.util.Log;

import com.torterex.common.result.StreamResult;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class GPStreamUtil {

    /**
     * Receives the bytes moved so far and the total size, which is TOTAL_SIZE_UNKNOWN when no
     * length is known; returning false asks the caller to stop the transfer.
     */
    public interface ProgressUpdateListener {
        int TOTAL_SIZE_UNKNOWN = -1;

        boolean onProgressUpdate(long transferedBytes, long totalSize);
    }

    /**
     * Reduces the detailed AtomicFile download to its success flag.
     */
    public static boolean downloadUrlToStream(String url, AtomicFile outFile, ProgressUpdateListener progressUpdateListener) {
        StreamResult result = downloadUrlToFileWithDetails(url, outFile, progressUpdateListener);
        return result.isSuccessful();
    }

    public static StreamResult downloadUrlToFileWithDetails(String url, AtomicFile outFile, ProgressUpdateListener progressUpdateListener) {

        StreamResult streamResult = null;
        FileOutputStream outputStream = null;

        try {
            // The stream is opened before the download so the finally block can pass this same
            // open stream to finishWrite or failWrite; that is also why closeAfter is false below.
            outputStream = outFile.startWrite();

            streamResult = downloadUrlToStreamWithDetails(url, outputStream, progressUpdateListener, false);

            return streamResult;
        } catch (IOException e) {
            // The delegate returns its own I/O failures as results, so the IOException caught here
            // comes from startWrite; -1 stands in for the response code because no request was
            // made, and outputStream is still null, so nothing is rolled back.
            return new StreamResult(StreamResult.Result.Failure, -1, e);
        } finally {
            // Only commit the file when the download completed successfully
            if (outputStream != null) {
                // If an unchecked exception escapes the delegate, streamResult stays null and the
                // partial file is discarded through failWrite.
                if (streamResult != null && streamResult.isSuccessful()) {
                    outFile.finishWrite(outputStream);
                } else {
                    outFile.failWrite(outputStream);
                }
            }
        }
    }

    /**
     * Defaults closeAfter to true, so the caller's stream is closed when the download ends.
     */
    public static boolean downloadUrlToStream(String url, OutputStream outputStream, ProgressUpdateListener progressUpdateListener) {
        return downloadUrlToStream(url, outputStream, progressUpdateListener, true);
    }

    public static boolean downloadUrlToStream(String url, OutputStream outputStream, ProgressUpdateListener progressUpdateListener, boolean closeAfter) {

        StreamResult result = downloadUrlToStreamWithDetails(url, outputStream, progressUpdateListener, closeAfter);
        return result.isSuccessful();
    }

    /**
     * 512,000 bytes; this is the largest gap allowed between progress callbacks.
     */
    private static final int UPDATE_THRESHOLD_MAX = 1024 * 500; // update at most every 500 KB

    /**
     * Connects with 5-second connect and read timeouts and copies the body one byte at a time
     * through 8 KB buffers. It returns Success, Canceled or Failure together with the response
     * code, which is -1 if no response was received. The finally block always disconnects, either
     * closes or only flushes the output depending on closeAfter, and logs the duration and
     * throughput.
     */
    public static StreamResult downloadUrlToStreamWithDetails(String url, OutputStream outputStream, ProgressUpdateListener progressUpdateListener, boolean closeAfter) {
        long start = System.currentTimeMillis();
        HttpURLConnection httpCon = null;
        BufferedInputStream bis = null;
        BufferedOutputStream output = null;
        int response_code = -1;
        long totalDownloaded = 0;
        try {
            URL myFileUrl = new URL(url);
            httpCon = (HttpURLConnection) myFileUrl.openConnection();
            totalDownloaded = 0;

            httpCon.setConnectTimeout(5000);
            httpCon.setReadTimeout(5000);

            response_code = httpCon.getResponseCode();
            // For error statuses, getInputStream on HttpURLConnection throws an IOException; such
            // a failure reaches the IOException handler with response_code already recorded.
            bis = new BufferedInputStream(httpCon.getInputStream(), 8192);
            totalDownloaded = 0;

            output = new BufferedOutputStream(outputStream, 8192);
            totalDownloaded = 0;

            long contentLength = 0;

            response_code = httpCon.getResponseCode();
            totalDownloaded = 0;

            // Dividing by 100 groups the statuses, so 200 and 206 both give 2. Any other code
            // returns Failure immediately, and the finally block still cleans up.
            if (response_code > 0 && response_code / 100 == 2) {
                //all success codes are 2xx
                String contentLengthHeader = httpCon.getHeaderField("Content-Length");
                // A missing header becomes -1, and the listener then sees that value as the total
                // size.
                contentLength = contentLengthHeader != null
                        ? Long.parseLong(contentLengthHeader) : ProgressUpdateListener.TOTAL_SIZE_UNKNOWN;
            } else {
                Log.w(TAG, "error code " + response_code + ", " + url);
                return new StreamResult(StreamResult.Result.Failure, response_code);
            }

            // Update at most every 0.5mb, but no less than every 1% of total size.
            long updateThreshold = Math.min(contentLength / 100, UPDATE_THRESHOLD_MAX);
            // Callbacks fire when the byte count reaches updateThreshold, then 2×, 3× it and so
            // on. A 10,000,000-byte body gives min(100,000, 512,000) = 100,000, so a callback
            // fires every 100 KB. When the size is unknown (-1) or the body is under 100 bytes,
            // the integer division yields 0, so the check passes on every byte.
            int nextUpdate = 1;
            int existBuffer;
            do {
                existBuffer = bis.read();
                // End of stream sends one last progress update, whose return value is ignored, and
                // the result is Success; the buffered bytes are pushed out in the finally block.
                if (existBuffer == -1) {
                    if (progressUpdateListener != null) {
                        progressUpdateListener.onProgressUpdate(totalDownloaded, contentLength);
                    }

                    return new StreamResult(StreamResult.Result.Success, response_code);
                } else {
                    output.write(existBuffer);
                    totalDownloaded++;
                }

                if (progressUpdateListener != null && totalDownloaded >= nextUpdate * updateThreshold) {
                    nextUpdate++;
                    // A false return stops the copy; bytes already written stay in the output, and
                    // the AtomicFile wrapper discards them only if this result is not successful.
                    if (!progressUpdateListener.onProgressUpdate(totalDownloaded, contentLength)) {
                        return new StreamResult(StreamResult.Result.Canceled, response_code);
                    }
                }
            } while (true);

        } catch (SocketTimeoutException ex) {
            // Timeouts are logged separately but return the same Failure result as other I/O
            // errors.
            Log.w(TAG, "timeout: " + url, ex);
            return new StreamResult(StreamResult.Result.Failure, response_code, ex);
        } catch (IOException ex) {
            Log.w(TAG, "Error in download: " + url, ex);
            return new StreamResult(StreamResult.Result.Failure, response_code, ex);
        } finally {
            if (httpCon != null) {
                httpCon.disconnect();
            }
            try {
                if (output != null) {
                    // When closeAfter is false, the caller still owns the stream, so only a flush
                    // is done; it moves the BufferedOutputStream contents into that stream.
                    if (closeAfter) {
                        output.close();
                    } else {
                        output.flush();
                    }
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException ioex) {
                //do nothing
            }
            // The rate is bits divided by seconds divided by 1000. For example, 1,000,000 bytes in
            // 2000 ms gives 8,000,000 / 2.0 / 1000 = 4000 kbps. A 0 ms duration produces an
            // infinite or NaN value rather than an exception.
            long end = System.currentTimeMillis();
            String status = String.format("downloadUrlToStream duration %d ms %.3f kbps",
                    (end - start), (totalDownloaded * 8.0) / ((end - start) / 1000.0) / 1000.0);
            Log.d("GPStream", status);
        }
    }

    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fd, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels;
        // calculateInSampleSize needs those values.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        return decodeSampledBitmapFromDescriptor(fd, options.inSampleSize);
    }

    /**
     * Decodes the full image at 1/inSampleSize of each dimension; BitmapFactory returns null when
     * the data cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fd, int inSampleSize) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    /**
     * Only the size and MIME fields of the returned options are filled, and the stream is left
     * partly consumed.
     */
    public static BitmapFactory.Options decodeBitmapSize(InputStream inputStream) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(inputStream, null, options);
        return options;
    }

    /**
     * A scale factor of 1 decodes at full size.
     */
    public static Bitmap decodeBitmapFromUrl(String url, ProgressUpdateListener listener) {
        return decodeBitmapFromUrl(url, listener, 1);
    }

    /**
     * Sets no timeouts. The body is wrapped in a ProgressInputStream with an unknown total, so the
     * listener always receives -1 as the size. If the listener cancels, the decoder sees the end
     * of the data.
     */
    public static Bitmap decodeBitmapFromUrl(String url, ProgressUpdateListener listener, int scaleFactor) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            Log.i(TAG, "downloading " + url);

            InputStream is = new BufferedInputStream(connection.getInputStream(), 8192);
            is = new ProgressInputStream(is, listener);

            BitmapFactory.Options options = null;

            // For factors of 1 or less the options stay null, so BitmapFactory uses its default
            // full-size decode.
            if (scaleFactor > 1) {
                Log.d(TAG, "inSampleSize " + scaleFactor);

                options = new BitmapFactory.Options();
                options.inSampleSize = scaleFactor;
            }

            return BitmapFactory.decodeStream(is, null, options);
        } catch (MalformedURLException e) {
            Log.d(TAG, "", e);
            return null;
        } catch (IOException e) {
            Log.d(TAG, "", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        return calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
    }

    /**
     * Starts from the rounded ratio of the shorter image side to its requested size. It then
     * raises the factor until the sampled pixel count is no more than twice the requested count.
     * For 4000×3000 at 800×600: 3000/600 = 5, and 12,000,000/25 = 480,000 ≤ 960,000, so the result
     * is 5. For 8000×1000 at 800×600: the ratio rounds to 2, 8,000,000/4 is over the cap, so the
     * result is 3. An image already within both bounds returns 1.
     */
    public static int calculateInSampleSize(int frameWidth, int frameHeight, int reqWidth, int reqHeight) {
        final int height = frameHeight;
        final int width = frameWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio;
            final int widthRatio;
            // For a landscape frame the height ratio is used for both, otherwise the width ratio,
            // so the factor always follows the shorter side.
            if (width > height) {
                heightRatio = Math.round((float) height / (float) reqHeight);
                widthRatio = heightRatio;
            } else {
                widthRatio = Math.round((float) width / (float) reqWidth);
                heightRatio = widthRatio;
            }
            inSampleSize = Math.min(heightRatio, widthRatio);

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory. So we should be more
            // aggressive with sample down the image (=larger inSampleSize).

            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down further
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // A ratio that rounds to 0 (for example 400/1000) is raised to at least 1 here,
            // because dividing by 0 gives infinity in float arithmetic.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Joins all lines with their terminators dropped, decodes using the platform default charset,
     * closes the stream only on success, and returns null on a read error.
     */
    public static String readString(InputStream is) {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;

        try {
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            is.close();
            return sb.toString();
        } catch (IOException e) {
            Log.w(TAG, "Error reading json data from stream");
            return null;
        }
    }

    /**
     * Accepts null and swallows any IOException from close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }


    public static final String TAG = GPStreamUtil.class.getSimpleName();


    /**
     * Counts bytes passed through read and skip and reports each positive count to the listener.
     * Once the listener returns false, a cancel flag latches and every later read or skip returns
     * -1. Mark and reset are refused because the running count cannot be rewound.
     */
    public static class ProgressInputStream extends FilterInputStream {

        private volatile long mTotalNumBytesRead;
        private final ProgressUpdateListener mProgressCallback;
        private boolean mCancelled;
        /**
         * -1 means unknown and is passed to the listener unchanged.
         */
        private long mTotalSize = -1;

        public ProgressInputStream(InputStream in, long totalSize, ProgressUpdateListener listener) {
            super(in);
            mProgressCallback = listener;
            mTotalSize = totalSize;
        }

        public ProgressInputStream(InputStream in, ProgressUpdateListener listener) {
            this(in, -1, listener);
        }

        @Override
        public boolean markSupported() {
            return false;
        }

        @Override
        public int read() throws IOException {
            int value = super.read();
            // The byte has already been taken from the wrapped stream, but a cancel makes it look
            // like end of stream.
            if (value == -1 || updateProgress(1) == -1) {
                return -1;
            }
            return value;
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            return read(buffer, 0, buffer.length);
        }

        @Override
        public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            // A -1 or 0 from the wrapped stream passes through unchanged; a positive count becomes
            // -1 only when the listener cancels.
            return (int) updateProgress(super.read(buffer, byteOffset, byteCount));
        }

        @Override
        public long skip(long byteCount) throws IOException {
            return updateProgress(super.skip(byteCount));
        }

        @Override
        public void mark(int readLimit) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void reset() throws IOException {
            throw new UnsupportedOperationException();
        }

        private long updateProgress(long numBytesRead) {
            if (mCancelled) {
                return -1;
            }

            // Zero and negative counts are neither added to the total nor reported, so end of
            // stream produces no callback.
            if (numBytesRead > 0) {
                mTotalNumBytesRead += numBytesRead;
            }

            if (numBytesRead > 0 && mProgressCallback != null
                    && !mProgressCallback.onProgressUpdate(mTotalNumBytesRead, mTotalSize)) {

                mCancelled = true;
                return -1;
            }

            return numBytesRead;
        }
    }
}
