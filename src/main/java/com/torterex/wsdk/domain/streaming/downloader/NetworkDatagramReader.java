/*
 * Receives UDP datagrams on a local port into caller-supplied buffers without blocking. open()
 * binds a non-blocking DatagramChannel and registers it with a Selector for reads; read() polls
 * that selector briefly and copies what arrived; close() releases both. open() must run before
 * read(), which otherwise throws IOException.
 */
package com.torterex.wsdk.domain.streaming.downloader;

import android.net.Uri;

import com.torterex.common.Log;
import com.torterex.media.loader.IChunkReader;
import com.torterex.wsdk.internal.GpConfiguration;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Set;

public class NetworkDatagramReader implements IChunkReader {

    private static final String TAG = NetworkDatagramReader.class.getSimpleName();

    // Non blocking channel
    private DatagramChannel mIncomingUdpChannel;
    private Selector mIncomingSelector;
    private final Uri mUri;

    public NetworkDatagramReader(Uri uri) {
        mUri = uri;
    }

    @Override
    public void open() throws IOException {
        // Only the port of the Uri is used; the socket binds to the wildcard address.
        InetSocketAddress address = new InetSocketAddress(mUri.getPort());
        mIncomingUdpChannel = DatagramChannel.open();
        mIncomingUdpChannel.configureBlocking(false);

        Log.d(TAG, "binding to "+address);
        mIncomingUdpChannel.socket().bind(address);
        mIncomingSelector = Selector.open();
        mIncomingUdpChannel.register(mIncomingSelector, SelectionKey.OP_READ);
    }

    @Override
    public void close() throws IOException {
        try {
            mIncomingUdpChannel.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mIncomingSelector.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public int read(ByteBuffer dst) throws IOException {
        int curPos = dst.position();
        if (mIncomingSelector == null)
        {
            throw new IOException("Invalid selector, most likely due to failed call to open()");
        }
        // When nothing arrives within 5 ms, 0 is returned so the caller can loop or give up.
        mIncomingSelector.select(5);   // wait up to 5 msec for incoming datagrams
        Set<SelectionKey> readyKeys = mIncomingSelector.selectedKeys();
        if (readyKeys.isEmpty()) {
            return 0;
        }
        for (SelectionKey key : readyKeys) {
            if (key.isReadable()) {
                // A short or empty receive still advances dst by a full slot, e.g. curPos 0, 200
                // bytes received and a 1400-byte maximum leaves position 1400; dst needs that much
                // room or position() throws.
                mIncomingUdpChannel.receive(dst);

                // always increment low by max value in case of datagram loss, do at segment level.
                int limitToSet = curPos + GpConfiguration.getInstance().getMaxLtpDatagramSize();
                dst.position(limitToSet);
            }
        }
        // Selected keys stay in the set until removed, so clearing lets the next select report
        // fresh readiness.
        readyKeys.clear();
        return dst.position() - curPos;
    }

}
