/*
 * Requests the version list or the latest version from the version module. Both calls send
 * app_code fixed to android and no user identity, by GET to the fixed endpoint.
 */
package com.valbeno.api.app;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class VersionRequest extends AppRequest {
    /**
     * 获取app版本列表
     *
     * @param responseHandler
     */
    public void versionList(AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "version");
        params.put("act", "list");
        params.put("app_code", "android");
        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

    /**
     * 获取最新版app
     *
     * @param responseHandler
     */
    public void versionlatest(AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("app", "version");
        // This call differs from versionList only in the act value.
        params.put("act", "latest");
        params.put("app_code", "android");
        get("http://www.shopapp.example/api/app.php", params, responseHandler);
    }

}
