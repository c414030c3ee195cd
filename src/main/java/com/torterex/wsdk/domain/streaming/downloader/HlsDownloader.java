package com.torterex.wsdk.domain.streaming.downloader;

import android.text.TextUtils;

import com.torterex.common.Log;
import com.torterex.media.loader.BaseDownloader;
import com.torterex.media.player.contract.OnPlaybackReadyListener;
import com.torterex.media.util.Segment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.nio.BufferOverflowException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/*--------------------------------------------------
 * M3U8 would be like
 *
 * #EXTM3U
 * #EXT-X-VERSION:3
 * #EXT-X-TARGETDURATION:10
 * #EXT-X-MEDIA-SEQUENCE:18998
 * #EXT-X-ALLOW-CACHE:NO
 * #EXTINF:12
 * amba_hls-18998.ts
 * #EXTINF:12
 * amba_hls-18999.ts
 * #EXTINF:12
 * amba_hls-19000.ts
 */
class HlsDownloader extends BaseDownloader {
    /**
     * Works as a two-state machine. FetchPlaylist queues the newest segment number from the
     * camera's m3u8, and FetchTsSegment downloads one queued segment per fill call.
     */
    public static final String TAG = HlsDownloader.class.getSimpleName();

    private static final String EMPTY = "";
    private static final String NEW_LINE  = "\n";
    private static final String HTTP = "http";
    private static final String FRONT_SLASH = "/";
    private static final String DOT_TS = ".ts";
    private static final String PLAYLIST = "playlist";
    private static final String PLAYLIST_M3U8 = "playlist.m3u8";
    private static final String SLASH_D = "\\D";
    private static final int FIRST_SEGMENT_NUMBER_AFTER_WRAPAROUND = 1;
    /**
     * Fixed 50 ms pause before each playlist request.
     */
    private static final int SLEEP_8_FRAMES = 50;
    /**
     * How many queued segments are kept, and the largest segment number gap tolerated before the queue is cleared.
     */
    private static final int FALL_BEHIND_ALLOWED_DELTA = 3;

    protected DownloadState mDownloadState;

    private final String m3u8_url;
    private final String ts_download_url;
    private final static String prefix = "amba_hls-";

    private final DownloadState mFetchPlaylist = new FetchPlaylist();
    private final DownloadState mFetchSegment = new FetchTsSegment();


    /**
     * FIFO of segment numbers still to download. The newest number is always at the tail.
     */
    private Queue<Long> mSegmentsToDownload = new LinkedList<Long>();
    private final byte[] mReadBuffer = new byte[4*1024];
    private DefaultHttpClient mHttpClient = GoProHttpClient.newInstance(HLS_PORT);
    /**
     * -1 means no segment has been downloaded yet.
     */
    private long mLastSegmentDownloaded = -1;

    /**
     * The download task state.
     * Used during a fill() call from IExoPlayer core to define what has to be done in the time window.
     *
     */
    public interface DownloadState {
        public void execute(Segment segment) throws InterruptedException;
    }

    public HlsDownloader(String camHost, OnPlaybackReadyListener playbackReadyListener) {
        super(playbackReadyListener);
        mDownloadState = mFetchPlaylist;
        this.ts_download_url = HTTP+"://"+camHost+":"+HLS_PORT+"/live/";
        this.m3u8_url = this.ts_download_url+"amba.m3u8";
    }

    @Override
    public void fill(Segment segment) throws IOException, IllegalStateException, InterruptedException {
        // Each fill call performs one step of the current state: either one playlist fetch or one
        // segment download.
        mDownloadState.execute(segment);
    }

    private void sleepUntilSegmentAvailable() throws InterruptedException {
        // TODO: might use a semaphore/mutex here for this waiting, and let the packet loading trigger the semaphore.
        //Sleep until the next segment by waiting 8 video frames.
        //Awaiting at least one segment is available before fetching playlist
        Thread.sleep(SLEEP_8_FRAMES);
    }

    /**
     * Every read failure is rethrown as NumberFormatException, so FetchPlaylist needs only one
     * catch.
     */
    private long getSegmentNumberFromPlaylist() throws NumberFormatException {
        String playListData = null;
        try {
            playListData = readM3U8();
        } catch (ConnectException e) {
            throw new NumberFormatException(m3u8_url + ": ConnectException");
        } catch (SocketTimeoutException e) {
            throw new NumberFormatException(m3u8_url + ": SocketTimeoutException");
        } catch (Exception e) {
            throw new NumberFormatException(m3u8_url + ": Exception " + e.toString());
        }

        // Only the last .ts entry of the playlist is used.
        return getTSNumber(getLastUrl(playListData));
    }

