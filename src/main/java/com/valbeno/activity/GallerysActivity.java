/*
 * Shows the gallery list fragment for the gid and goods_id given in the intent, next to a cart
 * button with a count badge. initData reads both extras before initView builds the fragment from
 * them. onResume reloads the stored "car_goods_list" every time the screen returns, so the badge
 * follows cart changes made while it was hidden.
 */
package com.valbeno.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.library.utils.ListUtils;
import com.common.library.utils.PreferencesUtils;
import com.valbeno.R;
import com.valbeno.api.app.model.GoodsCarList;
import com.valbeno.fragment.GallerysFragment;

public class GallerysActivity extends BSActivity implements
		View.OnClickListener {
	protected static final String TAG = GallerysActivity.class.getSimpleName();

	private ViewGroup mCarButton;
	private TextView mMessageText;

	private int gid = -1;

	private int goods_id = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallerys);

		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onResume runs after onCreate, so mMessageText is already bound when the badge is set
		// here.
		GoodsCarList goodsCarList = (GoodsCarList) PreferencesUtils.getObject(
				this, "car_goods_list", GoodsCarList.class);
		// A missing stored object counts as zero. For example, three stored items show "3", while
		// zero hides the badge.
		int count = goodsCarList == null ? 0
				: ListUtils.getSize(goodsCarList.list);
		if (count > 0) {
			mMessageText.setVisibility(View.VISIBLE);
			mMessageText.setText(String.valueOf(count));
		} else {
			// INVISIBLE rather than GONE keeps the badge's space in the layout.
			mMessageText.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void initData() {
		super.initData();

		// -1 marks an absent extra, matching the fields' initial values.
		gid = getIntent().getIntExtra("gid", -1);
		goods_id = getIntent().getIntExtra("goods_id", -1);
	}

	@Override
	public void initView() {
		super.initView();
		mTitleText.setText("任性女神");
		mMessageText = (TextView) findViewById(R.id.message_text);
		findViewById(R.id.back_button).setOnClickListener(this);
		mCarButton = (ViewGroup) findViewById(R.id.car_button);
		mCarButton.setOnClickListener(this);

		// The fragment takes goods_id first, then gid.
		replaceFragment(R.id.content_layout,
				GallerysFragment.newInstance(goods_id, gid));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			onBackPressed();
			break;

		case R.id.car_button:
			startActivity(new Intent(this, GoodsCarActivity.class));
			break;

		default:
			break;
		}
	}
}
