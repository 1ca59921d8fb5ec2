/*
 * Sets the host screen's title to 设置 and places a SettingsFragment in its content layout once the
 * base view is set up.
 */
package com.valbeno.activity;

import com.valbeno.R;
import com.valbeno.fragment.SettingsFragment;

/**
 * The app settings.
 */
public class SettingsActivity extends FragmentHostActivity {

    @Override
    public void initView() {
        super.initView();
        mTitleText.setText("设置");

        replaceFragment(R.id.content_layout, SettingsFragment.newInstance());
    }
}
