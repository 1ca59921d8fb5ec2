/*
 * Shows a title-less, animated share sheet for one goods id, with WeChat circle, WeChat friends
 * and QQ targets. A tap on a target first fetches article info for that id through the shared
 * ArticleRequest, passing one of three response handlers built in initView. Each handler parses
 * the JSON reply into ArticleInfoResponse and passes its title, description, content and file path
 * to WxShareUtil or QqEntry, so nothing is shared until the server answers. The id arrives in the
 * arguments bundle set by newInstance and is read in onCreate, before any view exists.
 */
package com.valbeno.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.common.library.dialog.BaseDialogFragment;
import com.common.library.utils.GsonUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.ArticleRequest;
import com.valbeno.api.app.response.ArticleInfoResponse;
import com.valbeno.wxapi.QqEntry;
import com.valbeno.wxapi.WxShareUtil;

/**
 * 分享
 */
public class ShareDialogFragment extends BaseDialogFragment implements  View.OnClickListener {

    /**
     * Created once in initView and reused for every tap; each one forwards the parsed article to a
     * different share target.
     */
    private AsyncHttpResponseHandler mQQActionResponseHandler;
    private AsyncHttpResponseHandler mWxActionResponseHandler;
    private AsyncHttpResponseHandler mWxFriendActionResponseHandler;
    /**
     * Kept as a string: it is parsed to int for each article request and passed unchanged to the
     * share utilities.
     */
    private String mGoodsId;

    /**
     * One request object serves all three buttons; the handler passed with each call decides where
     * the result goes.
     */
    ArticleRequest articleRequest = new ArticleRequest();

    /**
     * Stores the id under goods_id, the key onCreate reads back, so the dialog must be made here
     * for getArguments() to be non-null.
     */
    public static ShareDialogFragment newInstance(String goods_id) {
        ShareDialogFragment dialogFragment = new ShareDialogFragment();
        Bundle args = new Bundle();
        args.putString("goods_id", goods_id);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGoodsId =  getArguments().getString("goods_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog() is non-null here because a dialog fragment builds its dialog in
        // onCreateDialog before onCreateView runs.
        Window window = getDialog().getWindow();
        window.setWindowAnimations(R.style.animate_dialog);

        View view = inflater.inflate(R.layout.dialog_share, container, false);
        initView(view);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Runs on the freshly built dialog, before any content view is set, as
        // requestWindowFeature requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onClick(View view) {

    }

    private void initView(View view) {
        View wxFriendActionView = view.findViewById(R.id.common_share_ll_wechat_friends);
        View wxActionView = view.findViewById(R.id.common_share_ll_wechat_circle);
        View qqActionView = view.findViewById(R.id.common_share_ll_qq_friend);

        // Bound to the WeChat circle view; it matches the friends handler except for the final
        // WxShareUtil argument, 0 here and 1 there.
        mWxActionResponseHandler = new BaseResponseHandler(getActivity()) {
            @Override
            public void onSuccess(String content) {
                ArticleInfoResponse infoResponse = GsonUtils.fromJson(content, ArticleInfoResponse.class);

                // The file address is the fixed host prefix joined with info.file_url; the boolean
                // argument is true for both WeChat targets.
                final WxShareUtil shareTask = new WxShareUtil("http://www.shop.example/"+infoResponse.info.file_url,
                        getActivity(), true, infoResponse.info.title,
                        infoResponse.info.description,infoResponse.info.content, mGoodsId,0);
                shareTask.execute();
            }
        };

        mWxFriendActionResponseHandler = new BaseResponseHandler(getActivity()) {
            @Override
            public void onSuccess(String content) {
                ArticleInfoResponse infoResponse = GsonUtils.fromJson(content, ArticleInfoResponse.class);

                final WxShareUtil shareTask = new WxShareUtil("http://www.shop.example/"+infoResponse.info.file_url,
                        getActivity(), true, infoResponse.info.title,
                        infoResponse.info.description,infoResponse.info.content, mGoodsId,1);
                shareTask.execute();
            }
        };
        mQQActionResponseHandler = new BaseResponseHandler(getActivity()) {
            @Override
            public void onSuccess(String content) {
                // Unlike the WeChat path, the shared link is built from mGoodsId instead of the
                // article, and file_url again forms the last address.
                ArticleInfoResponse infoResponse = GsonUtils.fromJson(content, ArticleInfoResponse.class);
                QqEntry qqEntry = new QqEntry();
                qqEntry.shareToQQ(getActivity(), infoResponse.info.description,
                        "http://www.shop.example/mart.php?id="+mGoodsId,
                        infoResponse.info.title,"示例商城","http://www.shop.example/"+infoResponse.info.file_url);
            }

        };

        //微信分享的点击事件
        View.OnClickListener wxOnclickListener = new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // parseInt throws NumberFormatException unless mGoodsId is a plain integer, so the
                // id given to newInstance must be numeric.
                articleRequest.articleArticleInfo(Integer.parseInt(mGoodsId),mWxActionResponseHandler);
            }
        };

        //微信好友按钮的点击事件
        View.OnClickListener wxFriendOnclickListener = new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                articleRequest.articleArticleInfo(Integer.parseInt(mGoodsId),mWxFriendActionResponseHandler);
            }
        };

        //qq分享的点击事件
        View.OnClickListener qqOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always true here, since this listener is registered only on the QQ view.
                if (view == qqActionView) {
                    articleRequest.articleArticleInfo(Integer.parseInt(mGoodsId),mQQActionResponseHandler);
                }
            }
        };

        // Each view gets its own listener; the fragment's own onClick is attached to none of them.
        wxFriendActionView.setOnClickListener(wxFriendOnclickListener);
        wxActionView.setOnClickListener(wxOnclickListener);
        qqActionView.setOnClickListener(qqOnClickListener);
    }
}
