package com.common.library.app;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * Application base: sets up the image loader once and keeps a process-wide hand-over map
 * between screens.
 */
public abstract class BaseApplication extends Application {

    /** Values handed from one screen to the next; a HashMap, since a value may be null. */
    private final Map<String, Object> mMessager = new HashMap<>();

    /**
     * ImageLoader is one per process, so the check keeps it from being set up a second time.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
    }

    /**
     * Returns the live map, not a copy. An entry stays for the whole process until someone removes
     * it.
     */
    public Map<String, Object> getMessager() {
        return mMessager;
    }

    public abstract int getUserId();
}
