package com.lemon.coolchat.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Crops the picture to the size of the view and blurs it beyond recognition (used for locked
 * media). The work is done on a copy scaled down by SAMPLING, with two box-blur passes of the
 * given radius, then scaled back up.
 */
public class BlurTransformation extends BitmapTransformation {

    private static final String ID = "com.lemon.coolchat.utils.BlurTransformation";
    private static final int SAMPLING = 4;
    private final int radius;

    public BlurTransformation(Context context, float radius) {
        // Rounded and held to 1..25; for example 0.4 becomes 1 and 30 becomes 25.
        this.radius = Math.max(1, Math.min(25, Math.round(radius)));
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // Example: a 400x300 crop is blurred at 100x75. The max keeps at least one pixel for crops
        // smaller than SAMPLING.
        int width = Math.max(1, cropped.getWidth() / SAMPLING);
        int height = Math.max(1, cropped.getHeight() / SAMPLING);
        Bitmap small = Bitmap.createScaledBitmap(cropped, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each pass blurs rows, then columns. Repeating the box blur smooths its hard edges
        // towards a Gaussian-like falloff.
        for (int pass = 0; pass < 2; pass++) {
            pixels = boxBlur(pixels, width, height, radius, true);
            pixels = boxBlur(pixels, width, height, radius, false);
        }
        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        // Scaling back to the crop's size returns the size the view asked for.
        return Bitmap.createScaledBitmap(blurred, cropped.getWidth(), cropped.getHeight(), true);
    }

    /**
     * One pass of a box blur along rows (horizontal) or columns, with edges clamped.
     */
    private static int[] boxBlur(int[] in, int width, int height, int r, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        // Pixels averaged per output; radius 25 gives 51. Channel sums stay at most 51 * 255, well
        // inside int.
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, green = 0, blue = 0;
            // Seeds the sums with the window centred on position 0. Clamping repeats the first
            // pixel for the positions before the start.
            for (int i = -r; i <= r; i++) {
                int p = in[index(line, clamp(i, length), width, horizontal)];
                // Alpha uses >>> so the top byte is not sign-extended into a negative sum.
                a += p >>> 24; red += (p >> 16) & 0xff; green += (p >> 8) & 0xff; blue += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Each channel is a plain average, so it stays in 0..255 and fits its byte.
                out[index(line, i, width, horizontal)] =
                        (a / window) << 24 | (red / window) << 16 | (green / window) << 8 | (blue / window);
                // Slides the window: the pixel at i - r drops out and the one at i + r + 1 comes
                // in. The sums then cover the window centred on i + 1.
                int leaving = in[index(line, clamp(i - r, length), width, horizontal)];
                int entering = in[index(line, clamp(i + r + 1, length), width, horizontal)];
                a += (entering >>> 24) - (leaving >>> 24);
                red += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                green += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                blue += (entering & 0xff) - (leaving & 0xff);
            }
        }
        return out;
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }

    @Override
    public boolean equals(Object o) {
        // Glide's memory cache uses equals and hashCode as the key. Radius must take part, or
        // blurs of different strength would share a cached result.
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
        // Radius goes into the disk cache key as 4 big-endian bytes, next to the class ID.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }
}
