package com.lemon.coolchat.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view on a rounded, filled background (the "quick reply" button of the chat screen).
 * The fill is the colour {@code ui_shape_text_bg}; the corners are half the height.
 */
public class ShapeTextView extends AppCompatTextView {

    private final GradientDrawable shape = new GradientDrawable();

    public ShapeTextView(Context context) {
        this(context, null);
    }

    public ShapeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A background from XML or a style wins; the rounded shape is then never shown.
        if (getBackground() == null) {
            shape.setColor(getResources().getColor(com.lemon.coolchat.R.color.ui_shape_text_bg));
            setBackground(shape);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half the height gives round ends, e.g. 40 px tall means a 20 px radius; it is redone on
        // every resize.
        shape.setCornerRadius(h / 2f);
    }
}
