/*
 * Shows a list that starts with an ad image pager and a divider, followed by rows that each hold
 * up to two guide cards, and loads more guides when the list is pulled from its end. initData
 * builds the three HTTP response handlers and the adapter, and initView reads the arguments and
 * runs the first update. Each update requests the ad list and one page of guides. Both responses
 * go into updateData, which rebuilds the row list only once both lists are non-empty. Clicking a
 * card opens its detail screen, and the follow button flips the follow state locally and sends a
 * follow or unfollow request.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.common.library.utils.DisplayUtils;
import com.common.library.utils.GsonUtils;
import com.common.library.utils.ListUtils;
import com.common.library.widget.MyViewPager;
import com.common.library.widget.SimpleArrayAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.activity.BSActivity;
import com.valbeno.activity.GuideInfoActivity;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AdRequest;
import com.valbeno.api.app.GuideRequest;
import com.valbeno.api.app.UserRequest;
import com.valbeno.api.app.model.Ad;
import com.valbeno.api.app.model.Guide;
import com.valbeno.api.app.response.AdListResponse;
import com.valbeno.api.app.response.GuideListResponse;
import com.valbeno.event.ActionEvent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * The list rows are DataHolder entries in the base class's mDatas, and the fragment itself is the
 * click listener for every card and follow button.
 */
public class GallerysFragment extends PullToRefreshFragment<GallerysFragment.DataHolder, ListView> implements View.OnClickListener
{
	private BSActivity mBsActivity;
	private AsyncHttpResponseHandler mFollowResponseHandler;
	private AsyncHttpResponseHandler mImagesResponseHandler;
	private AsyncHttpResponseHandler mGuidesResponseHandler;

	private List<Ad> mImages;
	private List<Guide> mGuides;

	/**
	 * Stays -1 only until initView, which overwrites it from the arguments; Bundle.getInt returns
	 * 0 when the key is absent, so the no-argument newInstance yields 0, not -1.
	 */
	private int gid = -1;;
	/**
	 * Page sent with the guide request: reset to 1 on a pull-down, incremented otherwise, then
	 * replaced by the page number the server reports.
	 */
	private int mPage;
	private int goods_id = -1;
	/**
	 * Number of guides requested per page.
	 */
	private final static int NUM = 6;

	private UserRequest mUserRequest = new UserRequest();
	private final AdRequest mImagesRequest = new AdRequest();
	private final GuideRequest mGuideRequest = new GuideRequest();

	/**
	 * Guide from the last click; onClick writes it and onEvent reads it to bump that guide's
	 * comment count.
	 */
	private Guide mSelectedGuide;

