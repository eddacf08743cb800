package com.lemon.coolchat.handler;

import android.os.Message;

/**
 * Receiver of the messages that a SafeHandler hands on to its owner.
 */
public interface MessageCallback {

    /**
     * Runs on the handler's looper, which is the main looper by default.
     */
    void handleMessage(Message msg);

    /**
     * The method SafeHandler calls. Screens that do their own handling override it; the default
     * passes the message on to handleMessage.
     */
    default void onHandlerMessage(Message msg) {
        handleMessage(msg);
    }
}
