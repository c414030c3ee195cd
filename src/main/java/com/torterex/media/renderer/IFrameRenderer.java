package com.torterex.media.renderer;

/**
 * Draws decoded frames one at a time: the renderer announces each frame's time, releases the frame
 * to the decoder surface, and waits for onFrameDone before the next.
 */
public interface IFrameRenderer {

    void setFrameListener(FrameListener listener);

    /**
     * Announces the time of the frame about to be released to the surface; may block.
     */
    void prepareFrame(long timeUs) throws InterruptedException;

    interface FrameListener {

        FrameListener EMPTY = new FrameListener() {
            @Override
            public void onFrameDone(long timeUs) {
            }
        };

        void onFrameDone(long timeUs);
    }
}
