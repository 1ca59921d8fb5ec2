/*
 * Shows the user's bonus list: a header row with the count of usable bonuses, then one row per
 * bonus, each followed by a divider. Pull gestures are disabled, so onViewCreated's call to update
 * is what requests a page of NUM bonuses. The response handler passes the parsed result to
 * update(response), which rebuilds or extends the base class's mDatas and notifies the adapter.
 * The adapter picks one of three row layouts per DataHolder type, and ViewHolder fills it.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.library.fragment.PullToRefreshFragment;
import com.common.library.utils.GsonUtils;
import com.common.library.utils.ListUtils;
import com.common.library.utils.TimeUtils;
import com.common.library.widget.SimpleArrayAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.activity.BSActivity;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.UserRequest;
import com.valbeno.api.app.model.Bonus;
import com.valbeno.api.app.model.BonusPage;
import com.valbeno.api.app.response.BonusListResponse;

import java.util.Date;
import java.util.List;

/**
 * Rows live in the base class's mDatas as DataHolder entries of type 0 (header), 1 (divider) or 2
 * (bonus).
 */
public class GiftsFragment extends PullToRefreshFragment<GiftsFragment.DataHolder, ListView>
{
	private BSActivity mBsActivity;

	private final UserRequest mUserRequest = new UserRequest();
	private AsyncHttpResponseHandler mBonusListResponseHandler;

	/**
	 * Page sent with the request: 1 for a fresh load, otherwise one past the server's last
	 * reported page.
	 */
	private int mPage;
	/**
	 * Bonuses requested per page.
	 */
	private final static int NUM = 10;

