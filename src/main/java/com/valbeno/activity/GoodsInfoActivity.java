/*
 * Shows one product's detail screen by placing a GoodsInfoFragment, built from the "goods_id"
 * intent extra, into content_layout. initView also sets the title, wires the buttons and runs
 * updateUnread. updateUnread reads the cart list saved in preferences under "car_goods_list" and
 * shows its size on the unread badge.
 */
package com.valbeno.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.library.utils.PreferencesUtils;
import com.valbeno.R;
import com.valbeno.api.app.model.GoodsCarList;
import com.valbeno.fragment.GoodsInfoFragment;

public class GoodsInfoActivity extends BSActivity implements View.OnClickListener {
    protected static final String TAG = GoodsInfoActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_info);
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
        mTitleText.setText("商品详情");
        findViewById(R.id.back_button).setOnClickListener(this);
        // more_button gets this listener, but onClick has no case for it, so a tap reaches the
        // default branch and does nothing.
        findViewById(R.id.more_button).setOnClickListener(this);
        findViewById(R.id.buycar).setOnClickListener(this);
        // A missing "goods_id" extra yields 0, which is passed to the fragment unchanged.
        replaceFragment(R.id.content_layout, GoodsInfoFragment.newInstance(getIntent().getIntExtra("goods_id", 0)));
        updateUnread();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.buycar:
                Intent goodscarIntent = new Intent(this, GoodsCarActivity.class);
                startActivity(goodscarIntent);
                break;
            default:
                break;
        }
    }
    //设置商品信息未读
    public void updateUnread(){
        try {
            GoodsCarList car_goods_list = (GoodsCarList) PreferencesUtils.getObject(this,"car_goods_list",GoodsCarList.class);
            // An absent object, a null inner list or an empty list all hide the badge in the else
            // branch rather than showing "0".
            if (car_goods_list != null && car_goods_list.list != null && car_goods_list.list.size() > 0){
                int count = car_goods_list.list.size();
                View unread = findViewById(R.id.unread);
                unread.setVisibility(View.VISIBLE);
                // Caps the badge text: 7 items show "7", while 150 items show "99+".
                String s = count > 99 ? "99+" : String.valueOf(count);
                ((TextView) findViewById(R.id.unread)).setText(s);
            }else {
                View unread = findViewById(R.id.unread);
                unread.setVisibility(View.GONE);
            }
        }catch (Exception e){
        }
    }
}
