package com.valbeno.activity;

import com.valbeno.R;
import com.valbeno.fragment.GuideApplyFragment;

/**
 * Applies as a guide and lists the sponsored goods.
 */
public class GuideApplyActivity extends FragmentHostActivity {

    @Override
    public void initView() {
        // The call to super comes first because it finds mTitleText.
        super.initView();
        mTitleText.setText("申请导购");

        replaceFragment(R.id.content_layout, GuideApplyFragment.newInstance());
    }
}
