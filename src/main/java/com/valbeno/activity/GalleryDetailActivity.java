/*
 * Shows the gallery detail fragment for the gallery id passed in the intent and lets the user post
 * a comment on that gallery. onCreate runs initData before initView, so the comment response
 * handler exists before any click can use it. The send button passes the typed text, type 3 and
 * the gid to userAddComment. On success the handler clears the field when status is 0, shows the
 * server message and posts a "comment" ActionEvent on the EventBus. A "user" ActionEvent received
 * in onEvent replaces the field with a reply prefix built from the event's data.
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
import com.valbeno.fragment.GalleryDetailFragment;

import de.greenrobot.event.EventBus;

public class GalleryDetailActivity extends BSActivity implements
		View.OnClickListener {
	protected static final String TAG = GalleryDetailActivity.class
			.getSimpleName();

	private final UserRequest mUserRequest = new UserRequest();
	private EditText mEditText;

	private int gid;

	private AsyncHttpResponseHandler mEditResponseHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_detail);

		initData();
		initView();
	}

	@Override
	public void initData() {
		super.initData();

		// 点击确认评论
		mEditResponseHandler = new BaseResponseHandler(this) {
			@Override
			public void onSuccess(String content) {
				BaseResponse response = GsonUtils.fromJson(content,
						BaseResponse.class);

				// Only status 0 clears the draft, so other statuses keep the text for another try.
				// The toast and the event below still fire either way.
				if (response.status == 0) {
					mEditText.setText("");
				}

				ToastUtils.showToast(GalleryDetailActivity.this,
						response.message);

				// The "comment" event is posted whatever the status was.
				ActionEvent actionEvent = new ActionEvent("comment");
				EventBus.getDefault().post(actionEvent);
			}
		};
	}

	@Override
	public void initView() {
		super.initView();
		mTitleText.setText("相册详情");
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.more_button).setOnClickListener(this);

		findViewById(R.id.button).setOnClickListener(this);
		mEditText = (EditText) findViewById(R.id.edit);

		// A missing "gid" extra yields 0, which goes unchanged to both the fragment and later
		// comment requests.
		gid = getIntent().getIntExtra("gid", 0);
		replaceFragment(R.id.content_layout,
				GalleryDetailFragment.newInstance(gid));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			onBackPressed();
			break;
		case R.id.button:
			// The text is sent as typed, with no check for empty input here.
			String content = mEditText.getText().toString();
			// 3: gallery comment type
			mUserRequest.userAddComment(3, gid,
					content, mEditResponseHandler);
			break;
		default:
			break;
		}
	}

	@Override
	public void onEvent(Object event) {
		super.onEvent(event);

		if (event instanceof ActionEvent) {
			ActionEvent actionEvent = (ActionEvent) event;
			if (actionEvent.mAction.equals("user")) {
				// Overwrites anything already typed; the %1$s slot takes the string form of mData.
				mEditText.setText(String.format("对%1$s说：", actionEvent.mData));
			}
		}
	}
}