	public static GiftsFragment newInstance()
	{
		GiftsFragment fragment = new GiftsFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public GiftsFragment()
	{
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// With pulling disabled, no gesture can trigger update; only onViewCreated does.
		mPullResfreshMode = PullToRefreshBase.Mode.DISABLED;
		return inflater.inflate(R.layout.fragment_gifts, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		update();
	}

	@Override
	public void initData(Activity activity)
	{
		super.initData(activity);
		mBsActivity = (BSActivity)activity;
		
		// Built here because BaseResponseHandler needs the hosting activity.
		mBonusListResponseHandler = new BaseResponseHandler(mBsActivity)
		{
			@Override
			public void onSuccess(String json)
			{
				BonusListResponse response = GsonUtils.fromJson(json, BonusListResponse.class);
				update(response);
			}
		};

		mAdapter = new SimpleArrayAdapter<GiftsFragment.DataHolder>(activity, 0, mDatas)
		{
			@Override
			public int getItemViewType(int position)
			{
				return mDatas.get(position).mType;
			}
			
			@Override
			public int getViewTypeCount()
			{
				return 3;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				DataHolder data = getItem(position);
				ViewHolder viewHolder;
				
				// ListView recycles a convertView only within one view type, so the tag is a
				// holder built for this row's layout.
				if(convertView == null)
				{
					viewHolder = new ViewHolder(data);
					convertView = viewHolder.mConvertView;
				}
				else
				{
					viewHolder = (ViewHolder)convertView.getTag();
				}
				
				viewHolder.handleView(position, convertView, parent);
				
				return convertView;
			}
		};
	}

	@Override
	public void update()
	{
		if(mPullDownOrUp)
			mPage = 1;
		else
			mPage += 1;
		
		mUserRequest.userBonusList(NUM, mPage, mBonusListResponseHandler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		
	}
	
	/**
	 * On a fresh load the rows become the header, a divider, then a bonus row and a divider for
	 * each entry. For example, 3 bonuses give 2 + 3×2 = 8 rows. A later page only appends its
	 * bonus and divider pairs.
	 */
	private void update(BonusListResponse response)
	{
		BonusPage page = response.page;
		List<Bonus> list = response.list;
		
		int size = ListUtils.getSize(list);
		// The header row keeps the BonusPage so that handleButton can show its can_use_num.
		if(mPullDownOrUp)
		{
			mDatas.clear();
			DataHolder dataHolder = new DataHolder(0);
			dataHolder.mPage = page;
			mDatas.add(dataHolder);
			dataHolder = new DataHolder(1);
			mDatas.add(dataHolder);
		}
		
		// Storing the server's page lets the next update increment from it.
		mPage = page.page;
		for(int i=0; i<size; ++i)
		{
			DataHolder dataHolder = new DataHolder(2);
			dataHolder.mBonus = list.get(i);
			mDatas.add(dataHolder);
			dataHolder = new DataHolder(1);
			mDatas.add(dataHolder);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Wraps the text in a coloured font tag and parses it with Html.fromHtml, so the result can be
	 * appended as a styled span.
	 */
	private Spanned blue(String text)
	{
		return Html.fromHtml("<font color='#9de2ee'>"+text+"</font>");
	}

	class ViewHolder
	{
		View mConvertView;
		public TextView mTitleText;
		public TextView mTextText;
		public TextView mContentText;
		public TextView mStateText;
		
		public ViewHolder(DataHolder data)
		{
			// The holder's fields are filled according to the first row type it is created for;
			// handleView later relies on those same fields.
			switch(data.mType)
			{
			case 0:
				{
					createButton(data);
				}
				break;
			case 1:
				{
					createDivider(data);
				}
				break;
			case 2:
				{
					createGift(data);
				}
				break;
			default:
				break;
			}
			
			// The tag lets getView recover this holder when the view is recycled.
			mConvertView.setTag(this);
		}
		
		public void handleView(int position, View convertView, ViewGroup parent)
		{
			DataHolder dataHolder = mDatas.get(position);
			
			switch(dataHolder.mType)
			{
			case 0:
				{
					handleButton(dataHolder, position);
				}
				break;
			case 1:
				{
					handleDivider(dataHolder, position);
				}
				break;
			case 2:
				{
					handleGift(dataHolder, position);
				}
				break;
			default:
				break;
			}
		}
		
		private void createButton(DataHolder dataHolder)
		{
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_label, null);
			
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(params);
			
			// mTitleText is shared by the header and bonus layouts, and each binds it to its own
			// title view.
			mTitleText = (TextView)mConvertView.findViewById(R.id.title);
		}
		
		private void createDivider(DataHolder dataHolder)
		{
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_divider, null);
			
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(params);
		}
		
		private void createGift(DataHolder dataHolder)
		{
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_gift, null);
			
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(params);
			
			mTitleText = (TextView)mConvertView.findViewById(R.id.title);
			mTextText = (TextView)mConvertView.findViewById(R.id.text);
			mContentText = (TextView)mConvertView.findViewById(R.id.content);
			mStateText = (TextView)mConvertView.findViewById(R.id.state);
		}
		
		private void handleButton(DataHolder dataHolder, int position)
		{
			mTitleText.setText("当前拥有：");
			// The usable count is appended as a coloured span between two plain text parts of the
			// label.
			mTitleText.append(blue(dataHolder.mPage.can_use_num));
			mTitleText.append(" 个未使用的红包");
		}
		
		private void handleDivider(DataHolder dataHolder, int position)
		{
			
		}
		
		private void handleGift(DataHolder dataHolder, int position)
		{
			Bonus bonus = dataHolder.mBonus;
			
			mTitleText.setText("获得红包");
			mTextText.setText("价值");
			mTextText.append(blue(String.format("%1$s", bonus.type_money)));
			mTextText.append("元");
			// The dates are in seconds and are multiplied by 1000L, a long, to get milliseconds
			// without int overflow; 1,500,000,000 seconds times 1000 would overflow an int.
			// min_goods_amount is cast to int to fit %3$d, so any fractional part is dropped.
			mContentText.setText(String.format("%1$s至%2$s\n使用条件（现金满%3$d可用）", 
					TimeUtils.DEFAULT_DATE_FORMAT_ZH.format(new Date(bonus.use_start_date*1000L)), 
					TimeUtils.DEFAULT_DATE_FORMAT_ZH.format(new Date(bonus.use_end_date*1000L)), 
					(int)bonus.min_goods_amount));
			// Only a bonus unused (used_time 0) and not expired (is_passed 0) is usable; the others
			// are split into expired or used.
			boolean usable = bonus.used_time == 0 && bonus.is_passed != 1;
			mStateText.setText(usable ? "可使用" : (bonus.is_passed == 1 ? "已过期" : "已使用"));
			
			// A usable bonus gets white text on the blue background; any other bonus gets grey
			// text on white.
			mStateText.setTextColor(usable ? Color.parseColor("#ffffff") : Color.parseColor("#acacac"));
			mStateText.setBackgroundColor(usable ?  Color.parseColor("#0299da") : Color.parseColor("#ffffff"));
		}
	}
	
	/**
	 * mType picks the row layout. mPage is set only on the header row, and mBonus only on bonus
	 * rows.
	 */
	class DataHolder
	{
		int mType;
		public String mTitle;
		public Bonus mBonus;
		public BonusPage mPage;
		
		public DataHolder(int type)
		{
			mType = type;
		}
	}
}
