/*
 * Implements the forgot-password screen: the user types a phone number, asks for an SMS code, then
 * enters the code and a new password twice. Views are bound in readExtras and the UserApiPresenter
 * is created in initEvents, and every request goes through that presenter. Each request passes its
 * URL, and the same URL string comes back as cmdCode in onSuccess2, which picks the follow-up
 * step. A confirmed SMS send restarts a 120-second countdown that locks the SMS button. A
 * confirmed reset shows a dialog whose button closes the screen.
 */
package com.drasalor.tdwt.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.callback2.PointStatusCallback;
import com.drasalor.tdwt.presenter.UserApiPresenter;
import com.drasalor.tdwt.util.CharsetUtils;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.view.LiCountDownTimer;

public class ForgetPasswordActivity extends BaseActivity implements PointStatusCallback {

    @BindView(R.id.phone_edit)
    EditText phoneEdit;
    @BindView(R.id.code_edit)
    EditText codeEdit;
    @BindView(R.id.get_sms_btn)
    Button getSmsBtn;
    @BindView(R.id.password_setting_edit)
    EditText passwordSettingEdit;
    @BindView(R.id.password_confirm_edit)
    EditText passwordConfirmEdit;
    @BindView(R.id.register_now_btn)
    Button registerNowBtn;

    private UserApiPresenter presenter;

    /**
     * Runs 120000 ms and ticks every 1000 ms. Integer division shows whole seconds left, so 119500
     * ms displays as 119. Each tick keeps the button unclickable and styled as disabled, and
     * onFinish restores its label, colour and background.
     */
    LiCountDownTimer countDownTimer = new LiCountDownTimer(1000 * 120, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            getSmsBtn.setText(millisUntilFinished / 1000 + "s后重发");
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

    @Override
    public int getLayoutId() {
        return R.layout.activity_forget_password;
    }

    @Override
    public void readExtras(Bundle extras) {
        // The annotated view fields stay null until this bind call has run.
        ButterKnife.bind(this);
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void initEvents() {
        // getPresenter returns null until this assignment has run, and both request methods below
        // dereference this field.
        presenter = new UserApiPresenter();
    }

    @Override
    protected void initViews() {
        setToolbar(true, "忘记密码");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks, which would otherwise keep touching the button after the
        // activity is destroyed.
        countDownTimer.cancel();
        countDownTimer = null;
    }

    @Override
    @OnClick({R.id.get_sms_btn, R.id.register_now_btn})
    public void onClick(View view) {
        // When isFastClick(300) reports true, the method returns before both the base handler and
        // any request.
        if (ClickUtils.isFastClick(300)) return;
        super.onClick(view);
        switch (view.getId()) {
            case R.id.get_sms_btn:
                initLoadingDialog();
                break;
            case R.id.register_now_btn:
                initClipboard();
                break;
        }
    }

    /**
     * Only checks that the phone field is non-empty, with no format check, before sending the
     * SMS-code request. The URL must match the first case in onSuccess2 exactly, or the countdown
     * never starts.
     */
    private void initLoadingDialog() {
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showMessage("请输入手机号");
        } else {
            presenter.requestPhoneVerification("http://api.example/sms/validCode/findPsw", phone);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing one message. For example,
     * an empty code with mismatched passwords reports only the missing code. The request is sent
     * only when all four fields are filled and both passwords are equal.
     */
    private void initClipboard() {
        String phone = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();
        String passwordSetting = passwordSettingEdit.getText().toString();
        String passwordConfirm = passwordConfirmEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showMessage("请输入手机号");
        } else if (TextUtils.isEmpty(code)) {
            showMessage("请输入验证码");
        } else if (TextUtils.isEmpty(passwordSetting)) {
            showMessage("请输入密码");
        } else if (TextUtils.isEmpty(passwordConfirm)) {
            showMessage("请输入确认密码");
        } else if (!passwordSetting.equals(passwordConfirm)) {
            showMessage("两次密码不一致");
        } else {
            // The plain password is replaced by its MD5 digest computed over its GB18030 bytes, so
            // the presenter receives only the digest.
            passwordSetting = CharsetUtils.md5(passwordSetting, "GB18030");
            presenter.submitAccountValidation("http://api.example/findPsw", phone, passwordSetting, code);
        }
    }

    /**
     * cmdCode is the request URL echoed back by the presenter and is matched as an exact string.
     * Any other value falls through and does nothing.
     */
    @Override
    public void onSuccess2(String cmdCode) {
        switch (cmdCode) {
            case "http://api.example/sms/validCode/findPsw":
                showToast("获取成功");
                // The countdown starts only after the server confirms the send, so the button
                // stays clickable if the request does not succeed.
                countDownTimer.restart();
                break;
            case "http://api.example/findPsw":
                showWarnDialog("修改密码成功", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                break;
        }
    }
}
