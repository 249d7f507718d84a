/*
 * Shows the signed-in user's profile and handles binding and unbinding of WeChat and Weibo
 * accounts, plus logout. Every server call goes through the UserApiPresenter. Its outcome comes
 * back through onSuccess2, showResult or onFailure2, which switch on the request URL to decide the
 * next step. Most actions end by asking for the user info again; showResult then stores the
 * returned User in GlobalParams and preferences and redraws the screen through initLoadingDialog.
 * GlobalParams.isLogin and GlobalParams.user are shared with the rest of the app, and this screen
 * clears them on logout or on any failed request.
 */
package com.drasalor.tdwt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.callback2.PointStatusCallback;
import com.drasalor.tdwt.constant.Constant;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.presenter.UserApiPresenter;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.SpUtils;
import com.drasalor.tdwt.util.TimeUtils;
import com.drasalor.tdwt.entity.User;
import com.drasalor.tdwt.entity.WechatAccessToken;
import com.drasalor.tdwt.websocket.WebSocketManage;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The PointStatusCallback overrides at the bottom receive the presenter's replies. UI updates and
 * follow-up requests inside them are posted with runOnUiThread rather than run directly.
 */
public class UserInfoActivity extends BaseActivity implements PointStatusCallback {

    @BindView(R.id.user_head_img)
    ImageView userHeadImg;
    @BindView(R.id.user_name_tv)
    TextView userNameTv;
    @BindView(R.id.user_bean_tv)
    TextView userBeanTv;
    @BindView(R.id.user_phone_tv)
    TextView userPhoneTv;
    @BindView(R.id.user_terminal_tv)
    TextView userTerminalTv;
    @BindView(R.id.user_bind_wechat_tv)
    TextView useBindWechatTv;
    @BindView(R.id.user_bind_blog_tv)
    TextView userBindBlogTv;
    @BindView(R.id.user_bind_email_tv)
    TextView userBindEmailTv;
    @BindView(R.id.login_out_btn)
    Button loginOutBtn;
    @BindView(R.id.month_combo_img)
    ImageView monthComboImg;
    @BindView(R.id.month_combo_time)
    TextView monthComboTime;
    @BindView(R.id.month_combo_layout)
    LinearLayout monthComboLayout;
    @BindView(R.id.swipe_re_fresh_layout)
    SwipeRefreshLayout swipeReFreshLayout;
    /**
     * Bound to the toolbar's title_text_btn. initViews gives it the recharge-record label and
     * makes it visible, and a click opens RechargeRecordActivity.
     */
    @BindView(R.id.title_text_btn)
    TextView rechargeRecord;


