package com.common.library.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Sends GET and POST requests through one shared asynchronous HTTP client.
 */
public class ApiRequest {

    /**
     * Each request gets its own HTTP context over the client's shared one: requests run at the same time, and
     * httpclient keeps the connection in use in the context.
     */
    private static final AsyncHttpClient sClient = new AsyncHttpClient() {
        // The wrapper context keeps each request's own attributes apart, while lookups it lacks
        // fall through to the client's shared context, such as the cookie store.
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
                    responseHandler, context);
        }
    };

    /**
     * Returns at once, and the response reaches responseHandler later. Every instance of this
     * class sends through the one static client.
     */
    public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        sClient.get(url, params, responseHandler);
    }

    /**
     * The same as get, except that params go in the request body.
     */
    public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        sClient.post(url, params, responseHandler);
    }
}
