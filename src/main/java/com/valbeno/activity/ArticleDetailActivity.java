package com.valbeno.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.valbeno.R;
import com.valbeno.fragment.ArticleDetailFragment;

/**
 * Shows one article; the title comes from "article_title" (Settings' "关于公司" passes none).
 */
public class ArticleDetailActivity extends BSActivity implements View.OnClickListener {

    protected static final String TAG = ArticleDetailActivity.class.getSimpleName();

    private int mArticleId;

    private String mArticleTitle;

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
        mArticleId = getIntent().getIntExtra("article_id", 0);
        mArticleTitle = getIntent().getStringExtra("article_title");
    }

    @Override
    public void initView() {
        super.initView();
        mTitleText.setText(TextUtils.isEmpty(mArticleTitle) ? "资讯详情" : mArticleTitle);

        findViewById(R.id.back_button).setOnClickListener(this);

        replaceFragment(R.id.content_layout, ArticleDetailFragment.newInstance(mArticleId));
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
