/*
 * Shows one order's goods and three service ratings in a list, and lets the user submit the
 * ratings or open a comment screen for a single goods item. initData reads the order from the
 * application messager and builds the two network handlers and the adapter. onViewCreated then
 * calls update(), and update(OrderCommentResponse) turns the server response into a flat list of
 * typed DataHolder rows. The adapter's ViewHolder inflates one layout per row type and rebinds it
 * when the row is reused. Rating changes, button clicks and goods-comment events all share
 * mRateMap and mGoodsArray.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.library.fragment.PullToRefreshFragment;
import com.common.library.utils.GsonUtils;
import com.common.library.utils.ListUtils;
import com.common.library.utils.ToastUtils;
import com.common.library.widget.SimpleArrayAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.activity.BSActivity;
import com.valbeno.activity.GoodsCommentActivity;
import com.valbeno.api.BaseResponse;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.OrderRequest;
import com.valbeno.api.app.model.Goods;
import com.valbeno.api.app.model.Order;
import com.valbeno.api.app.model.OrderComment;
import com.valbeno.api.app.response.OrderCommentResponse;
import com.valbeno.app.BSApplication;
import com.valbeno.event.ActionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The type arguments tie the base class to DataHolder rows shown in a ListView. The fragment is
 * the click listener for the goods and submit views and the change listener for every rating bar.
 */
public class OrderCommentFragment extends PullToRefreshFragment<OrderCommentFragment.DataHolder, ListView> implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {

    /**
     * The hosting activity, cast once in initData. It is used to inflate rows, load images, show
     * toasts and close the screen after a successful submit.
     */
    private BSActivity mBsActivity;

    /**
     * The order whose goods_list supplies the goods rows and whose order_id is sent with both
     * requests. It is null until initData runs.
     */
    private Order mOrder;

    private final OrderRequest mOrderRequest = new OrderRequest();
    /**
     * Receives the result of the comment fetch and rebuilds the rows from it.
     */
    private AsyncHttpResponseHandler mOrderCommentResponseHandler;
    /**
     * Receives the result of submitting the three service ratings.
     */
    private AsyncHttpResponseHandler mUpdateCommentResponseHandler;

    /**
     * Maps each rating row's title to its current score. update() seeds all three keys,
     * onRatingChanged overwrites them, and onClick reads them back by the same literal titles, so
     * a title must change in all three places together.
     */
    private HashMap<String, Integer> mRateMap = new HashMap<String, Integer>();

