/*
 * Collects a name and a number and checks them. It then inserts or updates a BoxContact through
 * BoxContactDao and returns the number to the caller. The save button is the only listener, and
 * saveContact either stops with a message or finishes with RESULT_OK.
 */
package com.drasalor.tdwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.entity.BoxContact;
import com.drasalor.tdwt.entity.BoxContactDao;
import com.drasalor.tdwt.util.ClickUtils;
import com.valledex.util.GeoTimeUtils;

import java.util.Calendar;

/**
 * Adds a contact (name and Beidou card number or phone) to the local contact list, the one
 * CommunicationFragment shows. Started by MainActivity with startActivityForResult; on RESULT_OK
 * the caller reloads its contacts. Checks the input as EditContactActivity does; a number that is
 * already in the list only gets the new name.
 */
public class AddContactActivity extends BaseActivity {

    EditText addContactNameEdit;
    EditText addContactBoxCardIdEdit;
    Button saveBtn;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_contact;
    }

    @Override
    public void readExtras(Bundle savedInstanceState) {
        addContactNameEdit = (EditText) findViewById(R.id.add_contact_name_edit);
        addContactBoxCardIdEdit = (EditText) findViewById(R.id.add_contact_box_card_id_edit);
        saveBtn = (Button) findViewById(R.id.save_btn);
    }

    @Override
    public Presenter getPresenter() {
        return null;
    }

    @Override
    public void initEvents() {

    }

    @Override
    protected void initViews() {
        setToolbar(true, getActivity().getResources().getString(R.string.add_contact));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        saveBtn.setOnClickListener(this);
    }

    private void saveContact() {
        // Both fields are trimmed, so input made only of spaces counts as empty.
        String name = addContactNameEdit.getText().toString().trim();
        String cardId = addContactBoxCardIdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showMessage("联系人名称不能为空");
            return;
        }
        if (TextUtils.isEmpty(cardId)) {
            showMessage("北斗卡号不能为空");
            return;
        }
        // Messages are addressed by number (card number or mobile), so only digits are accepted.
        if (!cardId.matches("[0-9]+")) {
            showMessage("北斗卡号或手机号只能是数字");
            return;
        }
        BoxContactDao dao = BoxContactDao.getInstance();
        // The number is the lookup key, so a second save with the same number updates the stored
        // row instead of adding another one.
        BoxContact contact = dao.getBoxContactByBoxId(cardId);
        // The time of the save, formatted by GeoTimeUtils, is stored as the contact's
        // recent-communication time in both branches.
        String now = GeoTimeUtils.formatCalendar(Calendar.getInstance(), null);
        if (contact == null) {
            contact = new BoxContact();
            contact.setBoxId(cardId);
            contact.setName(name);
            // Added from the add-friend button, so it is a friend (contactType 1).
            contact.setContactType("1");
            contact.setLastTimeContent("");
            contact.setRecentCommunicationTime(now);
            dao.saveBoxContact(contact);
        } else {
            // An existing contact keeps its last message text. Only the name, type and time
            // change, and the type becomes 1 whatever it was before.
            contact.setName(name);
            contact.setContactType("1");
            contact.setRecentCommunicationTime(now);
            dao.updateBoxContact(contact);
        }
        // The caller receives result=OK and target=the saved number in the result Intent.
        Intent intent = new Intent();
        intent.putExtra("result", "OK");
        intent.putExtra("target", cardId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        // A tap that ClickUtils.isFastClick(300) flags as too soon after the last one is dropped,
        // so a double tap cannot save twice.
        if (ClickUtils.isFastClick(300)) return;
        super.onClick(view);
        switch (view.getId()) {
            case R.id.save_btn:
                hideSoftInput();
                saveContact();
                break;
        }
    }
}
