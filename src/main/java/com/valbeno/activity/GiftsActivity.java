/*
 * After the base view setup, titles the bar and puts a GiftsFragment into content_layout.
 */
package com.valbeno.activity;

import com.valbeno.R;
import com.valbeno.fragment.GiftsFragment;

/**
 * Lists the user's red packets.
 */
public class GiftsActivity extends FragmentHostActivity {

    @Override
    public void initView() {
        super.initView();
        mTitleText.setText("我的红包");

        replaceFragment(R.id.content_layout, GiftsFragment.newInstance());
    }
}
