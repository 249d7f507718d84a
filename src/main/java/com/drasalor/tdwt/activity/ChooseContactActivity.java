/*
 * Lets the user pick a mobile number and return it to the calling screen in one of three ways:
 * typing it, picking it from the system contact list, or tapping the saved emergency contact card,
 * which can also be deleted. initListeners fills the text field from a preference chosen by the
 * caller's name. onResume redraws the card from GlobalParams.user and keeps its contact in
 * emergencyContact for the card click. Clicks either finish through returnContact or start another
 * screen. onActivityResult fills the field from a picked contact, and onSuccess2 clears the local
 * contact list once the server accepts a delete.
 */
package com.drasalor.tdwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the mobile number an SOS or report-safe message goes to: the account's emergency contact,
 * a number typed in, or a phone contact. Started with startActivityForResult by
 * SendSOSMessageActivity and ReportPeaceMessageActivity (extra "fromPage" = the caller's simple
 * name); the number goes back with RESULT_OK in the "contactResult" extra. The emergency contact
 * card works as in EmergencyContactActivity (delete through User/bindContacts, add through
 * AddEmergencyContactActivity).
 */
public class ChooseContactActivity extends BaseActivity implements PointStatusCallback {

    /**
     * The same string is both the request address and the key that onSuccess2 switches on, so both
     * places must keep using this constant.
     */
    private static final String BIND_CONTACTS_URL = "http://service.example/User/bindContacts";
    /** Request code of the system contact picker. */
    private static final int PICK_PHONE_CONTACT = 3;

    @BindView(R.id.contact_edit)
    EditText contactEdit;
    @BindView(R.id.choose_contact_img)
    ImageView chooseContactImg;
    @BindView(R.id.confirm_btn)
    Button confirmBtn;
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
    @BindView(R.id.emergency_contact_layout)
    LinearLayout emergencyContactLayout;

