/*
 * Loads the gift list when its view is created and adds one row per gift, each with an image, a
 * name, a points price and a give button. Tapping give sends that gift to the receiver and guide
 * ids taken from the arguments and toasts the server's reply. The dialog stays open after a gift
 * is given. The host activity must be a BSActivity, which supplies the image loader and the
 * context for the handlers and toasts.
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
import com.valbeno.api.BaseResponse;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.GiftRequest;
import com.valbeno.api.app.model.Gift;
import com.valbeno.api.app.response.GiftListResponse;

import java.util.List;

/**
 * 送礼物: tapping a gift gives it to the guide. The 购买积分 button (R.id.point_button) goes to the
 * listener, then the dialog closes.
 */
public class GiftsDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * One request object serves both the list load and every give call.
     */
    private final GiftRequest mGiftRequest = new GiftRequest();
    private BSActivity mBsActivity;
    private View.OnClickListener mListener;
    private LinearLayout mGiftList;
    /**
     * Receiver user id and guide id, copied from the arguments in onAttach so that give() can read
     * them.
     */
    private int mToUserId;
    private int mGoodsGuideId;

    public static GiftsDialogFragment newInstance(int toUserId, int goodsGuideId) {
        GiftsDialogFragment fragment = new GiftsDialogFragment();
        Bundle args = new Bundle();
        args.putInt("to_user_id", toUserId);
        args.putInt("goods_guide_id", goodsGuideId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a BSActivity.
        mBsActivity = (BSActivity) activity;
        mToUserId = getArguments().getInt("to_user_id");
        mGoodsGuideId = getArguments().getInt("goods_guide_id");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BSDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);
        View view = inflater.inflate(R.layout.dialog_gifts, container, false);
        mGiftList = (LinearLayout) view.findViewById(R.id.gift_list);
        view.findViewById(R.id.point_button).setOnClickListener(this);
        // The request starts in onCreateView, so the rows are added only when the response
        // arrives, after the empty view is already shown.
        mGiftRequest.giftGiftList(new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String content) {
                GiftListResponse response = GsonUtils.fromJson(content, GiftListResponse.class);
                // Status 0 fills the list; any other status only toasts the server message and
                // leaves the list empty.
                if (response.status == 0) {
                    update(response.list);
                } else {
                    ToastUtils.showToast(mBsActivity, response.message);
                }
            }
        });
        return view;
    }

    private void update(List<Gift> gifts) {
        LayoutInflater inflater = LayoutInflater.from(mBsActivity);
        for (int i = 0; i < ListUtils.getSize(gifts); i++) {
            // Declared final so that the click listener below captures this row's gift.
            final Gift gift = gifts.get(i);
            // The row is inflated with mGiftList as parent only for its layout params; addView
            // below attaches it.
            View row = inflater.inflate(R.layout.dialog_gifts_item, mGiftList, false);
            mBsActivity.displayImage(AppRequest.getImage(gift.gimg), (ImageView) row.findViewById(R.id.gift_image));
            ((TextView) row.findViewById(R.id.gift_name)).setText(gift.gname);
            ((TextView) row.findViewById(R.id.gift_fee)).setText(gift.gfee + "积分");
            row.findViewById(R.id.give_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    give(gift);
                }
            });
            mGiftList.addView(row);
        }
    }

    private void give(Gift gift) {
        // Each tap sends its own request with the gift's gid. The reply's message is toasted
        // whatever its status.
        mGiftRequest.giftGiftGive(mToUserId, gift.gid, mGoodsGuideId, new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String content) {
                BaseResponse response = GsonUtils.fromJson(content, BaseResponse.class);
                ToastUtils.showToast(mBsActivity, response.message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The listener is called without a null check, so setOnClickListener must be called before
        // point_button is tapped. It runs before dismiss.
        mListener.onClick(v);
        dismiss();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mListener = listener;
    }
}
