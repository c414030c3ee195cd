/*
 * Renders one two-line, right-aligned text bitmap per TelemetryDateTimeData entry, with the time
 * on the upper line in a larger size and the date on the bottom line in a smaller one. render()
 * must run initPaint() before drawLabels(), because initPaint() creates the shared Paint, derives
 * both text sizes from the height and measures every entry to fix one common width. Each finished
 * bitmap goes to the BitmapConsumer synchronously, in list order.
 */
package com.telteren.myk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.util.Pair;

import com.telteren.myk.BitmapConsumer;
import com.telteren.myk.model.TelemetryDateTimeData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DateTimeBitmapRenderer {

    private final int height;
    private final List<TelemetryDateTimeData> dateTimes;
    private final BitmapConsumer callback;

    private Paint paint;
    private Rect textBounds;
    private int dateTextSize;
    private int timeTextSize;
    private int bitmapWidth;
    /**
     * Holds one (time width, date width) pair per entry, in list order; measureLabels() fills it
     * and drawLabels() reads it by index.
     */
    private List<Pair<Integer, Integer>> labelWidths;

    public DateTimeBitmapRenderer(int height, List<TelemetryDateTimeData> dateTimes, BitmapConsumer callback) {
        this.dateTimes = dateTimes;
        this.height = height;
        this.callback = callback;
    }

    public void render() throws IOException {
        initPaint();
        drawLabels();
    }

    private void initPaint() {
        textBounds = new Rect();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        int textSize = computeTextSize();
        // Time gets 60% and date about 40% of the fitted size; e.g. a fitted size of 34 gives 20
        // and 13 after the int casts.
        timeTextSize = (int) (textSize * 0.6f);
        dateTextSize = (int) (textSize * 0.39999998f);
        bitmapWidth = measureLabels();
    }

    private void drawLabels() throws IOException {
        Bitmap layerBitmap;

        int heightPx = this.height;
        int timeLabelBaseline, dateLabelBaseline;

        paint.setTextSize(timeTextSize);
        // The time baseline sits at 60% of the height, raised by the descent so descenders stay
        // clear of the date line; the date baseline is the bottom edge, raised the same way.
        timeLabelBaseline = (int) (heightPx * 0.6f);
        timeLabelBaseline -= paint.descent();

        paint.setTextSize(dateTextSize);
        dateLabelBaseline = heightPx;
        dateLabelBaseline -= paint.descent();

        for (int i = 0; i < dateTimes.size(); i++) {
            // Each entry gets a new bitmap of the shared width, and subtracting the measured width
            // from bitmapWidth right-aligns both lines.
            layerBitmap = Bitmap.createBitmap(bitmapWidth, height, Bitmap.Config.ARGB_8888);
            Canvas layerCanvas = new Canvas(layerBitmap);

            TelemetryDateTimeData dateTimeData = dateTimes.get(i);
            Pair<Integer, Integer> widths = labelWidths.get(i);
            String time = dateTimeData.time;
            String date = dateTimeData.date;

            paint.setTextSize(timeTextSize);
            layerCanvas.drawText(time, bitmapWidth - widths.first, timeLabelBaseline, paint);

            paint.setTextSize(dateTextSize);
            layerCanvas.drawText(date, bitmapWidth - widths.second, dateLabelBaseline, paint);

            callback.onBitmapReady(layerBitmap);
        }
    }

    private int measureLabels() {
        labelWidths = new ArrayList<>(dateTimes.size());

        int maxDateWidth = 0;
        int maxTimeWidth = 0;

        int dateWidth, timeWidth;
        for (TelemetryDateTimeData dateTimeData : dateTimes) {
            String time = dateTimeData.time;
            String date = dateTimeData.date;

            paint.setTextSize(timeTextSize);
            paint.getTextBounds(time, 0, time.length(), textBounds);
            // left plus width is the right edge of the ink measured from the draw origin, which is
            // what right alignment against bitmapWidth needs.
            timeWidth = textBounds.left + textBounds.width();
            if (timeWidth >  maxTimeWidth) {
                maxTimeWidth = timeWidth;
            }

            paint.setTextSize(dateTextSize);
            paint.getTextBounds(date, 0, date.length(), textBounds);
            dateWidth = textBounds.left + textBounds.width();
            if (dateWidth > maxDateWidth) {
                maxDateWidth = dateWidth;
            }

            labelWidths.add(new Pair<>(timeWidth, dateWidth));
        }

        return Math.max(maxTimeWidth, maxDateWidth);
    }

    private int computeTextSize() {
        // Steps the size up from three quarters of the height to the full height and keeps the
        // last size whose ascent-to-descent span still fits; e.g. height 40, with the span first
        // exceeding 40 at size 35, yields 34. If no size in the range overflows, or the result
        // would be 0, the smallest size is used.
        int MIN_TEXT_SIZE = this.height * 3 / 4;
        int MAX_TEXT_SIZE = this.height;
        int targetSize = MIN_TEXT_SIZE;

        int textHeight = 0;
        for (int size = MIN_TEXT_SIZE; size <= MAX_TEXT_SIZE; size++) {
            paint.setTextSize(size);
            float textDrawnHeight = Math.abs(paint.descent() - paint.ascent());
            if (textDrawnHeight > this.height) {
                textHeight = size - 1;
                break;
            }
        }
        if (textHeight == 0) {
            textHeight = targetSize;
        }

        return textHeight;
    }
}
