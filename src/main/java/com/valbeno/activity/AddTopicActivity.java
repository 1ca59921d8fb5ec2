/*
 * Posts a new topic: the category id and article id come from the launching intent, and title and
 * content are sent through ArticleRequest. On status 0 it posts an ActionEvent "topic" on EventBus
 * and closes the screen. The mPosting flag is set when a request is sent and cleared in the
 * handler's onFinish, so the submit button works again after any answer, accepted or not.
 */
package com.valbeno.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.library.utils.GsonUtils;
import com.common.library.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.api.BaseResponse;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.ArticleRequest;
import com.valbeno.event.ActionEvent;

import de.greenrobot.event.EventBus;

public class AddTopicActivity extends BSActivity implements View.OnClickListener {

    protected static final String TAG = AddTopicActivity.class.getSimpleName();

    private EditText mTitleEdit;

    private EditText mContentEdit;

    /**
     * Read from the "cat_id" extra; 0 when the extra is absent.
     */
    private int mCatId;

    /**
     * Read from the "article_id" extra; 0 when the extra is absent.
     */
    private int mArticleId;

    private AsyncHttpResponseHandler mAddResponseHandler;

    /** Set while a topic is being sent, so a second tap does not post it twice. */
    private boolean mPosting;

    /*
     * Request
     */
    private final ArticleRequest mArticleRequest = new ArticleRequest();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_topic);

        initData();
        initView();
    }

    @Override
    public void initData() {
        super.initData();

        mAddResponseHandler = new BaseResponseHandler(this) {

            @Override
            public void onSuccess(String content) {
                BaseResponse response = GsonUtils.fromJson(content, BaseResponse.class);
                ToastUtils.showToast(AddTopicActivity.this, response.message);
                // On refusal the server's message is still shown, and the screen stays open so the
                // user can try again.
                if (response.status == 0) {
                    EventBus.getDefault().post(new ActionEvent("topic"));
                    AddTopicActivity.this.finish();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after the request ends either way, so the guard is released
                // whether the post succeeded or failed.
                mPosting = false;
            }

        };

        Intent intent = getIntent();
        mArticleId = intent.getIntExtra("article_id", 0);
        mCatId = intent.getIntExtra("cat_id", 0);
    }

    @Override
    public void initView() {
        super.initView();
        mTitleText.setText("发帖");

        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.more_button).setVisibility(View.INVISIBLE);

        mTitleEdit = (EditText) findViewById(R.id.title_edit);
        mContentEdit = (EditText) findViewById(R.id.content_edit);

        TextView button = (TextView) findViewById(R.id.title);
        button.setText("提交");
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_button:
            onBackPressed();
            break;
        case R.id.title:
            String title = mTitleEdit.getText().toString();
            String content = mContentEdit.getText().toString();

            // Title and content are sent as typed; no emptiness check is done here. A tap while
            // the topic is being sent is ignored.
            if (!mPosting) {
                mPosting = true;
                mArticleRequest.articleAddArticle(mCatId, mArticleId, title, content, mAddResponseHandler);
            }

            break;
        }
    }

}
