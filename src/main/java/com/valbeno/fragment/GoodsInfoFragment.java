/*
 * Shows one product's detail page and turns its taps into navigation, cart and server actions.
 * initData builds three response handlers in onCreateView. onViewCreated then keeps the root view,
 * binds the views, reads goods_id and calls update, whose replies render into mRootView: a square
 * image pager, prices, an HTML description, a row-based guide picker and a grid of linked goods.
 * The guide picked in that picker lives in mCurrentGuide and mCurrentGuideView and is attached to
 * the cart entry that onEditCarBack builds and merges into the cart list stored in preferences.
 */
package com.valbeno.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.library.utils.DisplayUtils;
import com.common.library.utils.GsonUtils;
import com.common.library.utils.NetUtils;
import com.common.library.utils.PreferencesUtils;
import com.common.library.utils.ToastUtils;
import com.common.library.widget.MyViewPager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.activity.BSActivity;
import com.valbeno.activity.CommentActivity;
import com.valbeno.activity.GallerysActivity;
import com.valbeno.activity.GoodsApplyActivity;
import com.valbeno.activity.GoodsCarActivity;
import com.valbeno.activity.GoodsInfoActivity;
import com.valbeno.activity.GuideInfoActivity;
import com.valbeno.api.BaseResponse;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.GoodsRequest;
import com.valbeno.api.app.GuideRequest;
import com.valbeno.api.app.UserRequest;
import com.valbeno.api.app.model.GoodsCar;
import com.valbeno.api.app.model.GoodsCarList;
import com.valbeno.api.app.model.GoodsInfo;
import com.valbeno.api.app.model.Guide;
import com.valbeno.api.app.model.SpeItem;
import com.valbeno.api.app.response.GoodsInfoResponse;
import com.valbeno.api.app.response.GuideListResponse;
import com.valbeno.app.BSApplication;
import com.valbeno.dialog.AddCarDialogFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so a single onClick switch on the view id serves the buttons
 * bound in initView; the guide images and linked goods use their own listeners instead.
 */
public class GoodsInfoFragment extends BSFragment implements View.OnClickListener {

    private View mRootView;
    /**
     * The request objects are created once per fragment and reused for every call made from this
     * screen.
     */
    private final GoodsRequest mGoodsInfoRequest = new GoodsRequest();
    private final UserRequest mUserRequest = new UserRequest();
    private final GuideRequest mGuideRequest = new GuideRequest();

    private Button detailBtn, feelBtn, commentBtn;
    private View addCar, buyCar, goodsGuide;
    private ImageView goodsFavorite;
    /**
     * Zero until onViewCreated reads it from the arguments, so update must not run before that.
     */
    private int mGoodsId;
    ImagePagerAdapter mImageAdapter;
    private MyViewPager mViewPager;
    /**
     * Created in initData; each one parses its reply and either redraws part of the page or shows
     * a toast.
     */
    private AsyncHttpResponseHandler mGoodsInfoResponseHandler, mGuidResponseHandler, mActionResponseHandler;
    /**
     * Starts as an empty response so fields can be read before the first reply; the goods handler
     * replaces it with the parsed reply.
     */
    private GoodsInfoResponse mGoodsInfoResponse = new GoodsInfoResponse();
    private GuideListResponse mGuideListResponse = new GuideListResponse();
    /**
     * The guide chosen in the guide rows, or null when none is selected; onEditCarBack copies it
     * into the new cart entry.
     */
    private Guide mCurrentGuide;
    /**
     * The row layout currently being filled. Both updateGuideView and updateGuessLike reuse this
     * field, and each starts a new row at the first index of every group.
     */
    private View horizontalView = null;
    private TextView like, junk;

