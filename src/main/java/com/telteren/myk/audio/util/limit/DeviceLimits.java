/*
 * Base for device capacity checks, giving subclasses the canvas bitmap width limit, a byte to
 * megabyte conversion and the largest pbuffer width that any EGL config of the default display
 * reports.
 */
package com.telteren.myk.audio.util.limit;

import android.graphics.Canvas;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public abstract class DeviceLimits {
    public abstract boolean isWithinLimit(int sampleRate, int timeSeconds);

    protected int getMaxBitmapWidth() {
        return new Canvas().getMaximumBitmapWidth();
    }

    protected long toMegabytes(long bytes) {
        // Integer division floors, so 1.5 MiB gives 1.
        return bytes / 1024 / 1024;
    }

    protected int getMaxGlTextureSize() {
        final EGL10 egl = (EGL10) EGLContext.getEGL();
        final EGLDisplay eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        final int[] version = new int[2];
        egl.eglInitialize(eglDisplay, version);

        final int[] totalConfigurations = new int[1];
        // Passing a null array only fills in the config count, which then sizes the array for the
        // second call.
        egl.eglGetConfigs(eglDisplay, null, 0, totalConfigurations);

        final EGLConfig[] configurationsList = new EGLConfig[totalConfigurations[0]];
        egl.eglGetConfigs(eglDisplay, configurationsList, totalConfigurations[0], totalConfigurations);

        final int[] textureSize = new int[1];
        int maximumTextureSize = 0;

        for (int i = 0; i < totalConfigurations[0]; i++) {
            egl.eglGetConfigAttrib(eglDisplay, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize);

            if (maximumTextureSize < textureSize[0]) {
                maximumTextureSize = textureSize[0];
            }
        }

        // The display is terminated once every config is read, so each call initializes and tears
        // down EGL again.
        egl.eglTerminate(eglDisplay);

        // Failover case
        return Math.max(maximumTextureSize, 2048);
    }
}
