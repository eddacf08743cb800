/*
 * Stand-in for the app's video cache helper external.client.helper.ClientHelper (AndroidVideoCache's
 * HttpProxyCacheServer in the original, under another name). getProxyUrl() hands back a playable URL: the local
 * copy once preload() has downloaded it, else the original URL. preload() downloads http(s) URLs into the app's
 * cache on a daemon thread, once per URL.
 */
package external.client.helper;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ClientHelper {
    private final File dir;
    private final Set<String> loading = Collections.synchronizedSet(new HashSet<>());

    public ClientHelper(Context context) {
        dir = new File(context.getCacheDir(), "video-cache");
    }

    public String getProxyUrl(String url) {
        File f = cacheFile(url);
        return f != null && f.isFile() ? Uri.fromFile(f).toString() : url;
    }

    public void preload(String url) {
        File f = cacheFile(url);
        if (f == null || f.isFile() || !loading.add(url)) return;
        Thread t = new Thread(() -> {
            File part = new File(dir, f.getName() + ".download");
            HttpURLConnection c = null;
            try {
                if (!dir.isDirectory() && !dir.mkdirs()) return;
                c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(15000);
                c.setReadTimeout(30000);
                if (c.getResponseCode() / 100 != 2) return;
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[64 * 1024];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
                if (!part.renameTo(f)) part.delete();
            } catch (Exception e) {
                part.delete();
            } finally {
                if (c != null) c.disconnect();
                loading.remove(url);
            }
        }, "video-preload");
        t.setDaemon(true);
        t.start();
    }

    /** Where a downloaded http(s) URL is kept; null for anything else (local paths play as they are). */
    private File cacheFile(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) return null;
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) name.append(String.format("%02x", b));
            String path = Uri.parse(url).getLastPathSegment();
            int dot = path == null ? -1 : path.lastIndexOf('.');
            if (dot >= 0 && path.length() - dot <= 5) name.append(path.substring(dot));
            return new File(dir, name.toString());
        } catch (Exception e) {
            return null;
        }
    }
}
