/*
 * Shows one gallery post as a single list: a header with the poster and follow, report and
 * products buttons, an image pager, then each comment followed by a divider. update() sends the
 * gallery-detail and comment-list requests together, and each response handler stores its result
 * and calls updateData(). updateData() builds the rows only once both results are present. The
 * adapter picks a ViewHolder layout from each row's type. Header button clicks go to onClick,
 * comment-row clicks post a "user" ActionEvent, and an incoming "comment" ActionEvent reloads only
 * the comments.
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
import com.common.library.utils.TimeUtils;
import com.common.library.utils.ToastUtils;
import com.common.library.widget.MyViewPager;
import com.common.library.widget.SimpleArrayAdapter;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.activity.BSActivity;
import com.valbeno.activity.GallerysActivity;
import com.valbeno.api.BaseResponse;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.FollowRequest;
import com.valbeno.api.app.GalleryRequest;
import com.valbeno.api.app.UserRequest;
import com.valbeno.api.app.model.Comment;
import com.valbeno.api.app.model.Gallery;
import com.valbeno.api.app.model.Img;
import com.valbeno.api.app.response.CommentListResponse;
import com.valbeno.api.app.response.GalleryListResponse;
import com.valbeno.event.ActionEvent;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

/**
 * 说说详情
 */
