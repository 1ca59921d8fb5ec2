package com.valbeno.activity;

import android.os.Bundle;
import android.view.View;

import com.valbeno.R;
import com.valbeno.fragment.TopicsListFragment;

/**
 * Lists the forum topics of one category, all or followed.
 */
public class TopicsListActivity extends BSActivity implements View.OnClickListener {

    protected static final String TAG = TopicsListActivity.class.getSimpleName();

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
        mTitleText.setText(getIntent().getStringExtra("cat_name"));

        findViewById(R.id.back_button).setOnClickListener(this);

        replaceFragment(R.id.content_layout, TopicsListFragment.newInstance(getIntent().getIntExtra("cat_id", 0)));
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
