package com.valbeno.activity;

import android.os.Bundle;
import android.view.View;

import com.valbeno.R;

/**
 * A screen showing one fragment in content_layout under a title bar with a back button.
 */
public abstract class FragmentHostActivity extends BSActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        initData();
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.back_button).setOnClickListener(this);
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
