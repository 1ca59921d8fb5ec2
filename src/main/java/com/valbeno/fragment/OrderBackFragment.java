/*
 * Shows a return-request form for one order as a list of rows, and sends it to the server when the
 * button row is tapped. initData reads the order from the application's messager, builds the fixed
 * row list and the adapter, and creates the handler that shows the server's reply. Each row is a
 * DataHolder whose type picks one of five layouts, and a ViewHolder attached to a recycled view
 * binds that row to its widgets. The name and phone text is copied into their DataHolders as it is
 * typed. The description is read straight from its EditText, which is found through a map keyed by
 * row title and filled during binding.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.library.fragment.PullToRefreshFragment;
import com.common.library.utils.GsonUtils;
import com.common.library.utils.ToastUtils;
import com.common.library.widget.SimpleArrayAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valbeno.R;
import com.valbeno.activity.BSActivity;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.MessageRequest;
import com.valbeno.api.app.model.Goods;
import com.valbeno.api.app.model.Order;
import com.valbeno.api.app.response.AdInfoResponse;
import com.valbeno.api.app.response.OrderBackResponse;
import com.valbeno.app.BSApplication;

import java.util.HashMap;

public class OrderBackFragment extends PullToRefreshFragment<OrderBackFragment.DataHolder, ListView> {
	/**
	 * Only an empty argument Bundle is attached, since the order is taken from the application's
	 * messager in initData.
	 */
	public static OrderBackFragment newInstance() {
		OrderBackFragment fragment = new OrderBackFragment();
		Bundle extras = new Bundle();
		fragment.setArguments(extras);
		return fragment;
	}
	
	private BSActivity mBsActivity;
	
	private Order mOrder;
	private final MessageRequest mMessageRequest = new MessageRequest();
	private BaseResponseHandler mOrderBackResponseHandler;
	
	/**
	 * The description row gets the multi-line layout while the name and phone rows use the
	 * single-line one.
	 */
	private final DataHolder mContentDataHolder = new DataHolder(TYPE_MULIT_EDIT);
	private final DataHolder mUserDataHolder = new DataHolder(TYPE_EDIT);
	private final DataHolder mMobileDataHolder = new DataHolder(TYPE_EDIT);
	/**
	 * Maps a row title to the EditText last bound for that title. It is filled only in the bind
	 * handlers, so a title has no entry until its row has been drawn.
	 */
	private final HashMap<String, EditText> mEdits = new HashMap<String, EditText>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The form has no data to reload, so the pull gesture is set to DISABLED.
		mPullResfreshMode = PullToRefreshBase.Mode.DISABLED;
		return inflater.inflate(R.layout.fragment_order_back, container,
				false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// FOCUS_BEFORE_DESCENDANTS lets the ListView take focus ahead of the EditText fields
		// inside its rows.
		mPullRefreshView.getRefreshableView().setDescendantFocusability(
				ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		
		update();
	}
	
	@Override
	public void initData(Activity activity) {
		super.initData(activity);
		
		mBsActivity = (BSActivity)activity;
		
		mOrder = (Order) BSApplication.getInstance().getMessager().get("order");
		
		mOrderBackResponseHandler = new BaseResponseHandler(mBsActivity) {
			@Override
			public void onSuccess(String content) {
				OrderBackResponse orderBackResponse = GsonUtils.fromJson(content, OrderBackResponse.class);
				ToastUtils.showToast(mBsActivity, orderBackResponse.message);
				
				// A status of 0 closes the screen. Any other status shows the message and leaves
				// the form open, with its text intact, for another try.
				if (orderBackResponse.status == 0) {
					mBsActivity.finish();
				}
			}
		};
		
		// Only the first item of the order is shown. The list ends up with ten rows at positions 0
		// to 9: goods, then name, phone, description and the button each followed by a divider, so
		// the button sits at position 8.
		DataHolder dataHolder = new DataHolder(TYPE_GOODS);
		dataHolder.mGoods = mOrder.goods_list.get(0);
		mDatas.add(dataHolder);

		mDatas.add(new DataHolder(TYPE_DIVIDER));
		
		mUserDataHolder.mTitle = "联系人：";
		mDatas.add(mUserDataHolder);
		mDatas.add(new DataHolder(TYPE_DIVIDER));
		
		mMobileDataHolder.mTitle = "联系电话：";
		mDatas.add(mMobileDataHolder);
		mDatas.add(new DataHolder(TYPE_DIVIDER));
		
		mContentDataHolder.mTitle = "问题描述：";
		mDatas.add(mContentDataHolder);
		mDatas.add(new DataHolder(TYPE_DIVIDER));
		
		
		DataHolder buttonDataHolder = new DataHolder(TYPE_BUTTON);
		buttonDataHolder.mTitle = "提交";
		mDatas.add(buttonDataHolder);
		mDatas.add(new DataHolder(TYPE_DIVIDER));
		
		mAdapter = new SimpleArrayAdapter<DataHolder>(activity, 0, mDatas) {
			@Override
			public int getItemViewType(int position) {
				// Each row's type is returned directly, so every type value must lie in
				// 0..TYPE_COUNT-1. With five types this is 0 to 4, which lets the ListView hand
				// getView only recycled views of the same type.
				return mDatas.get(position).mType;
			}
			
			@Override
			public int getViewTypeCount() {
				return TYPE_COUNT;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				DataHolder dataHolder = getItem(position);
				ViewHolder viewHolder = null;
				if (convertView == null) {
					// A fresh ViewHolder inflates the layout for this row's type and tags the view
					// with itself, so the else branch can recover it on reuse.
					viewHolder = new ViewHolder(dataHolder);
					convertView = viewHolder.mConvertView;
				} else {
					viewHolder = (ViewHolder)convertView.getTag();
				}
				
				viewHolder.handleView(position, convertView, parent);
				
				return convertView;
			}
		};
	}
	
	@Override
	public void update() {
		
	}
	
	/**
	 * Row types, used both as switch cases and as adapter view-type ids. TYPE_COUNT must stay one
	 * above the largest of them.
	 */
	private static final int TYPE_EDIT = 0;
	private static final int TYPE_DIVIDER = 1;
	private static final int TYPE_GOODS = 2;
	private static final int TYPE_MULIT_EDIT = 3;
	private static final int TYPE_BUTTON = 4;
	private static final int TYPE_COUNT = 5;
	
	class DataHolder {
		/**
		 * Set once at construction. It picks both the layout and the bind handler for the row.
		 */
		int mType;
		public String mTitle;
		/**
		 * For edit rows, holds the text typed so far. It stays null until the field's text first
		 * changes.
		 */
		public String mLabel;
		public Goods mGoods;
		
		public DataHolder(int type) {
			mType = type;
		}
	}
	
	class ViewHolder {
		/**
		 * Only the fields that the row type's layout contains are assigned. The others stay null
		 * for the life of the holder.
		 */
		public TextView mTitleText;
		public EditText mEdit;
		public ImageView mImage;
		public TextView mPriceText;
		public TextView mAmountText;
		/** The edit row this view shows now; what is typed is kept in its mLabel. */
		DataHolder mEditData;
		
		View mConvertView;
		
		public ViewHolder(DataHolder dataHolder) {
			switch (dataHolder.mType) {
			case TYPE_EDIT:
				createEdit(dataHolder);
				break;
			case TYPE_DIVIDER:
				createDivider(dataHolder);
				break;
			case TYPE_GOODS:
				createGoods(dataHolder);
				break;
			case TYPE_MULIT_EDIT:
				createMultiEdit(dataHolder);
				break;
			case TYPE_BUTTON:
				createButton(dataHolder);
				break;
			}
			
			mConvertView.setTag(this);
		}
		
		public void handleView(int position, View convertView, ViewGroup parent) {
			// The row is looked up again by position on every bind, so a reused holder follows
			// whatever row it is drawing now.
			DataHolder dataHolder = mDatas.get(position);
			
			switch (dataHolder.mType) {
			case TYPE_EDIT:
				handleEdit(dataHolder, position);
				break;
			case TYPE_DIVIDER:
				handleDivider(dataHolder, position);
				break;
			case TYPE_GOODS:
				handleGoods(dataHolder, position);
				break;
			case TYPE_MULIT_EDIT:
				handleMulitEdit(dataHolder, position);
				break;
			case TYPE_BUTTON:
				handleButton(dataHolder, position);
				break;
			}
		}
		
		private void createEdit(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_title_edit, null);
			mConvertView.setBackgroundColor(Color.WHITE);
			AbsListView.LayoutParams p = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(p);
			
			mTitleText = (TextView)mConvertView.findViewById(R.id.title);
			mEdit = (EditText)mConvertView.findViewById(R.id.edit);
			// The watcher is attached once per field and writes into mEditData. Rebinding that
			// field to another row therefore redirects later typing to that row without adding a
			// second listener.
			mEdit.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				public void afterTextChanged(Editable s) {
					mEditData.mLabel = s.toString();
				}
			});
		}
		
		private void createDivider(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_divider, null);
			AbsListView.LayoutParams p = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(p);
		}
		
		private void createGoods(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_order_image, null);
			AbsListView.LayoutParams p = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(p);
			mConvertView.setBackgroundColor(Color.WHITE);
			
			mImage = (ImageView)mConvertView.findViewById(R.id.image);
			mTitleText = (TextView)mConvertView.findViewById(R.id.text);
			mPriceText = (TextView)mConvertView.findViewById(R.id.price);
			mAmountText = (TextView)mConvertView.findViewById(R.id.amount);
		}
		
		private void createMultiEdit(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_title_mulit_edit, null);
			mConvertView.setBackgroundColor(Color.WHITE);
			AbsListView.LayoutParams p = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(p);
			
			mTitleText = (TextView)mConvertView.findViewById(R.id.title);
			mEdit = (EditText)mConvertView.findViewById(R.id.edit);
		}
		
		private void createButton(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_button, null);
			AbsListView.LayoutParams p = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(p);
			
			mTitleText = (TextView)mConvertView.findViewById(R.id.title);
		}
		
		private void handleEdit(DataHolder dataHolder, int position) {
			String title = dataHolder.mTitle;
			mTitleText.setText(title);
			// The name and phone rows share one view type, so a recycled field shows the text kept
			// for the row it is bound to now.
			mEditData = dataHolder;
			// mEditData is assigned before setText because setText fires afterTextChanged. The
			// restored text is then written back to this same row, not to the row the field showed
			// before.
			mEdit.setText(dataHolder.mLabel);
			// Both single-line rows put their field here under their own title. A recycled field
			// can therefore sit under two keys, which is why submit reads these two rows' text
			// from their DataHolders.
			mEdits.put(title, mEdit);
		}
		
		private void handleDivider(DataHolder dataHolder, int position) {
			
		}
		
		private void handleGoods(DataHolder dataHolder, int postion) {
			Goods goods = dataHolder.mGoods;
			mBsActivity.displayImage(AppRequest.getImage(goods.goods_thumb), mImage);
			mTitleText.setText(goods.goods_name);
			// For example, a goods_price of 99.00 is shown as ¥99.00.
			mPriceText.setText(String.format("¥%1$s", goods.goods_price));
			mAmountText.setText("数量：");
			// The label text is set first and the quantity appended after it. A goods_number of 2
			// puts 2 right after the label.
			mAmountText.append(String.format("%1$s", goods.goods_number));
		}
		
		/**
		 * This row has no text watcher, so its typed text lives only in the EditText that is
		 * registered here for submit to read.
		 */
		private void handleMulitEdit(DataHolder dataHolder, int position) {
			String title = dataHolder.mTitle;
			mTitleText.setText(title);
			mEdits.put(title, mEdit);
		}
		
		private void handleButton(DataHolder dataHolder, int postion) {
			mTitleText.setText(dataHolder.mTitle);
		}
	}
	
	private void update(AdInfoResponse adInfoResponse) {
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		DataHolder dataHolder = mDatas.get(position);
		
		String title = dataHolder.mTitle;
		// Only the button row carries this title. Divider and goods rows have a null title, so
		// equals is false for them and clicking them does nothing.
		if ("提交".equals(title)) {
			int order_id = mOrder.order_id;
			// The description lookup only succeeds after its row has been bound at least once,
			// since mEdits is filled in the bind handlers; its key must match the title set in
			// initData exactly, colon included. The name and phone are read from their rows,
			// since their fields are recycled between the two.
			EditText descriptionEdit = mEdits.get("问题描述：");
			// With a description of "broken" and phone "123", this gives
			// "description:broken;phone:123". A phone field that was never edited leaves mLabel
			// null, and string concatenation writes it as "null".
			String msg_content = "description:" + descriptionEdit.getText().toString() + ";"
					+ "phone:" + mMobileDataHolder.mLabel;
			String user_name = mUserDataHolder.mLabel;
			// For order_id 42, the message title is the fixed prefix followed by 42.
			String msg_title = "退货申请:" + mOrder.order_id;
			mMessageRequest.messageOrderBack(order_id, user_name,
					msg_title, msg_content,
					mOrderBackResponseHandler);
		}
	}
}
