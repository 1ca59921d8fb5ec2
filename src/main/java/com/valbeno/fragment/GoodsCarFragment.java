/*
 * Shows the shopping cart as a list: a title row, then a goods row and a divider row for each cart
 * item, with edit, select-all, collect, delete and checkout controls. initData loads the saved
 * cart from preferences and builds the row list mDatas and the adapter. onViewCreated wires the
 * buttons and requests ad info, whose code becomes the title. The adapter's ViewHolder binds each
 * row type, and its +, - and choose clicks change the GoodsCar objects shared with mGoodsCars,
 * which onPause writes back under the same preference key. Edit mode and select-all state are kept
 * as Boolean tags on the edit and check buttons.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.library.fragment.PullToRefreshFragment;
import com.common.library.utils.GsonUtils;
import com.common.library.utils.NetUtils;
import com.common.library.utils.PreferencesUtils;
import com.common.library.widget.SimpleArrayAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.activity.BSActivity;
import com.valbeno.activity.OrderActivity;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AdRequest;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.UserRequest;
import com.valbeno.api.app.model.GoodsCar;
import com.valbeno.api.app.model.GoodsCarList;
import com.valbeno.api.app.response.AdInfoResponse;
import com.valbeno.dialog.ConfirmDialogFragment;
import com.valbeno.event.ActionEvent;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;

/**
 * Rows are DataHolder items in the base class's mDatas list, shown in a ListView through mAdapter.
 */
public class GoodsCarFragment extends PullToRefreshFragment<GoodsCarFragment.DataHolder, ListView> implements OnClickListener{
	
	private BSActivity mBsActivity;
	
	private TextView mEditButton;
	private TextView mPayButton;
	private TextView mCollectButton;
	private TextView mDeleteButton;
	private ImageView mCheckButton;
	private ViewGroup mButtonLayout;
	private TextView mText;
	
	/**
	 * Sum of getMoney over mGoodsCars, recomputed by calculateTotlePrice when counts change or
	 * edit mode flips, and shown in the total label.
	 */
	private float mTotalPrice;
	
	private UserRequest mUserRequest = new UserRequest();
	
	private AsyncHttpResponseHandler mAdInfoResponseHandler;
	private final AdRequest mAdInfoRequest = new AdRequest();
	/**
	 * One list row: mType 0 is the title, 1 a divider and 2 a goods item. These values are also
	 * the adapter's view types, so they must stay below getViewTypeCount.
	 */
	class DataHolder {
		
		int mType;
		
		public String mTitle;
		
		/**
		 * Defaults to an empty GoodsCar so title and divider rows also have one, since the delete
		 * loop reads isChoosed on every row.
		 */
		public GoodsCar goodsCar = new GoodsCar();
		
		public DataHolder(int type) {
			mType = type;
		}
	}
	
	/**
	 * Cart items. Goods rows hold these same objects, so count and choice changes made through
	 * rows are what onPause saves.
	 */
	private ArrayList<GoodsCar> mGoodsCars = new ArrayList<GoodsCar>();
	
	/**
	 * Kept so the ad-info response can set the title row's text.
	 */
	private DataHolder mTitleDataHolder;
	
	/**
	 * Built once per new row view for the type of the row it was created for. The ListView only
	 * recycles a view into rows of the same view type, so handleView can rebind it by the current
	 * row's type.
	 */
	class ViewHolder {
		
		View mConvertView;
		public TextView mTitleText;
		public TextView mContentText;
		public TextView mPriceText;
		public ImageView mImage;
		public ImageView mSub;
		public ImageView mAdd;
		public TextView mCountText;
		public TextView mSpeText;
		public ImageView mHeadIcon;
		public TextView mNameText;
		public ImageView mChooseIcon;
		private View mGuideRoot;
		
		public ViewHolder(DataHolder data) {
			switch (data.mType) {
			case 0:
				createTitle(data);
				break;
			case 1:
				createDivider(data);
				break;
			case 2:
				createGoods(data);
				break;
			default:
				break;
			}
			// getView finds this holder again through the tag when the view is recycled.
			mConvertView.setTag(this);
		}
		
