/*
 * After the base view setup, titles the bar and puts a GalleryListFragment into content_layout.
 */
package com.valbeno.activity;

import com.valbeno.R;
import com.valbeno.fragment.GalleryListFragment;

/**
 * Lists the user's own galleries.
 */
public class GalleryListActivity extends FragmentHostActivity {

    @Override
    public void initView() {
        super.initView();
        mTitleText.setText("我的相册");

        replaceFragment(R.id.content_layout, GalleryListFragment.newInstance());
    }
}
