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
 * Crops the picture to the size of the view (centre crop) and rounds its corners by a radius
 * given in dp.
 */
public class SizedTransformation extends BitmapTransformation {

    private static final String ID = "com.lemon.coolchat.utils.SizedTransformation";
    private final int radiusPx;

    public SizedTransformation(Context context, int radiusDp) {
        // Converted once with this context's density; for example 8dp at density 3 gives 24px.
        radiusPx = DensityUtils.dp2px(context, radiusDp);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // At least 1px, because Glide's roundedCorners rejects a radius of 0.
        return TransformationUtils.roundedCorners(pool, cropped, Math.max(1, radiusPx));
    }

    @Override
    public boolean equals(Object o) {
        // Glide's memory cache keys on equals and hashCode, and the disk cache on
        // updateDiskCacheKey. All of them include the radius so different radii are cached apart.
        return o instanceof SizedTransformation && ((SizedTransformation) o).radiusPx == radiusPx;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radiusPx;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
        messageDigest.update(ByteBuffer.allocate(4).putInt(radiusPx).array());
    }
}
