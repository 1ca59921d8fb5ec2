package com.valbeno.activity;

import com.valbeno.R;
import com.valbeno.fragment.GoodsCarFragment;

/**
 * The shopping cart; its fragment takes over the title bar's more_button as the "编辑" toggle.
 */
public class GoodsCarActivity extends FragmentHostActivity {

    @Override
    protected int getLayoutId() {
        // This layout adds more_button, which the cart fragment uses. It still needs title_text,
        // back_button and content_layout.
        return R.layout.activity_goods_car;
    }

    @Override
    public void initView() {
        super.initView();
        mTitleText.setText("购物车");

        replaceFragment(R.id.content_layout, GoodsCarFragment.newInstance());
    }
}
