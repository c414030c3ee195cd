package com.torterex.media.view;

import android.view.Surface;

/**
 * Takes the surface that decoded video is drawn onto; null detaches it.
 */
public interface ISurfaceReceiver {

    void setSurface(Surface surface);
}
