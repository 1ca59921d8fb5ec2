/*
 * Lists goods in a fragment chosen by the launching intent and shows a badge with the number of
 * items in the cart. The badge count is read from the object stored in preferences under
 * "car_goods_list". The cart button opens GoodsCarActivity.
 */
package com.valbeno.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.library.utils.ListUtils;
import com.common.library.utils.PreferencesUtils;
import com.valbeno.R;
import com.valbeno.api.app.model.GoodsCarList;
import com.valbeno.fragment.CatGoodsFragment;

public class CatGoodsActivity extends BSActivity implements View.OnClickListener {

    protected static final String TAG = CatGoodsActivity.class.getSimpleName();

    private ViewGroup mCarButton;

    private TextView mMessageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_goods);

        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        int size = 0;
        GoodsCarList carList = (GoodsCarList) PreferencesUtils.getObject(this, "car_goods_list", GoodsCarList.class);
        // No stored cart counts as an empty cart.
        if (carList == null) {
            size = 0;
        } else {
            size = ListUtils.getSize(carList.list);
        }
        // With three items the badge shows "3"; with zero it is made INVISIBLE, which keeps its
        // space in the layout.
        if (size > 0) {
            mMessageText.setVisibility(View.VISIBLE);
            mMessageText.setText(String.valueOf(size));
        } else {
            mMessageText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();
        mTitleText.setText("商品一览");

        mMessageText = (TextView) findViewById(R.id.message_text);

        findViewById(R.id.back_button).setOnClickListener(this);

        findViewById(R.id.car_button).setOnClickListener(this);

        Intent intent = getIntent();
        String key = intent.getStringExtra("key");

        // A non-empty "key" extra selects the key-based fragment; otherwise the fragment is built
        // from "type" and "id", with id defaulting to 0.
        if (TextUtils.isEmpty(key)) {
            int id = intent.getIntExtra("id", 0);
            String type = intent.getStringExtra("type");

            replaceFragment(R.id.content_layout, //
                    CatGoodsFragment.newInstance(type, id));
        } else {
            replaceFragment(R.id.content_layout, //
                    CatGoodsFragment.newInstance(key));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_button:
            onBackPressed();
            break;
        case R.id.car_button:
            startActivity(new Intent(this, GoodsCarActivity.class));
            break;
        }
    }

}