    /**
     * Ids of goods that already have a comment, taken from the server response and from
     * goods_comment events. onClick refuses to open the comment screen for any id found here.
     * Duplicates do no harm, because the list is only checked with contains.
     */
    private List<Integer> mGoodsArray = new ArrayList<Integer>();

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment OrderCommentFragment.
     */
    public static OrderCommentFragment newInstance() {
        // The bundle is empty because the order reaches the fragment through the application
        // messager, not through arguments.
        OrderCommentFragment fragment = new OrderCommentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public OrderCommentFragment() {
        // Required empty public constructor
    }

    /**
     * Pull-to-refresh is switched off before inflating, so the list is loaded by the update() call
     * in onViewCreated rather than by a pull gesture.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mPullResfreshMode = PullToRefreshBase.Mode.DISABLED;
        return inflater.inflate(R.layout.fragment_order_comment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the fetch as soon as the view exists. This relies on initData having already set
        // mOrder and the response handlers.
        this.update();
    }

    @Override
    public void initData(Activity activity) {
        super.initData(activity);

        // The order comes from the app-wide messager under the key "order" and stays there, so a
        // fragment recreated after a configuration change finds it again. onClick puts it back
        // under the same key before opening GoodsCommentActivity.
        mOrder = (Order) BSApplication.getInstance().getMessager().get("order");

        // The cast requires the host activity to be a BSActivity.
        mBsActivity = (BSActivity) activity;
        // On success the JSON is parsed into OrderCommentResponse and handed to the private update
        // overload, which rebuilds every row.
        mOrderCommentResponseHandler = new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String response) {
                OrderCommentResponse datas = GsonUtils.fromJson(response, OrderCommentResponse.class);
                OrderCommentFragment.this.update(datas);
            }
        };

        // A toast with the server message appears whatever the status. Only status 0 closes the
        // activity; any other status leaves the user on the form.
        mUpdateCommentResponseHandler = new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String response) {
                BaseResponse datas = GsonUtils.fromJson(response, BaseResponse.class);
                ToastUtils.showToast(mBsActivity, datas.message);
                if(datas.status == 0) {
                    mBsActivity.finish();
                }
            }
        };

        // Rows are recycled by type. getViewTypeCount must cover every mType value from 0 to 5, so
        // that ListView hands back a convertView built for the same type, and the ViewHolder in
        // its tag matches that view.
        mAdapter = new SimpleArrayAdapter<DataHolder>(activity, 0, mDatas) {
            @Override
            public int getItemViewType(int position) {
                return mDatas.get(position).mType;
            }

            @Override
            public int getViewTypeCount() {
                return 6;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                DataHolder data = getItem(position);
                ViewHolder viewHolder = null;
                // A new row builds its ViewHolder from the item's type, and the holder inflates
                // the layout and stores itself as the view's tag. A recycled row just takes that
                // tag back.
                if (convertView == null) {
                    viewHolder = new ViewHolder(data);
                    convertView = viewHolder.mConvertView;
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // Binding runs for new and recycled rows alike, so per-item data has to be set in
                // the handle methods, not the create methods.
                viewHolder.handleView(position, convertView, parent);
                return convertView;
            }
        };
    }

    @Override
    public void update() {
        // Fetches the existing order comment and goods comments for this order; the reply arrives
        // in mOrderCommentResponseHandler.
        mOrderRequest.orderOrderComment(mOrder.order_id, mOrderCommentResponseHandler);
    }

    @Override
    public void onClick(View v) {
        // Two ids reach this listener. R.id.title comes from the button row, where createButton
        // attaches the listener, and R.id.amount comes from each goods row.
        switch (v.getId()) {
            case R.id.title:
                // The three scores are looked up under the same titles that update() used as keys.
                int pack_rank = mRateMap.get("商品包装满意度:");
                int speed_rank = mRateMap.get("送货速度满意度:");
                int servise_rank = mRateMap.get("配送人员服务态度满意度:");
                mOrderRequest.orderUpdateOrderComment(mOrder.order_id, pack_rank, speed_rank, servise_rank, mUpdateCommentResponseHandler);
                break;
            case R.id.amount:
                // The tag is the Goods bound to this row in handleGoods.
                Goods goods = (Goods) v.getTag();
                if(mGoodsArray.contains(goods.goods_id)) {
                    ToastUtils.showToast(mBsActivity, "您已经晒过单了!");
                    break;
                }
                // GoodsCommentActivity receives its goods and order through the messager rather
                // than through intent extras.
                BSApplication.getInstance().getMessager().put("goods", goods);
                BSApplication.getInstance().getMessager().put("order", mOrder);
                Intent intent = new Intent(mBsActivity, GoodsCommentActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onEvent(Object data) {
        super.onEvent(data);
        // A goods_comment action carries a goods id as text. Recording it stops the same goods
        // from being opened for commenting again. A non-numeric id makes parseInt throw
        // NumberFormatException.
        if(data instanceof ActionEvent) {
            ActionEvent event = (ActionEvent)data;
            if(event.mAction.equals("goods_comment")) {
                mGoodsArray.add(Integer.parseInt(event.mData));
            }
        }
    }

    /**
     * Rebuilds the rows in a fixed order. Each goods item gets a type 0 row and a type 1 divider.
     * Then come the type 2 heading, a type 3 line, and three type 4 rating rows, each followed by
     * a type 3 line. A type 5 submit button is added last. For an order with 2 goods and no saved
     * comment that gives 4 + 8 + 1 = 13 rows.
     */
    private void update(OrderCommentResponse response) {
        // When mPullDownOrUp is true all three collections are emptied first; otherwise the new
        // rows are appended after the existing ones.
        if(mPullDownOrUp) {
            mDatas.clear();
            mRateMap.clear();
            mGoodsArray.clear();
        }

        int size = ListUtils.getSize(response.goods_comment);
        for (int i = 0; i < size; i++) {
            // Records goods the server already holds comments for, so onClick can refuse them.
            mGoodsArray.add(response.goods_comment.get(i).goods_id);
        }

        OrderComment orderComment = response.order_comment;

        // The goods rows come from the locally held order, not from the response.
        List<Goods> items = mOrder.goods_list;
        size = ListUtils.getSize(items);
        for (int i = 0; i < size; i++) {
            DataHolder itemHolder = new DataHolder(0);
            Goods goods = items.get(i);
            itemHolder.mGoods = goods;
            mDatas.add(itemHolder);

            DataHolder dividerHolder = new DataHolder(1);
            mDatas.add(dividerHolder);
        }

        DataHolder titleHolder = new DataHolder(2);
        titleHolder.mTitle = "服务评价";
        titleHolder.mLabel = "满分请给5分";
        mDatas.add(titleHolder);

        DataHolder dividerLineHolder = new DataHolder(3);
        mDatas.add(dividerLineHolder);

        DataHolder packRateHolder = new DataHolder(4);
        packRateHolder.mTitle = "商品包装满意度:";
        // The title doubles as the mRateMap key, seeded here with 5.
        mRateMap.put(packRateHolder.mTitle, 5);
        // Without a saved comment the bar starts at 5 and can be edited. With one, the bar shows
        // the saved score and becomes read-only when comment_status is 1.
        packRateHolder.mStar = orderComment == null ? 5 : orderComment.pack_rank;
        packRateHolder.mIsIndicator = orderComment == null ? false : orderComment.comment_status == 1;
        mDatas.add(packRateHolder);

        DataHolder dividerLineHolder1 = new DataHolder(3);
        mDatas.add(dividerLineHolder1);

        DataHolder speedRateHolder = new DataHolder(4);
        speedRateHolder.mTitle = "送货速度满意度:";
        mRateMap.put(speedRateHolder.mTitle, 5);
        speedRateHolder.mStar = orderComment == null ? 5 : orderComment.speed_rank;
        speedRateHolder.mIsIndicator = orderComment == null ? false : orderComment.comment_status == 1;
        mDatas.add(speedRateHolder);

        DataHolder dividerLineHolder2 = new DataHolder(3);
        mDatas.add(dividerLineHolder2);

        DataHolder serviceRateHolder = new DataHolder(4);
        serviceRateHolder.mTitle = "配送人员服务态度满意度:";
        mRateMap.put(serviceRateHolder.mTitle, 5);
        serviceRateHolder.mStar = orderComment == null ? 5 : orderComment.servise_rank;
        serviceRateHolder.mIsIndicator = orderComment == null ? false : orderComment.comment_status == 1;
        mDatas.add(serviceRateHolder);

        DataHolder dividerLineHolder3 = new DataHolder(3);
        mDatas.add(dividerLineHolder3);

        // The submit button appears only when nothing has been saved yet or the saved comment has
        // comment_status 0.
        if(orderComment == null || (orderComment != null && orderComment.comment_status == 0)) {
            DataHolder buttonHolder = new DataHolder(5);
            buttonHolder.mTitle = "发表评论";
            mDatas.add(buttonHolder);
        }
        // Redraws the list once, after all rows have been added.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // The tag is the row's holder set in handleStar; its title is the same key that update()
        // put into mRateMap and onClick reads back, and its score is what a rebind shows again.
        DataHolder data = (DataHolder) ratingBar.getTag();
        // The cast truncates, so a half-star rating such as 3.5 is stored as 3. fromUser is not
        // checked, so a change made by setRating is recorded the same way as a tap.
        data.mStar = (int) rating;
        mRateMap.put(data.mTitle, data.mStar);
    }

    /**
     * One list row. mType selects the layout: 0 goods, 1 divider, 2 heading, 3 divider line, 4
     * rating, 5 button. The other fields are filled only as that type needs them.
     */
    class DataHolder {
        int mType;

        public Goods mGoods;
        public String mTitle;
        public String mLabel;
        public int mStar;
        public boolean mIsIndicator;

        public DataHolder(int type) {
            mType = type;
        }
    }

    /**
     * Holds the views of one inflated row. The constructor picks a layout from the row's type and
     * runs once per new view, while handleView rebinds on every getView call. Only the fields that
     * the chosen layout has are set; the rest stay null.
     */
    class ViewHolder {
        //layout_comment_goods
        TextView mAmountText;
        ImageView mImage;
        TextView mTitleText;
        TextView mLabelText;

        //layout_title_star
        RatingBar mStartBar;

        View mConvertView;

        public ViewHolder(final DataHolder data) {
            switch (data.mType) {
                case 0:
                    createGoods(data);
                    break;
                case 1:
                    createDivider(data);
                    break;
                case 2:
                    createTitle(data);
                    break;
                case 3:
                    createDividerLine(data);
                    break;
                case 4:
                    createStar(data);
                    break;
                case 5:
                    createButton(data);
                    break;
            }
            // Storing the holder as the tag is what lets getView recover it for a recycled view.
            mConvertView.setTag(this);
        }

        public void handleView(final int position, final View convertView, final ViewGroup parent) {
            // Reads the item by position instead of using the data the holder was created with,
            // because a recycled view may now show a different item.
            DataHolder data = mDatas.get(position);
            switch (data.mType) {
                case 0:
                    handleGoods(data, position);
                    break;
                case 1:
                    handleDivider(data, position);
                    break;
                case 2:
                    handleTitle(data, position);
                    break;
                case 3:
                    handleDividerLine(data, position);
                    break;
                case 4:
                    handleStar(data, position);
                    break;
                case 5:
                    handleButton(data, position);
                    break;
            }
        }

        //创建商品布局
        private void createGoods(DataHolder data) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_comment_goods, null);
            // The params are set here because the view is inflated without a parent, so the layout
            // root's own params are not applied. The other create methods do the same.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);

            mImage = (ImageView) mConvertView.findViewById(R.id.image);
            mTitleText = (TextView) mConvertView.findViewById(R.id.text);
            mLabelText = (TextView) mConvertView.findViewById(R.id.price);
            mAmountText = (TextView) mConvertView.findViewById(R.id.amount);

            // The price field is cleared and the amount field becomes the comment button. Its
            // listener is set once here, while its Goods tag is refreshed on every bind.
            mLabelText.setText("");
            mAmountText.setText("评价晒单");
            mAmountText.setOnClickListener(OrderCommentFragment.this);
        }

