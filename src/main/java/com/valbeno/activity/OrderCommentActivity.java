package com.valbeno.activity;

import com.valbeno.R;
import com.valbeno.fragment.OrderCommentFragment;

/**
 * Rates the order put in the messager under "order".
 */
public class OrderCommentActivity extends FragmentHostActivity {

    @Override
    public void initView() {
        super.initView();
        mTitleText.setText("订单评价");

        // No order is passed to the fragment here; the order goes through the messager.
        replaceFragment(R.id.content_layout, OrderCommentFragment.newInstance());
    }
}
