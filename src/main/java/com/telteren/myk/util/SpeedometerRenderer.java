/*
 * Draws an animated semicircular speed gauge as a sequence of bitmaps, one per input value.
 * render() first derives the scale from the largest value, then the sizes and radii from the
 * requested height. It then paints the static dial (segment ring, white arc, nine labelled ticks,
 * centre disc and title) once into a background bitmap. For each value it copies that background
 * into a fresh bitmap, draws the numeric label, the needle and the lit segments, and hands the
 * frame to the callback in list order. The three paints are shared and restyled between steps, so
 * each drawing step sets the colour and width it needs first.
 */
package com.telteren.myk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.telteren.myk.BitmapConsumer;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class SpeedometerRenderer {

  private static final int accentColor = Color.argb(255, 140, 232, 235); //#8CE8EB
  private static final int trackColor = Color.argb(255, 94, 131, 184); //#5E83B8
  private static final int ghostColor = Color.argb(25, 255, 255, 255); //#19FFFFFF
  /**
   * Number of trapezoid segments in the outer ring, used by both the static track and the lit
   * progress.
   */
  private static final int ALPHA_SEGMENTS = 54;
  /**
   * Degrees by which each end of the dial reaches below the horizontal through its centre, making
   * the arc span 180 + 2 * 14 = 208 degrees.
   */
  private static float gapAngle = 14;
  /**
   * Fraction of each segment step that is filled; the remaining gapRatio (0.2) is left empty
   * between neighbours.
   */
  private static float ratio = 4f / 5;
  private static float gapRatio = 1.0F - ratio;

  private final List<Float> values;
  private final BitmapConsumer callback;
  private final String title;

  private Paint fillPaint, foregroundPaint, textPaint;
  private Bitmap background;
  private Canvas canvas;
  private int maxValue, scaleStep;
  private int labelTextSize, tickTextSize;
  private int textMargin, tickLength;
  private int strongStrokeWidth, weakStrokeWidth, foregroundStrokeWidth;
  private double startAngle, endAngle, sweepAngle, segmentAngle, segmentGap, majorTickArc, centerYOffset;
  private double height, diameter, radius, ringWidth, segmentRing, foregroundRadius, gapRadius, textRadius;

  public SpeedometerRenderer(int height, List<Float> values, String title, BitmapConsumer callback) {
    this.height = height;
    this.title = title;
    this.values = values;
    this.callback = callback;
  }

  /**
   * Order matters: drawDial reads scaleStep for its tick labels, and drawFrames needs the
   * background bitmap and paints made in computeLayout.
   */
  public void render() throws IOException {
    computeScale();
    computeLayout();
    drawDial();
    drawFrames();
  }

  private void computeScale() {
    // Rounds the largest value up to the next multiple of 80 that is strictly above it, so the
    // needle never passes the end of the dial. For example, a maximum of 95 gives 95 / 80 + 1 =
    // 2.19, truncated to 2, so maxValue is 160 and the ticks read 0, 20, ..., 160. An empty list
    // makes Collections.max throw.
    scaleStep = (int) (Collections.max(values) / 80 + 1);
    maxValue = scaleStep * 80;
  }

  private void computeLayout() {
    // Angles are used as (sin, cos) for (x, y), so 0 points straight down and 180 degrees points
    // up. The dial runs from 284 degrees (left, slightly below centre), over the top, to 76
    // degrees (right, slightly below centre).
    startAngle = Math.toRadians(270f + gapAngle);
    endAngle = Math.toRadians(90f - gapAngle);

    // The gauge height is the radius plus the part that hangs below the centre (radius * sin 14
    // degrees), so diameter = 2h / (1 + sin 14 degrees). For example, a height of 240 gives about
    // 386 pixels.
    diameter = (2 * height) / (Math.sin(Math.toRadians(gapAngle)) + 1);
    labelTextSize = (int) (diameter / 12);
    tickTextSize = (int) (diameter / 16);
    textMargin = 1;
    tickLength = (int) (diameter / 50 + 1);
    ringWidth = diameter / 15;
    strongStrokeWidth = (int) (diameter / 300 + 1);
    weakStrokeWidth = (int) (diameter / 200 + 1);
    foregroundStrokeWidth = (int) (diameter / 100 + 1);

    // Radii step inward: the outer ring edge, the inner ring edge, the white arc, the inner end of
    // the ticks, then the label circle.
    radius = diameter / 2 - textMargin;
    segmentRing = radius - ringWidth;
    foregroundRadius = segmentRing - tickLength;
    gapRadius = foregroundRadius - tickLength * 3 / 2;
    textRadius = gapRadius - (tickLength / 2 + 1);

    // Negated so that the sweep is a positive 208 degrees in radians; angles along the dial are
    // computed as startAngle minus an offset.
    sweepAngle = -(endAngle - startAngle);

    // segments with a gap between each neighbouring pair
    segmentAngle = sweepAngle / (ALPHA_SEGMENTS * ratio + (ALPHA_SEGMENTS - 1) * gapRatio);
    // Angular width actually filled by each segment, 80% of the segmentAngle step. Segments start
    // every segmentAngle, and the last one ends exactly at endAngle, because 53 steps plus 0.8 of
    // a step is 53.8 steps.
    segmentGap = segmentAngle * ratio;
    // Eight intervals, giving nine major ticks.
    majorTickArc = sweepAngle / 8;

    // Equals radius * sin(14 degrees): how far the arc ends lie below the centre. It also serves
    // as the radius of the centre disc and as the inner end of the needle.
    centerYOffset = radius * Math.cos(startAngle);

    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fillPaint.setStyle(Paint.Style.FILL);
    foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    foregroundPaint.setStyle(Paint.Style.STROKE);
    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setStyle(Paint.Style.FILL_AND_STROKE);

    background = Bitmap.createBitmap((int) diameter, (int) height, Bitmap.Config.ARGB_8888);
    canvas = new Canvas(background);
  }

  private void drawDial() {
    canvas.save();
    // Moves the origin to the dial centre, placed so that the lowest points of the arc sit on the
    // bottom edge of the bitmap.
    canvas.translate((int) diameter / 2, (int) (height - centerYOffset - textMargin));

    fillPaint.setColor(trackColor);
    for (int i = 0; i < ALPHA_SEGMENTS; i++) {
      double angle = startAngle - i * segmentAngle;
      double angleGap = angle - segmentGap;
      double xi2 = segmentRing * Math.sin(angle);
      double yi2 = segmentRing * Math.cos(angle);
      double hi2 = segmentRing * Math.sin(angleGap);
      double ti2 = segmentRing * Math.cos(angleGap);
      double xi1 = radius * Math.sin(angle);
      double yi1 = radius * Math.cos(angle);
      double hi1 = radius * Math.sin(angleGap);
      double ti1 = radius * Math.cos(angleGap);
      Path path = new Path();
      path.moveTo((float) xi2, (float) yi2);
      path.lineTo((float) hi2, (float) ti2);
      path.lineTo((float) hi1, (float) ti1);
      path.lineTo((float) xi1, (float) yi1);
      path.lineTo((float) xi2, (float) yi2);
      canvas.drawPath(path, fillPaint);
    }

    foregroundPaint.setColor(Color.WHITE);
    foregroundPaint.setStrokeWidth(strongStrokeWidth);
    RectF textRect = new RectF((float) -foregroundRadius, (float) -foregroundRadius,
        (float) foregroundRadius, (float) foregroundRadius);
    // Android arcs use degrees measured clockwise from 3 o'clock. Starting at 166 degrees and
    // sweeping 208 degrees passes over the top and ends at 14 degrees, matching the segment ring.
    canvas.drawArc(textRect, 180 - gapAngle, 2 * gapAngle + 180, false, foregroundPaint);

    foregroundPaint.setStrokeWidth(weakStrokeWidth);
    textPaint.setColor(Color.WHITE);
    textPaint.setTextSize(tickTextSize);
    // Tick i is labelled i * 10 * scaleStep, so the last tick shows maxValue.
    for (int i = 0; i < 9; i++) {
      double s = startAngle - i * majorTickArc;
      double px = foregroundRadius * Math.sin(s);
      double py = foregroundRadius * Math.cos(s);
      double tx = gapRadius * Math.sin(s);
      double ty = gapRadius * Math.cos(s);
      canvas.drawLine((float) px, (float) py, (float) tx, (float) ty, foregroundPaint);
      String value = String.valueOf(i * 10 * scaleStep);
      Rect textDialSpeedBounds = new Rect();
      textPaint.getTextBounds(value, 0, value.length(), textDialSpeedBounds);
      double offset;
      // Labels on the left and right flanks (between 45 and 135 degrees, or between 225 and 315
      // degrees) are pulled inward by half their width. Labels near the top are pulled inward by
      // half their height, so the text clears the ticks.
      if ((s > Math.toRadians(45) && s < Math.toRadians(135))
          || (s < Math.toRadians(315) && s > Math.toRadians(225))) {
        offset = textRadius - textDialSpeedBounds.width() / 2;
      } else {
        offset = textRadius - textDialSpeedBounds.height() / 2;
      }
      double x = offset * Math.sin(s);
      double y = offset * Math.cos(s);
      // Shifts the baseline so that the text's bounding box is centred on (x, y).
      canvas.drawText(
          value,
          (float) x - (textDialSpeedBounds.left + textDialSpeedBounds.width()) / 2,
          (float) y + (textDialSpeedBounds.bottom + textDialSpeedBounds.height()) / 2,
          textPaint);
    }

    fillPaint.setColor(ghostColor);
    canvas.drawCircle(0, 0, (float) centerYOffset, fillPaint);

    textPaint.setTextSize(tickTextSize);
    Rect textBounds = new Rect();
    textPaint.getTextBounds(title, 0, title.length(), textBounds);
    // Centres the title horizontally, at a point halfway up toward the inner ring edge.
    canvas.drawText(title, -((textBounds.left + textBounds.width()) / 2.0f), (float) -(segmentRing / 2 -
                    ((textBounds.bottom + textBounds.height()) / 2.0f)),
            textPaint);
    canvas.restore();
  }

  private void drawFrames() throws IOException {
    foregroundPaint.setColor(Color.WHITE);
    // Set once before the loop because drawTick relies on this width, and nothing inside the loop
    // changes foregroundPaint.
    foregroundPaint.setStrokeWidth(foregroundStrokeWidth);
    for (Float value : values) {
      Bitmap frameBitmap = Bitmap.createBitmap((int) diameter, (int) height, Bitmap.Config.ARGB_8888);
      Canvas frameCanvas = new Canvas(frameBitmap);

      frameCanvas.drawBitmap(background, 0, 0, null);
      frameCanvas.translate((int) diameter / 2, (int) (height - centerYOffset - textMargin));
      Float val = value;
      // Negative values are drawn as 0, both for the needle and for the label. The label truncates
      // the value toward zero.
      if (value < 0) {
        val = 0f;
      }
      double anchorAngle = valueToAngle(val);

      String speedDisplay = String.valueOf(val.intValue());
      drawLabel(frameCanvas, speedDisplay);
      drawTick(frameCanvas, anchorAngle);
      drawProgress(frameCanvas, anchorAngle);

      // Each frame is a new bitmap; the callback receives it right after it is drawn, before the
      // next frame starts.
      callback.onBitmapReady(frameBitmap);
    }
  }

  private double valueToAngle(Float value) {
    // Maps value linearly from startAngle (for 0) to endAngle (for maxValue). For example, with
    // maxValue 160, a value of 80 gives 284 - 104 = 180 degrees, straight up.
    return startAngle - value * sweepAngle / maxValue;
  }

  private void drawLabel(Canvas canvas, String ticklabel) {
    textPaint.setTextSize(labelTextSize);

    Rect digitTextBounds = new Rect();
    textPaint.getTextBounds(ticklabel, 0, ticklabel.length(), digitTextBounds);
    canvas.drawText(
        ticklabel,
        -((digitTextBounds.left + digitTextBounds.width()) / 2.0f),
        -((textPaint.descent() + textPaint.ascent()) / 2.0f), textPaint);
  }

  private void drawTick(Canvas frameCanvas, double angle) {
    // The needle runs from the edge of the centre disc out to the inner ends of the ticks.
    frameCanvas.drawLine(
        (float) (centerYOffset * Math.sin(angle)), (float) (centerYOffset * Math.cos(angle)),
        (float) (gapRadius * Math.sin(angle)), (float) (gapRadius * Math.cos(angle)),
        foregroundPaint);
  }

  private void drawProgress(Canvas canvas, double needleAngle) {
    fillPaint.setColor(accentColor);
    for (int i = 0; i < ALPHA_SEGMENTS; i++) {
      double angle = startAngle - i * segmentAngle;
      double angleGap = angle - segmentGap;

      // Segment start angles only decrease, so the first segment that begins past the needle ends
      // the loop. Every segment starting at or before the needle is lit in full.
      if (angle < needleAngle) {
        break;
      }

      double xi2 = segmentRing * Math.sin(angle);
      double yi2 = segmentRing * Math.cos(angle);
      double hi2 = segmentRing * Math.sin(angleGap);
      double ti2 = segmentRing * Math.cos(angleGap);
      double xi1 = radius * Math.sin(angle);
      double yi1 = radius * Math.cos(angle);
      double hi1 = radius * Math.sin(angleGap);
      double ti1 = radius * Math.cos(angleGap);

      Path path = new Path();
      path.moveTo((float) xi2, (float) yi2);
      path.lineTo((float) hi2, (float) ti2);
      path.lineTo((float) hi1, (float) ti1);
      path.lineTo((float) xi1, (float) yi1);
      path.lineTo((float) xi2, (float) yi2);
      canvas.drawPath(path, fillPaint);
    }
  }
}
