package com.torterex.media;

/**
 * Told when an image extractor has finished resetting.
 */
public interface IResetListener {

    void onResetDone();
}
