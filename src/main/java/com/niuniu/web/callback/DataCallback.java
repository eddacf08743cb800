package com.niuniu.web.callback;

import java.util.List;

/**
 * Typed answer sink; subclasses (sink.SinkRouter) override what they handle. All do nothing by default.
 */
public class DataCallback {

    public void onEmpty() {
    }

    public void onValues(Object... values) {
    }

    public void onText(String text) {
    }

    /**
     * The element type is the caller's choice; nothing here checks it.
     */
    public <T> void onList(List<T> list) {
    }

    public <T> void onObject(T object) {
    }
}
