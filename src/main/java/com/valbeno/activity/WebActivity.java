/*
 * Hosts a WebView titled and loaded from the launching intent's extras, with a back button that
 * behaves like the system back key.
 */
package com.valbeno.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valbeno.R;

/**
 * Shows the page at "url" under the title "title"; links open in the same view.
 */
public class WebActivity extends BSActivity implements View.OnClickListener {

    protected static final String TAG = WebActivity.class.getSimpleName();

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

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
        mTitleText.setText(getIntent().getStringExtra("title"));

        findViewById(R.id.back_button).setOnClickListener(this);

        mWebView = (WebView) findViewById(R.id.web);
        // Without a WebViewClient, WebView hands link clicks to another app; a plain client keeps
        // navigation inside this view.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("url"));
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
