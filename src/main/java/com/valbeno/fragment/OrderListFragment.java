/*
 * Shows a user's orders as a pull-to-refresh list filtered by a status given at creation, and runs
 * order actions from buttons on each order. Each page of orders from the server is flattened into
 * mDatas as rows: a header per order, one row per goods item, a bottom row with fees and two
 * action buttons, and a divider. The adapter picks one of four layouts from each row's type. All
 * requests go through one UserRequest with two response handlers. One handler fills the list; the
 * other toasts the server message and reloads from page 1 on status 0. A button's caption decides
 * its action, and deleting goes through a confirm dialog whose listener is this fragment.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.Spanned;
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
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.activity.BSActivity;
import com.valbeno.activity.GoodsInfoActivity;
import com.valbeno.activity.OrderBackActivity;
import com.valbeno.activity.OrderCommentActivity;
import com.valbeno.api.BaseResponse;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.UserRequest;
import com.valbeno.api.app.model.Goods;
import com.valbeno.api.app.model.Order;
import com.valbeno.api.app.model.Page;
import com.valbeno.api.app.response.OrderListResponse;
import com.valbeno.app.BSApplication;
import com.valbeno.dialog.ConfirmDialogFragment;

import java.util.List;

public class OrderListFragment extends PullToRefreshFragment<OrderListFragment.DataHolder, ListView> implements View.OnClickListener {

    /**
     * Order status filter, read from the "status" argument in initData and sent with every list
     * request.
     */
    private int mStatus;
    private BSActivity mBsActivity;
    private final UserRequest mOrderRequest = new UserRequest();
    private AsyncHttpResponseHandler mOrderListResponseHandler;
    private AsyncHttpResponseHandler mOrderResponseHandler;
    private static final int NUM = 10;
    /**
     * Page number the server reported for the last page that arrived; a pull-up asks for the one
     * after it.
     */
    private int mPage;
    /**
     * Position of the bottom row whose button was last tapped, kept so the later ok_button case in
     * onClick knows which order to delete.
     */
    private int mDeleteOrderIndex;

    /**
     * Holds the views of one row. Which fields are set depends on the row type it was built for,
     * so a holder may only be reused for rows of that type; the adapter ensures this by returning
     * mType from getItemViewType.
     */
    class ViewHolder {

        public ImageView mOrderImage;
        public TextView mTitleText;
        public TextView mPriceText;
        public TextView mAmountText;
        public TextView mStateText;
        public TextView mTranslateText;
        public TextView mPayText;
        public TextView mLeftButton;
        public TextView mRightBUtton;

        View mConvertView;

        /**
         * Inflates the layout for the row's type and tags the new view with this holder, so
         * getView can recover the holder when the view is recycled.
         */
        public ViewHolder(DataHolder dataHolder) {

            switch (dataHolder.mType) {
                case 0: {
                    createOrderHeader(dataHolder);
                    break;
                }
                case 1: {
                    createDivider(dataHolder);
                    break;
                }
                case 2: {

                    createOrderGoods(dataHolder);
                    break;
                }
                case 3: {
                    createOrderBottom(dataHolder);
                    break;
                }
            }

            mConvertView.setTag(this);
        }

        /**
         * Binds the row at position, re-reading its data from mDatas rather than using the
         * constructor's DataHolder, because a recycled holder was built for an earlier row.
         */
        public void handleView(int position, View convertView, ViewGroup parent) {

            DataHolder dataHolder = mDatas.get(position);

            switch (dataHolder.mType) {
                case 0: {
                    handleOrderHeader(dataHolder, position);
                    break;
                }
                case 1: {
                    handleDivider(dataHolder, position);
                    break;
                }
                case 2: {
                    handleOrderGoods(dataHolder, position);
                    break;
                }
                case 3: {
                    handleOrderBottom(dataHolder, position);
                    break;
                }
            }
        }

        private void createOrderHeader(DataHolder dataHolder) {

            // The layout is inflated without a parent, so the root's XML layout params are
            // dropped; the explicit AbsListView params give the row full width and content height.
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_order_header, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);

            mStateText = (TextView) mConvertView.findViewById(R.id.state_text);
        }

        private void createOrderGoods(DataHolder dataHolder) {

            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_order_goods, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);

            mOrderImage = (ImageView) mConvertView.findViewById(R.id.image);
            mTitleText = (TextView) mConvertView.findViewById(R.id.text);
            mPriceText = (TextView) mConvertView.findViewById(R.id.price);
            mAmountText = (TextView) mConvertView.findViewById(R.id.amount);
        }

        private void createOrderBottom(DataHolder dataHolder) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_order_bottom, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);

            mTranslateText = (TextView) mConvertView.findViewById(R.id.translate_text);
            mPayText = (TextView) mConvertView.findViewById(R.id.pay_text);
            mLeftButton = (TextView) mConvertView.findViewById(R.id.left_button);
            mRightBUtton = (TextView) mConvertView.findViewById(R.id.right_button);
            // Both buttons share the fragment as their listener, and onClick tells the actions
            // apart by caption, not by id.
            mLeftButton.setOnClickListener(OrderListFragment.this);
            mRightBUtton.setOnClickListener(OrderListFragment.this);
        }

        private void createDivider(DataHolder dataHolder) {

            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_divider, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);
        }

        private void handleOrderHeader(DataHolder dataHolder, int position) {
            Order order = dataHolder.mOrder;
            // The header shows a status word from getOrderState; for example, pay_status 2 with
            // shipping_status 1 gives "待收货".
            mStateText.setText(getOrderState(order.order_status, order.pay_status, order.shipping_status));
        }

        private void handleOrderGoods(DataHolder dataHolder, int position) {

            Goods goods = dataHolder.mGoods;
            mBsActivity.displayImage(AppRequest.getImage(goods.goods_thumb), mOrderImage);

            mTitleText.setText(goods.goods_name);

            mPriceText.setText(String.format("¥%1$s", goods.goods_price));
            // The label is set first and the quantity is appended as colored HTML text from
            // blue(), so only the number is colored.
            mAmountText.setText("数量：");
            mAmountText.append(blue(String.format("%1$s", goods.goods_number)));
        }

        private void handleOrderBottom(DataHolder dataHolder, int position) {

            Order order = dataHolder.mOrder;
            int order_status = order.order_status;
            int pay_status = order.pay_status;
            int shipping_status = order.shipping_status;

            mTranslateText.setText(String.format("¥%1$s", order.translate_fee));
            mPayText.setText(String.format("¥%1$s", order.total_fee));

            // "left:right" button captions
            String orderStatus = getOrderStatus(order_status, pay_status, shipping_status);
            // For example, "收货确认:申请退货" puts "收货确认" on the left button and "申请退货" on the right;
            // every caption pair from getOrderStatus has exactly one colon.
            String[] split = orderStatus.split(":");
            mLeftButton.setText(split[0]);
            // A "重新购买" caption hides its button but keeps its space, because it is set INVISIBLE
            // rather than GONE.
            mLeftButton.setVisibility(split[0].equals("重新购买") ? View.INVISIBLE : View.VISIBLE);

            mRightBUtton.setText(split[1]);
            mRightBUtton.setVisibility(split[1].equals("重新购买") ? View.INVISIBLE : View.VISIBLE);

            // The tag carries this bottom row's position, which onClick uses to find the order in
            // mDatas; the bottom DataHolder holds the same Order as its header.
            mLeftButton.setTag(Integer.valueOf(position));
            mRightBUtton.setTag(Integer.valueOf(position));
        }

        private void handleDivider(DataHolder dataHolder, int position) {
        }
    }

    /**
     * One flattened list entry: mOrder is set on header and bottom rows, mGoods on goods rows, and
     * dividers carry neither.
     */
    class DataHolder {
        int mType;// 0,header 1,divider 2,goods 3,bottom

        public Order mOrder;
        public Goods mGoods;

        public DataHolder(int type) {
            this.mType = type;
        }
    }


    /**
     * Builds the fragment with the status filter stored in its arguments, where initData reads it
     * back under the "status" key.
     */
    public static OrderListFragment newInstance(int status) {

        OrderListFragment fragment = new OrderListFragment();

        Bundle args = new Bundle();
        args.putInt("status", status);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
        // Marks the first load as a pull-down, so update() asks for page 1 and the response
        // replaces the list.
        mPullDownOrUp = true;
        update();
    }

    @Override
    public void initData(Activity activity) {
        super.initData(activity);

        mStatus = getArguments().getInt("status");

        mBsActivity = (BSActivity) activity;

        mOrderListResponseHandler = new BaseResponseHandler(mBsActivity) {

            @Override
            public void onSuccess(String content) {
                OrderListResponse response = GsonUtils.fromJson(content, OrderListResponse.class);
                OrderListFragment.this.update(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after either success or failure, so the pull-to-refresh indicator is
                // released whether or not the request succeeded.
                OrderListFragment.this.refreshComplete();
            }
        };

        mOrderResponseHandler = new BaseResponseHandler(mBsActivity) {

            @Override
            public void onSuccess(String content) {
                BaseResponse response = GsonUtils.fromJson(content, BaseResponse.class);
                ToastUtils.showToast(mBsActivity, response.message);

                // A status of 0 reloads the list from page 1 so it reflects the change the server
                // made; the toast shows the message either way.
                if(response.status==0){
                    mPullDownOrUp = true;
                    OrderListFragment.this.update();
                }
            }
        };

        // Resource id 0 is passed because getView builds every row itself.
        mAdapter = new SimpleArrayAdapter<DataHolder>(activity, 0, mDatas) {
            @Override
            public int getItemViewType(int position) {
                return mDatas.get(position).mType;
            }

            @Override
            public int getViewTypeCount() {
                // Must cover every mType value from 0 to 3, since getItemViewType returns mType
                // directly.
                return 4;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                DataHolder data = getItem(position);

                ViewHolder viewHolder;
                // With a null convertView, a new holder is built for this row's type; otherwise
                // the recycled view is already of the same type and carries its holder in the tag.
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
        // A pull-down restarts at page 1; a pull-up asks for the next page, NUM orders at a time.
        // mPage is set only from a page that arrives, so a failed request is asked for again.
        mOrderRequest.userOrderList(mStatus, NUM, mPullDownOrUp ? 1 : mPage + 1, mOrderListResponseHandler);
    }

    private void initView(View view) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
            case R.id.right_button: {
                // The tag set in handleOrderBottom gives the position of the bottom row, whose
                // DataHolder holds the order.
                mDeleteOrderIndex = (Integer) v.getTag();
                Order order = mDatas.get(mDeleteOrderIndex).mOrder;

                String caption = ((TextView) v).getText().toString();
                if (caption.equals("删除订单")) {
                    // Deletion waits for the dialog, and mDeleteOrderIndex keeps the row for the
                    // ok_button case.
                    showConfirmDialog("我的订单", caption);

                } else if (caption.equals("收货确认")) {
                    mOrderRequest.userOrderReceived(String.valueOf(order.order_id), mOrderResponseHandler);

                } else if (caption.equals("申请退货")) {
                    // The order reaches the next screen through the application's messager under
                    // "order", not through the Intent.
                    BSApplication.getInstance().getMessager().put("order", order);
                    Intent intent = new Intent(mBsActivity, OrderBackActivity.class);
                    startActivity(intent);

                } else if (caption.equals("订单评价")) {
                    Intent intent = new Intent(mBsActivity, OrderCommentActivity.class);
                    BSApplication.getInstance().getMessager().put("order", order);
                    startActivity(intent);

                }
                break;
            }
            case R.id.ok_button: {
                // Reached from the confirm dialog, which has this fragment as its listener; it
                // acts on the row saved in mDeleteOrderIndex.
                Order deleteOrder = mDatas.get(mDeleteOrderIndex).mOrder;
                mOrderRequest.userOrderDelete(String.valueOf(deleteOrder.order_id), mOrderResponseHandler);

                // Two removals at the same index drop the bottom row and the divider after it, as
                // update(OrderListResponse) lays them out. The list changes before the server
                // replies, and a reply with status 0 reloads it anyway.
                mDatas.remove(mDeleteOrderIndex);
                mDatas.remove(mDeleteOrderIndex);

                mAdapter.notifyDataSetChanged();

                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        DataHolder dataHolder = mDatas.get(position);
        // Only goods rows open a detail screen, passing goods_id; taps on header, bottom and
        // divider rows do nothing.
        if (dataHolder.mType == 2) {
            Goods goods = dataHolder.mGoods;
            Intent intent = new Intent(mBsActivity,
                    GoodsInfoActivity.class);
            intent.putExtra("goods_id", goods.goods_id);
            startActivity(intent);
        }
    }

    /**
     * Turns one page of orders into rows: each order adds a header, one row per goods item, a
     * bottom row and a divider, so an order with two goods adds five rows. A pull-down clears the
     * existing rows first; a pull-up appends to them.
     */
    private void update(OrderListResponse response) {
        Page page = response.page;
        List<Order> list = response.list;

        int size = ListUtils.getSize(list);

        if (mPullDownOrUp) {
            mDatas.clear();
        }

        // Taken from the server's page info even when the list is empty, so the next pull-up
        // counts from whatever page the server reported.
        mPage = page.page;

        for (int i = 0; i < size; i++) {
            DataHolder dataHolder;

            Order order = list.get(i);
            dataHolder = new DataHolder(0);
            dataHolder.mOrder = order;
            mDatas.add(dataHolder);

            int length = ListUtils.getSize(order.goods_list);
            for (int j = 0; j < length; j++) {
                DataHolder dataHolder2 = new DataHolder(2);
                dataHolder2.mGoods = order.goods_list.get(j);
                mDatas.add(dataHolder2);
            }

            dataHolder = new DataHolder(3);
            dataHolder.mOrder = order;
            mDatas.add(dataHolder);

            dataHolder = new DataHolder(1);
            mDatas.add(dataHolder);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Wraps the text in an HTML font tag with a fixed color and parses it into a Spanned that
     * TextView.append can show styled.
     */
    private Spanned blue(String text) {
        return Html.fromHtml("<font color='#9de2ee'>" + text + "</font>");
    }

    /**
     * Shows a ConfirmDialogFragment with the given title and message under the "confirm" tag, with
     * this fragment registered as its confirm listener.
     */
    private void showConfirmDialog(String title, String text) {
        FragmentManager fragmentManager = mBsActivity.getSupportFragmentManager();
        ConfirmDialogFragment confirmDialogFragment = ConfirmDialogFragment.newInstance(title, text);
        confirmDialogFragment.setOnConfirmListener(this);
        confirmDialogFragment.show(fragmentManager, "confirm");
    }

    /**
     * Returns "left:right" button captions for the bottom row. A returned order (order_status 4)
     * yields "重新购买:删除订单", as does every pay_status other than 2; pay_status 2 with
     * shipping_status 2 yields "申请退货:订单评价", otherwise "收货确认:申请退货".
     */
    private String getOrderStatus(int order_status, int pay_status, int shipping_status) {
        if (order_status == 4) {
            return "重新购买:删除订单";
        } else if (pay_status == 2 && shipping_status == 2) {
            return "申请退货:订单评价";
        } else if (pay_status == 2) {
            return "收货确认:申请退货";
        } else if (pay_status != 2) {
            return "重新购买:删除订单";
        }

        return "未知:未知";
    }

    /**
     * Checks run in this order: order_status 4, then pay_status 0, then pay_status 2 with
     * shipping_status 0 or 1, then pay_status 2 with shipping_status 2. For example, pay_status 1
     * matches none of them and gives "未知".
     */
    private String getOrderState(int order_status, int pay_status, int shipping_status) {

        if (order_status == 4) {
            return "已退货";
        } else if (pay_status == 0) {
            return "未付款";
        } else if ((shipping_status == 1 || shipping_status == 0) && pay_status == 2) {
            return "待收货";
        } else if (pay_status == 2 && shipping_status == 2) {
            return "已完成";
        } else {
            return "未知";
        }
    }

}
