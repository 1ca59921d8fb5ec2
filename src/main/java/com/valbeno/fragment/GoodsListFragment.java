/*
 * Shows a paged, pull-to-refresh list of goods. The list is fetched by category id, by
 * recommendation type or by search key, depending on which factory built the fragment. initData
 * reads the arguments and builds the response handler and the two-row-type adapter, and
 * onViewCreated sends the first request. Each reply is appended to mDatas as goods-and-divider row
 * pairs, or replaces it when mPullDownOrUp is set, and the server's page number is kept for the
 * next load. A matching "sort" ActionEvent flips the order and reloads from page 1.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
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
import com.common.library.widget.SimpleArrayAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.activity.BSActivity;
import com.valbeno.activity.GoodsInfoActivity;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.GoodsRequest;
import com.valbeno.api.app.model.Goods;
import com.valbeno.api.app.model.Page;
import com.valbeno.api.app.response.GoodsListResponse;
import com.valbeno.event.ActionEvent;

import java.util.List;

public class GoodsListFragment extends PullToRefreshFragment<GoodsListFragment.DataHolder, ListView> {

    /**
     * Page size sent with every request, so each reply adds at most 10 goods, which is 20 rows
     * once dividers are counted.
     */
    private static final int NUM = 10;

    /**
     * 请求
     */
    private final GoodsRequest mGoodsListRequest = new GoodsRequest();
    private BSActivity mBsActivity;
    private AsyncHttpResponseHandler mGoodsListResponseHandler;
    /**
     * Last page number reported by the server; a load-more asks for mPage + 1.
     */
    private int mPage;
    private String mSort;
    /**
     * Flipped between "asc" and "desc" by sort events and sent with every request.
     */
    private String mOrder = "asc";
    private String mType;
    private int mId;
    private String mKey;

    /**
     * Search variant: only sort and key are stored, so type stays null and getInt later yields 0
     * for id; the non-empty key makes update() search by key.
     */
    public static GoodsListFragment newInstance(String sort, String key) {
        GoodsListFragment goodsListFragment = new GoodsListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("sort", sort);
        arguments.putString("key", key);
        goodsListFragment.setArguments(arguments);
        return goodsListFragment;
    }

    /**
     * Category or recommendation variant: with no key stored, update() picks the request from the
     * type.
     */
    public static GoodsListFragment newInstance(String sort, String type, int catId) {
        GoodsListFragment goodsListFragment = new GoodsListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("sort", sort);
        arguments.putString("type", type);
        arguments.putInt("id", catId);
        goodsListFragment.setArguments(arguments);
        return goodsListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cat_list, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sends the first request, which needs the handler and argument fields already set by
        // initData.
        update();
    }

    @Override
    public void initData(Activity activity) {
        super.initData(activity);

        mType = getArguments().getString("type");
        mSort = getArguments().getString("sort");
        mKey = getArguments().getString("key");
        mId = getArguments().getInt("id");
        mBsActivity = (BSActivity) activity;
        // Parses the JSON into GoodsListResponse and merges it through update(response); onFinish
        // runs after success or failure, so refreshComplete always stops the refresh indicator.
        mGoodsListResponseHandler = new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String json) {
                GoodsListResponse response = GsonUtils.fromJson(json,
                        GoodsListResponse.class);
                update(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshComplete();
            }
        };
        // Row kind comes from DataHolder.mType (0 goods, 1 divider); getViewTypeCount of 2 must
        // cover both values so ListView recycles a row only into a row of the same kind.
        mAdapter = new SimpleArrayAdapter<DataHolder>(activity, 0, mDatas) {
            @Override
            public int getItemViewType(int position) {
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
                // A fresh row builds a ViewHolder that inflates the layout for this row's type and
                // tags the view with itself; a recycled row reuses the tagged holder because it
                // has the same view type.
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
        int page;
        // Pull-down restarts at page 1; otherwise the next page is requested, e.g. mPage 2 gives
        // page 3.
        if (mPullDownOrUp) {
            page = 1;
        } else {
            page = mPage + 1;
        }
        // A non-empty key takes priority over type; among types only "classification" and the
        // recommendation names send a request, and any other type sends none.
        if (TextUtils.isEmpty(mKey)) {
            if ("classification".equals(mType)) {
                mGoodsListRequest.goodsCatGoods(mId, NUM, page, mSort, mOrder, mGoodsListResponseHandler);
            } else if ("hot".equals(mType) || "new".equals(mType) || "best".equals(mType) || "hot".equals(mType) || "promote".equals(mType)) {
                mGoodsListRequest.goodsRecommendGoods(mType, NUM, page, mSort, mOrder, mGoodsListResponseHandler);
            }
        } else {
            mGoodsListRequest.goodsCatGoods(mKey, NUM, page, mSort, mOrder, mGoodsListResponseHandler);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Divider rows have no mGoods, so the resulting exception is swallowed here and tapping a
        // divider does nothing.
        try {
            final DataHolder dataHolder = mDatas.get(position);
            Goods goods = dataHolder.mGoods;
            startActivity(new Intent(mBsActivity, GoodsInfoActivity.class).putExtra("goods_id", goods.goods_id));
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);

        if (event instanceof ActionEvent) {
            final ActionEvent actionEvent = (ActionEvent) event;
            // Only a "sort" action whose data equals this fragment's mSort reacts; it flips asc to
            // desc or back and forces a page-1 reload that clears the current rows.
            if (actionEvent.mAction.equals("sort")) {
                if (actionEvent.mData.equals(mSort)) {
                    if (mOrder.equals("asc")){
                        mOrder = "desc";
                    } else{
                        mOrder = "asc";
                    }

                    mPullDownOrUp = true;
                    update();
                }
            }
        }
    }

    /**
     * On pull-down the old rows are dropped first; otherwise the new rows are appended after the
     * existing ones.
     */
    private void update(GoodsListResponse response) {
        if (mPullDownOrUp) {
            mDatas.clear();
        }
        Page page = response.page;
        List<Goods> list = response.list;
        final int size = ListUtils.getSize(list);

        // Kept so the next load-more continues from the page the server actually returned.
        mPage = page.page;

        // The title view belongs to the host activity's layout, not this fragment's.
        TextView titleTextView = (TextView) mBsActivity.findViewById(R.id.title_text);
        titleTextView.setText(page.title);

        // Each goods item adds a goods row followed by a divider row, so 10 goods produce 20 rows,
        // positions 0, 2, 4 … holding goods.
        for (int i = 0; i < size; i++) {
            DataHolder dataHolder = new DataHolder(0);
            Goods goods = list.get(i);
            dataHolder.mGoods = goods;
            mDatas.add(dataHolder);
            DataHolder divider = new DataHolder(1);
            mDatas.add(divider);
        }
        mAdapter.notifyDataSetChanged();
    }


    /**
     * One list row: type 0 carries a Goods, type 1 is a divider with mGoods left null.
     */
    class DataHolder {
        public Goods mGoods;
        int mType;

        public DataHolder(int type) {
            mType = type;
        }
    }

    /**
     * Holds a row's inflated view and child views; it is built once per new row and re-bound on
     * every getView call.
     */
    class ViewHolder {
        View mConvertView;
        public ImageView mImage;
        public TextView mTitleText;
        public TextView mLabelText;
        public TextView mPriceText;
        public TextView mDiscountText;
        public TextView mOrderedText;
        /**
         * Inflates the layout matching the row type (0 goods, 1 divider), then tags the view so
         * getView can recover the holder on recycling.
         */
        public ViewHolder(DataHolder data) {
            switch (data.mType) {
                case 0: {
                    createFavorite(data);
                }
                break;
                case 1: {
                    createDivider(data);
                }
                break;
            }
            mConvertView.setTag(this);
        }

        public void handleView(int position, View convertView, ViewGroup parent) {
            // Re-reads the row at the current position instead of the constructor's data, because
            // a recycled holder serves many positions.
            final DataHolder dataHolder = mDatas.get(position);
            switch (dataHolder.mType) {
                case 0: {
                    handleFavorite(dataHolder, position);
                }
                break;
                case 1: {
                    handleDivider(dataHolder, position);
                }
                break;
            }
        }

        private void createFavorite(DataHolder dataHolder) {
            // Inflated with a null parent, so AbsListView.LayoutParams (full width, wrapped
            // height) are set by hand for the list.
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_favorite, null);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(lp);

            mImage = (ImageView) mConvertView.findViewById(R.id.image);
            mTitleText = (TextView) mConvertView.findViewById(R.id.title);
            mLabelText = (TextView) mConvertView.findViewById(R.id.text);
            mPriceText = (TextView) mConvertView.findViewById(R.id.price);
            mDiscountText = (TextView) mConvertView.findViewById(R.id.discount);
            mDiscountText.getPaint().setAntiAlias(true);// 抗锯齿
            // The strike-through is added to the paint flags, keeping the anti-alias flag set on
            // the line above.
            mDiscountText.getPaint().setFlags(mDiscountText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            mOrderedText = (TextView) mConvertView.findViewById(R.id.ordered);
        }

        private void createDivider(DataHolder dataHolder) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_divider, null);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(lp);
        }

        private void handleFavorite(DataHolder dataHolder, int position) {
            Goods item = dataHolder.mGoods;

            // Binds the goods fields: thumbnail through AppRequest.getImage, promote price
            // prefixed with the fullwidth yen sign, market price in the struck-through view,
            // monthly sales through %1$d, e.g. 25 gives "已购: 25件".
            mBsActivity.displayImage(AppRequest.getImage(item.goods_thumb), mImage);
            mTitleText.setText(item.goods_name);
            mLabelText.setText(item.goods_brief);
            mPriceText.setText("\uffe5" + item.getPromotePrice());
            mDiscountText.setText(item.market_price);
            mOrderedText.setText(String.format("已购: %1$d件", item.monthly_sales));
        }

        /**
         * Divider rows carry no data, so there is nothing to bind.
         */
        private void handleDivider(DataHolder dataHolder, int position) {
        }
    }
}
