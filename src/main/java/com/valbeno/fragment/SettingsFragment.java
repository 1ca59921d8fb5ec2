/*
 * Builds a settings screen as a fixed list of rows in a ListView with pulling turned off. initData
 * reads the shared Settings and UserInfo from the application and creates one DataHolder per row
 * in display order. It then installs an adapter whose view type is each holder's mType. ViewHolder
 * inflates the layout for a row's type once, then rebinds the title, switch image, label and
 * separator line on every getView. Clicks are dispatched by comparing the row title, so the titles
 * in initData and onItemClick must stay identical. Toggles write back to the shared Settings and
 * persist it, and an "address" ActionEvent refreshes the address label.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.common.library.utils.DataCleanManager;
import com.common.library.utils.ToastUtils;
import com.common.library.widget.SimpleArrayAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valbeno.R;
import com.valbeno.activity.AddressListActivity;
import com.valbeno.activity.ArticleDetailActivity;
import com.valbeno.activity.BSActivity;
import com.valbeno.api.app.model.Settings;
import com.valbeno.api.app.model.UserInfo;
import com.valbeno.app.BSApplication;
import com.valbeno.event.ActionEvent;

import de.greenrobot.event.EventBus;

/**
 * Rows are DataHolder items shown in a ListView; mDatas, mAdapter and mPullResfreshMode are
 * inherited from the base fragment.
 */
public class SettingsFragment extends PullToRefreshFragment<SettingsFragment.DataHolder, ListView> {

	private BSActivity mBsActivity;
	private Settings mSettings;
	private UserInfo mUserInfo;

	/**
	 * Kept so onEvent can update the address row without searching mDatas.
	 */
	DataHolder mAddressDataHolder;
	/**
	 * Kept so the size label can be rewritten after the image cache is cleared.
	 */
	private DataHolder mClearCacheDataHolder;

	public static SettingsFragment newInstance() {
		SettingsFragment fragment = new SettingsFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set before inflating so the list cannot be pulled to refresh.
		mPullResfreshMode = PullToRefreshBase.Mode.DISABLED;
		return inflater
				.inflate(R.layout.fragment_settings, container, false);
	}