    /**
     * Stores the id under "goods_id", the same key onViewCreated reads back, so the fragment
     * should be created through this method.
     */
    public static GoodsInfoFragment newInstance(int goods_id) {
        GoodsInfoFragment fragment = new GoodsInfoFragment();
        Bundle args = new Bundle();
        args.putInt("goods_id", goods_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData runs here, before the view exists, so the handlers and mBsActivity are ready
        // when onViewCreated calls initView and update.
        initData();
        return inflater.inflate(R.layout.fragment_goods_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        initView();
        // get returns an Object that is cast to Integer and unboxed, so the "goods_id" argument
        // must be present.
        mGoodsId = (Integer) getArguments().get("goods_id");
        // Requests are sent only after initView, because the reply handlers write into the views
        // found there.
        update();
    }

    /**
     * Swaps a child fragment into the container id; commitAllowingStateLoss lets the commit go
     * through after state is saved, and any exception is swallowed so the caller sees nothing.
     */
    public void replaceFragment(int id, Fragment fragment) {
        try {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(id, fragment);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    private void initData() {
        mBsActivity = (BSActivity) getActivity();
        // On success the JSON becomes the new mGoodsInfoResponse and the whole detail section is
        // redrawn from it.
        mGoodsInfoResponseHandler = new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String json) {
                mGoodsInfoResponse = GsonUtils.fromJson(json, GoodsInfoResponse.class);
                updateDetailView();
            }
        };
        // Replaces the guide list with the parsed reply and rebuilds the guide rows.
        mGuidResponseHandler = new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String content) {
                mGuideListResponse = GsonUtils.fromJson(content, GuideListResponse.class);
                updateGuideView();
            }
        };
        // Shared by the add-collection and delete-collection calls; it only toasts the server's
        // message field.
        mActionResponseHandler = new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String content) {
                BaseResponse response = GsonUtils.fromJson(content, BaseResponse.class);
                ToastUtils.showToast(mBsActivity, response.message);
            }
        };
    }

    /**
     * Sends both requests at once; their replies may arrive in either order because each handler
     * redraws only its own section.
     */
    public void update() {
        mGoodsInfoRequest.goodsGoodsInfo(mGoodsId, mGoodsInfoResponseHandler);
        mGuideRequest.guideList(10, mGuidResponseHandler);
    }

    private void initView() {
        detailBtn = (Button) mRootView.findViewById(R.id.btn_detail);
        commentBtn = (Button) mRootView.findViewById(R.id.btn_comment);
        feelBtn = (Button) mRootView.findViewById(R.id.btn_feel);
        addCar = mRootView.findViewById(R.id.addcar);
        buyCar = mRootView.findViewById(R.id.buycar);
        goodsGuide = mRootView.findViewById(R.id.goods_guide);
        // The guide entry is shown only when the current user's guide_id is non-empty; otherwise
        // it is removed from the layout.
        if (!TextUtils.isEmpty(BSApplication.getInstance().mUserInfo.guide_id))
            goodsGuide.setVisibility(View.VISIBLE);
        else goodsGuide.setVisibility(View.GONE);
        goodsFavorite = (ImageView) mRootView.findViewById(R.id.favorite);
        like = (TextView) mRootView.findViewById(R.id.like);
        junk = (TextView) mRootView.findViewById(R.id.junk);
        like.setOnClickListener(this);
        detailBtn.setOnClickListener(this);
        commentBtn.setOnClickListener(this);
        feelBtn.setOnClickListener(this);
        addCar.setOnClickListener(this);
        buyCar.setOnClickListener(this);
        goodsGuide.setOnClickListener(this);
        goodsFavorite.setOnClickListener(this);

        // Makes the image container square at the screen width, so a 1080-pixel-wide display gives
        // a 1080 by 1080 area.
        View v = mRootView.findViewById(R.id.images_layout);
        int width = DisplayUtils.getDisplayMetrics(mBsActivity).widthPixels;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        v.setLayoutParams(params);
    }

    /**
     * Does nothing when the list is empty. Otherwise it reveals the two guide labels and rebuilds
     * the rows from scratch, since removeAllViews drops the rows of any earlier reply.
     */
    private void updateGuideView() {
        if (mGuideListResponse.list.size() != 0) {
            mRootView.findViewById(R.id.guide_text1).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.guide_text2).setVisibility(View.VISIBLE);
            LinearLayout root = (LinearLayout) mRootView.findViewById(R.id.ll_suggess);
            root.removeAllViews();
            // remove takes the "guide" entry out of the messager, so it is consumed by the first
            // redraw. If that guide is not already in the list it is appended, and its user_id
            // becomes the one to preselect.
            Guide forceAddedGuide = (Guide) BSApplication.getInstance().getMessager().remove("guide");
            // Stays 0 when no guide was handed over, so no image gets matched for preselection.
            int sameGuide = 0;
            if (forceAddedGuide != null) {
                for (int i=0; i<mGuideListResponse.list.size(); i++) {
                    Guide guide = mGuideListResponse.list.get(i);
                    if (guide.user_id == forceAddedGuide.user_id) {
                        sameGuide = guide.user_id;
                        break;
                    }
                }
                if (sameGuide == 0) {
                    mGuideListResponse.list.add(forceAddedGuide);
                    sameGuide = forceAddedGuide.user_id;
                }
            }
            // Guides go four to a row: index 0 of each group inflates a new row and fills image1,
            // and indexes 1 to 3 reveal and fill image2 to image4 of that row. For example, 6
            // guides give two rows, and the second row fills only image1 and image2.
            for (int i = 0; i < mGuideListResponse.list.size(); i++) {
                Guide guide = mGuideListResponse.list.get(i);
                if (i % 4 == 0) {
                    horizontalView = View.inflate(getActivity(), R.layout.layout_goods_info_guide, null);
                    root.addView(horizontalView);
                    ((BSActivity)getActivity()).displayImage(AppRequest.getUserThum(guide.user_id), (ImageView) horizontalView.findViewById(R.id.image1));
                    // The Guide is stored as the view's tag so guideClickListener can read it back
                    // on tap.
                    horizontalView.findViewById(R.id.image1).setTag(guide);
                    horizontalView.findViewById(R.id.image1).setOnClickListener(guideClickListener);
                    if (guide.user_id == sameGuide) {
                        // performClick runs guideClickListener, so the handed-over guide becomes
                        // mCurrentGuide and its image is tinted as if the user had tapped it.
                        horizontalView.findViewById(R.id.image1).performClick();
                    }
                } else if (i % 4 == 1) {
                    horizontalView.findViewById(R.id.image2).setVisibility(View.VISIBLE);
                    ((BSActivity)getActivity()).displayImage(AppRequest.getUserThum(guide.user_id), (ImageView) horizontalView.findViewById(R.id.image2));
                    horizontalView.findViewById(R.id.image2).setTag(guide);
                    horizontalView.findViewById(R.id.image2).setOnClickListener(guideClickListener);
                    if (guide.user_id == sameGuide) {
                        horizontalView.findViewById(R.id.image2).performClick();
                    }
                } else if (i % 4 == 2) {
                    horizontalView.findViewById(R.id.image3).setVisibility(View.VISIBLE);
                    ((BSActivity)getActivity()).displayImage(AppRequest.getUserThum(guide.user_id), (ImageView) horizontalView.findViewById(R.id.image3));
                    horizontalView.findViewById(R.id.image3).setTag(guide);
                    horizontalView.findViewById(R.id.image3).setOnClickListener(guideClickListener);
                    if (guide.user_id == sameGuide) {
                        horizontalView.findViewById(R.id.image3).performClick();
                    }
                } else if (i % 4 == 3) {
                    horizontalView.findViewById(R.id.image4).setVisibility(View.VISIBLE);
                    ((BSActivity)getActivity()).displayImage(AppRequest.getUserThum(guide.user_id), (ImageView) horizontalView.findViewById(R.id.image4));
                    horizontalView.findViewById(R.id.image4).setTag(guide);
                    horizontalView.findViewById(R.id.image4).setOnClickListener(guideClickListener);
                    if (guide.user_id == sameGuide) {
                        horizontalView.findViewById(R.id.image4).performClick();
                    }
                }
            }
        }
    }

    private void updateDetailView() {
        if (mGoodsInfoResponse != null) {
            // An is_collect of 0 shows the plain star and any other value the filled one; the
            // favorite tap keeps the same rule.
            goodsFavorite.setImageResource(mGoodsInfoResponse.goods_info.is_collect == 0 ? R.drawable.bs_star : R.drawable.bs_star_2);
            mViewPager = (MyViewPager) mRootView.findViewById(R.id.images_pager);
            // A new adapter is built on every reply and gets the gallery image URLs in list order.
            mImageAdapter = new ImagePagerAdapter(mBsActivity);
            ArrayList<String> images = new ArrayList<String>();
            for (GoodsInfoResponse.GarryList gallery : mGoodsInfoResponse.gallery_list) {
                images.add(gallery.img_url);
            }
            mImageAdapter.setImages(images);
            mViewPager.setAdapter(mImageAdapter);
            like.setText(mGoodsInfoResponse.goods_info.support_num+"");
            junk.setText(mGoodsInfoResponse.goods_info.monthly_sales+"");
            CirclePageIndicator indicator = (CirclePageIndicator) mRootView.findViewById(R.id.indicator);
            // The indicator is bound after the adapter is set, so it reflects the new page count.
            indicator.setViewPager(mViewPager);
            ((TextView) mRootView.findViewById(R.id.name)).setText(mGoodsInfoResponse.goods_info.goods_name);
            ((TextView) mRootView.findViewById(R.id.price)).setText("￥" + mGoodsInfoResponse.goods_info.getPromotePrice());
            ((TextView) mRootView.findViewById(R.id.preprice)).setText(mGoodsInfoResponse.goods_info.market_price);
            ((TextView) mRootView.findViewById(R.id.preprice)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            WebView detailWebView = (WebView) mRootView.findViewById(R.id.detail);
            // The description HTML is loaded with a fixed base URL so that relative paths inside
            // it resolve against that site, and it is decoded as UTF-8.
            detailWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            String data = mGoodsInfoResponse.goods_info.goods_desc;
            detailWebView.loadDataWithBaseURL("http://www.shopsite.example/", data, "text/html", "UTF-8", null);

            // Linked goods are drawn last, after the rest of the detail view.
            updateGuessLike();
        }
    }

    /**
     * Shows linked goods two to a row. An even index inflates a new row and fills its left cell,
     * and an odd index reveals and fills the right cell. For example, 3 items give two rows, and
     * the second row's right cell is not filled.
     */
    private void updateGuessLike() {
        if (mGoodsInfoResponse.linked_goods.size() != 0) {
            mRootView.findViewById(R.id.guess_like).setVisibility(View.VISIBLE);
            LinearLayout root = (LinearLayout) mRootView.findViewById(R.id.ll_guesslike);
            root.removeAllViews();
            for (int i = 0; i < mGoodsInfoResponse.linked_goods.size(); i++) {
                GoodsInfoResponse.LinkedGoods linkedGoods = mGoodsInfoResponse.linked_goods.get(i);
                if (i % 2 == 0) {
                    horizontalView = View.inflate(getActivity(), R.layout.layout_goods_info_guess, null);
                    root.addView(horizontalView);
                    ((BSActivity)getActivity()).displayImage(AppRequest.getImage(linkedGoods.goods_thumb), (ImageView) horizontalView.findViewById(R.id.image1));
                    ((TextView) horizontalView.findViewById(R.id.name1)).setText(linkedGoods.goods_name);
                    ((TextView) horizontalView.findViewById(R.id.price1)).setText("￥" + linkedGoods.getPromotePrice());
                    ((TextView) horizontalView.findViewById(R.id.preprice1)).setText("￥"+linkedGoods.market_price);
                    ((TextView) horizontalView.findViewById(R.id.preprice1)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    // The LinkedGoods is set as the cell's tag for linkClickListener.
                    horizontalView.findViewById(R.id.ll_1).setTag(linkedGoods);
                    horizontalView.findViewById(R.id.ll_1).setOnClickListener(linkClickListener);
                } else if (horizontalView != null) {
                    horizontalView.findViewById(R.id.ll_2).setVisibility(View.VISIBLE);
                    ((BSActivity)getActivity()).displayImage(AppRequest.getImage(linkedGoods.goods_thumb), (ImageView) horizontalView.findViewById(R.id.image2));
                    ((TextView) horizontalView.findViewById(R.id.name2)).setText(linkedGoods.goods_name);
                    ((TextView) horizontalView.findViewById(R.id.price2)).setText("￥" + linkedGoods.getPromotePrice());
                    ((TextView) horizontalView.findViewById(R.id.preprice2)).setText("￥"+linkedGoods.market_price);
                    ((TextView) horizontalView.findViewById(R.id.preprice2)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    horizontalView.findViewById(R.id.ll_2).setTag(linkedGoods);
                    horizontalView.findViewById(R.id.ll_2).setOnClickListener(linkClickListener);
                }
            }
        }
    }

    /**
     * Keeps at most one guide selected. The old tint is cleared first, tapping the selected image
     * again deselects it, and tapping another image moves both the selection and the tint.
     */
    private View.OnClickListener guideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only one guide can be selected: the previous tint is cleared before anything else.
            // Tapping the selected image again clears the selection, view and guide alike.
            if (mCurrentGuide != null && mCurrentGuideView != null)
                mCurrentGuideView.clearColorFilter();
            if (mCurrentGuideView != null && v == mCurrentGuideView) {
                mCurrentGuideView = null;
                mCurrentGuide = null;
            } else {
                mCurrentGuide = (Guide) v.getTag();
                mCurrentGuideView = (ImageView) v;
                // The ImageView is tinted with a multiply color filter, and clearColorFilter
                // undoes it on the next change.
                mCurrentGuideView.setColorFilter(0xFFE6E6E6, PorterDuff.Mode.MULTIPLY);
            }
        }
    };

    private View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the linked goods from the tag set in updateGuessLike; its goods_id is a string
            // and is parsed to an int for the new GoodsInfoActivity.
            GoodsInfoResponse.LinkedGoods linkgoods = (GoodsInfoResponse.LinkedGoods) v.getTag();
            Intent intent = new Intent(getActivity(), GoodsInfoActivity.class);
            intent.putExtra("goods_id", Integer.parseInt(linkgoods.goods_id));
            startActivity(intent);
        }
    };


    @Override
    public void onResume() {
        // The host is cast to GoodsInfoActivity to refresh its unread count each time the page
        // comes back, so this fragment must live in that activity.
        super.onResume();
        ((GoodsInfoActivity) getActivity()).updateUnread();
    }

    /**
     * The guide image that currently carries the selection tint; it is null exactly when nothing
     * is selected.
     */
    private ImageView mCurrentGuideView;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_comment: {
                Intent goodsIntent = new Intent(getActivity(), CommentActivity.class);
                goodsIntent.putExtra("goods_id", mGoodsId);
                startActivity(goodsIntent);
                break;
            }
            case R.id.btn_feel: {
                // A guide_count that is missing or not numeric is treated as 0. Zero shows a
                // toast, one opens that single guide's page with the guide and goods_guide ids,
                // and more opens the gallery for this goods.
                int guide_count = 0;
                try {
                    guide_count = Integer.parseInt(mGoodsInfoResponse.guide_count);
                } catch (Exception e) {
                }
                if (guide_count == 0) {
                    Toast.makeText(getActivity(), "此商品目前没有体验用户", Toast.LENGTH_LONG).show();
                } else if (guide_count == 1) {
                    Intent intent = new Intent(mBsActivity, GuideInfoActivity.class);
                    intent.putExtra("goods_id", mGoodsId);
                    intent.putExtra("user_id", Integer.parseInt(mGoodsInfoResponse.guide_id));
                    intent.putExtra("gg_id", Integer.parseInt(mGoodsInfoResponse.goods_guide_id));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mBsActivity, GallerysActivity.class);
                    intent.putExtra("goods_id", mGoodsId);
                    startActivity(intent);
                }
                break;
            }
            case R.id.addcar: {
                try{
                    // A stock of zero or less only shows a toast. Otherwise the add-to-cart dialog
                    // opens with false, while buycar below opens the same dialog with true.
                    if (mGoodsInfoResponse.goods_info.goods_number<=0) {
                        Toast.makeText(getActivity(), "商品库存不足", Toast.LENGTH_LONG).show();
                    }else{
                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                        AddCarDialogFragment.newInstance(mGoodsInfoResponse, false).show(ft, "guide_car");
                    }

                }catch (Exception e)
                {
                    e.printStackTrace();
                }

                break;
            }
            case R.id.buycar: {
                try
                {
                    if (mGoodsInfoResponse.goods_info.goods_number<=0) {
                        Toast.makeText(getActivity(), "商品库存不足", Toast.LENGTH_LONG).show();
                    } else{
                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                        AddCarDialogFragment.newInstance(mGoodsInfoResponse, true).show(ft, "guide_car");
                    }

                }catch (Exception e)
                {
                    e.printStackTrace();
                }

                break;
            }
            case R.id.goods_guide: {
                // The goods info is passed through the application messager under "goods" before
                // GoodsApplyActivity starts.
                BSApplication.getInstance().getMessager().put("goods", mGoodsInfoResponse.goods_info);
                startActivity(new Intent(mBsActivity, GoodsApplyActivity.class));
                break;
            }
            case R.id.favorite: {
                GoodsInfo goods = mGoodsInfoResponse.goods_info;
                // The flag is flipped locally before the request. For example, 0 becomes 1 and
                // sends userAddCollection, and 1 becomes 0 and sends userDeleteCollection. The
                // star updates at once without waiting for the reply.
                if (goods.is_collect == 0) {
                    goods.is_collect = 1;
                } else {
                    goods.is_collect = 0;
                }
                int goods_id = goods.goods_id;
                if (goods.is_collect == 1) {
                    mUserRequest.userAddCollection(goods_id, mActionResponseHandler);
                } else {
                    mUserRequest.userDeleteCollection(goods_id, mActionResponseHandler);
                }
                goodsFavorite.setImageResource(mGoodsInfoResponse.goods_info.is_collect == 0 ? R.drawable.bs_star : R.drawable.bs_star_2);
                break;
            }
            case R.id.like: {
                // Without a network connection the tap shows a toast and returns before any
                // request is sent.
                if (!NetUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                // This handler is created per tap. It toasts a non-empty message field and then
                // bumps the local support count.
                mUserRequest.userSupport("goods",mGoodsInfoResponse.goods_info.goods_id,new BaseResponseHandler(getActivity()) {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("message")) {
                                String message = jsonObject.getString("message");
                                if (!TextUtils.isEmpty(message)) {
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not valid JSON leaves the shown count unchanged.
                            return;
                        }
                        // The pre-increment updates the model and the label together, so a later
                        // redraw keeps the new count.
                        like.setText(String.valueOf(++mGoodsInfoResponse.goods_info.support_num));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                    }
                });
            }
            default:
                break;
        }
    }

    /**
     * Builds a cart entry from the loaded goods, the chosen count, price and specs, and the
     * selected guide. It merges the entry into the stored cart list, saves the list, refreshes the
     * unread count and toasts. When isOrder is true it then opens the cart.
     */
    public void onEditCarBack(boolean isOrder, int count, float price, ArrayList<SpeItem> specs) {
        GoodsCar goodsCar = new GoodsCar();
        goodsCar.spe = specs;
        goodsCar.goods_name = mGoodsInfoResponse.goods_info.goods_name;
        goodsCar.goods_number = count;
        goodsCar.goods_price = String.valueOf(price);
        // max_num records the stock at the time of adding, taken from goods_number.
        goodsCar.max_num = mGoodsInfoResponse.goods_info.goods_number;
        goodsCar.goods_thumb = mGoodsInfoResponse.goods_info.goods_thumb;
        goodsCar.goods_id = mGoodsInfoResponse.goods_info.goods_id;
        goodsCar.goods_name_sub = mGoodsInfoResponse.goods_info.goods_name_sub;
        if(mCurrentGuide!=null)
        {
            goodsCar.guide = mCurrentGuide;
        }
        // The cart lives in preferences under "car_goods_list". A missing, list-less or empty cart
        // is replaced by a new empty list.
        GoodsCarList car_goods_list = (GoodsCarList) PreferencesUtils.getObject(getActivity(), "car_goods_list", GoodsCarList.class);
        if (car_goods_list == null || car_goods_list.list == null || car_goods_list.list.size() == 0) {
            car_goods_list = new GoodsCarList();
            car_goods_list.list = new ArrayList<GoodsCar>();
        }
        boolean isExist = false;
        // An entry merges only when goods_id and specs match and either both have no guide or both
        // guides share a user_id; counts are then added. For example, 2 items with guide 7 plus 1
        // with guide 7 give 3, while the same goods with no guide becomes a separate entry.
        for (GoodsCar item : car_goods_list.list) {
            if (item.goods_id == goodsCar.goods_id && isSameSpeItem(item.spe, goodsCar.spe)) {
                if(item.guide==null&&goodsCar.guide==null){
                    item.goods_number += goodsCar.goods_number;
                    item.guide = goodsCar.guide;
                    isExist = true;
                    break;
                }
                else if(item.guide!=null&&goodsCar.guide!=null){
                    if(item.guide.user_id==goodsCar.guide.user_id){
                        item.goods_number += goodsCar.goods_number;
                        item.guide = goodsCar.guide;
                        isExist = true;
                        break;
                    }
                }
            }
        }
        // With no match, the new entry is appended at the end of the list.
        if (!isExist) {
            car_goods_list.list.add(goodsCar);
        }
        // The whole list is written back before the unread count is refreshed, so that count sees
        // the new entry.
        PreferencesUtils.putObject(getActivity(), "car_goods_list", car_goods_list);
        ((GoodsInfoActivity) getActivity()).updateUnread();
        Toast.makeText(getActivity(), "加入购物车成功", Toast.LENGTH_LONG).show();
        if(isOrder){
            startActivity(new Intent(mBsActivity,GoodsCarActivity.class));
        }
    }

    /**
     * Two null lists count as equal, and one null list does not. Otherwise the lists must have the
     * same size and match index by index, so the same specs in a different order count as
     * different.
     */
    private boolean isSameSpeItem(ArrayList<SpeItem> left, ArrayList<SpeItem> right) {
        if (left == null && right == null) {
            return true;
        }
        if (left == null || right == null) {
            return false;
        }
        if (left.size() != right.size()) {
            return false;
        }
        for (int i = 0; i < left.size(); i++) {
            SpeItem litem = left.get(i);
            SpeItem ritem = right.get(i);
            // Each spec must match on attr_id, name and its value list; equals is called on the
            // left item's fields.
            if (!litem.attr_id.equals(ritem.attr_id) || !litem.name.equals(ritem.name) || !isSameItemValues((ArrayList<SpeItem.SpeValues>) litem.values, (ArrayList<SpeItem.SpeValues>) ritem.values)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Works the same way as isSameSpeItem for value lists: nulls first, then size, then label,
     * price and id of each value compared in order.
     */
    private boolean isSameItemValues(ArrayList<SpeItem.SpeValues> left, ArrayList<SpeItem.SpeValues> right) {
        if (left == null && right == null) {
            return true;
        }
        if (left == null || right == null) {
            return false;
        }
        if (left.size() != right.size()) {
            return false;
        }
        for (int i = 0; i < left.size(); i++) {
            SpeItem.SpeValues litem = left.get(i);
            SpeItem.SpeValues ritem = right.get(i);
            if (!litem.label.equals(ritem.label) || !litem.price.equals(ritem.price) || !litem.id.equals(ritem.id)) {
                return false;
            }
        }
        return true;
    }
}
