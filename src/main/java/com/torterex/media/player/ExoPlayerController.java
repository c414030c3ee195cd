/*
 * Drives an ExoPlayer over one shared SampleSource, using a video renderer, an audio renderer or
 * both, built by the supplied factories and held in an array sized by how many factories exist.
 * prepare creates a fresh player and the renderers, then prepareInternal enables every track and
 * prepares the player once all renderer slots are filled. setSurface can arrive before or after
 * that and routes the surface to the video renderer through player messages. Player and video
 * events are forwarded to the size, status and player listeners, and release sends a null surface,
 * blocking, before the player is torn down.
 */
package com.torterex.media.player;

import android.media.MediaCodec;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.torterex.media.player.contract.IAudioRendererFactory;
import com.torterex.media.player.contract.IVideoRendererFactory;
import com.torterex.media.player.contract.IVideoSizeListener;
import com.torterex.media.player.contract.IVideoStatusListener;
import com.torterex.media.view.ISurfaceReceiver;

@Deprecated
public class ExoPlayerController implements ExoPlayer.Listener, MediaCodecVideoTrackRenderer.EventListener, ISurfaceReceiver
{    
    public static final String TAG = ExoPlayerController.class.getSimpleName();

    /**
     * The building state moves from IDLE to BUILDING to BUILT in createRenderers, and surface and
     * track messages are sent only in BUILT.
     */
    private static final int RENDERER_BUILDING_STATE_IDLE = 1;
    private static final int RENDERER_BUILDING_STATE_BUILDING = 2;
    private static final int RENDERER_BUILDING_STATE_BUILT = 3; 
    
    private final Handler mEventHandler;
    
    private final IVideoSizeListener mVideoSizeListener;
    private final IVideoStatusListener mVideoStatusListener;
    private final IVideoRendererFactory mVideoRendererFactory;
    private final IAudioRendererFactory mAudioRendererFactory;
    
    /**
     * Slot order is video first, then audio: with both factories the length is 2, with video at 0
     * and audio at 1; with only audio the length is 1 and mVideoRendererIdx stays -1.
     */
    private final TrackRenderer[] mRenderers;
    /**
     * -1 means there is no video renderer; getVideoRenderer and setSurface check for it.
     */
    private int mVideoRendererIdx = -1;
    private final SampleSource mSampleExtractor;
    private ExoPlayer mExoPlayer;    
    private Surface mSurface;

    // Indicates whether player is prepared
    private boolean mPlayerPrepared;
    private int rendererBuildingState;
    
