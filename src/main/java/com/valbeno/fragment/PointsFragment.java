/*
 * Shows the user's points screen as one list and runs the flow for buying points with an order and
 * a payment. The list holds action rows, the current balance and a paged log of point changes.
 * update() sends the log and balance requests, and their handlers rebuild or extend mDatas before
 * refreshing mAdapter, whose ViewHolder picks a layout by each DataHolder's mType. A purchase goes
 * from send_button (which stores mSelectGoods) to a select dialog, then to button (which sets
 * mPayType and submits an order), then to a confirm dialog that either deletes the order or starts
 * payment through ZhifubaoEntry or WxEntry. A "pay" ActionEvent then reloads everything from page
 * one.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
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
import com.common.library.utils.TimeUtils;
import com.common.library.utils.ToastUtils;
import com.common.library.widget.SimpleArrayAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.activity.BSActivity;
import com.valbeno.activity.WebActivity;
import com.valbeno.api.BaseResponse;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.Constants;
import com.valbeno.api.app.OrderRequest;
import com.valbeno.api.app.UserRequest;
import com.valbeno.api.app.model.Goods;
import com.valbeno.api.app.model.Page;
import com.valbeno.api.app.model.Point;
import com.valbeno.api.app.response.OrderSubmitResponse;
import com.valbeno.api.app.response.PointListResponse;
import com.valbeno.api.app.response.PointResponse;
import com.valbeno.app.BSApplication;
import com.valbeno.dialog.ConfirmDialogFragment;
import com.valbeno.dialog.GoodsDialogFragment;
import com.valbeno.dialog.PointDialogFragment;
import com.valbeno.dialog.SelectDialogFragment;
import com.valbeno.event.ActionEvent;
import com.valbeno.wxapi.OrderNoUtil;
import com.valbeno.wxapi.WxEntry;
import com.valbeno.wxapi.ZhifubaoEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Each list row is a DataHolder in the inherited mDatas. Row types are 0 for an icon row, 1 for
 * the balance label, 2 for a log entry and 3 for a divider.
 */
