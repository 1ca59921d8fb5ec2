/*
 * Shows a paged list of articles, optionally limited to followed topics, with a button for adding
 * a topic. update() picks the page (1 when mPullDownOrUp, a base-class flag, is true; otherwise
 * the next one) and requests NUM articles. The response handler passes the result to
 * update(response), which clears the rows on a refresh or appends them otherwise, then takes the
 * page number from the server. Tapping a row opens the topic detail screen. When the list shows
 * followed topics, a "follow" event reloads it from page 1.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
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
import com.valbeno.activity.AddTopicActivity;
import com.valbeno.activity.BSActivity;
import com.valbeno.activity.TopicDetailActivity;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.ArticleRequest;
import com.valbeno.api.app.model.Ad;
import com.valbeno.api.app.model.Article;
import com.valbeno.api.app.model.Page;
import com.valbeno.api.app.response.ArticleListResponse;
import com.valbeno.dialog.ShareDialogFragment;
import com.valbeno.event.ActionEvent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

/**
 * Rows are DataHolder items in the base class's mDatas. View clicks arrive in onClick.
 */
public class TopicListFragment extends PullToRefreshFragment<TopicListFragment.DataHolder, ListView> implements View.OnClickListener {
    /**
     * Number of articles requested per page.
     */
    private static final int NUM = 10;
    private BSActivity mBsActivity;
    private AsyncHttpResponseHandler mArticleListResponseHandler;
    private final ArticleRequest mArticleListRequest = new ArticleRequest();
    /**
     * Current page, advanced or reset by update() and then overwritten with the page the server
     * reports.
     */
    private int mPage;
    /**
     * Passed to the list request, and required for the "follow" event to trigger a reload.
     */
    private boolean mMyFollow;
    private int mCatId;

    /**
     * The argument keys must match the ones initData reads.
     */
    public static TopicListFragment newInstance(int cat_id, boolean my_follow) {
        TopicListFragment fragment = new TopicListFragment();
        Bundle args = new Bundle();
        args.putInt("cat_id", cat_id);
        args.putBoolean("my_follow", my_follow);
        fragment.setArguments(args);
        return fragment;
    }

    public TopicListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pull gestures are disabled, so loading happens only through the update() calls made in
        // code.
        mPullResfreshMode = PullToRefreshBase.Mode.DISABLED;
        return inflater.inflate(R.layout.fragment_topic_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The edit button is handled in onClick, where it opens AddTopicActivity.
        view.findViewById(R.id.edit_button).setOnClickListener(this);
        update();
    }

