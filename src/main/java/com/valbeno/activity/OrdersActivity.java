/*
 * After the base view setup, titles the bar and puts an OrdersFragment into content_layout.
 */
package com.valbeno.activity;

import com.valbeno.R;
import com.valbeno.fragment.OrdersFragment;

/**
 * Lists the user's orders in tabs.
 */
public class OrdersActivity extends FragmentHostActivity {

    @Override
    public void initView() {
        super.initView();
        mTitleText.setText("我的订单");

        replaceFragment(R.id.content_layout, OrdersFragment.newInstance());
    }
}
