package com.lemon.coolchat.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner weakly, so a message still queued cannot keep a closed screen
 * alive. Messages arriving after the owner is gone are dropped.
 */
public class SafeHandler<T extends MessageCallback> extends Handler {

    private final WeakReference<T> owner;

    /**
     * Runs on the main looper.
     */
    public SafeHandler(T owner) {
        this(owner, Looper.getMainLooper());
    }

    public SafeHandler(T owner, Looper looper) {
        super(looper);
        // Only a weak reference is kept; a strong one would let queued messages hold the owner
        // until they ran.
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        // Becomes null once the owner has been garbage-collected.
        T target = owner.get();
        if (target != null) {
            target.onHandlerMessage(msg);
        }
    }
}
