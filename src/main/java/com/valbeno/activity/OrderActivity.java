package com.valbeno.activity;

import com.valbeno.R;
import com.valbeno.fragment.OrderFragment;

/**
 * Checks out the goods chosen in the cart.
 */
public class OrderActivity extends FragmentHostActivity {

    @Override
    public void initView() {
        // mTitleText is found in super.initView, so call it first.
        super.initView();
        mTitleText.setText("确认订单");

        replaceFragment(R.id.content_layout, OrderFragment.newInstance());
    }
}
