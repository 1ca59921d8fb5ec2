/*
 * Reads an order status from the intent, picks the title bar text for it, and shows an
 * OrderListFragment for that status.
 */
package com.valbeno.activity;

import com.valbeno.R;
import com.valbeno.fragment.OrderListFragment;

/**
 * Lists the orders of one status: 100 unpaid, 103 to receive, 105 refunding.
 */
public class OrderListActivity extends FragmentHostActivity {

    private int mStatus;

    @Override
    public void initData() {
        super.initData();
        // When the intent has no "status", the status is 0, which gets the default title.
        mStatus = getIntent().getIntExtra("status", 0);
    }

    @Override
    public void initView() {
        super.initView();
        switch (mStatus) {
        case 100:
            mTitleText.setText("未付款");
            break;
        case 103:
            mTitleText.setText("待收货");
            break;
        case 105:
            mTitleText.setText("退款");
            break;
        default:
            // Any other status, 0 included, gets the general orders title; the fragment still
            // receives the raw status.
            mTitleText.setText("我的订单");
            break;
        }

        replaceFragment(R.id.content_layout, OrderListFragment.newInstance(mStatus));
    }
}
