package com.lemon.coolchat.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.load.n.j;
import com.bumptech.glide.q.f_2;
import com.lemon.coolchat.R;
import com.lemon.coolchat.base.MyApplication;

import java.math.BigDecimal;

/**
 * Image loading helpers that all load through the application context, so a request is not bound
 * to the lifecycle of the view's screen.
 */
public class GlideUtils {


    /**
     * Same option chain as loadImage, plus a SizedTransformation built with cornerRadius;
     * placeholderId is passed to both placeholder slots.
     */
    public static void loadTransformedImage(String url, int cornerRadius, ImageView target, int placeholderId) {
        f_2 options = new f_2()
                .a(j.a_4)
                .a(true)
                .b()
                .b(placeholderId)
                .a(placeholderId)
                .a(new SizedTransformation(MyApplication.getInstance().getApplicationContext(), cornerRadius));
        c_2.e(MyApplication.getInstance().getApplicationContext())
                .a(ApiUrls.withImageStyle(url))
                .a(options)
                .a(target);
    }

    /**
     * Always uses R.drawable.img_defalut for both placeholder slots; the caller cannot choose one.
     */
    public static void loadPlaceholderImage(String url, ImageView target) {
        f_2 options = f_2.b(new com.bumptech.glide.load.p.c.i_2())
                .a(R.drawable.img_defalut)
                .b(R.drawable.img_defalut);
        c_2.e(MyApplication.getInstance().getApplicationContext())
                .a(ApiUrls.withImageStyle(url))
                .a(options)
                .a(target);
    }

    /**
     * An empty or null url skips the load entirely, so the view keeps whatever image it already
     * shows.
     */
    public static void loadImageIfNotEmpty(String url, ImageView target, int placeholderId) {
        if (!TextUtils.isEmpty(url)) {
            f_2 options = new f_2()
                    .a(j.a_4)
                    .a(true)
                    .b()
                    .b(placeholderId)
                    .a(placeholderId);
            c_2.e(MyApplication.getInstance().getApplicationContext())
                    .a(ApiUrls.withImageStyle(url))
                    .a(options)
                    .a(target);
        }
    }

    /**
     * Same as loadImageIfNotEmpty but passes url unchanged, without the ApiUrls.withImageStyle
     * rewrite.
     */
    public static void loadImageUrlIfNotEmpty(String url, ImageView target, int placeholderId) {
        if (!TextUtils.isEmpty(url)) {
            f_2 options = new f_2()
                    .a(j.a_4)
                    .a(true)
                    .b()
                    .b(placeholderId)
                    .a(placeholderId);
            c_2.e(MyApplication.getInstance().getApplicationContext())
                    .a(url)
                    .a(options)
                    .a(target);
        }
    }

    /**
     * No empty check here: a null or empty url still starts a request, and the placeholder shows.
     */
    public static void loadImage(String url, ImageView target, int placeholderId) {
        f_2 options = new f_2()
                .a(j.a_4)
                .a(true)
                .b()
                .b(placeholderId)
                .a(placeholderId);
        c_2.e(MyApplication.getInstance().getApplicationContext())
                .a(url)
                .a(options)
                .a(target);
    }

    /**
     * cornerRadius is passed to BlurTransformation; no placeholder is set on this path.
     */
    public static void loadRoundedImage(String url, ImageView target, int cornerRadius) {
        f_2 options = new f_2()
                .a(j.a_4)
                .a(true)
                .b()
                .a(new BlurTransformation(MyApplication.getInstance().getApplicationContext(), cornerRadius));
        c_2.e(MyApplication.getInstance().getApplicationContext())
                .a(ApiUrls.withImageStyle(url))
                .a(options)
                .a(target);
    }

    public static void loadDefaultRoundedImage(String url, ImageView target) {
        // Fixed radius of 15 for the common case.
        loadRoundedImage(url, target, 15);
    }

    public static void loadPlainImageIfNotEmpty(String url, ImageView target) {
        if (!TextUtils.isEmpty(url)) {
            f_2 options = new f_2().a(j.a_4).a(true).b();
            c_2.e(MyApplication.getInstance()).a(ApiUrls.withImageStyle(url)).a(options).a(target);
        }
    }

    /**
     * Target size is 80% of the screen in each direction, for example 1080x1920 becomes 864x1536
     * after intValue truncation. It is computed even when url is empty.
     */
    public static void loadScaledImage(String url, ImageView target) {
        BigDecimal width = DecimalUtils.multiply(String.valueOf(ApplicationHelper.getInstance().screenWidth), "0.8");
        BigDecimal height = DecimalUtils.multiply(String.valueOf(ApplicationHelper.getInstance().screenHeight), "0.8");
        if (!TextUtils.isEmpty(url)) {
            f_2 options = new f_2().a(j.a_4)
                    .a(true)
                    .b();
            c_2.e(MyApplication.getInstance()).a(ApiUrls.withImageStyle(url))
                    .a(options).a(width.intValue(), height.intValue()).a(target);
        }
    }

    /**
     * Uses a fixed 10.0F in place of a caller-supplied radius.
     */
    public static void loadRoundedCornerImage(String url, ImageView target, int placeholderId) {
        f_2 options = new f_2()
                .a(j.a_4)
                .a(true)
                .b()
                .b(placeholderId)
                .a(placeholderId)
                .a(new BlurTransformation(MyApplication.getInstance().getApplicationContext(), 10.0F));
        c_2.e(MyApplication.getInstance().getApplicationContext())
                .a(ApiUrls.withImageStyle(url))
                .a(options)
                .a(target);
    }
}
