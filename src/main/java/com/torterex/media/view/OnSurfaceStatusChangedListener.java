package com.torterex.media.view;

import android.view.Surface;

/**
 * Told when a view's drawing surface becomes usable and when it goes away.
 */
public interface OnSurfaceStatusChangedListener {

    void onSurfaceReady(Surface surface, int width, int height);

    void onSurfaceDestroyed();
}
