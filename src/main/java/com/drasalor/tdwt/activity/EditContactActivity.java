/*
 * Lets the user edit a stored BoxContact's name and card id and returns the outcome to the calling
 * activity. initListeners fills the two edit fields from the serializable contact extra. The save
 * button validates the input and persists it through BoxContactDao, while the toolbar return arrow
 * reports a cancelled result.
 */
package com.drasalor.tdwt.activity;

import android.content.Intent;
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
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.entity.BoxContact;
import com.drasalor.tdwt.entity.BoxContactDao;

public class EditContactActivity extends BaseActivity {

    @BindView(R.id.add_contact_name_edit)
    EditText addContactNameEdit;
    @BindView(R.id.add_contact_box_card_id_edit)
    EditText addContactBoxCardIdEdit;
    @BindView(R.id.save_btn)
    Button saveBtn;



    /**
     * Read from the "contact" intent extra in initListeners; saving writes back into this same
     * object before handing it to the DAO.
     */
    private BoxContact contact;
    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_contact;
    }

    @Override
    public void readExtras(Bundle paramBundle) {
        // Views are bound here, so the @BindView fields can only be used after readExtras has run.
        ButterKnife.bind(this);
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

        setToolbar(true, getActivity().getResources().getString(R.string.edit_contact));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // The "contact" extra must be present; if it is missing, contact is null and the getName
        // call below throws.
        contact = (BoxContact) getIntent().getSerializableExtra("contact");
        // A null name leaves the name field as the layout sets it, while the card id is written
        // every time.
        if(contact.getName() != null){
            addContactNameEdit.setText(contact.getName());
        }
        addContactBoxCardIdEdit.setText(contact.getBoxId());
    }
    /**
     * Despite its name, this validates and saves. The text is trimmed, so whitespace-only input
     * counts as empty, and the name is checked before the card id. The contact is updated and the
     * activity finished only when both are non-empty.
     */
    private void initLoadingDialog() {
        String name = addContactNameEdit.getText().toString().trim();
        String cardId = addContactBoxCardIdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showMessage("联系人名称不能为空");
        } else if (TextUtils.isEmpty(cardId)) {
            showMessage("北斗卡号不能为空");
        }else {
            contact.setName(name);
            contact.setBoxId(cardId);
            BoxContactDao.getInstance().updateBoxContact(contact);
            Intent intent = new Intent();
            intent.putExtra("result", "OK");
            intent.putExtra("target", cardId);
            // -1 equals Activity.RESULT_OK; the caller receives "result" set to OK and the trimmed
            // card id under "target".
            getActivity().setResult(-1, intent);
            finish();
        }
    }

    @OnClick(R.id.save_btn)
    public void onViewClicked() {
        hideSoftInput();
        initLoadingDialog();
    }
    @Override
    public void onClick(View view) {
        // Returns with no handling at all when ClickUtils.isFastClick(300) reports true.
        if(ClickUtils.isFastClick(300)) return;
        super.onClick(view);

        switch (view.getId()) {
            // ********************** 工具栏 **********************
            case R.id.toolbar_return_arrow_btn:
                // 向上级Activity返回取消结果
                Intent intent = new Intent();
                intent.putExtra("result", "CANCELED");
                // 0 equals Activity.RESULT_CANCELED; only the toolbar return arrow sets a result
                // here, and other ids go straight to the base handler.
                setResult(0, intent);
                break;
        }
        super.onClick(view);
    }

}
