/*
 * Blocks on the shared metadata queue and passes each payload, in queue order, to the consumer on
 * this task's own thread. An interrupt ends the loop, whether it comes during take or between two
 * payloads.
 */
package com.torterex.media.player;

import android.util.Log;

import com.torterex.media.player.contract.IMetaDataConsumer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

/**
 * Pipeline stage 4: hands the metadata payloads the demux queued to the consumer, until
 * interrupted.
 */
class MetadataTask implements Callable<Void> {

    private static final String TAG = MetadataTask.class.getSimpleName();

    private final BlockingQueue<byte[]> mMetaDataQueue;
    private final IMetaDataConsumer mMetaDataConsumer;

    MetadataTask(BlockingQueue<byte[]> metaDataQueue, IMetaDataConsumer metaDataConsumer) {
        mMetaDataQueue = metaDataQueue;
        mMetaDataConsumer = metaDataConsumer;
    }

    @Override
    public Void call() {
        Log.d(TAG, "start");
        try {
            while (!Thread.currentThread().isInterrupted()) {
                // Because take blocks until a payload arrives and consume runs on this thread, a
                // slow consumer holds back the next payload.
                mMetaDataConsumer.consume(mMetaDataQueue.take());
            }
        } catch (InterruptedException e) {
            // take clears the interrupt status when it throws; setting it again lets whoever runs
            // this task see the interruption.
            Thread.currentThread().interrupt();
        }
        Log.d(TAG, "end");
        return null;
    }
}
