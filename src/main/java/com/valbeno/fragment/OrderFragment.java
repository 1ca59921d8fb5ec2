/*
 * Builds a checkout screen as one list of typed rows: address, payment choice, item count, one row
 * per cart item, totals, points balance, points input, bonus picker, fee and remark. initData
 * reads the cart from preferences, builds the row models in mDatas and starts the bonus-list and
 * address requests; update, run once the view exists, fetches freight settings, the point balance
 * and the points scale, and each response rewrites a row model and refreshes the adapter. The pay
 * button checks points and the chosen bonus, submits the order one at a time, then a confirm
 * dialog either deletes the order or starts Alipay or WeChat payment. Row listeners write shared
 * fields such as payType, bonusId, integral and address_id, and submit reads them.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.library.fragment.PullToRefreshFragment;
import com.common.library.utils.DisplayUtils;
import com.common.library.utils.GsonUtils;
import com.common.library.utils.ListUtils;
import com.common.library.utils.PreferencesUtils;
import com.common.library.utils.ToastUtils;
import com.common.library.widget.SimpleArrayAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.activity.AddressListActivity;
import com.valbeno.activity.BSActivity;
import com.valbeno.api.BaseResponse;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.Constants;
import com.valbeno.api.app.AdRequest;
import com.valbeno.api.app.AddressRequest;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.ConfigRequest;
import com.valbeno.api.app.OrderRequest;
import com.valbeno.api.app.UserRequest;
import com.valbeno.api.app.model.Address;
import com.valbeno.api.app.model.Bonus;
import com.valbeno.api.app.model.GoodsCar;
import com.valbeno.api.app.model.GoodsCarList;
import com.valbeno.api.app.model.Order;
import com.valbeno.api.app.model.SpeItem;
import com.valbeno.api.app.model.UserInfo;
import com.valbeno.api.app.response.AdInfoResponse;
import com.valbeno.api.app.response.AddressListResponse;
import com.valbeno.api.app.response.BonusListResponse;
import com.valbeno.api.app.response.ConfigGetResponse;
import com.valbeno.api.app.response.OrderSubmitResponse;
import com.valbeno.api.app.response.PointResponse;
import com.valbeno.app.BSApplication;
import com.valbeno.dialog.ConfirmDialogFragment;
import com.valbeno.dialog.ConfirmDialogFragment.OnDismissListener;
import com.valbeno.dialog.SelectDialogFragment;
import com.valbeno.event.ActionEvent;
import com.valbeno.wxapi.OrderNoUtil;
import com.valbeno.wxapi.WxEntry;
import com.valbeno.wxapi.ZhifubaoEntry;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each list row is a DataHolder whose mType picks one of ten layouts. The adapter and ViewHolder
 * both switch on that number, so a new row type needs a case in both switches and a larger
 * view-type count.
 */
public class OrderFragment extends PullToRefreshFragment<OrderFragment.DataHolder, ListView> implements OnClickListener {

    /**
     * Filled by the bonus-list response and null until then; the picker arrows check for null
     * before reading it.
     */
    public List<Bonus> bonusList;
    /**
     * Freight charge and free-shipping threshold as text from the fragment arguments. The
     * no-argument newInstance leaves both null, which getFreight(float) turns into zero freight.
     */
    private String freight = "";
    private String free = "";
    private final AdRequest mAdInfoRequest = new AdRequest();
    private AddressRequest addressRequest = new AddressRequest();
    private final UserRequest mUserRequest = new UserRequest();
    private final OrderRequest orderRequest = new OrderRequest();
    private final ConfigRequest mConfigRequest = new ConfigRequest();
    private AsyncHttpResponseHandler mAddressListResponseHandler;
    private AsyncHttpResponseHandler mBonusListResponseHandler;
    private AsyncHttpResponseHandler mPointsResponseHandler;
    private AsyncHttpResponseHandler mAdInfoResponseHandler;
    private AsyncHttpResponseHandler orderResponseHandler;
    private AsyncHttpResponseHandler mScaleResponseHandler;
    private AsyncHttpResponseHandler mDeleteOrderResponseHandler;
    /**
     * Point balance: seeded from the cached user info in initData, then replaced by the points
     * response.
     */
    private int mPoints;
    /**
     * Applied as points * scale / 100. It is zero until the config response arrives, so points
     * give no discount before then.
     */
    private float mIntegralScale;
    /**
     * Goods total, computed once in initData and compared against the free threshold from the ad
     * response.
     */
    private float mTotalPrice;
    private BSActivity mBsActivity;
    /**
     * Row models kept in fields so that responses can rewrite their text in place; the constructor
     * argument is the row type.
     */
    private final DataHolder mUserDataHolder = new DataHolder(0);
    private DataHolder mTitleDataHolder;
    private final DataHolder mPayDataHolder = new DataHolder(1);
    private final DataHolder mPointDataHolder = new DataHolder(3);
    private final DataHolder mEditDataHolder = new DataHolder(4);
    private final DataHolder mSelectDataHolder = new DataHolder(5);
    private final DataHolder mFeeDataHolder = new DataHolder(9);
    private final DataHolder mMonoDataHolder = new DataHolder(6);
    /**
     * Assigned in initData and read by updateFreight, so the ad response has to be handled after
     * initData has run.
     */
    private DataHolder mOrderMoneyDataHolder;
    private EditText mMonoEdit;
    /**
     * Cart entries; replaced by the stored list only when that list exists and is non-empty,
     * otherwise left empty so totals come to zero.
     */
    private ArrayList<GoodsCar> mGoodsCars = new ArrayList<GoodsCar>();
    public ImageView mImage;
    public int payType = 0;//:1为支付宝支付;2为微信支付
    /**
     * Bonus chosen in the picker; 0 until an arrow is pressed. An id with no match in bonusList
     * sets no minimum at submit.
     */
    public int bonusId = 0;
    /**
     * Default address id from the address-list response; keeps its prior value when no listed
     * address matches the default.
     */
    public int address_id = 0;
    /**
     * Cursor into bonusList, clamped to the list bounds by the picker arrows.
     */
    public int bonusIndex = 0;
    boolean isUpload = false;
    /**
     * Points typed by the user, kept as text and parsed with Integer.parseInt at submit.
     */
    public String integral = "0";
    /**
     * Freight used in submit's payable total; only the two-argument getFreight assigns it.
     */
    private float freight_float;

