/*
 * Raw-typed MessageSink whose dispatch ignores its arguments; SinkRouter sends text here.
 */
package com.lemon.coolchat.sink;

public class DefaultSink implements MessageSink {
    @Override
    public void dispatch(Object... obj) {
        
    }
}
