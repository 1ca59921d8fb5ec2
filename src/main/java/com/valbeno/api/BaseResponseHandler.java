/*
 * Adapts the async HTTP client's byte-level callbacks to a single string callback for subclasses,
 * and gives every failed request the same log line and toast in the context passed to the
 * constructor.
 */
package com.valbeno.api;

import android.content.Context;
import android.util.Log;

import com.common.library.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.io.UnsupportedEncodingException;

/**
 * Hands the response body to onSuccess(String) as UTF-8 text; a failed request is logged and toasted.
 */
public abstract class BaseResponseHandler extends AsyncHttpResponseHandler {
    private static final String TAG = BaseResponseHandler.class.getSimpleName();

    private final Context mContext;

    public BaseResponseHandler(Context context) {
        mContext = context;
    }

    public abstract void onSuccess(String response);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            // A null body is passed on as null rather than decoded. Every Java runtime must
            // support UTF-8, so the checked exception is rethrown unchecked rather than handled.
            onSuccess(responseBody == null ? null : new String(responseBody, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Log.w(TAG, "request failed: " + statusCode, error);
        // The toast reads 网络连接失败 whatever the status code; the code and the cause go only to the
        // log.
        ToastUtils.showToast(mContext, "网络连接失败");
    }
}
