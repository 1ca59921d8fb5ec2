/*
 * Shows the comment thread of one article in a ConsultationFragment, with an input box for sending
 * a new comment through UserRequest. On status 0 the box is cleared and an ActionEvent "comment"
 * is posted on EventBus. An incoming ActionEvent "user" fills the box with a reply prefix naming
 * that user.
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
import com.valbeno.fragment.ConsultationFragment;

import de.greenrobot.event.EventBus;

public class ConsultationActivity extends BSActivity implements View.OnClickListener {

    protected static final String TAG = ConsultationActivity.class.getSimpleName();

    private int mArticleId;

    private EditText mEditText;

    private AsyncHttpResponseHandler mEditResponseHandler;

    /*
     * Request
     */
    private final UserRequest mUserRequest = new UserRequest();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation);

        initData();
        initView();
    }

    @Override
    public void initData() {
        super.initData();

        // The "article_id" extra, 0 when absent, is used both for the fragment and for the comment
        // request.
        mArticleId = getIntent().getIntExtra("article_id", 0);

        /*
         * Handler
         */
        mEditResponseHandler = new BaseResponseHandler(this) {

            @Override
            public void onSuccess(String content) {
                BaseResponse response = GsonUtils.fromJson(content, BaseResponse.class);
                // The input is cleared only on success, so refused text stays in the box for
                // another try.
                if (response.status == 0) {
                    mEditText.setText("");
                    EventBus.getDefault().post(new ActionEvent("comment"));
                }
                // The server's message is shown for success and for refusal alike.
                ToastUtils.showToast(ConsultationActivity.this, response.message);
            }

        };
    }

    @Override
    public void initView() {
        super.initView();
        mTitleText.setText(getIntent().getStringExtra("article_title"));

        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.more_button).setOnClickListener(this);

        findViewById(R.id.button).setOnClickListener(this);
        mEditText = (EditText) findViewById(R.id.edit);

        replaceFragment(R.id.content_layout, //
                ConsultationFragment.newInstance(mArticleId));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_button:
            onBackPressed();
            break;
        case R.id.button:
            String content = mEditText.getText().toString();
            // The content is sent as typed, with no check for empty text.
            mUserRequest.userAddComment(1, mArticleId, content, mEditResponseHandler);
            break;
        }
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof ActionEvent) {
            ActionEvent action = (ActionEvent) event;
            if (action.mAction.equals("user")) {
                // %1$s is replaced by the event's mData.
                mEditText.setText(String.format("对%1$s说：", action.mData));
            }
        }
    }

}