public class PointsFragment extends PullToRefreshFragment<PointsFragment.DataHolder, ListView>
	implements View.OnClickListener {

	/**
	 * Page size passed as the first argument of userPointLog.
	 */
	private static final int NUM = 10;

	private final OrderRequest mOrderRequest = new OrderRequest();

    private final UserRequest mPointListRequest = new UserRequest();
    /**
     * Used here only to delete an order the user cancelled in the confirm dialog.
     */
    private final UserRequest mUserRequest = new UserRequest();
    private final UserRequest mPointRequest = new UserRequest();

    /**
     * Balance row of type 1. The same instance is re-added on every rebuild and
     * update(PointResponse) writes its mCount, so the balance shows correctly whichever of the two
     * responses arrives first.
     */
    private final DataHolder mPointDataHolder = new DataHolder(1);

    private BSActivity mBsActivity;

    /**
     * Set to 1 on a full reload or incremented for the next page, then overwritten by the page
     * number the server reports.
     */
    private int mPage;
    private AsyncHttpResponseHandler mPointListResponseHandler;
    private AsyncHttpResponseHandler mPointResponseHandler;
    private AsyncHttpResponseHandler mDeleteOrderResponseHandler;
    private AsyncHttpResponseHandler mOrderResponseHandler;
    /**
     * Set to 1 or 2 in onClick just before the order is submitted and read later when the user
     * confirms payment. While it is 0, neither pay call runs.
     */
    private int mPayType = 0;
    /**
     * Set by the send_button branch; the button branch reads its goods_id, so it must be chosen
     * first.
     */
    private Goods mSelectGoods;

    public static PointsFragment newInstance() {
        PointsFragment fragment = new PointsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pull gestures are off, so reloads come only from the update() calls in onViewCreated and
        // onEvent.
        mPullResfreshMode = PullToRefreshBase.Mode.DISABLED;
        return inflater.inflate(R.layout.fragment_points, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Relies on the handlers and mAdapter built in initData already existing, since the
        // responses are delivered to them.
        update();
    }

    @Override
    public void initData(Activity activity) {
        super.initData(activity);
        // The host must be a BSActivity, otherwise this cast throws ClassCastException.
        mBsActivity = (BSActivity)activity;
        mDeleteOrderResponseHandler = new BaseResponseHandler(mBsActivity) {

            @Override
            public void onSuccess(String response) {
                BaseResponse baseResponse = GsonUtils.fromJson(response, BaseResponse.class);
                // A refused deletion leaves the unpaid order, so the server's reason is shown.
                if (baseResponse != null && baseResponse.status != 0) {
                    ToastUtils.showToast(mBsActivity, baseResponse.message);
                }
            }
        };
        mPointListResponseHandler = new BaseResponseHandler(mBsActivity) {

            @Override
            public void onSuccess(String response) {
                PointListResponse pointListResponse = GsonUtils.fromJson(response, PointListResponse.class);
                // Parses the JSON and hands the result to the overload that appends or rebuilds
                // rows.
                update(pointListResponse);
            }
        };
        mPointResponseHandler = new BaseResponseHandler(mBsActivity) {

            @Override
            public void onSuccess(String response) {
                PointResponse pointResponse = GsonUtils.fromJson(response, PointResponse.class);
                update(pointResponse);
            }
        };
        mOrderResponseHandler = new BaseResponseHandler(mBsActivity) {

            @Override
            public void onSuccess(String response) {
                final OrderSubmitResponse orderResponse = GsonUtils.fromJson(response, OrderSubmitResponse.class);
                // A non-zero status means the order was refused; only the server message is shown
                // and no dialog opens.
                if( orderResponse.status != 0 ) {
                    ToastUtils.showToast(mBsActivity, orderResponse.message);
                } else {
                    FragmentManager fm = mBsActivity.getSupportFragmentManager();
                    // The confirm dialog shows order_amount exactly as the server sent it.
                    ConfirmDialogFragment confirmDialogFragment = ConfirmDialogFragment.newInstance("确认支付", "您的实付金额:" + orderResponse.getOrder().order_amount);
                    confirmDialogFragment.setOnCancelListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Cancelling deletes the order just created, by its id, so no unpaid
                            // order is left behind.
                            mUserRequest.userOrderDelete(String.valueOf(orderResponse.getOrder().order_id), mDeleteOrderResponseHandler);
                        }
                    });
                    confirmDialogFragment.setOnConfirmListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Order sn and out_trade_no go into static fields of OrderNoUtil
                            // before either pay call, so they stay readable from other classes
                            // while the payment runs.
                            OrderNoUtil.order_id = String.valueOf(orderResponse.getOrder().order_sn);
                            OrderNoUtil.out_trade_no = orderResponse.getOrder().out_trade_no;
                            if (mPayType == 1) {
                                String amountOrder = orderResponse.getOrder().order_amount;
                                ZhifubaoEntry zhifubaoEntry = new ZhifubaoEntry(mBsActivity);
                                zhifubaoEntry.pay(amountOrder, orderResponse.getOrder().order_sn);
                            }

                            if (mPayType == 2) {
                                WxEntry wxEntry = new WxEntry();
                                String amountOrder = orderResponse.getOrder().order_amount;
                                // WxEntry gets the amount in hundredths as an int: "12.5" becomes
                                // 1250 through getAmonut.
                                wxEntry.payWx(mBsActivity, orderResponse.getOrder().order_sn, getAmonut(amountOrder).intValue());
                            }
                        }
                    });
                    confirmDialogFragment.show(fm, "confirm");
                }
            }
        };
        // The adapter is backed by mDatas, so rows change only by editing mDatas and calling
        // notifyDataSetChanged.
        mAdapter = new SimpleArrayAdapter<DataHolder>(activity, 0, mDatas) {
            @Override
            public int getItemViewType(int position) {
                // Using mType as the view type makes ListView recycle a view only into rows of the
                // same kind, which the ViewHolder tag depends on.
                return mDatas.get(position).mType;
            }

            @Override
            public int getViewTypeCount() {
                // Every view type must stay below this count, so row types are limited to 0
                // through 3.
                return 4;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final DataHolder data = getItem(position);

                ViewHolder viewHolder;

                if(convertView == null)
                {
                    // A new view gets a holder whose layout matches this row's type; the holder
                    // stores itself as the view's tag.
                    viewHolder = new ViewHolder(data);
                    convertView = viewHolder.mConvertView;
                }
                else
                {
                    // A recycled view always has the same type as this row, so its tagged holder
                    // already has the widgets it needs.
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                viewHolder.handleView(position, convertView, parent);

                return convertView;
            }
        };
   }

    @Override
    public void update() {
        // A full reload starts at page 1; otherwise the next page is requested.
        if( mPullDownOrUp ) {
            mPage = 1;
        } else {
            ++mPage;
        }
        // The log and balance requests go out together and answer independently; each handler
        // refreshes the adapter on its own.
        mPointListRequest.userPointLog(NUM, mPage, mPointListResponseHandler);
        mPointRequest.userPoint(mPointResponseHandler);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DataHolder data = mDatas.get(position);
        // Only icon rows carry a title; balance, log and divider rows ignore clicks. The strings
        // match the titles set in update(PointListResponse).
        if( !TextUtils.isEmpty(data.mTitle) ) {
            if( data.mTitle.equals("购买积分") ) {
                showGoodsSearchDialog();
            } else if( data.mTitle.equals("积分提现") ) {
                // Strictly above 1000, so a balance of exactly 1000 still gets the not-enough
                // toast.
                if( mPointDataHolder.mCount > 1000 ) {
                    showPointDialog();
                } else {
                    ToastUtils.showToast(mBsActivity, "积分不足!");
                }
            }
        }
    }

	@Override
	public void onEvent(Object event) {
		super.onEvent(event);
		if (event instanceof ActionEvent) {
			ActionEvent actionEvent = (ActionEvent) event;
			// After a payment the list is rebuilt from page one so the new balance and log entries
			// show.
			if (actionEvent.mAction.equals("pay")) {
				mPullDownOrUp = true;
				update();
			}
		}
	}

	/**
	 * Converts an amount string to a whole number of hundredths, keeping at most two decimals and
	 * truncating any beyond them.
	 */
	public Long getAmonut(String orderAmount)
	{
		// Removes the symbols and commas in the pattern, so "1,234.5" becomes "1234.5".
		String num = orderAmount.replaceAll("\\$|\\￥|\\,", "");  
		int degit = num.indexOf(".");  
		int len = num.length();  
		  
		Long amLong = 0l;  
		if(degit == -1){  
		     // No dot: "12" becomes "1200", which gives 1200.
		     amLong = Long.valueOf(num+"00");   
		}else if(len-degit>=3){  
		     // Two or more decimals keep exactly two and the rest are cut, not rounded: "12.345"
		     // becomes "12.34" and then 1234.
		     amLong = Long.valueOf((num.substring(0, degit+3)).replace(".", ""));   
		  
		}else if(len-degit==2){  
		     // One decimal: the int 0 is appended as the character "0", so "12.5" becomes "125"
		     // plus "0", which gives 1250.
		     amLong = Long.valueOf((num.substring(0, degit+2)).replace(".", "")+0);   
		  
		}else{  
		     // A trailing dot with no digits: "12." becomes "12" plus "00", which gives 1200.
		     amLong = Long.valueOf((num.substring(0, degit+1)).replace(".", "")+"00");   
		     
		}
		return amLong;
	}
	
    @Override
    public void onClick(View v) {
        switch( v.getId() ) {
            case R.id.rule_button: {
                // Opens the point rules page in WebActivity, passing the title and the url as
                // extras.
                Intent intent = new Intent(mBsActivity,WebActivity.class);
                intent.putExtra("title", getString(R.string.bs_point_rule));
                intent.putExtra("url", "http://www.points-shop.example//mart.php?id=671&share=0");
                startActivity(intent);
                break;
            }
            case R.id.button: {
                // The tags tested below match the text after the colon in the options passed to
                // showSelectDialog.
                String tag = (String)v.getTag();
                List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
                // Describes a quick purchase of one unit of mSelectGoods, sent as a one-element
                // JSON array.
                HashMap<String,Object> hashMap = new HashMap<String,Object>();
                hashMap.put("quick", "1");
                hashMap.put("spec", new ArrayList<String>());
                hashMap.put("goods_id", String.valueOf(mSelectGoods.goods_id));
                hashMap.put("number", String.valueOf("1"));
                hashMap.put("guide_id", "");
                hashMap.put("parent", "0");
                list.add(hashMap);
                if( tag.equals("zfb") ) {
                    // mPayType is set before submit because the order handler reads it only when
                    // the user confirms. The third argument, "5" here and "6" for wx, is the only
                    // other difference between the two calls.
                    mPayType = 1;
                    mOrderRequest.submit(GsonUtils.toJson(list), Constants.SHIPPING,"5", BSApplication.getInstance().mUserInfo.address_id, "", 0, "", mOrderResponseHandler);
                } else if( tag.equals("wx") ) {
                    mPayType = 2;
                    mOrderRequest.submit(GsonUtils.toJson(list), Constants.SHIPPING,"6", BSApplication.getInstance().mUserInfo.address_id, "", 0, "", mOrderResponseHandler);
                }
                break;
            }
            case R.id.send_button: {
                // The goods come from the clicked view's tag and are kept until a payment option
                // is picked.
                mSelectGoods = (Goods)v.getTag();
                String[] data = new String[] {"支付宝支付:zfb",
                        "微信支付:wx"};
                showSelectDialog(data);
                break;
            }
            default: break;
        }
    }

    private void initView(View view) {
        // Only the rule button is wired here; the other ids reach onClick through the dialogs this
        // fragment registers itself on.
        view.findViewById(R.id.rule_button).setOnClickListener(this);
    }

    private void update(PointListResponse response) {
       Page page = response.page;
       List<Point> points = response.list;
       int size = ListUtils.getSize(points);
       // A full reload rebuilds the header in this order: the buy row, then a divider and the
       // withdraw row (added only when the user has a guide_id), then the shared balance row.
       if( mPullDownOrUp ) {
           mDatas.clear();
           DataHolder dataHolder = new DataHolder(0);
           dataHolder.mImageRes = R.drawable.bs_point_money;
           dataHolder.mTitle = "购买积分";
           mDatas.add(dataHolder);

           if( !TextUtils.isEmpty(BSApplication.getInstance().mUserInfo.guide_id) ) {
               DataHolder dataHolder3 = new DataHolder(3);
               mDatas.add(dataHolder3);
               DataHolder dataHolder1 = new DataHolder(0);
               dataHolder1.mImageRes = R.drawable.bs_point_car;
               dataHolder1.mTitle = "积分提现";
               mDatas.add(dataHolder1);
           }
           mDatas.add(mPointDataHolder);
       }
       // The server's page number replaces the local counter, so the next increment follows what
       // was actually returned.
       mPage = page.page;
       // Each log entry adds two rows, the entry and a divider, so a page of ten entries adds
       // twenty rows.
       for(int i = 0; i < size; ++i) {
           DataHolder dataHolder = new DataHolder(2);
           dataHolder.mPoint = points.get(i);
           mDatas.add(dataHolder);
           DataHolder dataHolder2 = new DataHolder(3);
           mDatas.add(dataHolder2);
       }
       mAdapter.notifyDataSetChanged();
   }

    private void showSelectDialog(String[] data) {
        final SelectDialogFragment dialogFragment = (SelectDialogFragment) SelectDialogFragment.newInstance(data);
        // Option clicks come back to this fragment's onClick under R.id.button.
        dialogFragment.setOnClickListener(this);
        dialogFragment.show(mBsActivity.getSupportFragmentManager(), "select");
    }

    private void update(PointResponse response) {
        // Only the shared balance holder changes; the rest of the list is untouched.
        mPointDataHolder.mCount = response.count;
        mAdapter.notifyDataSetChanged();
    }

    private void showGoodsSearchDialog() {
        FragmentManager fragmentManager = mBsActivity.getSupportFragmentManager();
        GoodsDialogFragment goodsDialogFragment = GoodsDialogFragment.newInstance();
        // Clicks in the goods dialog reach onClick here, where send_button records the chosen
        // goods.
        goodsDialogFragment.setOnClickListener(this);
        goodsDialogFragment.show(fragmentManager, "goods");
    }

    private void showPointDialog() {
        FragmentManager fragmentManager = mBsActivity.getSupportFragmentManager();
        PointDialogFragment pointDialogFragment = PointDialogFragment.newInstance();
        pointDialogFragment.show(fragmentManager, "point");
    }

    public Spanned color(String color, String value) {
        // color("#009bdb", "1200") builds "<font color=#009bdb>1200</font>", which Html.fromHtml
        // turns into colored text.
        String text = String.format("<font color=%1$s>%2$s</font>", color, value);
        return Html.fromHtml(text);
    }

	/**
	 * Built once for each new view: the create methods inflate the layout for its type and find
	 * the widgets, and the handle methods fill them for the current position. Widgets a type
	 * doesn't use stay null.
	 */
	class ViewHolder {
		View mConvertView;
		public ImageView mIconImage;
		public TextView mTitleText;
		public TextView mLabelText;
		public TextView mDateText;
		public TextView mCountText;

		public ViewHolder(DataHolder dataHolder) {
			switch (dataHolder.mType) {
            case 0:
                createIconLabel(dataHolder);
                break;
            case 1:
				createLabel(dataHolder);
				break;
			case 2:
				createPoint(dataHolder);
				break;
			case 3:
                createDivider(dataHolder);
				break;
			default:
				break;
			}

			// The tag lets getView recover this holder when the view is recycled.
			mConvertView.setTag(this);
		}

        public void handleView(int position, View convertView, ViewGroup parent) {
            // Reads the row by position rather than the DataHolder the holder was built with,
            // because the view may now show a different row of the same type.
            DataHolder dataHolder = mDatas.get(position);
            switch (dataHolder.mType) {
            case 0:
                handleIconLabel(dataHolder, position);
                break;
            case 1:
                handleLabel(dataHolder, position);
                break;
            case 2:
                handlePoint(dataHolder, position);
                break;
            case 3:
                // Divider rows have nothing to bind.
                handleDivider(dataHolder, position);
            default:
                break;
            }
        }

		private void createIconLabel(DataHolder dataHolder) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_icon_title_arrow, null);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(layoutParams);
            // Icon rows and log rows get a white background; label and divider rows keep the
            // layout's own.
            mConvertView.setBackgroundColor(Color.parseColor("#ffffff"));
            mTitleText = (TextView)mConvertView.findViewById(R.id.title);
            mIconImage = (ImageView)mConvertView.findViewById(R.id.icon);
		}

		private void createLabel(DataHolder dataHolder) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_points_label, null);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(layoutParams);
            mTitleText = (TextView)mConvertView.findViewById(R.id.title);
		}

		private void createPoint(DataHolder dataHolder) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_point_label, null);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(layoutParams);
            mConvertView.setBackgroundColor(Color.parseColor("#ffffff"));
            mTitleText = (TextView)mConvertView.findViewById(R.id.title);
            mDateText = (TextView)mConvertView.findViewById(R.id.date);
            mCountText = (TextView)mConvertView.findViewById(R.id.count);
		}

        private void createDivider(DataHolder dataHolder) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_divider, null);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(layoutParams);
        }

        private void handleIconLabel(DataHolder dataHolder, int position) {
            mIconImage.setImageResource(dataHolder.mImageRes);
            mTitleText.setText(dataHolder.mTitle);
        }

		private void handleLabel(DataHolder dataHolder, int position) {
		    // setText clears the old content before the colored count and suffix are appended, so
		    // a recycled view never builds up text.
		    mTitleText.setText("当前拥有：");
		    mTitleText.append(color("#009bdb", String.valueOf(dataHolder.mCount)));
		    mTitleText.append(" 积分");
		}

        private void handlePoint(DataHolder dataHolder, int position) {
            Point point = dataHolder.mPoint;
            mTitleText.setText(point.change_desc);
            // change_time is in seconds and is a long, so the millisecond value cannot overflow.
            mDateText.setText(TimeUtils.DEFAULT_DATE_FORMAT.format(new Date(point.change_time * 1000)));
            // Positive changes get a "+" prefix, negative values carry their own minus from
            // String.valueOf, and zero shows just "0".
            mCountText.setText((point.pay_points > 0) ? "+" : "");
            mCountText.append(String.valueOf(point.pay_points));
        }

		private void handleDivider(DataHolder dataHolder, int position) {
		}
	}

	/**
	 * Row model whose used fields depend on mType: mTitle and mImageRes for type 0, mCount for
	 * type 1, mPoint for type 2 and none for type 3.
	 */
	class DataHolder {
	    public String mTitle;
		public int mCount;
		public int mImageRes;
		public Page mPage;
        public Point mPoint;
		/**
		 * Fixed at construction; it selects both the adapter's view type and the layout the
		 * ViewHolder inflates.
		 */
		int mType;
		public DataHolder(int type) {
			mType = type;
		}
	}
}
