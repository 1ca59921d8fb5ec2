/*
 * Shows one article as a list of rows built from an article-info request, with a bar holding a
 * share button and a linked-goods button. initData reads the id from the arguments, builds the
 * response handler and the adapter, and onViewCreated binds the bar and calls update to send the
 * request, so initData has to run first. On success, update(response) rebuilds mDatas into a video
 * row, a divider and a content row, and decides which buttons and whether the bar show. Each row's
 * type picks both the layout ViewHolder inflates and how it binds, while onClick serves the two
 * bar buttons and the video play button.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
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
import com.common.library.utils.DisplayUtils;
import com.common.library.utils.GsonUtils;
import com.common.library.utils.ListUtils;
import com.common.library.widget.SimpleArrayAdapter;
import com.dmitriy.tarasov.android.intents.IntentUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.activity.BSActivity;
import com.valbeno.activity.GoodsInfoActivity;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.ArticleRequest;
import com.valbeno.api.app.model.Article;
import com.valbeno.api.app.model.Goods;
import com.valbeno.api.app.response.ArticleInfoResponse;
import com.valbeno.dialog.ShareDialogFragment;

import java.util.List;

public class ArticleDetailFragment extends PullToRefreshFragment<ArticleDetailFragment.DataHolder, ListView> implements View.OnClickListener {

    /**
     * Read from the "article_id" argument in initData; sent with every info request and passed, as
     * a string, to the share dialog.
     */
    private int mArticleId;
    /**
     * Goods linked to the article in the latest response; button2 is visible only when this list
     * has entries, and a click opens its first element.
     */
    private List<Goods> mGoods;

    /**
     * Writes the id under the same "article_id" key that initData reads back with getArguments().
     */
    public static ArticleDetailFragment newInstance(final int article_id) {
        ArticleDetailFragment fragment = new ArticleDetailFragment();
        Bundle args = new Bundle();
        args.putInt("article_id", article_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The detail list cannot be pull-refreshed, so the article is loaded by the update call in
        // onViewCreated.
        mPullResfreshMode = PullToRefreshBase.Mode.DISABLED;
        return inflater.inflate(R.layout.fragment_article_detail, container, false);
    }

    private TextView mButton1;
    private TextView mButton2;
    private ViewGroup mButtonsLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mButtonsLayout = (ViewGroup) view.findViewById(R.id.buttons_layout);
        mButton1 = (TextView) view.findViewById(R.id.button1);
        mButton2 = (TextView) view.findViewById(R.id.button2);
        mButton1.setOnClickListener(this);
        mButton2.setOnClickListener(this);

        // Button1 opens the share dialog and button2 the first linked goods item; onClick tells
        // them apart by view id, not by these labels.
        mButton1.setText("分享");
        mButton2.setText("关联商品");

        // The bar stays hidden until a response arrives; update(response) then shows it only if at
        // least one of its buttons is visible.
        mButtonsLayout.setVisibility(View.GONE);

        // Sends the info request using the id and handler set in initData; rows are filled later,
        // when the response arrives.
        update();


    }


    /**
     * One request object is reused for every fetch of this article.
     */
    private final ArticleRequest mArticleInfoRequest = new ArticleRequest();
    private AsyncHttpResponseHandler mArticleDetailResponseHandler;
    private BSActivity mBsActivity;

    @Override
    public void initData(final Activity activity) {
        super.initData(activity);

        // 获取从activity传过来的数据
        mArticleId = getArguments().getInt("article_id");

        mBsActivity = (BSActivity) activity;


        // Parses the JSON into ArticleInfoResponse and passes it to update(response), which
        // touches the buttons bound in onViewCreated.
        mArticleDetailResponseHandler = new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String json) {
                final ArticleInfoResponse response = GsonUtils.fromJson(json, ArticleInfoResponse.class);
                update(response);
            }
        };

        mAdapter =
                new SimpleArrayAdapter<DataHolder>(activity, 0,
                        mDatas) {

                    @Override
                    public int getItemViewType(int position) {
                        // The row type is read straight from mDatas, so it follows whatever
                        // update(response) last put in the list.
                        return mDatas.get(position).mType;
                    }

                    @Override
                    public int getViewTypeCount() {
                        // Three types, matching DataHolder types 0 video, 1 content and 2 divider;
                        // getItemViewType must return values in 0..2 for ListView recycling to
                        // stay valid.
                        return 3;
                    }

                    @Override
                    public View getView(final int position, View convertView,
                                        final ViewGroup parent) {
                        final DataHolder data = getItem(position);
                        ViewHolder viewHolder;
                        // ListView recycles a view only into a row of the same type, so the
                        // ViewHolder kept in its tag already holds the right child views.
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

    @Override
    public void update() {
        // Asynchronous: the response comes back through mArticleDetailResponseHandler, not as a
        // return value.
        mArticleInfoRequest.articleArticleInfo(mArticleId, mArticleDetailResponseHandler);


    }

    /**
     * Row taps do nothing; the video row acts through its play button instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    /**
     * Each successful response replaces the rows, so a view built again shows the article once.
     */
    private void update(final ArticleInfoResponse response) {
        final Article article = response.info;
        mGoods = response.linked_goods;

        // Example: is_share_point 0 and no linked goods hide both buttons, and the next line then
        // hides the whole bar; if either one is visible, the bar is shown.
        mButton1.setVisibility(article.is_share_point == 0 ? View.GONE : View.VISIBLE);
        mButton2.setVisibility(ListUtils.getSize(mGoods) == 0 ? View.GONE : View.VISIBLE);

        mButtonsLayout.setVisibility((mButton1.getVisibility() == View.GONE && mButton2.getVisibility() == View.GONE) ? View.GONE : View.VISIBLE);

        mDatas.clear();
        // Video and divider rows are added only for a video article (imgvideo "1"), the video path
        // being its url; the content row is always added, even if content is null.
        if ("1".equals(article.imgvideo)) {
            {
                final DataHolder object =
                        new DataHolder(0);
                object.mData = article.url;
                object.mImage = article.file_url;
                mDatas.add(object);
            }
            {
                final DataHolder object =
                        new DataHolder(2);
                mDatas.add(object);
            }
        }

        {
            final DataHolder object =
                    new DataHolder(1);
            object.mData = article.content;
            mDatas.add(object);
        }
        // Redraws the list from the rebuilt mDatas.
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.button1: {
                final FragmentTransaction ft = mBsActivity.getSupportFragmentManager().beginTransaction();
                // The dialog is given the article id as a string and is shown on the activity's
                // fragment manager under the tag "share".
                ShareDialogFragment.newInstance(String.valueOf(mArticleId)).show(ft, "share");
                break;
            }

            case R.id.button2: {
                // Opens only the first linked item, passing its goods_id to the goods screen.
                final Goods goods = mGoods.get(0);
                i = new Intent(mBsActivity, GoodsInfoActivity.class);
                i.putExtra("goods_id", goods.goods_id);
                startActivity(i);
                break;
            }
            case R.id.start_button: {
                // The tag is the article url stored by handleVideo; AppRequest.getUrl turns it
                // into the address given to the video intent.
                final String url = AppRequest.getUrl((String) v.getTag());
                i = IntentUtils.openVideo(Uri.parse(url));
                startActivity(i);
                break;
            }


            default: {
                break;
            }
        }
    }

    /**
     * Holds the child views of one row layout; built once per inflated view and kept as that
     * view's tag so getView can reuse it. Only the fields for its own type are set, so
     * mContentText stays null in a video holder.
     */
    class ViewHolder {

        View mConvertView;
        ImageView mPlayButton;
        ImageView mImage;
        WebView mContentText;

        /**
         * The row type picks the creator; each of the three creators sets mConvertView, which has
         * to happen before it is tagged below.
         */
        public ViewHolder(final DataHolder dataHolder) {
            switch (dataHolder.mType) {
                case 0:
                    createVideo(dataHolder);
                    break;
                case 1:
                    createContent(dataHolder);
                    break;
                case 2:
                    createDivider(dataHolder);
                    break;
            }
            mConvertView.setTag(this);
        }

        /**
         * Reads the item again by position instead of using the data the holder was created with,
         * so a recycled view binds the row now shown.
         */
        public void handleView(int position, View convertView, ViewGroup parent) {
            final DataHolder item = mDatas.get(position);
            switch (item.mType) {
                case 0:
                    handleVideo(item, position);
                    break;
                case 1:
                    handleContent(item, position);
                    break;
                case 2:
                    handleDivider(item, position);
                    break;
            }
        }

        /**
         * The video row has a fixed 120dp height converted to pixels; the fragment itself handles
         * play clicks, routed by the start_button id in onClick.
         */
        private void createVideo(final DataHolder dataHolder) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(
                    R.layout.layout_video, null);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPxInt(mBsActivity, 120));
            mConvertView.setLayoutParams(layoutParams);
            mPlayButton = (ImageView) mConvertView.findViewById(R.id.start_button);
            mPlayButton.setOnClickListener(ArticleDetailFragment.this);
        }


        /**
         * The content row wraps its height around the WebView, which decodes text as UTF-8 by
         * default.
         */
        private void createContent(final DataHolder dataHolder) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(
                    R.layout.layout_web, null);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(layoutParams);
            mContentText = (WebView) mConvertView.findViewById(R.id.web);
            mContentText.getSettings().setDefaultTextEncodingName("UTF-8");
        }


        private void createDivider(final DataHolder dataHolder) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(
                    R.layout.layout_divider, null);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(layoutParams);
        }

        private void handleVideo(DataHolder dataHolder, int position) {
            // Keeps the url on the play button so onClick can read it back from the clicked view.
            mPlayButton.setTag(dataHolder.mData);
        }


        private void handleContent(DataHolder dataHolder, int position) {
            // Loads the article HTML as a page under a fixed base URL, so relative links and
            // images in the content resolve against it.
            mContentText.loadDataWithBaseURL("http://www.app-site.example/", dataHolder.mData, "text/html", "UTF-8", null);

        }

        private void handleDivider(DataHolder dataHolder, int position) {
        }
    }

    /**
     * One row of the list: type 0 is video (mData is the url, mImage the file_url), 1 is content
     * (mData is HTML), and 2 is a divider with no data.
     */
    class DataHolder {
        public String mData;
        public String mImage;

        int mType;

        public DataHolder(final int type) {
            mType = type;
        }
    }
}
