/*
 * After the base view setup, titles the bar and puts a FavoriteFragment into content_layout.
 */
package com.valbeno.activity;

import com.valbeno.R;
import com.valbeno.fragment.FavoriteFragment;

/**
 * Lists the user's favourite goods.
 */
public class FavoriteActivity extends FragmentHostActivity {

    @Override
    public void initView() {
        super.initView();
        mTitleText.setText("我的收藏");

        replaceFragment(R.id.content_layout, FavoriteFragment.newInstance());
    }
}