	@Override
	public void initData(Activity activity) {
		super.initData(activity);

		// The host activity must be a BSActivity, or this cast throws ClassCastException.
		mBsActivity = (BSActivity) activity;
		// The application's own Settings object, so toggles below change it directly before it is
		// persisted.
		mSettings = BSApplication.getInstance().mSettings;
		mUserInfo = BSApplication.getInstance().mUserInfo;
		mAdapter = new SimpleArrayAdapter<DataHolder>(activity, 0, mDatas) {

			// mType runs from 0 to 4, which fits the count of 5 returned below; adding a row type
			// means raising that count.
			@Override
			public int getItemViewType(int position) {
				return mDatas.get(position).mType;
			}

			@Override
			public int getViewTypeCount() {
				return 5;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				DataHolder data = getItem(position);

				ViewHolder viewHolder;
				View view;
				// ListView only hands back a convertView of the same view type, so its tagged
				// ViewHolder matches this row's layout.
				if (convertView == null) {
					viewHolder = new ViewHolder(data);
					view = viewHolder.mConvertView;
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
					view = convertView;
				}
				// 这里重复设置数据达到数据源和视图一致
				viewHolder.handleView(position, view, parent);

				return view;
			}
		};

		// Row order is: switcher, divider, address label, cache label, switcher, divider, arrow,
		// divider, button; the position in mDatas is the display position.
		DataHolder holder = new DataHolder(DataHolder.TYPE_SWITCHER);
		holder.mTitle = "自动登录";
		holder.mState = mSettings.mAutoLogin;
		mDatas.add(holder);
		
		DataHolder divider = new DataHolder(DataHolder.TYPE_DIVIDER);
		mDatas.add(divider);

		holder = new DataHolder(DataHolder.TYPE_LABEL);
		mAddressDataHolder = holder;
		holder.mTitle = "收货地址";
		holder.mLabel = mUserInfo.address;
		holder.mLine = true;
		mDatas.add(holder);
		
		holder = new DataHolder(DataHolder.TYPE_LABEL);
		mClearCacheDataHolder = holder;
		holder.mTitle = "清空图片缓存";
		// Shows the current size of the image disk cache; any exception while measuring it falls
		// back to "0K".
		try {
			holder.mLabel = DataCleanManager.getFormatSize(DataCleanManager
					.getFolderSize(ImageLoader.getInstance().getDiskCache()
							.getDirectory()));
		} catch (Exception e) {
			holder.mLabel = "0K";
		}
		holder.mLine = true;
		mDatas.add(holder);
		
		holder = new DataHolder(DataHolder.TYPE_SWITCHER);
		holder.mTitle = "隐私保护";
		holder.mState = mSettings.mPrivateProtect;
		mDatas.add(holder);

		divider = new DataHolder(DataHolder.TYPE_DIVIDER);
		mDatas.add(divider);

		holder = new DataHolder(DataHolder.TYPE_ARROW);
		holder.mTitle = "关于公司";
		holder.mLine = true;
		mDatas.add(holder);

		divider = new DataHolder(DataHolder.TYPE_DIVIDER);
		mDatas.add(divider);

		// 特殊按钮
		holder = new DataHolder(DataHolder.TYPE_BUTTON);
		holder.mTitle = "退出登录";
		mDatas.add(holder);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DataHolder dataHolder = mAdapter.getItem(position);
		String title = dataHolder.mTitle;
		// Matches on the title string, so a row whose title is changed only in initData stops
		// reacting to clicks.
		if ("关于公司".equals(title)) {
			Intent intent = new Intent(mBsActivity, ArticleDetailActivity.class);
			intent.putExtra("article_id", 122);
			startActivity(intent);
		} else if ("清空图片缓存".equals(title)) {
			// Clears the disk cache, then measures it again. The toast only shows if that
			// measurement succeeds, but the list is redrawn either way.
			ImageLoader.getInstance().getDiskCache().clear();
			try {
				mClearCacheDataHolder.mLabel = DataCleanManager
						.getFormatSize(DataCleanManager
								.getFolderSize(ImageLoader.getInstance()
										.getDiskCache().getDirectory()));
				ToastUtils.showToast(mBsActivity, "清空图片缓存成功!");
			} catch (Exception e) {
				e.printStackTrace();
			}
			mAdapter.notifyDataSetChanged();
		}else if ("隐私保护".equals(title)) {
			// Flips the row state and the shared setting in one chained assignment. It then
			// persists the settings and redraws the list so the switch image follows.
			mSettings.mPrivateProtect = dataHolder.mState = !dataHolder.mState;
			BSApplication.getInstance().putSettings(mSettings);
			mAdapter.notifyDataSetChanged();
		} else if ("自动登录".equals(title)) {
			mSettings.mAutoLogin = dataHolder.mState = !dataHolder.mState;
			BSApplication.getInstance().putSettings(mSettings);
			mAdapter.notifyDataSetChanged();
		} else if ("退出登录".equals(title)) {
			// The logout event is posted before the host activity finishes.
			EventBus.getDefault().post(new ActionEvent("logout"));
			mBsActivity.finish();
		} else if ("收货地址".equals(title)) {
			Intent intent = new Intent(mBsActivity, AddressListActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onEvent(Object object) {
		// Runs the base handling first. Only the "address" action is handled, and it rereads the
		// address from the UserInfo captured in initData.
		super.onEvent(object);
		if (object instanceof ActionEvent) {
			ActionEvent event = (ActionEvent) object;
			if (event.mAction.equals("address")) {
				mAddressDataHolder.mLabel = mUserInfo.address;
				mAdapter.notifyDataSetChanged();
			} 
		}
	}

	/**
	 * Plain model for one row. The type constants double as adapter view types and must stay
	 * within 0 to getViewTypeCount minus one.
	 */
	class DataHolder {
		/**
		 * switcher开关->右箭头->数据标签(右对齐)->栏目分割->按钮
		 */
		private static final int TYPE_SWITCHER = 0;
		private static final int TYPE_ARROW = 1;
		private static final int TYPE_LABEL = 2;
		private static final int TYPE_DIVIDER = 3;
		private static final int TYPE_BUTTON = 4;

		/** DataHolder类型，可用于切换视图类型 **/
		int mType;

		public String mTitle;
		/** 相关联的开关状态 */
		public boolean mState;
		/** 是否显示分割线 **/
		public boolean mLine;
		/** 数据标签显示 **/
		public String mLabel;

		/**
		 * The type is fixed at construction; the other fields are assigned directly by initData
		 * and onItemClick.
		 */
		public DataHolder(int type) {
			mType = type;
		}
	}

	/**
	 * 用于实现某几个项换样式方便自定义所以需要自己实现列表项View
	 *
	 */
	class ViewHolder {
		/**
		 * Root of the inflated row, tagged with this holder so getView can recover it on reuse.
		 * View fields that the row's layout lacks stay null.
		 */
		View mConvertView;
		public TextView mTitleText;
		public ImageView mSwitcher;
		public View mLineView;
		public TextView mLabelText;

		/**
		 * Each type constant has a branch that assigns mConvertView, which setTag below needs to
		 * be non-null.
		 */
		public ViewHolder(DataHolder data) {
			switch (data.mType) {
			case DataHolder.TYPE_SWITCHER:
				createSwitcher(data);
				break;
			case DataHolder.TYPE_ARROW:
				createArrow(data);
				break;
			case DataHolder.TYPE_LABEL:
				createLabel(data);
				break;
			case DataHolder.TYPE_DIVIDER:
				createDivider(data);
				break;

			case DataHolder.TYPE_BUTTON:
				createButton(data);
				break;
			default:
				break;
			}
			mConvertView.setTag(this);
		}

		public void handleView(int position, View convertView, ViewGroup parent) {
			// Reads the row from mDatas by position rather than from the constructor's data, so a
			// recycled view shows the current row's values.
			DataHolder dataHolder = mDatas.get(position);
			switch (dataHolder.mType) {
			case DataHolder.TYPE_SWITCHER:
				handleSwitcher(dataHolder, position);
				break;
			case DataHolder.TYPE_ARROW:
				handleArrow(dataHolder, position);
				break;
			case DataHolder.TYPE_LABEL:
				handleLabel(dataHolder, position);
				break;
			case DataHolder.TYPE_DIVIDER:
				handleDivider(dataHolder, position);
				break;

			case DataHolder.TYPE_BUTTON:
				handleButton(dataHolder, position);
				break;
			default:
				break;
			}
		}

		private void createSwitcher(DataHolder dataHolder) {
			// Inflated without a parent, so the AbsListView.LayoutParams set below supply full
			// width and wrapped height.
			mConvertView = mBsActivity.getLayoutInflater().inflate(
					R.layout.layout_label_switcher, null);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(layoutParams);
			mTitleText = (TextView) mConvertView.findViewById(R.id.title);
			mSwitcher = (ImageView) mConvertView.findViewById(R.id.switcher);
			mLineView = mConvertView.findViewById(R.id.line_layout);
		}

		private void createArrow(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(
					R.layout.layout_label_arrow, null);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(layoutParams);
			mTitleText = (TextView) mConvertView.findViewById(R.id.title);
			mLineView = mConvertView.findViewById(R.id.line_layout);
		}

		private void createLabel(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(
					R.layout.layout_label_text, null);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(layoutParams);
			mTitleText = (TextView) mConvertView.findViewById(R.id.title);
			mLabelText = (TextView) mConvertView.findViewById(R.id.text);
			mLineView = mConvertView.findViewById(R.id.line_layout);
		}

		private void createDivider(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(
					R.layout.layout_divider, null);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(layoutParams);
		}

		private void createButton(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(
					R.layout.layout_button, null);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(layoutParams);
            mTitleText = (TextView) mConvertView.findViewById(R.id.title);
		}

		private void handleSwitcher(DataHolder dataHolder, int position) {
			mTitleText.setText(dataHolder.mTitle);
			mSwitcher
					.setImageResource(dataHolder.mState ? R.drawable.bs_switcher_open
							: R.drawable.bs_switcher_close);
			// INVISIBLE rather than GONE, so a row without a line keeps the same height.
			mLineView.setVisibility(dataHolder.mLine?View.VISIBLE:View.INVISIBLE);
		}

		private void handleArrow(DataHolder dataHolder, int position) {
			mTitleText.setText(dataHolder.mTitle);
			mLineView.setVisibility(dataHolder.mLine?View.VISIBLE:View.INVISIBLE);
		}

		private void handleLabel(DataHolder dataHolder, int position) {
			mTitleText.setText(dataHolder.mTitle);
			mLabelText.setText(dataHolder.mLabel);
			mLineView.setVisibility(dataHolder.mLine?View.VISIBLE:View.INVISIBLE);
		}

		/**
		 * A divider carries no data to bind.
		 */
		private void handleDivider(DataHolder dataHolder, int position) {
		}

		/**
		 * The button row binds only its title.
		 */
		private void handleButton(DataHolder dataHolder, int position) {
			mTitleText.setText(dataHolder.mTitle);
		}
	}
}
