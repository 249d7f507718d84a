/*
 * Shows a fixed help page in a WebView. initListeners starts the load, attaches a client and a
 * chrome client, then applies the WebView settings. The chrome client shows a loading indicator
 * until progress passes 10. The back key walks back through the page history before leaving the
 * screen, and onDestroy clears the WebView cache.
 */
package com.drasalor.tdwt.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;

public class HelpCenterActivity extends BaseActivity {


    @BindView(R.id.webview)
    WebView mWebview;


    @Override
    public int getLayoutId() {
        return R.layout.activity_help_center;
    }

    @Override
    public void readExtras(Bundle bundle) {
        // mWebview is null until this call.
        ButterKnife.bind(this);
    }

    @Override
    public Presenter getPresenter() {
        return null;
    }

    @Override
    public void initEvents() {

    }

    @Override
    protected void initViews() {
        this.setToolbar(true, getActivity().getResources().getString(R.string.help_center));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        mWebview.loadUrl("https://help.example/mp/homepage?hid=3");
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Runs on each progress report. The indicator is shown every time and hidden again
                // once progress exceeds 10, so a report of 5 leaves it shown while 30 hides it
                // straight after showing it.
                showLoading2("页面加载中...");
                if (newProgress > 10) {
                    hideLoading2();
                }
            }
        });
        WebSettings mWebSettings = mWebview.getSettings();
        mWebSettings.setUseWideViewPort(true);
        // setMixedContentMode exists only from API 21, so older devices skip it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets the WebView decide which insecure subresources a secure page
            // may still load.
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setGeolocationEnabled(true);
        mWebSettings.setBlockNetworkImage(false);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebview.requestFocus();
        // Renders the WebView on a hardware layer.
        mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back press with page history is consumed; otherwise the default handling runs.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            //Is there another existence WebView history?
            if (mWebview.canGoBack()) {
                //Do local WebView reverts the page, and don't exit the program
                mWebview.goBack();
                //Processing Will only effect onKeyDown method, but not to trigger other key
                return true;
            }
        }
        //To monitor the other key, and no more similar treatment
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // clearCache(true) removes disk files as well as the memory cache; it runs after
        // super.onDestroy.
        super.onDestroy();
        //在销毁webview之前先清空缓存
        mWebview.clearCache(true);
    }
}
