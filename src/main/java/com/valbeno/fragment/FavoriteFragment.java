/*
 * Lists the user's favorite goods, ten per page, as pairs of a goods row and a divider row, with
 * pull-to-refresh turned off so the list loads when the view is created. update() requests a page,
 * and its handler passes the response to update(GoodsListResponse). That method clears mDatas on a
 * pull-down, stores the server's page number and appends rows. A tap opens the goods detail
 * screen. A long press remembers the row and shows a confirm dialog; confirming calls onClick(),
 * which sends the delete request and removes the goods row and its divider locally without waiting
 * for the reply.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.library.fragment.PullToRefreshFragment;
import com.common.library.utils.GsonUtils;
import com.common.library.utils.ListUtils;
import com.common.library.widget.SimpleArrayAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.activity.BSActivity;
import com.valbeno.activity.GoodsInfoActivity;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.UserRequest;
import com.valbeno.api.app.model.Goods;
import com.valbeno.api.app.model.Page;
import com.valbeno.api.app.response.GoodsListResponse;
import com.valbeno.dialog.ConfirmDialogFragment;

import java.util.List;

public class FavoriteFragment extends
		PullToRefreshFragment<FavoriteFragment.DataHolder, ListView> implements
		AdapterView.OnItemLongClickListener, View.OnClickListener {
	/**
	 * Page size sent with every collection-list request.
	 */
	private static final int NUM = 10;

	private final UserRequest mUserRequest = new UserRequest();

	private BSActivity mBsActivity;

	private AsyncHttpResponseHandler mCollectionListResponseHandler;
	private AsyncHttpResponseHandler mCollectionResponseHandler;

	/**
	 * Current page: update() moves it before the request, and the response then overwrites it with
	 * the page the server reports.
	 */
	private int mPage;
	/**
	 * The mDatas index of the long-pressed goods row, kept for the confirm dialog's callback in
	 * onClick().
	 */
	private int mPosition;

	public static FavoriteFragment newInstance() {
		final FavoriteFragment fragment = new FavoriteFragment();
		final Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Pull gestures are disabled; the list is loaded from onViewCreated().
		mPullResfreshMode = PullToRefreshBase.Mode.DISABLED;
		return inflater.inflate(R.layout.fragment_favorite, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The long-click listener is set on the inner ListView of the pull-to-refresh view.
		mPullRefreshView.getRefreshableView().setOnItemLongClickListener(this);
		update();
	}

	@Override
	public void initData(Activity activity) {
		super.initData(activity);
		mBsActivity = (BSActivity) activity;

		mCollectionListResponseHandler = new BaseResponseHandler(mBsActivity) {
			@Override
			public void onSuccess(String json) {
				GoodsListResponse response = GsonUtils.fromJson(json,
						GoodsListResponse.class);

				update(response);
			}
		};

		// The delete response is ignored, because onClick() has already removed the row locally.
		mCollectionResponseHandler = new BaseResponseHandler(mBsActivity) {
			@Override
			public void onSuccess(String json) {
			}
		};

		mAdapter = new SimpleArrayAdapter<DataHolder>(activity, 0, mDatas) {
			@Override
			public int getItemViewType(int position) {
				return mDatas.get(position).mType;
			}

			@Override
			public int getViewTypeCount() {
				// Two view types: 0 for a goods row, 1 for a divider.
				return 2;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				DataHolder data = getItem(position);
				ViewHolder viewHolder = null;
				// Recycled views come from rows of the same view type, so the tagged holder fits
				// this row.
				if (convertView == null) {
					viewHolder = new ViewHolder(data);
					convertView = viewHolder.mConvertView;
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				viewHolder.handleView(position, convertView, parent);
				return convertView;
			}
		};
	}

	@Override
	public void update() {
		// Example: with mPage at 2, a load-more asks for page 3; a pull-down resets it to 1.
		if (mPullDownOrUp) {
			mPage = 1;
		} else {
			mPage++;
		}

		mUserRequest.userCollectionList(NUM, mPage,
				mCollectionListResponseHandler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final DataHolder dataHolder = mDatas.get(position);
		Goods goods = dataHolder.mGoods;
		// A divider row holds no goods and opens nothing.
		if (goods == null) {
			return;
		}
		startActivity(new Intent(mBsActivity, GoodsInfoActivity.class).putExtra(
				"goods_id", goods.goods_id));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Shifts the list position back by one to index mDatas, so list position 3 refers to
		// mDatas[2]. Returning true consumes the press, so no item click follows.
		mPosition = position - 1;
		// A divider row holds no goods to delete.
		if (mDatas.get(mPosition).mGoods == null) {
			return false;
		}
		showConfirmDialog("提示", "是否删除这条记录？");
		return true;
	}

	@Override
	public void onClick(View v) {
		// Runs when the dialog is confirmed; mPosition points at a goods row, because
		// onItemLongClick skips dividers.
		final DataHolder dataHolder = mDatas.get(mPosition);
		Goods goods = dataHolder.mGoods;
		mUserRequest.userDeleteCollection(goods.goods_id,
				mCollectionResponseHandler);
		// The first remove takes the goods row, the divider behind it shifts into mPosition, and
		// the second remove takes that. Example: [G0, D, G1, D] with mPosition 2 becomes [G0, D].
		mDatas.remove(mPosition);
		mDatas.remove(mPosition);
		mAdapter.notifyDataSetChanged();
	}

	private void showConfirmDialog(String title, String text) {
		FragmentManager manager = mBsActivity.getSupportFragmentManager();
		ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(title,
				text);
		// This fragment's onClick() is the confirm action.
		dialog.setOnConfirmListener(this);
		dialog.show(manager, "confirm");
	}

	private void update(GoodsListResponse response) {
		// A pull-down replaces the list; otherwise the new page is appended to it.
		if (mPullDownOrUp) {
			mDatas.clear();
		}

		Page page = response.page;
		List<Goods> list = response.list;
		int size = ListUtils.getSize(list);
		mPage = page.page;

		// Each goods item adds two rows, so 3 goods add 6 rows, and an empty page adds none.
		for (int i = 0; i < size; i++) {
			DataHolder dataHolder = new DataHolder(0);
			dataHolder.mGoods = list.get(i);
			mDatas.add(dataHolder);

			dataHolder = new DataHolder(1);
			mDatas.add(dataHolder);
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * mGoods is set only for type 0; divider rows (type 1) leave it null, which both click
	 * handlers test.
	 */
	class DataHolder {
		int mType;

		public DataHolder(int type) {
			mType = type;
		}

		public Goods mGoods;
	}

	class ViewHolder {
		View mConvertView;
		public ImageView mImage;
		public TextView mTitleText;
		public TextView mLabelText;
		public TextView mPriceText;
		public TextView mDiscountText;
		public TextView mOrderedText;

		/**
		 * Inflates the layout for the row's type the first time; setTag lets getView reuse this
		 * holder.
		 */
		public ViewHolder(DataHolder data) {
			switch (data.mType) {
			case 0:
				createFavorite(data);
				break;
			case 1:
				createDivider(data);
				break;
			}

			mConvertView.setTag(this);
		}

		public void handleView(int position, View convertView, ViewGroup parent) {
			DataHolder dataHolder = mDatas.get(position);

			switch (dataHolder.mType) {
			case 0:
				handleFavorite(dataHolder, position);
				break;
			case 1:
				handleDivider(dataHolder, position);
				break;
			}
		}

		private void createFavorite(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(
					R.layout.layout_favorite, null);

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(params);

			mImage = (ImageView) mConvertView.findViewById(R.id.image);
			mTitleText = (TextView) mConvertView.findViewById(R.id.title);
			mLabelText = (TextView) mConvertView.findViewById(R.id.text);
			mPriceText = (TextView) mConvertView.findViewById(R.id.price);
			mDiscountText = (TextView) mConvertView.findViewById(R.id.discount);
			mDiscountText.getPaint().setAntiAlias(true);// 抗锯齿
			// The strike-through is added to the paint flags, keeping the anti-alias flag set on the
			// line above.
			mDiscountText.getPaint().setFlags(mDiscountText.getPaint().getFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
			mOrderedText = (TextView) mConvertView.findViewById(R.id.ordered);
		}

		private void createDivider(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(
					R.layout.layout_divider, null);

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(params);
		}

		private void handleFavorite(DataHolder dataHolder, int position) {
			Goods goods = dataHolder.mGoods;
			mBsActivity.displayImage(AppRequest.getImage(goods.goods_thumb),
					mImage);
			mTitleText.setText(goods.goods_name);
			mLabelText.setText(goods.goods_brief);
			// The shop price goes into the plain price view, and the market price into the
			// struck-through discount view.
			mPriceText.setText(goods.shop_price);
			mDiscountText.setText(goods.market_price);
			// monthly_sales is formatted with %d, so it must be an integral value.
			mOrderedText.setText(String.format("已购: %1$d件",
					goods.monthly_sales));
		}

		private void handleDivider(DataHolder dataHolder, int position) {
		}
	}
}
