/*
 * Loads the URL from "key_url_banner" into a YdWebView set up by appContext, and closes at once if
 * that URL is empty or missing. The action bar title is the "key_url_title" extra when one is
 * given; otherwise it is the title reported by the page. The back key and onBackPressed first step
 * back through web history and leave the screen only when there is none.
 */
package calnelia.com.yidian.ui.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.YdWebView;

public class WebViewActivity extends BaseActivity {

    NewActionBar actionBar;
    YdWebView webView;
    /**
     * Set in loadData. When it is null or empty, the pages' own titles are shown instead.
     */
    private String titleOverride;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.webview_actionbar);
        webView = (YdWebView) findViewById(R.id.webview_webview);
    }

    @Override
    public void initListeners() {
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View view) {

            }

            @Override
            public void onCenterImgClick(View view) {

            }

            @Override
            public void onRightBtnClick(View view) {

            }

            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onSubTitleClick(View view) {

            }

            // The return click closes the screen directly, without stepping back through web
            // history.
            @Override
            public void onReturnClick(View view) {
                finish();
            }
        });
        WebChromeClient client = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (actionBar != null) {
                    if (!TextUtils.isEmpty(titleOverride)) {
                        actionBar.setTitle(titleOverride);
                    } else if (!TextUtils.isEmpty(title)) {
                        actionBar.setTitle(title);
                    }
                }
            }
        };
        appContext.configureWebView(webView);
        // The title handler works only after this client is set on the view.
        webView.setWebChromeClient(client);
    }

    @Override
    public void loadData() {
        String url = getIntent().getStringExtra("key_url_banner");
        titleOverride = getIntent().getStringExtra("key_url_title");
        if (TextUtils.isEmpty(url)) {
            finish();
            // The return prevents loadUrl from running on a screen that is already finishing.
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so onBackPressed is not reached while there is web
        // history; otherwise the key goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Repeats the history check for back requests that do not come through onKeyDown.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
