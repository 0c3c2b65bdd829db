// Stand-in for JsBridge (a WebView with Java handlers a page can call), which can't be had here: the handler for calls that name no registered handler; it answers with an empty text.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
