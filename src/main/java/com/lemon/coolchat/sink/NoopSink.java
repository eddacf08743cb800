/*
 * Raw-typed MessageSink with an empty dispatch; SinkRouter calls it when empty.
 */
package com.lemon.coolchat.sink;

public class NoopSink implements MessageSink {
    @Override
    public void dispatch(Object... obj) {
    }
}
