package com.lemon.coolchat.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson conversions. Malformed input throws com.google.gson.JsonSyntaxException, which callers
 * catch; empty input gives null.
 */
public class JsonUtils {

    /**
     * One Gson instance serves every call; Gson is thread-safe.
     */
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    /**
     * For generic types, given as new TypeToken&lt;...&gt;(){}.getType().
     */
    public static <T> T fromJson(String json, Type type) {
        // A Type keeps generic arguments that a Class loses, such as the element type of a List.
        return gson.fromJson(json, type);
    }
}