    private String readM3U8() throws Exception
    {
        HttpGet getRequest = new HttpGet(this.m3u8_url);
        HttpResponse res = mHttpClient.execute(getRequest);
        int statusCode = res.getStatusLine().getStatusCode();
        // Any status other than 2xx is rejected. Aborting releases the connection.
        if ( (statusCode/100) != 2 ) {
            getRequest.abort(); //release the connection
            throw new IOException("readM3U8 HTTP error "+statusCode);
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(res.getEntity().getContent()),
                32768 ) ;
        String line ;
        StringBuilder builder = new StringBuilder() ;
        try {
            while( ( line = reader.readLine() ) != null ) {
                builder.append(line);
                builder.append( NEW_LINE);
            }
        } catch (IOException e) {
            getRequest.abort(); //release the connection
            throw e;
        } finally {
            reader.close() ;
        }
        return builder.toString();
    }

    private void fillSegment(String urlLine, boolean lastSegment, Segment segment) throws IOException, InterruptedException {

        InputStream input = null ;
        BufferedInputStream buf = null ;
        int bytesLastRead = 0;
        HttpGet getRequest = null;
        try {
            getRequest = new HttpGet(urlLine);
            HttpResponse res = mHttpClient.execute(getRequest);
            int statusCode = res.getStatusLine().getStatusCode();
            // Only 4xx and 5xx are rejected here. Unlike readM3U8, 3xx codes go on to the read
            // loop.
            if ( statusCode >= 400 ) {
                getRequest.abort();
                throw new IOException("transferSegment HTTP error "+statusCode);
            }

            Thread thread = Thread.currentThread();
            // If interrupted, this returns before the body is read.
            if ( thread.isInterrupted() ) return;
            input = res.getEntity().getContent() ;
            buf = new BufferedInputStream( input ) ;
            while ( ( bytesLastRead = buf.read( mReadBuffer
            ) ) != -1 ) {
                // This check runs after a read, so the chunk read once the segment is full is
                // dropped.
                if ( segment.isFull() || thread.isInterrupted() ) {
                    // do we need to drain url->inputstream
                    // and write to file?
                    return;
                }
                segment.buffer().put(mReadBuffer, 0, bytesLastRead);
            }
        } catch (BufferOverflowException boe) {
            Log.w(TAG, "fillSegment BufferOverflowException, segid/pos/size/bytesLastRead" + segment.id() + "," + segment.buffer().position() + "," + segment.buffer().capacity() + "," + bytesLastRead);
        } finally {
            if ( bytesLastRead != -1 && getRequest != null ) {
                getRequest.abort(); //release the connection
            } else if ( buf != null ) {
                buf.close();
            }
        }
    }

    long getTSNumber(String tsUrl) throws NumberFormatException {
        if(TextUtils.isEmpty(tsUrl)) {//this is to prevent NPE when tsUrl is null
            throw new NumberFormatException("URL is empty");
        }
        // Worked example: ".../live/amba_hls-18998.ts" gives "amba_hls-18998.ts", then
        // "amba_hls-18998", then "18998".
        int startIndex = tsUrl.lastIndexOf(FRONT_SLASH) + 1;//skip 'slash'
        int endIndex = tsUrl.indexOf(DOT_TS) + 3;//includes '.ts'
        String segmentNum = tsUrl.substring(startIndex, endIndex);
        //TS-file name is amba_hls-<sequence number>.ts. Remove amba_hls-
        segmentNum = segmentNum.replaceAll(DOT_TS, EMPTY);
        segmentNum = segmentNum.replaceAll(SLASH_D, EMPTY);//Remove non-digits - amba_hls-
        return Long.parseLong(segmentNum);
    }

    String createUrlByNumber(long currentnumber) {
        StringBuilder sb = new StringBuilder();
        // For example, 18999 gives ts_download_url + "amba_hls-18999.ts".
        sb.append(this.ts_download_url).append(prefix).append(currentnumber).append(DOT_TS);
        return sb.toString();
    }


    /**
     * Gets the candidate url from the playlist, by finding the most recent segment number and
     * forming the necessary request where the downloading of segments will be based on this
     * latest + additional outstanding segments if > 1 diff.
     *
     * @param urlList The list of url from the m3u8
     * @return The most recent segment file.
     */
    String getLastUrl(String urlList) {
        String line = null;
        String lastUrl = EMPTY;

        Scanner in = null;
        try {
            in = new Scanner(urlList);
            // The last line containing ".ts" wins. Lines starting with "playlist" are never taken
            // as a segment URL.
            while(in.hasNextLine() && !Thread.currentThread().isInterrupted()) {
                line = in.nextLine();
                if(line.startsWith(PLAYLIST)) {//For URL and TS-file URL outside of current dir
                    line.replace(PLAYLIST_M3U8, EMPTY);
                } else if (line.contains(DOT_TS)) {//TODO: add more logic to decide correct segment
                    // Relative segment names are made absolute under ts_download_url.
                    if(!line.startsWith(HTTP)) {
                        //Add http and url
                        line = ts_download_url + line;
                    }
                    lastUrl = line;
                }
            }
        } finally {
            if( in != null ) {
                in.close();
            }
        }
        // This is empty when the playlist has no .ts line, and getTSNumber then throws
        // NumberFormatException.
        return lastUrl;
    }

