package com.valbeno.activity;

import android.os.Bundle;
import android.view.View;

import com.valbeno.R;
import com.valbeno.fragment.OrderCommentFragment;

/**
 * Rates the order put in the messager under "order".
 */
public class OrderCommentActivity extends BSActivity implements View.OnClickListener {

    protected static final String TAG = OrderCommentActivity.class.getSimpleName();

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
        mTitleText.setText("订单评价");

        findViewById(R.id.back_button).setOnClickListener(this);

        replaceFragment(R.id.content_layout, OrderCommentFragment.newInstance());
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
