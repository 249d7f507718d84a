/*
 * Shows the last connected box id and a title. A tap on either row builds a long live-view URL
 * whose four query values are each AES-encrypted, then sends it to a URL-shortening web service
 * asynchronously. On a non-empty reply, the share row opens a popup with the short link, while the
 * live row starts LocationLiveActivity with the long URL. initData must fill boxId, title,
 * userName and userHeadUrl before any click, because generateLink reads them. shortUrl and liveUrl
 * carry the results from the network callback to the popup and the intent.
 */
package com.drasalor.tdwt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.util.AesUtils;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.SpUtils;
import com.drasalor.tdwt.view.ShareLocationPopupWindow;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 分享直播链接界面
 */
public class ShareLocationActivity extends BaseActivity {
    @BindView(R.id.location_live_img)
    CircleImageView locationLiveImg;
    @BindView(R.id.box_id_tv)
    TextView boxIdTv;
    @BindView(R.id.main_title_tv)
    TextView mainTitleTv;
    @BindView(R.id.sub_title_tv)
    TextView subTitleTv;
    @BindView(R.id.share_links_linear_layout)
    LinearLayout shareLinksLinearLayout;
    @BindView(R.id.to_live_linear_layout)
    LinearLayout toLiveLinearLayout;

    /**
     * Created on the first successful share and reused afterwards; it is built with the shortUrl
     * of that first call, and later calls only show it again. onDestroy dismisses it.
     */
    private ShareLocationPopupWindow popupWindow;
    /**
     * Response body from the shortening service, stored only when it is non-empty.
     */
    private String shortUrl;
    /**
     * Long live URL; the live path sends this one, not the short link, under the "LONGURL" extra.
     */
    private String liveUrl;
    /**
     * Copied from the box_id_tv text in initData; an empty value blocks both click actions.
     */
    private String boxId;
    private String title;
    private String userName;
    private String userHeadUrl;

    /**
     * shareType "SHARE" leads to the popup and any other value opens the live page. The request
     * completes later on a callback, so this method returns before shortUrl is set. If encryption
     * throws, the exception is only printed and no request or message follows.
     */
    private void generateLink(final String shareType) {
        try {
            // Each of the four values is encrypted separately with the same key and IV, then
            // appended as a query parameter.
            liveUrl =
                    "http://share.example?TITLE="
                            + AesUtils.encrypt(title, "YOUR_AES_KEY", "YOUR_AES_IV")
                            + "&User_URL="
                            + AesUtils.encrypt(userHeadUrl, "YOUR_AES_KEY", "YOUR_AES_IV")
                            + "&User_name="
                            + AesUtils.encrypt(userName, "YOUR_AES_KEY", "YOUR_AES_IV")
                            + "&terminalID="
                            + AesUtils.encrypt(boxId, "YOUR_AES_KEY", "YOUR_AES_IV");

            // Strips carriage returns, newlines and any other whitespace from the encrypted
            // values, so the URL sent as the "url" parameter contains none.
            liveUrl = liveUrl.replaceAll("\r|\n|\\s", "");

            // 请求短链接服务，将直播长链接转换为短链接
            OkHttpUtils.get()
                    .url("http://api.ft12.com/api.php")
                    .addParams("url", liveUrl)
                    .addParams("apikey", "YOUR_API_KEY")
                    .build()
                    .execute(
                            new StringCallback() {
                                @Override
                                public void onResponse(String response, int id) {
                                    // Only an empty body counts as failure; any other body is
                                    // taken as the short link without checking its form.
                                    if (response.equals("")) {
                                        MainApp.getInstance().showMsg("生成链接失败");
                                    } else {
                                        shortUrl = response;
                                        // The match is exact and case-sensitive, so only the
                                        // literal "SHARE" opens the popup.
                                        if (shareType.equals("SHARE")) {
                                            showSharePopup();
                                        } else {
                                            openLiveActivity();
                                        }
                                    }
                                }

                                @Override
                                public void onAfter(int id) {
                                    // Hides the loading dialog that onBefore showed.
                                    hideLoading2();
                                }

                                @Override
                                public void onBefore(Request request, int id) {
                                    showLoading2("生成链接中...");
                                }

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // On a network error shortUrl keeps its previous value and
                                    // nothing is opened.
                                    MainApp.getInstance().showMsg("网络出错");
                                }
                            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSharePopup() {
        if (popupWindow == null) {
            popupWindow = new ShareLocationPopupWindow(this, shortUrl, clipboardManager);
        }
        popupWindow.show();
    }

    private void openLiveActivity() {
        Intent intent = new Intent(getContext(), LocationLiveActivity.class);
        intent.putExtra("LONGURL", liveUrl);
        startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    public void readExtras(Bundle savedInstanceState) {
        // Runs ShareLocationActivity_ViewBinding, which fills the @BindView fields and routes the
        // two row clicks to onClick.
        ButterKnife.bind(this);
    }

    @Override
    public Presenter getPresenter() {
        return null;
    }

    @Override
    public void initListeners() {
    }

    @Override
    protected void initViews() {
        setToolbar(true, getContext().getResources().getString(R.string.mine_box_share));
    }

    @Override
    public void initEvents() {
    }

    @Override
    protected void initData() {
        // Overwrites the layout's text only when a saved box id exists; otherwise boxId takes
        // whatever text box_id_tv already has.
        if (!SpUtils.getString("last_connect_box_id").equals("")) {
            boxIdTv.setText(SpUtils.getString("last_connect_box_id"));
        }
        boxId = boxIdTv.getText().toString();
        title = mainTitleTv.getText().toString();
        // The user name sent in the link is the box id itself.
        userName = boxId;
        userHeadUrl = "http://203.0.113.1/bdlxt//bdlxtUpload/uploadImg/userHeadImg/user/head.png";
    }

    @OnClick({R.id.share_links_linear_layout, R.id.to_live_linear_layout})
    @Override
    public void onClick(View v) {
        // Returns early when ClickUtils.isFastClick(300) reports a quick repeat, so a double tap
        // does not start two shortening requests.
        if (ClickUtils.isFastClick(300)) return;
        super.onClick(v);
        switch (v.getId()) {
            case R.id.share_links_linear_layout:
                if (boxId.equals("")) {
                    MainApp.getInstance().showMsg("请先连接一次盒子,再分享直播链接");
                } else {
                    generateLink("SHARE");
                }
                break;
            case R.id.to_live_linear_layout:
                if (boxId.equals("")) {
                    MainApp.getInstance().showMsg("请先连接一次盒子,再进入直播页面");
                } else {
                    generateLink("LIVE");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (popupWindow != null) popupWindow.dismiss();
    }
}
