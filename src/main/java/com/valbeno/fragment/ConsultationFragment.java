/*
 * Shows one article's consultation as a header row followed by a paged list of member comments, in
 * a pull-to-refresh ListView. Each update() sends two requests, one for the article info and one
 * for a page of comments. Each response handler stores its result in mConsultation or mCommentList
 * and calls updateData(), which rebuilds the flat mDatas row list only once both have arrived. The
 * adapter takes one of four row types from each DataHolder, and a ViewHolder inflates and binds
 * the matching layout. A posted "comment" action reloads page 1 and replaces the comment list
 * instead of appending to it.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.library.fragment.PullToRefreshFragment;
import com.common.library.utils.GsonUtils;
import com.common.library.utils.ListUtils;
import com.common.library.widget.SimpleArrayAdapter;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.activity.BSActivity;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.ArticleRequest;
import com.valbeno.api.app.UserRequest;
import com.valbeno.api.app.model.Comment;
import com.valbeno.api.app.model.Consultation;
import com.valbeno.api.app.response.CommentListResponse;
import com.valbeno.api.app.response.ConsultationResponse;
import com.valbeno.dialog.ShareDialogFragment;
import com.valbeno.event.ActionEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ConsultationFragment extends
		PullToRefreshFragment<ConsultationFragment.DataHolder, ListView> {
	private final ArticleRequest mArticleInfoRequest = new ArticleRequest();
	private final UserRequest mCommentListRequest = new UserRequest();

	private BSActivity mBsActivity;

	private AsyncHttpResponseHandler mArticleInfoResponseHandler;
	private AsyncHttpResponseHandler mCommentListResponseHandler;

	/**
	 * Stays null until the first article-info response; updateData() builds no rows until both
	 * this and mCommentList are set.
	 */
	private Consultation mConsultation;
	private List<Comment> mCommentList;

	/**
	 * Set by the "comment" event so the next comment-list response replaces mCommentList instead
	 * of appending to it; update() clears it again.
	 */
	private boolean mForeceUpdate;
	private int mArticleId;
	/**
	 * The last comment page the server reported, overwritten by each comment-list response, so a
	 * load-more asks for mPage + 1.
	 */
	private int mPage = 1;

	/**
	 * Stores the article id in the arguments, where initData() reads it back.
	 */
	public static ConsultationFragment newInstance(int article_id) {
		final ConsultationFragment fragment = new ConsultationFragment();
		final Bundle args = new Bundle();
		args.putInt("article_id", article_id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the pull gesture at the end of the list is enabled on this screen.
		mPullResfreshMode = PullToRefreshBase.Mode.PULL_FROM_END;
		return inflater.inflate(R.layout.fragment_consultation, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loads the first batch as soon as the view exists. mPullDownOrUp decides whether page 1
		// or the one after mPage is requested.
		update();
	}

	@Override
	public void initData(Activity activity) {
		super.initData(activity);
		// Requires the arguments set by newInstance(); if the key is absent, getInt yields 0.
		mArticleId = getArguments().getInt("article_id");
		// The host activity must be a BSActivity, because every row uses its inflater and image
		// loading.
		mBsActivity = (BSActivity) activity;
		mArticleInfoResponseHandler = new BaseResponseHandler(mBsActivity) {
			@Override
			public void onSuccess(String json) {
				ConsultationResponse response = GsonUtils.fromJson(json,
						ConsultationResponse.class);
				// Only the info part of the response is kept; nothing is shown until the comment
				// list has also arrived.
				mConsultation = response.info;

				updateData();
			}
		};

		mCommentListResponseHandler = new BaseResponseHandler(mBsActivity) {
			@Override
			public void onSuccess(String json) {
				CommentListResponse response = GsonUtils.fromJson(json,
						CommentListResponse.class);
				// The server's page number becomes the base for the next load-more request.
				mPage = response.page.page;

				// Appends on a load-more. Replaces on the first response or on a forced reload
				// after a new comment, so a forced reload of page 1 drops the pages loaded
				// earlier.
				if (mCommentList != null && !mForeceUpdate) {
					mCommentList.addAll(response.list);
				} else {
					mCommentList = response.list;
				}

				updateData();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after a request ends, so the pull indicator is released whether
				// the request succeeded or not.
				refreshComplete();
			}
		};

		mAdapter = new SimpleArrayAdapter<DataHolder>(activity, 0, mDatas) {
			@Override
			public int getItemViewType(int position) {
				// The type stored in each DataHolder (0 header, 1 title, 2 comment, 3 divider)
				// doubles as the view type, and it must stay below getViewTypeCount().
				return mDatas.get(position).mType;
			}

			@Override
			public int getViewTypeCount() {
				return 4;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				DataHolder data = getItem(position);
				ViewHolder viewHolder = null;
				// A holder is built only when no view is recycled; a recycled view comes from a
				// row of the same view type, so its tagged holder has the fields this row needs.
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
		// A normal load appends, unless mCommentList is still null.
		mForeceUpdate = false;

		int page;
		// Example: after a response that reports page 3, a load-more asks for page 4, while a
		// reload asks for page 1.
		if (mPullDownOrUp) {
			page = 1;
		} else {
			page = mPage + 1;
		}

		// Asks for 10 comments per page for this article; the article info is requested again on
		// every update as well.
		mCommentListRequest.userCommentList(10, page, 1, mArticleId,
				mCommentListResponseHandler);
		mArticleInfoRequest.articleArticleInfo(mArticleId,
				mArticleInfoResponseHandler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final DataHolder dataHolder = mDatas.get(position);

		// Only comment rows react to a tap: the commenter's username is posted on the event bus as
		// a "user" action.
		if (dataHolder.mType == 2) {
			ActionEvent event = new ActionEvent("user");
			event.mData = dataHolder.mComment.username;
			EventBus.getDefault().post(event);
		}
	}

	@Override
	public void onEvent(Object event) {
		super.onEvent(event);

		if (event instanceof ActionEvent
				&& "comment".equals(((ActionEvent) event).mAction)) {
			// A new comment was posted, so page 1 is reloaded with mForeceUpdate set; the response
			// then replaces the list rather than extending it.
			mForeceUpdate = true;
			mCommentListRequest.userCommentList(1, mArticleId,
					mCommentListResponseHandler);
		}
	}

	private void updateData() {
		// Until both responses have arrived, the old rows stay and the adapter is only notified.
		if (mConsultation == null || mCommentList == null) {
			mAdapter.notifyDataSetChanged();
			return;
		}

		final int size = ListUtils.getSize(mCommentList);

		// mDatas is rebuilt from scratch each time, so the header row always comes first, followed
		// by the comment pages in the order they were appended.
		mDatas.clear();

		DataHolder dataHolder = new DataHolder(0);
		dataHolder.mConsultation = mConsultation;

		mDatas.add(dataHolder);

		// With no comments only the header row is shown, without a section title. Example: 3
		// comments give 1 header + 1 title + 3 comment rows + 3 dividers = 8 rows.
		if (size > 0) {
			dataHolder = new DataHolder(1);
			dataHolder.mTitle = "会员交流";

			mDatas.add(dataHolder);

			for (int i = 0; i < size; i++) {
				dataHolder = new DataHolder(2);
				dataHolder.mComment = mCommentList.get(i);

				mDatas.add(dataHolder);

				dataHolder = new DataHolder(3);
				mDatas.add(dataHolder);
			}
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * One list row. mType decides which other field is set: mConsultation for 0, mTitle for 1,
	 * mComment for 2, and none for the divider type 3.
	 */
	class DataHolder {
		int mType;

		public DataHolder(int type) {
			mType = type;
		}

		public Consultation mConsultation;
		public String mTitle;
		public Comment mComment;
	}

	/**
	 * Caches the child views of one row's layout. All row types share these fields, and only the
	 * views found for the holder's own type are set.
	 */
	class ViewHolder {
		View mConvertView;
		TextView mNameText;
		ImageView mImage;
		RelativeTimeTextView mTimeText;
		TextView mTitleText;
		TextView mContentText;
		TextView mShareText;
		TextView mViewText;
		View mWebLine;
		WebView mWeb;

		/**
		 * Built once per inflated row, from the type of the row that first needed it; the tag lets
		 * getView find this holder when the view is recycled.
		 */
		public ViewHolder(DataHolder data) {
			switch (data.mType) {
			case 0:
				createConsultation(data);
				break;
			case 1:
				createTitle(data);
				break;
			case 2:
				createComment(data);
				break;
			case 3:
				createDivider(data);
				break;
			}

			mConvertView.setTag(this);
		}

		/**
		 * Binds by the type of the row now at position, which matches the holder's type because
		 * the adapter reuses views only within a view type.
		 */
		public void handleView(int position, View convertView, ViewGroup parent) {
			DataHolder dataHolder = mDatas.get(position);

			switch (dataHolder.mType) {
			case 0:
				handleConsultation(dataHolder, position);
				break;
			case 1:
				handleTitle(dataHolder, position);
				break;
			case 2:
				handleComment(dataHolder, position);
				break;
			case 3:
				handleDivider(dataHolder, position);
				break;
			}
		}

		private void createConsultation(DataHolder dataHolder) {
			// The layout is inflated without a parent, so the row is given AbsListView layout
			// params explicitly, to fill the list width and wrap its height.
			mConvertView = mBsActivity.getLayoutInflater().inflate(
					R.layout.layout_consultation, null);

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(params);

			mImage = (ImageView) mConvertView.findViewById(R.id.image);
			mNameText = (TextView) mConvertView.findViewById(R.id.name);
			mTimeText = (RelativeTimeTextView) mConvertView
					.findViewById(R.id.time_text);
			mTitleText = (TextView) mConvertView.findViewById(R.id.title);
			mContentText = (TextView) mConvertView.findViewById(R.id.text);
			// The plain content view is hidden here, while handleConsultation still fills it.
			mContentText.setVisibility(View.GONE);
			mShareText = (TextView) mConvertView.findViewById(R.id.share);
			// mShareListener is a field initializer, so it is already set when the constructor
			// calls this method.
			mShareText.setOnClickListener(mShareListener);
			mViewText = (TextView) mConvertView.findViewById(R.id.view);
			mWebLine = mConvertView.findViewById(R.id.web_line);
			mWeb = (WebView) mConvertView.findViewById(R.id.web);
			mWeb.getSettings().setDefaultTextEncodingName("UTF-8");
		}

		private void createTitle(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(
					R.layout.layout_comment_title, null);

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(params);

			mTitleText = (TextView) mConvertView.findViewById(R.id.title);
		}

		private void createComment(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(
					R.layout.layout_comment, null);

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(params);

			mImage = (ImageView) mConvertView.findViewById(R.id.image);
			mNameText = (TextView) mConvertView.findViewById(R.id.name);
			mContentText = (TextView) mConvertView.findViewById(R.id.text);
			mTimeText = (RelativeTimeTextView) mConvertView
					.findViewById(R.id.time_text);
		}

		private void createDivider(DataHolder dataHolder) {
			mConvertView = mBsActivity.getLayoutInflater().inflate(
					R.layout.layout_divider, null);

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(params);
		}

		private void handleConsultation(DataHolder dataHolder, int position) {
			Consultation consultation = dataHolder.mConsultation;

			// The share action is shown only when is_share_point is non-zero.
			mShareText.setVisibility(consultation.is_share_point == 0 ? View.GONE
					: View.VISIBLE);
			// a numeric author is taken as a user id for the avatar
			if (consultation.author != null && !consultation.author.equals("")) {
				try {
					// Example: author "1024" loads the thumbnail for user 1024. A non-numeric
					// author throws here, and the article's file_url image is used instead.
					int userId = Integer.parseInt(consultation.author);
					mBsActivity.displayImage(AppRequest.getUserThum(userId),
							mImage, mBsActivity.mRoundOptions);
				} catch (Exception e) {
					mBsActivity.displayImage(
							AppRequest.getImage(consultation.file_url), mImage,
							mBsActivity.mRoundOptions);
				}
			} else {
				mBsActivity.displayImage(
						AppRequest.getImage(consultation.file_url), mImage,
						mBsActivity.mRoundOptions);
			}
			mNameText.setText(consultation.author);
			mTimeText.setReferenceTime(consultation.add_time);
			mTitleText.setText(consultation.title);
			mContentText.setText(Html.fromHtml(consultation.content));
			mViewText.setText(String.format("浏览次数：%1$d", consultation.view_num));

			// An empty or null expert reply hides both the WebView and its separator line.
			// Otherwise the reply HTML is loaded with a fixed base URL, so relative links and
			// images resolve against it.
			if (TextUtils.isEmpty(consultation.expert_reply)) {
				mWeb.setVisibility(View.GONE);
				mWebLine.setVisibility(View.GONE);
			} else {
				mWebLine.setVisibility(View.VISIBLE);
				mWeb.setVisibility(View.VISIBLE);
				mWeb.loadDataWithBaseURL("http://www.host.example/",
						consultation.expert_reply, "text/html", "UTF-8", null);
			}
		}

		private void handleTitle(DataHolder dataHolder, int position) {
			mTitleText.setText(dataHolder.mTitle);
		}

		private void handleComment(DataHolder dataHolder, int position) {
			Comment comment = dataHolder.mComment;
			// Comment avatars always come from the user-id thumbnail; the header can fall back to
			// file_url instead.
			mBsActivity.displayImage(AppRequest.getUserThum(comment.user_id),
					mImage, mBsActivity.mRoundOptions);
			mNameText.setText(comment.username);
			mContentText.setText(comment.content);
			mTimeText.setReferenceTime(comment.add_time);
		}

		private void handleDivider(DataHolder dataHolder, int position) {
		}
		
		/**
		 * Opens the share dialog for this article as a child of this fragment.
		 */
		private View.OnClickListener mShareListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getChildFragmentManager()
						.beginTransaction();
				ShareDialogFragment.newInstance(String.valueOf(mArticleId))
						.show(ft, "share");
			}
		};
	}
}
