/*
 * Reads the topic id and title from the launching intent, puts a TopicDetailFragment for that id
 * in the content layout, and sends the edit box's text as a comment through UserRequest when the
 * send button is tapped. onCreate must run initData before initView, because initView builds the
 * fragment from mArticleId, which initData sets. A reply with status 0 clears the box and posts
 * ActionEvent "comment" on the EventBus. An ActionEvent "user" received in onEvent prefills the
 * box with a line addressed to the named user.
 */
package com.valbeno.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.common.library.utils.GsonUtils;
import com.common.library.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.api.BaseResponse;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.UserRequest;
import com.valbeno.event.ActionEvent;
import com.valbeno.fragment.TopicDetailFragment;

import de.greenrobot.event.EventBus;

/**
 * Shows a forum topic with its replies and lets the user add one.
 */
public class TopicDetailActivity extends BSActivity implements View.OnClickListener {

    protected static final String TAG = TopicDetailActivity.class.getSimpleName();

    /**
     * Topic id from the "article_id" extra; 0 when the extra is absent.
     */
    private int mArticleId;

    private EditText mEditText;

    /**
     * Built once in initData and reused by every send tap.
     */
    private AsyncHttpResponseHandler mEditResponseHandler;

    /*
     * Request
     */
    private final UserRequest mUserRequest = new UserRequest();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);

        initData();
        initView();
    }

    @Override
    public void initData() {
        super.initData();

        mArticleId = getIntent().getIntExtra("article_id", 0);

        /*
         * Handler
         */
        mEditResponseHandler = new BaseResponseHandler(this) {

            @Override
            public void onSuccess(String content) {
                BaseResponse response = GsonUtils.fromJson(content, BaseResponse.class);
                // Status 0 means success: only then is the box cleared and ActionEvent "comment"
                // posted to subscribers. The server message is toasted in either case.
                if (response.status == 0) {
                    mEditText.setText("");
                    EventBus.getDefault().post(new ActionEvent("comment"));
                }
                ToastUtils.showToast(TopicDetailActivity.this, response.message);
            }

        };
    }

    @Override
    public void initView() {
        super.initView();
        mTitleText.setText(getIntent().getStringExtra("article_title"));

        findViewById(R.id.back_button).setOnClickListener(this);

        findViewById(R.id.button).setOnClickListener(this);
        mEditText = (EditText) findViewById(R.id.edit);

        replaceFragment(R.id.content_layout, //
                TopicDetailFragment.newInstance(mArticleId));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_button:
            onBackPressed();
            break;
        case R.id.button:
            // mEditText is assigned in initView, which runs before any click can arrive.
            String content = mEditText.getText().toString();
            mUserRequest.userAddComment(1, mArticleId, content, mEditResponseHandler);
            break;
        }
    }

    @Override
    public void onEvent(Object event) {
        // The base class handles every event first; here only ActionEvents with action "user" are
        // used.
        super.onEvent(event);
        if (event instanceof ActionEvent) {
            ActionEvent action = (ActionEvent) event;
            if (action.mAction.equals("user")) {
                // For example, mData "A" fills the box with "对A说：", replacing whatever was typed.
                mEditText.setText(String.format("对%1$s说：", action.mData));
            }
        }
    }

}
