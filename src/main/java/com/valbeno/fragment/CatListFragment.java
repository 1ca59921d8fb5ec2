/*
 * Shows article categories, each followed by its articles, as one flat ListView with two row
 * types, and keeps each category's follow flag in step with other screens. The base class calls
 * initData, which reads the parent id and builds the response handlers and the two-type adapter.
 * onViewCreated calls update to request the categories under that id. The response is flattened
 * into mDatas for display, and its Cat objects are also kept in mCatList. Row clicks open article
 * or article-list screens. The follow button flips a category's flag, sends the follow request and
 * broadcasts a "follow" event, and onEvent applies such events back onto mCatList.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.activity.ArticleDetailActivity;
import com.valbeno.activity.ArticleListActivity;
import com.valbeno.activity.BSActivity;
import com.valbeno.activity.ConsultationActivity;
import com.valbeno.api.BaseResponse;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.ArticleRequest;
import com.valbeno.api.app.FollowRequest;
import com.valbeno.api.app.model.Article;
import com.valbeno.api.app.model.Cat;
import com.valbeno.api.app.model.Head;
import com.valbeno.api.app.response.CatListResponse;
import com.valbeno.dialog.ShareDialogFragment;
import com.valbeno.event.ActionEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CatListFragment extends PullToRefreshFragment<CatListFragment.DataHolder, ListView> implements View.OnClickListener {

    private BSActivity mBsActivity;

    /**
     * Read once in initData and sent with every category request.
     */
    private int mParentId;

    private final ArticleRequest mArticleListRequest = new ArticleRequest();
    private AsyncHttpResponseHandler mCatListResponseHandler;
    private FollowRequest mFollowRequest = new FollowRequest();
    private AsyncHttpResponseHandler mActionResponseHandler;

    /**
     * Holds the same Cat objects that the category rows point to, so a flag changed here is what
     * those rows show on redraw.
     */
    private final ArrayList<Cat> mCatList = new ArrayList<Cat>();

    public static CatListFragment newInstance(int parent_id) {
        CatListFragment fragment = new CatListFragment();
        Bundle args = new Bundle();
        args.putInt("parent_id", parent_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set before the base class builds the list, so the list offers no pull to refresh or pull
        // to load.
        mPullResfreshMode = PullToRefreshBase.Mode.DISABLED;
        return inflater.inflate(R.layout.fragment_cat_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        update();
    }

    @Override
    public void initData(Activity activity) {
        super.initData(activity);

        mParentId = getArguments().getInt("parent_id");

        mBsActivity = (BSActivity) activity;

        // Parses the category list and hands it to the private update(CatListResponse), which
        // rebuilds or extends the rows.
        mCatListResponseHandler = new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String data) {
                CatListResponse response = GsonUtils.fromJson(data, CatListResponse.class);
                update(response);
            }
        };
        // Shared by follow and unfollow requests; it shows the server's message as a toast only
        // when status is 0.
        mActionResponseHandler = new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String data) {
                BaseResponse response = GsonUtils.fromJson(data, BaseResponse.class);
                if (0 == response.status) {
                    ToastUtils.showToast(mBsActivity, response.message);
                }
            }

        };

        mAdapter = new SimpleArrayAdapter<DataHolder>(activity, 0, mDatas) {
            @Override
            public int getItemViewType(int position) {
                // Row type 0 is a category and 1 is an article. Declaring two view types makes the
                // ListView recycle a row only into a row of the same type, so the ViewHolder
                // stored on a recycled view always fits the row.
                return mDatas.get(position).mType;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                DataHolder data = getItem(position);
                ViewHolder viewHolder;
                if (convertView == null) {
                    // A new row inflates the layout for its type, and ViewHolder tags itself onto
                    // the view so later reuses can find it.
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
        // Requests the categories under mParentId; the answer arrives asynchronously in
        // mCatListResponseHandler.
        mArticleListRequest.articleCatList(mParentId, mCatListResponseHandler);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Category rows (type 0) ignore row clicks; only article rows open a screen.
        DataHolder dataHolder = mDatas.get(position);
        if (1 == dataHolder.mType) {
            Article article = dataHolder.mArticle;
            // Articles in categories 53, 54 and 55 open ConsultationActivity, and all others open
            // ArticleDetailActivity, both given the id and title.
            if (53 == article.cat_id || 54 == article.cat_id || 55 == article.cat_id) {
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
            // Raises the view count locally and redraws, so the row shows the new count without
            // reloading.
            article.view_num++;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                FragmentTransaction ft = mBsActivity.getSupportFragmentManager().beginTransaction();
                // The tag is the row's Article, set by handleArticle on every bind.
                Article article = (Article) v.getTag();
                ShareDialogFragment.newInstance(String.valueOf(article.article_id)).show(ft, "share");
                break;
            case R.id.focus_button:
                Cat cat = (Cat) v.getTag();
                // Example: cat_id 7 with is_follow 1 becomes 0, an unfollow request is sent, and
                // "7:0" is broadcast. With is_follow 0, a follow request is sent and the flag
                // becomes 1, giving "7:1".
                if (1 == cat.is_follow) {
                    cat.is_follow = 0;
                    mFollowRequest.followRefollow(2, cat.cat_id, mActionResponseHandler);
                } else {
                    mFollowRequest.followFollow(2, cat.cat_id, mActionResponseHandler);
                    cat.is_follow = 1;
                }
                // Broadcast as "catId:isFollow" so other lists can sync their state
                ActionEvent event = new ActionEvent("follow");
                event.mData = String.format("%1$d:%2$d", cat.cat_id, cat.is_follow);
                EventBus.getDefault().post(event);
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.image_layout:
                cat = (Cat) v.getTag();
                boolean isConsultation = false;
                // Categories 53, 54 and 55 open the article list with the consultation flag set;
                // all others open it with the flag cleared.
                if (53 == cat.cat_id || 55 == cat.cat_id || 54 == cat.cat_id) {
                    isConsultation = true;
                }
                startActivity(new Intent(mBsActivity, ArticleListActivity.class)
                        .putExtra("cat_id", cat.cat_id)
                        .putExtra("consultation", isConsultation)
                        .putExtra("cat_name", cat.cat_name));
                break;
            default:
                break;
        }
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // Only a category's "follow" event carries "catId:isFollow"; other events' data (and a
        // gallery's "follow" with its gid) is not parsed.
        if (event instanceof ActionEvent) {
            ActionEvent actionEvent = (ActionEvent) event;
            if ("follow".equals(actionEvent.mAction) && actionEvent.mData != null && actionEvent.mData.contains(":")) {
                String[] sa = actionEvent.mData.split(":");
                int catId = Integer.parseInt(sa[0]);
                int isFollow = Integer.parseInt(sa[1]);
                int size = mCatList.size();
                // Every Cat with a matching id takes the new flag. An event this fragment posted
                // itself finds the flag already set.
                for (int i = 0; i < size; ++i) {
                    Cat cat = mCatList.get(i);
                    if (cat.cat_id == catId) {
                        cat.is_follow = isFollow;
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private void update(CatListResponse response) {
        Head head = response.head;
        List<Cat> list = response.list;
        int size = ListUtils.getSize(list);
        // When mPullDownOrUp is true the rows are rebuilt from scratch; otherwise the response is
        // appended to the existing rows.
        if (mPullDownOrUp) {
            mDatas.clear();
            mCatList.clear();
        }
        // Flatten each category followed by its articles into one list
        for (int i = 0; i < size; ++i) {
            DataHolder dataHolder = new DataHolder(0);
            Cat cat = list.get(i);
            dataHolder.mCat = cat;
            mDatas.add(dataHolder);
            mCatList.add(cat);

            int length = ListUtils.getSize(cat.list);
            for (int j = 0; j < length; ++j) {
                dataHolder = new DataHolder(1);
                dataHolder.mArticle = cat.list.get(j);
                mDatas.add(dataHolder);
            }
        }
        mAdapter.notifyDataSetChanged();

    }

    /**
     * One list row: mType 0 uses mCat and mType 1 uses mArticle.
     */
    class DataHolder {
        int mType;
        public Cat mCat;
        public String mTitle;
        public Article mArticle;

        public DataHolder(int type) {
            mType = type;
        }
    }

    /**
     * Holds the views for both row types, but only the set for the type it was created with is
     * filled.
     */
    class ViewHolder {

        View mConvertView;

        View mImageLayout;
        ImageView mBGImage;
        View mFocusButton;
        TextView mFocusText;

        View mArticleLayout;
        ImageView mImage;
        TextView mTitleText;
        TextView mContentText;
        TextView mDetailText;
        TextView mShareText;
        TextView mViewText;

        public ViewHolder(DataHolder data) {
            switch (data.mType) {
                case 0:
                    createCat(data);
                    break;
                case 1:
                    createArticle(data);
                    break;
                default:
                    break;
            }
            mConvertView.setTag(this);
        }

        public void handleView(int position, View convertView, ViewGroup parent) {
            // Binds from mDatas at the given position rather than from the holder's creation data,
            // because recycled rows show new items.
            DataHolder dataHolder = mDatas.get(position);
            switch (dataHolder.mType) {
                case 0:
                    handleCat(dataHolder, position);
                    break;
                case 1:
                    handleArticle(dataHolder, position);
                    break;
                default:
                    break;
            }
        }

        private void createCat(DataHolder dataHolder) {
            // Inflated with no parent, so explicit AbsListView layout params give the row full
            // width and content height.
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_university, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);
            mImageLayout = mConvertView.findViewById(R.id.image_layout);
            mBGImage = (ImageView) mConvertView.findViewById(R.id.big_image);
            mFocusButton = mConvertView.findViewById(R.id.focus_button);
            mFocusText = (TextView) mConvertView.findViewById(R.id.focus_count);
            // Listeners are attached once per row view; each bind only updates the tags that
            // onClick reads.
            mImageLayout.setOnClickListener(CatListFragment.this);
            mFocusButton.setOnClickListener(CatListFragment.this);
        }

        private void createArticle(DataHolder dataHolder) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_university_article, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);
            mImage = (ImageView) mConvertView.findViewById(R.id.image);
            mTitleText = (TextView) mConvertView.findViewById(R.id.title);
            mContentText = (TextView) mConvertView.findViewById(R.id.text);
            mDetailText = (TextView) mConvertView.findViewById(R.id.detail);
            mShareText = (TextView) mConvertView.findViewById(R.id.share);
            mViewText = (TextView) mConvertView.findViewById(R.id.view);
            // The detail and share labels are drawn underlined; only the share label takes clicks.
            mDetailText.getPaint().setAntiAlias(true);
            mDetailText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            mShareText.getPaint().setAntiAlias(true);
            mShareText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            mShareText.setOnClickListener(CatListFragment.this);
        }

        private void handleCat(DataHolder dataHolder, int position) {
            Cat cat = dataHolder.mCat;
            mImageLayout.setTag(cat);
            mFocusButton.setTag(cat);
            mBsActivity.displayImage(AppRequest.getImage(cat.big_img), mBGImage);
            // A flag of 0 shows the grey colour with the first label; any other value shows the
            // blue colour with the second.
            mFocusButton.setBackgroundColor(0 == cat.is_follow ? Color.parseColor("#c5c5c5") : Color.parseColor("#31aadc"));
            mFocusText.setText(0 == cat.is_follow ? "未关注" : "已关注");
        }

        private void handleArticle(DataHolder dataHolder, int position) {
            Article article = dataHolder.mArticle;
            mShareText.setTag(article);
            // The share label appears only when is_share_point is non-zero.
            mShareText.setVisibility(0 == article.is_share_point ? View.GONE : View.VISIBLE);
            if (53 == article.cat_id || 54 == article.cat_id || 55 == article.cat_id) {
                // Consultation articles store the author's user id; show their avatar
                try {
                    // Example: author "42" shows the thumbnail for user 42. A value that does not
                    // parse falls back to the article's own image.
                    int userId = Integer.parseInt(article.author);
                    mBsActivity.displayImage(AppRequest.getUserThum(userId), mImage);
                } catch (Exception e) {
                    mBsActivity.displayImage(AppRequest.getImage(article.file_url), mImage);
                }
            } else {
                mBsActivity.displayImage(AppRequest.getImage(article.file_url), mImage);
            }
            mTitleText.setText(article.title);
            mContentText.setText(article.description);
            // Shows the count from view_num, which onItemClick raises locally.
            mViewText.setText(String.format("浏览次数：%1$d", article.view_num));
        }
    }
}
