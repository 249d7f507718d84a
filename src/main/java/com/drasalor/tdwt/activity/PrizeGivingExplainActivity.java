/*
 * Shows a page whose address arrives in the intent extra "url", with a fixed title, a loading
 * indicator and back-key navigation through the WebView history. ButterKnife.bind in readExtras
 * must fill mWebview before initListeners and onKeyDown use it. When the extra is missing or empty
 * nothing is loaded and neither the clients nor the settings are applied, leaving an empty
 * WebView. onDestroy clears the WebView cache.
 */
package com.drasalor.tdwt.activity;

import android.os.Build;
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

public class PrizeGivingExplainActivity extends BaseActivity {

    /**
     * Set from the intent in initListeners; null when the starting intent has no "url" extra.
     */
    private String url;

    @BindView(R.id.webview)
    WebView mWebview;

    @Override
    public int getLayoutId() {
        return R.layout.activity_help_center;
    }

    @Override
    public void readExtras(Bundle extras) {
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
        setToolbar(true, getActivity().getResources().getString(R.string.activity_explain));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        url = getIntent().getStringExtra("url");
        // The null test comes first, so a missing extra short-circuits before equals could be
        // called on null.
        if (url != null && !url.equals("")) {
            mWebview.loadUrl(url);

            mWebview.setWebViewClient(new WebViewClient() {

                /**
                 * 代理资源请求
                 */
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    return super.shouldInterceptRequest(view, request);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Only the default behavior runs; the toolbar keeps the title from initViews
                    // rather than taking the page title.
                    super.onPageFinished(view, url);
                }
            });
            mWebview.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);

                    // Shows the indicator on each progress update and hides it again once progress
                    // passes 10, so 8 leaves it shown while 60 shows and then hides it.
                    showLoading2("页面加载中...");
                    if (newProgress > 10) {
                        hideLoading2();
                    }
                }
            });
            WebSettings webSettings = mWebview.getSettings();

            webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
            // setMixedContentMode does not exist below API 21, hence the guard; the mode lets an
            // https page pull in http content.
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
    }


    // 监听Back 键按下事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK &&
                    mWebview.canGoBack()) {
                // Consumes the key only when there is a previous page; with no history the key
                // falls through to the base activity.
                mWebview.goBack();// 返回前一个页面
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing true deletes disk files too; the WebView cache is per application, so other
        // WebViews lose their cache as well.
        mWebview.clearCache(true);
    }

}
