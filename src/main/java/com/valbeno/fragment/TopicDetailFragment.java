/*
 * Shows one article followed by its comments in a single list. initData builds three HTTP response
 * handlers and a multi-type adapter. update() sends the article-info and comment-list requests,
 * and each handler stores its result and calls updateData(), which rebuilds mDatas only once both
 * the article and the comments are present. Each row carries a type (article, header, comment,
 * divider) that the adapter uses to create and recycle views through ViewHolder. The follow button
 * flips the article's follow flag locally, sends the matching request and posts a "follow" event,
 * while a "comment" event fetches the first comment page again.
 */
package com.valbeno.fragment;

import android.app.Activity;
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
import com.common.library.utils.GsonUtils;
import com.common.library.utils.ListUtils;
import com.common.library.utils.ToastUtils;
import com.common.library.widget.SimpleArrayAdapter;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.activity.BSActivity;
import com.valbeno.api.BaseResponse;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.ArticleRequest;
import com.valbeno.api.app.FollowRequest;
import com.valbeno.api.app.UserRequest;
import com.valbeno.api.app.model.Article;
import com.valbeno.api.app.model.Comment;
import com.valbeno.api.app.response.ArticleInfoResponse;
import com.valbeno.api.app.response.CommentListResponse;
import com.valbeno.event.ActionEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * List fragment whose rows are DataHolder items kept in the base class's mDatas and drawn by
 * mAdapter.
 */
public class TopicDetailFragment extends PullToRefreshFragment<TopicDetailFragment.DataHolder, ListView> implements View.OnClickListener {
    /**
     * Host activity, cast in initData; used for inflating, image loading and the response
     * handlers.
     */
    private BSActivity mBsActivity;
    private AsyncHttpResponseHandler mFollowResponseHandler;
    private final FollowRequest mFollowRequest = new FollowRequest();
    private final ArticleRequest mArticleInfoRequest = new ArticleRequest();
    private final UserRequest mCommentListRequest = new UserRequest();
    private AsyncHttpResponseHandler mArticleInfoResponseHandler;
    private AsyncHttpResponseHandler mCommentListResponseHandler;
    /**
     * Comments shown below the article; null until the first comment response arrives, which
     * updateData() waits for.
     */
    private List<Comment> mCommentList;
    /**
     * Article shown in the first row; null until the article-info response arrives.
     */
    private Article mArticle;
    /**
     * When true, the next comment response replaces mCommentList instead of appending to it.
     */
    private boolean mForceUpdate;
    /**
     * Id read from the "article_id" argument; it goes into every article and comment request.
     */
    private int mArticleId;

    /**
     * Stores the id under "article_id", the same key initData reads, so the two keys must stay
     * equal.
     */
    public static TopicDetailFragment newInstance(int article_id) {
        TopicDetailFragment fragment = new TopicDetailFragment();
        Bundle args = new Bundle();
        args.putInt("article_id", article_id);
        fragment.setArguments(args);
        return fragment;
    }

    public TopicDetailFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the view is inflated so the base class sees it. PULL_FROM_END means only a
        // pull at the bottom of the list triggers loading.
        mPullResfreshMode = PullToRefreshBase.Mode.PULL_FROM_END;
        return inflater.inflate(R.layout.fragment_article_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads the article and its comments once the view exists.
        update();
    }

