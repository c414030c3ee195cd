/*
 * Relays extraction results to IImageListener observers on one Handler's thread, gated by an
 * enable flag that init turns on for a request of a given frame count. Each image callback carries
 * the running frame index, and delivery is disabled once the requested count is reached. Boundary
 * events and the first error also disable it, so at most one error reaches observers per init.
 * Because init and every notify are posted to the same handler, they take effect in call order.
 */
package com.torterex.media;

import android.net.Uri;
import android.os.Handler;

import com.torterex.common.Log;
import com.torterex.common.SafeStateObservable;

import java.util.List;

public class ImageObservable extends SafeStateObservable<IImageListener> {
	private static final String TAG = ImageObservable.class.getSimpleName();
	private final Handler mEventHandler;
	private int mRequestedFrameCount;
	/**
	 * Starts false, so nothing is delivered before the first init.
	 */
	private boolean mIsEnabled;
	protected int mFrameIdx;

	public ImageObservable(Handler handler) {
		super();
		mEventHandler = handler;
	}

	public void init(final int frameCount) {
		mEventHandler.post(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "requestedFrameCount/enold," + frameCount + "," + mIsEnabled);
				mRequestedFrameCount = frameCount;
				mFrameIdx = 0;
				mIsEnabled = true;
			}
		});

	}

	public void unregisterAll() {
		// Locks the list because this runs directly on the caller's thread rather than through the
		// handler.
		synchronized (mObservers) {
			mObservers.clear();
		}
	}

	public void notifyOnImage(long requestId, Uri uri, ImageOutputFormat fmt, int width, int height, long timeUs) {
		notifyOnImageInternal(requestId, uri, fmt, width, height, timeUs, 0);
	}

	public void notifyOnBoundaryStart(long requestId) {
		notifyOnImageInternal(requestId, null, null, 0, 0, 0, 1);
	}

	public void notifyOnBoundaryEnd(long requestId, long timeUs) {
		notifyOnImageInternal(requestId, null, null, 0, 0, timeUs, 2);
	}

	public void notifyOnError(final long requestId, final long timeUs, final int errorId, final Exception exception) {
		mEventHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mIsEnabled) {
					mIsEnabled = false;
					Log.d(TAG, "notifyOnError,id/errorId," + Long.toHexString(requestId) + "," + errorId);
					for (IImageListener obs : getObservers()) {
						obs.onError(requestId, timeUs, errorId, exception);
					}
				} else {
					Log.i(TAG, "notifyOnError, notifications disabled");
				}
			}
		});
	}

	private void notifyOnImageInternal(final long id, final Uri imgUri, final ImageOutputFormat fmt, final int width,
			final int height, final long timeUs, final int flags) {
		mEventHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mIsEnabled) {
					Log.i(TAG, "notifyOnImage, notifications disabled");
					return;
				}

				List<IImageListener> observers = getObservers();
				Log.d(TAG, "notifyOnImage,id/time/frmidx/frmcount/flags/obscount," + Long.toHexString(id) + ","
						+ timeUs + "," + mFrameIdx + "," + mRequestedFrameCount + "," + flags + "," + observers.size());
				for (IImageListener observer : observers) {
					observer.onImage(id, imgUri, fmt, width, height, timeUs, mFrameIdx, flags);
				}
				// flag 2 marks the boundary end, flag 1 the boundary start
				if ((flags & 2) > 0 || (flags & 1) > 0) {
					Log.i(TAG, "notifyOnImageInternal: disabling,flags," + Integer.toHexString(flags));
					mIsEnabled = false;
				} else {
					++mFrameIdx;
					// For example, after init(3) images get indices 0, 1 and 2; after the third,
					// mFrameIdx is 3, delivery stops, and a fourth image is dropped.
					mIsEnabled = mFrameIdx >= mRequestedFrameCount ? false : true;
				}
			}
		});
	}
}
