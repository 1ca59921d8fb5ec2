/*
 * After the base view setup, titles the bar and puts a MessagesFragment into content_layout.
 */
package com.valbeno.activity;

import com.valbeno.R;
import com.valbeno.fragment.MessagesFragment;

/**
 * Lists the system messages.
 */
public class MessagesActivity extends FragmentHostActivity {

    @Override
    public void initView() {
        super.initView();
        mTitleText.setText("系统消息");

        replaceFragment(R.id.content_layout, MessagesFragment.newInstance());
    }
}
