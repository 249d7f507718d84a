/*
 * Shows a live-location map page for the last connected terminal in a WebView and lets the user
 * share a shortened link to it. buildMapUrl takes the box id from saved preferences, encrypts four
 * query values and forms the long URL. loadWebPage loads that URL only when the box id differs
 * from the one whose page finished loading. loadShortUrl sends the long URL to a link-shortening
 * HTTP service and shows the result in a share popup. Both entry points rely on buildMapUrl
 * refreshing boxId first, and both assume the host activity is a MainActivity.
 */
package com.drasalor.tdwt.fragment;

import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.activity.MainActivity;
import com.drasalor.tdwt.base.BaseFragment;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.util.AesUtils;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.SpUtils;
import com.drasalor.tdwt.view.ShareLocationUrlPopupWindow;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

public class MapWebViewFragment extends BaseFragment {
    @BindView(R.id.webview)
    WebView mWebview;
    private Unbinder unbinder;
    /**
     * shortUrl and requestedBoxId form a one-entry cache: the short link returned for
     * requestedBoxId is reused while boxId stays the same.
     */
    private String shortUrl = null;
    private String mapUrl = null;
    private String requestedBoxId;
    private String shareTitle;
    private String userName;
    private String userHeadUrl;
    /**
     * boxId is reassigned from preferences on every buildMapUrl call that finds a saved id;
     * loadedBoxId is set only when a page load reaches 100% progress.
     */
    private String boxId;
    private String loadedBoxId;

