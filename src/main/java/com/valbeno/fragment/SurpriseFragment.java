/*
 * Shows a scrolling feed made of an image pager, one ad banner, and category headers each followed
 * by their articles. update() fires three independent requests, and each response handler stores
 * its result in a field and calls updateData(). updateData() rebuilds the shared mDatas list once
 * all three results are present, and the adapter renders each row by its type code. Row clicks
 * open a list or detail screen, and a row's share button opens a share dialog for that row's
 * article.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.valbeno.activity.ArticleDetailActivity;
import com.valbeno.activity.ArticleListActivity;
import com.valbeno.activity.BSActivity;
import com.valbeno.activity.TopicDetailActivity;
import com.valbeno.activity.TopicsListActivity;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AdRequest;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.ArticleRequest;
import com.valbeno.api.app.model.Ad;
import com.valbeno.api.app.model.Article;
import com.valbeno.api.app.model.Cat;
import com.valbeno.api.app.model.Head;
import com.valbeno.api.app.response.AdInfoResponse;
import com.valbeno.api.app.response.AdListResponse;
import com.valbeno.api.app.response.CatListResponse;
import com.valbeno.dialog.ShareDialogFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

/**
 * Rows are DataHolder entries in a ListView. The fragment is also the click listener for every
 * article row's share button.
 */
public class SurpriseFragment extends PullToRefreshFragment<SurpriseFragment.DataHolder, ListView> implements View.OnClickListener {

    private static final int NUM = 6;
    private AdRequest mAdRequest = new AdRequest();
    private AdRequest mImagesRequest = new AdRequest();
    private ArticleRequest mCatListRequest = new ArticleRequest();

    private BSActivity mBsActivity;

    /**
     * Created in initData(), so update() must not run before initData() or these are still null.
     */
    private AsyncHttpResponseHandler mImagesResponseHandler;
    private AsyncHttpResponseHandler mAdResponseHandler;
    private AsyncHttpResponseHandler mCatListResponseHandler;

    /**
     * Latest results of the three requests; they stay null or empty until their response arrives,
     * and updateData() waits on all three.
     */
    private List<Ad> mImages;
    private Ad mAd;
    private List<Cat> mCatList;

    /**
     * The argument bundle is empty; the fragment reads no arguments.
     */
    public static SurpriseFragment newInstance() {
        SurpriseFragment fragment = new SurpriseFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited refresh mode is set to DISABLED before the layout is inflated.
        mPullResfreshMode = PullToRefreshBase.Mode.DISABLED;
        return inflater.inflate(R.layout.fragment_surprise, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);

        // Each time the view is created, all three requests are sent again.
        update();
    }

