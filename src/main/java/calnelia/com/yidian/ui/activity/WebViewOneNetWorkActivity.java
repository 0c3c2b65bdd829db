/*
 * Hosts a bridge web view for a payment page and closes with RESULT_OK once the page reports
 * completion. loadData reads the URL and an optional title from the intent. loadPage loads the URL
 * and registers the initCmbSignNetPay handler, which writes payStatus. initSwipeBack installs the
 * URL hook and the chrome client. payStatus is shared by that handler, the action bar's return
 * click and onKeyDown, and the last two read it to choose between navigating back and finishing,
 * while onShouldOverrideUrlLoading throttles repeated loads with lastClickTime, hands keyboard
 * URLs to CMBKeyboardFunc and finishes on the payment return URL.
 */
package calnelia.com.yidian.ui.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cmb.pb.util.CMBKeyboardFunc;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.github.lzyzsd.jsbridge.OnShouldOverrideUrlLoading;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.LogUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts a bridge web page for a payment flow. payStatus is set by the page through the bridge and
 * decides whether back and the action bar's return click close this page with RESULT_OK.
 */
public class WebViewOneNetWorkActivity extends BaseActivity implements OnShouldOverrideUrlLoading {

    NewActionBar actionBar;
    BridgeWebView webView;
    /**
     * Only the value 2 is checked anywhere. It makes back and the return click close with RESULT_OK
     * instead of navigating back.
     */
    private int payStatus = 0; //支付状态
    /**
     * Title taken from the intent; when non-empty it replaces any title the page reports.
     */
    private String pageTitle;
    /**
     * Time in milliseconds of the last URL that passed the throttle; the starting value of 0 lets
     * the first URL through.
     */
    private long lastClickTime = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view_new;
    }

    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.webview_actionbar);
        webView = (BridgeWebView) findViewById(R.id.webview_webview);
    }

    @Override
    public void initListeners() {
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View v) {

            }

            @Override
            public void onCenterImgClick(View v) {

            }

            @Override
            public void onRightBtnClick(View v) {

            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onSubTitleClick(View v) {

            }

            @Override
            public void onReturnClick(View v) {
                // Unlike the hardware back key in onKeyDown, the other branch here does not walk
                // the web view's history; it calls onBackPressed directly.
                if (payStatus == 2) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    onBackPressed();
                }
            }
        });
        initSwipeBack();
    }

    @Override
    public void loadData() {
        String url = getIntent().getStringExtra("key_url_banner");
        // pageTitle may be null here, which onReceivedTitle treats the same as empty.
        pageTitle = getIntent().getStringExtra("key_url_title");
        if (TextUtils.isEmpty(url)) {//为空的话，直接关闭页面finish
            finish();
            return;
        }
        loadPage(url);

    }

    private void loadPage(String url) {
        webView.loadUrl(url);
        String JS_NAME = "CMBMerchantJSBridge";
        webView.setCustom(JS_NAME);
        webView.registerHandler("initCmbSignNetPay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // A missing or non-numeric pay_status, or data that is not a JSON object, throws
                // JSONException and leaves payStatus at its previous value; nothing is sent back
                // through function.
                try {
                    org.json.JSONObject json = new org.json.JSONObject(data);
                    // JSONObject.getInt also accepts a numeric string, so the page may send either
                    // 2 or "2".
                    payStatus = json.getInt("pay_status");
                    LogUtils.logDebug("**" + payStatus);
                } catch (JSONException e) {
                    LogUtils.logDebug("****");
                }
            }
        });
    }

    private void initSwipeBack() {
        // URL loads are routed to onShouldOverrideUrlLoading(WebView, String) below, which throttles taps and intercepts
        // the keyboard and return URLs.
        webView.setOnShouldOverrideUrlLoading(this);
        webView.setDefaultHandler(new DefaultHandler());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (actionBar != null) {
                    // pageTitle takes priority over the page's own title; an empty page title
                    // leaves the bar's current title unchanged.
                    if (!TextUtils.isEmpty(pageTitle)) {
                        actionBar.setTitle(pageTitle);
                    } else {
                        //只有meta标签中有title是才进行页面设置
                        if (!TextUtils.isEmpty(title)) {
                            actionBar.setTitle(title);
                        }
                    }

                }
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);

            }
        });


    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //重写返回键，网页可后退时返回上一页
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView.canGoBack() || payStatus == 2)) {
            //支付状态为2时直接关闭页面，否则网页后退
            if (payStatus == 2) {
                setResult(RESULT_OK);
                finish();
            } else {
                webView.goBack();
            }
            return true;
        }
        // Other keys, and back with no web history while payStatus is not 2, fall through to the
        // superclass handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Among non-empty URLs, any that arrives within 1000 ms of the last accepted one is swallowed
     * by returning true, except the payment return URL. Loads at 0 ms and 800 ms: the second is
     * blocked. A load at 1200 ms passes. lastClickTime moves only when a URL passes.
     */
    @Override
    public boolean onShouldOverrideUrlLoading(WebView view, String url) {
        /**
         * 屏蔽快速点击
         */
        long current = new Date().getTime();
        // A null or empty URL skips every check and reaches return false.
        if (!TextUtils.isEmpty(url)) {
            // The payment return URL bypasses the 1000 ms window, so a completed payment is not
            // swallowed by the throttle.
            if (current - lastClickTime <= 1000 && !url.startsWith("http://clinic.example")) {
                return true;
            }
            // Only URLs that pass the window move the timestamp, so a run of rejected taps does
            // not extend the block.
            lastClickTime = current;
            if (url.startsWith("http://cmbls/cmbKeyboard")) {
                CMBKeyboardFunc kbfunc = new CMBKeyboardFunc(
                        WebViewOneNetWorkActivity.this);
                // If HandleUrlCall returns false, the recursive call sees lastClickTime just set
                // to the same instant, falls inside the window and returns true.
                return kbfunc.HandleUrlCall(webView, url) ? true : onShouldOverrideUrlLoading(
                        view, url);
            }
            /**
             * 支付完成后返回应用页面
             */
            if (url.startsWith("http://clinic.example")) {
                // Finishing here hands RESULT_OK to the caller, just as a payStatus of 2 does on
                // back or return.
                setResult(RESULT_OK);
                finish();
                return true;
            }
        }
        // Returning false leaves the load to the web view.
        return false;
    }

    @Override
    public void onPageFinished(WebView webView, String s) {

    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {

    }

    @Override
    public void onReceivedError(WebView webView, int i, String s, String s1) {

    }
}
