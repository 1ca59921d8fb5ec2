/*
 * Holds shared objects under string keys in one lazily created instance, so one screen can hand an
 * object to another. A put under an existing key replaces the earlier object.
 */
package com.valbeno.app;

import java.util.concurrent.ConcurrentHashMap;

public class TransLoader {

    private static TransLoader sInstance;
    private static final String TAG = TransLoader.class.getSimpleName();
    private final ConcurrentHashMap<String, Object> mLoaded = new ConcurrentHashMap<>();

    public static TransLoader getLoader() {
        if (sInstance == null) {
            sInstance = new TransLoader();
        }
        return sInstance;
    }

    /**
     * The remove then put ends the same as a plain put: the old value is replaced.
     * ConcurrentHashMap throws NullPointerException for a null key or object.
     */
    public void putObject(String key, Object object) {
        if (mLoaded.containsKey(key)) {
            mLoaded.remove(key);
        }
        mLoaded.put(key, object);
    }

    public Object getObject(String key) {
        return mLoaded.get(key);
    }

}
