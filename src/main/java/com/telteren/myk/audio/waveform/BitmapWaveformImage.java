package com.telteren.myk.audio.waveform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.telteren.myk.audio.segment.PcmSegment;
import com.telteren.myk.audio.timeformat.TimeFormatter;

/**
 * Draws a {@link PcmSegment} as one bitmap: a row of time labels (one per sample duration) over
 * vertical amplitude bars. The wave starts and ends a side padding away from the bitmap edges, so
 * a cursor centred on screen can reach both ends. The bitmap is drawn on first use of a getter.
 */
public class BitmapWaveformImage implements WaveformImage {

    /** Bars drawn per sample duration, e.g. 10 bars per second. */
    private static final int BARS_PER_SAMPLE_DURATION = 10;
    /** Widest bitmap drawn; long audio gets fewer bars so that it still fits into a texture. */
    private static final int MAX_BITMAP_WIDTH = 8192;

    private PcmSegment segment;
    private int sampleDuration = 1000;
    private int margin;
    private float textSize;
    private int height;
    private int strokeWidth = 1;
    private int sidePadding;
    private TimeFormatter timeFormatter;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    private Bitmap bitmap;
    private int width;
    private int duration;
    private float density;

    public void setSegment(PcmSegment segment) {
        this.segment = segment;
    }

    public void setSampleDuration(int sampleDuration) {
        this.sampleDuration = sampleDuration;
    }

    /** Space between the label row and the bars. */
    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setSidePadding(int sidePadding) {
        this.sidePadding = sidePadding;
    }

    public void setTimeFormatter(TimeFormatter timeFormatter) {
        this.timeFormatter = timeFormatter;
    }

    /** Gap between a label's tick and its text. */
    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    /** Least gap after a label's text before the next label is drawn. */
    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    @Override
    public Bitmap getBitmap() {
        ensureDrawn();
        return bitmap;
    }

    /** Pixels per bar (stroke plus gap). */
    @Override
    public float getDensity() {
        ensureDrawn();
        return density;
    }

    @Override
    public int getDuration() {
        ensureDrawn();
        return duration;
    }

    /** Width of the wave itself, without the side paddings. */
    @Override
    public int getWidth() {
        ensureDrawn();
        return width;
    }

    private void ensureDrawn() {
        if (bitmap == null) {
            draw();
        }
    }

    private void draw() {
        short[] samples = segment.getSamples();
        duration = segment.getDurationMillis();
        int step = Math.max(1, strokeWidth) * 2;
        density = step;

        int barCount = (int) Math.ceil(duration * (double) BARS_PER_SAMPLE_DURATION / sampleDuration);
        int maxBars = (MAX_BITMAP_WIDTH - 2 * sidePadding) / step;
        barCount = Math.max(1, Math.min(barCount, maxBars));
        width = barCount * step;

        bitmap = Bitmap.createBitmap(2 * sidePadding + width, Math.max(1, height), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);

        float waveTop = paddingTop + textSize + margin;
        float waveBottom = height - paddingBottom;
        float centre = (waveTop + waveBottom) / 2f;
        float halfHeight = (waveBottom - waveTop) / 2f;

        Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setColor(Color.WHITE);
        wavePaint.setStrokeWidth(strokeWidth);
        // Each bar needs at least one sample; shorter audio is drawn as a flat line.
        if (samples.length >= barCount) {
            WaveformData data = WaveformBuilder.build(samples, barCount, 1);
            float maxAmplitude = Math.max(1, data.maxAmplitude);
            for (int i = 0; i < barCount; i++) {
                float x = sidePadding + i * step + step / 2f;
                short[] range = data.ranges[i];
                float top = centre - range[0] / maxAmplitude * halfHeight;
                float bottom = centre - range[1] / maxAmplitude * halfHeight;
                canvas.drawLine(x, Math.min(top, centre - 1), x, Math.max(bottom, centre + 1), wavePaint);
            }
        } else {
            canvas.drawLine(sidePadding, centre, sidePadding + width, centre, wavePaint);
        }

        if (timeFormatter == null || duration <= 0 || sampleDuration <= 0) {
            return;
        }
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.LTGRAY);
        textPaint.setTextSize(textSize);
        textPaint.setStrokeWidth(1);
        float nextFreeX = -1;
        for (long t = 0; t <= duration; t += sampleDuration) {
            float x = sidePadding + t * width / (float) duration;
            if (x < nextFreeX) {
                continue;
            }
            String label = timeFormatter.format(t);
            canvas.drawLine(x, paddingTop, x, waveTop, textPaint);
            canvas.drawText(label, x + paddingLeft, paddingTop + textSize, textPaint);
            nextFreeX = x + paddingLeft + textPaint.measureText(label) + paddingRight;
        }
    }
}
