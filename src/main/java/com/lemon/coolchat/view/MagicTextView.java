package com.lemon.coolchat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view drawn with an outline (the "x3" gift count over the video), so it stays readable
 * on any picture.
 */
public class MagicTextView extends AppCompatTextView {

    private boolean drawingStroke;

    public MagicTextView(Context context) {
        super(context);
    }

    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int textColor = getCurrentTextColor();
        Paint paint = getPaint();
        // Set before the color changes, so the invalidate calls they trigger are dropped.
        drawingStroke = true;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        // The outline is drawn first in black; the fill drawn over it covers the inner half of the
        // stroke.
        setTextColor(Color.BLACK);
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        // Restores the caller's color, so getCurrentTextColor and the fill pass use it.
        setTextColor(textColor);
        drawingStroke = false;
        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        // setTextColor during onDraw would otherwise schedule another frame each time.
        if (!drawingStroke) {
            super.invalidate();
        }
    }
}
