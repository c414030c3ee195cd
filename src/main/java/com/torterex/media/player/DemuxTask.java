package com.torterex.media.player;

import android.util.Log;

import com.torterex.media.demux.IDemux;
import com.torterex.media.util.ByteBufferPool;

import java.util.concurrent.Callable;

/**
 * Pipeline stage 2: hands every filled segment of the pool to the demux, until interrupted. The
 * segments go back to the pool through the filters' release pills, not from here.
 */
class DemuxTask implements Callable<Void> {

    private static final String TAG = DemuxTask.class.getSimpleName();

    private final IDemux mDemux;
    private final ByteBufferPool mBufferPool;

    DemuxTask(IDemux demux, ByteBufferPool bufferPool) {
        mDemux = demux;
        mBufferPool = bufferPool;
    }

    @Override
    public Void call() {
        Log.d(TAG, "start");
        try {
            while (!Thread.currentThread().isInterrupted()) {
                mDemux.process(mBufferPool.takeFilled());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Log.d(TAG, "end");
        return null;
    }
}