    private class FetchPlaylist implements DownloadState {
        @Override
        public void execute(Segment segment) throws InterruptedException {
            long nextSegmentNumber = -1;
            try {
                sleepUntilSegmentAvailable();
                nextSegmentNumber = getSegmentNumberFromPlaylist();
                //Calculate next ts file, by looking at the length of fetch queue and last downloaded ts-file
                if(mLastSegmentDownloaded != nextSegmentNumber) {
                    // On the first run, or when the queue is empty, the number is appended without
                    // any checks.
                    if(mLastSegmentDownloaded != -1
                       && !mSegmentsToDownload.isEmpty()) {
                        //If queue has decent length and server restarted
                        int toDrop = mSegmentsToDownload.size()
                                     - FALL_BEHIND_ALLOWED_DELTA;
                        Log.i(TAG, "toDrop,"+toDrop);//Drop older segments if it exceeds limit
                        while(toDrop-- > 0) {
                            mSegmentsToDownload.poll();
                        }

                        if (mSegmentsToDownload.contains(nextSegmentNumber)) {
                            Log.i(TAG, "avoid adding duplicate segno," + nextSegmentNumber);
                            // This return still runs the finally block, so the state can still
                            // switch to FetchSegment.
                            return;
                        } else if (nextSegmentNumber != FIRST_SEGMENT_NUMBER_AFTER_WRAPAROUND) {
                            // if the server ring buffer has not wrapped around, then we need to do comparisons on deltas to detect
                            //  if we have actually closed the gap on the queue
                            //
                            // Don't do a == comparison on boundary conditions
                            //
                            // figure out difference between seg# we are considering to add to the queue and
                            //   the last entry in queue, if the delta is greater than certain number, clear queue
                            long lastItemInQueue = 0;
                            Iterator<Long> iter = mSegmentsToDownload.iterator();
                            while(iter.hasNext()) {
                                lastItemInQueue = iter.next();
                            }
                            // With a queue tail of 18999: next 19003 gives diff 4 and clears the
                            // queue, next 19001 gives diff 2 and keeps it, and a lower number
                            // gives a negative diff and clears it.
                            long diff = nextSegmentNumber - lastItemInQueue;
                            if(diff < 0 || diff > FALL_BEHIND_ALLOWED_DELTA) { // we fell too far behind and need to drain and restart
                                Log.i(TAG, "dropping due to diff," + diff);
                                mSegmentsToDownload.clear();
                            }
                        }
                        mSegmentsToDownload.add(nextSegmentNumber);
                    } else {
                        mSegmentsToDownload.add(nextSegmentNumber);
                    }
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "segment number", e);
                return;
            } finally {
                //Append ts files to queue if list is not empty, and state to FetchSegment
                if(!mSegmentsToDownload.isEmpty()) {
                    // This runs even after an exception or the duplicate return. The state
                    // switches whenever anything is queued.
                    mDownloadState = mFetchSegment;
                }
            }
        }
    }

    private class FetchTsSegment implements DownloadState {
        @Override
        public void execute(Segment segment) throws InterruptedException {
            // Exactly one queued number is consumed per fill call.
            Long current = mSegmentsToDownload.poll();
            if(current == null) {
                return;
            }
            //CHECK: Does segment object reset the byte buffer each time we get it
            if(segment.size() > 0) {
                Log.w(TAG, "segbuf size,"+segment.size());
            }
            String url = createUrlByNumber(current);
            try {
                fillSegment(url.trim(), false, segment);
                // This is reached after any normal return from fillSegment, including the early
                // returns on interrupt or a full segment.
                notifyPlaybackReady();
            } catch (ConnectException e) {
                Log.e(TAG, "FetchTsSegment, " + url.trim(), e);
            } catch (SocketTimeoutException e) {
                Log.w(TAG, "FetchTsSegment SocketTimeoutException, " + url.trim());
                // 188 bytes is the MPEG-TS packet size, so the last value is the number of bytes
                // past the last whole packet.
                Log.w(TAG, "segment dl id/pos/leftover, " + segment.id() + "," + segment.buffer().position() + "," + (segment.buffer().position() % 188));
            } catch (FileNotFoundException e) {
                Log.e(TAG, "FetchTsSegment, " + url.trim(), e);
            }  catch (IOException e) {
                Log.e(TAG,  "FetchTsSegment, " + url.trim(), e);
            } finally {
                // The segment counts as downloaded even if the request failed. While it stays the
                // playlist's newest entry, it is not queued again.
                mLastSegmentDownloaded = current;
                if(mSegmentsToDownload.isEmpty()) {
                    // Once the queue is drained, the next fill goes back to reading the playlist.
                    mDownloadState = mFetchPlaylist;
                }
            }
        }
    }
}
