package com.lemon.coolchat.utils;

import java.util.Locale;

/**
 * Fixed values shared across the app.
 */
public class AppConstants {

    /**
     * Built with "in", the code Java's Locale uses for Indonesian.
     */
    public static final Locale indonesianLocale = new Locale("in", "ID");
    public static final Locale arabicLocale = new Locale("ar", "SA");

    /**
     * Indexed by the "language" preference: 1 Indonesian, 2 Arabic, 3 English. Index 0 is the
     * default.
     */
    public static final String[] languageTags = {"en-us", "id-id", "ar-sa", "en-us"};
    /**
     * Indexed the same way as languageTags, so both arrays must keep the same length and order.
     */
    public static final Locale[] supportedLocales = {Locale.ENGLISH, indonesianLocale, arabicLocale, Locale.ENGLISH};

    /**
     * CacheUtil key of the cached broadcaster summaries (SimpleInfoManager).
     */
    public static final String simpleBroadcasterCacheKey = "simple_broadcaster_map";

    /**
     * The broadcast sent when a broadcaster's call has ended, and its extras.
     */
    public static final String broadcastUploadKey = "com.lemon.coolchat.call_upload";
    /**
     * Extra names for the broadcastUploadKey broadcast: the call's channel and the path of its
     * file.
     */
    public static final String channelUploadKey = "upload_channel";
    public static final String filePathUploadKey = "upload_file_path";
}
