/*
 * Creates an OpenGL ES 2.0 context bound to an offscreen pbuffer of a fixed size, so GL work can
 * run without a window. prepare builds the display, config, context and surface in that order,
 * activate makes them current on the calling thread, and release unbinds and destroys them. Any
 * setup failure is thrown as a GlException.
 */
package com.torterex.media.gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import com.torterex.common.Log;

public class OffscreenRenderContext {

  private final static String TAG = OffscreenRenderContext.class.getSimpleName();

  /**
   * The EGL renderable-type bit for OpenGL ES 2.0, used in the config attribute list.
   */
  public static final int EGL_OPENGL_ES2_BIT = 4;
  private EGLDisplay mEGLDisplay;
  private EGLContext mEGLContext;
  private EGLSurface mEGLSurface;

  private final int mWidth;
  private final int mHeight;

  public OffscreenRenderContext(int width, int height) {
    mWidth = width;
    mHeight = height;
  }

  public void prepare() throws GlException {
    Log.d(TAG, "prepare,w/h," + mWidth + "," + mHeight);
    // Rejects sizes such as 0x720 before any EGL call, so there is nothing to clean up.
    if (mWidth <= 0 || mHeight <= 0)
      throw new GlException("invalid width/height," + mWidth + "," + mHeight);
    mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
    int[] version = new int[2];
    // The major version is written to index 0 and the minor version to index 1.
    if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1))
      throw new GlException("unable to initialize EGL10");
    // Configure EGL for pbuffer and OpenGL ES 2.0, 24-bit RGB
    int[] attribList =
        {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_RENDERABLE_TYPE,
            EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
    EGLConfig[] configs = new EGLConfig[1];
    int[] numConfigs = new int[1];
    // Asks for at most one matching config; a count of zero is treated as a failure, just like a
    // false return.
    if (!EGL14.eglChooseConfig(mEGLDisplay, attribList, 0, configs, 0, configs.length, numConfigs,
        0) || numConfigs[0] <= 0)
      throw new GlException("unable to find RGB888+pbuffer EGL config");
    // Configure context for OpenGL ES 2.0
    int[] attrib_list = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
    mEGLContext = EGL14.eglCreateContext(mEGLDisplay, configs[0], EGL14.EGL_NO_CONTEXT, attrib_list,
        0);
    checkEglError("eglCreateContext");
    if (mEGLContext == null)
      throw new GlException("null context");
    // Create a pbuffer surface
    int[] surfaceAttribs = {EGL14.EGL_WIDTH, mWidth, EGL14.EGL_HEIGHT, mHeight, EGL14.EGL_NONE};
    Log.d(TAG, "eglCreatePbufferSurface,w/h," + mWidth + "," + mHeight);
    mEGLSurface = EGL14.eglCreatePbufferSurface(mEGLDisplay, configs[0], surfaceAttribs, 0);
    checkEglError("eglCreatePbufferSurface");
    if (mEGLSurface == null)
      throw new GlException("surface was null");
  }

  public void activate() throws GlException {
    // Uses the pbuffer as both the draw and the read surface; prepare must have succeeded first.
    if (!EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext))
      throw new GlException("eglMakeCurrent");
  }

  public void release() {
    // Unbinds only when this context is current on the calling thread, so it is not current while
    // it is being destroyed.
    if (EGL14.eglGetCurrentContext().equals(mEGLContext))
      EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
          EGL14.EGL_NO_CONTEXT);
    EGL14.eglDestroySurface(mEGLDisplay, mEGLSurface);
    EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
    EGL14.eglTerminate(mEGLDisplay);
    mEGLContext = null;
    mEGLSurface = null;
  }

  private void checkEglError(String msg) throws GlException {
    int error;
    boolean errorFound = false;
    // Keeps reading error codes until EGL_SUCCESS, logs each one in hex, then throws a single
    // exception if any code was seen.
    while ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
      Log.e(TAG, msg + ": EGL error: 0x" + Integer.toHexString(error));
      errorFound = true;
    }
    if (errorFound)
      throw new GlException("EGL error encountered (see log)");
  }

}