public class GalleryDetailFragment extends PullToRefreshFragment<GalleryDetailFragment.DataHolder, ListView> implements
		View.OnClickListener {

	/**
	 * Host activity cast in initData, so the host must be a BSActivity. It supplies the inflater,
	 * image loading, toasts and the context for every response handler.
	 */
	private BSActivity mBsActivity;

	/**
	 * Gallery id read from the arguments in initData. It is sent with the detail and comment-list
	 * requests.
	 */
	private int gid;

	/**
	 * Built in initData. update() and onEvent pass them to requests, so initData must have run
	 * before those calls.
	 */
	private AsyncHttpResponseHandler mGalleryResponseHandler, mCommentListResponseHandler, mActionResponseHandler;

	private final GalleryRequest mGalleryRequest = new GalleryRequest();
	private final UserRequest mCommentListRequest = new UserRequest();
	private FollowRequest mFollowRequest = new FollowRequest();

	/**
	 * Both stay null until their responses arrive. updateData() treats null as "not loaded yet".
	 */
	private Gallery mGalleryInfo;
	private List<Comment> mCommentList;

	/**
	 * Stores the id in the arguments bundle so initData can read it back.
	 */
	public static GalleryDetailFragment newInstance(int gid) {
		GalleryDetailFragment f = new GalleryDetailFragment();
		Bundle args = new Bundle();
		args.putInt("gid", gid);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Pull-to-refresh is switched off for this screen. Data is reloaded through update() and
		// comment events instead.
		mPullResfreshMode = PullToRefreshBase.Mode.DISABLED;
		return inflater.inflate(R.layout.fragment_gallery_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		update();
	}

	@Override
	public void initData(Activity activity) {
		super.initData(activity);

		// Needs an arguments bundle, which newInstance provides.
		gid = getArguments().getInt("gid");

		mBsActivity = (BSActivity) activity;

		this.mGalleryResponseHandler = new BaseResponseHandler(mBsActivity) {

			@Override
			public void onSuccess(String body) {
				GalleryListResponse response = GsonUtils.fromJson(body, GalleryListResponse.class);
				// Only the first entry of the returned list is used; with no gallery (none or an
				// empty list) the screen stays empty.
				if (ListUtils.isEmpty(response.list)) {
					return;
				}
				mGalleryInfo = response.list.get(0);
				updateData();
			}
		};

		mCommentListResponseHandler = new BaseResponseHandler(mBsActivity) {

			@Override
			public void onSuccess(String body) {
				CommentListResponse response = GsonUtils.fromJson(body, CommentListResponse.class);

				// A null list keeps updateData() waiting. An empty list still produces the header
				// and image rows with no comments.
				mCommentList = response.list;

				updateData();
			}
		};

		this.mActionResponseHandler = new BaseResponseHandler(mBsActivity) {

			@Override
			public void onSuccess(String body) {
				BaseResponse response = GsonUtils.fromJson(body, BaseResponse.class);

				// A toast appears only for status 0; any other status gives no feedback.
				if (response.status == 0) {
					ToastUtils.showToast(mBsActivity, response.message);
				}
			}
		};

		// The resource id is 0 because getView inflates its own layout for each row type.
		mAdapter = new SimpleArrayAdapter<DataHolder>(activity, 0, mDatas) {

			@Override
			public int getItemViewType(int position) {
				return mDatas.get(position).mType;
			}

			@Override
			public int getViewTypeCount() {
				// Each value returned by getItemViewType (0 to 3 from updateData) must stay below
				// this count.
				return 5;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				DataHolder data = getItem(position);

				ViewHolder viewHolder = null;
				// A new holder is built only for a fresh view. Reused views are only ever passed
				// in for a row of the same type, so the tagged holder has the matching widgets.
				if (convertView == null) {
					viewHolder = new ViewHolder(data);
					convertView = viewHolder.mConvertView;
				}
				else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.handleView(position, convertView, parent);

				return convertView;
			}
		};
	}

	@Override
	public void onEvent(Object event) {
		super.onEvent(event);

		if (event instanceof ActionEvent) {
			final ActionEvent ae = (ActionEvent) event;

			if ("comment".equals(ae.mAction)) {
				// Only the comments are fetched again. mGalleryInfo is kept, so the response
				// rebuilds the list at once.
				mCommentListRequest.userCommentList(3, gid, mCommentListResponseHandler);
			}
		}
	}

	@Override
	public void update() {
		// The two requests run side by side, and either may answer first. updateData() does
		// nothing until both lists are stored.
		this.mGalleryRequest.galleryDetail(gid, mGalleryResponseHandler);
		this.mCommentListRequest.userCommentList(3, gid, mCommentListResponseHandler);
	}

	/**
	 * 更新数据
	 */
	private void updateData() {
		if (mGalleryInfo == null || mCommentList == null) {
			return;
		}

		// The list is rebuilt from scratch each time. Example: one gallery with 2 comments gives 6
		// rows in this order: header (0), images (1), comment (2), divider (3), comment (2),
		// divider (3).
		mDatas.clear();

		List<Img> imgList = mGalleryInfo.img_list;

		DataHolder data = new DataHolder(0);
		data.mGalleryInfo = mGalleryInfo;
		mDatas.add(data);

		data = new DataHolder(1);
		data.mImages = imgList;
		mDatas.add(data);

		int size = ListUtils.getSize(mCommentList);
		for (int i = 0; i < size; i++) {
			data = new DataHolder(2);
			data.mComment = mCommentList.get(i);
			mDatas.add(data);

			data = new DataHolder(3);
			mDatas.add(data);
		}

		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataHolder data = mDatas.get(position);

		// Only comment rows react to a click; the poster's user name travels in the event.
		if (data.mType == 2) {
			ActionEvent ae = new ActionEvent("user");
			ae.mData = data.mComment.username;
			EventBus.getDefault().post(ae);
		}
	}

	@Override
	public void onClick(View view) {
		// The tag is the Gallery set in handleGallery. Only the three header buttons use this
		// listener.
		Gallery g = (Gallery) view.getTag();
		ActionEvent ae;
		switch (view.getId()) {
			case R.id.button1:
				// is_follow is flipped locally without waiting for the server reply.
				// notifyDataSetChanged() then redraws the button text through handleGallery. The
				// posted event carries the gallery id as a string.
				if (g.is_follow == 1) { // 已关注
					g.is_follow = 0;

					mFollowRequest.followRefollow(3, g.gid, mActionResponseHandler);

					ae = new ActionEvent("refollow");
				}
				else { // 未关注
					mFollowRequest.followFollow(3, g.gid, mActionResponseHandler);
					g.is_follow = 1;

					ae = new ActionEvent("follow");
				}

				ae.mData = String.valueOf(g.gid);
				EventBus.getDefault().post(ae);

				mAdapter.notifyDataSetChanged();
				break;
			case R.id.button2:
				mGalleryRequest.galleryReport(g.gid, mActionResponseHandler);
				break;
			case R.id.button3:
				Intent intent = new Intent(mBsActivity, GallerysActivity.class);
				// The poster's user_id is sent under the extra key "gid".
				intent.putExtra("gid", g.user_id);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * One holder class serves every row type. Only the fields that the row's create method fills
	 * are non-null, and the handle method used is chosen by the same type.
	 */
	class ViewHolder {

		View mConvertView;

		// 图集
		private TextView mNameText, mText, mContentText, mButton1, mButton2, mButton3;
		private ImageView mImage;
		private RelativeTimeTextView mTimeText;

		// 图片
		MyViewPager mViewPager;
		ImagePagerAdapter mImageAdapter;

		public ViewHolder(DataHolder data) {
			switch (data.mType) {
				case 0:
					createGallery(data);
					break;
				case 1:
					createImages(data);
					break;
				case 2:
					createComment(data);
					break;
				case 3:
					createDivider(data);
					break;
				default:
					break;
			}

			// Tagging lets getView recover this holder when the view is recycled.
			mConvertView.setTag(this);
		}

		/**
		 * 处理View
		 * 
		 * @param position
		 * @param convertView
		 * @param parent
		 */
		public void handleView(int position, View convertView, ViewGroup parent) {

			// The row is looked up again by position, because a recycled holder was created for a
			// different row of the same type.
			DataHolder data = mDatas.get(position);
			switch (data.mType) {
				case 0:
					handleGallery(data, position);
					break;
				case 1:
					handleImages(data, position);
					break;
				case 2:
					handleComment(data, position);
					break;
				case 3:
					handleDivider(data, position);
					break;
				default:
					break;
			}
		}

		/**
		 * 创建图集信息
		 * 
		 * @param data
		 */
		private void createGallery(DataHolder data) {
			// The layout is inflated without a parent, so list layout params are set by hand.
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_gallery_info, null);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(lp);
			mConvertView.setBackgroundColor(Color.WHITE);

			mNameText = (TextView) mConvertView.findViewById(R.id.title);
			mText = (TextView) mConvertView.findViewById(R.id.text);
			mContentText = (TextView) mConvertView.findViewById(R.id.content);
			mImage = (ImageView) mConvertView.findViewById(R.id.icon);
			mButton1 = (TextView) mConvertView.findViewById(R.id.button1);
			mButton2 = (TextView) mConvertView.findViewById(R.id.button2);
			mButton3 = (TextView) mConvertView.findViewById(R.id.button3);

			mButton1.setOnClickListener(GalleryDetailFragment.this);
			mButton2.setOnClickListener(GalleryDetailFragment.this);
			mButton3.setOnClickListener(GalleryDetailFragment.this);
		}

		/**
		 * 创建指示图片
		 * 
		 * @param data
		 */
		private void createImages(DataHolder data) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_images_indicator, null);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					DisplayUtils.dpToPxInt(mBsActivity, 180));
			mConvertView.setLayoutParams(lp);

			mViewPager = (MyViewPager) mConvertView.findViewById(R.id.images_pager);
			mImageAdapter = new ImagePagerAdapter(mBsActivity);
			// The images are bound only here, when the row view is created; handleImages leaves
			// the pager unchanged.
			mImageAdapter.setImgList(data.mImages);
			mViewPager.setAdapter(mImageAdapter);

			CirclePageIndicator indicator = (CirclePageIndicator) mConvertView.findViewById(R.id.indicator);
			indicator.setViewPager(mViewPager);
		}

		/**
		 * 创建评论详情
		 * 
		 * @param data
		 */
		private void createComment(DataHolder data) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_comment, null);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(lp);

			mImage = (ImageView) mConvertView.findViewById(R.id.image);
			mNameText = (TextView) mConvertView.findViewById(R.id.name);
			mContentText = (TextView) mConvertView.findViewById(R.id.text);
			mTimeText = (RelativeTimeTextView) mConvertView.findViewById(R.id.time_text);
		}

		/**
		 * 创建内容分割线
		 * 
		 * @param data
		 */
		private void createDivider(DataHolder data) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_divider, null);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(lp);
		}

		/**
		 * 初始化图集详情
		 * 
		 * @param data
		 * @param position
		 */
		private void handleGallery(DataHolder data, int position) {
			Gallery g = data.mGalleryInfo;
			
			// The header loads the poster's thumbnail and shows the post date and description.
			mBsActivity.displayImage(AppRequest.getUserThum(g.user_id), mImage, mBsActivity.mRoundOptions);
			mNameText.setText(g.user_name);
			// add_time is used as milliseconds since the epoch by the Date constructor.
			mText.setText(TimeUtils.DEFAULT_DATE_FORMAT.format(new Date(g.add_time)));
			mContentText.setText(g.gdesc);
			
			// Each button carries the Gallery so that onClick can read it back.
			mButton1.setTag(g);
			mButton2.setTag(g);
			mButton3.setTag(g);
			// is_follow 0 shows "未关注"; any other value shows "已关注".
			mButton1.setText(g.is_follow == 0 ? "未关注" : "已关注");
			mButton2.setText("我要举报");
			mButton3.setText("她的代言商品");
			// The products button is shown only when ugg_count is above 0; otherwise it takes no
			// space.
			mButton3.setVisibility(g.ugg_count > 0 ? View.VISIBLE : View.GONE);
		}

		/**
		 * 处理图集
		 * 
		 * @param data
		 * @param position
		 */
		private void handleImages(DataHolder data, int position) {

		}

		/**
		 * 初始化评论
		 * 
		 * @param data
		 * @param position
		 */
		private void handleComment(DataHolder data, int position) {

			Comment comment = data.mComment;

			// The comment row shows the commenter's thumbnail, name and text.
			mBsActivity.displayImage(AppRequest.getUserThum(comment.user_id), mImage, mBsActivity.mRoundOptions);
			mNameText.setText(comment.username);
			mContentText.setText(comment.content);
			// The time is shown relative to now, with add_time passed as the reference time.
			mTimeText.setReferenceTime(comment.add_time);
		}

		/**
		 * 初始化内容分割线
		 * 
		 * @param data
		 * @param position
		 */
		private void handleDivider(DataHolder data, int position) {

		}
	}

	/**
	 * Describes one list row. mType decides which field is filled: 0 uses mGalleryInfo, 1 uses
	 * mImages, 2 uses mComment, and 3 (divider) uses none.
	 */
	class DataHolder {
		int mType;

		public Gallery mGalleryInfo; // 图集详情
		public Comment mComment; // 评论
		public List<Img> mImages; // 图片

		public DataHolder(int type) {
			this.mType = type;
		}
	}
}
