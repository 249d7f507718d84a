/*
 * Registration screen: the user requests an SMS code for a phone number, then submits the phone,
 * the code and a password entered twice. Both actions come through onClick and go to the
 * presenter. The presenter's success callback onSuccess2 is matched against the same URL strings
 * that were passed to the presenter, and that match decides whether to start the resend countdown
 * or to show a success dialog that closes the screen. The countdown timer is shared between the
 * code request and onDestroy, which cancels it.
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

/**
 * 注册
 */

public class RegisterActivity extends BaseActivity implements PointStatusCallback {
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

	@Override
	public int getLayoutId() {
		return R.layout.activity_register;
	}

	@Override
	public void readExtras(Bundle extras) {
		// Fills the @BindView fields and attaches the onClick handler, so the views are null until
		// this has run.
		ButterKnife.bind(this);
	}

	@Override
	public Presenter getPresenter() {
		// Null until initEvents has created the presenter.
		return presenter;
	}

	@Override
	public void initEvents() {
		presenter = new UserApiPresenter();
	}

	@Override
	protected void initViews() {
		setToolbar(true, "注册");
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
		// Cancels any running countdown before the timer is dropped.
		countDownTimer.cancel();
		countDownTimer = null;
	}

	private void sendSmsCode() {
		final String phone = phoneEdit.getText().toString();

		if (TextUtils.isEmpty(phone)) {
			showMessage("请输入手机号");
			return;
		}
		if (!ClickUtils.isMobileNumber(phone)) {
			showMessage("手机号码格式不对");
			return;
		}
		// This URL is also the bizCode that onSuccess2 matches to start the countdown, so the two
		// strings must stay identical.
		presenter.requestSmsCode("http://api.example/sms/validCode/register", phone);
	}

	/**
	 * Runs for 120000 ms in 1000 ms steps. It starts only through restart() after a code request
	 * succeeds, and it keeps the button unclickable while it runs.
	 */
	LiCountDownTimer countDownTimer = new LiCountDownTimer(120 * 1000, 1000) {

		@Override
		public void onTick(long l) {
			// Integer division turns the remaining milliseconds into whole seconds, so 119500
			// shows as 119s后重发.
			getSmsBtn.setText(String.valueOf(l / 1000) + "s后重发");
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

	private void submitRegister() {
		String phone = phoneEdit.getText().toString();
		String code = codeEdit.getText().toString();
		String pasword = passwordSettingEdit.getText().toString();
		String password2 = passwordConfirmEdit.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			showMessage("请输入手机号");
			return;
		}
		if (TextUtils.isEmpty(code)) {
			showMessage("请输入验证码");
			return;
		}
		if (TextUtils.isEmpty(pasword)) {
			showMessage("请输入密码");
			return;
		}
		if (TextUtils.isEmpty(password2)) {
			showMessage("请输入确认密码");
			return;
		}
		// Checked last, so an empty field is reported before a mismatch is.
		if (!pasword.equals(password2)) {
			showMessage("两次密码不一致");
			return;
		}
		// Only the MD5 of the password, encoded as GB18030, is sent. The confirm field is used for
		// the equality check and is not sent.
		pasword = CharsetUtils.md5(pasword, "GB18030");
		presenter.register("http://api.example/register", phone, pasword, code);

	}

	@Override
	public void onSuccess2(String bizCode) {
		switch (bizCode) {
			case "http://api.example/sms/validCode/register":
				showToast("获取成功");
				countDownTimer.restart();
				break;
			case "http://api.example/register":
				showWarnDialog("注册成功", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
				break;
		}
	}

	@Override
	@OnClick({R.id.get_sms_btn, R.id.register_now_btn})
	public void onClick(View view) {
		// Clicks for which isFastClick(300) is true are dropped before they reach super.onClick or
		// the switch.
		if (ClickUtils.isFastClick(300)) {
			return;
		}
		super.onClick(view);
		switch (view.getId()) {
			case R.id.get_sms_btn:
				sendSmsCode();
				break;
			case R.id.register_now_btn:
				submitRegister();
				break;
		}
	}

}