    private ShareLocationUrlPopupWindow sharePopup;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_map_webview;
    }

    @Override
    public void bindViews(View view) {
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The popup is created lazily, so it is still null if no link was ever shown.
        if (sharePopup != null) {
            sharePopup.dismiss();
        }
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onSuccess2(String json) {

    }

    @Override
    public Presenter getPresenter() {
        return null;
    }

    //生成URL地址
    public String buildMapUrl() {
        //上次连接的箱子ID非空时，就以上次连接的箱子ID为准
        if (!SpUtils.getString("last_connect_box_id").equals("")) {
            // A saved id always wins over the current boxId; when none is saved, boxId keeps
            // whatever it held before, which starts as null.
            boxId = SpUtils.getString("last_connect_box_id");
        }
        //如果箱子ID为空，给用户友好提示，否则，生成URL地址
        if (boxId != null && !boxId.equals("")) {
            shareTitle = "位置直播";
            userName = boxId;
            userHeadUrl = "http://203.0.113.10/app//appUpload/uploadImg/userHeadImg/10000000000/1546068395726_1234.png";

            // Each value is encrypted with the same key and IV, then every CR, LF and other
            // whitespace character is stripped, so the URL holds no line breaks the encrypted text
            // might contain.
            try {
                //生成构建URL
                mapUrl = "http://location.example?TITLE=" + AesUtils.encrypt(shareTitle, "AES_KEY_16_BYTES", "AES_IV_16_BYTES_") +
                        "&User_URL=" + AesUtils.encrypt(userHeadUrl, "AES_KEY_16_BYTES", "AES_IV_16_BYTES_") +
                        "&User_name=" + AesUtils.encrypt(userName, "AES_KEY_16_BYTES", "AES_IV_16_BYTES_") +
                        "&terminalID=" + AesUtils.encrypt(boxId, "AES_KEY_16_BYTES", "AES_IV_16_BYTES_");

                //去除所有空白字符
                mapUrl = mapUrl.replaceAll("\r|\n|\\s", "");
            } catch (Exception e) {
                // If encryption throws, the trace is printed and the method still returns the
                // mapUrl field as it was before this call, which is null the first time.
                e.printStackTrace();
            }

            return mapUrl;
        } else {
            // No id at all: the user is told to connect a terminal once, and callers receive null.
            showMessage("请先连接一次终端,再使用本功能");
            return null;
        }
    }

    //加载短链接
    public void loadShortUrl() {
        //生成构建URL
        String longUrl = buildMapUrl();

        //空判断
        if (longUrl != null) {
            //判断短链接请求是否已经生成
            if (requestedBoxId != null && requestedBoxId.equals(boxId)) {
                //显示分享URL弹出窗
                showSharePopup(shortUrl);
            } else {
                //通过长链接生成短链接
                try {
                    // Reached only when no link is cached for the boxId that buildMapUrl has just
                    // refreshed. For example, after box A was shortened, a later call with A saved
                    // shows the popup at once, while switching to B makes a new request;
                    // buildMapUrl also runs a second time for the url parameter.
                    OkHttpUtils
                            .get()
                            .url("http://api.ft12.com/api.php")
                            .addParams("url", buildMapUrl())
                            .addParams("apikey", "YOUR_API_KEY")
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onBefore(Request request, int id) {
                                    // These callbacks run around the request and cast the host to
                                    // MainActivity to show and hide its loading indicator.
                                    checkActivityAttached();
                                    ((MainActivity) getActivity()).showLoading2("生成链接中...");
                                }

                                @Override
                                public void onAfter(int id) {
                                    checkActivityAttached();
                                    ((MainActivity) getActivity()).hideLoading2();
                                }

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // On failure the cache is left as it was, so the next call
                                    // tries the request again.
                                    showMessage("网络出错");
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    // The raw response body is taken as the short link and cached
                                    // together with the box id it belongs to.
                                    shortUrl = response;
                                    requestedBoxId = boxId;
                                    showSharePopup(shortUrl);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    //加载网页
    public void loadWebPage() {
        //生成构建URL
        String mapUrl = buildMapUrl();

        //空判断
        if (mapUrl != null && !mapUrl.equals("")) {
            //判断WebView上当前加载的网页是否已被更新
            if (!boxId.equals(loadedBoxId)) {
                //判断网络状态，有网就加载网页，否则，提示不能加载网页
                if (ClickUtils.getNetworkType(getActivity()).equals("")) {
                    // Reached when ClickUtils reports an empty network type, which is treated as
                    // no connection.
                    showMessage("当前无网络");
                } else {
                    // Reached only when the page for this box has not finished loading. Because
                    // loadedBoxId is set only at 100% progress, an interrupted load is retried on
                    // the next call.
                    mWebview.loadUrl(mapUrl);
                    mWebview.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                        }

                        @Override
                        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                            return super.shouldInterceptRequest(view, request);
                        }
                    });
                    mWebview.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                            super.onProgressChanged(view, newProgress);

                            ((MainActivity) getActivity()).showLoading2("页面加载中...");

                            // The loading indicator is shown on every progress update and hidden
                            // only at 100, when the box id is recorded as loaded.
                            if (newProgress == 100) {
                                ((MainActivity) getActivity()).hideLoading2();

                                loadedBoxId = boxId;
                            }

                        }
                    });
                    WebSettings ws = mWebview.getSettings();
                    ws.setUseWideViewPort(true);
                    // setMixedContentMode exists from API 21, so older devices skip it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

                    }
                    ws.setLoadWithOverviewMode(true);
                    ws.setJavaScriptEnabled(true);
                    ws.setGeolocationEnabled(true);
                    ws.setBlockNetworkImage(false);
                    // 开启DOM storage API 功能
                    ws.setDomStorageEnabled(true);
                    mWebview.requestFocus();
                    mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            }
        }

    }

    //显示分享URL弹出框
    private void showSharePopup(String data) {

        if (sharePopup == null) {
            // Built once and reused for later links; it takes MainActivity's clipboard manager, so
            // the host must be a MainActivity.
            sharePopup = new ShareLocationUrlPopupWindow(getActivity(), ((MainActivity) getActivity()).clipboardManager);
        }

        sharePopup.show(data);

    }

    //隐藏分享URL弹出框
    private void hideSharePopup() {
        if (sharePopup != null) {
            sharePopup.hide();
        }
    }

}
