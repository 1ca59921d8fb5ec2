/*
 * Reads JSON into a given class and writes objects back to JSON, all through one shared Gson
 * instance.
 */
package com.common.library.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonUtils {

    private static final Gson sGson = new Gson();

    /** Null for null, empty or unparsable JSON. */
    public static <T> T fromJson(String json, Class<T> c) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return sGson.fromJson(json, c);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Serializes o as the declared type c instead of its runtime class.
     */
    public static String toJson(Object o, Class<?> c) {
        return sGson.toJson(o, c);
    }

    public static String toJson(Object o) {
        return sGson.toJson(o);
    }
}
