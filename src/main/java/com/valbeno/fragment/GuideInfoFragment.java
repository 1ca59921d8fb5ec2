/*
 * Shows one guide's goods post as a pull-to-load list: a header row, an optional media row, then
 * paged comments, with divider rows between. Two requests run in parallel from onViewCreated (the
 * guide/goods list and the comment page), and updateData rebuilds mDatas only once both mGuideInfo
 * and mCommentList are non-null, so either may answer first. Clicks route through one onClick:
 * follow toggling, audio play/stop through a shared BSApplication.mSoundUrl, gift and goods
 * dialogs, and a buy flow (select a pay type, submit an order, confirm, then pay by mPayType).
 * addCar merges the shown goods into a cart kept in preferences.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.library.fragment.PullToRefreshFragment;
import com.common.library.utils.DisplayUtils;
import com.common.library.utils.GsonUtils;
import com.common.library.utils.IntentUtils;
import com.common.library.utils.ListUtils;
import com.common.library.utils.PreferencesUtils;
import com.common.library.utils.TimeUtils;
import com.common.library.utils.ToastUtils;
import com.common.library.widget.MyViewPager;
import com.common.library.widget.SimpleArrayAdapter;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.activity.BSActivity;
import com.valbeno.activity.GuideInfoActivity;
import com.valbeno.api.BaseResponse;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.Constants;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.ArticleRequest;
import com.valbeno.api.app.FollowRequest;
import com.valbeno.api.app.GuideRequest;
import com.valbeno.api.app.OrderRequest;
import com.valbeno.api.app.UserRequest;
import com.valbeno.api.app.model.Article;
import com.valbeno.api.app.model.Comment;
import com.valbeno.api.app.model.Goods;
import com.valbeno.api.app.model.GoodsCar;
import com.valbeno.api.app.model.GoodsCarList;
import com.valbeno.api.app.model.Guide;
import com.valbeno.api.app.model.Media;
import com.valbeno.api.app.response.CommentListResponse;
import com.valbeno.api.app.response.GuideListResponse;
import com.valbeno.api.app.response.OrderSubmitResponse;
import com.valbeno.app.BSApplication;
import com.valbeno.dialog.ConfirmDialogFragment;
import com.valbeno.dialog.GiftsDialogFragment;
import com.valbeno.dialog.GoodsDialogFragment;
import com.valbeno.dialog.SelectDialogFragment;
import com.valbeno.event.ActionEvent;
import com.valbeno.wxapi.OrderNoUtil;
import com.valbeno.wxapi.WxEntry;
import com.valbeno.wxapi.ZhifubaoEntry;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The generic DataHolder is the row model kept in the base class's mDatas, and the base class
 * supplies mAdapter, mPullDownOrUp and refreshComplete.
 */
