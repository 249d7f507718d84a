/*
 * Sends a request to bind an email address to the logged-in user. The typed address is trimmed and
 * checked, then passed with the user's auth code to UserApiPresenter.sendBindEmail. When the reply
 * for the email endpoint reaches onSuccess2, a notice tells the user to activate the address from
 * their mailbox, and acknowledging it closes the screen.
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
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.util.ClickUtils;

/**
 * 绑定邮箱
 */

public class BindEmailActivity extends BaseActivity implements PointStatusCallback{

    @BindView(R.id.email_edit)
    EditText emailEdit;
    @BindView(R.id.send_active_btn)
    Button sendActiveBtn;

    private UserApiPresenter presenter;
    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_email;
    }

    @Override
    public void readExtras(Bundle extras) {
        // Fills emailEdit and sendActiveBtn and routes the button's clicks to onClick.
        ButterKnife.bind(this);
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void initEvents() {
        // The presenter exists only from this point; getPresenter returns null before it.
        presenter = new UserApiPresenter();
    }

    @Override
    protected void initViews() {
        setToolbar(true,getActivity().getResources().getString(R.string.bind_email));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @OnClick({R.id.send_active_btn})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (ClickUtils.isFastClick(300)) {
            return;
        }
        switch (v.getId()){
            case R.id.send_active_btn:
                String email = emailEdit.getText().toString().trim();
                // Empty input, including whitespace-only input after trimming, gets its own
                // prompt. A non-empty value that ClickUtils.isEmail rejects gets the format
                // prompt. In both cases no request is sent.
                if(TextUtils.isEmpty(email)){
                    showToast("请输入邮箱地址");
                }else if(ClickUtils.isEmail(email)) {
                    presenter.sendBindEmail("http://api.example/api/email/bind",GlobalParams.user.getAuthCode(),email);
                }else{
                    showToast("请输入正确的邮箱地址");
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess2(String target) {
        super.onSuccess2(target);

        // Only the email endpoint string is handled; any other target does nothing here.
        switch (target){
            case "http://api.example/api/email/bind":
                showWarnDialog("已发送一封激活邮件到您的电子邮箱，请登录邮箱查看并激活。", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The screen closes from the dialog's click, so it stays open until the
                        // notice is acknowledged.
                        finish();
                    }
                });
                break;
        }
    }
}