	public static GallerysFragment newInstance()
	{
		GallerysFragment fragment = new GallerysFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Stores both ids in the arguments so initView can read them back after the view exists.
	 */
	public static GallerysFragment newInstance(int goods_id, int gid)
	{
		GallerysFragment fragment = new GallerysFragment();
		Bundle args = new Bundle();
		args.putInt("gid", gid);
		args.putInt("goods_id", goods_id);

		fragment.setArguments(args);
		return fragment;
	}

	public GallerysFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Set before inflating so the base class sees it; only pulling from the end is allowed,
		// which triggers load-more.
		mPullResfreshMode = PullToRefreshBase.Mode.PULL_FROM_END;
		return inflater.inflate(R.layout.fragment_gallerys, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}


	@Override
	public void initData(Activity activity)
	{
		super.initData(activity);
		mBsActivity = (BSActivity)activity;

		// The handlers are built here rather than in field initializers because
		// BaseResponseHandler needs the hosting activity.
		mImagesResponseHandler = new BaseResponseHandler(mBsActivity)
		{
			@Override
			public void onSuccess(String json)
			{
				AdListResponse response = GsonUtils.fromJson(json, AdListResponse.class);
				updateImages(response);
			}
		};

		// Ending the refresh in onFinish rather than onSuccess clears the pull indicator even when
		// the guide request does not succeed.
		mGuidesResponseHandler = new BaseResponseHandler(mBsActivity)
		{
			@Override
			public void onSuccess(String json)
			{
				GuideListResponse response = GsonUtils.fromJson(json, GuideListResponse.class);
				updateGuide(response);
			}
			
			@Override
			public void onFinish()
			{
				super.onFinish();
				refreshComplete();
			}

		};

		// The response body is ignored because onClick has already flipped is_follow and redrawn
		// the button before the request is sent.
		mFollowResponseHandler = new BaseResponseHandler(mBsActivity)
		{
			@Override
			public void onSuccess(String json)
			{
			}
		};

		// The adapter has three row layouts, and ListView only recycles a convertView into a row
		// of the same view type. A recycled view's tag is therefore always a ViewHolder built for
		// that type.
		mAdapter = new SimpleArrayAdapter<GallerysFragment.DataHolder>(activity, 0, mDatas)
		{
			@Override
			public int getItemViewType(int position)
			{
				// Type 0 is the image pager, 1 a pair of guide cards, 2 a divider, matching the
				// count of 3 below.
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

				if (convertView == null)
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
		// mPullDownOrUp comes from the base class and tells a fresh load apart from a load-more.
		if (mPullDownOrUp)
			mPage = 1;
		else
			mPage += 1;

		// The ad list is fetched again on every update, including load-more, so updateData always
		// has a current mImages.
		mImagesRequest.adList(18, mImagesResponseHandler);
		mGuideRequest.guideGoodsListNew(gid, goods_id, NUM, mPage, mGuidesResponseHandler);
	}
	
	@Override
	public void onEvent(Object event)
	{
		super.onEvent(event);
		
		if (event instanceof ActionEvent)
		{
			ActionEvent actionEvent = (ActionEvent)event;
			// Only the "comment" action is handled. It assumes a card was clicked earlier, so
			// mSelectedGuide is the guide whose comments were changed.
			if (actionEvent.mAction.equals("comment"))
			{
				mSelectedGuide.comment_num += 1;
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{

	}

	@Override
	public void onClick(View v)
	{
		// handleGallery tags both the card container and its follow button with the same Guide, so
		// either kind of click yields the guide here.
		mSelectedGuide = (Guide)v.getTag();
		if (v.getId() == R.id.focus_button)
		{
			// The flag is flipped before the request so that notifyDataSetChanged immediately
			// redraws the button colour and label from the new value.
			if (mSelectedGuide.is_follow == 1)
			{
				mSelectedGuide.is_follow = 0;
				mUserRequest.userRefollow(mSelectedGuide.user_id, mFollowResponseHandler);
			}
			else
			{
				mSelectedGuide.is_follow = 1;
				mUserRequest.userFollow(mSelectedGuide.user_id, mFollowResponseHandler);
			}
			mAdapter.notifyDataSetChanged();
		}
		else
		{
			// Any other click comes from a card container and opens its detail screen with the
			// three ids of the guide.
			Intent i = new Intent(mBsActivity, GuideInfoActivity.class);
			i.putExtra("goods_id", mSelectedGuide.goods_id);
			i.putExtra("user_id", mSelectedGuide.user_id);
			i.putExtra("gg_id", mSelectedGuide.gg_id);

			startActivity(i);
		}

	}

	// 初始化视图
	private void initView(View view)
	{
		// Read here, not in onCreate, and before update() so that the first guide request carries
		// these ids.
		gid = getArguments().getInt("gid");
		goods_id = getArguments().getInt("goods_id");

		update();
	}

	private void updateImages(AdListResponse response)
	{
		mImages = response.list;

		updateData();
	}

	private void updateGuide(GuideListResponse response)
	{
		// Adopting the server's page number means the next load-more increments from what was
		// actually returned.
		mPage = response.page.page;

		// The first response's list becomes mGuides itself, and later pages are appended to it.
		if (mGuides == null)
			mGuides = response.list;
		else
			mGuides.addAll(response.list);

		updateData();
	}

	private void updateData()
	{
		// Whichever of the two responses arrives second is the one that builds the rows; until
		// both lists have entries, nothing is shown.
		int imagesSize = ListUtils.getSize(mImages);
		if (imagesSize <= 0)
			return;

		int guidesSize = ListUtils.getSize(mGuides);
		if (guidesSize <= 0)
			return;

		// The rows are rebuilt from scratch: row 0 is the pager, row 1 a divider, then one row per
		// pair of guides. For example, 5 guides give the rows [g0,g1], [g2,g3] and [g4], for 5
		// rows in all.
		mDatas.clear();

		DataHolder dataHolder = new DataHolder(0);
		dataHolder.mImages = mImages;
		mDatas.add(dataHolder);

		dataHolder = new DataHolder(2);
		mDatas.add(dataHolder);

		for (int i = 0; i < guidesSize; ++i)
		{
			if (i % 2 == 0)
			{
				dataHolder = new DataHolder(1);
				dataHolder.mGuide = new ArrayList<>();
				mDatas.add(dataHolder);
			}
			// At odd i, dataHolder is still the pair row created at the previous even i, so the
			// second guide joins it.
			dataHolder.mGuide.add(mGuides.get(i));
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * One holder per convertView. Which fields it fills depends on the row type it was built for,
	 * and handleView only touches those fields.
	 */
	class ViewHolder
	{
		View mConvertView;
		public ImageView mHeaderImage;
		
		ImagePagerAdapter mImageAdapter;
		MyViewPager mViewPager;
		/**
		 * The two card slots of a pair row, indexed like DataHolder.mGuide.
		 */
		ViewGroup [] mGuides = new ViewGroup[2];

		public ViewHolder(DataHolder data)
		{
			switch (data.mType)
			{
				case 0:
				{
					createImages(data);
				}
					break;
				case 1:
				{
					createGallerys(data);
				}
					break;
				case 2:
				{
					createDivider(data);
				}
					break;
				default:
					break;
			}

			// The tag is how getView finds this holder again when the view is recycled.
			mConvertView.setTag(this);
		}

		public void handleView(int position, View convertView, ViewGroup parent)
		{
			DataHolder dataHolder = mDatas.get(position);

			switch (dataHolder.mType)
			{
				case 0:
				{
					handleImages(dataHolder, position);
				}
					break;
				case 1:
				{
					handleGallerys(dataHolder, position);
				}
					break;
				case 2:
				{
					handleDivider(dataHolder, position);
				}
					break;
				default:
					break;
			}
		}

		private void createImages(DataHolder dataHolder)
		{
			// The layout is inflated without a parent, so AbsListView layout params are set
			// explicitly, with a fixed height of 180dp.
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_images_indicator, null);

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPxInt(mBsActivity, 180));
			mConvertView.setLayoutParams(params);
			
			mViewPager = (MyViewPager)mConvertView.findViewById(R.id.images_pager);
			// Tapping an ad runs the adapter's own click handling and then finishes the hosting
			// activity.
			mImageAdapter = new ImagePagerAdapter(mBsActivity)
			{
				@Override
				public void onClick(View v)
				{
					super.onClick(v);
					mBsActivity.finish();
				}
			};
			// The ad list is bound only here, because handleImages does not rebind it on recycle.
			mImageAdapter.setAdList(dataHolder.mImages);
			mViewPager.setAdapter(mImageAdapter);
			CirclePageIndicator indicator = (CirclePageIndicator)mConvertView.findViewById(R.id.indicator);
			indicator.setViewPager(mViewPager);
		}

		private void createGallerys(DataHolder dataHolder)
		{
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_gallerys, null);

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPxInt(mBsActivity, 200));
			mConvertView.setLayoutParams(params);
			
			mGuides[0] = (ViewGroup)mConvertView.findViewById(R.id.gallery0_layout);
			mGuides[1] = (ViewGroup)mConvertView.findViewById(R.id.gallery1_layout);
			
			// Card clicks go to the fragment's onClick, which reads the Guide from the view's tag.
			mGuides[0].setOnClickListener(GallerysFragment.this);
			mGuides[1].setOnClickListener(GallerysFragment.this);
		}

		private void createDivider(DataHolder dataHolder)
		{
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_divider, null);

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(params);
		}

		private void handleImages(DataHolder dataHolder, int position)
		{
		}

		private void handleGallerys(DataHolder dataHolder, int position)
		{
			List<Guide> guideList = dataHolder.mGuide;
			int size = ListUtils.getSize(guideList);
			
			// Both slots are visited. A slot with no guide is made INVISIBLE rather than GONE, so
			// it keeps its space in the layout.
			for(int i=0; i<2; ++i)
			{
				if(i < size)
				{
					mGuides[i].setVisibility(View.VISIBLE);
					handleGallery(mGuides[i], guideList.get(i));
				}
				else
				{
					mGuides[i].setVisibility(View.INVISIBLE);
				}
			}
		}
		
		private void handleGallery(ViewGroup view, Guide guide)
		{
			TextView titleText = (TextView)view.findViewById(R.id.title);
			TextView contentText = (TextView)view.findViewById(R.id.text);
			TextView commentCount = (TextView)view.findViewById(R.id.comment_count);
			ImageView image = (ImageView)view.findViewById(R.id.image);
			View focusButton = view.findViewById(R.id.focus_button);
			TextView focusText = (TextView)view.findViewById(R.id.focus_count);
			
			// The tag is what onClick reads back to know which guide was clicked.
			view.setTag(guide);
			
			// The card image is the media URL of the guide's first gallery entry.
			String imagePath = guide.gallery_list.get(0).getMediaUrl();
			mBsActivity.displayImage(imagePath, image);

			titleText.setText(guide.user_name);
			contentText.setText(guide.gnote);
			commentCount.setText(String.valueOf(guide.comment_num));

			focusButton.setOnClickListener(GallerysFragment.this);
			focusButton.setTag(guide);
			// An is_follow of 0 gives the grey colour and the not-followed label; any other value
			// gives the blue colour and the followed label.
			focusButton.setBackgroundColor(guide.is_follow == 0 ? Color.parseColor("#c5c5c5") : Color.parseColor("#31aadc"));
			focusText.setText(guide.is_follow == 0 ? "未关注" : "已关注");
		}

		private void handleDivider(DataHolder dataHolder, int position)
		{

		}
	}

	/**
	 * mType selects the row layout. mImages is set only for type 0 rows, and mGuide only for type
	 * 1 rows, where it holds one or two guides.
	 */
	class DataHolder
	{
		int mType;
		public List<Ad> mImages;
		public List<Guide> mGuide;

		public DataHolder(int type)
		{
			mType = type;
		}
	}
}
