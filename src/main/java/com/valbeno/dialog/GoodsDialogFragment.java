/*
 * Searches the goods catalogue when its view is created and lists each result with a thumbnail,
 * name and promotion price. No purchase happens here: the tapped button, tagged with its Goods, is
 * handed to the listener, which can read the item back with getTag(). The host activity must be a
 * BSActivity, used for image loading and as the handlers' context.
 */
package com.valbeno.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.library.dialog.BaseDialogFragment;
import com.common.library.utils.GsonUtils;
import com.common.library.utils.ListUtils;
import com.common.library.utils.ToastUtils;
import com.valbeno.R;
import com.valbeno.activity.BSActivity;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.GoodsRequest;
import com.valbeno.api.app.model.Goods;
import com.valbeno.api.app.response.GoodsListResponse;

import java.util.List;

/**
 * 购买积分: each row's R.id.send_button carries its Goods as the tag and goes to the listener,
 * then the dialog closes.
 */
public class GoodsDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Passed as the num argument of goodsSearch.
     */
    private static final int NUM = 20;

    private final GoodsRequest mGoodsRequest = new GoodsRequest();
    private BSActivity mBsActivity;
    private View.OnClickListener mListener;
    private LinearLayout mGoodsList;

    public static GoodsDialogFragment newInstance() {
        return new GoodsDialogFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a BSActivity.
        mBsActivity = (BSActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BSDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);
        View view = inflater.inflate(R.layout.dialog_goods, container, false);
        mGoodsList = (LinearLayout) view.findViewById(R.id.goods_list);
        // goodsSearch(keyword, num) (otherwise unused) rather than goodsRecommendGoods, whose
        // type is one of hot/new/best/promote: the points goods are found by the keyword "积分".
        mGoodsRequest.goodsSearch("积分", NUM, new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String content) {
                GoodsListResponse response = GsonUtils.fromJson(content, GoodsListResponse.class);
                // Status 0 fills the list; otherwise the server message is toasted and no rows
                // appear.
                if (response.status == 0) {
                    update(response.list);
                } else {
                    ToastUtils.showToast(mBsActivity, response.message);
                }
            }
        });
        return view;
    }

    private void update(List<Goods> goodsList) {
        LayoutInflater inflater = LayoutInflater.from(mBsActivity);
        for (int i = 0; i < ListUtils.getSize(goodsList); i++) {
            Goods goods = goodsList.get(i);
            View row = inflater.inflate(R.layout.dialog_goods_item, mGoodsList, false);
            mBsActivity.displayImage(AppRequest.getImage(goods.goods_thumb), (ImageView) row.findViewById(R.id.goods_image));
            ((TextView) row.findViewById(R.id.goods_name)).setText(goods.goods_name);
            ((TextView) row.findViewById(R.id.goods_price)).setText("￥" + goods.getPromotePrice());
            View button = row.findViewById(R.id.send_button);
            // All buttons share one handler, so the tag is how the listener learns which item was
            // chosen.
            button.setTag(goods);
            button.setOnClickListener(this);
            mGoodsList.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        // No null check is made here, so setOnClickListener must be called before the first tap.
        // The listener runs before dismiss.
        mListener.onClick(v);
        dismiss();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mListener = listener;
    }
}
