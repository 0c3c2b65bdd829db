// Stand-in for JsBridge (a WebView with Java handlers a page can call), which can't be had here: hands a handler's answer back to the page.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
