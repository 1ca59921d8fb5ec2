/*
 * Shows an ArticleListFragment for the category given in the intent. The title depends on the
 * "consultation" flag unless a non-empty "cat_name" extra replaces it.
 */
package com.valbeno.activity;

import android.os.Bundle;
import android.view.View;

import com.valbeno.R;
import com.valbeno.fragment.ArticleListFragment;

public class ArticleListActivity extends BSActivity implements View.OnClickListener {

    protected static final String TAG = ArticleListActivity.class.getSimpleName();

    private boolean mIsConsultation = false;

    private String mCatName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);

        initData();
        initView();
    }

    @Override
    public void initData() {
        super.initData();
        mIsConsultation = getIntent().getBooleanExtra("consultation", false);
        mCatName = getIntent().getStringExtra("cat_name");
    }

    @Override
    public void initView() {
        super.initView();
        // The consultation flag chooses between two fixed titles.
        if (mIsConsultation == true) {
            mTitleText.setText("咨询一览");
        } else {
            mTitleText.setText("资讯一览");
        }
        // A non-empty category name always wins over the fixed title; a missing or empty name
        // keeps it.
        if (mCatName != null && !mCatName.equals("")) {
            mTitleText.setText(mCatName);
        }

        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.more_button).setOnClickListener(this);

        // The fragment reads "cat_id" (default 0) and "consultation" straight from the intent
        // again.
        replaceFragment(R.id.content_layout, //
                ArticleListFragment.newInstance(//
                        getIntent().getIntExtra("cat_id", 0), //
                        getIntent().getBooleanExtra("consultation", false)));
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
