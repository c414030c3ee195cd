package com.telteren.myk.audio.vwaveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.telteren.myk.R;

/**
 * The fixed playback cursor over the waveform: a vertical bar as tall as the waveform bitmap and as
 * wide as one waveform bar.
 */
public class CursorView extends View {

    private final Paint paint = new Paint();
    private int cursorHeight;
    private int cursorWidth;

    public CursorView(Context context) {
        super(context);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        paint.setStyle(Paint.Style.FILL);
    }

    public void setDimensions(int height, int width) {
        cursorHeight = height;
        cursorWidth = Math.max(1, width);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(cursorWidth, widthMeasureSpec), resolveSize(cursorHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
