/*
 * Shows a paged list of articles for one category, headed by a row holding an ad gallery.
 * newInstance stores a category id and a consultation flag; initData reads them and builds an ad
 * handler, an article handler and the adapter, then onViewCreated sets up the edit button,
 * requests the ads and calls update for the first article page. An ad response inserts the gallery
 * row at index 0, while an article response appends one row per article and stores the page number
 * the server returns. Tapping an article row raises its view count locally and opens the
 * consultation screen or the detail screen, depending on the flag.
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
import com.valbeno.activity.ArticleDetailActivity;
import com.valbeno.activity.BSActivity;
import com.valbeno.activity.ConsultationActivity;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AdRequest;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.ArticleRequest;
import com.valbeno.api.app.model.Ad;
import com.valbeno.api.app.model.Article;
import com.valbeno.api.app.model.Page;
import com.valbeno.api.app.response.AdListResponse;
import com.valbeno.api.app.response.ArticleListResponse;
import com.valbeno.dialog.ShareDialogFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class ArticleListFragment extends PullToRefreshFragment<ArticleListFragment.DataHolder, ListView> {


    /**
     * Page size sent with each article list request.
     */
    private static final int NUM = 10;
    private ImageView mEditButton;
    /**
     * Category whose articles are requested; read from the "cat_id" argument in initData.
     */
    private int mCatId;

    /**
     * The "cat_id" and "consultation" keys written here are the ones initData reads back.
     */
    public static ArticleListFragment newInstance(final int cat_id, final boolean consultation) {
        ArticleListFragment fragment = new ArticleListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // 把所有想要传递给Fragment的参数，打包放到Bundle对象中，关联到fragment对象上。
        args.putInt("cat_id", cat_id);
        args.putBoolean("consultation", consultation);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pulling is allowed only from the end of the list, the direction that calls update for a
        // further page.
        mPullResfreshMode = PullToRefreshBase.Mode.PULL_FROM_END;
        return inflater.inflate(R.layout.fragment_article_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);

        // Ads are requested apart from the articles, and the two responses can arrive in either
        // order; the gallery row is inserted at index 0 either way, so it always heads the list.
        mImagesRequest.adList(30, mImagesResponseHandler);

        update();
    }

    private void initView(View view) {
        mEditButton = (ImageView) view.findViewById(R.id.edit_button);
        // The edit button is made visible only for consultation lists; otherwise it keeps the
        // visibility set by the layout.
        if (mConsultation) {
            mEditButton.setVisibility(View.VISIBLE);
        }
        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mBsActivity, AddTopicActivity.class).putExtra("cat_id", 53));
            }
        });
    }


    /**
     * Request objects are created with the fragment and reused for every call.
     */
    private AdRequest mImagesRequest = new AdRequest();
    private final ArticleRequest mArticleListRequest = new ArticleRequest();
    private AsyncHttpResponseHandler mImagesResponseHandler;
    private AsyncHttpResponseHandler mArticleListResponseHandler;
    private BSActivity mBsActivity;
    /**
     * Decides both whether the edit button shows and which screen an article tap opens.
     */
    private boolean mConsultation;

    @Override
    public void initData(final Activity activity) {
        super.initData(activity);

        // 获取从activity传过来的数据
        mCatId = getArguments().getInt("cat_id");
        mConsultation = getArguments().getBoolean("consultation");
        mBsActivity = (BSActivity) activity;

        // Parses the ad list and hands it to update(AdListResponse), which adds the gallery row.
        mImagesResponseHandler = new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String json) {
                final AdListResponse response = GsonUtils.fromJson(json, AdListResponse.class);
                update(response);
            }
        };
        mArticleListResponseHandler = new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String json) {
                final ArticleListResponse response = GsonUtils.fromJson(json, ArticleListResponse.class);
                // Appends the parsed page of articles through update(ArticleListResponse).
                update(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ArticleListFragment.this.refreshComplete();
            }
        };

        mAdapter =
                new SimpleArrayAdapter<DataHolder>(activity, 0,
                        mDatas) {

                    @Override
                    public int getItemViewType(int position) {
                        // Type 0 is the gallery and 1 an article; both lie below the count of 2
                        // returned next, as ListView requires.
                        return mDatas.get(position).mType;
                    }

                    @Override
                    public int getViewTypeCount() {
                        return 2;
                    }

                    @Override
                    public View getView(final int position, View convertView,
                                        final ViewGroup parent) {
                        final DataHolder data = getItem(position);
                        ViewHolder viewHolder;
                        // A recycled view only comes back for a row of the same type, so the
                        // ViewHolder in its tag matches this row's layout.
                        if (convertView == null) {
                            viewHolder = new ViewHolder(data);
                            convertView = viewHolder.mConvertView;
                        } else {
                            viewHolder =
                                    (ViewHolder) convertView.getTag();
                        }
                        viewHolder.handleView(position, convertView, parent);
                        return convertView;
                    }

                };
    }

    /**
     * Page counter: update advances or resets it before each request, and
     * update(ArticleListResponse) overwrites it with the page the server reports.
     */
    private int mPage;

    @Override
    public void update() {
        // A true mPullDownOrUp starts over at page 1, and false asks for the next one. Example:
        // after the server reports page 2, a pull from the end sends page 3.
        if (mPullDownOrUp) {
            mPage = 1;
        } else {
            mPage++;
        }

        mArticleListRequest.articleArticleList(mCatId, 1, NUM, mPage, mArticleListResponseHandler);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final DataHolder dataHolder = mDatas.get(position);
        final Article article = dataHolder.mArticle;
        // The ad gallery row (type 0) has no article and opens nothing.
        if (article == null) {
            return;
        }
        // The count is raised only in memory, so the row shows the new number as soon as the
        // adapter redraws.
        dataHolder.mArticle.view_num++;
        mAdapter.notifyDataSetChanged();


        // Both screens receive the same article_id and article_title extras.
        if (mConsultation) {
            Intent intent = new Intent(mBsActivity, ConsultationActivity.class);
            intent.putExtra("article_id", article.article_id);
            intent.putExtra("article_title", article.title);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mBsActivity, ArticleDetailActivity.class);
            intent.putExtra("article_id", article.article_id);
            intent.putExtra("article_title", article.title);
            startActivity(intent);
        }
    }

    private void update(final AdListResponse response) {
        // The ad list is stored only in the holder; createGallery reads it when the gallery view
        // is first inflated.
        final DataHolder object = new DataHolder(0);
        object.mImages = response.list;
        mDatas.add(0, object);
        mAdapter.notifyDataSetChanged();
    }

    private void update(final ArticleListResponse response) {
        final Page page = response.page;
        final List<Article> list = response.list;
        final int size = ListUtils.getSize(list);

        // Taking the server's page number means the next update asks for the page after the one
        // actually returned.
        mPage = page.page;

        // New rows go at the end, after any rows already loaded and after the gallery row.
        for (int i = 0; i < size; i++) {
            final DataHolder object =
                    new DataHolder(1);
            object.mArticle = list.get(i);
            mDatas.add(object);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Holds the child views of one row layout, created once per inflated view and kept in its tag;
     * a gallery holder sets only the pager fields and an article holder only the text and image
     * fields.
     */
    class ViewHolder {

        View mConvertView;
        MyViewPager mViewPager;
        ImagePagerAdapter mImageAdapter;

        TextView mSourceText;
        TextView mDetailText;
        TextView mShareText;
        TextView mContentText;
        ImageView mImage;
        TextView mTitleText;
        TextView mViewText;

        /**
         * The row type picks the creator; both creators set mConvertView, which has to happen
         * before it is tagged.
         */
        public ViewHolder(final DataHolder dataHolder) {
            switch (dataHolder.mType) {
                case 0:
                    createGallery(dataHolder);
                    break;
                case 1:
                    createArticle(dataHolder);
                    break;
            }
            mConvertView.setTag(this);
        }

        /**
         * Looks the item up by position, so a recycled view is bound to the row now shown, not the
         * one it was built for.
         */
        public void handleView(int position, View convertView, ViewGroup parent) {
            final DataHolder item = mDatas.get(position);
            switch (item.mType) {
                case 0:
                    handleGallery(item, position);
                    break;
                case 1:
                    handleArticle(item, position);
                    break;
            }
        }

        /**
         * The gallery has a fixed 120dp height; its pager adapter gets the ad list once here, and
         * the circle indicator follows the same pager.
         */
        private void createGallery(final DataHolder dataHolder) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(
                    R.layout.layout_images_indicator, null);

            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPxInt(mBsActivity, 120));
            mConvertView.setLayoutParams(layoutParams);

            mViewPager = (MyViewPager) mConvertView.findViewById(R.id.images_pager);
            mImageAdapter = new ImagePagerAdapter(mBsActivity);
            mImageAdapter.setAdList(dataHolder.mImages);
            mViewPager.setAdapter(mImageAdapter);

            CirclePageIndicator indicator = (CirclePageIndicator) mConvertView.findViewById(R.id.indicator);
            indicator.setViewPager(mViewPager);
        }

        private void createArticle(final DataHolder dataHolder) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(
                    R.layout.layout_article, null);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(layoutParams);
            mImage = (ImageView) mConvertView.findViewById(R.id.image);
            mTitleText = (TextView) mConvertView.findViewById(R.id.title);
            mSourceText = (TextView) mConvertView.findViewById(R.id.source);
            mContentText = (TextView) mConvertView.findViewById(R.id.text);
            mDetailText = (TextView) mConvertView.findViewById(R.id.detail);
            mShareText = (TextView) mConvertView.findViewById(R.id.share);
            mViewText = (TextView) mConvertView.findViewById(R.id.view);
            mDetailText.getPaint().setAntiAlias(true);
            // The underline is added to the paint's flags, keeping the anti-alias flag set on the
            // line before.
            mDetailText.getPaint().setFlags(mDetailText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            mShareText.getPaint().setAntiAlias(true);
            mShareText.getPaint().setFlags(mShareText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // One shared listener serves all article rows, finding the article through the tag set
            // in handleArticle.
            mShareText.setOnClickListener(mShareClickListener);
        }


        /**
         * Binds nothing, so a gallery view keeps the images it was given when it was created.
         */
        private void handleGallery(final DataHolder dataHolder, final int position) {
        }

        private void handleArticle(final DataHolder dataHolder, final int position) {
            final Article article = dataHolder.mArticle;

            // 这些分类的author是用户id，显示用户头像
            if (article.cat_id == 53 || article.cat_id == 54 || article.cat_id == 55) {
                try {
                    // parseInt throws on an author that is not a number, for example "abc"; the
                    // catch then shows the article image instead of the user thumbnail.
                    final int user_id = Integer.parseInt(article.author);
                    mBsActivity.displayImage(AppRequest.getUserThum(user_id), mImage, mBsActivity.mRoundOptions);
                } catch (Exception e) {
                    mBsActivity.displayImage(
                            AppRequest.getImage(article.file_url), mImage, mBsActivity.mRoundOptions);
                }

            } else {
                mBsActivity.displayImage(
                        AppRequest.getImage(article.file_url), mImage, mBsActivity.mRoundOptions);
            }

            mTitleText.setText(article.title);
            // The tag is reset on every bind, so a recycled row's share button points at the
            // article it currently shows.
            mShareText.setTag(article);
            mShareText.setVisibility(article.is_share_point == 0 ? View.GONE : View.VISIBLE);
            // The source line shows the category name and the count line shows view_num, which
            // onItemClick may have raised locally.
            mSourceText.setText(String.format("来自 %1$s", article.cat_name));
            mContentText.setText(article.description);
            mViewText.setText(String.format("浏览次数：%1$d", article.view_num));
        }

        /**
         * Shows the share dialog through the child fragment manager, under the tag "share", with
         * the article id as a string.
         */
        private View.OnClickListener mShareClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Article article = (Article) v.getTag();
                final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ShareDialogFragment.newInstance(String.valueOf(article.article_id)).show(ft, "share");
            }
        };
    }


    /**
     * One row of the list: type 0 carries the ad list for the gallery, type 1 carries one article;
     * the other field stays null.
     */
    class DataHolder {
        public List<Ad> mImages;
        public Article mArticle;

        int mType;

        public DataHolder(final int type) {
            mType = type;
        }
    }
}
