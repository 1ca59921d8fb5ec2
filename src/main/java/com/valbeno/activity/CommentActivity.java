/*
 * Shows the comments on one goods item. onCreate loads the layout; initData builds the row adapter
 * over mDatas and the response handler; initView binds the list and sends one request. A reply
 * with status 0 appends its comments to mDatas and refreshes the adapter. Any other status shows
 * the server's message as a toast.
 */
package com.valbeno.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.library.utils.GsonUtils;
import com.common.library.utils.ToastUtils;
import com.common.library.widget.SimpleArrayAdapter;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.UserRequest;
import com.valbeno.api.app.model.Comment;
import com.valbeno.api.app.response.CommentListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the comments on one goods item ("goods_id").
 */
public class CommentActivity extends BSActivity implements View.OnClickListener {

    protected static final String TAG = CommentActivity.class.getSimpleName();

    /**
     * Page size asked of the server.
     */
    private static final int NUM = 10;

    /**
     * Taken from "goods_id", and 0 when the extra is absent.
     */
    private int mGoodsId;

    /**
     * The adapter reads this list directly, so appended items show after notifyDataSetChanged.
     */
    private final List<Comment> mDatas = new ArrayList<Comment>();

    private SimpleArrayAdapter<Comment> mAdapter;

    private AsyncHttpResponseHandler mCommentResponseHandler;

    /*
     * Request
     */
    private final UserRequest mUserRequest = new UserRequest();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_comment);

        // initData must run first, because initView hands the mAdapter and the handler it creates
        // to the list and the request.
        initData();
        initView();
    }

    @Override
    public void initData() {
        super.initData();

        mGoodsId = getIntent().getIntExtra("goods_id", 0);

        // Resource 0 is never inflated here, because getView is overridden and inflates
        // layout_comment itself.
        mAdapter = new SimpleArrayAdapter<Comment>(this, 0, mDatas) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row is inflated only when no recycled view is passed in; a recycled row gets
                // all four fields set again below, so no old comment shows through.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.layout_comment, null);
                }
                Comment comment = getItem(position);
                // The avatar URL is built from the commenter's user id and drawn with the rounded
                // options.
                displayImage(AppRequest.getUserThum(comment.user_id),
                        (ImageView) convertView.findViewById(R.id.image), mRoundOptions);
                ((TextView) convertView.findViewById(R.id.name)).setText(comment.username);
                ((TextView) convertView.findViewById(R.id.text)).setText(comment.content);
                ((RelativeTimeTextView) convertView.findViewById(R.id.time_text)).setReferenceTime(comment.add_time);
                return convertView;
            }
        };

        /*
         * Handler
         */
        mCommentResponseHandler = new BaseResponseHandler(this) {

            @Override
            public void onSuccess(String content) {
                CommentListResponse response = GsonUtils.fromJson(content, CommentListResponse.class);
                if (response.status == 0) {
                    // Appends and does not replace.
                    mDatas.addAll(response.list);
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToast(CommentActivity.this, response.message);
                }
            }

        };
    }

    @Override
    public void initView() {
        super.initView();
        mTitleText.setText("商品评价");

        findViewById(R.id.back_button).setOnClickListener(this);

        ((ListView) findViewById(R.id.comment_list)).setAdapter(mAdapter);

        // The first page only (type 0: goods comments).
        mUserRequest.userCommentList(NUM, 1, 0, mGoodsId, mCommentResponseHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The back button acts like the system back key.
        case R.id.back_button:
            onBackPressed();
            break;
        }
    }

}
