package com.torterex.media;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import com.torterex.media.gl.OffscreenRenderContext;
import com.torterex.media.gl.TextureRenderer;

/**
 * Holds state associated with a Surface used for MediaCodec decoder output.
 * <p>
 * setup(width, height) prepares graphics state, creates a SurfaceTexture, and then creates a Surface for that SurfaceTexture. The
 * Surface can be passed to MediaCodec.configure() to receive decoder output. When a frame arrives, the listener is notified and
 * syncToGraphicsFrame() latches the texture with updateTexImage, then renders it.
 * <p>
 * setup() skips the graphics state preparation step. Instead, it just creates the Surface and SurfaceTexture.
 */
public class OutputSurface {
	private static final String TAG = OutputSurface.class.getSimpleName();
	private static final boolean VERBOSE = true;
	private static final int EGL_OPENGL_ES2_BIT = 4;

	private OffscreenRenderContext mGraphicsState;
	private TextureRenderer mTextureRender;
	private SurfaceTexture mSurfaceTexture;
	private Surface mSurface;
	/**
	 * Never null: setListener replaces null with EMPTY, so the frame callback needs no check.
	 */
	private Listener mListener = Listener.EMPTY;

	public void setListener(Listener listener) {
		mListener = listener == null ? Listener.EMPTY : listener;
	}

	/**
	 * Prepares and activates a graphics state of the given size, then creates a Surface that can be passed to MediaCodec.configure().
	 */
	public void setup(int width, int height) throws GraphicsException {
		// Order matters: the graphics state is activated before setup() creates the texture.
		mGraphicsState = new OffscreenRenderContext(width, height);
		mGraphicsState.prepare();
		mGraphicsState.activate();
		setup();
	}

	/**
	 * Creates instances of TextureRender and SurfaceTexture, and a Surface associated with the SurfaceTexture.
	 */
	public void setup() throws GraphicsException {
		mTextureRender = new TextureRenderer();
		mTextureRender.prepare();

		if (VERBOSE)
			Log.d(TAG, "textureID=" + mTextureRender.getTextureId());
		mSurfaceTexture = new SurfaceTexture(mTextureRender.getTextureId());

		// Android calls this on the Looper of the creating thread, or on the main Looper if that
		// thread has none. mListener is read at call time, so setListener takes effect even after
		// setup.
		mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
			@Override
			public void onFrameAvailable(SurfaceTexture st) {
				mListener.onFrameAvailable();
			}
		});
		mSurface = new Surface(mSurfaceTexture);

	}

	/**
	 * Discard all resources held by this class, notably the graphics state and the Surface.
	 */
	public void release() {
		// A second call does nothing, because every field is nulled below.
		if (mGraphicsState != null) {
			mGraphicsState.release();
		}

		if (mSurface != null) {
			mSurface.release();
		}

		if (mSurfaceTexture != null) {
			mSurfaceTexture.release();
		}

		mGraphicsState = null;
		mTextureRender = null;
		mSurface = null;
		mSurfaceTexture = null;
	}

	/**
	 * Returns the Surface that we draw onto.
	 */
	public Surface getSurface() {
		return mSurface;
	}

	public void changeFragmentShader(String fragmentShader) throws GraphicsException {
		// Requires setup() first; until then mTextureRender is null.
		mTextureRender.changeFragmentShader(fragmentShader);
	}

	/**
	 * Latches the next buffer into the texture and draws it.
	 */
	public void syncToGraphicsFrame() throws GraphicsException {
		try {
			mTextureRender.checkGlError("before updateTexImage");

			// updateTexImage latches the newest frame and needs the texture's GL context current
			// on this thread.
			mSurfaceTexture.updateTexImage();
			mTextureRender.drawFrame(mSurfaceTexture, true);
		} catch (GraphicsException e) {
			// GraphicsException passes through unchanged. Any other exception is wrapped, so
			// callers catch a single type.
			throw e;
		} catch (Exception e) {
			throw new GraphicsException("syncToGraphicsFrame exception", e);
		}
	}

	public interface Listener {
		public static final Listener EMPTY = new Listener() {

			@Override
			public void onFrameAvailable() {
			}
		};

		public void onFrameAvailable();
	}
}
