/*
 * Builds a scrolling city page from three server lists: a pager of ads, a grid of ad slots, and
 * rows of guides, followed by a button row. update() fires three async requests. Each response
 * handler stores its list and calls updateData, which flattens the lists into typed DataHolder
 * rows in mDatas and refreshes the adapter. The adapter uses each row's mType as its view type and
 * builds one ViewHolder per type, which binds data on every getView. Taps on ad slots and guide
 * cells come back to onClick through the Ad or Guide placed in the view's tag.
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
import com.common.library.utils.DisplayUtils;
import com.common.library.utils.GsonUtils;
import com.common.library.utils.ListUtils;
import com.common.library.widget.MyViewPager;
import com.common.library.widget.SimpleArrayAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.activity.BSActivity;
import com.valbeno.activity.GallerysActivity;
import com.valbeno.activity.GuideInfoActivity;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AdRequest;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.GuideRequest;
import com.valbeno.api.app.model.Ad;
import com.valbeno.api.app.model.Guide;
import com.valbeno.api.app.response.AdListResponse;
import com.valbeno.api.app.response.GuideListResponse;
import com.valbeno.event.ActionEvent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityFragment extends PullToRefreshFragment<CityFragment.DataHolder, ListView> implements View.OnClickListener {
	/**
	 * Guide count passed to guideGoodsList. If the server returns six guides, updateData makes
	 * three rows of two.
	 */
	private static final int NUM = 6;
	private BSActivity mBsActivity;
	private AsyncHttpResponseHandler mImagesResponseHandler;//组图的回调
	private AsyncHttpResponseHandler mMainsResponseHandler;//main的回调
	private AsyncHttpResponseHandler mGuidesResponseHandler;//导购列表的回调

	/**
	 * Latest response lists. They stay null until their first response and keep their previous
	 * values while a new load is in flight.
	 */
	private List<Ad> mImages;
	private List<Ad> mMains;
	/**
	 * Main ads keyed by getIndex(1), refilled on each rebuild. handleMain reads slots A1 to K1
	 * from it, and an ad whose key repeats an earlier one replaces it.
	 */
	private final HashMap<String, Ad> mAds = new HashMap<>();
	private List<Guide> mGuides;
	/**
	 * Each call has its own request object, so the three loads run side by side.
	 */
	private final AdRequest mImagesRequest = new AdRequest();
	private final AdRequest mMainRequest = new AdRequest();
	private final GuideRequest mGuideRequest = new GuideRequest();

	public static CityFragment newInstance() {
		CityFragment fragment = new CityFragment();
		Bundle args = new Bundle();

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The pull gesture is off, so reloads happen only through update(): at view creation and
		// on a comment event.
		mPullResfreshMode = PullToRefreshBase.Mode.DISABLED;
		return inflater.inflate(R.layout.fragment_city, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initView(view);
	}

	@Override
	public void initData(Activity activity) {
		super.initData(activity);
		mBsActivity = (BSActivity) activity;
		// update() hands these handlers to the requests, so initData must run before update. Each
		// handler parses the JSON and passes it to one update method.
		mImagesResponseHandler = new BaseResponseHandler(mBsActivity) {
			@Override
			public void onSuccess(String json) {
				AdListResponse response = GsonUtils.fromJson(json, AdListResponse.class);
				updateImages(response);
			}
		};
		mMainsResponseHandler = new BaseResponseHandler(mBsActivity) {
			@Override
			public void onSuccess(String json) {
				AdListResponse response = GsonUtils.fromJson(json, AdListResponse.class);
				updateMain(response);
			}
		};
		mGuidesResponseHandler = new BaseResponseHandler(mBsActivity) {
			@Override
			public void onSuccess(String json) {
				GuideListResponse response = GsonUtils.fromJson(json, GuideListResponse.class);
				updateGuide(response);
			}
		};
		// Adapter over mDatas. The ListView only recycles a convertView into a row of the same
		// view type, so a ViewHolder built for one type is never bound to another.
		mAdapter = new SimpleArrayAdapter<DataHolder>(activity, 0, mDatas) {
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
				// A new view gets its holder from the row's type. A recycled one gets its holder
				// back from the tag set in the ViewHolder constructor.
				if (convertView == null) {
					viewHolder = new ViewHolder(data);
					convertView = viewHolder.mConvertView;
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				viewHolder.handleView(position, convertView, parent);
				return convertView;
			}
		};
	}

	@Override
	public void update() {
		// The three requests run independently and may answer in any order. The two ad requests
		// differ only in the number passed to adList.
		mImagesRequest.adList(15, mImagesResponseHandler);
		mMainRequest.adList(16, mMainsResponseHandler);
		mGuideRequest.guideGoodsList(NUM, 1, "add_time", 1, mGuidesResponseHandler);
	}

	@Override
	public void onEvent(Object event) {
		super.onEvent(event);
		if (event instanceof ActionEvent) {
			ActionEvent actionEvent = (ActionEvent) event;
			// A "comment" action sets the base class's mPullDownOrUp flag and then reloads all
			// three lists.
			if (actionEvent.mAction.equals("comment")) {
				mPullDownOrUp = true;
				update();
			}
		}
	}

	private void initView(View view) {
		// Loading starts as soon as the view exists.
		update();
	}

	/**
	 * Each update method replaces one list and rebuilds from all three. One update() can therefore
	 * rebuild the rows up to three times, and a rebuild may combine a new list with one from an
	 * earlier load.
	 */
	private void updateImages(AdListResponse response) {
		mImages = response.list;
		updateData();
	}

	private void updateMain(AdListResponse response) {
		mMains = response.list;
		updateData();
	}

	private void updateGuide(GuideListResponse response) {
		mGuides = response.list;
		updateData();
	}

	/**
	 * Rebuilds only when both ad lists are non-empty. A null or empty guide list still yields the
	 * header and button rows. Row order is pager (0), ad grid (1), guide header (2), guide rows
	 * (3), button (4).
	 */
	private void updateData() {
		int mainsSize = ListUtils.getSize(mMains);
		if (mainsSize > 0) {
			int imagesSize = ListUtils.getSize(mImages);
			if (imagesSize > 0) {
				int guidesSize = ListUtils.getSize(mGuides);
				if (guidesSize >= 0) {
					mAds.clear();
					mDatas.clear();

					// The map is cleared above and refilled here, so slots only ever show ads from
					// the current mMains.
					for (int i=0; i < mainsSize; i++) {
						Ad ad = mMains.get(i);
						mAds.put(ad.getIndex(1), ad);
					}
					DataHolder imagesHolder = new DataHolder(0);
					imagesHolder.mImages = mImages;
					mDatas.add(imagesHolder);

					DataHolder mainHolder = new DataHolder(1);
					mainHolder.mMains = mMains;
					mDatas.add(mainHolder);

					DataHolder guideHolder = new DataHolder(2);
					mDatas.add(guideHolder);
					// Pairs guides into rows: each even index starts a new type-3 row and the odd
					// index after it joins that row. Five guides give rows of 2, 2 and 1.
					// guideHolder first points at the header, but index 0 replaces it before
					// anything is added, so the header gets no guides.
					for (int i=0; i< guidesSize; i++) {
						if (i % 2 == 0) {
							guideHolder = new DataHolder(3);
							guideHolder.mGuide = new ArrayList<>();
							mDatas.add(guideHolder);
						}
						guideHolder.mGuide.add(mGuides.get(i));
					}

					// This exact title is what onItemClick matches to find the button row.
					DataHolder buttonHolder = new DataHolder(4);
					buttonHolder.mTitle = "女神导购列表";

					mDatas.add(buttonHolder);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the button row has mTitle set, so only a tap on that row opens the gallery list.
		if ("女神导购列表".equals(mDatas.get(position).mTitle)) {
			startActivity(new Intent(mBsActivity, GallerysActivity.class));
		}
	}

	@Override
	public void onClick(View v) {
		// Tags are set during binding: an Ad in handleMain and a Guide in handleGallery. A view
		// not yet bound has no tag, so the tap does nothing.
		Object tag = v.getTag();
		if (tag instanceof Ad) {
			Ad ad = (Ad) tag;
			ad.handleAdClik(mBsActivity);
		} else if (tag instanceof Guide) {
			Guide guide = (Guide) tag;
			Intent i = new Intent(mBsActivity, GuideInfoActivity.class);
			i.putExtra("goods_id", guide.goods_id);
			i.putExtra("gg_id", guide.gg_id);
			i.putExtra("user_id", guide.user_id);
			startActivity(i);
		}
	}

	/**
	 * One list row. mType picks the layout: type 0 uses mImages, 1 uses mMains, 3 uses mGuide (one
	 * or two guides) and 4 uses mTitle. Type 2 carries no data.
	 */
	class DataHolder {
		int mType;

		public List<Guide> mGuide;
		public List<Ad> mImages;
		public List<Ad> mMains;
		public String mTitle;
		public String mLabel;

		public DataHolder(int type) {
			mType = type;
		}
	}

	//对应view的holder
	class ViewHolder {
		/**
		 * Only the fields for this holder's type are set; the rest stay null.
		 */
		View mConvertView;
		MyViewPager mViewPager;
		ImagePagerAdapter mImageAdapter;
		/**
		 * Ten ad slots, followed by the month icon at index 10.
		 */
		ImageView[] mImages = new ImageView[11];
		TextView mTitleText;
		//每行2个导购
		ViewGroup[] mGuides = new ViewGroup[2];

		/**
		 * Types 0 to 4 each inflate a view, so mConvertView is set before the tag call.
		 */
		public ViewHolder(DataHolder data) {
			switch (data.mType) {
				case 0:
					createImages(data);
					break;
				case 1:
					createMain(data);
					break;
				case 2:
					createGuide(data);
					break;
				case 3:
					createGallerys(data);
					break;
				case 4:
					createButton(data);
					break;
			}

			mConvertView.setTag(this); //记下对应的holder
		}

		public void handleView(int position, View convertView, ViewGroup parent) {
			// Reads the row again by position rather than using the constructor's data, because a
			// recycled holder serves many rows of its type.
			DataHolder dataHolder = mDatas.get(position);

			switch (dataHolder.mType) {
				case 0:
					handleImages(dataHolder, position);
					break;
				case 1:
					handleMain(dataHolder, position);
					break;
				case 2:
					handleGuide(dataHolder, position);
					break;
				case 3:
					handleGallerys(dataHolder, position);
					break;
				case 4:
					handleButton(dataHolder, position);
					break;
			}
		}

		//创造照片
		private void createImages(DataHolder dataHolder) {
			// The view is inflated with no parent, so layout params are set by hand, and the
			// ListView needs AbsListView.LayoutParams. Height is 30/72 of the screen width in
			// integer math; for example, 1080 px gives 450 px.
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_images_indicator, null);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
							DisplayUtils.getDisplayMetrics(mBsActivity).widthPixels * 30 / 72);
			mConvertView.setLayoutParams(params);
			mViewPager = (MyViewPager) mConvertView.findViewById(R.id.images_pager);

			mImageAdapter = new ImagePagerAdapter(mBsActivity);
			// The pager takes its ad list once, here, when the view is built.
			mImageAdapter.setAdList(dataHolder.mImages);
			mViewPager.setAdapter(mImageAdapter);

			CirclePageIndicator indicator = (CirclePageIndicator) mConvertView.findViewById(R.id.indicator);
			indicator.setViewPager(mViewPager);
		}

		//创造main
		private void createMain(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_main, null);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
							AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(params);

			mImages[0] = (ImageView) mConvertView.findViewById(R.id.pic_a1_image);
			mImages[1] = (ImageView) mConvertView.findViewById(R.id.pic_b1_image);
			mImages[2] = (ImageView) mConvertView.findViewById(R.id.pic_c1_image);
			mImages[3] = (ImageView) mConvertView.findViewById(R.id.pic_d1_image);
			mImages[4] = (ImageView) mConvertView.findViewById(R.id.pic_e1_image);
			mImages[5] = (ImageView) mConvertView.findViewById(R.id.pic_f1_image);
			mImages[6] = (ImageView) mConvertView.findViewById(R.id.pic_g1_image);
			mImages[7] = (ImageView) mConvertView.findViewById(R.id.pic_h1_image);
			mImages[8] = (ImageView) mConvertView.findViewById(R.id.pic_i1_image);
			mImages[9] = (ImageView) mConvertView.findViewById(R.id.pic_j1_image);
			mImages[10] = (ImageView) mConvertView.findViewById(R.id.month_icon);

			mImages[0].setOnClickListener(CityFragment.this);
			mImages[1].setOnClickListener(CityFragment.this);
			mImages[2].setOnClickListener(CityFragment.this);
			mImages[3].setOnClickListener(CityFragment.this);
			mImages[4].setOnClickListener(CityFragment.this);
			mImages[5].setOnClickListener(CityFragment.this);
			mImages[6].setOnClickListener(CityFragment.this);
			mImages[7].setOnClickListener(CityFragment.this);
			mImages[8].setOnClickListener(CityFragment.this);
			mImages[9].setOnClickListener(CityFragment.this);
		}

		//创造导购
		private void createGuide(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_guide, null);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
							AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(params);
		}

		//创造一行导购(两个)
		private void createGallerys(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_gallerys, null);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
							DisplayUtils.dpToPxInt(mBsActivity, 200.0F));
			mConvertView.setLayoutParams(params);

			mGuides[0] = (ViewGroup) mConvertView.findViewById(R.id.gallery0_layout);
			mGuides[1] = (ViewGroup) mConvertView.findViewById(R.id.gallery1_layout);

			mGuides[0].setOnClickListener(CityFragment.this);
			mGuides[1].setOnClickListener(CityFragment.this);
		}

		//创造按钮
		private void createButton(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_button, null);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
							AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(params);

			mTitleText = (TextView) mConvertView.findViewById(R.id.title);
		}

		private void handleImages(DataHolder dataHolder, int position) {

		}

		private void handleMain(DataHolder dataHolder, int position) {
			Ad ad;
			// Each key maps to a fixed slot, from A1 at index 0 through K1 at index 10. A key
			// absent from mAds leaves that slot's image and tag as they were.
			ad = mAds.get("A1");
			if (ad != null) {
				mBsActivity.displayImage(AppRequest.getImage(ad.ad_code), mImages[0]);
				mImages[0].setTag(ad);
			}
			ad = mAds.get("B1");
			if (ad != null) {
				mBsActivity.displayImage(AppRequest.getImage(ad.ad_code), mImages[1]);
				mImages[1].setTag(ad);
			}
			ad = mAds.get("C1");
			if (ad != null) {
				mBsActivity.displayImage(AppRequest.getImage(ad.ad_code), mImages[2]);
				mImages[2].setTag(ad);
			}
			ad = mAds.get("D1");
			if (ad != null) {
				mBsActivity.displayImage(AppRequest.getImage(ad.ad_code), mImages[3]);
				mImages[3].setTag(ad);
			}
			ad = mAds.get("E1");
			if (ad != null) {
				mBsActivity.displayImage(AppRequest.getImage(ad.ad_code), mImages[4]);
				mImages[4].setTag(ad);
			}
			ad = mAds.get("F1");
			if (ad != null) {
				mBsActivity.displayImage(AppRequest.getImage(ad.ad_code), mImages[5]);
				mImages[5].setTag(ad);
			}
			ad = mAds.get("G1");
			if (ad != null) {
				mBsActivity.displayImage(AppRequest.getImage(ad.ad_code), mImages[6]);
				mImages[6].setTag(ad);
			}
			ad = mAds.get("H1");
			if (ad != null) {
				mBsActivity.displayImage(AppRequest.getImage(ad.ad_code), mImages[7]);
				mImages[7].setTag(ad);
			}
			ad = mAds.get("I1");
			if (ad != null) {
				mBsActivity.displayImage(AppRequest.getImage(ad.ad_code), mImages[8]);
				mImages[8].setTag(ad);
			}
			ad = mAds.get("J1");
			if (ad != null) {
				mBsActivity.displayImage(AppRequest.getImage(ad.ad_code), mImages[9]);
				mImages[9].setTag(ad);
			}
			ad = mAds.get("K1");
			if (ad != null) {
				mBsActivity.displayImage(AppRequest.getImage(ad.ad_code), mImages[10]);
				mImages[10].setTag(ad);
			}
		}

		private void handleGuide(DataHolder dataHolder, int position) {

		}

		private void handleGallerys(DataHolder dataHolder, int position) {
			List<Guide> guideList = dataHolder.mGuide;
			int size = ListUtils.getSize(guideList);
			// Each row always has two cells. A cell with a guide is shown and bound; a missing
			// second cell is made INVISIBLE, so it keeps its space in the row.
			for (int i=0; i < 2; i++) {
				if (i < size) {
					mGuides[i].setVisibility(View.VISIBLE);
					handleGallery(mGuides[i], guideList.get(i));
				} else {
					mGuides[i].setVisibility(View.INVISIBLE);
				}
			}
		}

		//组装一个导购
		private void handleGallery(ViewGroup view, Guide guide) {
			TextView titleText = (TextView) view.findViewById(R.id.title);
			TextView contentText = (TextView) view.findViewById(R.id.text);
			TextView commentCount = (TextView) view.findViewById(R.id.comment_count);
			ImageView image = (ImageView) view.findViewById(R.id.image);

			// The follow button is hidden in this list.
			view.findViewById(R.id.focus_button).setVisibility(View.GONE);

			// The tag lets onClick open this guide's detail screen.
			view.setTag(guide);
			// The cell's picture comes from the first entry of the guide's gallery.
			String imagePath = guide.gallery_list.get(0).getMediaUrl();
			mBsActivity.displayImage(imagePath, image);
			titleText.setText(guide.user_name);
			contentText.setText(guide.gnote);
			commentCount.setText(String.valueOf(guide.comment_num));
		}

		private void handleButton(DataHolder dataHolder, int position) {
			// Shows the title that onItemClick also matches.
			mTitleText.setText(dataHolder.mTitle);
		}
	}
}
