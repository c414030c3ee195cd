/*
 * The demuxer and its filters work through this interface: getPid selects which packets a filter
 * receives, onTsBuffer delivers them, onTsBufferFinished ends a segment, and processSample
 * consumes queued work.
 */
package com.torterex.media.demux;

import android.util.Log;

import com.torterex.media.util.MutableCopyDescriptor;

import java.io.IOException;

public interface IDemuxFilter {

    /**
     * Fills unused filter slots. Its PID is -1 and its methods do nothing, except that it logs a
     * warning when a segment finishes.
     */
    IDemuxFilter EMPTY = new IDemuxFilter() {
        private static final String TAG = "IDemuxFilter";
        @Override
        public int getPid() {
            return -1;
        }

        @Override
        public void onTsBuffer(int segmentId, int offset, int length, MutableCopyDescriptor copyDescriptor) throws InterruptedException, IOException {

        }

        @Override
        public void onTsBufferFinished(int segmentId) throws InterruptedException {
            Log.w(TAG, "onTsBufferFinished: EMPTY");
        }

        @Override
        public void processSample() throws InterruptedException {

        }
    };

    int getPid();
    void onTsBuffer(int segmentId, int offset, int length, MutableCopyDescriptor copyDescriptor) throws InterruptedException, IOException;
    void onTsBufferFinished(int segmentId) throws InterruptedException;
    void processSample() throws InterruptedException;
}
