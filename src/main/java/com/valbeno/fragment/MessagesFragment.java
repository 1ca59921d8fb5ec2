/*
 * Shows the user's messages in a paged list that loads more when pulled from its end, with a
 * divider row after each message. initData builds two response handlers and a two-type adapter
 * over mDatas. update sends a list request, and update(MessageListResponse) turns the response
 * into rows. Tapping a message shows its text in a dialog, marks it read locally and sends a read
 * request; that request's success redraws the list.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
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
import com.valbeno.api.app.MessageRequest;
import com.valbeno.api.app.model.Message;
import com.valbeno.api.app.model.Page;
import com.valbeno.api.app.response.MessageListResponse;

import java.util.Date;
import java.util.List;

public class MessagesFragment extends PullToRefreshFragment<MessagesFragment.DataHolder, ListView> {
	/**
	 * Page size: the number of messages asked for in each list request.
	 */
	private static final int NUM = 10;

	/**
	 * One row of the list; mMessage is set only for message rows.
	 */
	class DataHolder {
		// 0 = message row, 1 = divider row
    	int mType;
    	public Message mMessage;
    	
    	public DataHolder(int type) {
    		mType = type;
    	}
    }
	
	/**
	 * Holds the inflated row and its text views; it is built once per new row view and kept in the
	 * view's tag for reuse.
	 */
	class ViewHolder {
		public TextView mTitleText;
		public TextView mLabelText;
		public TextView mStateText;
		
		View mConvertView;
		
		public ViewHolder(DataHolder dataHolder) {
			// The type chosen here fixes which layout is inflated and a recycled view keeps it, so
			// reuse depends on the adapter keeping view types apart.
			switch(dataHolder.mType) {
				case 0:
					createLabel(dataHolder);
					break;
				case 1:
					createDivider(dataHolder);
					break;
			}
			mConvertView.setTag(this);
		}
		
		public void handleView(int position, View convertView, ViewGroup parent) {
			DataHolder dataHolder = mDatas.get(position);
			switch(dataHolder.mType) {
				case 0:
					handleLabel(dataHolder, position);
					break;
				case 1:
					handleDivider(dataHolder, position);
					break;
			}
		}

		private void createLabel(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_label_message, null);
	        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
	        mConvertView.setLayoutParams(params);
	        
	        mTitleText = (TextView)mConvertView.findViewById(R.id.title);
	        mLabelText = (TextView)mConvertView.findViewById(R.id.date);
	        mStateText = (TextView)mConvertView.findViewById(R.id.state);
		}

	    private void createDivider(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_divider, null);
	        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
	        mConvertView.setLayoutParams(params);
		}
	    
		private void handleLabel(DataHolder dataHolder, int position) {
			mTitleText.setText(dataHolder.mMessage.message_title);
			// add_time is read as seconds and scaled to milliseconds for Date, e.g. 1700 becomes
			// 1700000; the long literal keeps the product in long arithmetic.
			mLabelText.setText(TimeUtils.DEFAULT_DATE_FORMAT.format(new Date(dataHolder.mMessage.add_time * 1000L)));
			// A message with is_read 1 gets the read label in black; any other value gets the
			// unread label in red.
			mStateText.setText(dataHolder.mMessage.is_read==1 ? "已读" :"未读");
			mStateText.setTextColor(dataHolder.mMessage.is_read==1 ? Color.BLACK : Color.RED);
        }
		
		private void handleDivider(DataHolder dataHolder, int position) {
        }
	}

	private BSActivity mBsActivity;

	private int mPage;
	private final MessageRequest mMessageRequest = new MessageRequest();
	private AsyncHttpResponseHandler mMessageListResponseHandler;
	private AsyncHttpResponseHandler mMessageResponseHandler;
	public static MessagesFragment newInstance() {
		MessagesFragment fragment = new MessagesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Set before the view is built so the list is pulled only from its end.
    	mPullResfreshMode = PullToRefreshBase.Mode.PULL_FROM_END;   
        return inflater.inflate(R.layout.fragment_messages, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        update();
    }

	@Override
	public void initData(Activity activity) {
		super.initData(activity);
		mBsActivity = (BSActivity)activity;
		// List responses add rows, and refreshComplete in onFinish ends the pull state whether the
		// request succeeded or failed.
		mMessageListResponseHandler = new BaseResponseHandler(mBsActivity) {
			@Override
	    	public void onSuccess(String json) {  
				MessageListResponse response = GsonUtils.fromJson(json, MessageListResponse.class);
				update(response);
	    	}
			@Override
	    	public void onFinish() {
				super.onFinish();
				refreshComplete();
	    	}
		};
		mMessageResponseHandler = new BaseResponseHandler(mBsActivity) {
			@Override
	    	public void onSuccess(String json) {  
				// The row's is_read was already set in onItemClick, so a redraw is enough to show
				// the new state.
				mAdapter.notifyDataSetChanged();
	    	}
		};
		mAdapter = new SimpleArrayAdapter<DataHolder>(activity, 0, mDatas) {
			@Override
			public int getItemViewType(int position) {
				// Row types 0 and 1 double as view types, so getViewTypeCount must stay 2 while
				// only these two exist.
				return mDatas.get(position).mType;
			}
			
			@Override
			public int getViewTypeCount() {
				return 2;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				DataHolder data = getItem(position);
				ViewHolder viewHolder = null;
				// A new view builds a ViewHolder for this row's type; a recycled view brings its
				// holder in the tag.
				if (convertView == null) {
					viewHolder = new ViewHolder(data);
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
		// A pull-down restarts at page 1; a pull-up asks for the next page. mPage changes only when
		// a page arrives, so a failed request is asked for again.
		mMessageRequest.messageList(NUM, mPullDownOrUp ? 1 : mPage + 1, mMessageListResponseHandler);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataHolder dataHolder = mDatas.get(position);
		// Divider rows ignore taps.
		if (dataHolder.mType==0) {
			// The message is marked read locally before the server call, so the row shows as read
			// on its next redraw even if the request fails.
			dataHolder.mMessage.is_read = 1;
			showDialog(dataHolder.mMessage.message);
			mMessageRequest.messageToRead(dataHolder.mMessage.message_id, mMessageResponseHandler);
		}
	}
	
	private void showDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mBsActivity);
		builder.setMessage(message);
		builder.setNegativeButton("确认", null);
		builder.create().show();
	}

	/**
	 * Turns one page of messages into rows, each message followed by a divider, so messages sit at
	 * even positions: three messages add six rows.
	 */
	private void update(MessageListResponse response) {
		Page page = response.page;
		List<Message> list = response.list;
		int size = ListUtils.getSize(list);
		if (mPullDownOrUp) {
			// A pull-down replaces the list; a pull-up appends to it.
			mDatas.clear();
		}
		// Keeps the page number the server returned, e.g. 2, so the next pull-up asks for page 3;
		// page must not be null here.
		mPage = page.page;
		for(int i=0; i<size; i++) {
			DataHolder dataHolder = new DataHolder(0);
			dataHolder.mMessage = list.get(i);;
			mDatas.add(dataHolder);
			
			dataHolder = new DataHolder(1);
			mDatas.add(dataHolder);
		}
        mAdapter.notifyDataSetChanged();	
	}
}
