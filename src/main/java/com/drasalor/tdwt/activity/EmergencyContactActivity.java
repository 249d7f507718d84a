/*
 * Shows the signed-in user's first emergency contact, or an add entry when there is none, and lets
 * the user remove that contact. Each onResume re-reads GlobalParams.user through
 * initLoadingDialog, so a contact added in AddEmergencyContactActivity appears on return, and a
 * missing login closes the screen. Removal asks for confirmation, then calls the presenter's
 * queryContacts with the user's auth code and two empty strings. A success callback for that URI,
 * or onRecordSaved with uri "16", empties the cached contact list and redraws. A failure callback
 * logs the user out once its warning dialog is confirmed.
 */
package com.drasalor.tdwt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.drasalor.tdwt.entity.ContactDto;
import com.drasalor.tdwt.entity.User;
import com.drasalor.tdwt.event.MessageEvent;
import com.drasalor.tdwt.presenter.UserApiPresenter;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.SpUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EmergencyContactActivity extends BaseActivity implements PointStatusCallback{

    @BindView(R.id.head_img_1)
    CircleImageView headImg1;
    @BindView(R.id.name_tv_1)
    TextView nameTv1;
    @BindView(R.id.number_tv_1)
    TextView numberTv1;
    @BindView(R.id.delete_tv_1)
    TextView deleteTv1;
    @BindView(R.id.contact_layout_1)
    RelativeLayout contactLayout1;
    @BindView(R.id.add_contact_layout)
    LinearLayout addContactLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_emergency_contact;
    }

    @Override
    public void readExtras(Bundle savedInstanceState) {
        ButterKnife.bind(this);
    }

    @Override
    public Presenter getPresenter() {

        // Returns null until initEvents has created the presenter.
        return presenter;
    }

    private UserApiPresenter presenter;
    @Override
    public void initEvents() {
        presenter = new UserApiPresenter();
    }

    @Override
    protected void initViews() {
        setToolbar(true, getActivity().getResources().getString(R.string.emergency_contact));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // Registered here and unregistered in onDestroy, so the MAIN-thread subscriber below
        // receives events only between those two points.
        registerEventBus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only at creation, so the display follows any change other
        // screens made to GlobalParams.user.
        initLoadingDialog();
    }

    private ContactDto emergencyContact;
    /**
     * Despite its name, this refreshes the contact view. Only element 0 of the list is shown, so
     * with two contacts the second is never displayed. The add layout and the contact layout are
     * toggled so that exactly one is visible. When not logged in, the activity finishes instead.
     */
    private void initLoadingDialog() {
        if (GlobalParams.isLogin) {
            User user = GlobalParams.user;
            if (user == null) {
                // When logged in but the global user is null, the contact list is read from a new
                // User.
                user = new User();
            }
            List<ContactDto> emergencyContacts = user.getEmergencyContacts();
            if (emergencyContacts.size() == 0) {
                contactLayout1.setVisibility(View.GONE);
                addContactLayout.setVisibility(View.VISIBLE);
            } else {
                emergencyContact = emergencyContacts.get(0);
                nameTv1.setText(emergencyContact.getName());
                numberTv1.setText(emergencyContact.getPhone());
                contactLayout1.setVisibility(View.VISIBLE);
                addContactLayout.setVisibility(View.GONE);
            }
        } else {
            finish();
        }
    }

    @OnClick({R.id.add_contact_layout,R.id.delete_tv_1,R.id.contact_layout_1})
    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick(300)) {
            return;
        }
        super.onClick(v);
        // contact_layout_1 is bound to this handler but has no case, so its clicks reach only
        // super.onClick.
        switch (v.getId()) {
            case R.id.add_contact_layout:
                Intent addEmergencyActivity = new Intent(getActivity(), AddEmergencyContactActivity.class);
                startActivity(addEmergencyActivity);
                break;
            case R.id.delete_tv_1:
                showWarnCancelDialog("确认删除该紧急联系人吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a network the request is not sent and a toast asks the user to
                        // unbind on the public network; the confirm dialog closes in both cases.
                        if (ClickUtils.isNetworkConnected()) {
                            // The reply is matched in onSuccess2 by this same URI string.
                            presenter.queryContacts("http://service.example/User/bindContacts", GlobalParams.user.getAuthCode(), "", "");
                        } else {
                            showToast("请在公网下解绑");
                        }
                        dismissWarnCancelDialog();
                    }
                });
                break;
        }
    }

    @Override
    public void onSuccess2(String uri) {
        super.onSuccess2(uri);
        switch (uri) {
            case "http://service.example/User/bindContacts": {
                // The list reset and view refresh are posted to the UI thread because they touch
                // views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is replaced with a new empty one rather than cleared;
                        // initLoadingDialog then sees size 0 and shows the add layout.
                        List<ContactDto> emergencyContacts = new ArrayList<>();
                        GlobalParams.user.setEmergencyContacts(emergencyContacts);
                        initLoadingDialog();
                        showToast("删除紧急联系人成功");
                    }
                });
                break;
            }
        }
    }

    @Override
    public void onFailure2(String message) {
        // Any failure reported here ends the session once the dialog button is pressed. The login
        // flag and user are cleared, and the stored authorization is set to an empty string. An
        // initUserInfo event is posted to subscribers, and this screen closes.
        showWarnDialog(message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalParams.isLogin = false;
                GlobalParams.user = null;
                SpUtils.put(MainApp.getInstance(), Constant.UserInfo.authorization, "");
                EventBus.getDefault().post(new MessageEvent("initUserInfo"));
                dismissWarnDialog();
                finish();
            }
        });
    }

    @Override
    public void onRecordSaved(String uri, String code, long timestamp, String message) {
        super.onRecordSaved(uri, code, timestamp, message);
        // Same reset as the bindContacts success path, but it runs directly on the calling thread
        // without runOnUiThread.
        if (uri.equals("16")) {
            List<ContactDto> emergencyContacts = new ArrayList<>();
            GlobalParams.user.setEmergencyContacts(emergencyContacts);
            initLoadingDialog();
            showToast("删除紧急联系人成功");
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBusMessageEvent(MessageEvent event) {
        String message = event.getMessage();
        switch (message) {

        }
    }
}
