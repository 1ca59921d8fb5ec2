/*
 * After the base view setup, titles the bar and puts a PointsFragment into content_layout.
 */
package com.valbeno.activity;

import com.valbeno.R;
import com.valbeno.fragment.PointsFragment;

/**
 * Shows the points balance and log.
 */
public class PointsActivity extends FragmentHostActivity {

    @Override
    public void initView() {
        super.initView();
        mTitleText.setText("积分记录");

        replaceFragment(R.id.content_layout, PointsFragment.newInstance());
    }
}
