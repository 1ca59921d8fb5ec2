package com.valbeno.wxapi;

import android.content.Context;
import android.widget.Toast;

import standin.wechat.WeChatStandIn;

/**
 * Shares an article to WeChat (scene 1 a chat with friends, 0 the moments timeline, as ShareDialogFragment
 * passes them), through the WeChat stand-in.
 */
public class WxShareUtil {

    private final String mImageUrl;
    private final Context mContext;
    private final String mTitle;
    private final String mDescription;
    private final String mContent;
    private final String mArticleId;
    private final int mScene;

    /**
     * flag: its meaning is not known from the callers, which always pass true; unused.
     */
    public WxShareUtil(String imageUrl, Context context, boolean flag, String title, String description,
            String content, String articleId, int scene) {
        mImageUrl = imageUrl;
        mContext = context;
        mTitle = title;
        mDescription = description;
        mContent = content;
        mArticleId = articleId;
        mScene = scene;
    }

    /**
     * The scene is passed on unchanged, so the caller alone decides between chat and timeline.
     */
    public void execute() {
        boolean sent = WeChatStandIn.share(mScene, mTitle, mDescription, mContent, mImageUrl, mArticleId);
        // 1 shared, 0 not shared.
        ConstUtil.wxShareState = sent ? 1 : 0;
        if (!sent) {
            Toast.makeText(mContext, "未安装微信", Toast.LENGTH_SHORT).show();
        }
    }
}
