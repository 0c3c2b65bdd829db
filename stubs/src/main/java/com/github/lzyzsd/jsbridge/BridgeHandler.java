// Stand-in for JsBridge (a WebView with Java handlers a page can call), which can't be had here: a Java handler the page calls by name.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
