// Stand-in for ExoPlayer v1 (com.google.android.exoplayer 1.x), which is not served: the player behind ExoPlayer.Factory.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs the renderers on one playback thread: after prepare it prepares them, enables the selected
 * track of each, then every 10 ms lets each enabled renderer work at the playback position. The
 * position follows a renderer's media clock if one has it, else the real time elapsed while
 * playing and ready. State changes go to the listeners on the thread that made the player.
 */
final class ExoPlayerImpl implements ExoPlayer {

    private static final String TAG = "ExoPlayerImpl";
    private static final long WORK_INTERVAL_MS = 10;

    private final Handler mEventHandler;
    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();
    private final ScheduledExecutorService mPlaybackThread;
    private final int[] mSelectedTracks;

    private volatile boolean mPlayWhenReady;
    private volatile int mState = STATE_IDLE;
    private volatile long mPositionUs;
    private volatile Thread mThread;

    // Playback thread only.
    private TrackRenderer[] mRenderers = new TrackRenderer[0];
    private int[] mEnabledTracks = new int[0];
    private boolean mRenderersPrepared;
    private boolean mStarted;
    private long mClockStartPositionUs;
    private long mClockStartElapsedUs;
    private ScheduledFuture<?> mWork;

    ExoPlayerImpl(int rendererCount) {
        Looper looper = Looper.myLooper();
        mEventHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        mSelectedTracks = new int[rendererCount];
        mPlaybackThread = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                mThread = new Thread(r, "ExoPlayerImplInternal");
                return mThread;
            }
        });
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void prepare(final TrackRenderer... renderers) {
        post(new Runnable() {
            @Override
            public void run() {
                resetRenderers();
                mRenderers = renderers;
                mEnabledTracks = new int[renderers.length];
                Arrays.fill(mEnabledTracks, TRACK_DISABLED);
                mRenderersPrepared = false;
                setState(STATE_PREPARING);
                // The work loop runs every 10 ms in every state, paused or ended included, unlike
                // ExoPlayer 1.x, which works every 10 ms only while buffering or while playing and
                // ready, and every 1000 ms otherwise.
                mWork = mPlaybackThread.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        doSomeWork();
                    }
                }, 0, WORK_INTERVAL_MS, TimeUnit.MILLISECONDS);
            }
        });
    }

    @Override
    public void setSelectedTrack(final int rendererIndex, final int trackIndex) {
        mSelectedTracks[rendererIndex] = trackIndex;
        post(new Runnable() {
            @Override
            public void run() {
                if (mRenderersPrepared && rendererIndex < mRenderers.length) {
                    try {
                        applyTrackSelection(rendererIndex);
                    } catch (ExoPlaybackException e) {
                        onError(e);
                    }
                }
            }
        });
    }

    @Override
    public void setPlayWhenReady(final boolean playWhenReady) {
        if (mPlayWhenReady == playWhenReady) {
            return;
        }
        mPlayWhenReady = playWhenReady;
        notifyStateChanged();
        post(new Runnable() {
            @Override
            public void run() {
                updateStarted();
                mEventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Listener listener : mListeners) {
                            listener.onPlayWhenReadyCommitted();
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    @Override
    public void seekTo(final long positionMs) {
        mPositionUs = positionMs * 1000;
        post(new Runnable() {
            @Override
            public void run() {
                mClockStartPositionUs = positionMs * 1000;
                mClockStartElapsedUs = elapsedRealtimeUs();
                if (!mRenderersPrepared) {
                    return;
                }
                try {
                    for (int i = 0; i < mRenderers.length; i++) {
                        if (mEnabledTracks[i] != TRACK_DISABLED) {
                            mRenderers[i].seekTo(mClockStartPositionUs);
                        }
                    }
                    setState(STATE_BUFFERING);
                } catch (ExoPlaybackException e) {
                    onError(e);
                }
            }
        });
    }

    @Override
    public void stop() {
        post(new Runnable() {
            @Override
            public void run() {
                resetRenderers();
                setState(STATE_IDLE);
            }
        });
    }

    @Override
    public void release() {
        post(new Runnable() {
            @Override
            public void run() {
                resetRenderers();
                for (TrackRenderer renderer : mRenderers) {
                    if (renderer != null) {
                        renderer.release();
                    }
                }
                mRenderers = new TrackRenderer[0];
                mState = STATE_IDLE;
            }
        });
        mPlaybackThread.shutdown();
        try {
            mPlaybackThread.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void sendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
        post(new Runnable() {
            @Override
            public void run() {
                deliver(target, messageType, message);
            }
        });
    }

    @Override
    public void blockingSendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                deliver(target, messageType, message);
            }
        };
        if (Thread.currentThread() == mThread) {
            delivery.run();
            return;
        }
        try {
            Future<?> done = mPlaybackThread.submit(delivery);
            done.get();
        } catch (RejectedExecutionException | ExecutionException e) {
            Log.w(TAG, "blockingSendMessage", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public int getPlaybackState() {
        return mState;
    }

    @Override
    public long getCurrentPosition() {
        return mPositionUs / 1000;
    }

    @Override
    public long getDuration() {
        return -1;
    }

    /**
     * Real time, also where the host's SystemClock stands still (as on Robolectric): the stand-in
     * plays in real time.
     */
    private static long elapsedRealtimeUs() {
        return System.nanoTime() / 1000;
    }

    private void post(Runnable runnable) {
        try {
            mPlaybackThread.execute(runnable);
        } catch (RejectedExecutionException e) {
            Log.w(TAG, "player released, message dropped");
        }
    }

    private void deliver(ExoPlayerComponent target, int messageType, Object message) {
        try {
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
            onError(e);
        }
    }

    private void doSomeWork() {
        try {
            if (!mRenderersPrepared) {
                for (TrackRenderer renderer : mRenderers) {
                    if (renderer != null && !renderer.prepare(mPositionUs)) {
                        return;
                    }
                }
                mRenderersPrepared = true;
                for (int i = 0; i < mRenderers.length; i++) {
                    applyTrackSelection(i);
                }
                setState(STATE_BUFFERING);
            }

            final long elapsedRealtimeUs = elapsedRealtimeUs();
            updatePosition(elapsedRealtimeUs);
            boolean anyEnabled = false;
            boolean allReady = true;
            boolean allEnded = true;
            for (int i = 0; i < mRenderers.length; i++) {
                if (mEnabledTracks[i] == TRACK_DISABLED) {
                    continue;
                }
                TrackRenderer renderer = mRenderers[i];
                renderer.doSomeWork(mPositionUs, elapsedRealtimeUs);
                anyEnabled = true;
                allReady &= renderer.isReady() || renderer.isEnded();
                allEnded &= renderer.isEnded();
            }
            if (anyEnabled && allEnded) {
                setState(STATE_ENDED);
            } else if (anyEnabled && allReady) {
                setState(STATE_READY);
            } else {
                setState(STATE_BUFFERING);
            }
            updateStarted();
        } catch (ExoPlaybackException e) {
            onError(e);
        } catch (RuntimeException e) {
            onError(new ExoPlaybackException(e));
        }
    }

    private void updatePosition(long elapsedRealtimeUs) {
        for (int i = 0; i < mRenderers.length; i++) {
            if (mEnabledTracks[i] != TRACK_DISABLED && mRenderers[i].getMediaClock() != null) {
                mPositionUs = mRenderers[i].getMediaClock().getPositionUs();
                return;
            }
        }
        if (mStarted) {
            mPositionUs = mClockStartPositionUs + (elapsedRealtimeUs - mClockStartElapsedUs);
        }
    }

    /**
     * Renderers run started while the player plays and is ready; the clock runs only then.
     */
    private void updateStarted() {
        final boolean started = mPlayWhenReady && mState == STATE_READY;
        if (started != mStarted) {
            mStarted = started;
            mClockStartPositionUs = mPositionUs;
            mClockStartElapsedUs = elapsedRealtimeUs();
            for (TrackRenderer renderer : mRenderers) {
                if (renderer != null) {
                    renderer.started = started;
                }
            }
        }
    }

    private void applyTrackSelection(int rendererIndex) throws ExoPlaybackException {
        TrackRenderer renderer = mRenderers[rendererIndex];
        if (renderer == null) {
            return;
        }
        final int selected = mSelectedTracks[rendererIndex];
        if (mEnabledTracks[rendererIndex] == selected) {
            return;
        }
        if (mEnabledTracks[rendererIndex] != TRACK_DISABLED) {
            renderer.disable();
        }
        mEnabledTracks[rendererIndex] = selected;
        if (selected != TRACK_DISABLED) {
            renderer.enable(selected, mPositionUs);
        }
    }

    /**
     * Stops the work loop and disables every enabled renderer.
     */
    private void resetRenderers() {
        if (mWork != null) {
            mWork.cancel(false);
            mWork = null;
        }
        for (int i = 0; i < mRenderers.length; i++) {
            if (mEnabledTracks[i] != TRACK_DISABLED) {
                mRenderers[i].started = false;
                mRenderers[i].disable();
                mEnabledTracks[i] = TRACK_DISABLED;
            }
        }
        mStarted = false;
        mRenderersPrepared = false;
    }

    private void onError(final ExoPlaybackException error) {
        Log.e(TAG, "playback error", error);
        resetRenderers();
        setState(STATE_IDLE);
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onPlayerError(error);
                }
            }
        });
    }

    private void setState(int state) {
        if (mState != state) {
            mState = state;
            notifyStateChanged();
        }
    }

    private void notifyStateChanged() {
        final boolean playWhenReady = mPlayWhenReady;
        final int state = mState;
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }
}
