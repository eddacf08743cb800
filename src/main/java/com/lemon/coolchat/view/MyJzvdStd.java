package com.lemon.coolchat.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * The JZVideo standard player with three hooks for the screen that hosts it: prepared, played to
 * the end, and failed. Each hook gets the player and a number (0, or the error's "what" code).
 */
public class MyJzvdStd extends JzvdStd {

    /**
     * Called after the player's own handling, so its state is already updated when the hook runs.
     */
    public interface OnPlayerEventListener {
        void onEvent(MyJzvdStd player, int what);
    }

    private OnPlayerEventListener preparedListener;
    private OnPlayerEventListener completionListener;
    private OnPlayerEventListener errorListener;

    public MyJzvdStd(Context context) {
        super(context);
    }

    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(OnPlayerEventListener listener) {
        this.preparedListener = listener;
    }

    public void setOnCompletionListener(OnPlayerEventListener listener) {
        this.completionListener = listener;
    }

    public void setOnErrorListener(OnPlayerEventListener listener) {
        this.errorListener = listener;
    }

    /**
     * The base class runs first so the player is ready before the prepared hook hears about it.
     */
    @Override
    public void onPrepared() {
        super.onPrepared();
        if (preparedListener != null) {
            preparedListener.onEvent(this, 0);
        }
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        if (completionListener != null) {
            completionListener.onEvent(this, 0);
        }
    }

    @Override
    public void onError(int what, int extra) {
        // Only the "what" code reaches the hook; "extra" is dropped here.
        super.onError(what, extra);
        if (errorListener != null) {
            errorListener.onEvent(this, what);
        }
    }
}