    /**
     * The default listener ignores every event, so onPlayerStateChanged can forward without a null
     * check.
     */
    private ExoPlayer.Listener mExoPlayerListener = new ExoPlayer.Listener()
    {
        @Override
        public void onPlayWhenReadyCommitted()
        {            
        }
        
        @Override
        public void onPlayerError(ExoPlaybackException error)
        {            
        }
        
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state)
        {            
        }
    };

    public ExoPlayerController(SampleSource sampleExtractor, IVideoSizeListener videoSizeListener, IVideoStatusListener videoStatusListener, IVideoRendererFactory videoRendererFactory, IAudioRendererFactory audioRendererFactory, Handler eventHandler)
    {
        mEventHandler = eventHandler;
        // Missing listeners are replaced with EMPTY, so the callbacks never run on null.
        mVideoSizeListener = videoSizeListener != null ? videoSizeListener : IVideoSizeListener.EMPTY;
        mVideoStatusListener = videoStatusListener != null ? videoStatusListener : IVideoStatusListener.EMPTY;
        mVideoRendererFactory = videoRendererFactory;
        mAudioRendererFactory = audioRendererFactory;
        mSampleExtractor = sampleExtractor;
        // The array length is fixed here; release nulls its entries but never resizes it.
        int rendererCount = 0;
        if (mVideoRendererFactory != null) rendererCount++;
        if (mAudioRendererFactory != null) rendererCount++;
        mRenderers = new TrackRenderer[rendererCount];
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
    }
    
    /**
     * Video-only form: with no audio factory there is at most one renderer.
     */
    public ExoPlayerController(SampleSource sampleExtractor, IVideoSizeListener videoSizeListener, IVideoStatusListener videoStatusListener, IVideoRendererFactory videoRendererFactory, Handler eventHandler) {
    	this(sampleExtractor, videoSizeListener, videoStatusListener, videoRendererFactory, null, eventHandler);
    }

    public void prepare()
    {
        try
        {   
            Log.d(TAG, "prepare");

        	// Each prepare starts over with a new player sized to the renderer count, with minimum
        	// buffer and rebuffer durations of 0 ms.
        	if (mExoPlayer != null) mExoPlayer.release();
        	mExoPlayer = ExoPlayer.Factory.newInstance(mRenderers.length, 0, 0);
        	// Registers this controller so player state changes and errors reach
        	// onPlayerStateChanged and onPlayerError.
        	mExoPlayer.addListener(this);
            // Build the renderers
            createRenderers();
            // Prepare the player
            prepareInternal();
        }
        catch (IVideoRendererFactory.CreateException e)
        {
            // A factory failure is only printed; prepareInternal is not reached, and the building
            // state stays BUILDING, so later surface and track messages are skipped.
            e.printStackTrace();
        }
                
    }
    
    public void resume()
    {
        Log.d(TAG, "resume,setPlayWhenReady true");
        if (mExoPlayer == null)
        {
            Log.w(TAG, "null ExoPlayer");
            return;
        }
        // Takes effect whenever the player is or becomes ready.
        mExoPlayer.setPlayWhenReady(true);
    }
    
    public void pause()
    {
        Log.d(TAG, "pause,setPlayWhenReady false");
        if (mExoPlayer == null)
        {
            Log.w(TAG, "null ExoPlayer");
            return;
        }
        mExoPlayer.setPlayWhenReady(false);
    }
    
    public void release()
    {   
        Log.d(TAG, "release");

        // The surface is cleared and pushed with blocking so the video renderer drops it before
        // the player is released; after release mExoPlayer is null, and pushSurface would return
        // early.
        mSurface = null;
        pushSurface(true);
        
        if (mExoPlayer != null)
        {
            mExoPlayer.release();
            mExoPlayer = null;
        }
        // When there is at least one renderer, the emptied slots make prepareInternal stop at the
        // first null, so a later setSurface does not prepare until prepare rebuilds the renderers.
        mVideoRendererIdx = -1;

        for(int i=0; i<mRenderers.length; i++)
        {
            mRenderers[i] = null;
        }
    }
    
    public void seekTo(long positionMs)
    {
    	if (mExoPlayer == null) return;
    	Log.d(TAG, "seekTo,old/new," + mExoPlayer.getCurrentPosition() + "," + positionMs);
        // A seek to the exact current position is skipped.
        if (positionMs != mExoPlayer.getCurrentPosition())
        {
        	Log.d(TAG, "seekTo," + positionMs);
        	mExoPlayer.seekTo(positionMs);
        }
    }
    
    public Handler getEventHandler()
    {
        return mEventHandler;
    }
  
    @Override
    public void setSurface(Surface surface)
    {    	
    	Log.d(TAG, this.hashCode() + ": setSurface," + (surface != null ? surface.toString() : "null"));
        mSurface = surface;
        // A new surface may be the last thing preparation waits for: prepareInternal pushes it and
        // prepares if all renderers exist. The video track is then re-enabled in case a null
        // surface had disabled it.
        if(mSurface != null)
        {
            prepareInternal();            
            if (mPlayerPrepared && mVideoRendererIdx != -1) pushTrackSelection(mVideoRendererIdx, true);
        }
        else
        {
            // When the surface goes away, null is sent without blocking and the video track is
            // disabled, so the renderer stops drawing to the old surface.
            pushSurface(false);
            if (mVideoRendererIdx != -1) pushTrackSelection(mVideoRendererIdx, false);
        }
    }
    
    /**
     * Construct the renderers for the supported sample types
     * 
     * @throws IVideoRendererFactory.CreateException
     */
    private void createRenderers() throws IVideoRendererFactory.CreateException
    {
    	// Rebuilding over a built set stops the player before the slots are replaced.
    	if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILT)
    	{
    		mExoPlayer.stop();
    	}
    	int rendererIdx = 0;
        // Cleared so the next prepareInternal enables the tracks and prepares the player with the
        // new renderers.
        mPlayerPrepared = false;
        rendererBuildingState = RENDERER_BUILDING_STATE_BUILDING;
        if (mVideoRendererFactory != null)
        {
        	// Video takes slot 0 when present; audio takes the next free slot.
        	mVideoRendererIdx = rendererIdx++;
            mRenderers[mVideoRendererIdx] = mVideoRendererFactory.createVideoRenderer(mSampleExtractor, this);         
        }
        if (mAudioRendererFactory != null)
        {
        	mRenderers[rendererIdx++] = mAudioRendererFactory.createAudioRenderer(mSampleExtractor, this);
        }
        rendererBuildingState = RENDERER_BUILDING_STATE_BUILT;
    }

    /**
     * Assign the surface to the video renderer, if there is one.
     * 
     * @param blockForSurfacePush
     *            indicates if the request should block until the surfaces have been pushed.
     */
    private void pushSurface(boolean blockForSurfacePush)
    {
        // Messages need both built renderers and a player; otherwise the surface stays only in
        // mSurface, and a later prepareInternal pushes it.
        if (rendererBuildingState != RENDERER_BUILDING_STATE_BUILT) return;
        
        if (mExoPlayer == null)
        {
            Log.w(TAG, "pushSurface: null google.android.exoplayer.demo.player");
            return;
        }

        TrackRenderer videoRenderer = getVideoRenderer();
        if (videoRenderer != null)
        {
            // blockingSendMessage waits until the playback thread has handled the message, which
            // release relies on before tearing the player down.
            if (blockForSurfacePush)
            {   
                mExoPlayer.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, mSurface);
            }
            else
            {   
                mExoPlayer.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, mSurface);
            }
        }        
    }
    
    /**
     * Notify the renderer for the track index whether it has been selected.
     */
    private void pushTrackSelection(int renderIndex, boolean selected)
    {
    	Log.d(TAG, "pushTrackSelection type/state/allow, " + renderIndex + "," + rendererBuildingState + "," + selected);

        if (rendererBuildingState != RENDERER_BUILDING_STATE_BUILT) return;
        
        if (mExoPlayer == null)
        {
            Log.w(TAG, "pushTrackSelection: null google.android.exoplayer.demo.player");
            return;
        }

        // TRACK_DEFAULT enables the renderer's default track, and TRACK_DISABLED turns the
        // renderer off.
        mExoPlayer.setSelectedTrack(renderIndex, selected ? ExoPlayer.TRACK_DEFAULT : ExoPlayer.TRACK_DISABLED);
    }
    
    /**
     * Performs the actual preparation of the player. This is performed once all renderers have been created.
     */
    private void prepareInternal()
    {
        boolean hasAllReference = true;
        // Every slot must be filled; with zero renderers the loop finds none missing, and the
        // player is prepared with an empty array.
        for (TrackRenderer renderer : mRenderers)
        {
            if (renderer == null)
            {
                hasAllReference = false;
                Log.d(TAG, "prepareInternal: supported renderer not yet constructed");
                break;
            }
        }

        if (hasAllReference)  // could be just the audio renderer
        {   
            // The surface is pushed on every call, including after preparation, so setSurface
            // relies on this to deliver a new surface.
            pushSurface(false);
            // Runs once per set of renderers; createRenderers clears the flag for the next set.
            if (!mPlayerPrepared)
            {   
                // Enable all of the renderers (all renderers must be created before this can succeed).
            	for (int i = 0; i < mRenderers.length; i++)
                {   
                    pushTrackSelection(i, true);
                }
                Log.d(TAG, "ExoPlayer.prepare");
                mExoPlayer.prepare(mRenderers);
                mPlayerPrepared = true;
            }
        }
    }  
    
    /**
     * An exception has occurred on the player.
     * 
     * @param e
     *            The associated exception.
     */
    private void onError(Exception e)
    {
        Log.e(TAG, "Playback failed", e);
    }

    /**
     * Return the video renderer for this source, or null if there is none.
     */
    private TrackRenderer getVideoRenderer()
    {
        // An index of -1 gives null, as with an audio-only controller.
        return  mVideoRendererIdx != -1 ? mRenderers[mVideoRendererIdx] : null;
    }
    
    public void setOnPlayerEventListener(ExoPlayer.Listener exoListener) 
    {
    	// Null is ignored, so the forwarding field always holds a listener.
    	if (exoListener != null)
    	{
            mExoPlayerListener = exoListener;    		
    	}
    }
    
    @Override
    public void onPlayWhenReadyCommitted()
    {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error)
    {
        // Player errors are only logged.
        onError(error);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
    {
    	// Only state changes reach the external listener; ready commits and errors are handled
    	// here.
    	mExoPlayerListener.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio)
    {
    	Log.d(TAG, this.hashCode() + ",onVideoSizeChanged res w/h, " + width + "," + height);
        mVideoSizeListener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
    }

    @Override
    public void onDrawnToSurface(Surface surface)
    {
        mVideoStatusListener.onDrawnToSurface(surface);
    }

    @Override
    public void onDroppedFrames(int count, long elapsed)
    {
    	Log.d(TAG, "Dropped frames count/elapse, " + count + "," + elapsed);
        mVideoStatusListener.onDroppedFrames(count, elapsed);
    }

    @Override
    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e)
    {
        // Splits the exception into cause, message, decoder name and diagnostic info for the
        // status listener.
        mVideoStatusListener.onDecoderInitializationError(e.getCause(), e.getMessage(), e.decoderName, e.diagnosticInfo);
    }

    @Override
    public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs)
    {   	
        mVideoStatusListener.onDecoderInitialized(decoderName, elapsedRealtimeMs, initializationDurationMs);
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException e)
    {   
    }
    
    public long getCurrentPosition()
    {
        if (mExoPlayer == null)
        {
            Log.w(TAG, "null exoplayer instance");
            // Returns 0 when there is no player, for example before prepare or after release.
            return 0;
        }
        return mExoPlayer.getCurrentPosition();
    }
    
    public boolean isPlaying()
    {
        if (mExoPlayer == null) return false;
        // Playing means the player is READY and playWhenReady is set; buffering with playWhenReady
        // set counts as not playing.
        return mExoPlayer.getPlaybackState() == ExoPlayer.STATE_READY &&
                mExoPlayer.getPlayWhenReady();
    }
    
    public boolean getPlayWhenReady()
    {
    	if (mExoPlayer == null) return false;
    	return mExoPlayer.getPlayWhenReady();
    }
    
    public long getDuration()
    {
        // Returns UNKNOWN_TIME when there is no player.
        if (mExoPlayer == null) return ExoPlayer.UNKNOWN_TIME;
        return mExoPlayer.getDuration();
    }
    
    public void sendMessageToVideoRenderer(int what, Object param)
    {
        // Targets the renderer found by getVideoRenderer; the message is dropped when there is no
        // player.
        sendMessage(getVideoRenderer(), what, param);
    }
    
    private void sendMessage(ExoPlayer.ExoPlayerComponent renderer, int messageType, Object message)
    {
    	if (mExoPlayer == null) return;
    	mExoPlayer.sendMessage(renderer, messageType, message);
    }

}
