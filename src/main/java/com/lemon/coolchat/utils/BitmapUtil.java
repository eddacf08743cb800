package com.lemon.coolchat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reading pictures for upload and writing them back as small JPEG files.
 */
public class BitmapUtil {

    /**
     * Longest side a decoded picture keeps, in pixels.
     */
    private static final int MAX_SIDE = 1280;

    /**
     * Decodes the file, scaled down by a power of two until its longest side is at most
     * MAX_SIDE. Returns null when the file is missing or not a picture.
     */
    public static Bitmap decodeFile(String path) {
        // The first pass only reads the size into outWidth and outHeight, so no pixels are
        // allocated for a large photo.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Example: a 4000x3000 photo gives sample 4 and decodes at 1000x750. If the size could not
        // be read, the sides are not positive, the loop never runs and sample stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the bitmap to path as a JPEG, lowering the quality until it fits in sizeKb (down to
     * quality 10). Returns false when there is no bitmap or the file cannot be written.
     */
    public static boolean compressAndSave(Bitmap bitmap, String path, int sizeKb) {
        if (bitmap == null) return false;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Integer division rounds down, so with sizeKb 100 anything under 101 KB passes. Quality
        // goes 100, 90, ... 10; if it is still too big at 10, that result is saved anyway.
        while (out.size() / 1024 > sizeKb && quality > 10) {
            quality -= 10;
            // Without the reset, the next encoding would be appended to the previous one.
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.writeTo(fos);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
