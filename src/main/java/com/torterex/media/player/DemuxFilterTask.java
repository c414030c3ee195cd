package com.torterex.media.player;

import android.util.Log;

import com.torterex.media.demux.IDemuxFilter;

import java.util.concurrent.Callable;

/**
 * Pipeline stage 3: lets each demux filter pass its queued packets on to its sample extractor,
 * round after round, until interrupted.
 */
class DemuxFilterTask implements Callable<Void> {

    private static final String TAG = DemuxFilterTask.class.getSimpleName();

    private final IDemuxFilter[] mDemuxFilters;

    DemuxFilterTask(IDemuxFilter[] demuxFilters) {
        mDemuxFilters = demuxFilters;
    }

    @Override
    public Void call() {
        Log.d(TAG, "start");
        try {
            while (!Thread.currentThread().isInterrupted()) {
                for (IDemuxFilter filter : mDemuxFilters) {
                    filter.processSample();
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Log.d(TAG, "end");
        return null;
    }
}
