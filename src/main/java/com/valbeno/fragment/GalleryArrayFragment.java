/*
 * Shows a pull-to-refresh list that mixes an image pager, an ad title and a paged list of
 * galleries, separated by dividers. update() sends three requests at once, and each response
 * handler stores its part in a field and calls updateData(). updateData() rebuilds the flat mDatas
 * row list only after all three parts have arrived non-empty. The adapter picks one of four row
 * layouts from each DataHolder's mType, and ViewHolder builds and fills the views for that type.
 * Row clicks, thumbnail taps and follow buttons open other screens or change follow state on the
 * shared Gallery objects, then ask the adapter to redraw.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.library.fragment.PullToRefreshFragment;
import com.common.library.utils.DisplayUtils;
import com.common.library.utils.GsonUtils;
import com.common.library.utils.ListUtils;
import com.common.library.widget.MyViewPager;
import com.common.library.widget.SimpleArrayAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.activity.AddGalleryActivity;
import com.valbeno.activity.BSActivity;
import com.valbeno.activity.GalleryDetailActivity;
import com.valbeno.activity.ImagesActivity;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AdRequest;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.FollowRequest;
import com.valbeno.api.app.GalleryRequest;
import com.valbeno.api.app.model.Ad;
import com.valbeno.api.app.model.Gallery;
import com.valbeno.api.app.model.Images;
import com.valbeno.api.app.model.Img;
import com.valbeno.api.app.model.Page;
import com.valbeno.api.app.response.AdInfoResponse;
import com.valbeno.api.app.response.AdListResponse;
import com.valbeno.api.app.response.GalleryListResponse;
import com.valbeno.app.BSApplication;
import com.valbeno.event.ActionEvent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Acts as its own click listener: the edit button, gallery thumbnails and follow buttons all route
 * to onClick, which branches on the view id.
 */
public class GalleryArrayFragment extends PullToRefreshFragment<GalleryArrayFragment.DataHolder,ListView> implements View.OnClickListener {
	private ImageView mEditButton;
	private AsyncHttpResponseHandler mAdResponseHandler;
	private AsyncHttpResponseHandler mImagesResponseHandler;
	private AsyncHttpResponseHandler mGalleryResponseHandler;
	private AsyncHttpResponseHandler mFollowResponseHandler;
	/**
	 * The image pager list and the ad title both come from AdRequest instances, called with
	 * different fixed arguments in update().
	 */
	private AdRequest mImagesRequest = new AdRequest();
	private AdRequest mAdRequest = new AdRequest();
	private GalleryRequest mGalleryRequest = new GalleryRequest();
	private FollowRequest mFollowRequest = new FollowRequest();
	
