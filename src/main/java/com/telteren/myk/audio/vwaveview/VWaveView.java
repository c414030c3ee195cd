/*
 * Shows a PCM segment as one horizontally scrolling waveform bitmap under a centred cursor and
 * maps the scroll offset to playback time. setAudio must run first: it builds the WaveformImage,
 * hands its bitmap to the single-item adapter and sets hasAudio, which the scroll methods check.
 * The RecyclerView scroll listener sums dx into scrollOffset, converts it to positionMillis and
 * reports it to the ScrollListener only while the user drags. seekToPixel and scrollToStart clear
 * userScrolling, so the movement they start is not reported as a user position.
 */
package com.telteren.myk.audio.vwaveview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telteren.myk.audio.segment.PcmSegment;
import com.telteren.myk.audio.timeformat.MinSecTimeFormatter;
import com.telteren.myk.audio.timeformat.TimeFormatter;
import com.telteren.myk.audio.util.DensityUtils;
import com.telteren.myk.audio.waveform.BitmapWaveformImage;
import com.telteren.myk.audio.waveform.WaveformImage;

public class VWaveView extends FrameLayout {
    private final static String TAG = VWaveView.class.getSimpleName();
    /**
     * One formatter instance is shared by every view and handed to each waveform builder.
     */
    private final static TimeFormatter painter = new MinSecTimeFormatter();

    private RecyclerView recyclerView;
    private WaveAdapter adapter;
    private CursorView cursor;
    private ScrollListener listener;

    private Bitmap bitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    private WaveformImage waveform;
    private int sampleDuration;
    private int margin;
    private boolean hasAudio = false;
    /**
     * Pixels scrolled from the waveform start, kept between 0 and bitmapWidth.
     */
    private int scrollOffset = 0;
    private long positionMillis = 0;
    /**
     * True from the start of a user drag until the list comes to rest; gates onPositionChanged.
     */
    private boolean userScrolling;

    public VWaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public VWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VWaveView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Scales by the waveform's pixels per millisecond: 2500 ms of a 10000 ms waveform that is 2000
     * px wide gives 500 px. Needs setAudio to have run, because waveform is null until then.
     */
    public int millisToPixels(long durationMillis) {
        return (int) ((durationMillis / (float) waveform.getDuration()) * waveform.getWidth());
    }

    /**
     * Converts both the current position and the argument through millisToPixels and
     * smooth-scrolls by their difference, without any user callbacks.
     */
    public void seekToPixel(int pixel) {
        if (hasAudio) {
            userScrolling = false;
            int bitmapPixels = millisToPixels(positionMillis);
            int newBitmapPixels = millisToPixels(pixel);
            int delta = newBitmapPixels - bitmapPixels;

            if (delta != 0) {
                recyclerView.smoothScrollBy(delta, 0);
            }
        }
    }

    public void scrollToStart() {
        if (hasAudio) {
            userScrolling = false;
            recyclerView.smoothScrollToPosition(0);
        }
    }

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        recyclerView = new RecyclerView(getContext());
        adapter = new WaveAdapter();
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setBackgroundColor(Color.BLACK);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (hasAudio) {
                    // Only the first DRAGGING state of a gesture fires onScrollStart; later ones
                    // are ignored while userScrolling is true.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING && !userScrolling) {
                        if (listener != null) {
                            listener.onScrollStart();
                        }
                        userScrolling = true;
                    }

                    // Settling after a fling keeps userScrolling set, so onScrollEnd fires only
                    // once the list reaches IDLE.
                    if (userScrolling && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        userScrolling = false;

                        if (listener != null) {
                            listener.onScrollEnd();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (hasAudio) {
                    // The offset is tracked by summing deltas and is clamped so it stays within
                    // the bitmap width.
                    scrollOffset += dx;

                    if (scrollOffset > bitmapWidth) {
                        scrollOffset = bitmapWidth;
                    }

                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    }

                    // Example: an offset of 500 px on a 2000 px, 10000 ms waveform gives 2500 ms.
                    positionMillis = (long) ((scrollOffset / (float) waveform.getWidth()) * waveform.getDuration());

                    if (userScrolling && listener != null) {
                        listener.onPositionChanged(positionMillis);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        addView(recyclerView);

        cursor = new CursorView(getContext());
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // Added after the RecyclerView so the FrameLayout draws the cursor on top of the waveform,
        // centred horizontally.
        addView(cursor, params);

        Context context = getContext();
        // The margin and the sample duration are only read later, when setAudio builds a waveform.
        margin = DensityUtils.dpToPx(10.0F, context);
        sampleDuration = 1000; // 1 second
    }

    public void setAudio(PcmSegment segment) {
        hasAudio = true;
        waveform = createWaveform(segment);
        bitmap = waveform.getBitmap();
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        // The cursor is sized to the bitmap height and to the waveform density truncated to an
        // int.
        cursor.setDimensions(bitmapHeight, (int) waveform.getDensity());
        adapter.setBitmap(bitmap);
    }

    public int getDefaultSidePadding() {
        // Half of the full display width in pixels, independent of this view's own width.
        return Resources.getSystem().getDisplayMetrics().widthPixels / 2;
    }

    /**
     * BitmapWaveformImage is both the builder and the returned WaveformImage; dp and sp sizes are
     * converted to pixels for this context.
     */
    private WaveformImage createWaveform(PcmSegment segment) {
        Context context = getContext();

        BitmapWaveformImage builder = new BitmapWaveformImage();
        builder.setSegment(segment);
        builder.setSampleDuration(sampleDuration);
        builder.setMargin(margin);
        builder.setTextSize(DensityUtils.spToPx(12.0F, context));
        builder.setHeight(DensityUtils.dpToPx(200.0F, context));
        builder.setStrokeWidth(4);
        builder.setSidePadding(getDefaultSidePadding());
        builder.setTimeFormatter(painter);
        builder.setPaddingLeft(DensityUtils.dpToPx(5.0F, context));
        builder.setPaddingTop(DensityUtils.dpToPx(5.0F, context));
        builder.setPaddingRight(DensityUtils.dpToPx(10.0F, context));
        builder.setPaddingBottom(DensityUtils.dpToPx(5.0F, context));

        return builder;
    }

    public interface ScrollListener {
        void onScrollStart();

        /**
         * callback indicating how many millis away from start are we currently positioned on the wave
         */
        void onPositionChanged(long positionMillis);

        void onScrollEnd();
    }
}
