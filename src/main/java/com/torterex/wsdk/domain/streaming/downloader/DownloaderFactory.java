package com.torterex.wsdk.domain.streaming.downloader;

import android.net.Uri;

import com.torterex.media.player.contract.IDownloader;
import com.torterex.media.player.contract.OnPlaybackReadyListener;

/**
 * Picks the downloader of a camera's live stream: LTP datagrams the camera sends to UDP port
 * 8554, or the camera's HLS playlist and segments over HTTP.
 */
public class DownloaderFactory {

    /**
     * The UDP port the camera sends its LTP stream to, and where it takes the keep-alives.
     */
    private static final int LTP_PORT = 8554;

    private DownloaderFactory() {
    }

    /**
     * @param useLtp    true for the LTP datagram stream, false for HLS
     * @param ipAddress the camera's address: keep-alives (LTP) or HTTP requests (HLS) go there
     * @param playbackReadyListener told once per downloader start when the first data arrived
     */
    public static IDownloader createNetworkDownloader(boolean useLtp, String ipAddress,
                                                      OnPlaybackReadyListener playbackReadyListener) {
        if (useLtp) {
            // The reader listens on the port of this URI on every local address.
            final Uri streamUri = Uri.parse("udp://" + ipAddress + ":" + LTP_PORT);
            return new UdpDownloader(new NetworkDatagramReader(streamUri), ipAddress,
                    playbackReadyListener);
        }
        return new HlsDownloader(ipAddress, playbackReadyListener);
    }
}