    /**
     * Created in initEvents, so getPresenter returns null until that has run.
     */
    private UserApiPresenter presenter;
    /**
     * Set only by refreshEmergencyContact and null whenever no card is shown, so a card tap with
     * no contact does nothing.
     */
    private ContactDto emergencyContact;

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_contact;
    }

    @Override
    public void readExtras(Bundle savedInstanceState) {
        // The @BindView fields and the @OnClick handler stay unset until this bind runs, so no
        // view may be touched before it.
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
        setToolbar(true, getActivity().getResources().getString(R.string.get_contact));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // Starts from the number the calling screen sent to last time (the key it saves it under).
        String fromPage = getIntent().getStringExtra("fromPage");
        // Stays null for any other fromPage value, including a missing extra, and the field then
        // starts empty.
        String lastNumber = null;
        if ("SendSOSMessageActivity".equals(fromPage)) {
            lastNumber = SpUtils.getString("last_sos_number");
        } else if ("ReportPeaceMessageActivity".equals(fromPage)) {
            lastNumber = SpUtils.getString("last_report_peace_number");
        }
        if (!TextUtils.isEmpty(lastNumber)) {
            contactEdit.setText(lastNumber);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a contact added in AddEmergencyContactActivity shows on return.
        refreshEmergencyContact();
    }

    /**
     * Shows the first emergency contact of GlobalParams.user, or the add entry when there is
     * none; the whole block is hidden when no user is logged in.
     */
    private void refreshEmergencyContact() {
        // Cleared first so a contact from an earlier resume can't be returned after logout or
        // deletion.
        emergencyContact = null;
        if (!GlobalParams.isLogin || GlobalParams.user == null) {
            emergencyContactLayout.setVisibility(View.GONE);
            return;
        }
        emergencyContactLayout.setVisibility(View.VISIBLE);
        List<ContactDto> emergencyContacts = GlobalParams.user.getEmergencyContacts();
        // A first entry with an empty phone counts as no contact, so the add entry shows instead
        // of a blank card; entries after the first are never shown.
        if (emergencyContacts == null || emergencyContacts.size() == 0
                || TextUtils.isEmpty(emergencyContacts.get(0).getPhone())) {
            contactLayout1.setVisibility(View.GONE);
            addContactLayout.setVisibility(View.VISIBLE);
        } else {
            emergencyContact = emergencyContacts.get(0);
            nameTv1.setText(emergencyContact.getName());
            numberTv1.setText(emergencyContact.getPhone());
            contactLayout1.setVisibility(View.VISIBLE);
            addContactLayout.setVisibility(View.GONE);
        }
    }

    /**
     * ButterKnife sends clicks on these five ids here; the switch below tells them apart by id.
     */
    @OnClick({R.id.choose_contact_img, R.id.confirm_btn, R.id.delete_tv_1, R.id.contact_layout_1, R.id.add_contact_layout})
    @Override
    public void onClick(View v) {
        // When isFastClick(300) reports a repeat, the click is dropped before the base class or
        // the switch sees it.
        if (ClickUtils.isFastClick(300)) {
            return;
        }
        super.onClick(v);
        switch (v.getId()) {
            case R.id.choose_contact_img:
                // Opens the system picker over phone numbers; the pick comes back to
                // onActivityResult under PICK_PHONE_CONTACT.
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), PICK_PHONE_CONTACT);
                break;
            case R.id.confirm_btn: {
                // trim makes input of only spaces count as empty.
                String phone = contactEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showMessage("联系人号码不能为空");
                    return;
                }
                // The callers accept 11-digit mobile numbers only.
                if (!ClickUtils.isMobileNumber(phone)) {
                    showMessage("联系人号码格式不对");
                    return;
                }
                returnContact(phone);
                break;
            }
            case R.id.contact_layout_1:
                if (emergencyContact != null) {
                    returnContact(emergencyContact.getPhone());
                }
                break;
            case R.id.add_contact_layout:
                // Started without a result; a contact added there shows up through the refresh in
                // onResume.
                startActivity(new Intent(getActivity(), AddEmergencyContactActivity.class));
                break;
            case R.id.delete_tv_1:
                // The delete request goes out only after the user confirms in this dialog.
                showWarnCancelDialog("确认删除该紧急联系人吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting needs a network connection and a logged-in user; otherwise only
                        // a message shows and nothing is sent.
                        if (ClickUtils.isNetworkConnected() && GlobalParams.user != null) {
                            // Both contact values are sent as empty strings, and the reply arrives
                            // in onSuccess2 under BIND_CONTACTS_URL.
                            presenter.queryContacts(BIND_CONTACTS_URL, GlobalParams.user.getAuthCode(), "", "");
                        } else {
                            showMessage("请在公网下解绑");
                        }
                        // The dialog closes whether or not the request was sent.
                        dismissWarnCancelDialog();
                    }
                });
                break;
        }
    }

    /** Hands the chosen number back to the caller, which reads the "contactResult" extra. */
    private void returnContact(String phone) {
        hideSoftInput();
        Intent data = new Intent();
        data.putExtra("contactResult", phone);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data ends here, and the text field keeps its value.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == PICK_PHONE_CONTACT) {
            // contact[1] is taken as the phone; a null result leaves the field unchanged.
            String[] contact = ClickUtils.getContactInfo(data.getData(), getActivity());
            if (contact != null) {
                // Drops "+86", spaces and dashes, as the phone book keeps them.
                String phone = PhoneUtils.extractDigits(contact[1]);
                // A picked number that still fails the mobile check after cleanup shows a message,
                // and the field keeps its old value.
                if (!ClickUtils.isMobileNumber(phone)) {
                    showMessage("手机号码格式不对");
                    return;
                }
                contactEdit.setText(phone);
                // Moves the cursor to the end of the inserted number.
                contactEdit.setSelection(phone.length());
            }
        }
    }

    @Override
    public void onSuccess2(String uri) {
        super.onSuccess2(uri);
        // Replies for any other uri pass through this switch without action.
        switch (uri) {
            case BIND_CONTACTS_URL:
                // Sent with empty values, so the account has no emergency contact any more.
                if (GlobalParams.user != null) {
                    // An empty list rather than null; refreshEmergencyContact treats both the same
                    // way and shows the add entry.
                    GlobalParams.user.setEmergencyContacts(new ArrayList<ContactDto>());
                    // Stored through SpUtils so the cleared list is not lost after the in-memory
                    // user is reloaded.
                    SpUtils.saveUser(GlobalParams.user);
                }
                refreshEmergencyContact();
                showToast("删除紧急联系人成功");
                break;
        }
    }
}