    public OrderFragment() {
        // Required empty public constructor
    }

    /**
     * Without arguments, freight and free read back as null in initData.
     */
    public static OrderFragment newInstance() {
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static OrderFragment newInstance(String freight, String free) {
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putString("freight", freight);
        args.putString("free", free);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPullResfreshMode = PullToRefreshBase.Mode.DISABLED;
        View v = inflater.inflate(R.layout.fragment_order, container, false);
        View vg = inflater.inflate(R.layout.layout_text_button, container, false);
        TextView label = (TextView) vg.findViewById(R.id.button);
        label.setText("付款");
        // Wires the deletion and submit handlers and the pay button found inside the inflated
        // layout.
        initView(v);
        return v;
    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list takes focus ahead of its rows, several of which hold EditText fields.
        mPullRefreshView.getRefreshableView().setDescendantFocusability(ListView.FOCUS_BEFORE_DESCENDANTS);
        // Loads the freight settings, the point balance and the points scale now that the list
        // exists.
        update();
    }

    /**
     * Fills the address row. An empty Address, used when the list is empty, has no consignee, so
     * the row shows the prompt text instead.
     */
    private void update(Address address) {
        String title = address.consignee;
        mUserDataHolder.mLabel = address.mobile;
        mUserDataHolder.mTitle = TextUtils.isEmpty(title) ? "请输入送货地址" : title;
        mUserDataHolder.mSubTitle = address.address;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * updateIntegralScale and updatePoint rebuild the same label from mPoints and mIntegralScale,
     * so the label is right whichever response arrives last. Example: 500 points at scale 10 give
     * 500 * 10 / 100 = 50.00.
     */
    private void updateIntegralScale(int integralScale) {
        mIntegralScale = integralScale;
        mPointDataHolder.mTitle = "可用积分：";
        mPointDataHolder.mLabel = String.format("%d 最多可抵 %.2f 元", mPoints, mPoints * mIntegralScale / 100f);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the balance that submit checks typed points against.
     */
    private void updatePoint(int point) {
        mPoints = point;
        mPointDataHolder.mTitle = "可用积分：";
        mPointDataHolder.mLabel = String.format("%d 最多可抵 %.2f 元", mPoints, mPoints * mIntegralScale / 100f);
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Converts a money string to whole hundredths by string surgery, keeping at most two decimals
     * without rounding. Examples: "12" gives 1200, "12.5" gives 1250, "12.345" gives 1234, "12."
     * gives 1200. A null or non-numeric string throws.
     */
    public Long getAmonut(String amount) {

        amount = amount.replaceAll("\\$|\\￥|\\,", "");  //处理包含, ￥ 或者$的金额
        int index = amount.indexOf(".");
        int length = amount.length();
        Long amLong = 0l;
        if (index == -1) {
            amLong = Long.valueOf(amount + "00");
        } else if (length - index >= 3) {
            // Two or more decimals: cut after the second one and drop the point.
            amLong = Long.valueOf((amount.substring(0, index + 3)).replace(".", ""));
        } else if (length - index == 2) {
            // One decimal: append one zero digit.
            amLong = Long.valueOf((amount.substring(0, index + 2)).replace(".", "") + 0);
        } else {
            // Trailing point with no decimals: append two zeros.
            amLong = Long.valueOf((amount.substring(0, index + 1)).replace(".", "") + "00");
        }

        return amLong;
    }

    /**
     * Registers the fragment itself as confirm listener, so a confirm click reaches onClick below.
     */
    private void showConfirmDialog(String title, String text) {
        FragmentManager fm = mBsActivity.getSupportFragmentManager();
        ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(title, text);
        dialogFragment.setOnConfirmListener(OrderFragment.this);
        dialogFragment.show(fm, "confirm");
    }


    public void initView(View v) {

        // Used on the confirm dialog's cancel path to remove the order that was just created.
        mDeleteOrderResponseHandler = new BaseResponseHandler(mBsActivity) {

            @Override
            public void onSuccess(String content) {
                BaseResponse response = GsonUtils.fromJson(content, BaseResponse.class);
                // A refused deletion leaves the unpaid order, so the server's reason is shown.
                if (response != null && response.status != 0) {
                    ToastUtils.showToast(mBsActivity, response.message);
                }
            }
        };
        orderResponseHandler = new BaseResponseHandler(mBsActivity) {

            @Override
            public void onSuccess(String content) {
                final OrderSubmitResponse orderResponse = GsonUtils.fromJson(content, OrderSubmitResponse.class);
                // Status 0 means the order was created. Any other status shows the server message
                // and frees the submit guard.
                if (orderResponse.status != 0) {
                    ToastUtils.showToast(mBsActivity, orderResponse.message);
                    isUpload = false;
                } else {
                    FragmentManager fm = mBsActivity.getSupportFragmentManager();
                    // The dialog shows the server's order_amount, not the locally computed total.
                    ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance("确认支付", "您的实付金额:" + orderResponse.getOrder().order_amount);
                    // Dismissal clears isUpload, so another submit becomes possible.
                    dialogFragment.setOnDismissListener(new OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            isUpload = false;
                        }
                    });
                    // Cancel sends the new order's order_id for deletion; a refusal is reported by
                    // the deletion handler.
                    dialogFragment.setOnCancelListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 删除订单
                            mUserRequest.userOrderDelete(String.valueOf(orderResponse.getOrder().order_id), mDeleteOrderResponseHandler);

                        }
                    });
                    dialogFragment.setOnConfirmListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The order number and trade number go into OrderNoUtil's static
                            // fields before either payment starts, so they outlive this dialog.
                            OrderNoUtil.order_id = String.valueOf(orderResponse.getOrder().order_sn);
                            OrderNoUtil.out_trade_no = orderResponse.getOrder().out_trade_no;
                            // Alipay receives the amount string exactly as the server returned it.
                            if (payType == 1) {
                                String amountOrder = orderResponse.getOrder().order_amount;
                                ZhifubaoEntry zhifubaoEntry = new ZhifubaoEntry(mBsActivity);
                                zhifubaoEntry.pay(amountOrder, orderResponse.getOrder().order_sn);
                            }

                            // WeChat receives the amount as an int of hundredths through
                            // getAmonut, e.g. "88.50" becomes 8850.
                            if (payType == 2) {
                                WxEntry wxEntry = new WxEntry();
                                String amountOrder = orderResponse.getOrder().order_amount;
                                wxEntry.payWx(mBsActivity, orderResponse.getOrder().order_sn, getAmonut(amountOrder).intValue());
                            }


                        }
                    });
                    dialogFragment.show(fm, "confirm");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                isUpload = false;
            }
        };
        v.findViewById(R.id.button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cached user record decides whether an address exists; without one, the
                // address list opens instead of submitting.
                UserInfo userInfo = BSApplication.getInstance().mUserInfo;
                if (!TextUtils.isEmpty(userInfo.address)) {
                    // Each cart entry becomes a map of string values plus a list of spec value
                    // ids; the whole list is sent as JSON.
                    List<HashMap<String, Object>> goods = new ArrayList<HashMap<String, Object>>();
                    for (GoodsCar goodsCar : mGoodsCars) {

                        // Spec value ids from all spec groups are flattened into one list; a null
                        // spe gives an empty list.
                        List<Object> speList = new ArrayList<Object>();
                        if (null != goodsCar.spe) {
                            for (SpeItem speTemp : goodsCar.spe) {
                                List<SpeItem.SpeValues> speValues = speTemp.values;
                                for (SpeItem.SpeValues speValuesTemp : speValues) {
                                    speList.add(speValuesTemp.id);
                                }
                            }
                        }
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("quick", "1");
                        map.put("spec", speList);
                        map.put("goods_id", String.valueOf(goodsCar.goods_id));
                        map.put("number", String.valueOf(goodsCar.goods_number));
                        // guide_id is an empty string when the item has no guide.
                        map.put("guide_id", String.valueOf(goodsCar.guide == null ? "" : goodsCar.guide.user_id));
                        map.put("parent", "0");
                        goods.add(map);
                    }
                    // Payable total is goods plus freight minus the points discount. Example:
                    // goods 100.00, freight 0, 200 points at scale 10 give 100 + 0 - 200 * 10 /
                    // 100 = 80.00.
                    double order_total = calculateTotlePrice() + freight_float - Integer.parseInt(integral) * mIntegralScale / 100f;
                    // Starts at Integer.MIN_VALUE, so without a matching bonus (including bonusId
                    // 0) the minimum check below is effectively skipped.
                    double min_goods_amount = Integer.MIN_VALUE;
                    int bonusCount = ListUtils.getSize(bonusList);
                    // Linear search for the selected bonus; the first id match wins.
                    for (int j = 0; j < bonusCount; j++) {
                        Bonus item = bonusList.get(j);
                        if (item.bonus_id == bonusId) {
                            min_goods_amount = item.min_goods_amount;
                            break;
                        }
                    }
                    // Typed points above the balance stop the submit before any request is sent.
                    int usedIntegral = Integer.parseInt(integral);
                    if (usedIntegral > mPoints) {
                        ToastUtils.showToast(mBsActivity, "积分不足!");
                        return;
                    }

                    // A total below the bonus's min_goods_amount rejects the submit. Example:
                    // minimum 100, total 80 shows the message with 80.00.
                    if (order_total < min_goods_amount) {
                        ToastUtils.showToast(mBsActivity, String.format("您的支付金额为:%.2f小于红包的最小使用条件!", order_total));
                        return;
                    }
                    // isUpload blocks a second submit while one is pending. It is cleared on a
                    // server error, a failed request or when the confirm dialog is dismissed. The
                    // remark row's field exists only once the row has been shown; until then the
                    // remark is empty.
                    if (payType == 1 && !isUpload) {
                        isUpload = true;
                        // The shipping id and the payment code ("5" for Alipay, "6" for WeChat) are
                        // sent unchanged. Only payType picks between them.
                        orderRequest.submit(GsonUtils.toJson(goods), Constants.SHIPPING, "5", address_id, mMonoEdit == null ? "" : mMonoEdit.getText().toString(), bonusId, integral, orderResponseHandler);
                    }
                    if (payType == 2 && !isUpload) {
                        isUpload = true;
                        orderRequest.submit(GsonUtils.toJson(goods), Constants.SHIPPING, "6", address_id, mMonoEdit == null ? "" : mMonoEdit.getText().toString(), bonusId, integral, orderResponseHandler);
                    }
                    // initData starts payType at 2, so this prompt shows only if payType was set
                    // to some other value.
                    if (payType != 1 && payType != 2) {
                        ToastUtils.showToast(mBsActivity, "请选择您的支付类型!");
                    }
                } else {
                    Intent intent = new Intent(mBsActivity, AddressListActivity.class);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * Sets up everything that needs the activity: cached points, arguments, response handlers, the
     * adapter, the cart and the row list. The order of the mDatas.add calls below is the order of
     * rows on screen.
     */
    @Override
    public void initData(Activity activity) {
        super.initData(activity);

        // The cached balance shows until the points response replaces it.
        mPoints = BSApplication.getInstance().getUserInfo().pay_points;
        mBsActivity = (BSActivity) activity;
        // Null for the no-argument newInstance.
        freight = getArguments().getString("freight");
        free = getArguments().getString("free");

        mAddressListResponseHandler = new BaseResponseHandler(mBsActivity) {

            @Override
            public void onSuccess(String content) {
                AddressListResponse response = GsonUtils.fromJson(content, AddressListResponse.class);
                // An empty list resets the row to the prompt; otherwise only the default address
                // is shown and its id kept for submit.
                if (response.list.isEmpty()) {
                    update(new Address());
                } else {
                    // Each address whose id equals the default updates the row; with no match, the
                    // row and address_id stay unchanged.
                    for (Address address : response.list) {
                        if (address.address_id == response.page.mDefault) {
                            address_id = address.address_id;
                            update(address);
                        }
                    }
                }
            }
        };
        mBonusListResponseHandler = new BaseResponseHandler(mBsActivity) {

            @Override
            public void onSuccess(String content) {
                BonusListResponse response = GsonUtils.fromJson(content, BonusListResponse.class);
                // The picker and the submit check read this list; until it arrives, the arrows
                // show the no-bonus message.
                bonusList = response.list;
            }
        };

        mPointsResponseHandler = new BaseResponseHandler(mBsActivity) {

            @Override
            public void onSuccess(String content) {
                PointResponse response = GsonUtils.fromJson(content, PointResponse.class);
                updatePoint(response.count);
            }
        };

        mScaleResponseHandler = new BaseResponseHandler(mBsActivity) {

            @Override
            public void onSuccess(String content) {
                ConfigGetResponse response = GsonUtils.fromJson(content, ConfigGetResponse.class);
                // The config value is an int scale; see updateIntegralScale.
                updateIntegralScale(response.value);
            }
        };

        mAdInfoResponseHandler = new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String content) {
                AdInfoResponse response = GsonUtils.fromJson(content, AdInfoResponse.class);
                // Freight is recomputed from the ad record once it arrives.
                updateFreight(response);
            }
        };

        // The adapter binds mDatas directly, so rows added to mDatas show after
        // notifyDataSetChanged.
        mAdapter = new SimpleArrayAdapter<DataHolder>(activity, 0, mDatas) {
            @Override
            public int getItemViewType(int position) {
                // The row type doubles as the ListView view type, so a recycled view comes from a
                // row of the same type and layout.
                return mDatas.get(position).mType;
            }

            @Override
            public int getViewTypeCount() {
                // Must exceed every mType in use; types run from 0 to 9.
                return 10;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final DataHolder data = getItem(position);
                ViewHolder viewHolder;
                // A new view builds a ViewHolder for this row's type; a recycled one carries its
                // holder in the tag set by the ViewHolder constructor.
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

        // The cart is read from preferences under car_goods_list; a missing or empty list keeps
        // mGoodsCars empty.
        GoodsCarList car_goods_list = (GoodsCarList) PreferencesUtils.getObject(getActivity(), "car_goods_list", GoodsCarList.class);
        if (null != car_goods_list && !car_goods_list.list.isEmpty()) {
            mGoodsCars = car_goods_list.list;
        }
        // Bonus eligibility is requested with the goods total as a string; freight and points are
        // not included.
        mUserRequest.userBonusListOrder(String.valueOf(calculateTotlePrice()), mBonusListResponseHandler);
        addressRequest.addressList(mAddressListResponseHandler);
        mUserDataHolder.mTitle = "";
        mUserDataHolder.mSubTitle = "";
        mUserDataHolder.mLabel = "";
        mDatas.add(mUserDataHolder);
        mPayDataHolder.mTitle = "选择支付方式:";
        mPayDataHolder.mLabel = "微信支付";
        // WeChat is the default payment, matching the row label just set.
        payType = 2;
        mDatas.add(mPayDataHolder);

        DataHolder allSp = new DataHolder(3);
        // Counts cart entries, not the sum of their quantities.
        allSp.mTitle = "共 " + (null == car_goods_list ? 0 : ListUtils.getSize(car_goods_list.list)) + " 件商品";
        allSp.mLabel = "";
        mDatas.add(allSp);

        mTotalPrice = calculateTotlePrice();

        DataHolder titleHolder = new DataHolder(0);
        mTitleDataHolder = titleHolder;
        mTitleDataHolder.mTitle = "";

        DataHolder goodsHolder;

        int allCount = 0;
        // One type-2 row per cart entry, in cart order.
        for (int i = 0; i < mGoodsCars.size(); i++) {
            goodsHolder = new DataHolder(2);
            goodsHolder.goodsCar = mGoodsCars.get(i);
            mDatas.add(goodsHolder);
            allCount++;
        }

        DataHolder orderMoney = new DataHolder(3);
        mOrderMoneyDataHolder = orderMoney;
        mOrderMoneyDataHolder.mTitle = "";
        float money = calculateTotlePrice();
        // This local shadows the field: the label uses the argument-based freight, while submit
        // uses the field set from the ad response. Example: goods 120, freight "10", free "99"
        // give freight 0 and a total of 120.00.
        float freight_float = getFreight(money);
        orderMoney.mLabel = String.format("商品总额: %.2f + 运费: %.2f = 合计: %.2f", money, freight_float, money + freight_float);
        mDatas.add(orderMoney);

        // The points label gets its figures later, from updatePoint and updateIntegralScale.
        mDatas.add(mPointDataHolder);
        mPointDataHolder.mTitle = "可用积分：";

        // Type-8 rows are 1dp separator lines.
        DataHolder dataHolder = new DataHolder(8);
        mDatas.add(dataHolder);

        mEditDataHolder.mTitle = "本次使用积分：";
        mDatas.add(mEditDataHolder);

        mDatas.add(new DataHolder(8));

        mDatas.add(mSelectDataHolder);
        mSelectDataHolder.mTitle = "可使用红包：";
        mSelectDataHolder.mLabel = "";

        mDatas.add(new DataHolder(8));

        mDatas.add(mFeeDataHolder);

        // This row's EditText becomes mMonoEdit when its view is first created.
        mDatas.add(mMonoDataHolder);
        mMonoDataHolder.mTitle = "备注：";

        dataHolder = new DataHolder(8);
        mDatas.add(dataHolder);

    }

    /**
     * Sums getMoney over the cart; an empty cart gives 0.
     */
    private float calculateTotlePrice() {
        float totalPrice = 0;
        for (GoodsCar item : mGoodsCars) {
            float price = getMoney(item.goods_price, item.goods_number);
            totalPrice += price;
        }
        return totalPrice;
    }

    /**
     * Freight from the fragment arguments, waived when money exceeds the free threshold. Example:
     * freight "10", free "99": money 50 gives 10, money 120 gives 0. A null or unparsable freight
     * gives 0, and an unparsable free after a valid freight also gives 0 through the catch.
     */
    private float getFreight(float money) {
        float freight_float;
        float free_float = 0;
        try {
            freight_float = Float.parseFloat(freight);
            free_float = Float.parseFloat(free);
        } catch (Exception e) {
            freight_float = 0;
        }

        // A total equal to the threshold still pays freight; only a strictly larger total ships
        // free.
        if (money > free_float) {
            freight_float = 0;
        }
        return freight_float;
    }

    /**
     * Works in whole hundredths: the unit price is scaled by 100 and truncated to int before
     * multiplying by the quantity. Example: "2.50" times 3 gives 250 * 3 = 750, then 7.50. A null
     * or non-numeric price throws.
     */
    private float getMoney(String price, int number) {
        float unitPrice = Float.parseFloat(price);
        int money = (int) (unitPrice * 100);
        money *= number;
        return 1 * money / 100f;
    }

    /**
     * Sends three independent requests whose responses may arrive in any order; each handler
     * updates only its own row or field.
     */
    @Override
    public void update() {
        // This ad request feeds updateFreight through its handler.
        mAdInfoRequest.adInfo(70, mAdInfoResponseHandler);
        mUserRequest.userPoint(mPointsResponseHandler);
        mConfigRequest.configGet("integral_scale", 1, mScaleResponseHandler);
    }

    /**
     * Only the address row (type 0) and the payment row (type 1) react to taps.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        final DataHolder item = mDatas.get(position);
        if (item.mType == 0) {
            Intent intent = new Intent(mBsActivity, AddressListActivity.class);
            startActivity(intent);
        } else if (item.mType == 1) {
            // Each entry has the form label:tag, and the tags zfb and wx are the values onClick
            // compares against.
            String[] items = {"支付宝支付:zfb", "微信支付:wx"};
            showSelectDialog(items);
        }
    }

    /**
     * An address action event reloads the addresses, so the row and address_id reflect the latest
     * list.
     */
    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof ActionEvent && ("address".equals(((ActionEvent) event).mAction))) {
            addressRequest.addressList(mAddressListResponseHandler);
        }
    }

    /**
     * Handles the select dialog's buttons and any confirm dialog opened by showConfirmDialog. Only
     * views with id R.id.button are handled, and their tag must be a non-null String; wx and zfb
     * set the payment type, other tags change nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                String tag = (String) v.getTag();
                if (tag.equals("wx")) {
                    mPayDataHolder.mLabel = "微信支付";
                    payType = 2;
                    mAdapter.notifyDataSetChanged();
                } else if (tag.equals("zfb")) {
                    mPayDataHolder.mLabel = "支付宝支付";
                    payType = 1;
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private void showSelectDialog(String[] items) {
        SelectDialogFragment selectDialogFragment = (SelectDialogFragment) SelectDialogFragment.newInstance(items);
        selectDialogFragment.setOnClickListener(this);
        selectDialogFragment.show(mBsActivity.getSupportFragmentManager(), "select");
    }

    /**
     * Holds the views of one row layout; it is built once per new view and stored in the view's
     * tag. Fields that a layout does not use stay null.
     */
    class ViewHolder {
        public ImageView mImageView;
        public TextView mPrice;
        public TextView mPay;
        public EditText mEdit;
        public TextView mTitleText;
        public TextView mSubTitleText;
        public TextView mLabelText;
        public ImageView mUpButton;
        public ImageView mDownButton;
        View mConvertView;

        /**
         * Inflates the layout for the row's type; the view is reused afterwards only for rows of
         * the same type.
         */
        public ViewHolder(final DataHolder data) {
            switch (data.mType) {
                case 0:
                    createSubTitle(data);
                    break;
                case 1:
                    createTitle(data);
                    break;

                case 2:
                    createOrder(data);
                    break;

                case 3:
                    createTitleText(data);
                    break;

                case 4:
                    createTitleEdit(data);
                    break;

                case 5:
                    createTitleSelect(data);
                    break;

                case 6:
                    createEdit(data);
                    break;

                case 7:
                    createDivider(data);
                    break;

                case 8:
                    createLine(data);
                    break;

                case 9:
                    createFeeText(data);
                    break;
            }
            // The tag links the view to this holder so getView can reuse both.
            mConvertView.setTag(this);
        }

        /**
         * Rebinds text from the row at position, read from mDatas rather than from the row the
         * holder was built for.
         */
        public void handleView(int position, View convertView, ViewGroup parent) {
            DataHolder dataHolder = mDatas.get(position);
            switch (dataHolder.mType) {
                case 0:
                    handleSubTitle(dataHolder, position);
                    break;
                case 1:
                    handleTitle(dataHolder, position);
                    break;
                case 2:
                    handleOrder(dataHolder, position);
                    break;
                case 3:
                    handleTitleText(dataHolder, position);
                    break;
                case 4:
                    handleTitleEdit(dataHolder, position);
                    break;
                case 5:
                    handleTitleSelect(dataHolder, position);
                    break;
                case 6:
                    handleEdit(dataHolder, position);
                    break;
                case 7:
                    handleDivider(dataHolder, position);
                    break;
                case 8:
                    handleLine(dataHolder, position);
                    break;
                case 9:
                    handleFeeText(dataHolder, position);
                    break;
            }
        }

        private void createSubTitle(DataHolder data) {
            // Inflated without a parent, so the list LayoutParams are set by hand.
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_title_sub_text, null);
            mConvertView.setBackgroundColor(Color.WHITE);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);
            mTitleText = (TextView) mConvertView.findViewById(R.id.title);
            mSubTitleText = (TextView) mConvertView.findViewById(R.id.sub_title);
            mLabelText = (TextView) mConvertView.findViewById(R.id.text);
        }

        /**
         * The payment row reuses the bonus picker layout; its arrow listeners check for type 1 and
         * do nothing for it.
         */
        private void createTitle(DataHolder data) {
            createTitleSelect(data);
        }

        private void createOrder(DataHolder data) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_order_simple_info, null);
            mConvertView.setBackgroundColor(Color.WHITE);
            mImageView = (ImageView) mConvertView.findViewById(R.id.image);
            // mImage ends up pointing at the image of the most recently created goods row.
            mImage = mImageView;
            mPrice = (TextView) mConvertView.findViewById(R.id.price);

            mPay = (TextView) mConvertView.findViewById(R.id.pay_text);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            TextView transLabel = (TextView) mConvertView.findViewById(R.id.translate_label);
            TextView transText = (TextView) mConvertView.findViewById(R.id.translate_text);

            transLabel.setText("");
            transText.setText("");
            mConvertView.setLayoutParams(params);
        }

        private void createTitleEdit(DataHolder data) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_title_edit_text, null);
            mConvertView.setBackgroundColor(Color.WHITE);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);
            mTitleText = (TextView) mConvertView.findViewById(R.id.title);
            mEdit = (EditText) mConvertView.findViewById(R.id.edit);
            mEdit.setFocusableInTouchMode(true);
            mEdit.setFocusable(true);
            mEdit.setEnabled(true);
            // Cleared before the watcher is attached, so this reset does not touch integral.
            mEdit.setText("");
            mEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Empty text maps to "0" so that submit's parseInt has a number; any other
                    // text is stored as typed.
                    if (null != s && s.length() > 0) {
                        integral = s.toString();
                    } else {
                        integral = "0";
                    }

                }
            });
            mLabelText = (TextView) mConvertView.findViewById(R.id.text);
        }

        private void createTitleSelect(final DataHolder data) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_title_edit_select, null);
            mConvertView.setBackgroundColor(Color.WHITE);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);
            mTitleText = (TextView) mConvertView.findViewById(R.id.title);
            mLabelText = (TextView) mConvertView.findViewById(R.id.text);
            mUpButton = (ImageView) mConvertView.findViewById(R.id.up);
            mDownButton = (ImageView) mConvertView.findViewById(R.id.down);
            // Up moves to the previous bonus and stops at index 0. From the starting index 0, the
            // first press selects the first bonus.
            mUpButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (data.mType != 1) {

                        if (null != bonusList && bonusList.size() > 0) {
                            bonusIndex--;
                            if (bonusIndex < 0) {
                                bonusIndex = 0;
                            }
                            bonusId = bonusList.get(bonusIndex).bonus_id;
                            mLabelText.setText(bonusList.get(bonusIndex).type_name);
                        } else {
                            mLabelText.setText("您没有符合条件的红包");
                        }

                    }
                }
            });
            // Down moves forward and stops at the last bonus. Example: with three bonuses and
            // index 0, three presses give indexes 1, 2, 2.
            mDownButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (data.mType != 1) {

                        if (null != bonusList && bonusList.size() > 0) {
                            int size = bonusList.size();
                            bonusIndex++;
                            if (bonusIndex >= size) {
                                bonusIndex = size - 1;
                            }
                            bonusId = bonusList.get(bonusIndex).bonus_id;
                            mLabelText.setText(bonusList.get(bonusIndex).type_name);
                        } else {
                            mLabelText.setText("您没有符合条件的红包");
                        }


                    }

                }
            });
            // Placeholder until an arrow is pressed; handleTitleSelect never rewrites this label,
            // so the chosen bonus name stays on rebind.
            mLabelText.setText("请选择");
        }

        /**
         * The fee row shares the title-text layout.
         */
        private void createFeeText(DataHolder data) {
            createTitleText(data);
        }

        private void createTitleText(DataHolder data) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_title_text, null);
            mConvertView.setBackgroundColor(Color.WHITE);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);
            mTitleText = (TextView) mConvertView.findViewById(R.id.title);
            mLabelText = (TextView) mConvertView.findViewById(R.id.text);
        }

        private void createEdit(DataHolder data) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_title_edit, null);
            mConvertView.setBackgroundColor(Color.WHITE);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);
            mTitleText = (TextView) mConvertView.findViewById(R.id.title);
            mEdit = (EditText) mConvertView.findViewById(R.id.edit);
            // The remark row's field is kept for submit, which reads mMonoEdit directly; before the
            // row is created submit sends an empty remark.
            mMonoEdit = mEdit;
        }

        private void createLine(DataHolder data) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_order_line, null);
            // The separator height is 1dp converted to device pixels.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPxInt(mBsActivity, 1));
            mConvertView.setLayoutParams(params);
        }

        private void createDivider(DataHolder data) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_order_title, null);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);
        }

        private void createAllCount(DataHolder data) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_divider, null);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);
        }

        private void handleSubTitle(DataHolder dataHolder, int position) {
            View button = mConvertView.findViewById(R.id.button);
            mTitleText.setText(dataHolder.mTitle);
            mSubTitleText.setText(dataHolder.mSubTitle);
            mLabelText.setText(dataHolder.mLabel);
        }

        private void handleTitle(DataHolder dataHolder, int position) {
            mTitleText.setText(dataHolder.mTitle);
            mLabelText.setText(dataHolder.mLabel);
        }

        private void handleOrder(DataHolder dataHolder, int position) {
            // AppRequest.getImage turns the thumbnail path into the image address that is loaded.
            mBsActivity.displayImage(AppRequest.getImage(dataHolder.goodsCar.goods_thumb), mImageView);
            mPrice.setText(dataHolder.goodsCar.goods_name);
            // The row price is unit price times quantity, computed the same way as the order
            // total.
            float money = getMoney(dataHolder.goodsCar.goods_price, dataHolder.goodsCar.goods_number);
            mPay.setText(String.format("%.2f", money));

        }

        private void handleTitleText(DataHolder dataHolder, int position) {
            mTitleText.setText(dataHolder.mTitle);
            mLabelText.setText(dataHolder.mLabel);

        }

        private void handleFeeText(DataHolder dataHolder, int position) {
            mTitleText.setText(dataHolder.mTitle);
            mLabelText.setText(dataHolder.mLabel);
        }


        private void handleTitleEdit(DataHolder dataHolder, int position) {
            mTitleText.setText(dataHolder.mTitle);

            mLabelText.setText(dataHolder.mLabel);

        }

        private void handleTitleSelect(DataHolder dataHolder, int position) {
            mTitleText.setText(dataHolder.mTitle);
        }

        private void handleEdit(DataHolder dataHolder, int position) {
            mTitleText.setText(dataHolder.mTitle);
        }

        private void handleDivider(DataHolder dataHolder, int position) {
        }

        private void handleLine(DataHolder dataHolder, int position) {
        }

    }

    private void update(AdInfoResponse response) {

    }

    // Stores the resulting freight in freight_float
    private float getFreight(String freightStr, String freeStr) {
        // Unlike getFreight(float), a parse failure zeroes both values, and the threshold is
        // compared against the stored mTotalPrice. Example: freight "8", free "59" and total 40
        // give 8; total 60 gives 0.
        float free;
        try {
            freight_float = Float.parseFloat(freightStr);
            free = Float.parseFloat(freeStr);
        } catch (Exception e) {
            freight_float = 0;
            free = 0;
        }

        if (mTotalPrice > free) {
            freight_float = 0;
        }
        return freight_float;
    }

    /**
     * Parses the ad record's link_phone and link_email as freight and free threshold. It then
     * replaces the order-money label from initData with one that lists goods total and freight
     * without a sum.
     */
    private void updateFreight(AdInfoResponse response) {
        float freight = getFreight(response.ad_info.link_phone, response.ad_info.link_email);
        mOrderMoneyDataHolder.mTitle = " ";
        mOrderMoneyDataHolder.mLabel = String.format("商品总价: %.2f 运费: %.2f", mTotalPrice, freight);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Model for one list row: mType selects the layout and binding, and only the fields that type
     * reads matter.
     */
    class DataHolder {
        public Order mOrder;
        public String mTitle;
        public String mSubTitle;
        public String mLabel;
        /**
         * Non-null default, so rows that are not goods carry an empty GoodsCar.
         */
        public GoodsCar goodsCar = new GoodsCar();
        public float allprice;
        public int allcount;
        int mType;

        public DataHolder(int type) {
            this.mType = type;
        }
    }

}