		public void handleView(int position, View convertView, ViewGroup parent) {
			
			DataHolder dataHolder = mDatas.get(position);
			switch (dataHolder.mType) {
			case 0:
				handleTitle(dataHolder, position);
				break;
			case 1:
				handleDivider(dataHolder, position);
				break;
			case 2:
				handleGoods(dataHolder, position);
				break;
			default:
				break;
			}
			
		}
		
		private OnClickListener itemClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each button carries its GoodsCar as a tag keyed by its own view id, set in
				// createGoods and refreshed in handleGoods. Example: with goods_number 3 and
				// max_num 3, add only shows the stock toast, and sub never takes a count below 1.
				GoodsCar goodsCar = (GoodsCar)v.getTag(v.getId());
				if(v.getId() == R.id.add){
					if(goodsCar.goods_number >= goodsCar.max_num){
						Toast.makeText(getActivity(), "库存只剩："+goodsCar.max_num, Toast.LENGTH_SHORT).show();
					}else{
						goodsCar.goods_number++;
						mAdapter.notifyDataSetChanged();
						updateTotalPrice();
					}
				}else if(v.getId() == R.id.sub){
					if(goodsCar.goods_number > 1){
						goodsCar.goods_number--;
						mAdapter.notifyDataSetChanged();
						updateTotalPrice();
					}
				}else if(v.getId() == R.id.choose){
					// Choosing only redraws. The total is not recomputed here because it covers
					// every item, chosen or not.
					goodsCar.isChoosed = !goodsCar.isChoosed ? true : false;
					mAdapter.notifyDataSetChanged();
				}
			}
		};
		
		private void createTitle(DataHolder dataHolder) {
			
			// Inflated with a null parent, so the layout params are set by hand below.
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_title, null);
		
			// Rows fill the list width and wrap their height. AbsListView params are used because
			// the view is a list item.
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(params);
			
			mTitleText = (TextView) mConvertView.findViewById(R.id.title);
		}
		
		private void createDivider(DataHolder dataHolder) {
			
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_divider, null);
		
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(params);
		}
		
		private void createGoods(DataHolder dataHolder) {
			
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_car, null);
		
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(params);
			mConvertView.setBackgroundColor(Color.WHITE);
			
			mChooseIcon = (ImageView) mConvertView.findViewById(R.id.choose);
			mHeadIcon = (ImageView) mConvertView.findViewById(R.id.head_icon);
			mNameText = (TextView) mConvertView.findViewById(R.id.name);
			mImage = (ImageView) mConvertView.findViewById(R.id.image);
			mSub = (ImageView) mConvertView.findViewById(R.id.sub);
			mAdd = (ImageView) mConvertView.findViewById(R.id.add);
			mGuideRoot = mConvertView.findViewById(R.id.guide_root);
			
			mSub.setTag(R.id.sub, dataHolder.goodsCar);
			mSub.setOnClickListener(itemClickListener);
			
			mAdd.setTag(R.id.add, dataHolder.goodsCar);
			mAdd.setOnClickListener(itemClickListener);
			
			mTitleText = (TextView) mConvertView.findViewById(R.id.title);
			mContentText = (TextView) mConvertView.findViewById(R.id.content);
			mSpeText = (TextView) mConvertView.findViewById(R.id.spe);
			mCountText = (TextView) mConvertView.findViewById(R.id.count);
			mPriceText = (TextView) mConvertView.findViewById(R.id.price);
		}
		
		private void handleTitle(DataHolder dataHolder, int position) {
			
			mTitleText.setText(Html.fromHtml(dataHolder.mTitle));
		}
		
		private void handleDivider(DataHolder dataHolder, int position) {
		}
		
		private void handleGoods(DataHolder dataHolder, int position) {
			// Edit mode is the Boolean tag that updateEditState puts on the edit button, and the
			// choose icon shows only while editing.
			boolean state = (Boolean)mEditButton.getTag();
			mChooseIcon.setVisibility(state?View.VISIBLE:View.GONE);
			mChooseIcon.setTag(mChooseIcon.getId(),dataHolder.goodsCar);
			mChooseIcon.setOnClickListener(itemClickListener);
			// recycled rows must point the +/- buttons at the current item
			mSub.setTag(R.id.sub, dataHolder.goodsCar);
			mAdd.setTag(R.id.add, dataHolder.goodsCar);
			
			if(dataHolder.goodsCar.isChoosed){
				mChooseIcon.setImageResource(R.drawable.bs_choose_in);
				
			}else{
				mChooseIcon.setImageResource(R.drawable.bs_choose_out);
			}
			
			mSpeText.setText(dataHolder.goodsCar.getSpeText());
			mTitleText.setText(dataHolder.goodsCar.goods_name);
			mContentText.setText(dataHolder.goodsCar.goods_name_sub);
			// The guide block shows only when a guide exists with a positive user_id. Otherwise it
			// is hidden, so a recycled view does not keep another item's guide.
			if(dataHolder.goodsCar.guide != null && dataHolder.goodsCar.guide.user_id > 0){
				mGuideRoot.setVisibility(View.VISIBLE);
				((BSActivity) getActivity()).displayImage(AppRequest.getUserThum(dataHolder.goodsCar.guide.user_id), mHeadIcon);
				mNameText.setText(dataHolder.goodsCar.guide.user_name);
			}else{
				mGuideRoot.setVisibility(View.GONE);
			}
			
			((BSActivity) getActivity()).displayImage(AppRequest.getImage(dataHolder.goodsCar.goods_thumb), mImage);
			mCountText.setText(String.valueOf(dataHolder.goodsCar.goods_number));
			// The row price is the unit price times the count, e.g. "12.50" with a count of 2
			// gives 25.00.
			mPriceText.setText(String.format("总价：¥ %.2f", getMoney(dataHolder.goodsCar.goods_price,dataHolder.goodsCar.goods_number)));
		}
	}

	public static GoodsCarFragment newInstance() {
		// The arguments are an empty Bundle.
		GoodsCarFragment fragment = new GoodsCarFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mPullResfreshMode = PullToRefreshBase.Mode.DISABLED;
		
		return inflater.inflate(R.layout.fragment_goods_car, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		view.setBackgroundColor(Color.parseColor("#f0f0f0f0"));
		
		// The edit button is in the host activity's layout, not the fragment's. mBsActivity is
		// assigned in initData, which has to run first.
		mEditButton = (TextView) mBsActivity.findViewById(R.id.more_button);
		mEditButton.setVisibility(View.VISIBLE);
		mEditButton.setText("编辑");
		mEditButton.setOnClickListener(this);
		
		mButtonLayout = (ViewGroup) view.findViewById(R.id.button_layout);
		mText = (TextView) view.findViewById(R.id.title);
		mPayButton = (TextView) view.findViewById(R.id.button);
		mPayButton.setOnClickListener(this);
		mPayButton.setText("去结算");
		
		mCollectButton = (TextView) view.findViewById(R.id.button1);
		mCollectButton.setText("收藏");
		mCollectButton.setOnClickListener(this);
		
		mDeleteButton = (TextView) view.findViewById(R.id.button2);
		mDeleteButton.setText("删除");
		mDeleteButton.setOnClickListener(this);
		
		mCheckButton = (ImageView) view.findViewById(R.id.check);
		// This Boolean tag holds the select-all state for onClick. updateEditState(false) then
		// sets the edit tag that handleGoods unboxes, so it must run before any goods row is
		// bound.
		mCheckButton.setTag(false);
		mCheckButton.setOnClickListener(this);
		updateEditState(false);
		
		// The bottom bar shows only when the cart has items.
		if(mGoodsCars.size() > 0){
			mButtonLayout.setVisibility(View.VISIBLE);
		}else{
			mButtonLayout.setVisibility(View.GONE);
		}
		
		// Fetches ad info, and its reply fills the title row.
		update();
	}
	
	@Override
	public void initData(Activity activity) {
		super.initData(activity);
		
		mBsActivity = (BSActivity) activity;
		
		// On success the JSON body is parsed into an AdInfoResponse and handed to
		// update(AdInfoResponse).
		mAdInfoResponseHandler = new BaseResponseHandler(mBsActivity) {
			
			@Override
			public void onSuccess(String responseBody) {
				AdInfoResponse response = GsonUtils.fromJson(responseBody, AdInfoResponse.class);
				GoodsCarFragment.this.update(response);
			}
		};
		mAdapter = new SimpleArrayAdapter<DataHolder>(activity, 0, mDatas) {
			
			@Override
			public int getItemViewType(int position) {
				return mDatas.get(position).mType;
			}
			
			@Override
			public int getViewTypeCount() {
			
				// Three view types, matching mType 0, 1 and 2.
				return 3;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				DataHolder data = getItem(position);
				ViewHolder viewHolder;
				
				// A new view gets a holder built for this row's type, and a recycled view reuses
				// the holder stored in its tag.
				if(convertView == null) {
					viewHolder = new ViewHolder(data);
					convertView = viewHolder.mConvertView;
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.handleView(position, convertView, parent);
				return convertView;
			}
		};
		
		// The saved cart replaces the empty list only when it exists and has items.
		GoodsCarList car_goods_list = (GoodsCarList) PreferencesUtils.getObject(getActivity(), "car_goods_list", GoodsCarList.class);
		if(car_goods_list != null && !car_goods_list.list.isEmpty()){
			mGoodsCars = car_goods_list.list;
		}
		mTotalPrice = calculateTotlePrice();
		
		DataHolder titleHolder = new DataHolder(0);
		mTitleDataHolder = titleHolder;
		titleHolder.mTitle = "";
		// Rows are laid out as the title first, then a goods row and a divider for each item, e.g.
		// two items give five rows: title, goods, divider, goods, divider. The delete loop relies
		// on each goods row being followed by its divider.
		mDatas.add(titleHolder);
		
		for (int i = 0; i < mGoodsCars.size(); i++) {
			DataHolder goodsHolder = new DataHolder(2);
			goodsHolder.goodsCar = mGoodsCars.get(i);
			mDatas.add(goodsHolder);
			
			DataHolder dividerHolder = new DataHolder(1);
			mDatas.add(dividerHolder);
		}
	} 
	
	@Override
	public void update() {
		
		// Each call sends a new request, and the title changes only when the reply arrives.
		mAdInfoRequest.adInfo(70, mAdInfoResponseHandler);
	}
	
	/**
	 * Sums getMoney over every item, chosen or not. An empty cart gives 0.
	 */
	private float calculateTotlePrice(){
		float totalPrice = 0;
		for(GoodsCar item:mGoodsCars){
			totalPrice += getMoney(item.goods_price,item.goods_number);
		}
		return totalPrice;
	}
	
	/**
	 * Works in whole cents: the price is scaled by 100 and rounded to an int, multiplied by the
	 * count, then scaled back, e.g. "12.50" x 3 gives 1250 x 3 = 3750, returned as 37.5.
	 */
	private float getMoney(String price,int number){
		int money = Math.round(Float.parseFloat(price)*100);
		money = money *number;
		
		return money /100f;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.more_button:
			// Toggles edit mode and redraws, so goods rows show or hide their choose icons.
			boolean editState = (Boolean)mEditButton.getTag();
			updateEditState(!editState);
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.check:
			// Flips the select-all state kept in the check button's tag.
			boolean checkState = (Boolean)mCheckButton.getTag();
			updateCheckState(!checkState);
			break;
		case R.id.button:
			Intent intent = new Intent(mBsActivity, OrderActivity.class);
			startActivity(intent);
			break;
		case R.id.button1:
			// The toast is shown as soon as the network check passes, before any request replies,
			// and the request handlers do nothing with the reply.
			if(NetUtils.isNetworkConnected(getActivity())){
				Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
				for(GoodsCar goodsCar:mGoodsCars){
					// One collection request is sent for each chosen item in the cart.
					if(!goodsCar.isChoosed){
						continue;
					}
					mUserRequest.userAddCollection(goodsCar.goods_id, new AsyncHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						}
					});
				}
			}else{
				Toast.makeText(getActivity(), "收藏失败，请检查您的网络", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.button2:
			// Chosen items are removed only when the dialog is confirmed.
			showConfirmDialog("购物车编辑", "确定删除？");
			
			break;
		default:
			break;
		}
	}
	
	private void showConfirmDialog(String title,String text){
		
		FragmentManager fm = mBsActivity.getSupportFragmentManager();
		ConfirmDialogFragment newFragment = ConfirmDialogFragment.newInstance(title,text);
		newFragment.setOnConfirmListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Iterator removal lets rows be dropped while walking mDatas; the matching item is
				// also taken out of mGoodsCars so the saved cart agrees, and its divider row after it
				// goes too.
				Iterator<DataHolder> sListIterator = mDatas.iterator();
				while(sListIterator.hasNext()){
					DataHolder item = sListIterator.next();
					if(item.goodsCar.isChoosed){
						sListIterator.remove();
						mGoodsCars.remove(item.goodsCar);
						sListIterator.next();
						sListIterator.remove();
					}
				}
				
				// The bar hides once the last item is gone.
				if(mGoodsCars.size() > 0){
					mButtonLayout.setVisibility(View.VISIBLE);
				}else{
					mButtonLayout.setVisibility(View.GONE);
				}
				
				mAdapter.notifyDataSetChanged();
			}
		});
		newFragment.show(fm,"confirm");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	@Override
	public void onPause() {
		super.onPause();
		GoodsCarList car_goods_list = new GoodsCarList();
		car_goods_list.list = mGoodsCars;
		// Stored under the key that initData reads, so the cart is reloaded the next time the
		// fragment is set up.
		PreferencesUtils.putObject(getActivity(), "car_goods_list", car_goods_list);
	}
	
	@Override
	public void onEvent(Object event) {
		super.onEvent(event);
		// Only a "pay" action clears the cart. Other events go only to the base class.
		if(event instanceof ActionEvent){
			if("pay".equals(((ActionEvent)event).mAction)){
				// Clearing the shared list means the next onPause stores an empty cart; the rows
				// after the title and the bottom bar go too, as for an emptied cart.
				mGoodsCars.clear();
				mDatas.subList(1, mDatas.size()).clear();
				mButtonLayout.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void update(AdInfoResponse response) {
		
		// handleTitle renders the ad code as HTML on the next redraw.
		mTitleDataHolder.mTitle = response.ad_info.ad_code;
		
		mAdapter.notifyDataSetChanged();
	}
	
	private void updateTotalPrice(){
		mTotalPrice = calculateTotlePrice();
		// The label is rewritten only while it shows the total, that is, outside edit mode. In
		// edit mode it holds the select-all text, and updateEditState(false) refreshes the total
		// later.
		if(mText.getText().toString().contains("合计")){
			mText.setText(String.format("合计：¥ %.2f", mTotalPrice));
		}
	}
	
	private void updateEditState(boolean editState){
		// Recomputed first, so the total text set below is current when leaving edit mode.
		mTotalPrice = calculateTotlePrice();
		// Stored as the tag that onClick and handleGoods read.
		mEditButton.setTag(editState);
		mPayButton.setVisibility(editState?View.GONE:View.VISIBLE);
		mDeleteButton.setVisibility(editState?View.VISIBLE:View.GONE);
		mCollectButton.setVisibility(editState?View.VISIBLE:View.GONE);
		mCheckButton.setVisibility(editState?View.VISIBLE:View.GONE);
		// Editing shows the select-all label along with the delete, collect and check controls.
		// Otherwise the pay button and the total are shown.
		mText.setText(editState?"全选":String.format("合计：¥ %.2f", mTotalPrice));
	}
	
	private void updateCheckState(boolean checkState){
		mCheckButton.setTag(checkState);
		if(checkState){
			mCheckButton.setImageResource(R.drawable.bs_check_box_in);
		}else{
			mCheckButton.setImageResource(R.drawable.bs_check_box);
		}
		
		// Applies to every cart item, so turning select-all off also clears choices made one by
		// one. The total is unchanged, since it counts all items.
		for(GoodsCar goodsCar:mGoodsCars){
			if(checkState){
				goodsCar.isChoosed = true;
			}else{
				goodsCar.isChoosed = false;
			}
		}
		mAdapter.notifyDataSetChanged();
	}
}
