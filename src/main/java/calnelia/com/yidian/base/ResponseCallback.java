package calnelia.com.yidian.base;

import com.squareup.okhttp.Request;

/**
 * Answer of a plain HTTP call (util.HttpUtils / HttpHelper), delivered on the main thread.
 */
public abstract class ResponseCallback<T> {

    public abstract void onResponse(T response);

    public abstract void onError(Request request, Exception e);
}
