// Stand-in for JsBridge (a WebView with Java handlers a page can call), which can't be had here: a WebView that loads pages, reports its loads, and routes the page's calls to the registered handlers.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private OnShouldOverrideUrlLoading loadListener;

    @SuppressLint("SetJavaScriptEnabled")
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return loadListener != null && loadListener.onShouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (loadListener != null) {
                    loadListener.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (loadListener != null) {
                    loadListener.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (loadListener != null) {
                    loadListener.onReceivedError(view, errorCode, description, failingUrl);
                }
            }
        });
    }

    /** Names the object the page calls: window.<name>.callHandler(handlerName, data, callbackName). */
    @SuppressLint("JavascriptInterface")
    public void setCustom(String jsObjectName) {
        addJavascriptInterface(new PageBridge(), jsObjectName);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    public void setOnShouldOverrideUrlLoading(OnShouldOverrideUrlLoading listener) {
        this.loadListener = listener;
    }

    private class PageBridge {
        @JavascriptInterface
        public void callHandler(final String handlerName, final String data, final String callbackName) {
            // The page calls in on a WebView thread; handlers run on the main thread.
            post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = handlers.containsKey(handlerName)
                            ? handlers.get(handlerName) : defaultHandler;
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String answer) {
                            if (callbackName != null && !callbackName.isEmpty()) {
                                // The answer goes straight to the page function the call named, as
                                // one quoted string. JsBridge instead sends a JSON message with a
                                // response id through its injected script.
                                evaluateJavascript(callbackName + "(" + org.json.JSONObject.quote(answer) + ")", null);
                            }
                        }
                    });
                }
            });
        }
    }
}
