/*
 * Runs a decoder output surface on its own HandlerThread and reports back on the thread that
 * constructed it. prepare builds an OutputSurface on the worker and hands its Surface to the
 * listener. From then on, each available frame is latched, passed to the subclass's
 * processGraphicsFrameReady with the time last set by prepareFrame, and reported through
 * onFrameProcessed. release blocks the caller until the worker has freed the surface, then stops
 * the thread.
 */
package com.torterex.media;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.torterex.common.Log;

import java.lang.ref.WeakReference;

public abstract class SurfaceController {
	private static final String TAG = SurfaceController.class.getSimpleName();
	private final HandlerThread mFrameWorkerThread;
	protected final Handler mFrameWorkerHandler;
	private Listener mListener = Listener.EMPTY;

	protected Handler mEventHandler;
	/**
	 * Only read and written on the worker thread; each frame is stamped with the value last set,
	 * so prepareFrame must be posted before its matching frame arrives.
	 */
	private long mNextFrameTimeUs;
	protected OutputSurface mDecoderOutputSurface = null;

	private boolean mIsReleased;

	protected SurfaceController(String name) {
		// Binds to the constructing thread's Looper, so all listener callbacks arrive there.
		mEventHandler = new Handler();
		mFrameWorkerThread = new HandlerThread(name);
		mFrameWorkerThread.start();
		mFrameWorkerHandler = new Handler(mFrameWorkerThread.getLooper());
	}

	public void setListener(Listener listener) {
		mListener = listener == null ? Listener.EMPTY : listener;
	}

	public void prepare() {
		mFrameWorkerHandler.post(new Runnable() {

			@Override
			public void run() {
				onPrepare();
				try {
					prepareInternal();
				} catch (GraphicsException e) {
					Log.e(TAG, "prepareInternal exception", e);
					// onPrepared still runs after this failure, and no surface is announced.
					notifyError(Listener.ERROR_ID_RESOLUTION_NOT_SUPPORTED, e);
				}
				onPrepared();
			}
		});
	}

	public void prepareFrame(final long timeUs) {
		mFrameWorkerHandler.post(new Runnable() {

			@Override
			public void run() {
				mNextFrameTimeUs = timeUs;
				Log.d(TAG, "prepareFrame, mNextFrameTimeUs," + mNextFrameTimeUs);
			}
		});

	}

	/**
	 * Must not be called on the worker thread, because the posted releaseInternal could never run
	 * while that thread waits here; wait() gives up the monitor so releaseInternal can set the
	 * flag under the same lock.
	 */
	public synchronized void release() {
		if (mIsReleased) {
			return;
		}
		mFrameWorkerHandler.post(new Runnable() {

			@Override
			public void run() {
				releaseInternal();
			}
		});
		while (!mIsReleased) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		mFrameWorkerThread.quit();
	}

	private void releaseInternal() {
		try {
			if (mDecoderOutputSurface != null) {
				mDecoderOutputSurface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDecoderOutputSurface = null;
		}
		// Drops anything still queued on this handler, such as a later prepareFrame.
		mFrameWorkerHandler.removeCallbacksAndMessages(null);
		synchronized (this) {
			mIsReleased = true;
			this.notifyAll();
		}
	}

	protected void prepareInternal() throws GraphicsException {
		mNextFrameTimeUs = 0;
		prepareOutputSurface();
		// Held weakly so the callbacks keep nothing alive once release clears
		// mDecoderOutputSurface; after that they return early.
		final WeakReference<OutputSurface> mOutputSurfaceRef = new WeakReference<OutputSurface>(mDecoderOutputSurface);
		// The SurfaceTexture was created on this worker thread, so onFrameAvailable is delivered
		// on its looper and frame work runs on the worker too.
		mDecoderOutputSurface.setListener(new OutputSurface.Listener() {

			@Override
			public void onFrameAvailable() {
				OutputSurface surface = mOutputSurfaceRef.get();
				if (surface == null) {
					return;
				}
				try {
					surface.syncToGraphicsFrame();
					final long frameTimeUs = mNextFrameTimeUs;
					processGraphicsFrameReady(frameTimeUs);
					mEventHandler.post(new Runnable() {

						@Override
						public void run() {
							mListener.onFrameProcessed(frameTimeUs);
						}
					});
				} catch (GraphicsException e) {
					Log.e(TAG, "prepareInternal", e);
					notifyError(Listener.ERROR_ID_FRAME_PROCESSING, e);
				}
			}
		});

		mEventHandler.post(new Runnable() {

			@Override
			public void run() {
				OutputSurface surface = mOutputSurfaceRef.get();
				if (surface == null) {
					return;
				}
				mListener.onDecoderOutputSurfaceAvailable(surface.getSurface());
			}
		});
	}

	protected void prepareOutputSurface() throws GraphicsException {
		mDecoderOutputSurface = new OutputSurface();
		mDecoderOutputSurface.setup();
	}

	private void notifyError(final int errorId, final GraphicsException e) {
		mEventHandler.post(new Runnable() {

			@Override
			public void run() {
				mListener.onError(errorId, e);
			}
		});
	}

	protected abstract void processGraphicsFrameReady(long timeUs) throws GraphicsException;

	protected void onPrepare() {
	}

	protected void onPrepared() {
	}

	public interface Listener {
		public static final Listener EMPTY = new Listener() {

			@Override
			public void onError(int errorId, GraphicsException e) {
			}

			@Override
			public void onFrameProcessed(long timeUs) {

			}

			@Override
			public void onDecoderOutputSurfaceAvailable(Surface surface) {
			}
		};

		public static final int ERROR_ID_RESOLUTION_NOT_SUPPORTED = 1;
		public static final int ERROR_ID_FRAME_PROCESSING = 2;

		public void onError(int errorId, GraphicsException e);

		public void onFrameProcessed(long timeUs);

		public void onDecoderOutputSurfaceAvailable(Surface surface);
	}
}
