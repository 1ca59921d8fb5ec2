/*
 * Builds the account screen as one list of typed rows: initData fills mDatas with DataHolder rows
 * and installs an adapter whose ViewHolder inflates one of six layouts per row type and binds it.
 * Response handlers built in initData write into shared state (the points row, the message badge
 * view) and then refresh the adapter. onViewCreated, onResume and onActivityResult fire the
 * requests that use those handlers, so initData has to have run first. Taps arrive through
 * onItemClick, matched by row title, or through onClick, matched by the id of a button wired when
 * its row was inflated; an "apply" ActionEvent updates the guide application row.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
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
import com.common.library.widget.SimpleArrayAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.marvinlabs.intents.PhoneIntents;
import com.valbeno.R;
import com.valbeno.activity.BSActivity;
import com.valbeno.activity.FavoriteActivity;
import com.valbeno.activity.GalleryListActivity;
import com.valbeno.activity.GiftsActivity;
import com.valbeno.activity.GuideApplyActivity;
import com.valbeno.activity.MessagesActivity;
import com.valbeno.activity.OrderListActivity;
import com.valbeno.activity.OrdersActivity;
import com.valbeno.activity.PointsActivity;
import com.valbeno.activity.SettingsActivity;
import com.valbeno.activity.UserActivity;
import com.valbeno.activity.WebActivity;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.Constants;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.GuideRequest;
import com.valbeno.api.app.MessageRequest;
import com.valbeno.api.app.UserRequest;
import com.valbeno.api.app.model.UserInfo;
import com.valbeno.api.app.response.MessageResponse;
import com.valbeno.api.app.response.OrderTotalResponse;
import com.valbeno.api.app.response.PointResponse;
import com.valbeno.app.BSApplication;
import com.valbeno.dialog.ConfirmDialogFragment;
import com.valbeno.event.ActionEvent;

/**
 * List fragment typed on DataHolder rows; it is also the click listener for buttons inside rows
 * and the confirm listener of the dialog it shows.
 */
