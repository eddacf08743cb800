/*
 * Stand-in for Agora RTC's io.agora.rtc.RtcEngine (2.x/3.x): a video engine without media. Renderer views
 * are blank SurfaceViews and no camera is opened. Channel membership is the server replacement's presence:
 * joinChannel() registers with /presence/join and reports onJoinChannelSuccess, then
 * polls /presence/list every second on a daemon thread, reporting onUserJoined (with onFirstRemoteVideoDecoded
 * and onRemoteVideoStateChanged "decoding") for a peer that appears and onUserOffline for one that goes, and
 * onRemoteVideoStats every 2 s for each peer present, as the SDK does. leaveChannel() stops the thread and
 * posts /presence/leave. Tokens are not checked. Callbacks arrive on the engine's thread.
 */
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import standin.relay.RelayClient;

public class RtcEngine {
    private static RtcEngine instance;

    private final Context context;
    private final IRtcEngineEventHandler handler;
    private volatile Session session;
    private volatile boolean lastmilePending;
    private String token;

    private RtcEngine(Context context, IRtcEngineEventHandler handler) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || handler == null) throw new IllegalArgumentException("context and handler are required");
        if (instance == null) instance = new RtcEngine(context, handler);
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) instance.leaveChannel();
        instance = null;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public synchronized int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) return -2;
        if (session != null) return -17;
        this.token = token;
        int uid = optionalUid != 0 ? optionalUid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        session = new Session(channelName, uid);
        RelayClient.daemon("rtc-channel", session);
        return 0;
    }

    public synchronized int leaveChannel() {
        Session s = session;
        session = null;
        if (s != null) s.stop();
        return 0;
    }

    public synchronized int renewToken(String token) {
        this.token = token;
        return 0;
    }

    /** Reports the network quality once, 2 s later. */
    public int enableLastmileTest() {
        if (!lastmilePending) {
            lastmilePending = true;
            RelayClient.daemon("rtc-lastmile", () -> {
                sleep(2000);
                lastmilePending = false;
                // Always quality 2 (good), and only once; the SDK measures it and repeats every 2
                // s until the test is disabled.
                handler.onLastmileQuality(2);
            });
        }
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setEncryptionSecret(String secret) {
        return 0;
    }

    public int setEncryptionMode(String mode) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return 0;
    }

    private static boolean sleep(long ms) {
        try {
            Thread.sleep(ms);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /** One stay in a channel: presence registration, peer tracking and stats, until stop(). */
    private class Session implements Runnable {
        final String channel;
        final int uid;
        final long start = System.currentTimeMillis();
        final Set<Integer> peers = new HashSet<>();
        volatile boolean running = true;
        Thread thread;

        Session(String channel, int uid) {
            this.channel = channel;
            this.uid = uid;
        }

        int elapsed() {
            return (int) (System.currentTimeMillis() - start);
        }

        void stop() {
            running = false;
            if (thread != null) thread.interrupt();
            final String base = RelayClient.baseUrl(context);
            if (base != null) RelayClient.daemon("rtc-leave", () -> {
                try {
                    RelayClient.call("POST", base + "/presence/leave", RelayClient.obj("channel", channel, "uid", String.valueOf(uid)), 15000);
                } catch (Exception ignored) {
                }
            });
            handler.onConnectionStateChanged(1, 5);
        }

        @Override
        public void run() {
            thread = Thread.currentThread();
            String base = RelayClient.baseUrl(context);
            boolean joined = false, down = false, lostReported = false;
            long lastOk = System.currentTimeMillis(), lastJoinPost = 0;
            handler.onConnectionStateChanged(2, 0);
            for (int tick = 0; running; tick++) {
                try {
                    if (base == null) throw new java.io.IOException("no server_url");
                    long now = System.currentTimeMillis();
                    if (!joined || now - lastJoinPost >= 10000) { // (re)register; repeats keep the presence fresh
                        JSONObject env = RelayClient.call("POST", base + "/presence/join",
                                RelayClient.obj("channel", channel, "uid", String.valueOf(uid)), 15000);
                        if (env.optInt("result", -1) != 0) throw new java.io.IOException("join refused");
                        lastJoinPost = now;
                    }
                    JSONObject env = RelayClient.call("GET", base + "/presence/list?channel=" + RelayClient.enc(channel), null, 15000);
                    JSONArray list = env.optJSONArray("data");
                    if (!running) break;
                    if (down) handler.onConnectionStateChanged(3, 1);
                    lastOk = System.currentTimeMillis();
                    down = lostReported = false;
                    if (!joined) {
                        joined = true;
                        handler.onConnectionStateChanged(3, 1);
                        handler.onJoinChannelSuccess(channel, uid, elapsed());
                    }
                    Set<Integer> present = new HashSet<>();
                    for (int i = 0; list != null && i < list.length(); i++) {
                        try {
                            int peer = Integer.parseInt(list.optString(i).trim());
                            if (peer != uid) present.add(peer);
                        } catch (NumberFormatException ignored) {
                        }
                    }
                    for (Iterator<Integer> it = peers.iterator(); it.hasNext(); ) {
                        int peer = it.next();
                        if (!present.contains(peer)) {
                            it.remove();
                            // Always reason 0 (quit), even for a peer that just vanished from the
                            // list; the SDK gives 1 when a peer drops.
                            handler.onUserOffline(peer, 0);
                        }
                    }
                    for (int peer : present) {
                        if (peers.add(peer)) {
                            handler.onUserJoined(peer, elapsed());
                            // Fixed 640x480, since no frames are decoded here.
                            handler.onFirstRemoteVideoDecoded(peer, 640, 480, elapsed());
                            handler.onRemoteVideoStateChanged(peer, 2, 0, elapsed());
                        }
                    }
                    if (tick % 2 == 1) {
                        for (int peer : peers) {
                            // Fixed figures, not measured as in the SDK.
                            IRtcEngineEventHandler.RemoteVideoStats stats = new IRtcEngineEventHandler.RemoteVideoStats();
                            stats.uid = peer;
                            stats.width = 640;
                            stats.height = 480;
                            stats.receivedBitrate = 500;
                            stats.decoderOutputFrameRate = 15;
                            stats.rendererOutputFrameRate = 15;
                            handler.onRemoteVideoStats(stats);
                        }
                    }
                } catch (Exception e) {
                    if (!running) break;
                    if (joined && !down) handler.onConnectionStateChanged(4, 2);
                    down = joined;
                    if (!lostReported && System.currentTimeMillis() - lastOk > 10000) {
                        lostReported = true;
                        handler.onConnectionLost();
                    }
                }
                if (!sleep(1000)) break;
            }
        }
    }
}
