/*
 * Routes DataCallback events to sinks: onEmpty calls the no-op sink with no arguments, and onText
 * passes the string to the default sink. onValues, onList and onObject do nothing. Both sinks have
 * empty dispatch bodies, so no callback has any effect as shown.
 */
package com.lemon.coolchat.sink;

import com.niuniu.web.callback.DataCallback;

import java.util.List;

public class SinkRouter extends DataCallback {
    
    private MessageSink noopSink = new NoopSink();
    private MessageSink defaultSink = new DefaultSink();
    
    @Override
    public void onEmpty() {
        noopSink.dispatch();
        
    }
    
    @Override
    public void onValues(Object... objects) {

    }
    
    @Override
    public void onText(String s) {
        defaultSink.dispatch(s);
    }
    
    @Override
    public <T> void onList(List<T> list) {
        
    }
    
    @Override
    public <T> void onObject(T t) {
    
    }
}
