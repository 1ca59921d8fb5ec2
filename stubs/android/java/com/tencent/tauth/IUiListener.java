/*
 * Stand-in for com.tencent.tauth.IUiListener of the QQ open SDK, which no registry here serves. Written from its
 * callers (QqEntry, QQShareEngine). Tencent and UserInfo answer it on the main thread.
 */
package com.tencent.tauth;

public interface IUiListener {

    /** The answer, an org.json.JSONObject. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
