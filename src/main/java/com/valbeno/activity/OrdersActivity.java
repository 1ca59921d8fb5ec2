package com.valbeno.activity;

import android.os.Bundle;
import android.view.View;

import com.valbeno.R;
import com.valbeno.fragment.OrdersFragment;

/**
 * Lists the user's orders in tabs.
 */
public class OrdersActivity extends BSActivity implements View.OnClickListener {

    protected static final String TAG = OrdersActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        initData();
        initView();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();
        mTitleText.setText("我的订单");

        findViewById(R.id.back_button).setOnClickListener(this);

        replaceFragment(R.id.content_layout, OrdersFragment.newInstance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_button:
            onBackPressed();
            break;
        }
    }

}
