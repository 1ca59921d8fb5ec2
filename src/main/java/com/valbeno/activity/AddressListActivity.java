/*
 * After the base view setup, titles the bar and puts an AddressListFragment into content_layout.
 */
package com.valbeno.activity;

import com.valbeno.R;
import com.valbeno.fragment.AddressListFragment;

/**
 * Lists the shipping addresses.
 */
public class AddressListActivity extends FragmentHostActivity {

    @Override
    public void initView() {
        super.initView();
        mTitleText.setText("收货地址");

        replaceFragment(R.id.content_layout, AddressListFragment.newInstance());
    }
}
