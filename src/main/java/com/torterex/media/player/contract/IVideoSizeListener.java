package com.torterex.media.player.contract;

/**
 * Told the size of the decoded video whenever it changes.
 */
public interface IVideoSizeListener {

    IVideoSizeListener EMPTY = new IVideoSizeListener() {
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                float pixelWidthHeightRatio) {
        }
    };

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
}
