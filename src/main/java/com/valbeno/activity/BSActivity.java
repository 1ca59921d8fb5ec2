/*
 * Base screen that registers itself with the default EventBus from onCreate to onDestroy. It gives
 * subclasses a title view, fragment replacement and image display with two option sets. Subclasses
 * call initData and then initView after setContentView, because initView looks up title_text in
 * the loaded layout.
 */
package com.valbeno.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.valbeno.R;

import de.greenrobot.event.EventBus;

/**
 * Base of the app's screens: the title bar's text, image loading, fragment hosting and the EventBus,
 * heard from onCreate to onDestroy.
 */
public class BSActivity extends FragmentActivity {

    public TextView mTitleText;

    /**
     * Default image options: cache in memory and on disk.
     */
    private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Uses the same caching, and draws with a corner radius of 1000 px, which rounds an image as
     * far as its size allows.
     */
    public DisplayImageOptions mRoundOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(1000)).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void initData() {
    }

    public void initView() {
        // Must run after setContentView; the result is null if the layout has no title_text.
        mTitleText = (TextView) findViewById(R.id.title_text);
    }

    public void replaceFragment(int containerId, Fragment fragment) {
        // commit only queues the transaction, so the fragment is not yet attached when this
        // returns.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    public void displayImage(String uri, ImageView imageView) {
        displayImage(uri, imageView, mOptions);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }

    /**
     * Gives the class a public onEvent method, which EventBus looks for when it registers;
     * subclasses override it to handle events.
     */
    public void onEvent(Object event) {
    }
}
