package com.lemon.coolchat.utils;

import com.lemon.coolchat.base.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A small file cache of strings by key (one file per key under the app's cache dir), and the
 * app's working directories.
 */
public class CacheUtil {

    private static final String CACHE_DIR = "string_cache";

    /**
     * Creates the directory (and its parents) if it does not exist yet.
     */
    public static void register(String dirPath) {
        File dir = new File(dirPath);
        // mkdirs returns false when the directory already exists, so existence is checked first to
        // avoid a false error.
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtils.logError("CacheUtil", "cannot create " + dirPath);
        }
    }

    /**
     * Stores value under key. time is its lifetime in seconds; 0 keeps it until overwritten.
     * The file holds the expiry time (millis, 0 for none) on its first line, then the value.
     */
    public static void put(String key, String value, int time) {
        // The 1000L makes this a long multiplication. In int, lifetimes above 2147483 seconds
        // (about 24.8 days) would overflow.
        long expireAt = time > 0 ? System.currentTimeMillis() + time * 1000L : 0;
        File file = fileOf(key);
        // Never null here, because the file is always built inside the cache directory.
        file.getParentFile().mkdirs();
        // A null value is stored as "", which reads back the same as a missing key.
        String content = expireAt + "\n" + (value == null ? "" : value);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The value stored under key, or "" when there is none or it has expired.
     */
    public static String getString(String key) {
        File file = fileOf(key);
        if (!file.exists()) return "";
        try {
            String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            int newline = content.indexOf('\n');
            // A file without the header line reads as empty.
            if (newline < 0) return "";
            long expireAt = Long.parseLong(content.substring(0, newline));
            // Expired entries are only removed when they are read.
            if (expireAt > 0 && expireAt < System.currentTimeMillis()) {
                file.delete();
                return "";
            }
            // Only the first newline ends the header, so the value may contain newlines.
            return content.substring(newline + 1);
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Writes data to the file at path, replacing it; the parent directories are created.
     */
    public static void saveFile(String path, byte[] data) {
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static File fileOf(String key) {
        File dir = new File(MyApplication.getInstance().getCacheDir(), CACHE_DIR);
        // Characters outside the allowed set become "_". The hashCode prefix keeps keys apart that
        // differ only in those characters; for example "a/b" and "a:b" both give "a_b". The hash
        // may be negative, giving a leading "-".
        return new File(dir, String.valueOf(key.hashCode()) + "_" + key.replaceAll("[^A-Za-z0-9_.-]", "_"));
    }
}
