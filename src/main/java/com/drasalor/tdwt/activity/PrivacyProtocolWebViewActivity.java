/*
 * Displays the privacy policy page in a WebView and keeps the toolbar and back key in step with
 * it. ButterKnife.bind in readExtras fills mWebview, which initListeners and onKeyDown then use,
 * so binding has to happen before either runs. initListeners loads the page, attaches a client
 * that copies the page title into the toolbar and a chrome client that drives the loading
 * indicator, then configures the settings. The back key walks the WebView history before leaving,
 * and onDestroy clears the WebView cache.
 */
package com.drasalor.tdwt.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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

public class PrivacyProtocolWebViewActivity extends BaseActivity {


    @BindView(R.id.webview)
    WebView mWebview;

    @Override
    public int getLayoutId() {
        return R.layout.activity_privacy_protocol_webview;
    }

    @Override
    public void readExtras(Bundle extras) {
        // Binding here fills mWebview; any hook that touches the WebView before this would see
        // null.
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
        setToolbar(true, "个人信息保护及隐私政策");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        //保护协议
        mWebview.loadUrl("http://www.service.example/tdwt-privacyPolicy");

        mWebview.setWebViewClient(new WebViewClient() {

            /**
             * 代理资源请求
             */
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Returning the default (null) lets the WebView fetch each resource itself; a
                // non-null response here would be used in place of the network load.
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                // A null or empty title keeps the fixed title set in initViews instead of blanking
                // the toolbar.
                if (!TextUtils.isEmpty(title)) {
                    setToolbar(true, title);
                }
            }
        });
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Runs on every progress update: at 5 the indicator is shown and stays up, at 40
                // it is shown and at once hidden, so past 10 it no longer remains visible.
                showLoading2("页面加载中...");
                if (newProgress > 10) {
                    hideLoading2();
                }
            }
        });
        WebSettings webSettings = mWebview.getSettings();

        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        // setMixedContentMode exists only from API 21, hence the version check; the mode lets an
        // https page load http subresources.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setJavaScriptEnabled(true);
        //设置定位
        webSettings.setGeolocationEnabled(true);
        //设置是否WebView是否应该阻止从网络加载图片
        webSettings.setBlockNetworkImage(false);
        //设置是否应支持使用其屏幕缩放控件和手势缩放
        webSettings.setSupportZoom(true);
        //设置是否应使用其内置的缩放机制
        webSettings.setBuiltInZoomControls(true);
        //启用DOM存储
        webSettings.setDomStorageEnabled(true);

        mWebview.requestFocus();
        mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }


    // 监听Back 键按下事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of BACK is consumed, and only while the WebView has history; otherwise
        // the key goes on to the base activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK &&
                    mWebview.canGoBack()) {
                mWebview.goBack();// 返回前一个页面
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing true also removes the cache files on disk; the WebView cache is per application,
        // so other WebViews in the app lose it too.
        mWebview.clearCache(true);
    }

}
