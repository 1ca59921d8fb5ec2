package com.valbeno.activity;

import android.os.Bundle;
import android.view.View;

import com.valbeno.R;
import com.valbeno.fragment.OrderBackFragment;

/**
 * Requests a return for the order put in the messager under "order".
 */
public class OrderBackActivity extends BSActivity implements View.OnClickListener {

    protected static final String TAG = OrderBackActivity.class.getSimpleName();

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
        mTitleText.setText("退货申请");

        findViewById(R.id.back_button).setOnClickListener(this);

        replaceFragment(R.id.content_layout, OrderBackFragment.newInstance());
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
