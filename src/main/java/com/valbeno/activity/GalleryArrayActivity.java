/*
 * After the base view setup, titles the bar and puts a GalleryArrayFragment into content_layout.
 */
package com.valbeno.activity;

import com.valbeno.R;
import com.valbeno.fragment.GalleryArrayFragment;

/**
 * Lists the public galleries.
 */
public class GalleryArrayActivity extends FragmentHostActivity {

    @Override
    public void initView() {
        super.initView();
        mTitleText.setText("图片自拍秀");

        replaceFragment(R.id.content_layout, GalleryArrayFragment.newInstance());
    }
}
