package com.niuniu.web.callback;

import java.util.Map;

/**
 * Answer of one ApiClient request. Callers override what they need; both do nothing by default.
 * ApiClient calls it on the main thread.
 */
public class HttpCallback {

    /** The raw response body (the JSON envelope {"result","message","data"}). */
    public void onSuccess(String body) {
    }

    /** Transport or HTTP failure: keys "code" (HTTP status, -1 when there was no answer), "message", "url". */
    public void onFailure(Map<String, ?> error) {
    }
}
