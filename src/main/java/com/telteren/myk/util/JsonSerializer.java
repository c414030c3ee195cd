package com.telteren.myk.util;

import com.google.gson.Gson;

/**
 * Gson round trip for objects handed between screens as JSON strings in fragment arguments.
 */
public final class JsonSerializer {

    private static final Gson GSON = new Gson();

    private JsonSerializer() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * An empty string gives null.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
