/*
 * Static helpers that start Glide image loads into an ImageView, each building a RequestOptions
 * and issuing the request through the application context, so loads are not bound to an activity
 * or fragment lifecycle. Most entry points pass the url through ApiUrls.withImageStyle first;
 * loadImage and loadImageUrlIfNotEmpty load it as given. Every variant except loadPlaceholderImage
 * caches on disk with DiskCacheStrategy.ALL while skipping the memory cache. The variants differ
 * in placeholder, blur, corner or circle transformation, and target size.
 */
package com.lemon.coolchat.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lemon.coolchat.R;
import com.lemon.coolchat.base.MyApplication;

import java.math.BigDecimal;

public class GlideUtils {


    /**
     * The same drawable is shown while loading and on failure; cornerRadius is handed to
     * SizedTransformation, which comes after centerCrop in the option chain.
     */
    public static void loadTransformedImage(String url, int cornerRadius, ImageView target, int placeholderId) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .centerCrop()
                .placeholder(placeholderId)
                .error(placeholderId)
                .transform(new SizedTransformation(MyApplication.getInstance().getApplicationContext(), cornerRadius));
        Glide.with(MyApplication.getInstance().getApplicationContext())
                .load(ApiUrls.withImageStyle(url))
                .apply(options)
                .into(target);
    }

    /**
     * Crops to a circle and uses R.drawable.img_defalut for both placeholder and error; no cache
     * options are set, so Glide's default disk and memory caching apply.
     */
    public static void loadPlaceholderImage(String url, ImageView target) {
        RequestOptions options = RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())
                .error(R.drawable.img_defalut)
                .placeholder(R.drawable.img_defalut);
        Glide.with(MyApplication.getInstance().getApplicationContext())
                .load(ApiUrls.withImageStyle(url))
                .apply(options)
                .into(target);
    }

    /**
     * A null or empty url is ignored and the view keeps its current drawable; otherwise the styled
     * url goes to loadImage, which adds no further styling.
     */
    public static void loadImageIfNotEmpty(String url, ImageView target, int placeholderId) {
        if (!TextUtils.isEmpty(url)) {
            loadImage(ApiUrls.withImageStyle(url), target, placeholderId);
        }
    }

    /**
     * Unlike loadImageIfNotEmpty, the url is loaded unchanged, without withImageStyle.
     */
    public static void loadImageUrlIfNotEmpty(String url, ImageView target, int placeholderId) {
        if (!TextUtils.isEmpty(url)) {
            loadImage(url, target, placeholderId);
        }
    }

    /**
     * Base loader behind both IfNotEmpty helpers; it has no emptiness check of its own, so any url
     * reaches Glide as passed.
     */
    public static void loadImage(String url, ImageView target, int placeholderId) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .centerCrop()
                .placeholder(placeholderId)
                .error(placeholderId);
        Glide.with(MyApplication.getInstance().getApplicationContext())
                .load(url)
                .apply(options)
                .into(target);
    }

    /**
     * blurRadius is passed to BlurTransformation; no placeholder is set on this path.
     */
    public static void loadBlurredImage(String url, ImageView target, int blurRadius) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .centerCrop()
                .transform(new BlurTransformation(MyApplication.getInstance().getApplicationContext(), blurRadius));
        Glide.with(MyApplication.getInstance().getApplicationContext())
                .load(ApiUrls.withImageStyle(url))
                .apply(options)
                .into(target);
    }

    /**
     * Fixed blur radius of 15, with no placeholder, as in loadBlurredImage.
     */
    public static void loadDefaultBlurredImage(String url, ImageView target) {
        loadBlurredImage(url, target, 15);
    }

    /**
     * Loads with centerCrop only, no placeholder or error drawable, and uses the application
     * instance itself as the Glide context.
     */
    public static void loadPlainImageIfNotEmpty(String url, ImageView target) {
        if (!TextUtils.isEmpty(url)) {
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).centerCrop();
            Glide.with(MyApplication.getInstance()).load(ApiUrls.withImageStyle(url)).apply(options).into(target);
        }
    }

    /**
     * Caps the decoded size at 80% of the screen in each direction: a 1080 x 1920 screen gives 864
     * x 1536, and intValue() drops any fraction. Both sizes are computed even when the url is
     * empty and no load follows.
     */
    public static void loadScaledImage(String url, ImageView target) {
        BigDecimal width = DecimalUtils.multiply(String.valueOf(ApplicationHelper.getInstance().screenWidth), "0.8");
        BigDecimal height = DecimalUtils.multiply(String.valueOf(ApplicationHelper.getInstance().screenHeight), "0.8");
        if (!TextUtils.isEmpty(url)) {
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .centerCrop();
            Glide.with(MyApplication.getInstance()).load(ApiUrls.withImageStyle(url))
                    .apply(options).override(width.intValue(), height.intValue()).into(target);
        }
    }

    /**
     * Fixed blur radius of 10.0F; unlike loadBlurredImage, placeholderId is shown while loading
     * and on error.
     */
    public static void loadBlurredImageWithPlaceholder(String url, ImageView target, int placeholderId) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .centerCrop()
                .placeholder(placeholderId)
                .error(placeholderId)
                .transform(new BlurTransformation(MyApplication.getInstance().getApplicationContext(), 10.0F));
        Glide.with(MyApplication.getInstance().getApplicationContext())
                .load(ApiUrls.withImageStyle(url))
                .apply(options)
                .into(target);
    }
}
