/*
 * Reads an article id and an optional title from the intent, titles the bar, and shows an
 * ArticleDetailFragment for that id.
 */
package com.valbeno.activity;

import android.text.TextUtils;

import com.valbeno.R;
import com.valbeno.fragment.ArticleDetailFragment;

/**
 * Shows one article; the title comes from "article_title" (Settings' "关于公司" passes none).
 */
public class ArticleDetailActivity extends FragmentHostActivity {

    private int mArticleId;

    private String mArticleTitle;

    @Override
    public void initData() {
        super.initData();
        // When the intent has no "article_id", the id is 0.
        mArticleId = getIntent().getIntExtra("article_id", 0);
        mArticleTitle = getIntent().getStringExtra("article_title");
    }

    @Override
    public void initView() {
        super.initView();
        // A null or empty title falls back to the default text.
        mTitleText.setText(TextUtils.isEmpty(mArticleTitle) ? "资讯详情" : mArticleTitle);

        replaceFragment(R.id.content_layout, ArticleDetailFragment.newInstance(mArticleId));
    }
}