    @Override
    public void initData(Activity activity) {
        super.initData(activity);
        mCatId = getArguments().getInt("cat_id");
        mMyFollow = getArguments().getBoolean("my_follow");

        // The host activity must be a BSActivity, or this cast throws.
        mBsActivity = (BSActivity) activity;
        mArticleListResponseHandler = new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String json) {
                ArticleListResponse response = GsonUtils.fromJson(json, ArticleListResponse.class);
                // Passes the parsed response to the private update(response) overload, which fills
                // the rows.
                update(response);
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the refresh indicator always stops.
                super.onFinish();
                refreshComplete();
            }
        };

        mAdapter = new SimpleArrayAdapter<DataHolder>(activity, 0, mDatas) {
            @Override
            public int getItemViewType(int position) {
                return mDatas.get(position).mType;
            }

            @Override
            public int getViewTypeCount() {
                // Two row types, gallery (0) and article (1); update(response) only ever adds
                // article rows.
                return 2;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                DataHolder data = getItem(position);
                ViewHolder viewHolder;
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
        // For example, after page 2 has loaded, a call without the refresh flag requests page 3,
        // and a refresh requests page 1.
        if (mPullDownOrUp) {
            mPage = 1;
        } else {
            mPage++;
        }

        mArticleListRequest.forumArticleList(mMyFollow, NUM, mPage, mArticleListResponseHandler);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position indexes mDatas directly. The opened screen gets the article id and title as
        // extras.
        DataHolder item = mDatas.get(position);
        startActivity(new Intent(mBsActivity, TopicDetailActivity.class)
                .putExtra("article_id", item.mArticle.article_id)
                .putExtra("article_title", item.mArticle.title));
        // The view count goes up locally so the row shows it at once without a reload.
        item.mArticle.view_num++;
        mAdapter.notifyDataSetChanged();
    }

    private void update(ArticleListResponse response) {
        // A refresh replaces the rows; otherwise the new articles are appended after the existing
        // ones.
        if (mPullDownOrUp) {
            mDatas.clear();
        }

        Page page = response.page;
        List<Article> list = response.list;
        int size = ListUtils.getSize(list);
        // The page number comes from the response, so the next update() increments the page the
        // server actually returned.
        mPage = page.page;
        for (int i = 0; i < size; i++) {
            DataHolder dataHolder = new DataHolder(1);
            dataHolder.mArticle = list.get(i);
            mDatas.add(dataHolder);
        }

        //Update ui from listview
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_button: {
                // Opens the add-topic screen with the fixed cat_id value shown.
                startActivity(new Intent(mBsActivity, AddTopicActivity.class)
                        .putExtra("cat_id", 24));
            }
            break;
            case R.id.share: {
                FragmentTransaction ft = mBsActivity.getSupportFragmentManager().beginTransaction();
                // The tag is the Article that handleArticle set on this share button.
                Article article = (Article) v.getTag();
                ShareDialogFragment.newInstance(String.valueOf(article.article_id)).show(ft, "share");
            }
            break;
        }
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof ActionEvent) {
            ActionEvent actionEvent = (ActionEvent) event;
            // Reloads only in followed-topics mode, and only for a "follow" action, such as the
            // one TopicDetailFragment posts after a follow toggle. mPullDownOrUp is set so that
            // update() asks for page 1 and the response replaces the list.
            if (mMyFollow && actionEvent.mAction.equals("follow")) {
                mPullDownOrUp = true;
                update();
            }
        }
    }

    /**
     * One list row: mImages for a gallery row (type 0), mArticle for an article row (type 1).
     */
    class DataHolder {
        public Article mArticle;
        public List<Ad> mImages;
        // 0 gallery, 1 article
        int mType;

        public DataHolder(int type) {
            mType = type;
        }
    }

    class ViewHolder {
        View mConvertView;
        ImageView mImage;
        TextView mTitleText;
        TextView mSourceText;
        TextView mContentText;
        TextView mDetailText;
        TextView mShare;
        TextView mViewText;
        MyViewPager mViewPager;
        ImagePagerAdapter mImageAdapter;

        /**
         * Builds the views for the row's type and tags the root view with this holder for reuse in
         * getView.
         */
        public ViewHolder(DataHolder data) {
            switch (data.mType) {
                case 0: {
                    createGallery(data);
                }
                break;
                case 1: {
                    createArticle(data);
                }
                break;
                default:
                    break;
            }
            mConvertView.setTag(this);
        }


        /**
         * Binds the row at position, read again from mDatas, to this holder's views.
         */
        public void handleView(int position, View convertView, ViewGroup parent) {
            DataHolder dataHolder = mDatas.get(position);
            switch (dataHolder.mType) {
                case 0: {
                    handleGallery(dataHolder, position);
                }
                break;
                case 1: {
                    handleArticle(dataHolder, position);
                }
                break;
                default:
                    break;
            }
        }

        private void createGallery(DataHolder dataHolder) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_images_indicator, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPxInt(mBsActivity, 120));
            mConvertView.setLayoutParams(params);

            mViewPager = (MyViewPager) mConvertView.findViewById(R.id.images_pager);

            mImageAdapter = new ImagePagerAdapter(mBsActivity);
            // The images are set only here, when the row is first created; handleGallery binds
            // nothing on reuse.
            mImageAdapter.setAdList(dataHolder.mImages);
            mViewPager.setAdapter(mImageAdapter);

            CirclePageIndicator indicator = (CirclePageIndicator) mConvertView.findViewById(R.id.indicator);
            // Links the page indicator dots to the pager so they follow swipes.
            indicator.setViewPager(mViewPager);
        }

        private void createArticle(DataHolder dataHolder) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_article, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);

            mImage = (ImageView) mConvertView.findViewById(R.id.image);
            mTitleText = (TextView) mConvertView.findViewById(R.id.title);
            mSourceText = (TextView) mConvertView.findViewById(R.id.source);
            mContentText = (TextView) mConvertView.findViewById(R.id.text);
            mDetailText = (TextView) mConvertView.findViewById(R.id.detail);
            mViewText = (TextView) mConvertView.findViewById(R.id.view);
            mShare = (TextView) mConvertView.findViewById(R.id.share);

            // The listener is set once at creation. onClick reads the article from the tag, which
            // is refreshed on every bind.
            mShare.setOnClickListener(TopicListFragment.this);
            mDetailText.getPaint().setAntiAlias(true);
            // The underline flag is OR'ed into the existing paint flags so the anti-alias flag set
            // above is kept.
            mDetailText.getPaint().setFlags(mDetailText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        private void handleGallery(DataHolder dataHolder, int position) {

        }

        private void handleArticle(DataHolder dataHolder, int position) {
            Article article = dataHolder.mArticle;
            // The tag is refreshed on every bind so a recycled row shares the article it now
            // shows.
            mShare.setTag(article);

            // If the author is not a numeric id, userId stays 0 and the avatar for id 0 is
            // requested.
            int userId = 0;
            try {
                userId = Integer.parseInt(article.author);
            } catch (Exception e) {
            }
            mBsActivity.displayImage(AppRequest.getUserThum(userId), mImage, mBsActivity.mRoundOptions);
            mTitleText.setText(article.title);
            mSourceText.setText(String.format("来自 %1$s", article.cat_name));
            mContentText.setText(article.description);
            // The count includes local increments made in onItemClick.
            mViewText.setText(String.format("浏览次数：%1$d", article.view_num));
        }
    }
}
