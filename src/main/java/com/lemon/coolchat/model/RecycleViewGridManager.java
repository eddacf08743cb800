package com.lemon.coolchat.model;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A grid layout manager whose vertical scrolling can be switched off (for a grid placed inside
 * another scrolling view).
 */
public class RecycleViewGridManager extends GridLayoutManager {

    private boolean scrollEnabled = true;

    public RecycleViewGridManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        // Scrolling needs both this flag and the base manager. Turning the flag on never allows
        // scrolling that the base manager would refuse.
        return scrollEnabled && super.canScrollVertically();
    }
}
