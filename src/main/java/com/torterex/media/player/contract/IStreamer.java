package com.torterex.media.player.contract;

import android.view.Surface;

/**
 * A running live stream: download, demux and playback onto the surfaces it is given.
 */
public interface IStreamer {

    IStreamer EMPTY = new IStreamer() {
        @Override
        public void resume(String onlyListeningTo) {
        }

        @Override
        public void pause(String onlyListeningTo) {
        }

        @Override
        public void teardown() {
        }

        @Override
        public void setSurface(int index, Surface surface) {
        }
    };

    void resume(String onlyListeningTo);

    void pause(String onlyListeningTo);

    void teardown();

    /**
     * A null surface detaches the current one from that output.
     */
    void setSurface(int index, Surface surface);
}