	/**
	 * The three parts of the screen; updateData() does nothing until all of them are loaded.
	 */
	private List<Ad> mImages;
	private List<Gallery> mGalleryArray;
	private Ad mAdInfo;
	private BSActivity mBsActivity;
	/**
	 * Gallery page size passed to galleryList.
	 */
	private static final int NUM=10;
	/**
	 * Page of the gallery list last asked for; updateGallery overwrites it with the page the
	 * server reports.
	 */
	private int mCurrentPage = 1;
	/**
	 * Gallery last opened from a row click; onEvent writes follow results back into it.
	 */
	private Gallery mSelectGallery;
	
		
	public static GalleryArrayFragment newInstance() {
		GalleryArrayFragment fragment = new GalleryArrayFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
		return fragment;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Allows pulling only from the end of the list, which suits update() loading further
		// gallery pages.
		mPullResfreshMode = PullToRefreshBase.Mode.PULL_FROM_END;
        return inflater.inflate(R.layout.fragment_gallery_array, container, false);
    }
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        update();
    }
	
	@Override
	public void onEvent(Object event) {
		super.onEvent(event);
		if (event instanceof ActionEvent) {
			ActionEvent actionEvent = (ActionEvent)event;
			// Applies the result to mSelectGallery, the gallery last opened through onItemClick,
			// and redraws so its button label and color change.
			if ("follow".equals(actionEvent.mAction)) {
				mSelectGallery.is_follow = 1;
				mAdapter.notifyDataSetChanged();
			}
			else if ("refollow".equals(actionEvent.mAction)) {
				mSelectGallery.is_follow = 0;
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void initData(Activity activity) {
		super.initData(activity);
		mBsActivity = (BSActivity)activity;
		mAdResponseHandler = new BaseResponseHandler(mBsActivity) {
			@Override
			public void onSuccess(String json) {
				AdInfoResponse response = GsonUtils.fromJson(json, AdInfoResponse.class);
				update(response);
			}
		};
		
		mImagesResponseHandler = new BaseResponseHandler(mBsActivity) {
			@Override
			public void onSuccess(String json) {
				AdListResponse response = GsonUtils.fromJson(json, AdListResponse.class);
				updateImages(response);
			}
		};
		
		mGalleryResponseHandler = new BaseResponseHandler(mBsActivity) {
			@Override
			public void onSuccess(String json) {
				GalleryListResponse response = GsonUtils.fromJson(json, GalleryListResponse.class);
				updateGallery(response);
			}

			// Ends the pull indicator when the gallery request finishes, whether it succeeded or
			// not; the two ad requests do not affect it.
			@Override
			public void onFinish() {
				super.onFinish();
				refreshComplete();
			}
		};
		
		// Follow and unfollow results are ignored because onClick has already flipped is_follow
		// before sending.
		mFollowResponseHandler = new BaseResponseHandler(mBsActivity) {
			@Override
			public void onSuccess(String json) {
			}
		};
		
		// Built over the shared mDatas list, which updateData() clears and refills in place, so
		// new rows appear after notifyDataSetChanged.
		mAdapter = new SimpleArrayAdapter<DataHolder>(activity, 0, mDatas) {
			@Override
			public int getItemViewType(int position) {
				// The row type doubles as the view type, so the list only hands back a recycled
				// view built for the same type, and getView can reuse its ViewHolder as it is.
				return GalleryArrayFragment.this.mDatas.get(position).mType;
			}
			
			@Override
			public int getViewTypeCount() {
				// Must cover the four mType values 0 to 3.
				return 4;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				DataHolder data = getItem(position);
				ViewHolder viewHolder;
				// A new view is built for this row's type and keeps its ViewHolder as its tag; a
				// recycled view already carries that holder.
				if (convertView == null) {
					viewHolder = new ViewHolder(data);
					convertView = viewHolder.mConvertView;
				}else{
					viewHolder = (ViewHolder)convertView.getTag();
				}
				viewHolder.handleView(position, convertView, parent);
				return convertView;
			}
		};
	}
	
	
	@Override
    public void update() {
		// A reset starts again from page 1; otherwise the next page is requested, e.g. page 2
		// after the first load. The two ad requests are resent each time.
		if (mPullDownOrUp) {
			mCurrentPage = 1;
		}
		else {
			mCurrentPage ++;
		}
		mImagesRequest.adList(21, mImagesResponseHandler);
		mAdRequest.adInfo(71, mAdResponseHandler);
		mGalleryRequest.galleryList(NUM, mCurrentPage, mGalleryResponseHandler);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DataHolder dataHolder = mDatas.get(position);
		// Only gallery rows (type 3) respond. The view count is raised locally, so the row shows
		// the new count before the detail screen opens.
		if (dataHolder.mType == 3) {
			mSelectGallery = dataHolder.mGallery;
			mSelectGallery.view_num ++;
			mAdapter.notifyDataSetChanged();
			Intent intent = new Intent(mBsActivity,GalleryDetailActivity.class);
			intent.putExtra("gid", dataHolder.mGallery.gid);
			startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_button:
			startActivity(new Intent(mBsActivity,AddGalleryActivity.class));
			break;
		// Thumbnails in gallery rows carry the id R.id.image and an Images tag holding the
		// gallery's image list and the tapped index. The Images object reaches ImagesActivity
		// through the application's messager under "images", not through the intent.
		case R.id.title:
		case R.id.image:
			Images images = (Images)v.getTag();
			Intent intent = new Intent(mBsActivity,ImagesActivity.class);
			intent.putExtra("title", "图片自拍秀");
			BSApplication.getInstance().getMessager().put("images", images);
			startActivity(intent);
			break;
		case R.id.focus_button:
			// Flips is_follow at once and sends the matching request. 1 means followed, so a tap
			// on a followed gallery sends followRefollow.
			Gallery gallery = (Gallery) v.getTag();
			if (gallery.is_follow == 1) {
				gallery.is_follow = 0;
				mFollowRequest.followRefollow(3, gallery.gid, mFollowResponseHandler);
			}
			else {
				mFollowRequest.followFollow(3, gallery.gid, mFollowResponseHandler);
				gallery.is_follow = 1;
			}
			mAdapter.notifyDataSetChanged();
			break;
		}
	}
	
	/**
	 * Stores the ad whose ad_code becomes the title row.
	 */
	private void update(AdInfoResponse response) {
		mAdInfo = response.ad_info;
		updateData();
	}
	
	private void updateImages(AdListResponse response) {
		mImages = response.list;
		updateData();
	}
	
	private void initView(View view) {
		mEditButton = (ImageView)view.findViewById(R.id.edit_button);
		mEditButton.setOnClickListener(this);
	}
	
	private void updateGallery(GalleryListResponse response) {
		Page page = response.page;
		// Example: with 10 galleries loaded and a response for page 2 holding 10 more, the list
		// grows to 20 and mCurrentPage becomes 2.
		int count = ListUtils.getSize(mGalleryArray);
		// An empty list or page 1 (the first load, or again when the view is rebuilt) takes the
		// response list as it is; later pages are appended.
		if (count == 0 || page.page <= 1) {
			// The response's own list object is kept, and later pages are added to it.
			mGalleryArray = response.list;
		}
		else {
			List<Gallery> list = response.list;
			int size = ListUtils.getSize(list);
			for (int i = 0; i < size; i ++) {
				mGalleryArray.add(list.get(i));
			}
		}
		// The server's page number replaces the value update() computed.
		mCurrentPage = page.page;
		updateData();
	}
	
	private void updateData() {
		// Waits for the image list, the gallery list and the ad info, because the three responses
		// can arrive in any order; an empty list in any response keeps the rows from being built.
		if (ListUtils.isEmpty(mImages) || ListUtils.isEmpty(mGalleryArray) || mAdInfo == null) {
			return;
		}
		// Rows are rebuilt from scratch each time: pager, divider, ad title, divider, then each
		// gallery followed by a divider. With 3 galleries that gives 4 + 3×2 = 10 rows.
		mDatas.clear();
		DataHolder imagesHolder = new DataHolder(0);
		imagesHolder.mImages = mImages;
		mDatas.add(imagesHolder);
		DataHolder topDivider = new DataHolder(2);
		mDatas.add(topDivider);
		DataHolder adHolder = new DataHolder(1);
		mDatas.add(adHolder);
		adHolder.mAd = mAdInfo;
		DataHolder midDivider = new DataHolder(2);
		mDatas.add(midDivider);
		int size = ListUtils.getSize(mGalleryArray);
		for (int i=0;i<size;i++) {
			Gallery gallery = mGalleryArray.get(i);
			DataHolder galleryHolder = new DataHolder(3);
			mDatas.add(galleryHolder);
			galleryHolder.mGallery = gallery;
			DataHolder bottomDivider = new DataHolder(2);
			mDatas.add(bottomDivider);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	class DataHolder {
		// row type: 0 image pager, 1 ad title, 2 divider, 3 gallery
		int mType;
		public Gallery mGallery;
		public List<Ad> mImages;
		public Ad mAd;
		public DataHolder(int type) {
			mType = type;
		}
	}
	
	/**
	 * Holds the views of one row. Which fields are set depends on the type the holder was built
	 * for, and each handle method touches only the fields of its own type.
	 */
	class ViewHolder {
		TextView mTitleText;
		TextView mContentText;
		TextView mViewText;
		View mFocusButton;
		TextView mFocusText;
		View mConvertView;
		FlowLayout mFlowLayout;
		ImageView mImage;
		MyViewPager mViewPager;
		ImagePagerAdapter mImageAdapter;
		
		/**
		 * Inflates the layout for the row's type. The view's tag points back to this holder so
		 * getView can find it when the view is recycled.
		 */
		public ViewHolder(DataHolder data) {
			switch (data.mType) {
			case 0:
				createImages(data);
				break;
			case 1:
				createAdTitle(data);
				break;
			case 2:
				createDivider(data);
				break;
			case 3:
				createGallery(data);
				break;
			}
			mConvertView.setTag(this);
		}
		
		public void handleView(int position,View convertView, ViewGroup parent) {
			// Reads the type from mDatas at the position rather than keeping the type used at
			// construction; the two agree because the adapter recycles views per type.
			DataHolder dataHolder = mDatas.get(position);
			switch (dataHolder.mType) {
			case 0:
				handleImages(dataHolder, position);
				break;
			case 1:
				handleAdTitle(dataHolder,position);
				break;
			case 2:
				handleDivider(dataHolder, position);
				break;
			case 3:
				handleGallery(dataHolder, position);
				break;
			}
		}
		private void createImages(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater()
					.inflate(R.layout.layout_images_indicator,null);
			// Fixed row height of 180dp for the pager.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					DisplayUtils.dpToPxInt(mBsActivity, 180));
			mConvertView.setLayoutParams(params);
			mViewPager = (MyViewPager)mConvertView.findViewById(R.id.images_pager);
			mImageAdapter = new ImagePagerAdapter(mBsActivity);
			// The pager list is taken from the holder only here, when the row view is created;
			// handleImages adds nothing when the view is rebound.
			mImageAdapter.setAdList(dataHolder.mImages);
			mViewPager.setAdapter(mImageAdapter);
			CirclePageIndicator indicator = (CirclePageIndicator)mConvertView
					.findViewById(R.id.indicator);
			indicator.setViewPager(mViewPager);
		}
		private void handleImages(DataHolder dataHolder,int position) {
			
		}
		private void createDivider(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_divider,null);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(params);
		}
		
		private void handleDivider(DataHolder dataHolder,int position) {
			
		}
		
		private void createGallery(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_gallery_array, null);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(params);
			mImage = (ImageView)mConvertView.findViewById(R.id.image);
			mFlowLayout = (FlowLayout)mConvertView.findViewById(R.id.flowlayout);
			mTitleText = (TextView)mConvertView.findViewById(R.id.title);
			mContentText = (TextView)mConvertView.findViewById(R.id.content);
			mViewText = (TextView)mConvertView.findViewById(R.id.view);
			mFocusText = (TextView)mConvertView.findViewById(R.id.focus_count);
			mFocusButton = mConvertView.findViewById(R.id.focus_button);
			// The fragment's onClick finds the gallery through the tag that handleGallery sets on
			// this button.
			mFocusButton.setOnClickListener(GalleryArrayFragment.this);
		}
		
		private void handleGallery(DataHolder dataHolder,int position) {
			Gallery gallery = dataHolder.mGallery;
			List<Img> imgs = gallery.img_list;
			int size = ListUtils.getSize(imgs);
			// The avatar view also has the id R.id.image but gets no click listener here, so only
			// the thumbnails below open the image viewer.
			mBsActivity.displayImage(AppRequest.getUserThum(gallery.user_id), mImage, mBsActivity.mRoundOptions);
			// Cleared and hidden on every bind because the view may be recycled from another
			// gallery; it is shown again only if this gallery has images.
			mFlowLayout.removeAllViews();
			mFlowLayout.setVisibility(View.GONE);
			if (size > 0) {
				// Thumbnails are 90dp squares with 10dp left and top margins.
				int width = DisplayUtils.dpToPxInt(mBsActivity, 90);
				int height = width;
				int margin = DisplayUtils.dpToPxInt(mBsActivity,10);
				mFlowLayout.setVisibility(View.VISIBLE);
				ArrayList<String> image_list = gallery.getImages();
				Images images = new Images();
				for (int i = 0; i < size; i++) {
					Img img = gallery.img_list.get(i);
					ImageView image =(ImageView)mBsActivity.getLayoutInflater().inflate(R.layout.merg_image,null);
					FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(width, height);
					lp.setMargins(margin, margin, 0, 0);
					image.setLayoutParams(lp);
					// Gives the thumbnail the id that onClick checks for, so a tap opens the image
					// viewer at index i.
					image.setId(R.id.image);
					images = new Images();
					images.images = image_list;
					images.index = i;
					image.setTag(images);
					image.setOnClickListener(GalleryArrayFragment.this);
					mBsActivity.displayImage(AppRequest.getImage(img.media_url), image);
					mFlowLayout.addView(image, i);
				}
			}
			mTitleText.setText(gallery.gtitle);
			mContentText.setText(gallery.gdesc);
			mViewText.setText(String.format("浏览次数：%1$d", gallery.view_num));
			// Label and button color follow is_follow: 0 shows the grey unfollowed state, and any
			// other value the blue followed state.
			mFocusText.setText(gallery.is_follow == 0 ? "未关注" : "已关注");
			mFocusButton.setBackgroundColor(gallery.is_follow == 0 ? Color.parseColor("#c5c5c5") : Color.parseColor("#34ADE2"));
			// Lets onClick find which gallery the pressed button belongs to.
			mFocusButton.setTag(gallery);
		}
		
		private void createAdTitle(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_gallery_title, null);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(params);
			mTitleText = (TextView)mConvertView.findViewById(R.id.title);
		}
		
		private void handleAdTitle(DataHolder dataHolder,int position) {
			Ad adInfo = dataHolder.mAd;
			// ad_code is rendered as HTML markup.
			mTitleText.setText(Html.fromHtml(adInfo.ad_code));
		}
	}
	
}
