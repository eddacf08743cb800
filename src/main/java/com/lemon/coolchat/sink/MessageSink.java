/*
 * Generic callback contract whose dispatch takes any number of T values.
 */
package com.lemon.coolchat.sink;

public interface MessageSink<T> {
    void dispatch(T... obj);
}
