package com.torterex.media.view;

import android.view.Surface;
import android.view.View;

/**
 * A view that provides a Surface to draw video onto and reports when it is ready or destroyed.
 */
public interface IViewSurface {

    View getView();

    /**
     * Null until the surface is ready.
     */
    Surface getSurface();

    void setSurfaceListener(OnSurfaceStatusChangedListener listener);

    boolean isSurfaceReady();
}
