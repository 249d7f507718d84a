/*
 * Shows an article whose title and HTML body arrive as "title" and "content" intent extras: the
 * title fills the toolbar and titleTv, and the body is rendered in the WebView. The screen closes
 * when either extra is missing or empty.
 */
package com.drasalor.tdwt.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;

public class ArticleActivity extends BaseActivity {

    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.title_tv)
    TextView titleTv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_article;
    }

    @Override
    public void readExtras(Bundle savedInstanceState) {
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

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            finish();
        } else {
            setToolbar(true, title);
            titleTv.setText(title);
            loadContent(content);
        }
    }

    private void loadContent(String content) {
        WebSettings settings = webView.getSettings();
        // A wide viewport with overview mode lays the page out at its own width, scaled to fit the
        // screen.
        settings.setUseWideViewPort(true);
        // setMixedContentMode exists only from API 21, hence the version guard; older versions
        // keep their default.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        webView.requestFocus();
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // With a null base URL the HTML comes straight from the string, so relative links and
        // images in it have no base to resolve against.
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }
}