public class GuideInfoFragment extends PullToRefreshFragment<GuideInfoFragment.DataHolder, ListView>
		implements View.OnClickListener {
	private BSActivity mBsActivity;
	private Guide mGuideInfo;
	private Article mArticle;
	private List<Comment> mCommentList;
	/**
	 * Stays 0 when the first newInstance was used, because Bundle.getInt returns 0 for a missing
	 * key, and that 0 selects guideGoodsList in onViewCreated.
	 */
	private int goods_id;
	private int ggId;
	private int guideUserId;
	/**
	 * Set from gallery items of media_type 2 and 3 in updateData and never cleared there, so
	 * values from an earlier rebuild stay until a later item overwrites them.
	 */
	private String mMediaUrl;
	private String mSoundUrl;
	/**
	 * When true, the next comment response replaces mCommentList instead of appending to it;
	 * onEvent sets it and update clears it.
	 */
	private boolean mForceUpdate;
	/**
	 * 0 until a pay option is picked; 1 or 2 is set just before the order is submitted so the
	 * order response handler knows which payment entry to call.
	 */
	private int mPayType = 0;
	/**
	 * Taken from the send_button tag and read later when the order map is built, so a pay option
	 * click assumes send_button was clicked first.
	 */
	private Goods mSelectGoods; // 立即购买商品

	private AsyncHttpResponseHandler mDeleteOrderResponseHandler;
	private AsyncHttpResponseHandler mGuideInfoResponseHandler;
	private AsyncHttpResponseHandler mCommentListResponseHandler;
	private AsyncHttpResponseHandler mFollowResponseHandler;
	private AsyncHttpResponseHandler mOrderResponseHandler;

	private final OrderRequest mOrderRequest = new OrderRequest();
	private final GuideRequest mGuideInfoRequest = new GuideRequest();
	private final ArticleRequest mArticleInfoRequest = new ArticleRequest();
	private final UserRequest mCommentListRequest = new UserRequest();
	private final FollowRequest mFollowRequest = new FollowRequest();
	private GuideListResponse mGuideListResponse = new GuideListResponse();
	/**
	 * Shared by the comment paging in update and the guide response, which overwrites it with
	 * page.page.
	 */
	private int mPage = 1;
	private final UserRequest mUserRequest = new UserRequest();

	/**
	 * Omits goods_id, so the fragment later reads 0 and loads the guide with guideGoodsList.
	 */
	public static GuideInfoFragment newInstance(final int gg_id,
			final int guideUserId) {
		final GuideInfoFragment instance = new GuideInfoFragment();
		final Bundle args = new Bundle();
		args.putInt("gg_id", gg_id);
		args.putInt("user_id", guideUserId);
		instance.setArguments(args);
		return instance;
	}

	public static GuideInfoFragment newInstance(final int gg_id,
			final int goods_id, final int guideUserId) {
		final GuideInfoFragment instance = new GuideInfoFragment();
		final Bundle args = new Bundle();
		args.putInt("gg_id", gg_id);
		args.putInt("goods_id", goods_id);
		args.putInt("user_id", guideUserId);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Set before inflating so the pull list only offers pulling from the end, which drives
		// update to fetch the next comment page.
		mPullResfreshMode = PullToRefreshBase.Mode.PULL_FROM_END;
		return inflater.inflate(R.layout.fragment_guide_info, container,
				false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The goods_id branch passes 6 and 1 through to guideGoodsListNew as they stand; both
		// branches share the same handler.
		if (goods_id != 0) {
			mGuideInfoRequest.guideGoodsListNew(guideUserId, goods_id, 6, 1,
					mGuideInfoResponseHandler);
		} else {
			mGuideInfoRequest.guideGoodsList(guideUserId,
					mGuideInfoResponseHandler);
		}
		// Starts the comment request right after the guide request; updateData waits for both.
		update();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Audio state lives in the application object, so leaving this screen stops the player
		// service only if something was started here or elsewhere and not yet stopped.
		if (!TextUtils.isEmpty(BSApplication.getInstance().mSoundUrl)) {
			BSApplication.getInstance().mSoundUrl = null;
			final Intent intent = new Intent("com.valbeno.musicplayer.action.STOP");
			mBsActivity.startService(IntentUtils.createExplicitFromImplicitIntent(mBsActivity, intent));
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initData(Activity activity) {
		super.initData(activity);
		// Reading arguments here requires that newInstance set them, otherwise getArguments
		// returns null.
		ggId = getArguments().getInt("gg_id");
		goods_id = getArguments().getInt("goods_id");
		guideUserId = getArguments().getInt("user_id");
		mBsActivity = (BSActivity) activity;
		mDeleteOrderResponseHandler = new BaseResponseHandler(mBsActivity) {
			@Override
			public void onSuccess(String content) {
				// The parsed response is not used; the delete is fire-and-forget from the user's
				// point of view.
				BaseResponse returnResponse = GsonUtils.fromJson(content,BaseResponse.class);
			}
		};
		mGuideInfoResponseHandler = new BaseResponseHandler(mBsActivity) {
			@Override
			public void onSuccess(final String content) {
				mGuideListResponse = GsonUtils.fromJson(content,
						GuideListResponse.class);
				// An empty list leaves mGuideInfo null, so updateData keeps returning early and no
				// rows are ever shown.
				if (ListUtils.isEmpty(mGuideListResponse.list)) {
					return;
				}
				mGuideInfo = mGuideListResponse.list.get(0);
				// The comment pager reuses this value, so the next update that is not a pull-down
				// continues from the guide response's page number plus one.
				mPage = mGuideListResponse.page.page;
				updateData();
			}
		};

		mFollowResponseHandler = new BaseResponseHandler(mBsActivity) {
			@Override
			public void onSuccess(final String content) {
				final BaseResponse response = GsonUtils.fromJson(content,
						BaseResponse.class);
				if (response != null) {
					ToastUtils.showToast(mBsActivity, response.message);
				}
			}
		};

		mCommentListResponseHandler = new BaseResponseHandler(mBsActivity) {
			@Override
			public void onSuccess(final String content) {
				CommentListResponse responses = GsonUtils.fromJson(content,
						CommentListResponse.class);
				// First load, or a forced reload after a new comment, replaces the list; any later
				// page is appended.
				if (mCommentList != null && !mForceUpdate) {
					mCommentList.addAll(responses.list);
				} else {
					mCommentList = responses.list;
				}
				updateData();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after success and failure alike, so the pull indicator is reset
				// even when the comment request fails.
				refreshComplete();
			}
		};
		mOrderResponseHandler = new BaseResponseHandler(mBsActivity) {

			@Override
			public void onSuccess(String content) {
				final OrderSubmitResponse orderResponse = GsonUtils.fromJson(
						content, OrderSubmitResponse.class);
				// A non-zero status is treated as a failed submit and only the server message is
				// shown.
				if (orderResponse.status != 0) {
					ToastUtils.showToast(mBsActivity, orderResponse.message);
				} else {
					FragmentManager fm = mBsActivity
							.getSupportFragmentManager();
					ConfirmDialogFragment dialog = ConfirmDialogFragment
							.newInstance(
									"确认支付",
									"您的实付金额:"
											+ orderResponse.getOrder().order_amount);
					dialog.setOnCancelListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cancelling the confirmation deletes the just-created order by its
							// order_id.
							mUserRequest
									.userOrderDelete(
											String.valueOf(orderResponse
													.getOrder().order_id),
											mDeleteOrderResponseHandler);
						}
					});
					dialog.setOnConfirmListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The order number and trade number are stored in static fields of
							// OrderNoUtil before paying, so code outside this fragment can read
							// them after the payment returns.
							OrderNoUtil.order_id = String
									.valueOf(orderResponse.getOrder().order_sn);
							OrderNoUtil.out_trade_no = orderResponse
									.getOrder().out_trade_no;
							// 跳转支付包支付
							if (mPayType == 1) {// 调用支付包
								String amountOrder = orderResponse.getOrder().order_amount;// 支付总金额
								ZhifubaoEntry zhifubaoEntry = new ZhifubaoEntry(
										mBsActivity);
								zhifubaoEntry.pay(amountOrder, orderResponse
										.getOrder().order_sn);
							}

							// 微信支付
							if (mPayType == 2) {// 调用微信支付
								new WxEntry();
								String amountOrder = orderResponse.getOrder().order_amount;// 支付总金额
								// payWx takes the amount in hundredths as an int, for example
								// "12.5" becomes 1250 through getAmonut.
								WxEntry.payWx(mBsActivity, orderResponse.getOrder().order_sn, getAmonut(amountOrder).intValue());
							}
						}
					});
					dialog.show(fm, "confirm");
				}
			}
		};

		mAdapter = new SimpleArrayAdapter<DataHolder>(activity, 0, mDatas) {

			@Override
			public int getItemViewType(int position) {
				// Row type doubles as the list view type, so a recycled convertView always belongs
				// to a row of the same type and its ViewHolder has the right fields set.
				return mDatas.get(position).mType;
			}

			@Override
			public int getViewTypeCount() {
				// Must stay above the largest mType used (5), or the list view's recycler rejects
				// the type.
				return 6;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final DataHolder data = getItem(position);
				ViewHolder viewHolder;
				// A new view is built for the row's type; a recycled one keeps the ViewHolder
				// stored as its tag by the ViewHolder constructor.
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
		mForceUpdate = false;
		// A pull-down restarts at page 1; any other refresh moves to the next page, and the
		// response handler appends it.
		if (mPullDownOrUp) {
			mPage = 1;
		} else {
			mPage++;
		}
		mCommentListRequest.userCommentList(10, mPage, 2, ggId,
				mCommentListResponseHandler);
	}

	@Override
	public void onEvent(Object obj) {
		super.onEvent(obj);
		if (obj instanceof ActionEvent) {
			final ActionEvent event = (ActionEvent) obj;
			// A new comment forces a reload through the overload without page arguments, and
			// mForceUpdate makes the handler replace the list.
			if (event.mAction.equals("comment")) {
				mForceUpdate = true;
				mCommentListRequest.userCommentList(2, ggId,
						mCommentListResponseHandler);
			}
		}
	}

	private void updateData() {
		// Guide and comments arrive from separate requests; building rows is postponed until both
		// are present.
		if (mGuideInfo == null || mCommentList == null) {
			return;
		}
		mDatas.clear();
		final List<Media> mediaList = mGuideInfo.gallery_list;
		// Row order: guide header, divider, optional media row plus divider, then each comment
		// followed by a divider. For a guide with a video and two images and three comments that
		// gives 0,3,4,3,2,3,2,3,2,3, ten rows.
		DataHolder dataHolder = new DataHolder(0);
		dataHolder.mGuideInfo = mGuideInfo;
		dataHolder.mArticle = mArticle;
		mDatas.add(dataHolder);
		DataHolder dataDivider = new DataHolder(3);
		mDatas.add(dataDivider);
			final int mediaSize = ListUtils.getSize(mediaList);
			if (mediaSize > 0) {
				List<Media> medias = new ArrayList<Media>();
				for (int i = 0; i < mediaSize; i++) {
					final Media media = mediaList.get(i);
					// Gallery type 2 goes to the video URL, 3 to the sound URL, and every other
					// type stays in the image list.
					if (media.media_type == 2) { // 视频
						mMediaUrl = media.media_url;
					} else if (media.media_type == 3) { // 音频
						mSoundUrl = media.media_url;
					} else {
						medias.add(media);
					}
				}
				DataHolder mediasDatas;
				// When a video URL is known the row is the video row (type 4) and the image list
				// is not attached; otherwise the image pager row (type 5) carries it.
				if (TextUtils.isEmpty(mMediaUrl)) {
					mediasDatas = new DataHolder(5);
					mediasDatas.mMedias = medias;
				} else {
					mediasDatas = new DataHolder(4);
				}
				mDatas.add(mediasDatas);
				mDatas.add(new DataHolder(3));
			}
		final int size = ListUtils.getSize(mCommentList);
		for (int i = 0; i < size; i++) {
			DataHolder commentData = new DataHolder(2);
			commentData.mComment = mCommentList.get(i);
			mDatas.add(commentData);
			dataDivider = new DataHolder(3);
			mDatas.add(dataDivider);
		}
		// mSoundUrl is set above before this call, so the header binding sees it when it decides
		// audio visibility.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * mType picks both the layout and the bind method; only the field matching the type is filled.
	 */
	class DataHolder {
		int mType;
		public Media mMedia;
		public List<Media> mMedias;
		public Guide mGuideInfo;
		public Article mArticle;
		public Comment mComment;

		public DataHolder(int mType) {
			this.mType = mType;
		}
	}

	/**
	 * Holds the views of one row layout; only the fields matching the type it was created for are
	 * non-null.
	 */
	class ViewHolder {
		View mConvertView;
		ImageView mHeadIcon;
		ImageView mPlayButton;
		ImageView mImage;
		TextView mTitleText;
		TextView mFocusText;
		TextView mDateText;
		TextView mContentText;
		TextView mNameText;
		TextView mPriceText;
		TextView mSaleText;
		TextView mAudioText;
		TextView mDescriptionText;
		RelativeTimeTextView mTimeText;
		MyViewPager mViewPager;
		ImagePagerAdapter mImageAdapter;

		public ViewHolder(DataHolder dataHolder) {
			switch (dataHolder.mType) {
			case 0:
				createGuideInfo(dataHolder);
				break;
			case 1:
				createGiftImage(dataHolder);
				break;
			case 2:
				createComment(dataHolder);
				break;
			case 3:
				createDivider(dataHolder);
				break;
			case 4:
				createVideo(dataHolder);
				break;
			case 5:
				createImages(dataHolder);
				break;
			}
			// Stored as the view's tag so getView can recover it when the list hands the view back
			// for reuse.
			mConvertView.setTag(this);
		}

		public void handleView(int position, View convertView, ViewGroup parent) {
			// Reads the row again by position, so the view is rebound with the current data even
			// when the holder was made for another row of the same type.
			final DataHolder dataHolder = mDatas.get(position);
			switch (dataHolder.mType) {
			case 0:
				handleGuide(dataHolder, position);
				break;
			case 1:
				handleGiftImage(dataHolder, position);
				break;
			case 2:
				handleComment(dataHolder, position);
				break;
			case 3:
				handleDivider(dataHolder, position);
				break;
			case 4:
				handleVideo(dataHolder, position);
				break;
			case 5:
				handleImages(dataHolder, position);
				break;
			}
		}

		private void createGuideInfo(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(
					R.layout.layout_guide_info, null);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(layoutParams);
			mImage = (ImageView) mConvertView.findViewById(R.id.image);
			mHeadIcon = (ImageView) mConvertView.findViewById(R.id.head);
			mTitleText = (TextView) mConvertView.findViewById(R.id.title);
			mFocusText = (TextView) mConvertView.findViewById(R.id.focus);
			mDateText = (TextView) mConvertView.findViewById(R.id.date);
			mAudioText = (TextView) mConvertView.findViewById(R.id.audio);
			mNameText = (TextView) mConvertView.findViewById(R.id.name);
			mPriceText = (TextView) mConvertView.findViewById(R.id.price);
			mSaleText = (TextView) mConvertView.findViewById(R.id.sale);
			mDescriptionText = (TextView) mConvertView
					.findViewById(R.id.description);
			// Both clicks go to the fragment's onClick; the focus text also gets the Guide tag in
			// handleGuide, which sends its click to the follow branch instead of the gift dialog.
			mAudioText.setOnClickListener(GuideInfoFragment.this);
			mFocusText.setOnClickListener(GuideInfoFragment.this);
		}

		private void createImages(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(
					R.layout.layout_gift_images, null);
			// Fixed 180dp height for the image pager row, independent of its content.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPxInt(
							mBsActivity, 180));
			mConvertView.setLayoutParams(layoutParams);
			mViewPager = (MyViewPager) mConvertView
					.findViewById(R.id.images_pager);
			mImageAdapter = new ImagePagerAdapter(mBsActivity);
			// Images are handed to the pager only when the row view is created; handleImages does
			// nothing, so a reused type 5 view keeps the images it was built with.
			mImageAdapter.setMediaList(dataHolder.mMedias);
			mViewPager.setAdapter(mImageAdapter);
			final CirclePageIndicator indicator = (CirclePageIndicator) mConvertView
					.findViewById(R.id.indicator);
			indicator.setViewPager(mViewPager);
			// This focus view has no tag, so its click reaches the R.id.focus case and opens the
			// gift dialog.
			mConvertView.findViewById(R.id.focus).setOnClickListener(
					GuideInfoFragment.this);
		}

		private void createGiftImage(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(
					R.layout.layout_gift_image, null);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(layoutParams);
			mImage = (ImageView) mConvertView.findViewById(R.id.ad_image);
			mConvertView.findViewById(R.id.focus).setOnClickListener(
					GuideInfoFragment.this);
		}

		private void createComment(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(
					R.layout.layout_comment, null);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(layoutParams);
			mImage = (ImageView) mConvertView.findViewById(R.id.image);
			mNameText = (TextView) mConvertView.findViewById(R.id.name);
			mContentText = (TextView) mConvertView.findViewById(R.id.text);
			mTimeText = (RelativeTimeTextView) mConvertView
					.findViewById(R.id.time_text);
		}

		private void createDivider(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(
					R.layout.layout_divider, null);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(layoutParams);
		}

		private void createVideo(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(
					R.layout.layout_guide_video, null);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPxInt(
							mBsActivity, 120));
			mConvertView.setLayoutParams(layoutParams);
			mPlayButton = (ImageView) mConvertView
					.findViewById(R.id.start_button);
			// The play button has no Guide tag either, so its click reaches the start_button case,
			// which opens mMediaUrl.
			mPlayButton.setOnClickListener(GuideInfoFragment.this);
			mConvertView.findViewById(R.id.focus).setOnClickListener(
					GuideInfoFragment.this);
		}

		private void handleGuide(DataHolder dataHolder, int position) {
			final Guide info = dataHolder.mGuideInfo;
			// The same user thumbnail fills the large image and the round head icon.
			mBsActivity.displayImage(AppRequest.getUserThum(info.user_id),
					mImage);
			mBsActivity.displayImage(AppRequest.getUserThum(info.user_id),
					mHeadIcon, mBsActivity.mRoundOptions);
			mTitleText.setText(info.user_name);
			// Text reflects is_follow; onClick flips it on the same Guide object and then calls
			// notifyDataSetChanged, so the label changes before the server answers.
			mFocusText.setText(info.is_follow == 0 ? "关注Ta" : "已关注");
			mFocusText.setTag(info);
			// add_time is used as milliseconds since the epoch.
			mDateText.setText(TimeUtils.DEFAULT_DATE_FORMAT.format(new Date(
					info.add_time)));
			// Only the label is colored through the HTML font tag; the goods name is appended as
			// plain text.
			mNameText
					.setText(Html.fromHtml(String.format(
							"<font color=#0299da>%1$s</font>", "商品名称：")));
			mNameText.append(mGuideInfo.goods_name);
			mPriceText.setText(Html.fromHtml(String.format(
					"<font color=#0299da>%1$s</font>", "¥"
							+ mGuideInfo.shop_price)));
			mSaleText.setText(Html.fromHtml(String.format(
					"<font color=#0299da>%1$s</font>", "销售量："
							+ mGuideInfo.monthly_sales)));
			mDescriptionText.setText(info.gnote);
			mAudioText
					.setVisibility(TextUtils.isEmpty(mSoundUrl) ? View.GONE
							: View.VISIBLE);
		}

		private void handleImages(DataHolder dataHolder, int position) {

		}

		private void handleGiftImage(DataHolder dataHolder, int position) {
			final Media media = dataHolder.mMedia;
			mBsActivity.displayImage(AppRequest.getImage(media.media_url),
					mImage);
		}

		private void handleComment(DataHolder dataHolder, int position) {
			final Comment comment = dataHolder.mComment;
			mBsActivity.displayImage(AppRequest.getUserThum(comment.user_id),
					mImage, mBsActivity.mRoundOptions);
			mNameText.setText(comment.username);
			mContentText.setText(comment.content);
			// Reference time is add_time in milliseconds; the view renders it as a relative time.
			mTimeText.setReferenceTime(comment.add_time);
		}

		private void handleDivider(DataHolder dataHolder, int position) {

		}

		private void handleVideo(DataHolder dataHolder, int position) {
			// Stores the sound URL as the tag; the start_button click reads mMediaUrl, not this
			// tag.
			mPlayButton.setTag(mSoundUrl);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DataHolder dataHolder = mDatas.get(position);
		// Only comment rows react; they post a "user" event carrying the commenter's username for
		// other subscribers.
		if (dataHolder.mType == 2) {
			final ActionEvent event = new ActionEvent("user");
			event.mData = dataHolder.mComment.username;
			EventBus.getDefault().post(event);
		}
	}

	@Override
	public void onClick(View v) {
		final Object obj = v.getTag();
		// A Guide tag marks the follow text; the flag is flipped locally first and the matching
		// follow or unfollow request is sent with the stored user id and password.
		if (obj instanceof Guide) {
			final Guide guideInfo = (Guide) obj;
			if (guideInfo.is_follow != 0) {
				guideInfo.is_follow = 0;
				mFollowRequest.refollowGuideInfoFollow(BSApplication.getInstance().getUserId(),
						BSApplication.getInstance().getPassword(),
						mGuideInfo.user_id, mFollowResponseHandler);
			} else {
				guideInfo.is_follow = 1;
				mFollowRequest.followGuideInfoFollow(BSApplication.getInstance().getUserId(),
						BSApplication.getInstance().getPassword(),
						mGuideInfo.user_id, mFollowResponseHandler);
			}
		} else {
			switch (v.getId()) {
			case R.id.audio: {
				// Toggles playback: an empty global sound URL starts the player service with this
				// sound, otherwise the service is told to stop and the global is cleared.
				if (TextUtils.isEmpty(BSApplication.getInstance().mSoundUrl)) {
					BSApplication.getInstance().mSoundUrl = mSoundUrl;
					final Intent intent = new Intent(
							"com.valbeno.musicplayer.action.URL");
					Uri uri = Uri.parse(AppRequest.getUrl(mSoundUrl));

					intent.setData(uri);
					mBsActivity.startService(IntentUtils.createExplicitFromImplicitIntent(mBsActivity, intent));
				} else {
					BSApplication.getInstance().mSoundUrl = null;
					final Intent intent = new Intent(
							"com.valbeno.musicplayer.action.STOP");
					mBsActivity.startService(IntentUtils.createExplicitFromImplicitIntent(mBsActivity, intent));
				}
			}
				break;
			case R.id.send_button: {
				// The goods comes from the clicked view's tag; each option string holds a label, a
				// colon, and the key that the R.id.button case compares.
				mSelectGoods = (Goods) v.getTag();
				// 支付选择
				String[] options = new String[] { "支付宝支付:zfb",
						"微信支付:wx" };
				showSelectDialog(options);
			}
				break;
			case R.id.focus:
				final FragmentTransaction ft = mBsActivity
						.getSupportFragmentManager().beginTransaction();
				final GiftsDialogFragment dialog = GiftsDialogFragment
						.newInstance(guideUserId, mGuideInfo.gg_id);
				// The dialog reports its clicks back through this onClick, which is how its
				// buttons reach the cases below.
				dialog.setOnClickListener(this);
				dialog.show(ft, "gift");
				break;
			case R.id.point_button:
				showGoodsSearchDialog();
				break;
			case R.id.start_button: {
				final String url = AppRequest.getUrl(mMediaUrl);
				Intent intent = com.dmitriy.tarasov.android.intents.IntentUtils.openVideo(Uri.parse(url));
				startActivity(intent);
			}
				break;
			case R.id.button: // 跳转支付包支付
				// 支付选择
				String tag = (String) v.getTag();
				// The order body is a JSON list with one entry: one unit of mSelectGoods bought
				// directly, with an empty spec list and guide_id.
				List<Map<String, Object>> goods = new ArrayList<Map<String, Object>>();
				Map<String, Object> good = new HashMap<String, Object>();
				good.put("quick", "1");
				good.put("spec", new ArrayList<String>());
				good.put("goods_id", mSelectGoods.goods_id + "");
				good.put("number", String.valueOf("1"));
				good.put("guide_id", "");
				good.put("parent", "0");
				goods.add(good);
				String goodsDetail = GsonUtils.toJson(goods);
				// mPayType is set before submit because mOrderResponseHandler reads it only after
				// the order comes back; the "5" and "6" arguments are passed to submit as they
				// stand.
				if (tag.equals("zfb")) {
					this.mPayType = 1;
					mOrderRequest.submit(goodsDetail, Constants.SHIPPING, "5",
							BSApplication.getInstance().mUserInfo.address_id,
							"", 0, "", mOrderResponseHandler);
				}

				if (tag.equals("wx")) {
					this.mPayType = 2;
					mOrderRequest.submit(goodsDetail, Constants.SHIPPING, "6",
							BSApplication.getInstance().mUserInfo.address_id,
							"", 0, "", mOrderResponseHandler);
				}
				break;
			}
		}
		// Runs after every click so a follow flip shows right away; the other branches only rebind
		// unchanged rows.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		((GuideInfoActivity) getActivity()).updateUnread();
	}

	/**
	 * Builds one cart item from the first guide in the last guide response, then merges it into
	 * the cart list stored in preferences under car_goods_list.
	 */
	public void addCar() {
		// Nothing to add until a guide has been shown.
		if (ListUtils.isEmpty(mGuideListResponse.list)) {
			return;
		}
		GoodsCar goodsCar = new GoodsCar();
		goodsCar.goods_name = mGuideListResponse.list.get(0).goods_name;
		goodsCar.goods_number = 1;
		goodsCar.goods_price = String
				.valueOf(mGuideListResponse.list.get(0).shop_price);
		goodsCar.max_num = Integer.MAX_VALUE;
		goodsCar.goods_thumb = mGuideListResponse.list.get(0).goods_thumb;
		goodsCar.goods_id = mGuideListResponse.list.get(0).goods_id;
		goodsCar.guide = mGuideListResponse.list.get(0);
		goodsCar.goods_name_sub = mGuideListResponse.list.get(0).goods_brief;
		goodsCar.guide = mGuideListResponse.list.get(0);

		GoodsCarList car_goods_list = (GoodsCarList) PreferencesUtils.getObject(getActivity(),
				"car_goods_list", GoodsCarList.class);

		// A missing, list-less or empty stored cart starts from a fresh empty list.
		if (car_goods_list == null || car_goods_list.list == null
				|| car_goods_list.list.size() == 0) {
			car_goods_list = new GoodsCarList();
			car_goods_list.list = new ArrayList<GoodsCar>();
		}

		boolean isExist = false;
		for (GoodsCar item : car_goods_list.list) {
			// The same goods from the same guide counts as one line: a stored quantity of 2
			// becomes 3 instead of adding a duplicate entry.
			if (item.goods_id == goodsCar.goods_id
					&& item.guide.user_id == goodsCar.guide.user_id) {
				item.goods_number += goodsCar.goods_number;
				item.guide = goodsCar.guide;
				isExist = true;
				break;
			}
		}

		if (!isExist) {
			car_goods_list.list.add(goodsCar);
		}
		// Written back before the unread count is refreshed, so updateUnread can see the new item.
		PreferencesUtils.putObject(getActivity(), "car_goods_list",
				car_goods_list);
		((GuideInfoActivity) getActivity()).updateUnread();
		Toast.makeText(getActivity(), "加入购物车成功", Toast.LENGTH_LONG).show();

	}

	/**
	 * Converts a price string to hundredths by stripping "$", "￥" and commas, then padding or
	 * cutting to two decimals: "12" gives 1200, "12." gives 1200, "12.5" gives 1250, and "12.345"
	 * is cut to "12.34", giving 1234. A string that is not numeric after stripping makes
	 * Long.valueOf throw NumberFormatException.
	 */
	public Long getAmonut(String amount) {
		Long amLong = 0L;
		String currencyStr = amount.replaceAll("\\$|\\￥|\\,", "");
		int index = currencyStr.indexOf(".");
		int length = currencyStr.length();
		if (index == -1) {
			amLong = Long.valueOf(currencyStr + "00");
		} else if (length - index >= 3) {
			amLong = Long.valueOf((currencyStr.substring(0, index + 3)
					.replace(".", "")));
		} else if (length - index == 2) {
			amLong = Long.valueOf((currencyStr.substring(0, index + 2).replace(
					".", "") + 0));
		} else {
			amLong = Long.valueOf((currencyStr.substring(0, index + 1).replace(
					".", "") + "00"));
		}
		return amLong;
	}

	private void showGoodsSearchDialog() {
		FragmentManager fm = mBsActivity.getSupportFragmentManager();
		GoodsDialogFragment dialog = GoodsDialogFragment
				.newInstance();
		// Clicks inside the goods dialog come back to this fragment's onClick.
		dialog.setOnClickListener(this);
		dialog.show(fm, "goods");
	}

	private void showSelectDialog(String[] options) {
		// Each option is a "label:key" string; clicks are routed back to this fragment's onClick.
		SelectDialogFragment dialog = (SelectDialogFragment) SelectDialogFragment.newInstance(options);
		dialog.setOnClickListener(this);
		dialog.show(mBsActivity.getSupportFragmentManager(), "select");
	}
	
	/**
	 * Returns null until the guide response has arrived with at least one item.
	 */
	public Guide getGuide() {
		return mGuideInfo;
	}
}
