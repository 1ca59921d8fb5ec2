/*
 * Builds a home screen list that mixes an ad carousel, a promotion row, dividers and recommended
 * articles, and runs a countdown for a timed promotion. update fires three independent requests.
 * Their BaseResponseHandler callbacks parse the JSON and store the results, and updateData
 * rebuilds mDatas only once both the ad images and the articles are non-empty. The adapter picks a
 * row layout by DataHolder.mType, and the inner ViewHolder inflates and fills it. The promotion
 * row's digit views are kept on the fragment so MyCountDownTimer can write hours and minutes into
 * them each second, while onStart and onStop restart and cancel the timer from the stored end
 * time.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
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
import com.valbeno.activity.BSActivity;
import com.valbeno.activity.CatGoodsActivity;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AdRequest;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.ArticleRequest;
import com.valbeno.api.app.UserRequest;
import com.valbeno.api.app.model.Ad;
import com.valbeno.api.app.model.Article;
import com.valbeno.api.app.response.AdInfoResponse;
import com.valbeno.api.app.response.AdListResponse;
import com.valbeno.api.app.response.ArticleListResponse;
import com.valbeno.api.app.response.BonusResponse;
import com.valbeno.dialog.BonusDialogFragment;
import com.valbeno.dialog.BonusFailDialogFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class HomeFragment extends PullToRefreshFragment<HomeFragment.DataHolder, ListView> implements
        View.OnClickListener {

    /**
     * Host activity, cast in initData and used to inflate rows, show dialogs, load images and
     * launch activities, so initData must run before any of those.
     */
    private BSActivity mBsActivity;
    /**
     * 用户(领取)抢红包
     */
    private UserRequest mBonusRequest = new UserRequest();
    /**
     * The response handlers are only built in initData, so requests sent from update need initData
     * to have run first.
     */
    private AsyncHttpResponseHandler mBonusResponseHandler;

    /**
     * 获取广告信息
     */
    private AdRequest mAdRequest = new AdRequest();
    private AsyncHttpResponseHandler mAdResponseHandler;

    /**
     * 获取首页广告
     */

    private AdRequest mImagesRequest = new AdRequest();
    private AsyncHttpResponseHandler mImagesResponseHandler;
    /**
     * Both this list and mArticles must be non-empty before updateData builds any rows; whichever
     * response arrives last triggers the rebuild.
     */
    private List<Ad> mImages;
    /**
     * 推荐文章
     */
    private ArticleRequest mRecommendArticlesRequest = new ArticleRequest();
    private AsyncHttpResponseHandler mRecommendResponseHandler;
    private List<Article> mArticles;

    /**
     * Digit views of the promotion row, assigned only when that row is inflated in createImages;
     * they stay null until then, which is why showPromotion and showPromotionOver check each one.
     */
    private TextView timeFirst_textview;
    private TextView timeSecond_textview;
    private TextView timeThirdly_textview;
    private TextView timeFourthly_textview;

    /**
     * Running countdown, or null after onStop; onStart uses null to decide whether to start a new
     * one.
     */
    private MyCountDownTimer myCountDownTimer = null;


    /**
     * Whether the promotion is still running; tapping the promotion tile (id 10002) opens the
     * promoted goods only while this is true, and startCountDown or the timer's onFinish sets it
     * false.
     */
    private boolean mIsPromotion = true;
    //倒计时
    private String mCountDown = "";
    //限时抢购图片点击地址
    private String mLinkType;

    @Override
    public void initData(Activity activity) {
        // Base class setup runs first; the handlers and adapter created next rely on the activity
        // passed here.
        super.initData(activity);

        mBsActivity = (BSActivity) activity;
        // Each handler parses the response body with Gson into its response type and routes it to
        // the matching private update method.
        mBonusResponseHandler = new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String content) {
                BonusResponse response = GsonUtils.fromJson(content, BonusResponse.class);
                update(response);
            }
        };
        mAdResponseHandler = new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String content) {
                AdInfoResponse response = GsonUtils.fromJson(content, AdInfoResponse.class);
                update(response);
            }
        };
        mImagesResponseHandler = new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String content) {
                AdListResponse response = GsonUtils.fromJson(content, AdListResponse.class);
                updateImages(response);
            }
        };
        mRecommendResponseHandler = new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String content) {
                ArticleListResponse response = GsonUtils.fromJson(content, ArticleListResponse.class);
                updateRecommendArticles(response);
            }
        };

        // Adapter over mDatas, the row list held by the base class; one of five layouts is chosen
        // per row.
        mAdapter = new SimpleArrayAdapter<DataHolder>(activity, 0, mDatas) {

            @Override
            public int getItemViewType(int position) {
                // The row's DataHolder type (0 to 4) is its view type, so a recycled convertView
                // always has the layout of the same type and its ViewHolder can be reused.
                return mDatas.get(position).mType;
            }

            @Override
            public int getViewTypeCount() {
                // Must be greater than any type getItemViewType returns, which here runs from 0 to
                // 4.
                return 5;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                DataHolder data = getItem(position);
                ViewHolder viewHolder = null;
                // A new row builds its layout from the data's type and stores its ViewHolder as
                // the view's tag; a recycled row gets that tag back, and both then fill the row
                // through handleView.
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
        // The three requests can complete in any order, so the list is rebuilt only once both the
        // images and the articles are present.
        mAdRequest.adInfo(123, mAdResponseHandler);
        mImagesRequest.adList(17, mImagesResponseHandler);
        mRecommendArticlesRequest.articleArticleList("置顶", mRecommendResponseHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pull-to-refresh is turned off; the field is set here, before the base class's
        // onViewCreated runs.
        mPullResfreshMode = PullToRefreshBase.Mode.DISABLED;
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

        // Data is requested again each time the view is created.
        update();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DataHolder dataHolder = mDatas.get(position);
        int type = dataHolder.mType;
        // Only article rows (types 3 and 4) react; taps on other rows do nothing.
        if (type == 3 || type == 4) {
            Article article = dataHolder.mArticle;
            Intent intent = new Intent(mBsActivity, ArticleDetailActivity.class);
            intent.putExtra("article_id", article.article_id);
            intent.putExtra("article_title", article.title);
            startActivity(intent);

            // The view count is raised locally and the list redrawn, so the count shown in type 3
            // rows grows without a new request.
            article.view_num++;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Ids from 10000 up are given in createImages to the children of the promotion row as
        // 10000 plus the child index: child 0 opens the best goods, child 1 claims the daily bonus
        // and child 2 opens the promoted goods.
        switch (v.getId()) {
            case 10000:
                Intent intent0 = new Intent(mBsActivity, CatGoodsActivity.class);
                intent0.putExtra("type", "best");
                mBsActivity.startActivity(intent0);
                break;
            case 10001:
                //领取红包
                mBonusRequest.userDalyBonus(mBonusResponseHandler);
                break;
            case 10002:

                // After the countdown has ended, a message dialog is shown instead of the goods
                // list.
                if (mIsPromotion) {
                    Intent intent1 = new Intent(mBsActivity, CatGoodsActivity.class);
                    intent1.putExtra("type", "promote");
                    mBsActivity.startActivity(intent1);
                } else {
                    myDialog("很遗憾,促销已结束");
                }
                break;
            case R.id.top_button:
                // Scrolls the list back to its first row.
                mPullRefreshView.getRefreshableView().setSelection(0);
                break;
            default:
                break;
        }
    }

    private void initView(View view) {
        // Only the scroll-to-top button is wired here; row taps arrive through onItemClick, and
        // the promotion tiles get their listener when their row is built.
        view.findViewById(R.id.top_button).setOnClickListener(this);
    }


    private void update(BonusResponse response) {
        showDialog(response);
    }

    private void showDialog(BonusResponse response) {
        // Status 0 with a positive amount shows the amount won; for example, type_money 5 gives
        // "5元". Status 0 with no amount shows a failure dialog with no detail, and status 128 or
        // any other status shows a failure dialog with the server's message.
        if (response.status == 0) {
            if (response.head.bonus.type_money > 0) {
                BonusDialogFragment fragment = BonusDialogFragment.newInstance(
                        String.format("%1$d元", response.head.bonus.type_money));
                fragment.show(mBsActivity.getSupportFragmentManager(), "bonus");
            } else {
                BonusFailDialogFragment fragment = BonusFailDialogFragment.newInstance("很遗憾,没有抢到红包", "");
                fragment.show(mBsActivity.getSupportFragmentManager(), "bonus");
            }

        } else if (128 == response.status) {
            BonusFailDialogFragment fragment = BonusFailDialogFragment.newInstance("好可惜,没有戳中红包", response.message);
            fragment.show(mBsActivity.getSupportFragmentManager(), "bonus");
        } else {
            BonusFailDialogFragment fragment = BonusFailDialogFragment.newInstance("很遗憾,没有抢到红包", response.message);
            fragment.show(mBsActivity.getSupportFragmentManager(), "bonus");

        }
    }

    private void myDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mBsActivity);
        builder.setMessage(message);
        // A single button with no listener, so a tap only closes the dialog.
        builder.setNegativeButton("确认", null);
        builder.create().show();
    }

    private void update(AdInfoResponse response) {
        // The end time arrives in ad_code as text. If no time remains, or startCountDown returns
        // -1 for an empty value, the digits are cleared. A parse failure is printed and leaves the
        // digits as they were.
        mLinkType = response.ad_info.ad_link;
        try {
            mCountDown = response.ad_info.ad_code;
            if (startCountDown() <= 0)
                showPromotionOver();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 促销图片倒计时
     */
    private long startCountDown() throws Exception {
        // Returns -1 without creating a timer when no end time is stored; otherwise it returns the
        // remaining time in milliseconds. The text must match yyyy-MM-dd HH:mm and is read in the
        // device's default time zone; other text makes parse throw, and callers catch that.
        long millisInFuture = -1;

        if (mCountDown == null || mCountDown.equals("")) {
            return millisInFuture;
        }

        Calendar calEnd = Calendar.getInstance();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        java.util.Date dEnd = dateFormat.parse(mCountDown);
        calEnd.setTime(dEnd);

        // Example: an end time 90 minutes from now gives a waitFor of 5,400,000 ms, and the timer
        // then ticks every 1000 ms.
        Long nowTimes = System.currentTimeMillis();//当前时间对应的毫秒数
        Long endTime = calEnd.getTimeInMillis();//结束时间对应的毫秒数
        Long waitFor = endTime - nowTimes;//促销剩余时间
        millisInFuture = waitFor;

        //设置促销时间（倒计时）
        myCountDownTimer = new MyCountDownTimer(millisInFuture, 1000);
        myCountDownTimer.start();

        if (millisInFuture > 0) {
            mIsPromotion = true;
        } else {
            mIsPromotion = false;
        }
        return millisInFuture;
    }


    private void updateImages(AdListResponse response) {
        // Either list may arrive first; updateData waits for the other one.
        mImages = response.list;
        updateData();
    }

    private void updateRecommendArticles(ArticleListResponse response) {
        mArticles = response.list;
        updateData();
    }

    private void updateData() {
        // Nothing is built until both lists have items, so an empty image or article list leaves
        // the current rows unchanged.
        if (ListUtils.isEmpty(mImages) || ListUtils.isEmpty(mArticles)) {
            return;
        }

        // Row order is carousel (0), promotion row (1) and divider (2), then each article followed
        // by a divider; two articles give 3 + 2 × 2 = 7 rows.
        mDatas.clear();
        DataHolder dataHolder = new DataHolder(0);
        dataHolder.mImages = mImages;
        mDatas.add(dataHolder);
        /**
         * 加入热销商品和优惠信息
         */
        dataHolder = new DataHolder(1);
        mDatas.add(dataHolder);
        /**
         * 加入分割线
         */
        dataHolder = new DataHolder(2);
        mDatas.add(dataHolder);

        int size = ListUtils.getSize(mArticles);
        for (int i = 0; i < size; i++) {
            Article article = mArticles.get(i);
            // Articles with no description get the picture-only layout (4); the others get the
            // layout with picture, title, text and view count (3).
            if (TextUtils.isEmpty(article.description)) {
                dataHolder = new DataHolder(4);
            } else {
                dataHolder = new DataHolder(3);
            }
            dataHolder.mArticle = article;
            mDatas.add(dataHolder);
            /**
             * 加入分割线
             */
            dataHolder = new DataHolder(2);
            mDatas.add(dataHolder);

        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * 如果限时抢购结束,则时间重设为空
     */
    private void showPromotionOver() {
        // Each view may still be null if the promotion row has not been inflated yet.
        if (timeFirst_textview != null) {
            timeFirst_textview.setText("");

        }
        if (timeSecond_textview != null) {
            timeSecond_textview.setText("");

        }
        if (timeThirdly_textview != null) {
            timeThirdly_textview.setText("");

        }
        if (timeFourthly_textview != null) {
            timeFourthly_textview.setText("");

        }
    }

    /**
     * The digits are hour tens, hour units, minute tens and minute units, as computed in
     * MyCountDownTimer.onTick.
     */
    private void showPromotion(int first, int second, int thirdly, int fourthly) {
        if (timeFirst_textview != null) {
            timeFirst_textview.setText(first + "");

        }
        if (timeSecond_textview != null) {
            timeSecond_textview.setText(second + "");

        }
        if (timeThirdly_textview != null) {
            timeThirdly_textview.setText(thirdly + "");

        }
        if (timeFourthly_textview != null) {
            timeFourthly_textview.setText(fourthly + "");

        }
    }


    /**
     * Holds the views of one row; the constructor inflates the layout for the row's type, and the
     * handle methods fill it each time the row is shown. Only the fields for the type built are
     * set; mTitleText, for example, is set only in type 3 rows.
     */
    class ViewHolder {
        View mConvertView;
        MyViewPager mViewPager;
        ImagePagerAdapter mImageAdapter;
        ImageView mImage;
        TextView mTitleText;
        TextView mContentText;
        TextView mSearchCount;


        public ViewHolder(DataHolder data) {
            switch (data.mType) {
                case 0:
                    createGallery(data);
                    break;
                case 1:
                    createImages(data);
                    break;
                case 2:
                    createDivider(data);
                    break;
                case 3:
                    createHome(data);
                    break;
                case 4:
                    createImage(data);
                    break;
            }

            // Stored as the tag so the adapter can get this holder back when the row view is
            // recycled.
            mConvertView.setTag(this);
        }

        public void handleView(int position, View convertView, ViewGroup parent) {
            // Reads the row's data from mDatas by position rather than using the data passed to
            // the constructor, since a recycled view shows a different row of the same type.
            DataHolder dataHolder = mDatas.get(position);
            switch (dataHolder.mType) {
                case 0:
                    handleGallery(dataHolder, position);
                    break;
                case 1:
                    handleImages(dataHolder, position);
                    break;
                case 2:
                    handleDivider(dataHolder, position);
                    break;
                case 3:
                    handleHome(dataHolder, position);
                    break;
                case 4:
                    handleImage(dataHolder, position);
                    break;
            }
        }

        private void createGallery(DataHolder data) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_images_indicator, null);
            // The carousel is 30/72 of the screen width tall; a 1080 px wide screen gives a 450 px
            // carousel.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (DisplayUtils.getDisplayMetrics(mBsActivity).widthPixels) * 30 / 72);
            mConvertView.setLayoutParams(params);
            mViewPager = (MyViewPager) mConvertView.findViewById(R.id.images_pager);
            mImageAdapter = new ImagePagerAdapter(mBsActivity);
            // Ads are bound only when the carousel row is first built; handleGallery does nothing,
            // so a recycled carousel keeps the ads it was built with.
            mImageAdapter.setAdList(data.mImages);
            mViewPager.setAdapter(mImageAdapter);
            CirclePageIndicator indicator = (CirclePageIndicator) mConvertView.findViewById(R.id.indicator);
            indicator.setViewPager(mViewPager);
        }

        private void handleGallery(DataHolder data, int position) {

        }

        private void createImages(DataHolder data) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_images, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);
            // Stored on the fragment so the countdown can write into them; each newly built
            // promotion row replaces the previous references.
            timeFirst_textview = (TextView) mConvertView.findViewById(R.id.home_time_first_textview);
            timeSecond_textview = (TextView) mConvertView.findViewById(R.id.home_time_second_textview);
            timeThirdly_textview = (TextView) mConvertView.findViewById(R.id.home_time_thirdly_textview);
            timeFourthly_textview = (TextView) mConvertView.findViewById(R.id.home_time_fourthly_textview);
            // Every direct child of the row layout becomes a tile: its tag is its index and its id
            // is 10000 plus that index, which onClick switches on.
            ViewGroup childs = (ViewGroup) mConvertView;
            int size = childs.getChildCount();
            for (int i = 0; i < size; i++) {
                View child = childs.getChildAt(i);
                child.setTag(i);
                child.setId(10000 + i);
                child.setOnClickListener(HomeFragment.this);
            }
        }

        private void handleImages(DataHolder data, int position) {
        }

        private void createDivider(DataHolder data) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_divider, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);
        }

        private void handleDivider(DataHolder data, int position) {

        }

        private void createHome(DataHolder data) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_home, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);
            mImage = (ImageView) mConvertView.findViewById(R.id.image);
            mTitleText = (TextView) mConvertView.findViewById(R.id.title);
            mContentText = (TextView) mConvertView.findViewById(R.id.text);
            // The like count is hidden in article rows.
            mConvertView.findViewById(R.id.like_count).setVisibility(View.GONE);
            mSearchCount = (TextView) mConvertView.findViewById(R.id.search_count);
        }

        private void handleHome(DataHolder data, int position) {
            Article article = data.mArticle;
            // The article's file_url is passed through AppRequest.getImage before the image is
            // loaded.
            mBsActivity.displayImage(AppRequest.getImage(article.file_url), mImage);
            mTitleText.setText(article.title);
            mContentText.setText(article.description);
            mSearchCount.setText(String.valueOf(article.view_num));
        }

        private void createImage(DataHolder data) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_image, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dpToPxInt(mBsActivity, 180.0f));
            mConvertView.setLayoutParams(params);
            mImage = (ImageView) mConvertView.findViewById(R.id.image);
        }

        private void handleImage(DataHolder data, int position) {
            Article article = data.mArticle;
            mBsActivity.displayImage(AppRequest.getImage(article.file_url), mImage);
        }

    }

    /**
     * The arguments are an empty bundle, so no state is passed in.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * One list row: mType picks the layout (0 carousel, 1 promotion row, 2 divider, 3 article with
     * text, 4 article picture only); type 0 uses mImages, and types 3 and 4 use mArticle.
     */
    class DataHolder {
        public String mLabel;
        public String mTitle;
        public List<Ad> mImages;
        public Article mArticle;
        int mType;

        public DataHolder(int type) {
            mType = type;
        }
    }


    /**
     * 倒计时计时器
     */
    class MyCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
         *                          until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Splits the remaining time into whole hours and minutes, then each into two digits;
            // seconds are dropped. Example: 5,025,000 ms is 5025 s, which gives hour 1 and minute
            // 23, shown as 0 1 : 2 3. Only the tens and units of the hour are taken, so 100 hours
            // or more keep only their last two digits.
            int time = (int) (millisUntilFinished / 1000);
            int hour = time / 3600;
            int minute = (time % 3600) / 60;
            int second = hour % 10;
            int first = (hour / 10) % 10;
            int fourthly = minute % 10;
            int thirdly = (minute / 10) % 10;
            Log.d("test", "millisUntilFinished:" + millisUntilFinished + "(" + hour + ")(" + minute
                    + ")=>" + first + second + ":" + thirdly + fourthly);

            showPromotion(first, second, thirdly, fourthly);


        }

        @Override
        public void onFinish() {
            // Marks the promotion over, so the promotion tile now shows the ended dialog, and
            // blanks the digits.
            mIsPromotion = false;
            showPromotionOver();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("test", "onStart");
        // Restarts the countdown after onStop has cleared it, using the end time already stored;
        // before any ad info arrives the stored time is empty and no timer starts. Parse failures
        // are printed.
        if (myCountDownTimer == null) {
            try {
                startCountDown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("test", "onStop");
        // Cancelling stops the ticks while the fragment is stopped, and nulling the field tells
        // onStart to start a new timer.
        if (myCountDownTimer != null)
            myCountDownTimer.cancel();
        myCountDownTimer = null;

    }

}
