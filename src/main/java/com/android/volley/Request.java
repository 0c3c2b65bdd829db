/*
 * Defines the abstract base for a queued network request: it holds the HTTP method, URL, error
 * listener, retry policy and the flags and timing data used while the request runs. The
 * constructor installs a default retry policy and derives a traffic tag from the URL's host. The
 * queue assigns a sequence number through setSequence, and compareTo uses it to break ties between
 * equal priorities, so it must be set before requests are compared. toString summarises the cancel
 * flag, URL, tag, priority and sequence.
 */
package com.android.volley;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.volley.VolleyLog.MarkerLog;

/**
 * 定义一个网络请求的基类
 */
public abstract class Request<T> implements Comparable<Request<T>> {

    /**
     * 请求队列优先方式
     */
    public enum Priority {
        /**
         * compareTo works on ordinal(), so the declaration order (LOW 0 up to IMMEDIATE 3) is the
         * priority order, and reordering these constants changes queue order.
         */
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    /**
     * 网络请求类型
     */
    private final int method;

    /**
     * 请求地址
     */
    private final String url;

    /**
     * 错误监听
     */
    private final Response.ErrorListener errorListener;

    /**
     * 触发日志
     */
    private final MarkerLog markerLog = MarkerLog.ENABLED ? new MarkerLog() : null;

    /**
     * 请求唯一标识
     */
    private Integer sequence;

    /**
     * 请求队列
     */
    private RequestQueue requestQueue;

    /**
     * 是否应当缓存请求结果
     */
    private boolean shouldCache = true;

    /**
     * 是否已经取消请求
     */
    private boolean canceled = false;

    /**
     * 是否传递过响应的数据
     */
    private boolean responseDelivered = false;

    /**
     * 请求的时间
     */
    private long requestTime = 0;

    /**
     * 最近这次请求的缓存
     */
    private Cache.Entry cacheEntry = null;

    /**
     * The constructor sets a DefaultRetryPolicy, so this is non-null unless setRetryPolicy is
     * later given null.
     */
    private RetryPolicy retryPolicy;

    private final int trafficStatsTag;

    public Request(int method, String url, Response.ErrorListener errorListener) {

        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
        setRetryPolicy(new DefaultRetryPolicy());

        // An empty URL, or one that parses without a host, gives a tag of 0. Otherwise the tag is
        // the host string's hashCode.
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        trafficStatsTag = host == null ? 0 : host.hashCode();
    }

    public int getTrafficStatsTag() {
        return trafficStatsTag;
    }

    public void setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    /**
     * When marker logging is off, only the first call records a time, because requestTime is
     * written only while it is still 0.
     */
    public void addMarker(String tag) {
        if (MarkerLog.ENABLED) {
            markerLog.add(tag, Thread.currentThread().getId());
        } else if (requestTime == 0) {
            requestTime = SystemClock.elapsedRealtime();
        }
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    /**
     * The sequence is the FIFO tie-break in compareTo, and it is unboxed there, so it must be set
     * first.
     */
    public final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 得到请求的cache key ,默认用url
     */
    public String getCacheKey() {
        // Subclasses can override this to cache under a key other than the URL.
        return getUrl();
    }

    public void cancel() {
        // Only the flag is set. In this class it is read only by toString.
        canceled = true;
    }

    public final boolean shouldCache() {
        return shouldCache;
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    @Override
    public int compareTo(Request<T> other) {
        Priority left = this.getPriority();
        Priority right = other.getPriority();

        // High-priority requests are "lesser" so they are sorted to the front.
        // Equal priorities are sorted by sequence number to provide FIFO ordering.
        return left == right ?
                this.sequence - other.sequence :
                right.ordinal() - left.ordinal();
    }

    @Override
    public String toString() {
        // A tag of 255 prints as 0xff.
        String hexString = "0x" + Integer.toHexString(getTrafficStatsTag());
        return (canceled ? "[X] " : "[ ] ") + getUrl() + " " + hexString + " "
                + getPriority() + " " + sequence;
    }
}