    @Override
    public void initData(Activity activity) {
        super.initData(activity);
        // Arguments are only present when the fragment was made through newInstance.
        mArticleId = getArguments().getInt("article_id");
        // The host activity must be a BSActivity, or this cast throws.
        mBsActivity = (BSActivity) activity;

        mFollowResponseHandler = new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String json) {
                BaseResponse response = GsonUtils.fromJson(json, BaseResponse.class);
                // Shows the server's message as a toast only when the body parses into a
                // BaseResponse.
                if (response != null) {
                    ToastUtils.showToast(mBsActivity, response.message);
                }
            }
        };

        mArticleInfoResponseHandler = new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String json) {
                ArticleInfoResponse response = GsonUtils.fromJson(json, ArticleInfoResponse.class);
                // The article alone draws nothing: updateData() also needs the comment list.
                mArticle = response.info;
                updateData();
            }
        };

        mCommentListResponseHandler = new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String json) {
                CommentListResponse response = GsonUtils.fromJson(json, CommentListResponse.class);
                // When a refresh is forced (by update() or after a new comment), the list is
                // replaced. Otherwise the new results are appended to what is already there.
                if (mCommentList == null || mForceUpdate) {
                    mCommentList = response.list;
                } else {
                    mCommentList.addAll(response.list);
                }
                updateData();
            }

            @Override
            public void onFinish() {
                // refreshComplete() is in onFinish, which loopj calls after success or failure, so
                // the pull indicator stops either way.
                super.onFinish();
                refreshComplete();
            }
        };

        // The adapter is backed by mDatas, the same list updateData() rebuilds, so
        // notifyDataSetChanged() shows the rebuilt rows.
        mAdapter = new SimpleArrayAdapter<DataHolder>(activity, 0, mDatas) {
            @Override
            public int getItemViewType(int position) {
                // The row type (0 to 3) is the view type, so it must stay below getViewTypeCount()
                // for ListView recycling to work.
                return mDatas.get(position).mType;
            }

            @Override
            public int getViewTypeCount() {
                return 4;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                DataHolder data = getItem(position);
                ViewHolder viewHolder;
                // A new ViewHolder inflates the layout for this row type and tags the view with
                // itself. A recycled view comes back only for the same type, so its tagged holder
                // already has the right child views.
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
        // Both requests go out together. updateData() waits until both fields are non-null before
        // drawing anything. Page 1 comes back again, so it replaces the comments shown.
        mForceUpdate = true;
        mCommentListRequest.userCommentList(1, mArticleId, mCommentListResponseHandler);
        mArticleInfoRequest.articleArticleInfo(mArticleId, mArticleInfoResponseHandler);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only comment rows (type 2) react. Clicks on the article, header or divider rows do
        // nothing.
        DataHolder dataHolder = mDatas.get(position);
        if (dataHolder.mType == 2) {
            ActionEvent event = new ActionEvent("user");
            // Posts a "user" event carrying the commenter's name for subscribers to handle.
            event.mData = dataHolder.mComment.username;
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the Article set in handleArticle.
        Article article = (Article) v.getTag();
        // The flag is flipped before the request goes out, so the label changes at the next
        // redraw. For example, is_follow 1 becomes 0 and followRefollow is sent; is_follow 0
        // becomes 1 and followFollow is sent.
        if (article.is_follow == 1) {
            article.is_follow = 0;
            mFollowRequest.followRefollow(1, article.article_id, mFollowResponseHandler);
        } else {
            article.is_follow = 1;
            mFollowRequest.followFollow(1, article.article_id, mFollowResponseHandler);
        }

        // A TopicListFragment showing followed topics reloads when it receives this "follow"
        // event.
        ActionEvent actionEvent = new ActionEvent("follow");
        EventBus.getDefault().post(actionEvent);

        // Redraws so the follow label matches the flipped flag.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof ActionEvent) {
            // A "comment" action means a comment was added. Page 1 is fetched again with
            // mForceUpdate set, so it replaces the comments shown.
            if ("comment".equals(((ActionEvent) event).mAction)) {
                mForceUpdate = true;
                mCommentListRequest.userCommentList(1, mArticleId, mCommentListResponseHandler);
            }
        }
    }

    private void updateData() {
        // Until both the article and the comments have arrived, nothing is rebuilt; the adapter is
        // still notified.
        if (mArticle == null || mCommentList == null) {
            ;
        } else {
            // Rebuilt from scratch: the article row, then (only when there are comments) one
            // header row, then a comment row and a divider row for each comment. For example, 3
            // comments give 1 + 1 + 3 × 2 = 8 rows; 0 comments give just the article row.
            mDatas.clear();
            int size = ListUtils.getSize(mCommentList);

            DataHolder dataHolder = new DataHolder(0);
            dataHolder.mArticle = mArticle;
            mDatas.add(dataHolder);
            if (size > 0) {
                dataHolder = new DataHolder(1);
                dataHolder.mTitle = "全部回帖";
                mDatas.add(dataHolder);

                for (int i = 0; i < size; i++) {
                    DataHolder holder = new DataHolder(2);
                    holder.mComment = mCommentList.get(i);
                    mDatas.add(holder);

                    holder = new DataHolder(3);
                    mDatas.add(holder);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * One list row. Only the field that matches mType is filled: mArticle for 0, mTitle for 1,
     * mComment for 2, none for 3.
     */
    class DataHolder {
        public Comment mComment;
        public Article mArticle;
        public String mTitle;
        // 0 article, 1 title, 2 comment, 3 divider
        int mType;

        public DataHolder(int type) {
            mType = type;
        }
    }

    /**
     * Holds the child views for one row type; fields the type does not use stay null.
     */
    class ViewHolder {
        View mConvertView;
        ImageView mImage;
        TextView mTitleText;
        TextView mCatText;
        TextView mNameText;
        TextView mContentText;
        TextView mFollowText;
        RelativeTimeTextView mTimeText;

        /**
         * Inflates the layout for the row's type, then tags the root view with this holder so
         * getView can reuse it.
         */
        public ViewHolder(DataHolder data) {
            switch (data.mType) {
                case 0: {
                    createArticle(data);
                }
                break;
                case 1: {
                    createTitle(data);
                }
                break;
                case 2: {
                    createComment(data);
                }
                break;
                case 3: {
                    createDivider(data);
                }
                break;
                default:
                    break;
            }
            mConvertView.setTag(this);
        }


        /**
         * Binds the row at position, read again from mDatas, to the views this holder created.
         */
        public void handleView(int position, View convertView, ViewGroup parent) {
            DataHolder dataHolder = mDatas.get(position);
            switch (dataHolder.mType) {
                case 0: {
                    handleArticle(dataHolder, position);
                }
                break;
                case 1: {
                    handleTitle(dataHolder, position);
                }
                break;
                case 2: {
                    handleComment(dataHolder, position);
                }
                break;
                case 3: {
                    handleDivider(dataHolder, position);
                }
                break;
            }
        }

        private void createArticle(DataHolder dataHolder) {
            // The view is inflated without a parent, so list layout params are set here: full
            // width and content height.
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_topic, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);

            mImage = (ImageView) mConvertView.findViewById(R.id.image);
            mNameText = (TextView) mConvertView.findViewById(R.id.name);
            mTitleText = (TextView) mConvertView.findViewById(R.id.title);
            mCatText = (TextView) mConvertView.findViewById(R.id.cat);
            mFollowText = (TextView) mConvertView.findViewById(R.id.follow);
            mContentText = (TextView) mConvertView.findViewById(R.id.text);
        }

        private void createTitle(DataHolder dataHolder) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_comment_title, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);

            mTitleText = (TextView) mConvertView.findViewById(R.id.title);
        }

        private void createComment(DataHolder dataHolder) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_comment, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);

            mImage = (ImageView) mConvertView.findViewById(R.id.image);
            mNameText = (TextView) mConvertView.findViewById(R.id.name);
            mContentText = (TextView) mConvertView.findViewById(R.id.text);
            mTimeText = (RelativeTimeTextView) mConvertView.findViewById(R.id.time_text);
        }

        private void createDivider(DataHolder dataHolder) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_divider, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);
        }

        private void handleArticle(DataHolder dataHolder, int position) {
            Article article = dataHolder.mArticle;

            // The author is parsed as a numeric user id for the avatar. If it is not a number,
            // userId stays 0 and the avatar for id 0 is requested.
            int userId = 0;
            try {
                userId = Integer.parseInt(article.author);
            } catch (Exception e) {
            }
            mBsActivity.displayImage(AppRequest.getUserThum(userId), mImage, mBsActivity.mRoundOptions);
            mNameText.setText(article.author_email);
            mCatText.setText(article.cat_name);
            mTitleText.setText(String.format("题目内容：%1$s", article.title));
            // A value of 0 shows the follow prompt; any other value shows the already-following
            // label.
            mFollowText.setText(article.is_follow == 0 ? "关注Ta" : "已关注");
            // The tag is renewed on each bind, so a recycled header passes its current article to
            // onClick.
            mFollowText.setTag(article);
            mContentText.setText(article.description);
            mFollowText.setOnClickListener(TopicDetailFragment.this);
        }

        private void handleTitle(DataHolder dataHolder, int position) {
            mTitleText.setText(dataHolder.mTitle);
        }

        private void handleComment(DataHolder dataHolder, int position) {
            Comment comment = dataHolder.mComment;
            mBsActivity.displayImage(AppRequest.getUserThum(comment.user_id), mImage, mBsActivity.mRoundOptions);
            mNameText.setText(comment.username);
            mContentText.setText(comment.content);
            // The text shows how long ago add_time was, relative to now.
            mTimeText.setReferenceTime(comment.add_time);
        }

        /**
         * The divider has nothing to bind.
         */
        private void handleDivider(DataHolder dataHolder, int position) {

        }
    }
}