        //创建分隔布局
        private void createDivider(DataHolder data) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_divider_horizontal, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);
        }

        //创建主标题布局
        private void createTitle(DataHolder data) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_comment_title_label, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);

            mTitleText = (TextView) mConvertView.findViewById(R.id.title);
            mLabelText = (TextView) mConvertView.findViewById(R.id.text);
        }

        //创建评分布局
        private void createStar(DataHolder data) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_title_star, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);

            mTitleText = (TextView) mConvertView.findViewById(R.id.title);
            mStartBar = (RatingBar) mConvertView.findViewById(R.id.rating);
            // Read-only state is fixed when the view is created. Within one update all three
            // rating rows get the same value.
            mStartBar.setIsIndicator(data.mIsIndicator);
            mStartBar.setOnRatingBarChangeListener(OrderCommentFragment.this);
        }

        //创建分割线局
        private void createDividerLine(DataHolder data) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_divider_line, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);
        }

        //创建按钮布局
        private void createButton(DataHolder data) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_button, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);

            mTitleText = (TextView) mConvertView.findViewById(R.id.title);
            // Clicks on the button's title view arrive in onClick as R.id.title.
            mTitleText.setOnClickListener(OrderCommentFragment.this);
        }

        private void handleGoods(DataHolder data, int position) {
            Goods goods = data.mGoods;

            // The thumbnail path goes through AppRequest.getImage before displayImage loads it
            // into the row.
            mBsActivity.displayImage(AppRequest.getImage(goods.goods_thumb), mImage);
            mTitleText.setText(goods.goods_name);
            // The tag carries the goods to onClick, because one click listener is shared by all
            // goods rows.
            mAmountText.setTag(goods);
        }

        private void handleDivider(DataHolder data, int position) {
        }

        private void handleTitle(DataHolder data, int position) {
            mTitleText.setText(data.mTitle);
            mLabelText.setText(data.mLabel);
        }

        private void handleDividerLine(DataHolder data, int position) {
        }

        private void handleStar(DataHolder data, int position) {
            mTitleText.setText(data.mTitle);
            // The tag is set on every bind, before the rating, because a reused bar may have
            // belonged to another rating row.
            mStartBar.setTag(data);
            mStartBar.setRating(data.mStar);
        }

        private void handleButton(DataHolder data, int position) {
            mTitleText.setText(data.mTitle);
        }
    }
}
