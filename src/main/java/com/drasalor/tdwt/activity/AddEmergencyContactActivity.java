/*
 * Validates a name and a mobile number, then sends them with the user's auth code through
 * UserApiPresenter.queryContacts and waits for the presenter's callbacks. Between the request and
 * onSuccess2, the contact is held in pendingContact. onSuccess2 matches the reported uri against
 * BIND_CONTACTS_URL, writes the contact into GlobalParams.user and SpUtils, and closes the screen.
 * A failed request only shows a message and leaves the form for another try.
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

import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.callback2.PointStatusCallback;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.ContactDto;
import com.drasalor.tdwt.presenter.UserApiPresenter;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.PhoneUtils;
import com.drasalor.tdwt.util.SpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Adds the logged-in user's emergency contact (name and mobile number) on the server through
 * User/bindContacts, the same request EmergencyContactActivity sends with empty values to delete
 * it. Like that deletion it needs the public network; on success the contact replaces the user's
 * emergency contacts, the user is saved and the screen closes.
 */
public class AddEmergencyContactActivity extends BaseActivity implements PointStatusCallback {

    /**
     * Used both as the request URL and as the case label that picks this request's success in
     * onSuccess2, so it must stay a compile-time constant.
     */
    private static final String BIND_CONTACTS_URL = "http://service.example/User/bindContacts";

    @BindView(R.id.contact_name_edit)
    EditText contactNameEdit;
    @BindView(R.id.number_edit)
    EditText numberEdit;
    @BindView(R.id.confirm_add_btn)
    Button confirmAddBtn;

    /**
     * Created in initEvents, and getPresenter returns it (null until then).
     */
    private UserApiPresenter presenter;
    /** The contact sent with the pending request; stored once the server accepts it. */
    private ContactDto pendingContact;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_emergency_contact;
    }

    @Override
    public void readExtras(Bundle savedInstanceState) {
        // Binds the @BindView fields and the @OnClick handler to this activity's views.
        ButterKnife.bind(this);
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void initEvents() {
        presenter = new UserApiPresenter();
    }

    @Override
    protected void initViews() {
        setToolbar(true, getActivity().getResources().getString(R.string.add_emergency_contact));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // The contact belongs to the account, so the screen is of no use without a login.
        if (!GlobalParams.isLogin || GlobalParams.user == null) {
            // finish() only schedules the close, so addContact checks the login again before
            // sending.
            finish();
        }
    }

    @OnClick(R.id.confirm_add_btn)
    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick(300)) {
            return;
        }
        super.onClick(v);
        switch (v.getId()) {
            case R.id.confirm_add_btn:
                hideSoftInput();
                addContact();
                break;
        }
    }

    private void addContact() {
        String name = contactNameEdit.getText().toString().trim();
        String phone = numberEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showMessage("联系人名称不能为空");
            return;
        }
        // The box carries the contact name in 12 bytes (GB18030), see CardMessageParser.parseUserInfo.
        if (PhoneUtils.byteLength(name) > 12) {
            showMessage("联系人名称不能超过6个汉字或12个字母");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            showMessage("联系人号码不能为空");
            return;
        }
        // The SOS and report-safe messages are texted to this number, so it must be a mobile.
        if (!ClickUtils.isMobileNumber(phone)) {
            showMessage("联系人号码格式不对");
            return;
        }
        // Checked again because the login state is global and can change while the screen is open.
        if (!GlobalParams.isLogin || GlobalParams.user == null) {
            finish();
            return;
        }
        // The request needs the server, so it is refused up front when there is no network
        // connection.
        if (!ClickUtils.isNetworkConnected()) {
            showMessage("请在公网下添加紧急联系人");
            return;
        }
        // Stored before sending so that onSuccess2 saves exactly what was sent, not what the
        // fields hold by the time the answer arrives.
        pendingContact = new ContactDto();
        pendingContact.setName(name);
        pendingContact.setPhone(phone);
        // The presenter hides the loading dialog when the request is over.
        MainApp.getInstance().showLoading("提交中...");
        presenter.queryContacts(BIND_CONTACTS_URL, GlobalParams.user.getAuthCode(), name, phone);
    }

    @Override
    public void onSuccess2(String uri) {
        // super runs first so the base class handles the callback before this screen reacts.
        super.onSuccess2(uri);
        switch (uri) {
            case BIND_CONTACTS_URL:
                // If the user logged out in the meantime, the success is still shown and the
                // screen closes, but nothing is stored.
                if (GlobalParams.user != null && pendingContact != null) {
                    // The account holds one emergency contact; the new one replaces the list.
                    List<ContactDto> emergencyContacts = new ArrayList<>();
                    emergencyContacts.add(pendingContact);
                    GlobalParams.user.setEmergencyContacts(emergencyContacts);
                    SpUtils.saveUser(GlobalParams.user);
                }
                showToast("添加紧急联系人成功");
                finish();
                break;
        }
    }

    @Override
    public void showRequestError(Call call, Exception e, int id, String method) {
        super.showRequestError(call, e, id, method);
        // The form keeps its input so the user can try again.
        showMessage("添加失败，请检查网络后重试");
    }
}