public class MyFragment extends PullToRefreshFragment<MyFragment.DataHolder, ListView>
        implements View.OnClickListener {

    /**
     * Arguments are attached as an empty Bundle; nothing is read back from them.
     */
    public static MyFragment newInstance() {

        MyFragment f = new MyFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * Cast of the host activity in initData; used for inflating, intents, image loading and the
     * fragment manager.
     */
    private BSActivity mBsActivity;

    /**
     * All four handlers are created in initData; a request sent before that would receive a null
     * handler.
     */
    private AsyncHttpResponseHandler mPointsResponseHandler;
    private AsyncHttpResponseHandler mOrdersResponseHandler;
    private AsyncHttpResponseHandler mGuideResponseHandler;
    private AsyncHttpResponseHandler mMessageResponseHandler;

    /**
     * Kept so response handlers can change these rows in place and then call notifyDataSetChanged
     * instead of rebuilding mDatas.
     */
    private DataHolder mPointDataHolder;
    private DataHolder mOrdersDataHolder;

    private final UserRequest mUserRequest = new UserRequest();
    private final GuideRequest mGuideRequest = new GuideRequest();
    private final MessageRequest mMessageRequest = new MessageRequest();

    /**
     * Badge view inside the type-1 row; it stays null until that row is first inflated by
     * createTitles.
     */
    private TextView messageTag_textview = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set on the inherited mode field before the layout is returned, so pulling the list does
        // not trigger a refresh.
        mPullResfreshMode = PullToRefreshBase.Mode.DISABLED;
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sends the order total and message check requests as soon as the view exists.
        update();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-requests points on every resume, so the points row reflects changes made on other
        // screens.
        mUserRequest.userPoint(mPointsResponseHandler);
    }

    @Override
    public void initData(Activity activity) {
        super.initData(activity);

        // Throws ClassCastException if the fragment is hosted by any activity that is not a
        // BSActivity.
        mBsActivity = (BSActivity) activity;

        // Shows the badge when the unread count is positive; INVISIBLE rather than GONE keeps its
        // space in the row layout.
        mMessageResponseHandler = new BaseResponseHandler(mBsActivity) {
            public void onSuccess(String content) {
                MessageResponse responseData = GsonUtils.fromJson(content, MessageResponse.class);

                // A response that arrives before the type-1 row has been inflated changes nothing.
                if(messageTag_textview != null) {
                    if( responseData.num > 0 ) {
                        messageTag_textview.setVisibility(View.VISIBLE);
                    }
                    else {
                        messageTag_textview.setVisibility(View.INVISIBLE);
                    }
                }
            }
        };

        mPointsResponseHandler = new BaseResponseHandler(mBsActivity) {
            public void onSuccess(String content) {
                PointResponse responseData = GsonUtils.fromJson(content, PointResponse.class);

                // Stores an HTML label, e.g. a count of 12 gives "<font color='#60b0e1'>12</font>"
                // plus the points suffix; handleTitleLabel renders it with Html.fromHtml.
                mPointDataHolder.mLabel = String.format("<font color='#60b0e1'>%1$d</font> 积分",
                                                        responseData.count);
                // Rebinds visible rows so the new label on the shared points row is drawn.
                mAdapter.notifyDataSetChanged();
            }
        };

        mOrdersResponseHandler = new BaseResponseHandler(mBsActivity) {
            public void onSuccess(String content) {
                OrderTotalResponse responseData = GsonUtils.fromJson(content, OrderTotalResponse.class);
            }
        };

        mGuideResponseHandler = new BaseResponseHandler(mBsActivity) {

            public void onSuccess(String content) {
                OrderTotalResponse responseData = GsonUtils.fromJson(content, OrderTotalResponse.class);
            }
        };

        // The adapter shares mDatas with the fragment, so rows added below and later label changes
        // are what the list shows.
        mAdapter = new SimpleArrayAdapter<DataHolder>(activity, 0, mDatas) {

            // The row's mType is used directly as the view type, so every mType must lie in 0..5
            // to stay below getViewTypeCount.
            public int getItemViewType(int position) {
                return mDatas.get(position).mType;
            }

            // Six types, 0 to 5, matching the cases handled by ViewHolder.
            public int getViewTypeCount() {
                return 6;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                DataHolder dataHolder = getItem(position);

                ViewHolder viewHolder;

                // A fresh view is inflated for the row's type; a recycled view always comes from a
                // row of the same view type, so its tagged ViewHolder already has the matching
                // layout.
                if (convertView == null) {
                    viewHolder = new ViewHolder(dataHolder);
                    convertView = viewHolder.mConvertView;
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.handleView(position, convertView, parent);
                return convertView;
            }
        };

        // The application's user info must be loaded before this point; the header row reads its
        // name and id.
        UserInfo userInfo = BSApplication.getInstance().mUserInfo;

        // Row order fixes list positions: header, titles, divider, orders, order icons, divider,
        // points, divider, gifts, divider, gallery, apply, divider, phone, divider, settings, 16
        // rows in all.
        DataHolder dataHolder_1 = new DataHolder(0);
        dataHolder_1.mTitle = userInfo.user_name;
        dataHolder_1.mImage = AppRequest.getUserThum(userInfo.user_id);
        dataHolder_1.mLabel = "欢迎来到【示例】商城";
        mDatas.add(dataHolder_1);

        DataHolder dataHolder_2 = new DataHolder(1);
        mDatas.add(dataHolder_2);

        DataHolder dataHolder_3 = new DataHolder(4);
        mDatas.add(dataHolder_3);

        DataHolder dataHolder_4 = new DataHolder(2);
        dataHolder_4.mImageRes = R.drawable.bs_icon_order;
        dataHolder_4.mTitle = "我的订单";
        dataHolder_4.mLabel = "查看全部订单";
        mDatas.add(dataHolder_4);

        DataHolder dataHolder_5 = new DataHolder(3);
        // The order icons row is kept in mOrdersDataHolder; its view is static and binds no data.
        mOrdersDataHolder = dataHolder_5;
        mDatas.add(dataHolder_5);

        DataHolder dataHolder_6 = new DataHolder(4);
        mDatas.add(dataHolder_6);

        DataHolder dataHolder_7 = new DataHolder(2);
        mPointDataHolder = dataHolder_7;
        dataHolder_7.mImageRes = R.drawable.bs_icon_remark;
        dataHolder_7.mTitle = "积分记录";
        dataHolder_7.mLabel = "0 积分";
        mDatas.add(dataHolder_7);

        DataHolder dataHolder_8 = new DataHolder(4);
        mDatas.add(dataHolder_8);

        DataHolder dataHolder_9 = new DataHolder(5);
        dataHolder_9.mImageRes = R.drawable.bs_icon_money;
        dataHolder_9.mTitle = "我的红包";
        mDatas.add(dataHolder_9);

        DataHolder dataHolder_10 = new DataHolder(4);
        mDatas.add(dataHolder_10);

        DataHolder dataHolder_11 = new DataHolder(5);
        dataHolder_11.mImageRes = R.drawable.bs_icon_gallery;
        dataHolder_11.mTitle = "我的相册";
        mDatas.add(dataHolder_11);

        // mApplyDataHolder is a field initializer, so it already exists here even though it is
        // declared further down the class.
        mApplyDataHolder.mImageRes = R.drawable.bs_icon_apply;
        mApplyDataHolder.mTitle = "我要申请当导购";
        // An empty or null guide_id selects the not-applied label; any other value selects the
        // applied label.
        mApplyDataHolder.mLabel = TextUtils.isEmpty(BSApplication.getInstance().mUserInfo.guide_id) ? "未申请" : "已申请";
        mDatas.add(mApplyDataHolder);

        DataHolder dataHolder_12 = new DataHolder(4);
        mDatas.add(dataHolder_12);

        DataHolder dataHolder_13 = new DataHolder(5);
        dataHolder_13.mImageRes = R.drawable.bs_icon_blue_phone;
        dataHolder_13.mTitle = "客服";
        mDatas.add(dataHolder_13);

        DataHolder dataHolder_14 = new DataHolder(4);
        mDatas.add(dataHolder_14);

        DataHolder dataHolder_15 = new DataHolder(5);
        dataHolder_15.mImageRes = R.drawable.bs_icon_settings;
        dataHolder_15.mTitle = "设置";
        mDatas.add(dataHolder_15);
    }

    @Override
    public void update() {
        super.update();
        // 获取订单总数
        mUserRequest.userOrderTotal(mOrdersResponseHandler);
        // Checks unread messages, whose handler toggles the badge in the titles row.
        mMessageRequest.messageCheck(mMessageResponseHandler);
        
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes mDatas directly, so row order in initData decides what each position
        // opens.
        DataHolder dataHolder = mDatas.get(position);

        // Dividers, the titles row and the icons row have no title and are skipped; clicks on
        // their buttons go through onClick instead.
        if (!TextUtils.isEmpty(dataHolder.mTitle)) {

            // Dispatch compares exact title strings, so editing a title in initData without
            // editing it here stops that row from opening anything.
            if (dataHolder.mTitle.equals("设置")) {
                startActivity(new Intent(mBsActivity, SettingsActivity.class));
            } else if (dataHolder.mTitle.equals("我的红包")) {
                startActivity(new Intent(mBsActivity, GiftsActivity.class));
            } else if (dataHolder.mTitle.equals("我的订单")) {
                startActivity(new Intent(mBsActivity, OrdersActivity.class));
            } else if (dataHolder.mTitle.equals("积分记录")) {
                startActivity(new Intent(mBsActivity, PointsActivity.class));
            } else if (dataHolder.mTitle.equals("我的相册")) {
                startActivity(new Intent(mBsActivity, GalleryListActivity.class));
            } else if (dataHolder.mTitle.equals("我要申请当导购")) {
                startActivity(new Intent(mBsActivity, GuideApplyActivity.class));
            } else if (dataHolder.mTitle.equals("客服")) {
                // Opens the confirm dialog, then also starts the web page for the service screen
                // with a title and url extra.
                showConfirmDialog("客服电话", Constants.PHONE_NUMBER);

                Intent intent = new Intent(mBsActivity, WebActivity.class);
                intent.putExtra("title", getString(R.string.bs_service));
                intent.putExtra("url", "http://www.shop.example//mart.php?id=70&share=0");
                startActivity(intent);
            }
        }
    }

    /**
     * Only request code 100, the one used for MessagesActivity in onClick, is handled; the result
     * code and data are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
        case 100: // messages
            // Re-checks unread messages after returning from the messages screen so the badge
            // matches what was read there.
            mMessageRequest.messageCheck(mMessageResponseHandler);
            break;
        }
    }

    /**
     * Receives clicks from buttons wired in createHeader, createTitles and createIcons, plus the
     * dialog's ok button.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.more_button:
        case R.id.info_button:
            startActivity(new Intent(mBsActivity, UserActivity.class));
            break;
        case R.id.unpayed_button:
            // The three order buttons open the same list activity and differ only in the integer
            // status extra: 100, 103 or 105.
            startActivity(new Intent(mBsActivity, OrderListActivity.class).putExtra("status", 100));
            break;
        case R.id.transportation_button:
            startActivity(new Intent(mBsActivity, OrderListActivity.class).putExtra("status", 103));
            break;
        case R.id.refunding_button:
            startActivity(new Intent(mBsActivity, OrderListActivity.class).putExtra("status", 105));
            break;
        case R.id.system_button:
            // Started for a result so onActivityResult can refresh the message badge with code
            // 100.
            startActivityForResult(new Intent(mBsActivity, MessagesActivity.class), 100);
            break;
        case R.id.favorite_button:
            startActivity(new Intent(mBsActivity, FavoriteActivity.class));
            break;
        case R.id.ok_button:
            // Dials the same number shown in the confirm dialog from showConfirmDialog.
            startActivity(PhoneIntents.newDialNumberIntent(Constants.PHONE_NUMBER));
            break;
        }
    }

    /**
     * Only an ActionEvent whose action is "apply" is acted on; other events go only to the base
     * class.
     */
    public void onEvent(Object event) {
        super.onEvent(event);

        if (event instanceof ActionEvent) {

            ActionEvent actionEvent = (ActionEvent) event;
            if (actionEvent.mAction.equals("apply")) {

                UserInfo userInfo = BSApplication.getInstance().mUserInfo;
                // Marks the user as applied by giving guide_id the user id as a string, then saves
                // it through putUserInfo, so initData picks the applied label on a later rebuild.
                userInfo.guide_id = String.valueOf(userInfo.user_id);
                BSApplication.getInstance().putUserInfo(userInfo);

                // Updates the shared apply row in place and rebinds, without waiting for a
                // rebuild.
                mApplyDataHolder.mLabel = "已申请";
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Type-2 row for the guide application; a field so onEvent can change its label later.
     */
    private DataHolder mApplyDataHolder = new DataHolder(2);

    /**
     * Shows the dialog under tag "confirm" with this fragment registered as its confirm listener.
     */
    private void showConfirmDialog(String title, String text) {

        FragmentManager fm = mBsActivity.getSupportFragmentManager();
        ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance(title, text);
        fragment.setOnConfirmListener(this);
        fragment.show(fm, "confirm");

    }

    /**
     * Holds one inflated row view; its create method is chosen once by row type, and its handle
     * method rebinds data each time the view is reused.
     */
    class ViewHolder {

        public TextView mTitleText;
        public TextView mLabelText;
        public ImageView mIconImage;
        public View mLineView;

        View mConvertView;

        /**
         * Exactly one create method runs, each setting mConvertView; the text and image fields
         * stay null for types 1, 3 and 4.
         */
        public ViewHolder(DataHolder dataHolder) {

            switch (dataHolder.mType) {
            case 0:
                createHeader(dataHolder);
                break;
            case 1:
                createTitles(dataHolder);
                break;
            case 2:
                createTitleLabel(dataHolder);
                break;
            case 3:
                createIcons(dataHolder);
                break;
            case 4:
                createDivider(dataHolder);
                break;
            case 5:
                createTitle(dataHolder);
                break;
            }

            // The tag lets getView recover this holder from a recycled view.
            mConvertView.setTag(this);
        }

        public void handleView(int position, View convertView, ViewGroup parent) {

            // Reads the row at the current position, not the one used at creation, because a
            // recycled view can now show a different row of the same type.
            DataHolder dataHolder = mDatas.get(position);

            switch (dataHolder.mType) {
            case 0:
                handleHeader(dataHolder, position);
                break;
            case 1:
                handleTitles(dataHolder, position);
                break;
            case 2:
                handleTitleLabel(dataHolder, position);
                break;
            case 3:
                handleIcons(dataHolder, position);
                break;
            case 4:
                handleDivider(dataHolder, position);
                break;
            case 5:
                handleTitle(dataHolder, position);
                break;
            }
        }

        private void createHeader(DataHolder dataHolder) {

            // Inflated with a null parent, so list layout params are set explicitly on the next
            // lines.
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_icon_title_label_more, null);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(layoutParams);
            mConvertView.setBackgroundColor(Color.parseColor("#f0f0f0"));

            mTitleText = (TextView) mConvertView.findViewById(R.id.title);
            mLabelText = (TextView) mConvertView.findViewById(R.id.text);
            mIconImage = (ImageView) mConvertView.findViewById(R.id.icon);

            // The header's more button opens the user screen through onClick.
            mConvertView.findViewById(R.id.more_button).setOnClickListener(MyFragment.this);
        }

        /**
         * Its three buttons route through onClick: info opens the user screen, system opens
         * messages for a result, favorite opens favorites.
         */
        private void createTitles(DataHolder dataHolder) {

            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_titles, null);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(layoutParams);

            mConvertView.findViewById(R.id.info_button).setOnClickListener(MyFragment.this);
            mConvertView.findViewById(R.id.system_button).setOnClickListener(MyFragment.this);
            mConvertView.findViewById(R.id.favorite_button).setOnClickListener(MyFragment.this);

            // Publishes the badge to the fragment so the message handler can reach it; if several
            // type-1 views are ever created, the last one wins.
            messageTag_textview = (TextView) mConvertView.findViewById(R.id.system_message);
        }

        /**
         * Type-2 rows show icon, title and an HTML label; each type-2 row built in initData sets
         * all three.
         */
        private void createTitleLabel(DataHolder dataHolder) {

            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_icon_title_label_arrow, null);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(layoutParams);

            mTitleText = (TextView) mConvertView.findViewById(R.id.title);
            mLabelText = (TextView) mConvertView.findViewById(R.id.text);
            mIconImage = (ImageView) mConvertView.findViewById(R.id.icon);
        }

        private void createDivider(DataHolder dataHolder) {

            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_divider, null);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(layoutParams);
        }

        private void createIcons(DataHolder dataHolder) {

            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_icon_titles, null);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(layoutParams);

            mConvertView.findViewById(R.id.unpayed_button).setOnClickListener(MyFragment.this);
            mConvertView.findViewById(R.id.transportation_button).setOnClickListener(MyFragment.this);
            mConvertView.findViewById(R.id.refunding_button).setOnClickListener(MyFragment.this);
        }

        private void createTitle(DataHolder dataHolder) {

            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_icon_title_arrow, null);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(layoutParams);

            mTitleText = (TextView) mConvertView.findViewById(R.id.title);
            mLabelText = (TextView) mConvertView.findViewById(R.id.text);
            mIconImage = (ImageView) mConvertView.findViewById(R.id.icon);
        }

        private void handleHeader(DataHolder dataHolder, int position) {
            mTitleText.setText(dataHolder.mTitle);
            mLabelText.setText(dataHolder.mLabel);

            mBsActivity.displayImage(dataHolder.mImage, mIconImage, mBsActivity.mRoundOptions);
        }

        /**
         * Static row; its buttons were wired in createTitles and the badge is driven by the
         * message handler.
         */
        private void handleTitles(DataHolder dataHolder, int position) {}

        private void handleTitleLabel(DataHolder dataHolder, int position) {
            mIconImage.setImageResource(dataHolder.mImageRes);
            mTitleText.setText(dataHolder.mTitle);
            // The label is parsed as HTML so the colored count from the points handler is shown.
            mLabelText.setText(Html.fromHtml(dataHolder.mLabel));
        }

        /**
         * Static row; the order status buttons were wired in createIcons.
         */
        private void handleIcons(DataHolder dataHolder, int position) {}

        private void handleTitle(DataHolder dataHolder, int position) {
            mIconImage.setImageResource(dataHolder.mImageRes);
            mTitleText.setText(dataHolder.mTitle);
        }

        private void handleDivider(DataHolder dataHolder, int position) {}
    }

    /**
     * Plain row model; mType picks the layout and which of the remaining fields are read.
     */
    class DataHolder {
        int mType;

        public DataHolder(int type) {
            mType = type;
        }

        public boolean mLine;
        public String mTitle;
        public String mLabel;
        /**
         * Image URL used only by the header row; the other rows use mImageRes, a drawable resource
         * id.
         */
        public String mImage;
        public int mImageRes;
    }
}
