/*
 * Shows the user's orders as a pull-to-refresh list, requesting NUM orders per page and filtering
 * by the status of the selected tab. Each server response is flattened into mDatas: every Order
 * becomes a header row, one row per goods item, a bottom row with fees and two action buttons,
 * then a divider row. The adapter uses each row's mType as its view type, and a ViewHolder
 * inflates and fills the matching layout. The tabs, the bottom buttons and the confirm dialog all
 * report to onClick. That method picks an action from the ID or the button caption, and it reloads
 * page 1 when a tab changes or an order request succeeds.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.Spanned;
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
import com.common.library.utils.ToastUtils;
import com.common.library.widget.SimpleArrayAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.activity.BSActivity;
import com.valbeno.activity.GoodsInfoActivity;
import com.valbeno.activity.OrderBackActivity;
import com.valbeno.activity.OrderCommentActivity;
import com.valbeno.api.BaseResponse;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.UserRequest;
import com.valbeno.api.app.model.Goods;
import com.valbeno.api.app.model.Order;
import com.valbeno.api.app.model.Page;
import com.valbeno.api.app.response.OrderListResponse;
import com.valbeno.app.BSApplication;
import com.valbeno.dialog.ConfirmDialogFragment;

import java.util.List;

public class OrdersFragment extends PullToRefreshFragment<OrdersFragment.DataHolder, ListView> implements View.OnClickListener
{
	/**
	 * Page size sent with every list request.
	 */
	private static final int NUM = 10;
	
	/**
	 * One request object is shared by the list, delete and receipt-confirm calls.
	 */
	private final UserRequest mOrderRequest = new UserRequest();
	
	private AsyncHttpResponseHandler mOrderListResponseHandler;
	/**
	 * Used by both the delete and the receipt-confirm requests, so both show the server message
	 * and reload on success.
	 */
	private AsyncHttpResponseHandler mOrderResponseHandler;

	private BSActivity mBsActivity;
	
	private View mInfoLine;
	private View mSystemLine;
	private View mFavoriteLine;
	
	/**
	 * Last page number reported by the server. The next pull-up asks for mPage + 1.
	 */
	private int mPage;
	/**
	 * Status filter sent with the list request. The three tabs set it to -1, 100 or 103, and -1 is
	 * also the value at start.
	 */
	private int mStatus = -1;
	/**
	 * Position in mDatas of the bottom row whose button was last pressed. It is read later when
	 * the delete is confirmed.
	 */
	private int mDeleteOrderIndex;
	
	public static OrdersFragment newInstance()
	{
		OrdersFragment fragment = new OrdersFragment();
		
		Bundle args = new Bundle();
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_orders, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// The tab views must be bound before the first load, because initView wires their click
		// listeners and underline views.
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		
		// The first load is treated as a pull-down, so it fetches page 1 and clears any old rows.
		mPullDownOrUp = true;
		update();
	}
	
	@Override
	public void initData(Activity activity)
	{	
		super.initData(activity);
		
		// The host activity must be a BSActivity; it supplies the fragment manager, the inflater
		// and image loading.
		mBsActivity = (BSActivity)activity;
		
		mOrderListResponseHandler = new BaseResponseHandler(mBsActivity)
		{

			@Override
			public void onSuccess(String json)
			{

				OrderListResponse response = GsonUtils.fromJson(json, OrderListResponse.class);
				
				update(response);
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
				// Runs after success or failure, so the pull indicator always stops.
				refreshComplete();
			}
		};
		
		mOrderResponseHandler = new BaseResponseHandler(mBsActivity)
		{

			@Override
			public void onSuccess(String json)
			{

				BaseResponse response = GsonUtils.fromJson(json, BaseResponse.class);
				
				// The server message is shown whatever the status.
				ToastUtils.showToast(mBsActivity, response.message);
				
				// On status 0 the list is requested again from page 1.
				if(response.status == 0)
				{
					mPullDownOrUp = true;
					update();
				}
			}
		};
		
		mAdapter = new SimpleArrayAdapter<DataHolder>(activity, 0, mDatas)
		{
			
			@Override
			public int getItemViewType(int position)
			{
				// The row type (0 to 3) is the view type. It must stay below getViewTypeCount, or
				// ListView's recycling will fail.
				return mDatas.get(position).mType;
			}

			@Override
			public int getViewTypeCount()
			{
				return 4;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				ViewHolder viewHolder;
				DataHolder data = getItem(position);
				
				// ListView only hands back a convertView of the same view type. So the tagged
				// ViewHolder already holds the views for this row's layout, and only new rows need
				// inflating.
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
		// A pull-down starts again at page 1; otherwise the next page is requested. mPage is set
		// only to the page number the server returns, so a failed request is asked for again.
		mOrderRequest.userOrderList(mStatus, NUM, mPullDownOrUp ? 1 : mPage + 1, mOrderListResponseHandler);
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		// Confirm from the delete dialog. mDeleteOrderIndex points at the order's bottom row, so
		// removing that index twice drops the bottom row and then the divider that slid into its
		// place. The header and goods rows stay until the reload that follows a successful
		// response.
		case R.id.ok_button:
			Order deleteOrder = mDatas.get(mDeleteOrderIndex).mOrder;
			mOrderRequest.userOrderDelete(String.valueOf(deleteOrder.order_id), mOrderResponseHandler);
			
			mDatas.remove(mDeleteOrderIndex);
			mDatas.remove(mDeleteOrderIndex);
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.right_button:
		case R.id.left_button:
			// The position tag is reset on every bind in handleOrderBottom, so it matches the row
			// even when views are recycled.
			mDeleteOrderIndex = (Integer)v.getTag();
			
			Order order = mDatas.get(mDeleteOrderIndex).mOrder;
			
			// The action is chosen by caption, so these strings must match the labels built in
			// getOrderStatus character for character.
			String caption = ((TextView)v).getText().toString();
			
			if(caption.equals("删除订单"))
			{
				showConfirmDialog("我的订单", caption);
			}
			else if(caption.equals("收货确认"))
			{
				mOrderRequest.userOrderReceived(String.valueOf(order.order_id), mOrderResponseHandler);
			}
			else if(caption.equals("申请退货"))
			{
				// The order is handed to the next screen through the application's messager under
				// the key "order", not as an intent extra.
				BSApplication.getInstance().getMessager().put("order", order);
				
				Intent intent = new Intent(mBsActivity, OrderBackActivity.class);
				
				startActivity(intent);
			}
			else if(caption.equals("重新购买"))
			{
				// re-purchase has no action
			}
			else if(caption.equals("订单评价"))
			{
				Intent intent = new Intent(mBsActivity, OrderCommentActivity.class);
				
				BSApplication.getInstance().getMessager().put("order", order);
				
				startActivity(intent);
			}
			
			break;
		case R.id.info_button:
			mInfoLine.setVisibility(View.VISIBLE);
			mSystemLine.setVisibility(View.INVISIBLE);
			mFavoriteLine.setVisibility(View.INVISIBLE);

			
			// Each tab moves the underline, sets its status filter and reloads from page 1.
			mStatus = -1;
			mPullDownOrUp = true;
			update();
			break;
		case R.id.system_button:
			mInfoLine.setVisibility(View.INVISIBLE);
			mSystemLine.setVisibility(View.VISIBLE);
			mFavoriteLine.setVisibility(View.INVISIBLE);
		
			mStatus = 100;
			mPullDownOrUp = true;
			update();
			break;
		case R.id.favorite_button:
			mInfoLine.setVisibility(View.INVISIBLE);
			mSystemLine.setVisibility(View.INVISIBLE);
			mFavoriteLine.setVisibility(View.VISIBLE);
			
			mStatus = 103;
			mPullDownOrUp = true;
			update();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		DataHolder dataHolder = mDatas.get(position);
	
		// Only goods rows (type 2) respond to taps. Header, bottom and divider rows are ignored.
		if(dataHolder.mType == 2)
		{
			Goods goods = dataHolder.mGoods;
			
			Intent intent = new Intent(mBsActivity, GoodsInfoActivity.class);
			
			intent.putExtra("goods_id", goods.goods_id);
			
			startActivity(intent);
		}
	}
	
	/**
	 * Binds the three tabs ("all", "unpaid", "awaiting receipt") and their underline views; the
	 * fragment handles their clicks.
	 */
	private void initView(View view)
	{
		View allLayout = view.findViewById(R.id.info_button);
		TextView allText = (TextView) allLayout.findViewById(R.id.info_title);
		allLayout.setOnClickListener(this);
		mInfoLine = view.findViewById(R.id.line_1_layout);
		allText.setText("全部");
		
		View orderLayout = view.findViewById(R.id.system_button);
		TextView orderText = (TextView) orderLayout.findViewById(R.id.system_title);
		orderLayout.setOnClickListener(this);
		mSystemLine = view.findViewById(R.id.line_2_layout);
		orderText.setText("未付款");
		
		View orderedLayout = view.findViewById(R.id.favorite_button);
		TextView orderedText = (TextView) orderedLayout.findViewById(R.id.favorite_title);
		orderedLayout.setOnClickListener(this);
		orderedText.setText("待收货");
		mFavoriteLine = view.findViewById(R.id.line_3_layout);
	}
	
	/**
	 * Turns one response into rows. For example, an order with 2 goods adds 5 rows: header, goods,
	 * goods, bottom, divider. On a pull-down the old rows are cleared first; otherwise the new
	 * page's rows are appended.
	 */
	private void update(OrderListResponse response)
	{
		Page page = response.page;
		List<Order> list = response.list;
		
		// ListUtils.getSize is used so a missing list counts as zero orders, giving no rows.
		int size = ListUtils.getSize(list);
		
		if(mPullDownOrUp)
		{
			mDatas.clear();
		}
		
		mPage = page.page;
		
		for(int i = 0; i < size; i++)
		{	
			DataHolder dataHolder = new DataHolder(0);
			
			Order order = list.get(i);
			
			dataHolder.mOrder = order;
			mDatas.add(dataHolder);
			
			int length = ListUtils.getSize(order.goods_list);
			
			for(int j = 0; j < length; j++)
			{
				DataHolder goodsHolder = new DataHolder(2);

				goodsHolder.mGoods = order.goods_list.get(j);
				mDatas.add(goodsHolder);
			}
			
			DataHolder bottomHolder = new DataHolder(3);

			bottomHolder.mOrder = order;
			mDatas.add(bottomHolder);
			
			DataHolder dividerHolder = new DataHolder(1);
			mDatas.add(dividerHolder);
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Wraps text in an HTML font tag so that, once appended, it shows in a light blue.
	 */
	private Spanned blue(String text)
	{
		return Html.fromHtml("<font color='#9de2ee'>" + text + "</font>");
	}
	
	private void showConfirmDialog(String title, String text)
	{	
		FragmentManager manager = mBsActivity.getSupportFragmentManager();
		
		ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(title, text);
		
		// The fragment is passed as the confirm listener. The deletion in onClick's ok_button case
		// uses mDeleteOrderIndex, which was stored before this dialog opened.
		dialog.setOnConfirmListener(this);
		
		dialog.show(manager, "confirm");
	}
	
	/**
	 * Returns "left:right" button labels, which the caller splits on ':' into exactly two parts.
	 * A returned order (order_status 4) gives the delete label whatever its pay status. Otherwise,
	 * for example, pay_status 2 with shipping_status 2 gives the return and review labels, and
	 * pay_status 2 with shipping_status 0 gives the confirm-receipt and return labels.
	 */
	private String getOrderStatus(int order_status, int pay_status, int shipping_status)
	{
		String result = "未知:未知";
		
		if(order_status == 4)
		{
			result = "重新购买:删除订单";
		}
		else if(pay_status == 2 && shipping_status == 2)
		{
			result = "申请退货:订单评价";
		}
		else if(pay_status == 2)
		{
			result = "收货确认:申请退货";
		}
		else if(pay_status != 2)
		{
			result = "重新购买:删除订单";
		}
		
		return result;
	}
	
	/**
	 * Returns the state caption for the header row. A returned order (order_status 4) is checked
	 * first. Otherwise pay_status 0 gives "unpaid", and pay_status 2 gives "awaiting receipt" with
	 * shipping_status 0 or 1, or "completed" with shipping_status 2. Any other mix, such as
	 * pay_status 1, keeps the unknown caption.
	 */
	private String getOrderState(int order_status, int pay_status, int shipping_status)
	{
		String result = "未知";
		
		if(order_status == 4)
		{
			result = "已退货"; 
		}
		else if(pay_status == 0)
		{
			result = "未付款";
		}
		else if((shipping_status == 0 || shipping_status == 1) 
				&& pay_status == 2)
		{
			result = "待收货";
		}
		else if(pay_status == 2 && shipping_status == 2)
		{
			result = "已完成";
		}
		
		return result;
	}
	
	/**
	 * One list row. Types 0 (header) and 3 (bottom) carry mOrder, type 2 carries mGoods, and type
	 * 1 (divider) carries neither.
	 */
	class DataHolder
	{	
		int mType;

        public Order mOrder;
        public Goods mGoods;
        
        public DataHolder(int type)
        {
        	mType = type;
        }
	}
	
	/**
	 * Holds the views of one row layout. Only the fields for its row type are filled in; the rest
	 * stay null.
	 */
	class ViewHolder
	{	
		public TextView mStateText;
		
		public ImageView mOrderImage;
		public TextView mTitleText;
		public TextView mPriceText;
		public TextView mAmountText;
		
		public TextView mTranslateText;
		public TextView mPayText;
		public TextView mLeftButton;
		public TextView mRightBUtton;
		
		View mConvertView;
		
		/**
		 * The row type must be 0 to 3, because each create method sets mConvertView and the tag
		 * call below needs it.
		 */
		public ViewHolder(DataHolder data)
		{
			switch(data.mType)
			{
			case 0:
				createOrderHeader(data);
				break;
			case 1:
				createDivider(data);
				break;
			case 2:
				createOrderGoods(data);
				break;
			case 3:
				createOrderBottom(data);
				break;
			}
	
			mConvertView.setTag(this);
		}
		
		public void handleView(int position, View convertView, ViewGroup parent)
		{	
			// The row is looked up again by position, because a recycled holder was built for an
			// earlier row of the same type.
			DataHolder dataHolder = mDatas.get(position);
			
			switch(dataHolder.mType)
			{
			case 0:
				handleOrderHeader(dataHolder, position);
				break;
			case 1:
				handleDivider(dataHolder, position);
				break;
			case 2:
				handleOrderGoods(dataHolder, position);
				break;
			case 3:
				handleOrderBottom(dataHolder, position);
				break;
			}
		}
		
		private void createOrderHeader(DataHolder dataHolder)
		{
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_order_header, null);
			
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			mConvertView.setLayoutParams(params);
	
			mStateText = (TextView)mConvertView.findViewById(R.id.state_text);
		}
		
		private void createOrderGoods(DataHolder dataHolder)
		{
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_order_goods, null);
			
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			mConvertView.setLayoutParams(params);
	
			mOrderImage = (ImageView)mConvertView.findViewById(R.id.image);
			mTitleText = (TextView)mConvertView.findViewById(R.id.text);
			mPriceText = (TextView)mConvertView.findViewById(R.id.price);
			mAmountText = (TextView)mConvertView.findViewById(R.id.amount);
		}
		
		private void createOrderBottom(DataHolder dataHolder)
		{
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_order_bottom, null);
			
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			mConvertView.setLayoutParams(params);
	
			mTranslateText = (TextView)mConvertView.findViewById(R.id.translate_text);
			mPayText = (TextView)mConvertView.findViewById(R.id.pay_text);
			
			mLeftButton = (TextView)mConvertView.findViewById(R.id.left_button);
			mRightBUtton = (TextView)mConvertView.findViewById(R.id.right_button);
			
			// The listeners are set once when the layout is inflated. The row each button acts on
			// comes from the position tag set on every bind.
			mLeftButton.setOnClickListener(OrdersFragment.this);
			mRightBUtton.setOnClickListener(OrdersFragment.this);
		}
		
		private void createDivider(DataHolder dataHolder)
		{
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_divider, null);
			
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			mConvertView.setLayoutParams(params);
		}
		
		private void handleOrderHeader(DataHolder dataHolder, int position)
		{	
			Order order = dataHolder.mOrder;
			
			mStateText.setText(getOrderState(order.order_status, order.pay_status, order.shipping_status));	
		}
		
		private void handleOrderGoods(DataHolder dataHolder, int position)
		{
			Goods goods = dataHolder.mGoods;
			
			mBsActivity.displayImage(AppRequest.getImage(goods.goods_thumb), mOrderImage);
		
			mTitleText.setText(goods.goods_name);
			// Prices are shown as received from the server, prefixed with the yuan sign, with no
			// number formatting.
			mPriceText.setText(String.format("¥%1$s", goods.goods_price));
			mAmountText.setText("数量：");
			mAmountText.append(blue(String.format("%1$s", goods.goods_number)));
		}
		
		private void handleOrderBottom(DataHolder dataHolder, int position)
		{
			Order order = dataHolder.mOrder;
			
			int order_status = order.order_status;
			int pay_status = order.pay_status;
			int shipping_status = order.shipping_status;
			
			mTranslateText.setText(String.format("¥%1$s", order.translate_fee));
			mPayText.setText(String.format("¥%1$s", order.total_fee));
			
			// The label pair is split on ':' into exactly two parts, the left and right button
			// captions.
			String[] parts = getOrderStatus(order_status, pay_status, shipping_status).split(":");
			
			mLeftButton.setText(parts[0]);
			// The button with the re-purchase caption is hidden; the other label stays visible.
			mLeftButton.setVisibility(parts[0].equals("重新购买") ? View.INVISIBLE : View.VISIBLE);
			mRightBUtton.setText(parts[1]);
			mRightBUtton.setVisibility(parts[1].equals("重新购买") ? View.INVISIBLE : View.VISIBLE);
			
			mLeftButton.setTag(position);
			mRightBUtton.setTag(position);
		}
		
		private void handleDivider(DataHolder dataHolder, int position)
		{
			
		}
	}
}
