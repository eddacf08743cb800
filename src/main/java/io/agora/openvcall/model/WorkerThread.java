package io.agora.openvcall.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.lemon.coolchat.utils.PrefsStore;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * The looper thread that owns the one RtcEngine: it creates the engine (app id from pref "AGORA_APPID")
 * before waitForReady() returns, and runs configure, join, leave and preview requests in order on itself.
 */
public class WorkerThread extends Thread {
    private static final String TAG = "WorkerThread";

    private final Context mContext;
    private final EngineConfig mEngineConfig = new EngineConfig();
    private final MyEngineEventHandler mEngineEventHandler = new MyEngineEventHandler();
    /**
     * Written on the worker thread and read from callers' threads; it stays null if create()
     * threw.
     */
    private volatile RtcEngine mRtcEngine;
    private volatile Handler mWorkerHandler;
    private volatile boolean mReady;

    public WorkerThread(Context context) {
        super("WorkerThread");
        this.mContext = context;
    }

    @Override
    public void run() {
        // prepare() must come before the Handler, so that the handler is bound to this thread's
        // looper.
        Looper.prepare();
        // The handler is set before the engine is created, so once waitForReady() returns,
        // requests are queued here rather than run on the caller.
        mWorkerHandler = new Handler(Looper.myLooper());
        try {
            // On failure mRtcEngine stays null, and every request that checks it then does
            // nothing.
            mRtcEngine = RtcEngine.create(mContext, appId(), mEngineEventHandler.mRtcEventHandler);
        } catch (Exception e) {
            Log.e(TAG, "engine not created", e);
        }
        // mReady is set even when creation failed, so waitForReady() does not keep blocking
        // because of a failed create.
        synchronized (this) {
            mReady = true;
            notifyAll();
        }
        // Blocks from here on, running posted requests one at a time in the order they were
        // posted.
        Looper.loop();
    }

    private static String appId() {
        try {
            return PrefsStore.getInstance().getString("AGORA_APPID");
        } catch (RuntimeException e) { // prefs not initialised yet
            return "";
        }
    }

    /** Blocks until run() has created the engine. */
    public synchronized void waitForReady() {
        while (!mReady) {
            try {
                // A timed wait, so mReady is rechecked every 50 ms as well as on notifyAll().
                wait(50);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag and returns before ready, so the caller may go on while
                // mRtcEngine is still null.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private void onWorker(Runnable r) {
        // On the worker itself a request runs at once instead of queueing behind the running one.
        // Before run() sets the handler it runs on the caller, where mRtcEngine is still null.
        if (Thread.currentThread() == this || mWorkerHandler == null) r.run();
        else mWorkerHandler.post(r);
    }

    /** Encryption is set only for a non-empty key. */
    public void configEngine(String encryptionKey, String encryptionMode) {
        onWorker(() -> {
            if (mRtcEngine == null) return;
            mRtcEngine.setChannelProfile(0); // communication
            mRtcEngine.enableVideo();
            // Mode and secret are set together or not at all.
            if (!TextUtils.isEmpty(encryptionKey)) {
                mRtcEngine.setEncryptionMode(encryptionMode);
                mRtcEngine.setEncryptionSecret(encryptionKey);
            }
        });
    }

    /** Joins with the join key the caller stored in pref "joinKey" just before. */
    public void joinChannel(String channel, int uid) {
        onWorker(() -> {
            if (mRtcEngine == null) return;
            // The join key is read when the request runs on the worker, not when joinChannel() is
            // called.
            mRtcEngine.joinChannel(PrefsStore.getInstance().getString("joinKey"), channel, "OpenVCall", uid);
            // Channel and uid are recorded only once the engine was asked to join.
            mEngineConfig.mChannel = channel;
            mEngineConfig.mUid = uid;
        });
    }

    public void leaveChannel(String channel) {
        onWorker(() -> {
            // The config is reset even without an engine.
            if (mRtcEngine != null) mRtcEngine.leaveChannel();
            mEngineConfig.reset();
        });
    }

    /** Starting binds the view to the local video; stopping tolerates a null view. */
    public void preview(boolean start, SurfaceView view, int uid) {
        onWorker(() -> {
            if (mRtcEngine == null) return;
            if (start) {
                // Here the view is used, so it must be non-null when starting.
                mRtcEngine.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                mRtcEngine.startPreview();
            } else {
                mRtcEngine.stopPreview();
            }
        });
    }

    public EngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    public MyEngineEventHandler eventHandler() {
        return mEngineEventHandler;
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }
}
