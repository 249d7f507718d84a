/*
 * Loads the web page whose address arrives in the LONGURL intent extra, but only when that address
 * is http or https. Setup happens in initListeners: the page load, a client that copies the
 * finished page's title into the toolbar, a chrome client that shows a loading indicator until
 * progress reaches 100, and the WebView settings. The back key goes back through page history
 * first, and onDestroy clears the cache.
 */
package com.drasalor.tdwt.activity;

import android.net.Uri;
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

public class LocationLiveActivity extends BaseActivity {


  @BindView(R.id.webview)
  WebView mWebview;
  /**
   * Address read from the intent; null when the extra is absent.
   */
  private String liveUrl;

  @Override
  public int getLayoutId() {
    return R.layout.activity_location_live;
  }

  @Override
  public void readExtras(Bundle bundle) {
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
    this.setToolbar(true, getActivity().getResources().getString(R.string.location_live));
  }

  @Override
  protected void initData() {

  }

  @Override
  protected void initListeners() {
    liveUrl = getIntent().getStringExtra("LONGURL");
    // A missing extra or another scheme skips loading, clients and settings alike, leaving an
    // empty WebView.
    if (liveUrl != null && isWebUrl(liveUrl)) {
      mWebview.loadUrl(liveUrl);
      mWebview.setWebViewClient(new WebViewClient() {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
          return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);
          String title = view.getTitle();
          // Keeps the string-resource title when the page has none.
          if (!TextUtils.isEmpty(title)) {
            setToolbar(true, title);
          }
        }
      });
      mWebview.setWebChromeClient(new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
          super.onProgressChanged(view, newProgress);
          showLoading2("页面加载中...");
          // Shown on every report and hidden only at exactly 100, so a report of 40 leaves it
          // showing.
          if (newProgress == 100) {
            hideLoading2();
          }
        }
      });
      WebSettings mWebSettings = mWebview.getSettings();
      mWebSettings.setUseWideViewPort(true);
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      }
      mWebSettings.setLoadWithOverviewMode(true);
      mWebSettings.setJavaScriptEnabled(true);
      mWebSettings.setGeolocationEnabled(true);
      mWebSettings.setBlockNetworkImage(false);
      mWebSettings.setDomStorageEnabled(true);
      mWebview.requestFocus();
      mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }
  }

  private static boolean isWebUrl(String url) {
    String scheme = Uri.parse(url).getScheme();
    return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key is consumed only when the WebView has history to go back to.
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
    super.onDestroy();
    //在销毁webview之前先清空缓存
    mWebview.clearCache(true);
  }
}
