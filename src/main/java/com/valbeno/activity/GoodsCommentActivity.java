/*
 * Lets the user rate and review a goods item from an order; both are taken from the application's
 * messager. Submitting sends the text and the star rating cut to an int. On status 0 it posts an
 * ActionEvent "goods_comment" carrying the goods id on EventBus and closes; on any other status it
 * only shows the server's message.
 */
package com.valbeno.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.library.utils.GsonUtils;
import com.common.library.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.api.BaseResponse;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.UserRequest;
import com.valbeno.api.app.model.Goods;
import com.valbeno.api.app.model.Order;
import com.valbeno.app.BSApplication;
import com.valbeno.event.ActionEvent;

import de.greenrobot.event.EventBus;

public class GoodsCommentActivity extends BSActivity implements View.OnClickListener,
		RatingBar.OnRatingBarChangeListener {

	protected static final String TAG = GoodsCommentActivity.class.getSimpleName();

	private RatingBar mStartBar;
	private TextView mLabelText;
	private TextView mAmountText;

	private EditText mContentEdit;

	private final UserRequest mUserRequest = new UserRequest();

	private AsyncHttpResponseHandler mGoodsCommentResponseHandler;

	private ImageView mImage;
	private TextView mTextText;

	private Goods mGoods;
	private Order mOrder;

	/**
	 * Holds the latest bar value from onRatingChanged. It is cast to int when sent, so 4.5 becomes
	 * 4.
	 */
	private float mRating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_comment);

		initData();
		initView();
	}

	@Override
	public void initData() {
		super.initData();

		// Both entries are read without removing them, so a recreated screen (after a rotation)
		// finds them again.
		mGoods = (Goods) BSApplication.getInstance().getMessager().get("goods");
		mOrder = (Order) BSApplication.getInstance().getMessager().get("order");

		mGoodsCommentResponseHandler = new BaseResponseHandler(this) {
			@Override
			public void onSuccess(String content) {
				BaseResponse response = GsonUtils.fromJson(content, BaseResponse.class);
				ToastUtils.showToast(GoodsCommentActivity.this, response.message);
				// Only an accepted comment notifies listeners and closes the screen; a refused one
				// leaves the form open for another try.
				if (response.status == 0) {
					ActionEvent event = new ActionEvent("goods_comment");
					event.mData = String.valueOf(mGoods.goods_id);
					EventBus.getDefault().post(event);
					finish();
				}
			}
		};
	}

	@Override
	public void initView() {
		super.initView();

		mTitleText.setText("购物评价");
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.more_button).setVisibility(View.INVISIBLE);

		mContentEdit = (EditText) findViewById(R.id.content_edit);

		mImage = (ImageView) findViewById(R.id.image);
		mTextText = (TextView) findViewById(R.id.text);
		mLabelText = (TextView) findViewById(R.id.price);
		mAmountText = (TextView) findViewById(R.id.amount);

		displayImage(AppRequest.getImage(mGoods.goods_thumb), mImage);
		mTextText.setText(mGoods.goods_name);
		mLabelText.setText("");
		mAmountText.setText("");

		View titleStart = findViewById(R.id.title_star);
		TextView titleText = (TextView) titleStart.findViewById(R.id.title);
		titleText.setText("评价:");
		mStartBar = (RatingBar) titleStart.findViewById(R.id.rating);
		mStartBar.setRating(5);
		// the listener is attached afterwards, so keep the initial rating in sync
		mRating = mStartBar.getRating();
		mStartBar.setOnRatingBarChangeListener(this);

		TextView button = (TextView) findViewById(R.id.button_layout).findViewById(R.id.title);
		button.setText("提交");
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			onBackPressed();
			break;

		// The submit button is the R.id.title view inside button_layout. The title in title_star
		// shares this id but has no click listener, so only submit reaches this case.
		case R.id.title:
			String content = mContentEdit.getText().toString();
			mUserRequest
					.userAddComment(0, mGoods.goods_id, mOrder.order_id, content, (int) mRating, mGoodsCommentResponseHandler);
			break;
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// Every change is stored, whether it comes from the user or from code.
		mRating = rating;
	}
}