    private UserApiPresenter presenter;
    //微信登录后授权码
    public static String wechatAuthCode;
    @Override
    public int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    public void readExtras(Bundle state) {
        // The @BindView fields stay null until this binding has run, so no view may be touched
        // before readExtras.
        ButterKnife.bind(this);
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void initEvents() {
        // onResume, the refresh listener and every click handler dereference presenter, so it has
        // to be created before any of them runs.
        presenter = new UserApiPresenter();
    }

    @Override
    protected void initViews() {
        setToolbar(true, "用户信息");
        rechargeRecord.setText(R.string.recharge_record);
        rechargeRecord.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        initLoadingDialog();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The code is copied and the static field cleared before the request, so each WeChat
        // authorization code is exchanged for an access token only once, even if the activity
        // resumes again. The token reply arrives in showResult under the WeChat access-token URL.
        String tempCode = wechatAuthCode;
        if (tempCode != null && !TextUtils.isEmpty(tempCode)){
            wechatAuthCode = null;
            // The user-info request that follows runs on every resume, whether or not a code was
            // pending, so the screen is refreshed each time it comes back into view.
            presenter.bindWechatWithSecret("https://api.weixin.qq.com/sns/oauth2/access_token", tempCode);
        }
        //刷新用户信息界面
        presenter.requestPlain("http://api.service.example/User/info", SpUtils.getString(Constant.UserInfo.authorization));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Weibo SSO flow started in initClipboard returns through this result. ssoHandler
        // stays null until that flow has been started, so results that arrive before then are not
        // forwarded.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Renders the cached GlobalParams.user into the views and installs the pull-to-refresh
     * listener. It runs at start-up and again after each fresh user-info reply. When not logged
     * in, it only finishes the activity.
     */
    private void initLoadingDialog() {
        if (GlobalParams.isLogin) {
            User user;
            // With no cached user, finish() is called, but the method still fills the views from
            // an empty User before the activity closes.
            if (GlobalParams.user == null) {
                user = new User();
                finish();
            } else {
                user = GlobalParams.user;
            }
            swipeReFreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary),
                    getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorPrimary));
            // A pull re-requests the user info, and showResult stops the spinner when the reply
            // arrives.
            swipeReFreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    presenter.requestPlain("http://api.service.example/User/info", SpUtils.getString(Constant.UserInfo.authorization));
                }
            });
            userNameTv.setText(user.getName());
            userBeanTv.setText(String.valueOf(user.getStarBeans()));
            userPhoneTv.setText(user.getAccount());
            // A null terminal address or email shows the not-bound label; the two boolean flags
            // choose between the bound and not-bound labels.
            userTerminalTv.setText(user.getTerminalAddr() == null ? "未绑定" : user.getTerminalAddr());
            useBindWechatTv.setText(user.getBindWechat() ? "已绑定" : "未绑定");
            userBindBlogTv.setText(user.getBindMicroblog() ? "已绑定" : "未绑定");
            userBindEmailTv.setText(user.getEmail() == null ? "未绑定" : user.getEmail());
                // The monthly package row is shown only while the service end time is greater than
                // the current-time string parsed as a long; an end time equal to now hides it. The
                // label is the first ten characters of the formatted end time followed by the
                // expiry suffix.
                if (user.getBdServiceEndTime() > Long.parseLong(TimeUtils.getCurrentTimeMillis())) {
                    monthComboLayout.setVisibility(View.VISIBLE);
                    monthComboTime.setText(TimeUtils.formatTime(String.valueOf(user.getBdServiceEndTime()), null).substring(0, 10) + " 到期");
                } else {
                    monthComboLayout.setVisibility(View.GONE);
                }
        } else {
            finish();
        }
    }

    /**
     * Kept as a field so onActivityResult can hand the SSO result back to the same handler that
     * started the authorization.
     */
    private SsoHandler ssoHandler;

    /**
     * 初始化授权
     */
    private void initClipboard() {
        //初始化新浪微博
        WbSdk.install(this, new AuthInfo(UserInfoActivity.this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com", ""));
        // initClipboard configures the Weibo SDK and starts an SSO authorization. The outcome
        // comes back through onActivityResult into the listener below.
        ssoHandler = new SsoHandler(this);
        ssoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken token) {
                // On success the token, the local time of this refresh and the token's expiry are
                // kept in preferences. The token is then sent to the server, where onSuccess2
                // reacts to the access-token URL by refreshing the user info, and finally the
                // Weibo profile is fetched.
                SpUtils.putValue(MainApp.getInstance(), "sina_blog_token", token.getToken());
                SpUtils.putValue(MainApp.getInstance(), "sina_blog_token_last_refresh_time", TimeUtils.getCurrentTime());
                SpUtils.putValue(MainApp.getInstance(), "sina_blog_token_expire_time", String.valueOf(token.getExpiresTime()));
                presenter.bindWechatToken("http://api.service.example/api/sina/accessToken/add", GlobalParams.user.getAuthCode() ,token.getToken());
                fetchWeiboUserInfo(token.getToken(), token.getUid());
            }

            @Override
            public void cancel() {
                showToast("取消授权");
            }

            @Override
            public void onFailure(WbConnectErrorMessage errorMessage) {
                showToast("授权失败");
            }
        });
    }

    /**
     * Calls the Weibo user-show endpoint with the given token and uid, and stores the returned
     * name and profile image URL through SpUtils.saveWeiboUserInfo.
     */
    public void fetchWeiboUserInfo(String access_token, String uid) {
        String url = "https://api.weibo.com/2/users/show.json?access_token=" + access_token + "&uid=" + uid;
        OkHttpUtils.get().url(url).build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int i) throws Exception {
                Log.i("InfoMessage", "parseNetworkResponse");
                // The body is read once here. If it is not JSON or lacks either key, the error is
                // only logged and nothing is saved.
                String str = response.body().string();
                try {
                    JSONObject data = new JSONObject(str);
                    SpUtils.saveWeiboUserInfo(data.getString("name"), data.getString("profile_image_url"));

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("InfoMessage", e.toString());
                }

                // The returned value reaches onResponse, which ignores it, so all the useful work
                // happens in parseNetworkResponse.
                return response.body();
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                // Network errors are only logged: the user sees no message, and the token upload
                // already sent in onSuccess is not affected.
                Log.i("InfoMessage", e.toString());

            }

            @Override
            public void onResponse(Object o, int i) {
            }
        });
    }

    @Override
    @OnClick({R.id.login_out_btn, R.id.bing_phone_layout, R.id.bing_terminal_layout, R.id.bing_wechat_layout, R.id.bing_blog_layout, R.id.bing_email_layout, R.id.title_text_btn})
    public void onClick(View v) {
        super.onClick(v);
        // When ClickUtils.isFastClick(300) reports a fast click, the click is dropped. This check
        // comes on top of the debouncing listener attached by the generated binding.
        if (ClickUtils.isFastClick(300)) {
            return;
        }
        switch (v.getId()) {
            //绑定手机号
            case R.id.bing_phone_layout:
                // The phone and terminal rows are wired for clicks, but both cases do nothing.
                break;
            //绑定终端机
            case R.id.bing_terminal_layout:
                break;
            //绑定微信
            case R.id.bing_wechat_layout:
                // A bound account gets a confirmation dialog that unbinds it on the server, and
                // onSuccess2 then refreshes the user info. An unbound account starts WeChat
                // authorization, which needs MainApp.api to be set and the WeChat app to be
                // installed.
                if (GlobalParams.isLogin && GlobalParams.user != null) {
                    if (GlobalParams.user.getBindWechat()) {
                        showWarnCancelDialog("是否解除绑定微信？", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                presenter.unbindWechat("http://api.service.example/wx/api/app/unbind", GlobalParams.user.getAuthCode());
                                dismissWarnCancelDialog();
                            }
                        });
                    } else {
                        if (MainApp.api == null || !MainApp.api.isWXAppInstalled()) {
                            MainApp.getInstance().showMsg("未安装微信");
                        } else {
                            // Asks for the user-info scope. onResume later exchanges whatever code
                            // is then in wechatAuthCode for an access token.
                            final SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo_test";
                            MainApp.api.sendReq(req);
                        }
                    }
                }
                break;
            //绑定微博
            case R.id.bing_blog_layout:
                if (GlobalParams.isLogin && GlobalParams.user != null) {
                    if (GlobalParams.user.getBindMicroblog()) {
                        showWarnCancelDialog("是否解除绑定微博？", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Unbinding Weibo reuses the token-upload endpoint with an empty
                                // token, then clears the locally stored token, refresh time,
                                // expiry and profile. The server reply triggers a user-info
                                // refresh in onSuccess2.
                                presenter.bindWechatToken("http://api.service.example/api/sina/accessToken/add", GlobalParams.user.getAuthCode(), "");
                                SpUtils.putValue(MainApp.getInstance(), "sina_blog_token", "");
                                SpUtils.putValue(MainApp.getInstance(), "sina_blog_token_last_refresh_time", "");
                                SpUtils.putValue(MainApp.getInstance(), "sina_blog_token_expire_time", "");
                                SpUtils.clearWeiboUserInfo(MainApp.getInstance());
                                dismissWarnCancelDialog();
                            }
                        });
                    } else {
                        // Not bound yet, so Weibo SSO authorization starts.
                        initClipboard();
                    }
                }
                break;
            //绑定邮箱
            case R.id.bing_email_layout:
                if (GlobalParams.isLogin && GlobalParams.user != null) {
                    startActivity(new Intent(getActivity(), BindEmailActivity.class));
                }
                break;
            //登出
            case R.id.login_out_btn:
                // Online, logout goes through the server: the websocket is disconnected and its
                // auto-reconnect turned off first, and local state is cleared only when onSuccess2
                // sees the logout URL. Offline, the same local clearing happens at once.
                if (ClickUtils.isNetworkConnected()) {
                    //关闭长连接
                    WebSocketManage.getInstance().disConnect();
                    WebSocketManage.getInstance().autoReConnect = false;
                    presenter.logout("http://api.service.example/User/logout", GlobalParams.user.getAuthCode());
                }else {
                    GlobalParams.isLogin = false;
                    GlobalParams.user = null;
                    SpUtils.clearUserInfo(MainApp.getInstance());
                    Intent intent = new Intent();
                    // The caller receives RESULT_OK with a "result" extra holding the string
                    // RESULT_OK, the same as after a server logout or a failed request.
                    intent.putExtra("result", "RESULT_OK");
                    UserInfoActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.title_text_btn:
                if (GlobalParams.isLogin && GlobalParams.user != null) {
                    startActivity(new Intent(getActivity(), RechargeRecordActivity.class));
                }
                break;
        }
    }

    @Override
    public void onSuccess2(String url) {
        super.onSuccess2(url);
        // Dispatches on the exact URL string the presenter was called with, so a URL changed in
        // one place must also change in its matching case here. URLs with no case are ignored.
        switch (url) {
            case "http://api.service.example/User/logout":
                GlobalParams.isLogin = false;
                GlobalParams.user = null;
                SpUtils.clearUserInfo(MainApp.getInstance());
                Intent intent = new Intent();
                intent.putExtra("result", "RESULT_OK");
                UserInfoActivity.this.setResult(RESULT_OK, intent);
                finish();
                break;
            // After a WeChat bind or unbind, or a Weibo token upload or removal, the user info is
            // fetched again so the bound labels reflect the server's state.
            case "http://api.service.example/wx/api/app/bind":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        presenter.requestPlain("http://api.service.example/User/info", SpUtils.getString(Constant.UserInfo.authorization));
                    }
                });
                break;
            case "http://api.service.example/wx/api/app/unbind":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        presenter.requestPlain("http://api.service.example/User/info", SpUtils.getString(Constant.UserInfo.authorization));
                    }
                });
                break;
            case "http://api.service.example/api/sina/accessToken/add":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        presenter.requestPlain("http://api.service.example/User/info", SpUtils.getString(Constant.UserInfo.authorization));
                    }
                });
                break;
        }
    }

    @Override
    public void showResult(String url, Object obj) {
        super.showResult(url, obj);
        // The type of obj depends on the URL: a User for the info endpoint and a WechatAccessToken
        // for the WeChat token exchange.
        switch (url) {
            case "http://api.service.example/User/info":
                User user = (User) obj;
                GlobalParams.isLogin = true;
                GlobalParams.user = user;
                // The auth code in the reply overwrites the stored authorization, which later
                // user-info requests read back from preferences.
                SpUtils.putValue(MainApp.getInstance(), Constant.UserInfo.authorization, user.getAuthCode());
                //保存用户数据
                SpUtils.saveUser(user);
                // Stopping the spinner and redrawing touch views, so they run on the UI thread.
                // initLoadingDialog re-renders from the GlobalParams.user just set.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (swipeReFreshLayout.isRefreshing()){
                            swipeReFreshLayout.setRefreshing(false);
                        }
                        initLoadingDialog();
                    }
                });
                break;
            case "https://api.weixin.qq.com/sns/oauth2/access_token":
                WechatAccessToken  wechatToken = (WechatAccessToken)obj;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This is the second step of WeChat binding: the openid and unionid from
                        // the token exchange are sent to the server together with the user's auth
                        // code. A successful bind then refreshes the user info via onSuccess2.
                        presenter.bindWechatAccount("http://api.service.example/wx/api/app/bind", GlobalParams.user.getAuthCode(), wechatToken.getOpenid(), wechatToken.getUnionid());
                    }
                });
                break;
        }
    }
    @Override
    public void onFailure2(String url) {
        // Any failed request, whatever its URL, logs the user out locally and closes the screen
        // with the same result as a logout.
        GlobalParams.isLogin = false;
        GlobalParams.user = null;
        SpUtils.clearUserInfo(MainApp.getInstance());
        Intent intent = new Intent();
        intent.putExtra("result", "RESULT_OK");
        getActivity().setResult(RESULT_OK, intent);
        finish();
    }

}
