/*
 * Shows a live position map for the last box the app connected to, and can send that map address
 * to a remote service to get a share link. buildMapUrl reads the stored box id and encrypts the
 * title, avatar address, user name and id into query parameters. It returns the resulting address,
 * or null with a toast when no id is known, and both loadMap and requestShareUrl start from it.
 * loadMap points the WebView at that address only when the id differs from the one last fully
 * loaded. requestShareUrl shows the service's reply in a popup and caches it per id. The lifecycle
 * hooks release the ButterKnife binding and the share popup.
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

import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.activity.MainActivityNew;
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

public class MapFragment extends BaseFragment {
  /**
   * Filled in by bindViews and set to null when onDestroyView unbinds, so loadMap relies on the
   * view being bound.
   */
  @BindView(R.id.webview) WebView mWebview;
  /**
   * Reply text from the link service, valid only for sharedTerminalId.
   */
  private String shareUrl = null;
  private String mapUrl = null;
  private String userName;
  private String title;
  private String userHeadUrl;
  /**
   * Box id last read by buildMapUrl; it keeps its previous value when the stored id is empty.
   */
  private String terminalId;
  private Unbinder unbinder;
  private ShareLocationUrlPopupWindow sharePopup;
  /**
   * Id for which shareUrl was fetched; when it matches the current id, requestShareUrl reuses
   * shareUrl without a network request.
   */
  private String sharedTerminalId;
  /**
   * Id whose map page reached 100 percent progress; loadMap skips reloading while the current id
   * equals it.
   */
  private String loadedTerminalId;

  @Override public int getLayoutId() {
    return R.layout.fragment_map;
  }

  @Override protected void initViews() {

  }

  @Override protected void initListeners() {

  }

  @Override protected void initData() {

  }

  @Override public void initEvents() {
  }

  @Override public void bindViews(View view) {
    unbinder = ButterKnife.bind(this, view);
  }

  @Override public Presenter getPresenter() {
    return null;
  }

  @Override public void onPageResume() {
    super.onPageResume();
  }

  @Override public void onPagePause() {
    super.onPagePause();
  }

  /**
   * 创建分享地图界面url
   *
   * @return url
   */
  public String buildMapUrl() {
    // The stored id replaces terminalId only when it is non-empty, so an earlier value survives an
    // empty read.
    if(!(SpUtils.getString("last_connect_box_id")).equals("")) {
      terminalId = SpUtils.getString("last_connect_box_id");
    }
    if (terminalId != null && !terminalId.equals("")) {
      title = "位置直播";
      userName = terminalId;
      userHeadUrl =
          "http://203.0.113.10/files/avatar/default_head.png";
      try {
        // Each value is encrypted separately with the same key and IV, then appended as its own
        // query parameter.
        mapUrl = "http://live-map.example"
            + "?TITLE="
            + AesUtils.encrypt(title, "YOUR_AES_KEY_16B", "YOUR_AES_IV_16B_")
            + "&User_URL="
            + AesUtils.encrypt(userHeadUrl, "YOUR_AES_KEY_16B", "YOUR_AES_IV_16B_")
            + "&User_name="
            + AesUtils.encrypt(userName, "YOUR_AES_KEY_16B", "YOUR_AES_IV_16B_")
            + "&terminalID="
            + AesUtils.encrypt(terminalId, "YOUR_AES_KEY_16B", "YOUR_AES_IV_16B_");
        // Removes any carriage returns, newlines or other whitespace carried by the encrypted
        // strings, so the query stays as one unbroken string.
        mapUrl = mapUrl.replaceAll("\r|\n|\\s", "");
      } catch (Exception e) {
        e.printStackTrace();
      }

      return mapUrl;
    } else {
      // The toast asks the user to connect a box once before using this feature.
      showToast("请先连接一次盒子,再使用本功能");
      return null;
    }
  }



  /**
   * 将url传入分享界面
   */
  public void requestShareUrl() {
    // buildMapUrl runs again further down for the request parameter, so the address is built twice
    // on a cache miss.
    if (buildMapUrl() != null) {
      // Cache hit: this is the same box as the last successful request, so the stored reply is
      // shown without a network call.
      if (sharedTerminalId != null && sharedTerminalId.equals(terminalId)) {
        showSharePopup(shareUrl);
      } else {
        try {
          OkHttpUtils.get().url("http://api.ft12.com/api.php").addParams("url", buildMapUrl())
              .addParams("apikey", "YOUR_API_KEY").build().execute(new StringCallback() {
            // Hides the app-wide loading indicator and shows the activity's own while the request
            // runs; onAfter hides both. The cast requires the host activity to be MainActivityNew.
            @Override public void onBefore(Request request, int id) {
              MainApp.getInstance().hideLoading();
              ((MainActivityNew) getActivity()).showLoading2("生成链接中...");
            }

            @Override public void onAfter(int id) {
              MainApp.getInstance().hideLoading();
              ((MainActivityNew) getActivity()).hideLoading2();
            }

            // Nothing is cached on failure, so the next call tries again.
            @Override public void onError(Call call, Exception e, int id) {
              showToast("网络出错");
            }

            // Stores the reply together with the id it belongs to, so the next request for the
            // same box skips the network.
            @Override public void onResponse(String response, int id) {
              shareUrl = response;
              sharedTerminalId = terminalId;
              showSharePopup(response);
            }

          });
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Dismisses the popup if one was ever created, so its window is not left attached to the
   * finishing activity.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    //释放PopUpWindow
    if (sharePopup != null) {
      sharePopup.dismiss();
    }
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  /**
   * Creates the popup on first use and reuses it afterwards, passing it the activity's clipboard
   * manager.
   */
  private void showSharePopup(String shareUrl) {
    if (sharePopup == null) {
      sharePopup = new ShareLocationUrlPopupWindow(getActivity(), ((MainActivityNew) getActivity()).clipboardManager);
    }
    sharePopup.show(shareUrl);
  }

  public void loadMap() {
    String url = buildMapUrl();
    // Reloads only when the box id has changed since the last completed load. For example, once id
    // A reaches 100 percent, loadedTerminalId is A, and another call with A does nothing.
    if (url != null && !url.equals("") && !terminalId.equals(loadedTerminalId)) {
      if (ClickUtils.getNetworkType(getActivity()).equals("")) {
        showToast("当前无网络");
      } else {
        mWebview.loadUrl(url);
        mWebview.setWebViewClient(new WebViewClient() {
          @Override public WebResourceResponse shouldInterceptRequest(WebView webView,
              WebResourceRequest webResourceRequest) {
            return super.shouldInterceptRequest(webView, webResourceRequest);
          }

          @Override public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
          }
        });
        mWebview.setWebChromeClient(new WebChromeClient() {
          // Every progress update shows the loading indicator again. At 100 it is hidden and the
          // id is recorded, so an interrupted load leaves loadedTerminalId unchanged and a later
          // call tries again.
          @Override public void onProgressChanged(WebView webView, int i) {
            super.onProgressChanged(webView, i);
            ((MainActivityNew) getActivity()).showLoading2("页面加载中...");
            if (i == 100) {
              ((MainActivityNew) getActivity()).hideLoading2();
              loadedTerminalId = terminalId;
            }
          }
        });
        // Configures the map page: a wide viewport with overview mode to fit the screen, plus
        // JavaScript, geolocation, network images and DOM storage.
        WebSettings mWebSettings = mWebview.getSettings();
        mWebSettings.setUseWideViewPort(true);
        // setMixedContentMode exists only from API 21, hence the SDK check.
        if (Build.VERSION.SDK_INT >= 21) {
          mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //自适应屏幕
        mWebSettings.setLoadWithOverviewMode(true);
        //支持js
        mWebSettings.setJavaScriptEnabled(true);
        //支持地理位置
        mWebSettings.setGeolocationEnabled(true);
        //允许加载网络图片
        mWebSettings.setBlockNetworkImage(false);
        //支持 DOM 存储
        mWebSettings.setDomStorageEnabled(true);
        mWebview.requestFocus();

        // Renders the WebView on a hardware layer.
        mWebview.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
      }
    }
  }
}