    @Override
    public void initData(Activity activity) {
        super.initData(activity);

        // The cast throws ClassCastException unless the host activity is a BSActivity, which also
        // supplies displayImage() and the layout inflater used by the rows.
        mBsActivity = (BSActivity) activity;
        // Each handler only parses its JSON and passes it to the matching private method, which
        // caches the result and tries a rebuild.
        mImagesResponseHandler = new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String json) {
                AdListResponse response = GsonUtils.fromJson(json, AdListResponse.class);
                updateImages(response);
            }
        };

        mAdResponseHandler = new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String json) {
                AdInfoResponse response = GsonUtils.fromJson(json, AdInfoResponse.class);
                update(response);
            }
        };

        mCatListResponseHandler = new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String json) {
                CatListResponse response = GsonUtils.fromJson(json, CatListResponse.class);
                update(response);
            }
        };

        // The adapter is backed by the same mDatas list that updateData() clears and refills. Each
        // row's view type is its DataHolder.mType.
        mAdapter = new SimpleArrayAdapter<DataHolder>(activity, 0, mDatas) {
            @Override
            public int getItemViewType(int position) {
                return mDatas.get(position).mType;
            }

            @Override
            public int getViewTypeCount() {
                // Must match the number of type codes: 0 gallery, 1 ad, 2 category, 3 article, 4
                // divider. getItemViewType() has to return values below this count.
                return 5;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                DataHolder data = getItem(position);
                ViewHolder viewHolder;
                // A fresh row gets a ViewHolder whose views match that row's type. A recycled view
                // is only handed back for the same view type, so the holder stored in its tag has
                // the widgets handleView() needs.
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
        // Responses can arrive in any order. A failed request leaves its field empty, so the list
        // is never filled.
        mImagesRequest.adList(20, mImagesResponseHandler);
        mAdRequest.adInfo(120, mAdResponseHandler);
        mCatListRequest.articleCatList(23, mCatListResponseHandler);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only category rows (2) and article rows (3) react to taps; gallery, ad and divider rows
        // fall through the switch.
        DataHolder dataHolder = mDatas.get(position);
        int type = dataHolder.mType;
        switch (type) {
            case 2:
                final Cat cat = dataHolder.mCat;
                // Category id 24 opens the topics list; every other category opens the article
                // list. Both receive the id and name.
                if (cat.cat_id == 24) {
                    startActivity(new Intent(mBsActivity, TopicsListActivity.class).putExtra("cat_id", cat.cat_id).putExtra("cat_name", cat.cat_name));
                } else {
                    startActivity(new Intent(mBsActivity, ArticleListActivity.class).putExtra("cat_id", cat.cat_id).putExtra("cat_name", cat.cat_name));
                }
                break;
            case 3:
                Article article = dataHolder.mArticle;
                // The same five category ids select the topic-style screen here and the
                // user-thumbnail image in handleSurprise(), so both checks must change together.
                if (article.cat_id == 59 || article.cat_id == 60 || article.cat_id == 61 || article.cat_id == 62 || article.cat_id == 24) {
                    startActivity(new Intent(mBsActivity, TopicDetailActivity.class).putExtra("article_id", article.article_id).putExtra("article_title", article.title));
                } else {
                    startActivity(new Intent(mBsActivity, ArticleDetailActivity.class).putExtra("article_id", article.article_id).putExtra("article_title", article.title));
                }
                // The count is raised only in the local Article object, and the redraw makes the
                // row show the new value at once.
                article.view_num ++;
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                // The tag is the Article that handleSurprise() last bound to this button. Because
                // views are recycled, it always follows the row being shown.
                Article article = (Article) v.getTag();
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                // Shown through the child fragment manager, with the article id passed as a
                // string.
                ShareDialogFragment.newInstance(String.valueOf(article.article_id)).show(ft, "share");
                break;
        }
    }

    private void initView(View view) {
    }

    private void updateImages(AdListResponse response) {
        mImages = response.list;
        updateData();
    }

    private void update(AdInfoResponse response) {
        mAd = response.ad_info;
        updateData();
    }

    private void update(CatListResponse response) {
        Head head = response.head;
        // Only the category list is kept; each Cat carries its own article list, which
        // updateData() expands into rows.
        mCatList = response.list;

        updateData();
    }

    private void updateData() {
        // Rebuild only once all three requests have delivered their data
        if (ListUtils.isEmpty(mImages) || mAd == null || ListUtils.isEmpty(mCatList)) {
            return;
        }

        // Worked example: 2 categories, the first with 3 articles and the second with none. That
        // gives 1 gallery + 1 ad + 2 headers + 3 articles + 3 dividers = 10 rows.
        mDatas.clear();

        DataHolder imagesHolder = new DataHolder(0);
        imagesHolder.mImages = mImages;
        mDatas.add(imagesHolder);

        DataHolder adHolder = new DataHolder(1);
        adHolder.mAd = mAd;
        mDatas.add(adHolder);

        int size = ListUtils.getSize(mCatList);
        for (int i = 0; i < size; ++i) {
            Cat cat = mCatList.get(i);
            DataHolder catHolder = new DataHolder(2);
            catHolder.mCat = cat;
            mDatas.add(catHolder);

            List<Article> articleList = cat.list;
            int articleCount = ListUtils.getSize(articleList);
            for (int j = 0; j < articleCount; ++j) {
                Article article = articleList.get(j);
                DataHolder articleHolder = new DataHolder(3);
                articleHolder.mArticle  = article;
                mDatas.add(articleHolder);

                // A divider follows every article, including the last one in a category.
                DataHolder dividerHolder = new DataHolder(4);
                mDatas.add(dividerHolder);
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * A row model. Only the field that fits mType is set; the others stay null.
     */
    class DataHolder {
        public DataHolder(int type) {
            mType = type;
        }

        int mType;
        public List<Ad> mImages;
        public Ad mAd;
        public Cat mCat;
        public Article mArticle;
    }

    /**
     * Caches one row's child views. Which fields are non-null depends on the type the holder was
     * built for.
     */
    class ViewHolder {
        View mConvertView;

        MyViewPager mViewPager;
        ImagePagerAdapter mImageAdapter;

        ImageView mImage;

        TextView mTitleText;
        TextView mContentText;

        TextView mShareButton;

        /**
         * Inflates the layout for the row's type. An unknown type would leave mConvertView null
         * and make setTag() throw.
         */
        public ViewHolder(DataHolder data) {
            int type = data.mType;
            switch (type) {
                case 0:
                    createGallery(data);
                    break;
                case 1:
                    createAdImage(data);
                    break;
                case 2:
                    createImage(data);
                    break;
                case 3:
                    createSurprise(data);
                    break;
                case 4:
                    createDivider(data);
                    break;

            }

            mConvertView.setTag(this);
        }

        public void handleView(int position, View convertView, ViewGroup parent) {
            // Reads mDatas directly; this is the same list and index the adapter used.
            DataHolder dataHolder = mDatas.get(position);
            int type = dataHolder.mType;
            switch (type) {
                case 0:
                    handleGallery(dataHolder, position);
                    break;
                case 1:
                    handleAdImage(dataHolder, position);
                    break;
                case 2:
                    handleImage(dataHolder, position);
                    break;
                case 3:
                    handleSurprise(dataHolder, position);
                    break;
                case 4:
                    handleDivider(dataHolder, position);
                    break;
                default:
                    break;
            }
        }

        /**
         * The pager's images are set only here, when the view is first created. The row is a fixed
         * 145 dp high.
         */
        private void createGallery(DataHolder dataHolder) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_images_indicator, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPxInt(mBsActivity, 145));
            mConvertView.setLayoutParams(params);

            mViewPager = (MyViewPager) mConvertView.findViewById(R.id.images_pager);
            mImageAdapter = new ImagePagerAdapter(mBsActivity);
            mImageAdapter.setAdList(dataHolder.mImages);
            mViewPager.setAdapter(mImageAdapter);

            CirclePageIndicator indicator = (CirclePageIndicator) mConvertView.findViewById(R.id.indicator);
            indicator.setViewPager(mViewPager);
        }

        private void createAdImage(DataHolder dataHolder) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_ad_image, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);

            mImage = (ImageView) mConvertView.findViewById(R.id.ad_image);

        }

        private void createImage(DataHolder dataHolder) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_image, null);
            // Category banners are a fixed 120 dp high; ad and article rows wrap their content.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPxInt(mBsActivity, 120));
            mConvertView.setLayoutParams(params);

            mImage = (ImageView) mConvertView.findViewById(R.id.image);
        }

        private void createSurprise(DataHolder dataHolder) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_surprise, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);

            mImage = (ImageView) mConvertView.findViewById(R.id.image);
            mTitleText = (TextView) mConvertView.findViewById(R.id.title);
            mContentText = (TextView) mConvertView.findViewById(R.id.text);
            mShareButton = (TextView) mConvertView.findViewById(R.id.button);
            // One listener, the fragment, serves all share buttons; onClick() tells articles apart
            // by the button's tag.
            mShareButton.setOnClickListener(SurpriseFragment.this);
        }

        private void createDivider(DataHolder dataHolder) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_divider, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);
        }

        /**
         * Nothing is rebound here; the pager keeps the image list it got in createGallery().
         */
        private void handleGallery(DataHolder dataHolder, int position) {

        }

        private void handleAdImage(DataHolder dataHolder, int position) {
            Ad ad = dataHolder.mAd;
            // The ad's ad_code is turned into an image address by AppRequest.getImage().
            mBsActivity.displayImage(AppRequest.getImage(ad.ad_code), mImage);
        }

        private void handleImage(DataHolder dataHolder, int position) {
            Cat cat = dataHolder.mCat;
            mBsActivity.displayImage(AppRequest.getImage(cat.big_img), mImage);
        }

        private void handleSurprise(DataHolder dataHolder, int position) {
            Article article = dataHolder.mArticle;
            mShareButton.setTag(article);
            // For these categories the author field is expected to hold a numeric user id, and the
            // row shows that user's thumbnail instead of the article image.
            if (article.cat_id == 59 || article.cat_id == 60 || article.cat_id == 61 || article.cat_id == 62 || article.cat_id == 24) {
                int userId = 0;
                try {
                    // If author is null or not a number, the exception is ignored and userId stays
                    // 0, which is still passed to getUserThum().
                    userId = Integer.parseInt(article.author);
                } catch (Exception e) {}
                mBsActivity.displayImage(AppRequest.getUserThum(userId), mImage);
            } else {
                mBsActivity.displayImage(AppRequest.getImage(article.file_url), mImage);
            }

            String des = article.description;
            // If the description is null or empty, the title is shown in its place.
            if (des == null || des.equals("")) {
                des = article.title;
            }
            mTitleText.setText(des);
            // The view count is formatted into the text with a fixed label.
            mContentText.setText(String.format("查看次数：%1$d", article.view_num));
            mShareButton.setTag(article);
            // The button is hidden when is_share_point is 0 and shown for any other value.
            mShareButton.setVisibility(article.is_share_point == 0 ? View.GONE : View.VISIBLE);
        }

        /**
         * Dividers have no data to bind.
         */
        private void handleDivider(DataHolder dataHolder, int position) {

        }
    }
}
