/*
 * Provides the shared request pipeline for extracting still images from a media source. prepare,
 * frame requests, cancel and reset are each posted to one Handler on the constructing thread's
 * looper, so the error state, the JobManager and observer changes are only touched there.
 * Subclasses supply doPrepare, isPrepared and the three job factories. getFramesAt, getFramesAfter
 * and getFramesBefore validate on the caller's thread, build a job, and enqueueJob hands it to a
 * JobManager backed by a single-thread executor. Results and errors reach listeners through
 * ImageObservable, and per-job directories named by job id sit under a cache root that is wiped
 * whenever a new JobManager starts.
 */
package com.torterex.media;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;

import com.torterex.common.GPFileUtil;
import com.torterex.common.Log;
import com.torterex.common.concurrent.JobBase;
import com.torterex.common.concurrent.JobManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public abstract class ImageExtractorBase implements IImageExtractor {

	public final static int DEFAULT_IMAGE_QUALITY = 80;
	public final static ImageOutputFormat DEFAULT_IMAGE_OUTPUT_FORMAT = ImageOutputFormat.JPEG;
	private final static String IMAGE_EXT_DIR_NAME = "gpimageext";

	private final static String TAG = ImageExtractorBase.class.getSimpleName();
	/**
	 * Last error code: 0 means none, 1 means prepare was called while already prepared, 4 means
	 * prepare failed or a job was enqueued unprepared, and 5 means enqueueing threw; while it is
	 * 4, every frame request is refused until prepare or reset clears it.
	 */
	protected int mErrorId;
	protected Exception mException;
	protected final Handler mEventHandler;
	protected final ImageObservable mImageObservable;
	protected JobManager<JobBase> mJobManager;
	protected final File mCacheRootDir;
	protected final WeakReference<Context> mContextRef;
	private final ExecutorService mExecutor;

	public ImageExtractorBase(Context context) {
		mContextRef = new WeakReference<Context>(context);
		// Uses the external cache and falls back to the internal cache when getExternalCacheDir
		// returns null, for example when external storage is unavailable.
		mCacheRootDir = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), IMAGE_EXT_DIR_NAME);
		mCacheRootDir.mkdirs();
		// A Handler built without a Looper binds to the calling thread's Looper, so the
		// constructor must run on a thread that has one; every posted step below then runs there
		// in post order.
		mEventHandler = new Handler();
		mImageObservable = new ImageObservable(mEventHandler);
		// With one worker thread, jobs handed to this executor run one at a time.
		mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {

			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, IMAGE_EXT_DIR_NAME);
			}
		});
	}

	@Override
	public void registerObserver(final IImageListener obs) {
		// Posting keeps observer list changes in order with the notifications posted to the same
		// handler.
		mEventHandler.post(new Runnable() {

			@Override
			public void run() {
				mImageObservable.registerObserver(obs);
				Log.d(TAG, "registerObserver obs count," + mImageObservable.getObservers().size());
			}
		});
	}

	@Override
	public void unregisterObserver(final IImageListener obs) {
		mEventHandler.post(new Runnable() {

			@Override
			public void run() {
				mImageObservable.unregisterObserver(obs);
				Log.d(TAG, "unregisterObserver obs count," + mImageObservable.getObservers().size());
			}
		});
	}

	@Override
	public void prepare(Uri uri) {
		prepare(uri, C.OUTPUT_WIDTH_SAME_AS_SOURCE, C.OUTPUT_HEIGHT_SAME_AS_SOURCE, C.CLIP_LENGTH_SAME_AS_SOURCE);
	}

	@Override
	public void prepare(final Uri uri, final int width, final int height, final long lengthUs) {
		mEventHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					Log.d(TAG, "prepare, isPrepared," + uri.getPath() + "," + isPrepared());
					mErrorId = 0;
					mException = null;
					if (!isPrepared()) {
						// Each prepare gets a fresh JobManager, and CleanupRootJob is enqueued
						// ahead of any frame job so that directories left by an earlier session
						// are removed.
						mJobManager = new JobManager<JobBase>(mExecutor);
						mJobManager.enqueueJob(new CleanupRootJob());
						doPrepare(uri, width, height, lengthUs);
					} else {
						mErrorId = 1;
						mImageObservable.notifyOnError(0, 0, mErrorId, mException);
					}
				} catch (Exception e) {
					// On failure, pending jobs are dropped and a ResetJob with no listener runs
					// the subclass doReset on the worker thread.
					if (mJobManager != null) {
						mJobManager.cancelAll();
						mJobManager.enqueueJob(new ResetJob(null));
					}
					// Code 4 makes verifyRequestParameters refuse every later request until the
					// next prepare or reset.
					mErrorId = 4;
					mException = e;
					mImageObservable.notifyOnError(0, 0, mErrorId, mException);
				}
			}
		});
	}

	@Override
	public void reset(final IResetListener resetListener) {
		Log.d(TAG, "reset");
		mEventHandler.post(new Runnable() {

			@Override
			public void run() {
				resetInternal(resetListener);
			}
		});

	}

	private void resetInternal(IResetListener resetListener) {
		Log.d(TAG, "resetInternal");
		mErrorId = 0;
		mException = null;
		// Observers are dropped first so they get no further image or error callbacks; the reset
		// listener is told separately.
		mImageObservable.unregisterAll();
		if (mJobManager != null) {
			mJobManager.cancelAll();
			// onResetDone arrives only after the worker has run doReset, which waits behind any
			// job already running on the single thread.
			mJobManager.enqueueJob(new ResetJob(resetListener));
		} else if (resetListener != null) {
			resetListener.onResetDone();
		}
	}

	@Override
	public File getCacheRootDir() {
		return mCacheRootDir;
	}

	@Override
	public void cancelAll() {
		mEventHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mJobManager != null) {
					mJobManager.cancelAll();
				}
			}
		});
	}

	@Override
	public void cancel(final int jobId) {
		// Runs on the event handler's thread. The job's output directory is deleted in the
		// background once the job ends or one second passes.
		mEventHandler.post(new Runnable() {

			@Override
			public void run() {
				JobBase job = mJobManager != null ? mJobManager.cancelJob(jobId) : null;
				// The directory is derived from the id alone, so it is deleted even when cancelJob
				// finds no job and returns null.
				File jobDir = getJobOutputDir(jobId);
				new CleanupTask(job, jobDir).execute();
			}
		});
	}

	/**
	 * For example, job id 42 maps to cacheRoot/42.
	 */
	protected File getJobOutputDir(long jobId) {
		return new File(getCacheRootDir(), Long.toString(jobId));
	}

	@Override
	public void setOutputFormat(ImageOutputFormat format) {
	}

	@Override
	public void setOutputQuality(int quality) {
	}

	/**
	 * Returns the id before the posted step runs; a refusal shows up later only as onError
	 * carrying this id.
	 */
	protected long enqueueJob(final JobBase job) {
		mEventHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					// The base isPrepared returns false, so without a subclass override every job
					// takes the error 4 branch.
					if (isPrepared()) {
						mJobManager.enqueueJob(job);
						Log.d(TAG, "enqueueJob,jobid," + Long.toHexString(job.id()));
					} else {
						mErrorId = 4;
						mException = new IOException("ImageExtractor.enqueueJob");
						mImageObservable.notifyOnError(job.id(), 0, mErrorId, mException);
					}
				} catch (Exception e) {
					mErrorId = 5;
					mException = e;
					mImageObservable.notifyOnError(job.id(), 0, mErrorId, mException);
				}
			}
		});
		return job.id();
	}

	@Override
	public long getFramesAt(long startUs, int count) {
		return getFramesAt(startUs, count, -1L);
	}

	@Override
	public long getFramesAt(long startUs, int count, long stepUs) {
		// A rejected request returns -1 instead of a job id.
		if (!verifyRequestParameters(startUs, count)) {
			return -1L;
		}
		JobBase job = createGetFramesAtJob(startUs, count, stepUs);
		return enqueueJob(job);
	}

	@Override
	public long getFramesAfter(long startUs, int count) {
		return getFramesAfter(startUs, count, -1L);
	}

	@Override
	public long getFramesAfter(long startUs, int count, long stepUs) {
		if (!verifyRequestParameters(startUs, count)) {
			return -1L;
		}
		JobBase job = createGetFramesAfterJob(startUs, count, stepUs);
		return enqueueJob(job);
	}

	@Override
	public long getFramesBefore(long startUs, int count) {
		return getFramesBefore(startUs, count, -1L);
	}

	@Override
	public long getFramesBefore(long startUs, int count, long stepUs) {
		if (!verifyRequestParameters(startUs, count)) {
			return -1L;
		}
		JobBase job = createGetFramesBeforeJob(startUs, count, stepUs);
		return enqueueJob(job);
	}

	/**
	 * Runs on the caller's thread. For example, startUs of -5 or a count of 0 fails with only a
	 * log line; after a failed prepare (code 4), listeners also get onError with id 0 and startUs.
	 * A request that passes clears the stored error.
	 */
	private boolean verifyRequestParameters(long startUs, int count) {
		if (startUs < 0) {
			Log.e(TAG, "invalid time," + startUs);
			return false;
		}
		if (count <= 0) {
			Log.e(TAG, "invalid count," + count);
			return false;
		}
		if (mErrorId == 4) {
			mImageObservable.notifyOnError(0, startUs, mErrorId, mException);
			return false;
		}
		mErrorId = 0;
		mException = null;
		return true;
	}

	protected boolean isPrepared() {
		return false;
	}

	protected abstract JobBase createGetFramesAtJob(long startUs, int count, long stepUs);

	protected abstract JobBase createGetFramesAfterJob(long startUs, int count, long stepUs);

	protected abstract JobBase createGetFramesBeforeJob(long startUs, int count, long stepUs);

	protected abstract void doPrepare(Uri uri, final int width, final int height, final long lengthUs) throws IOException;

	protected void doReset() {

	}

	private static class CleanupTask extends AsyncTask<Void, Void, Void> {
		private final File mJobDir;
		private final JobBase mJob;

		CleanupTask(JobBase job, File requestDir) {
			mJob = job;
			mJobDir = requestDir;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				if (mJob != null) {
					mJob.get(1, TimeUnit.SECONDS);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				Log.d(TAG, "delete: " + mJobDir.toString());
				// Sits in finally, so the directory is deleted whether get returns, times out or
				// throws.
				GPFileUtil.deleteFile(mJobDir);
			}

			return null;
		}

	}

	/**
	 * Uses job id -1 and deletes the cache root captured at construction, which holds every
	 * per-job directory.
	 */
	private class CleanupRootJob extends JobBase {
		private final File mClipRootDir;

		protected CleanupRootJob() {
			super(-1L);
			mClipRootDir = getCacheRootDir();
		}

		@Override
		public Void call() throws Exception {
			Log.d(TAG, "delete: " + mClipRootDir.getPath());
			GPFileUtil.deleteFile(mClipRootDir);
			return null;
		}
	}

	private class ResetJob extends JobBase {

		/**
		 * The listener is held weakly, so if it is reachable only through this job it can be
		 * collected and then gets no onResetDone.
		 */
		private final WeakReference<IResetListener> mResetListenerRef;

		ResetJob(IResetListener listener) {
			// The negated uptime gives a negative id that differs for resets made in different
			// milliseconds.
			super(-SystemClock.elapsedRealtime());
			mResetListenerRef = new WeakReference<IResetListener>(listener);
		}

		@Override
		public Void call() throws Exception {
			long timeRef = SystemClock.elapsedRealtime();
			// doReset runs on the executor thread, and the listener callback is posted back to the
			// event handler thread.
			doReset();
			long elapsed = SystemClock.elapsedRealtime() - timeRef;
			Log.d(TAG, "doReset: elapsed," + elapsed);
			mEventHandler.post(new Runnable() {

				@Override
				public void run() {
					IResetListener resetListener = mResetListenerRef.get();
					if (resetListener != null) {
						resetListener.onResetDone();
					}
				}
			});

			return null;
		}

	}
}
