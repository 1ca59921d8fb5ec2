/*
 * Shows a fixed user-profile list of six rows built in initData, with pull-to-refresh turned off
 * and an update() that loads nothing. Each DataHolder's type selects both the ListView view type
 * and the layout inflated by ViewHolder, so rows of one kind are only ever recycled into rows of
 * the same kind. The anonymous adapter creates a ViewHolder for a new row, which tags itself onto
 * the view, and reuses that tag when the ListView hands back a recycled view.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.library.fragment.PullToRefreshFragment;
import com.common.library.widget.SimpleArrayAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valbeno.R;
import com.valbeno.activity.BSActivity;

public class UserFragment extends PullToRefreshFragment<UserFragment.DataHolder,ListView> implements View.OnClickListener{
	private BSActivity mBsActivity;

	/**
	 * @return a new instance of Fragment
	 */
	public static UserFragment newInstance(){
		UserFragment instance = new UserFragment();
		Bundle args = new Bundle();
		instance.setArguments(args);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Set before inflating so the base class sees the mode as DISABLED and the list cannot be
        // pulled.
        mPullResfreshMode=PullToRefreshBase.Mode.DISABLED;
		return inflater.inflate(R.layout.fragment_user,container, false);
	}

    @Override
    public void update() {

    }
    
    @Override
    public void initData(Activity activity) {
        // The base initData runs first, then the activity is kept for the row inflaters and the
        // adapter is built over mDatas.
        super.initData(activity);
        mBsActivity=(BSActivity) activity;

		mAdapter = new SimpleArrayAdapter<UserFragment.DataHolder>(activity, 0, mDatas) {

			@Override
			public int getItemViewType(int position) {
				// The row's mType is the view type, so it must stay in 0 to 3, below the count
				// returned by getViewTypeCount.
				return mDatas.get(position).mType;
			}

			@Override
			public int getViewTypeCount() {
				return 4;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				DataHolder dataHolder = getItem(position);
				ViewHolder holder;
				// A null convertView needs a new holder that inflates the layout for this row's
				// type; otherwise the view is a recycled one of the same type and its holder comes
				// back from the tag.
				if (null == convertView) {

					holder = new ViewHolder(dataHolder);
					convertView = holder.mConvertView;
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.handleView(position, convertView, parent);
				return convertView;
			}
		} ;

		// Row order: header (type 0), label (1), orders row with icon (2), divider (3), points row
		// with icon (2), divider (3); for example position 2 inflates layout_image_title_arrow.
		DataHolder dateHolder=new DataHolder(0);
		dateHolder.mTitle="黑痘妹子";
		dateHolder.mLabel="欢迎来到【任性】商城";
		
		mDatas.add(dateHolder);
		
		dateHolder=new DataHolder(1);
		mDatas.add(dateHolder);
		
		dateHolder=new DataHolder(2);
		dateHolder.mImageRes = R.drawable.bs_icon_order;
		dateHolder.mTitle="我的订单";
		dateHolder.mLabel="查看全部订单";
		mDatas.add(dateHolder);

		dateHolder=new DataHolder(3);
		mDatas.add(dateHolder);

		dateHolder=new DataHolder(2);
		dateHolder.mImageRes = R.drawable.bs_icon_remark;
		dateHolder.mTitle="积分记录";
		dateHolder.mLabel="2000 积分";
		mDatas.add(dateHolder);

		dateHolder=new DataHolder(3);
		mDatas.add(dateHolder);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		DataHolder dataHolder=mDatas.get(position);
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Picks and inflates a layout from the row's type when built, then binds a row by position
	 * each time the adapter reuses it.
	 */
	class ViewHolder{
		View mConvertView;
		public ImageView mIconImage;
		public TextView mTitleText;
		public TextView mLabelText;

		public ViewHolder(DataHolder dataHolder) {
			switch (dataHolder.mType) {
			case 0:
				createHeader(dataHolder);
				break;
			case 1:
				createLabel(dataHolder);
				break;
			case 2:
				createIconLabel(dataHolder);
				break;
			case 3:
				createDivider(dataHolder);
				break;
			}

			// Stores the holder on its view so getView can fetch it back from a recycled row; a
			// type outside 0 to 3 leaves mConvertView null and this call throws.
			mConvertView.setTag(this);
		}

		public void handleView(int position,View view,ViewGroup parent){
			// Reads the row from mDatas by position, not from the row given to the constructor,
			// because a recycled view may now show a different row.
			DataHolder dataHolder=mDatas.get(position);
			switch (dataHolder.mType) {
			case 0:
				handleHeader(dataHolder,position);
				break;
			case 1:
				handleLabel(dataHolder,position);
				break;
			case 2:
				handleIconLabel(dataHolder,position);
				break;
			case 3:
				handleDivider(dataHolder,position);
				break;
			}
		}
		
		private void createHeader(DataHolder dataHolder) {
			// Inflated with no parent, so the list layout params are set by hand: full width,
			// height wrapping the content.
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_user_header,null);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(layoutParams);
			mConvertView.setBackgroundColor(Color.parseColor("#ffffff"));
		}

		private void createLabel(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_user_label,null);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(layoutParams);
		}

		private void createIconLabel(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_image_title_arrow,null);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(layoutParams);
			mConvertView.setBackgroundColor(Color.parseColor("#ffffff"));
		}

		private void createDivider(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_divider,null);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(layoutParams);
		}
		
		private void handleHeader(DataHolder dataHolder,int position){
		}
		
		private void handleLabel(DataHolder dataHolder,int position){
		}
		
		private void handleIconLabel(DataHolder dataHolder,int position){
		}
		
		private void handleDivider(DataHolder dataHolder,int position){
		}
	}

	/**
	 * One list row; mType picks header 0, label 1, icon row 2 or divider 3, and the remaining
	 * fields are only filled for the rows that use them.
	 */
	class DataHolder{
		int mType;
	    public int mImageRes;
		public String mImage;
		public String mTitle;
		public String mLabel;

	    public DataHolder(int type) {
	    	mType=type;
		}
	}

}
