package com.valbeno.activity;

import com.valbeno.R;
import com.valbeno.fragment.OrderBackFragment;

/**
 * Requests a return for the order put in the messager under "order".
 */
public class OrderBackActivity extends FragmentHostActivity {

    @Override
    public void initView() {
        super.initView();
        mTitleText.setText("退货申请");

        // No order is passed to the fragment here; the order goes through the messager.
        replaceFragment(R.id.content_layout, OrderBackFragment.newInstance());
    }
}
