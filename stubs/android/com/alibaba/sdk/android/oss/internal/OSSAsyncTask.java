/* Stand-in for Aliyun OSS Android SDK's com.alibaba.sdk.android.oss.internal.OSSAsyncTask (a running request). */
package com.alibaba.sdk.android.oss.internal;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class OSSAsyncTask<T> {
    private final Future<T> future;
    private volatile boolean canceled;

    public OSSAsyncTask(Future<T> future) {
        this.future = future;
    }

    public void cancel() {
        canceled = true;
        future.cancel(true);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isCompleted() {
        return future.isDone();
    }

    /** The result, or null when the request failed or was canceled. */
    public T getResult() {
        try {
            return future.get();
        } catch (InterruptedException | ExecutionException | java.util.concurrent.CancellationException e) {
            // Failures give null here; the SDK's getResult throws instead.
            return null;
        }
    }

    public void waitUntilFinished() {
        getResult();
    }
}
