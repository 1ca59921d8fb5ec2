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
        // Set before initData and initView, since initView looks up views in this layout.
        setContentView(getLayoutId());

        // Data first, because subclasses' initView uses what their initData reads.
        initData();
        initView();
    }

    /** The layout: a title bar with title_text and back_button, and content_layout. */
    protected int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    public void initView() {
        super.initView();
        // back_button must exist in the layout that getLayoutId returns.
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
