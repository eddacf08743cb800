/*
 * Stand-in for Meituan-Dianping Logan's com.dianping.logan.Logan. w() appends one JSON line per log
 * ({"c": text, "f": type, "l": millis, "n": thread}) in plain text (no encryption) to a file per day named by
 * the day's local start in millis, under LoganConfig's path, on a daemon writer thread. s() POSTs the file of
 * the given day ("yyyy-MM-dd") to the URL given, with Logan's upload headers, and reports the HTTP status and
 * body to the callback (-1 and null when there is no such file or the request fails).
 */
package com.dianping.logan;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class Logan {
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "logan-writer");
        t.setDaemon(true);
        return t;
    });
    private static volatile LoganConfig config;
    private static volatile boolean debug;
    private static volatile OnLoganProtocolStatus statusListener;

    public static void init(LoganConfig loganConfig) {
        config = loganConfig;
        WRITER.execute(() -> {
            boolean ok = loganConfig.path != null && (new File(loganConfig.path).isDirectory() || new File(loganConfig.path).mkdirs());
            OnLoganProtocolStatus l = statusListener;
            if (l != null) l.loganProtocolStatus("clogan_init", ok ? 0 : -1);
        });
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void setOnLoganProtocolStatus(OnLoganProtocolStatus listener) {
        statusListener = listener;
    }

    public static void w(String log, int type) {
        LoganConfig c = config;
        if (c == null || c.path == null) throw new IllegalStateException("Please initialize Logan first");
        final long now = System.currentTimeMillis();
        final String thread = Thread.currentThread().getName();
        WRITER.execute(() -> {
            try (OutputStream out = new FileOutputStream(new File(c.path, String.valueOf(dayStart(now))), true)) {
                JSONObject line = new JSONObject().put("c", log).put("f", type).put("l", now).put("n", thread);
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                if (debug) Log.e("Logan", "write failed", e);
            }
        });
    }

    /** Waits until every line written so far is in its file. */
    public static void f() {
        try {
            // Blocks until the writer thread is idle, unlike Logan's f(), which only queues a
            // flush and returns.
            WRITER.submit(() -> { }).get();
        } catch (Exception ignored) {
        }
    }

    public static void s(String url, String date, String appId, String unionId, String deviceId, String buildVersion,
                         String appVersion, SendLogCallback callback) {
        LoganConfig c = config;
        WRITER.execute(() -> {
            int status = -1;
            byte[] body = null;
            try {
                Calendar day = Calendar.getInstance();
                day.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
                File file = new File(c.path, String.valueOf(dayStart(day.getTimeInMillis())));
                if (file.isFile()) {
                    HttpURLConnection h = (HttpURLConnection) new URL(url).openConnection();
                    h.setRequestMethod("POST");
                    h.setDoOutput(true);
                    h.setConnectTimeout(15000);
                    h.setReadTimeout(15000);
                    h.setRequestProperty("Content-Type", "binary/octet-stream");
                    h.setRequestProperty("fileDate", date);
                    h.setRequestProperty("appId", appId);
                    h.setRequestProperty("unionId", unionId);
                    h.setRequestProperty("deviceId", deviceId);
                    h.setRequestProperty("buildVersion", buildVersion);
                    h.setRequestProperty("appVersion", appVersion);
                    h.setRequestProperty("platform", "1");
                    try (InputStream in = new FileInputStream(file); OutputStream out = h.getOutputStream()) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    }
                    status = h.getResponseCode();
                    InputStream in = status >= 400 ? h.getErrorStream() : h.getInputStream();
                    body = in == null ? new byte[0] : readAll(in);
                    h.disconnect();
                }
            } catch (Exception e) {
                if (debug) Log.e("Logan", "upload failed", e);
                status = -1;
            }
            if (callback != null) callback.onLogUpload(status, body);
        });
    }

    private static long dayStart(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
