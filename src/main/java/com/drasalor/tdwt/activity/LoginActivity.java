/*
 * Drives the login screen: the user enters a phone number and then either a password or an SMS
 * code. For password login the request goes to the server when the network is up, or otherwise
 * through a connected Beidou terminal; SMS login goes to the server only. A background thread
 * posts a message to uiHandler every second, and each message refreshes the terminal button label
 * and the login button from the network state and the shared BeidouBoxParams values. Server
 * results arrive in showResult and onSuccess2, and terminal results arrive in onUserUpdate. Both
 * success paths store the user globally and in preferences, post a login event and close the
 * activity.
 */
package com.drasalor.tdwt.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valledex.core.CardSdkHandler;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.callback2.PointStatusCallback;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.constant.Constant;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.User;
import com.drasalor.tdwt.event.MessageEvent;
import com.drasalor.tdwt.presenter.UserApiPresenter;
import com.drasalor.tdwt.util.CharsetUtils;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.SpUtils;
import com.drasalor.tdwt.view.BluetoothDialog;
import com.drasalor.tdwt.view.LiCountDownTimer;
import com.drasalor.tdwt.websocket.WebSocketManage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity implements PointStatusCallback {
    @BindView(R.id.phone_img)
    ImageView phoneImg;
    @BindView(R.id.phone_edit)
    EditText phoneEdit;
    @BindView(R.id.password_img)
    ImageView passwordImg;
    @BindView(R.id.password_edit)
    EditText passwordEdit;
    @BindView(R.id.get_sms_btn)
    Button getSmsBtn;
    @BindView(R.id.forget_password_tv)
    TextView forgetPasswordTv;
    @BindView(R.id.choose_login_type_tv)
    TextView chooseLoginTypeTv;
    @BindView(R.id.login_btn)
    Button loginBtn;
    @BindView(R.id.register_tv)
    TextView registerTv;
    /**
     * Bound to the finish_btn id, which onClick handles by closing the activity.
     */
    @BindView(R.id.finish_btn)
    TextView cancelBtn;
    @BindView(R.id.connect_btn)
    TextView connectBtn;

    /**
     * Created fresh on each connect attempt and kept so that initClipboard can dismiss it.
     */
    private BluetoothDialog bluetoothDialog;

    private UserApiPresenter presenter;

    /**
     * Optional intent extra; when present it travels in the server-login success event.
     */
    private String fromPage;
    /**
     * Shared with the polling thread: set when polling starts and cleared in onDestroy to end the
     * loop.
     */
    private boolean threadRunning = false;

    /**
     * Toggled by choose_login_type_tv; it picks which login method the login button runs and what
     * the second input field asks for.
     */
    private boolean passwordLoginMode = true;    //密码登录模式或手机验证码登录

    /**
     * Counts down 120 seconds in one-second ticks once an SMS code request succeeds. Meanwhile the
     * SMS button shows whole seconds left and ignores clicks; for example, 119500 ms left shows
     * 119 with the resend suffix.
     */
    LiCountDownTimer smsTimer = new LiCountDownTimer(120000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            getSmsBtn.setText(String.valueOf(millisUntilFinished / 1000) + "s后重发");
            getSmsBtn.setClickable(false);
            getSmsBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
            getSmsBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_primary_side));
        }

        @Override
        public void onFinish() {
            getSmsBtn.setText("获取验证码");
            getSmsBtn.setClickable(true);
            getSmsBtn.setTextColor(getResources().getColor(R.color.white));
            getSmsBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_primary));
        }
    };

    /**
     * Built during construction with the no-argument Handler constructor, so it runs on the main
     * thread's looper and may touch views. Only what == 1 is acted on.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    updateLoginButton();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void readExtras(Bundle bundle) {
        // Binds every @BindView field and click handler; the view fields stay null until this
        // runs.
        ButterKnife.bind(this);
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void initEvents() {
        // The presenter exists only from here on; getPresenter returns null before initEvents has
        // run.
        presenter = new UserApiPresenter();
    }

    @Override
    protected void initViews() {
        setToolbar(false, "");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        fromPage = getIntent().getStringExtra("fromPage");
        registerEventBus();
        // Starts the once-per-second button refresh; the guard inside keeps a repeat call from
        // starting a second thread.
        startSignalPolling();

        // Prefills the phone field with the account saved by the last login attempt; if none was
        // saved, the field is left as it is.
        String lastAccount = SpUtils.getString("last_login_account");
        if (!TextUtils.isEmpty(lastAccount)){
            phoneEdit.setText(lastAccount);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the event subscription, the SMS countdown and the polling loop; the thread exits
        // at its next check of threadRunning, within about a second.
        unregisterEventBus();
        smsTimer.cancel();
        smsTimer = null;
        threadRunning = false;
    }


    /**
     * 连接\断开终端蓝牙
     **/
    private void toggleBoxConnection() {
        // With no terminal connected and Bluetooth off, the adapter is only switched on and the
        // method returns, so the user must tap again to open the device dialog.
        if (!BeidouBoxParams.isBoxConnectNormal) {
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                BluetoothAdapter.getDefaultAdapter().enable();
                return;
            }
            initLoadingDialog();
        } else {
            // When a terminal is connected, the confirmation dialog stops the card SDK and resets
            // the shared terminal state through BeidouBoxParams.init().
            showWarnCancelDialog("是否断开蓝牙连接？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainApp.getInstance().showLoading("正在断开蓝牙连接...");
                    CardSdkHandler.getInstance().stop();
                    BeidouBoxParams.init();
                    MainApp.getInstance().hideLoading();
                    dismissWarnCancelDialog();
                }
            });
        }

    }

    public void initLoadingDialog() {
        // The dialog receives this activity as its callback object along with the context.
        bluetoothDialog = new BluetoothDialog();
        if (!bluetoothDialog.isAdded()) {
            bluetoothDialog.setData(getActivity(), this);
            bluetoothDialog.show(getFragmentManager(), "");
        }
    }

    public void initClipboard() {
        // Dismisses the device dialog if one was ever created; this is reached from the cancel_btn
        // branch of onClick.
        if (bluetoothDialog != null) {
            bluetoothDialog.dismiss();
        }
    }


    /**
     * 更新登录/验证码的UI
     **/
    private void updateLoginTypeView() {
        // Only the icon, hint, toggle label and SMS button visibility change; text already typed
        // in the second field is kept across a switch.
        if (passwordLoginMode) {
            passwordImg.setImageResource(R.mipmap.login_password_icon);
            passwordEdit.setHint("请输入密码");
            chooseLoginTypeTv.setText(R.string.sms_login);
            getSmsBtn.setVisibility(View.GONE);
        } else {
            passwordImg.setImageResource(R.mipmap.login_code_icon);
            passwordEdit.setHint("请输入验证码");
            chooseLoginTypeTv.setText(R.string.password_login);
            getSmsBtn.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 密码登录
     **/
    private void passwordLogin() {
        String phone = phoneEdit.getText().toString();
        String passworld = passwordEdit.getText().toString();
        // Checks run in order and stop at the first failure: empty phone, bad phone format, then
        // empty password.
        if (TextUtils.isEmpty(phone)) {
            showMessage("请输入手机号");
        } else if (!ClickUtils.isMobileNumber(phone)) {
            showMessage("手机号码格式不对");
        } else if (TextUtils.isEmpty(passworld)) {
            showMessage("请输入密码");
        } else {
            // The password leaves this method only as an MD5 digest of its GB18030 bytes, on both
            // the network and the terminal route.
            String pwd7L = CharsetUtils.md5(passworld, "GB18030");
            // The account is saved before sending, so it is prefilled next time even when the
            // login fails.
            SpUtils.put((Context) getActivity(), "last_login_account", phone);

            // The network takes priority; the terminal route is used only when there is no network
            // and the box reports a normal connection.
            if (ClickUtils.isNetworkAvailable()){
                presenter.loginByPassword("http://server.example/login", phone, pwd7L);
            }else if (BeidouBoxParams.isBoxConnectNormal) {
                presenter.sendCardMessage(phone, pwd7L);
            } else {
                showMessage("网络不可用");
            }
        }
    }

    /**
     * 发送验证码
     **/
    private void requestSmsCode() {
        String targets = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(targets)) {
            showMessage("请输入手机号");
        } else if (!ClickUtils.isMobileNumber(targets)) {
            showMessage("联系人号码格式不对");
        } else {
            // When this request succeeds, onSuccess2 starts the resend countdown for the same URL.
            presenter.requestSmsCode("http://server.example/user/smsLoginCode", targets);
        }

    }

    /**
     * 验证码登录
     **/
    private void smsLogin() {
        String phone = phoneEdit.getText().toString();
        String passworld = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showMessage("请输入手机号");
        } else if (!ClickUtils.isMobileNumber(phone)) {
            showMessage("手机号码格式不对");
        } else if (TextUtils.isEmpty(passworld)) {
            showMessage("请输入验证码");
        } else {
            // Unlike password login, the code is sent as typed, without hashing, and there is no
            // terminal fallback; the result comes back to showResult under this URL.
            SpUtils.put((Context) getActivity(), "last_login_account", phone);
            presenter.loginByPhoneCode("http://server.example/", phone, passworld);
        }
    }

    @OnClick({R.id.connect_btn, R.id.get_sms_btn, R.id.forget_password_tv, R.id.choose_login_type_tv, R.id.login_btn, R.id.register_tv, R.id.finish_btn})
    @Override
    public void onClick(View view) {
        // A click within 300 ms of the previous one is dropped before any handling.
        if (ClickUtils.isFastClick(300)) {
            return;
        }
        super.onClick(view);
        switch (view.getId()) {
            //蓝牙连接
            case R.id.connect_btn:
                toggleBoxConnection();
                break;
            //获取验证码
            case R.id.get_sms_btn:
                requestSmsCode();
                break;
            //忘记密码
            case R.id.forget_password_tv:
                Intent intent2 = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                startActivity(intent2);
                break;
            //切换登录方式
            case R.id.choose_login_type_tv:
                // Only the view changes here; the next login click reads the new mode.
                passwordLoginMode = !passwordLoginMode;
                updateLoginTypeView();
                break;
            //登录
            case R.id.login_btn:
                if (passwordLoginMode) {
                    passwordLogin();
                } else {
                    smsLogin();
                }
                break;
            //注册
            case R.id.register_tv:
                Intent intent3 = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent3);
                break;
            case R.id.cancel_btn:
                initClipboard();
                break;
            case R.id.finish_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess2(String apiUrlPath) {
        super.onSuccess2(apiUrlPath);
        switch (apiUrlPath) {
            case "http://server.example/user/smsLoginCode":
                // Only a successful code request starts the countdown, so after a failed request
                // the SMS button stays usable.
                smsTimer.restart();
                break;
            default:
                break;
        }
    }


    @Override
    public void showResult(String url, Object data) {
        super.showResult(url, data);

        switch (url) {
            case "http://server.example/login":
            case "http://server.example/": // 验证码登录, same result as the password login
                User user = (User) data;
                // The user is stored globally and in preferences, with its auth code saved under
                // the authorization key.
                GlobalParams.isLogin = true;
                GlobalParams.user = user;
                SpUtils.put((Context) MainApp.getInstance(), Constant.UserInfo.authorization, user.getAuthCode());
                SpUtils.saveUser(user);
                SpUtils.clearWeiboUserInfo(MainApp.getInstance());
                //连接webSocket
                WebSocketManage.getInstance().connect();
                WebSocketManage.getInstance().autoReConnect = true;

                //终端已连接时绑定终端
                if (BeidouBoxParams.isBoxConnectNormal && BeidouBoxParams.userCardNumber != null) {
                    BeidouManager.getInstance().bindTerminal(BeidouBoxParams.userCardNumber);
                }

                Intent intent = new Intent();
                // The event carries fromPage when it was given, so a subscriber can tell which
                // screen asked for the login; the result code is OK either way.
                if (fromPage != null && !TextUtils.isEmpty(fromPage)) {
                    EventBus.getDefault().post(new MessageEvent("lgoinSuccess", fromPage));
                } else {
                    EventBus.getDefault().post(new MessageEvent("lgoinSuccess"));
                }
                this.setResult(RESULT_OK, intent);
                showToast("登录成功");
                finish();
                break;

            default:
                break;

        }
    }

    /**
     * 北斗终端登录结果回调
     */
    @Override
    public void onUserUpdate(int status, User user) {
        // 登录成功
        if (status == 0) {
            // Copies the terminal card number and the phone typed on this screen into the user
            // before storing it the same way as a server login.
            user.setTerminalAddr(BeidouBoxParams.userCardNumber);
            user.setAccount(phoneEdit.getText().toString());
            GlobalParams.isLogin = true;
            GlobalParams.user = user;
            SpUtils.put((Context) MainApp.getInstance(), Constant.UserInfo.authorization, user.getAuthCode());
            SpUtils.saveUser(user);
            SpUtils.clearWeiboUserInfo(MainApp.getInstance());
            Intent intent = new Intent();
            intent.putExtra("result", "CANCELED");
            this.getActivity().setResult(RESULT_OK, intent);
            // Unlike the server path, this success event never carries fromPage.
            EventBus.getDefault().post(new MessageEvent("lgoinSuccess"));
            showToast("登录成功");
            finish();
            // 账号或密码错误
        } else if (status == 1) {
            showWarnDialog("账号或密码错误", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWarnDialog();
                }
            });

        } else if (status == 2) {
            showWarnDialog("登录失败", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWarnDialog();
                }
            });
        } else if (status == 3) {
            showWarnDialog("系统出错", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWarnDialog();
                }
            });
        }
    }

    //每秒刷新一次登录按钮状态
    private void startSignalPolling() {
        // The flag blocks a second thread and stays true until onDestroy, so the loop runs for the
        // activity's whole life.
        if (!threadRunning) {
            threadRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (threadRunning) {
                            // Each tick posts what = 1, which uiHandler turns into
                            // updateLoginButton on the main thread.
                            Message message = new Message();
                            message.what = 1;
                            uiHandler.sendMessage(message);
                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {
                        Log.e("InfoMessage", e.toString());
                    }
                }
            }).start();
        }
    }


    /**
     * 更新登录按钮UI状态
     **/
    private void updateLoginButton() {
        // Counts how many of the ten beam signal values equal 4.
        int all = 0;
        if (BeidouBoxParams.isBoxConnectNormal) {
            connectBtn.setText("断开终端连接");
        } else {
            connectBtn.setText("连接终端");
        }

        // With the network available the button is always enabled and the terminal signal checks
        // are skipped.
        if (ClickUtils.isNetworkAvailable()) {
            loginBtn.setClickable(true);
            loginBtn.setText(R.string.login);
            loginBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_primary));
            return;
        }

        if (BeidouBoxParams.isBoxConnectNormal) {
            if (BeidouBoxParams.beidouSignal1 == 4) {
                all = all + 1;
            }
            if (BeidouBoxParams.beidouSignal2  == 4) {
                all = all + 1;
            }
            if (BeidouBoxParams.beidouSignal3  == 4) {
                all = all + 1;
            }
            if (BeidouBoxParams.beidouSignal4 == 4) {
                all = all + 1;
            }
            if (BeidouBoxParams.beidouSignal5 == 4) {
                all = all + 1;
            }
            if (BeidouBoxParams.beidouSignal6 == 4) {
                all = all + 1;
            }
            if (BeidouBoxParams.beidouSignal7 == 4) {
                all = all + 1;
            }
            if (BeidouBoxParams.beidouSignal8 == 4) {
                all = all + 1;
            }
            if (BeidouBoxParams.beidouSignal9 == 4) {
                all = all + 1;
            }
            if (BeidouBoxParams.beidouSignal10 == 4) {
                all = all + 1;
            }

            // Example: beams 1 and 5 at 4 and the rest lower give all = 2, so the button is
            // enabled unless sentWaitSec is positive. With all = 0 and sentWaitSec = 0 it shows
            // the no-signal text.
            if (all < 1) {
                if (BeidouBoxParams.sentWaitSec > 0) {
                    loginBtn.setClickable(false);
                    // While sentWaitSec is above zero the button stays disabled and shows that
                    // count; for example, 12 shows 12s.
                    loginBtn.setText(String.valueOf(BeidouBoxParams.sentWaitSec + "s"));
                    loginBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_darkgray));
                } else {
                    loginBtn.setClickable(false);
                    loginBtn.setText(R.string.no_signal);
                    loginBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_darkgray));
                }

            } else {
                if (BeidouBoxParams.sentWaitSec > 0) {
                    loginBtn.setClickable(false);
                    loginBtn.setText(String.valueOf(BeidouBoxParams.sentWaitSec + "s"));
                    loginBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_darkgray));
                } else {
                    loginBtn.setClickable(true);
                    loginBtn.setText(R.string.login);
                    loginBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_primary));
                }
            }

            // If the loading indicator is still showing after the wait has run out, the attempt is
            // reported as timed out and the indicator is hidden.
            if (MainApp.getInstance().isShowIngLoading()) {
                if (BeidouBoxParams.sentWaitSec <= 0) {
                    showToast("登录超时");
                    MainApp.getInstance().hideLoading();
                }
            }
        } else {
            // With no network and no terminal connected, login stays disabled.
            loginBtn.setClickable(false);
            loginBtn.setText("无网络");
            loginBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_darkgray));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBusMessage(MessageEvent messageEvent) {
        //接收消息
        switch (messageEvent.getMessage()) {
            default:
                break;
        }
    }

}
