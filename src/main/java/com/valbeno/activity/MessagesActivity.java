package com.valbeno.activity;

import android.os.Bundle;
import android.view.View;

import com.valbeno.R;
import com.valbeno.fragment.MessagesFragment;

/**
 * Lists the system messages.
 */
public class MessagesActivity extends BSActivity implements View.OnClickListener {

    protected static final String TAG = MessagesActivity.class.getSimpleName();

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
        mTitleText.setText("系统消息");

        findViewById(R.id.back_button).setOnClickListener(this);

        replaceFragment(R.id.content_layout, MessagesFragment.newInstance());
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
