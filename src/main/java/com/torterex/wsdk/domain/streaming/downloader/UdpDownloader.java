/*
 * Pulls datagram payloads from an IChunkReader into Segment buffers for the base downloader. When
 * it is given a destination address, it also sends a fixed text command over a second UDP socket
 * every 2.5 seconds. start() runs the base start, then opens the outgoing socket with its
 * keepalive thread, then opens the reader. stop() reverses this: it shuts down the scheduler,
 * closes the socket and then closes the reader. Across calls, fill() keeps mLastWriteTime so it
 * can notice when no data has arrived for over two seconds.
 */
package com.torterex.wsdk.domain.streaming.downloader;

import com.torterex.common.Log;
import com.torterex.media.loader.BaseDownloader;
import com.torterex.media.loader.IChunkReader;
import com.torterex.media.player.contract.OnPlaybackReadyListener;
import com.torterex.media.util.Segment;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class UdpDownloader extends BaseDownloader {

    private static final String TAG = UdpDownloader.class.getSimpleName();

    /**
     * Milliseconds without a delivered segment after which fill() logs a timeout warning.
     */
    private static final long WRITE_TIMEOUT_WAKEUP_THRESHOLD = 2000; // 2sec

    private static final int CAM_STREAM_CMD_ID_KEEPALIVE = 2;
    private static final int CAM_STREAM_KEEPALIVE_PERIOD = 2500; //2.5sec

    private final IChunkReader mDatagramReader;
    private final String mOutgoingIpAddress;

    private DatagramSocket mOutgoingSocket;
    private ScheduledExecutorService mKeepaliveExecutor;

    /**
     * Wall-clock time of the last segment fill() delivered, or of the last timeout warning. It
     * stays 0 until the first delivery, so no warning is logged before any data has arrived.
     */
    private long mLastWriteTime;

    /**
     * With no address, no outgoing socket or keepalive thread is created, so only the reader runs.
     */
    public UdpDownloader(IChunkReader datagramReader, OnPlaybackReadyListener playbackReadyListener) {
        this(datagramReader, null, playbackReadyListener);
    }

    public UdpDownloader(IChunkReader datagramReader, String outgoingIpAddress,
                         OnPlaybackReadyListener playbackReadyListener) {
        super(playbackReadyListener);
        mDatagramReader = datagramReader;
        mOutgoingIpAddress = outgoingIpAddress;
    }

    @Override
    public void start() {
        super.start();
        startCameraStreamer();
    }

    @Override
    public void stop() {
        super.stop();
        stopCameraStreamer();
    }

    private void startCameraStreamer() {
        Log.d(TAG, "startCameraStreamer");
        // Both setups share one try, so if the outgoing socket can't be created the reader is
        // never opened. The failure is only logged, and start() returns normally.
        try {
            setupOutgoingSocket();
            setupIncomingSocket();

        } catch (IOException e) {
            Log.w(TAG, "startCameraStreamer", e);
        }
    }

    private void stopCameraStreamer() {
        Log.d(TAG, "stopCameraStreamer");
        teardownOutgoingSocket();
        teardownIncomingSocket();
    }

    @Override
    public void fill(Segment segment) throws IOException, IllegalStateException, InterruptedException {
        // Keeps reading until the segment's size reaches its buffer's capacity, the thread is
        // interrupted, or a zero read finds data already collected.
        while (!Thread.currentThread().isInterrupted() && segment != null
                && segment.size() < segment.buffer().capacity()) {
            // A nonzero result means the reader yielded something, so it reads again at once to
            // pack more into the same buffer.
            if (mDatagramReader.read(segment.buffer()) != 0) {
                continue;
            }

            if (segment.size() > 0) {
                break; // we have data and want to drain buffer immediately
            }

            // Reached only on a zero read with an empty segment. Example: the last delivery was at
            // 10000 ms and now is 12500 ms, a gap of 2500 ms. That is over the 2000 ms limit, so
            // it warns and moves the mark to 12500, and the next warning can come no sooner than
            // two seconds later.
            final long currentTime = System.currentTimeMillis();
            final long lastWriteTime = mLastWriteTime;
            final long writeTimeDiff = currentTime - lastWriteTime;

            if (lastWriteTime > 0 && writeTimeDiff > WRITE_TIMEOUT_WAKEUP_THRESHOLD) {
                Log.w(TAG, "timeout writeTimeDiff, " + writeTimeDiff);
                mLastWriteTime = System.currentTimeMillis();
            }
        }

        // Only a segment holding data refreshes the timestamp and signals that playback is ready.
        // An interrupted call with nothing read returns quietly.
        if (segment != null && segment.size() > 0) {
            mLastWriteTime = System.currentTimeMillis();
            notifyPlaybackReady();
        }
    }

    private void setupOutgoingSocket() throws SocketException {
        if (mOutgoingIpAddress != null) {
            mOutgoingSocket = new DatagramSocket();
            mKeepaliveExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "gp_keepalive");
                }
            });
            // With zero initial delay the first command goes out at once. Each later send starts
            // 2500 ms after the previous one ends, on the single named thread.
            mKeepaliveExecutor.scheduleWithFixedDelay(new KeepaliveRunnable(mOutgoingSocket, mOutgoingIpAddress, getUdpPort()), 0, CAM_STREAM_KEEPALIVE_PERIOD, TimeUnit.MILLISECONDS);
        }
    }

    private void teardownOutgoingSocket() {
        if (mKeepaliveExecutor != null) {
            // Stopping the scheduler before closing the socket keeps new sends from running
            // against a closed socket. A send already in flight fails with an IOException, which
            // run() logs.
            mKeepaliveExecutor.shutdownNow();
        }
        if (mOutgoingSocket != null) {
            mOutgoingSocket.close();
        }
    }

    private void setupIncomingSocket() throws IOException {
        mDatagramReader.open();
    }

    private void teardownIncomingSocket() {
        try {
            // Any exception from closing the reader is logged and dropped, so stop() always
            // completes.
            mDatagramReader.close();
        } catch (Exception e) {
            Log.w(TAG, "ignoring:" + e.toString());
        }
    }


    /**
     * Destination port for keepalive commands. It is package-private and overridable, so a
     * subclass can supply a different one.
     */
    int getUdpPort() {
        return 8554;
    }


    private static class KeepaliveRunnable implements Runnable {
        /**
         * Formatted once with Locale.US so the decimal separator stays a dot. %1f has width 1 and
         * the default six decimals, giving the text _GPHD_:0:0:2:0.000000 followed by a newline.
         */
        private static final byte[] KEEPALIVE_COMMAND = String.format(Locale.US, "_GPHD_:%d:%d:%d:%1f\n",
                                                                      0, 0, CAM_STREAM_CMD_ID_KEEPALIVE, 0f).getBytes();

        private final SocketAddress mOutgoingSocketAddress;
        private final DatagramSocket mOutgoingSocket;
        private final DatagramPacket mKeepalivePacket;

        public KeepaliveRunnable(DatagramSocket outgoingSocket, String outgoingIpAddress, int udpPort) throws SocketException {
            mOutgoingSocket = outgoingSocket;
            // The address is built once here, so every send reuses the same packet and
            // destination.
            mOutgoingSocketAddress = new InetSocketAddress(outgoingIpAddress, udpPort);
            mKeepalivePacket = new DatagramPacket(KEEPALIVE_COMMAND, KEEPALIVE_COMMAND.length, mOutgoingSocketAddress);
        }

        @Override
        public void run() {
            try {
                // A failed send is only logged, so one error doesn't end the schedule. An
                // exception escaping run() would cancel all later runs.
                mOutgoingSocket.send(mKeepalivePacket);
            } catch (IOException e) {
                Log.w(TAG, "sendUdpCommand", e);
            }
        }
    }
}
