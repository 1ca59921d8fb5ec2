/*
 * Shows the user's galleries as a paged list in which each gallery row is followed by a divider
 * row, and a single "新建" button row always comes last. update() chooses the page from
 * mPullDownOrUp and sends the request; the list handler rebuilds mDatas through update(result) and
 * ends the refresh. onClick handles taps on thumbnails, titles, the public toggle, the comment
 * count, the delete icon and the confirm button. mSelectIndex carries the row index from the
 * delete icon to the confirm step. initData creates the handlers and the adapter that the loading
 * and click code rely on.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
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
import com.common.library.utils.ToastUtils;
import com.common.library.widget.SimpleArrayAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.activity.AddGalleryActivity;
import com.valbeno.activity.BSActivity;
import com.valbeno.activity.GalleryDetailActivity;
import com.valbeno.activity.ImagesActivity;
import com.valbeno.api.BaseResponse;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.GalleryRequest;
import com.valbeno.api.app.model.Gallery;
import com.valbeno.api.app.model.Images;
import com.valbeno.api.app.model.Img;
import com.valbeno.api.app.model.Page;
import com.valbeno.api.app.response.GalleryListResponse;
import com.valbeno.app.BSApplication;
import com.valbeno.dialog.ConfirmDialogFragment;
import com.valbeno.event.ActionEvent;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class GalleryListFragment extends PullToRefreshFragment<GalleryListFragment.DataHolder, ListView> implements
		View.OnClickListener {
	private static final int NUM = 10;

	/**
	 * The arguments bundle is empty, so the fragment reads nothing from it.
	 */
	public static GalleryListFragment newInstance() {
		GalleryListFragment fragment = new GalleryListFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	private BSActivity mBsActivity;
	private AsyncHttpResponseHandler mGalleryListResponseHandler;
	private AsyncHttpResponseHandler mActionResponseHandler;
	/**
	 * Holds the page last requested. update() bumps it before the response arrives, and
	 * update(result) then overwrites it with the page the server reports.
	 */
	private int mCurrentPage = 1;

	/**
	 * One request object is shared by list loading, the public toggle and deletion.
	 */
	private final GalleryRequest mGalleryListRequest = new GalleryRequest();

	public GalleryListFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only pulling from the end of the list is enabled, which is the gesture that loads the
		// next page.
		mPullResfreshMode = PullToRefreshBase.Mode.PULL_FROM_END;
		return inflater.inflate(R.layout.fragment_gallery_list, container,
				false);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loads as soon as the view exists; whether this asks for page 1 or the next page depends
		// on mPullDownOrUp at that moment.
		update();
	}

	public void initData(Activity activity) {
		super.initData(activity);
		mBsActivity = (BSActivity) activity;
		// onFinish runs after success or failure alike, so the refresh indicator always stops.
		mGalleryListResponseHandler = new BaseResponseHandler(mBsActivity) {
			@Override
			public void onSuccess(String json) {
				GalleryListResponse result = GsonUtils.fromJson(json,
						GalleryListResponse.class);
				update(result);
			}

			public void onFinish() {
				super.onFinish();
				refreshComplete();
			}
		};
		// Toggle and delete change the local list before their request is sent; this handler only
		// shows the server's message and does not roll those changes back.
		mActionResponseHandler = new BaseResponseHandler(mBsActivity) {
			@Override
			public void onSuccess(String json) {
				BaseResponse result = GsonUtils.fromJson(json,
						BaseResponse.class);
				ToastUtils.showToast(mBsActivity, result.message);
			}
		};

		mAdapter = new SimpleArrayAdapter<GalleryListFragment.DataHolder>(
				activity, 0, mDatas) {
			// Row types 0, 1 and 2 map to view types, hence a count of 3. ListView only passes
			// back a convertView of the same type, so the ViewHolder in its tag always matches the
			// row.
			public int getItemViewType(int position) {
				return mDatas.get(position).mType;
			}

			public int getViewTypeCount() {
				return 3;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				DataHolder data = getItem(position);
				ViewHolder viewHolder = null;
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

	/**
	 * A refresh asks for page 1; otherwise the next page is requested. For example, after page 2
	 * has loaded, pulling from the end requests page 3.
	 */
	public void update() {
		if (mPullDownOrUp) {
			mCurrentPage = 1;
		} else {
			++mCurrentPage;
		}
		mGalleryListRequest.myGalleryList(mCurrentPage,
				mGalleryListResponseHandler);
	}

	@Override
	public void onEvent(Object event) {
		super.onEvent(event);
		if (event instanceof ActionEvent) {
			ActionEvent action = (ActionEvent) event;
			// A "gallery" action forces a reload from page 1.
			if (action.mAction.equals("gallery")) {
				mPullDownOrUp = true;
				update();
			}
		}
	}

	/**
	 * Only the button row (type 2) reacts here and opens the add screen; gallery and divider rows
	 * are ignored.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DataHolder data = mDatas.get(position);
		switch (data.mType) {
		case 2:
			startActivity(new Intent(mBsActivity, AddGalleryActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The Images travel through the application's messager under the key "images", not in the
		// intent; their index picks the starting picture.
		case R.id.image: {
			Images images = (Images) v.getTag();
			Intent intent = new Intent(mBsActivity, ImagesActivity.class);
			intent.putExtra("title", "我的相册");
			BSApplication.getInstance().getMessager().put("images", images);
			startActivity(intent);
		}
			break;
		// Flips the flag locally and redraws, then sends the new value. For example, 0 becomes 1
		// and the label reads "公开"; any nonzero value becomes 0.
		case R.id.tag2: {
			Gallery gallery = (Gallery) v.getTag();
			if (gallery.is_public == 0) {
				gallery.is_public = 1;
			} else {
				gallery.is_public = 0;
			}
			mAdapter.notifyDataSetChanged();
			mGalleryListRequest.galleryToggle(gallery.gid, gallery.is_public,
					mActionResponseHandler);
		}
			break;
		// Same as a thumbnail tap, starting at index 0.
		case R.id.title: {
			Images images = (Images) v.getTag();
			Intent intent = new Intent(mBsActivity, ImagesActivity.class);
			intent.putExtra("title", "我的相册");
			BSApplication.getInstance().getMessager().put("images", images);
			startActivity(intent);

		}
			break;

		case R.id.tag4: {
			Gallery gallery = (Gallery) v.getTag();
			Intent intent = new Intent(mBsActivity, GalleryDetailActivity.class);
			intent.putExtra("gid", gallery.gid);
			startActivity(intent);
		}
			break;
		case R.id.ok_button: {
			// The gid is read before the rows are removed, while mSelectIndex still points at the
			// gallery row tagged on its minus icon at bind time.
			mGalleryListRequest.galleryDelete(
					mDatas.get(mSelectIndex).mGallery.gid,
					mActionResponseHandler);
			// removes the gallery row and the divider row that follows it
			mDatas.remove(mSelectIndex);
			mDatas.remove(mSelectIndex);
			mAdapter.notifyDataSetChanged();

		}
			break;
		case R.id.minus_icon: {
			// The tag is the row position set in handleGallery.
			mSelectIndex = (Integer) v.getTag();
			showConfirmDialog("我的相册", "是否删除？");
		}
			break;
		}

	}

	/**
	 * Built once per inflated row view and kept as its tag. Only the fields used by that row type
	 * are filled in; the others stay null.
	 */
	class ViewHolder {
		public ImageView mMinusIcon;
		public TextView mTag1Text;
		public TextView mTag2Text;
		public TextView mTag3Text;
		public TextView mTag4Text;
		public TextView mTitleText;
		public TextView mTextText;
		public FlowLayout mFlowLayout;
		View mConvertView;

		/**
		 * mType must be 0, 1 or 2, because only those cases inflate mConvertView, which setTag
		 * then needs.
		 */
		public ViewHolder(DataHolder data) {
			switch (data.mType) {
			case 0:
				createGallery(data);
				break;
			case 1:
				createDivider(data);
				break;
			case 2:
				createButton(data);
				break;
			default:
				break;
			}
			mConvertView.setTag(this);
		}

		/**
		 * Reads the row again by position, because a recycled holder may have been built for a
		 * different row of the same type.
		 */
		public void handleView(int position, View convertView, ViewGroup parent) {
			DataHolder data = mDatas.get(position);
			switch (data.mType) {
			case 0:
				handleGallery(data, position);
				break;
			case 1:
				handleDivider(data, position);
				break;
			case 2:
				handleButton(data, position);
				break;
			default:
				break;
			}
		}

		/**
		 * Click listeners are wired once per inflated view; the data they act on comes from the
		 * tags that handleGallery resets on every bind.
		 */
		private void createGallery(DataHolder data) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(
					R.layout.layout_gallery, null);
			AbsListView.LayoutParams lParam = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(lParam);
			mTitleText = (TextView) mConvertView.findViewById(R.id.title);
			mMinusIcon = (ImageView) mConvertView.findViewById(R.id.minus_icon);
			mTag1Text = (TextView) mConvertView.findViewById(R.id.tag1);
			mTag2Text = (TextView) mConvertView.findViewById(R.id.tag2);
			// setFlags replaces every paint flag with underline alone, so anti-aliasing is
			// switched back on right after.
			mTag2Text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			mTag2Text.getPaint().setAntiAlias(true);
			mTag3Text = (TextView) mConvertView.findViewById(R.id.tag3);
			mTag4Text = (TextView) mConvertView.findViewById(R.id.tag4);
			mFlowLayout = (FlowLayout) mConvertView
					.findViewById(R.id.flowlayout);
			mTextText = (TextView) mConvertView.findViewById(R.id.content);
			mMinusIcon.setOnClickListener(GalleryListFragment.this);
			mTag2Text.setOnClickListener(GalleryListFragment.this);
			mTag4Text.setOnClickListener(GalleryListFragment.this);
			mTitleText.setOnClickListener(GalleryListFragment.this);
		}

		private void createDivider(DataHolder data) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(
					R.layout.layout_divider, null);
			AbsListView.LayoutParams lParam = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(lParam);
		}

		private void createButton(DataHolder data) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(
					R.layout.layout_button, null);
			AbsListView.LayoutParams lParam = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(lParam);
			mTitleText = (TextView) mConvertView.findViewById(R.id.title);
		}

		/**
		 * A value of 0 gives "已通过"; any other value gives "未通过".
		 */
		private String getState(int is_close) {
			String state = null;
			if (is_close == 0) {
				state = "已通过";
			} else {
				state = "未通过";
			}
			return state;
		}

		private void handleGallery(DataHolder data, int position) {
			Gallery gallery = data.mGallery;
			List<Img> imgList = gallery.img_list;
			int pictureCount = ListUtils.getSize(imgList);
			mTag2Text.setTag(gallery);
			mTag4Text.setTag(gallery);
			mMinusIcon.setTag(position);
			mTitleText.setText(gallery.gtitle);
			mTag1Text.setText(getState(gallery.is_close));
			mTag2Text.setText(gallery.is_public == 0 ? "未公开" : "公开");
			// Each count is shown in a colored font through Html.fromHtml. For example,
			// support_num 5 renders as "赞 (5)" with only the 5 colored.
			mTag3Text.setText("赞 (");
			mTag3Text.append(Html.fromHtml(String.format(
					"<font color='#2ea5e0'>%1$s</font>", gallery.support_num)));
			mTag3Text.append(")");
			mTag4Text.setText("评论 (");
			mTag4Text.append(Html.fromHtml(String.format(
					"<font color='#2ea5e0'>%1$s</font>", gallery.comment_num)));
			mTag4Text.append(")");
			// A recycled view still holds the previous gallery's thumbnails, so the layout is
			// emptied and hidden before it is rebuilt.
			mFlowLayout.removeAllViews();
			mFlowLayout.setVisibility(View.GONE);
			// The title carries this gallery's Images on every bind, none when it has no pictures,
			// so a recycled view does not keep the previous gallery's.
			Images images = new Images();
			ArrayList<String> stringList = gallery.getImages();
			images.images = stringList;
			images.index = 0;
			mTitleText.setTag(images);
			if (pictureCount > 0) {
				// Thumbnails are 90dp squares with 10dp margins on the left and top only.
				int width = DisplayUtils.dpToPxInt(mBsActivity, 90);
				int height = width;
				int margin = DisplayUtils.dpToPxInt(mBsActivity, 10);
				mFlowLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < pictureCount; ++i) {
					Img img = gallery.img_list.get(i);
					ImageView imageView = (ImageView) mBsActivity
							.getLayoutInflater().inflate(R.layout.merg_image,
									null);
					FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
							width, height);
					params.setMargins(margin, margin, 0, 0);
					imageView.setLayoutParams(params);
					mBsActivity
							.displayImage(AppRequest.getImage(img.media_url),
									imageView);
					mFlowLayout.addView(imageView, i);
					// The R.id.image id is what routes the tap to the image case in onClick. Every
					// thumbnail shares the same URL list and differs only in its index i.
					imageView.setId(R.id.image);
					Images thumbnailImages = new Images();
					thumbnailImages.images = stringList;
					thumbnailImages.index = i;
					imageView.setTag(thumbnailImages);
					imageView.setOnClickListener(GalleryListFragment.this);
				}

			}
			mTextText.setText(gallery.gdesc);
		}

		private void handleDivider(DataHolder data, int position) {
		}

		private void handleButton(DataHolder data, int position) {
			mTitleText.setText(data.mTitle);
		}

	}

	/**
	 * One entry per list row. Type 0 uses mGallery, type 1 carries no data, and type 2 uses
	 * mTitle; mPage is not set anywhere in this class.
	 */
	class DataHolder {
		public Gallery mGallery;
		public Page mPage;
		public String mTitle;
		int mType;

		public DataHolder(int type) {
			mType = type;
		}
	}

	private void update(GalleryListResponse result) {

		Page page = result.page;
		// Adopts the server's page number, so the next increment follows on from the page actually
		// received.
		mCurrentPage = page.page;

		// Rebuilds the whole list: for a later page, galleries already shown are kept in order and the
		// new page's galleries are appended after them; page 1 (a refresh or the reload on "gallery")
		// replaces them.
		int adapterCount = page.page > 1 ? ListUtils.getSize(mDatas) : 0;
		// Only type 0 rows are collected, which drops the old divider and button rows. For
		// example, on page 2 with 3 galleries shown (7 rows) and 2 new ones, there are 5 galleries
		// and 11 rows.
		List<Gallery> galleries = new ArrayList<Gallery>();
		for (int i = 0; i < adapterCount; ++i) {
			DataHolder dataHolder = mDatas.get(i);
			if (dataHolder.mType == 0) {
				galleries.add(dataHolder.mGallery);
			}
		}
		List<Gallery> list = result.list;
		int galleryCount = ListUtils.getSize(list);
		for (int i = 0; i < galleryCount; ++i) {
			galleries.add(list.get(i));
		}
		galleryCount = ListUtils.getSize(galleries);
		mDatas.clear();
		for (int i = 0; i < galleryCount; ++i) {
			DataHolder holder = new DataHolder(0);
			holder.mGallery = galleries.get(i);
			mDatas.add(holder);
			DataHolder holderDiv = new DataHolder(1);
			mDatas.add(holderDiv);
		}
		// The button row is added even when there are no galleries, in which case it is the only
		// row.
		DataHolder holder = new DataHolder(2);
		holder.mTitle = "新建";
		mDatas.add(holder);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Set by the minus icon and read when the deletion is confirmed.
	 */
	private int mSelectIndex;

	private void showConfirmDialog(String title, String content) {
		FragmentManager fm = mBsActivity.getSupportFragmentManager();
		ConfirmDialogFragment dialog = ConfirmDialogFragment
				.newInstance(title, content);
		// The fragment is registered as the confirm listener; the deletion itself happens in the
		// ok_button case of onClick.
		dialog.setOnConfirmListener(this);
		dialog.show(fm, "confirm");
	}

}
