/*
 * Receives frames into an OpenGL texture through a SurfaceTexture, draws each one, and reports it
 * as done with the time set just before by prepareFrame. prepare and release post their work onto
 * the work handler's thread. Surface readiness, destruction and setup errors reach the
 * SurfaceListener on the event handler's thread. prepareFrame blocks its caller until the work
 * thread has stored the time. Callers are expected to call prepare, then prepareFrame before each
 * frame, then release.
 */
package com.torterex.media.gl;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;

import com.torterex.common.Log;
import com.torterex.media.renderer.IFrameRenderer;

import java.util.concurrent.CountDownLatch;

public class OffscreenFrameRenderer implements SurfaceTexture.OnFrameAvailableListener, IFrameRenderer {

  private final static String TAG = OffscreenFrameRenderer.class.getSimpleName();
  private static final boolean VERBOSE = true;

  /**
   * Callbacks that report the lifecycle of the producer-facing Surface; EMPTY ignores every event.
   */
  public interface SurfaceListener {
    static SurfaceListener EMPTY = new SurfaceListener() {
      @Override
      public void onSurfaceReady(Surface surface) {
      }

      @Override
      public void onSurfaceError(GlException e) {
      }

      @Override
      public void onSurfaceDestroyed(Surface surface) {
      }
    };

    void onSurfaceReady(Surface surface);

    void onSurfaceError(GlException e);

    void onSurfaceDestroyed(Surface surface);
  }

  private final Handler mWorkHandler;
  private final Handler mEventHandler;
  private SurfaceListener mSurfaceListener = SurfaceListener.EMPTY;
  private FrameListener mFrameListener = FrameListener.EMPTY;

  private Surface mSurface;
  private TextureRenderer mTextureRenderer;
  private SurfaceTexture mSurfaceTexture;

  /**
   * -1 means no frame time has been set since the last prepare.
   */
  private long mFrameTimeUs = -1;
  /**
   * Only ever incremented, so the count carries on across a release and a later prepare.
   */
  private int mFramesRenderedCount;

  public OffscreenFrameRenderer(Handler workHandler, SurfaceListener listener,
      Handler eventHandler) {
    mWorkHandler = workHandler;
    mSurfaceListener = listener;
    mEventHandler = eventHandler;
  }

  @Override
  public void setFrameListener(FrameListener listener) {
    mFrameListener = listener;
  }

  /**
   * Asynchronous: a GlException raised on the work thread is forwarded to the listener through the
   * event handler, not thrown here.
   */
  public void prepare() {
    mWorkHandler.post(new Runnable() {
      @Override
      public void run() {
        try {
          prepareInternal();
        } catch (GlException e) {
          notifyError(e);
        }
      }
    });
  }

  /**
   * An interrupt while waiting for the listener only prints a trace, and the GL objects are then
   * left unreleased.
   */
  public void release() {
    mWorkHandler.post(new Runnable() {
      @Override
      public void run() {
        try {
          releaseInternal();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    });
  }

  @Override
  public void prepareFrame(final long timeUs) throws InterruptedException {
    // The latch orders the time write on the work thread before this call returns, so a frame
    // produced afterwards is reported with this time.
    final CountDownLatch setPtsLatch = new CountDownLatch(1);
    // set the frame time
    mWorkHandler.post(new Runnable() {
      @Override
      public void run() {
        mFrameTimeUs = timeUs;
        setPtsLatch.countDown();
      }
    });
    setPtsLatch.await();
  }

  public long getLastFrameTimeUs() {
    return mFrameTimeUs;
  }

  public int getFramesRenderedCount() {
    return mFramesRenderedCount;
  }

  private void prepareInternal() throws GlException {
    mFrameTimeUs = -1;
    createSurface();
  }

  private void createSurface() throws GlException {
    // Create a new SurfaceTexture to receive data, and a Surface to provide it.
    mTextureRenderer = new TextureRenderer();
    mTextureRenderer.prepare();

    Log.d(TAG, "textureID=" + mTextureRenderer.getTextureId());
    mSurfaceTexture = new SurfaceTexture(mTextureRenderer.getTextureId());
    mSurfaceTexture.setOnFrameAvailableListener(this);
    mSurface = new Surface(mSurfaceTexture);
    // The Surface is handed out only after the listener on the SurfaceTexture is set, so no frame
    // is missed.
    mEventHandler.post(new Runnable() {
      @Override
      public void run() {
        mSurfaceListener.onSurfaceReady(mSurface);
      }
    });
  }

  /**
   * Waits for onSurfaceDestroyed to finish so the listener stops using the Surface before it is
   * released; the event handler must run on a different thread than the work handler, or this wait
   * never ends.
   */
  private void releaseInternal() throws InterruptedException {
    final CountDownLatch listenerLatch = new CountDownLatch(1);
    mEventHandler.post(new Runnable() {
      @Override
      public void run() {
        mSurfaceListener.onSurfaceDestroyed(mSurface);
        listenerLatch.countDown();
      }
    });
    listenerLatch.await();
    if (mSurface != null) {
      mSurface.release();
    }
    if (mSurfaceTexture != null) {
      mSurfaceTexture.release();
    }
    mTextureRenderer = null;
    mSurface = null;
    mSurfaceTexture = null;
  }

  @Override
  public void onFrameAvailable(SurfaceTexture st) {
    try {
      updateFrameInternal(st);
      mFrameListener.onFrameDone(mFrameTimeUs);
    } catch (GlException e) {
      mSurfaceListener.onSurfaceError(e);
    }
  }

  private void updateFrameInternal(SurfaceTexture st) throws GlException {
    // The texture must be latched before drawFrame, or the previous image would be drawn.
    st.updateTexImage();
    mTextureRenderer.checkGlError("updateTexImage");
    mTextureRenderer.drawFrame(st);
    mFramesRenderedCount += 1;
  }

  private void notifyError(final GlException e) {
    mEventHandler.post(new Runnable() {
      @Override
      public void run() {
        mSurfaceListener.onSurfaceError(e);
      }
    });
  }

}
