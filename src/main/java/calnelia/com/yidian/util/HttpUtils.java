/*
 * Owns one lazily built OkHttp client with fixed timeouts and sends form posts through it
 * asynchronously. Every request, including HttpHelper's GETs, goes through enqueue. Each
 * completion becomes exactly one callback, posted to the main looper: onResponse with the body
 * text for a successful status, or onError for a network failure, a non-success status or a failed
 * body read.
 */
package calnelia.com.yidian.util;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import calnelia.com.yidian.base.ResponseCallback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The app's HTTP client (OkHttp 2): asynchronous posts whose answer or failure reaches the
 * ResponseCallback on the main thread.
 */
public class HttpUtils {

    /**
     * Posts are sent as URL-encoded forms in UTF-8.
     */
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    private static OkHttpClient client;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized, so the first callers from different threads share a single client: 15 seconds
     * to connect, 30 seconds for reads and writes.
     */
    static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
            client.setConnectTimeout(15, TimeUnit.SECONDS);
            client.setReadTimeout(30, TimeUnit.SECONDS);
            client.setWriteTimeout(30, TimeUnit.SECONDS);
        }
        return client;
    }

    /**
     * Posts the body as it is (ApiRequests.encodeParams gives it already URL-encoded).
     */
    public static void post(String url, String body, ResponseCallback<String> callback) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(FORM, body)).build();
        enqueue(request, callback);
    }

    /**
     * Posts the parameters as a form.
     */
    public static void post(String url, Map<String, String> params, ResponseCallback<String> callback) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        // an empty form can't be built by OkHttp
        RequestBody body = params.isEmpty() ? RequestBody.create(FORM, "") : form.build();
        Request request = new Request.Builder().url(url).post(body).build();
        enqueue(request, callback);
    }

    static void enqueue(Request request, final ResponseCallback<String> callback) {
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Request request, final IOException e) {
                LogUtils.logError("http failed: " + request.urlString());
                deliverError(callback, request, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // A non-success status closes the body and is turned into an IOException with
                    // the status code, so the catch below reports it like a network failure.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("http " + response.code());
                    }
                    // The body is read here on OkHttp's background thread, before posting, so the
                    // main thread only gets the finished string.
                    final String body = response.body().string();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body);
                        }
                    });
                } catch (IOException e) {
                    deliverError(callback, response.request(), e);
                }
            }
        });
    }

    /**
     * Posts onError to the main thread with the request that failed and its exception.
     */
    private static void deliverError(final ResponseCallback<String> callback, final Request request, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }
}
