package com.valbeno.activity;

import android.os.Bundle;
import android.view.View;

import com.valbeno.R;
import com.valbeno.fragment.GoodsCarFragment;

/**
 * The shopping cart; its fragment takes over the title bar's more_button as the "编辑" toggle.
 */
public class GoodsCarActivity extends BSActivity implements View.OnClickListener {

    protected static final String TAG = GoodsCarActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_car);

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
        mTitleText.setText("购物车");

        findViewById(R.id.back_button).setOnClickListener(this);

        replaceFragment(R.id.content_layout, GoodsCarFragment.newInstance());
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
