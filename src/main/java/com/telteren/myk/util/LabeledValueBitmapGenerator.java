/*
 * Builds one bitmap per integer value, holding a right-aligned number, a small primary label to
 * its right on the upper line and a secondary label along the bottom. render() runs three steps
 * whose order matters: initPaint() derives the sizes, the gap and the label widths and fixes one
 * width for every frame; drawLabels() paints both labels once onto a shared base bitmap;
 * drawValues() copies that base into a new bitmap per value before drawing the number. Each bitmap
 * reaches the BitmapConsumer synchronously, in list order.
 */
package com.telteren.myk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.telteren.myk.BitmapConsumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LabeledValueBitmapGenerator {

    private final int height;
    private final List<Integer> values;
    private final String primaryLabel;
    private final String secondaryLabel;
    private final BitmapConsumer callback;

    private Paint paint;
    private Bitmap baseBitmap;
    private Canvas canvas;
    private Rect textBounds;
    private int primaryLabelWidth;
    private int secondaryLabelWidth;
    private int valueTextSize;
    private int labelTextSize;
    private int bitmapWidth;
    private List<Integer> valueWidths;
    private int titleTextSize;
    private int gap;

    public LabeledValueBitmapGenerator(int height, List<Integer> values, String primaryLabel, String secondaryLabel, BitmapConsumer callback) {
        this.height = height;
        this.values = values;
        this.primaryLabel = primaryLabel;
        this.secondaryLabel = secondaryLabel;
        this.callback = callback;
    }

    public void render() throws IOException {
        initPaint();
        drawLabels();
        drawValues();
    }

    private void initPaint() {
        textBounds = new Rect();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The gap between the number and the primary label is a sixth of the height, floored at 1
        // px; e.g. height 40 gives 6 and height 5 gives 1.
        gap = (height / 6);
        if (gap == 0) gap = 1;
        int textSize = computeTextSize();
        valueTextSize = (int) (textSize * 0.6f);
        labelTextSize = (int) (textSize * 0.39999998f);
        // The primary label is drawn at half the value size, while the secondary label uses the
        // smaller label size.
        titleTextSize = valueTextSize / 2;

        paint.setTextSize(titleTextSize);
        paint.getTextBounds(primaryLabel, 0, primaryLabel.length(), textBounds);
        primaryLabelWidth = textBounds.left + textBounds.width();

        paint.setTextSize(labelTextSize);
        paint.getTextBounds(secondaryLabel, 0, secondaryLabel.length(), textBounds);
        secondaryLabelWidth = textBounds.left + textBounds.width();

        bitmapWidth = measureValueWidths();
    }

    private void drawLabels() {
        int heightPx = this.height;
        int primaryLabelBaseline, secondaryLabelBaseline;

        paint.setTextSize(valueTextSize);
        // This baseline uses the value size's descent, so the primary label shares the baseline
        // that drawValues() gives the numbers even though the label is drawn smaller.
        primaryLabelBaseline = (int) (heightPx * 0.6f);
        primaryLabelBaseline -= paint.descent();

        paint.setTextSize(labelTextSize);
        secondaryLabelBaseline = heightPx;
        secondaryLabelBaseline -= paint.descent();

        // The labels go onto baseBitmap once, and drawValues() copies that bitmap into each frame
        // instead of redrawing the text.
        baseBitmap = Bitmap.createBitmap(bitmapWidth, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(baseBitmap);

        paint.setTextSize(labelTextSize);
        canvas.drawText(secondaryLabel, bitmapWidth - secondaryLabelWidth, secondaryLabelBaseline, paint);

        paint.setTextSize(titleTextSize);
        canvas.drawText(primaryLabel, bitmapWidth - primaryLabelWidth, primaryLabelBaseline, paint);
    }

    private void drawValues() throws IOException {
        Bitmap layerBitmap;

        int valueBaselineY = (int) (height * 0.6f);
        paint.setTextSize(valueTextSize);
        valueBaselineY -= paint.descent();

        // Numbers are right-aligned to this x, which leaves the gap and the primary label's width
        // free at the right edge.
        int valueRightX = bitmapWidth - primaryLabelWidth - gap;
        for (int i = 0; i < values.size(); i++) {
            layerBitmap = Bitmap.createBitmap(bitmapWidth, height, Bitmap.Config.ARGB_8888);
            Canvas layerCanvas = new Canvas(layerBitmap);
            // The label layer is copied first so the number is drawn over it; paint still holds
            // valueTextSize from the setTextSize call above the loop.
            layerCanvas.drawBitmap(baseBitmap, 0, 0, null);

            int distance = values.get(i);
            layerCanvas.drawText(String.valueOf(distance), valueRightX - valueWidths.get(i), valueBaselineY, paint);

            callback.onBitmapReady(layerBitmap);
        }
    }

    /**
     * Measures each value at valueTextSize into valueWidths, index-aligned with values. An empty
     * list makes Collections.max throw NoSuchElementException.
     */
    private int measureValueWidths() {
        valueWidths = new ArrayList<>(values.size());
        paint.setTextSize(valueTextSize);

        for (Integer value : values) {
            String textToRender = String.valueOf(value.intValue());
            paint.getTextBounds(textToRender, 0, textToRender.length(), textBounds);
            int width = textBounds.left + textBounds.width();
            valueWidths.add(width);
        }

        // Widest number plus gap and primaryLabel, or secondaryLabel if that is wider, so every
        // frame shares one width.
        return Math.max(Collections.max(valueWidths) + gap + primaryLabelWidth, secondaryLabelWidth);
    }

    private int computeTextSize() {
        // Uses the same search as DateTimeBitmapRenderer: the largest size, starting from three
        // quarters of the height, whose ascent-to-descent span fits within the height, falling
        // back to the smallest size.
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
