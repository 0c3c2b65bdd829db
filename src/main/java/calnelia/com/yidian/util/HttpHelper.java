/*
 * Builds GET requests by adding the parameters to the URL's query and sends them through
 * HttpUtils, so answers reach the callback on the main thread. The tag on each request lets cancel
 * drop all calls made with it.
 */
package calnelia.com.yidian.util;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;

import calnelia.com.yidian.base.ResponseCallback;

import java.util.Map;

/**
 * GET requests with query parameters on HttpUtils' client, tagged so a screen can cancel its own.
 */
public class HttpHelper {

    public static void request(String url, Map<String, String> params, ResponseCallback<String> callback, Object tag) {
        // Each parameter is added as a query pair on the URL; a null map sends the URL as it is.
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        // The tag is what cancel later matches.
        Request request = new Request.Builder().url(builder.build()).tag(tag).get().build();
        HttpUtils.enqueue(request, callback);
    }

    /**
     * Cancels every queued or running call that carries this tag on the shared client.
     */
    public static void cancel(Object tag) {
        HttpUtils.getClient().cancel(tag);
    }
}
