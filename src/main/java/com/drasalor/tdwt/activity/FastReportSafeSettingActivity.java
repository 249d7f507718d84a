/*
 * Edits the number and message used for a quick safety report and saves them as the preference
 * strings fast_report_safe_card_id and fast_report_safe_content. Saved values are loaded into the
 * two fields at startup when non-empty, and a counter shows 66 minus the message length. The
 * number can be typed or picked through GetBoxContactActivity, whose result with request code 2
 * and the boxResult extra fills the field. Saving validates both trimmed fields and, on success,
 * stores them and closes the screen.
 */
package com.drasalor.tdwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.SpUtils;

public class FastReportSafeSettingActivity extends BaseActivity {
    @BindView(R.id.fast_report_safe_box_card_id_edit)
    EditText fastReportSafeBoxCardIdEdit;
    @BindView(R.id.report_safe_setting_content_tv)
    EditText reportSafeSettingContentTv;
    @BindView(R.id.save_btn)
    Button saveBtn;
    @BindView(R.id.choose_emergency_contact_img)
    ImageView chooseContactImg;
    @BindView(R.id.edit_laset_tv)
    TextView editLasetTv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_fast_report_safe_setting;
    }

    @Override
    public void readExtras(Bundle savedInstanceState) {
        ButterKnife.bind(this);
    }

    @Override
    public Presenter getPresenter() {
        // No presenter: this screen makes no network calls and works only with local preferences.
        return null;
    }

    @Override
    public void initEvents() {

    }

    @Override
    protected void initViews() {
        setToolbar(true, getActivity().getResources().getString(R.string.fast_report_safe_setting));
        reportSafeSettingContentTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the raw length, spaces included: 10 characters leaves "56", and past 66
                // characters the number goes negative. Because setText also fires this watcher,
                // the prefill in initListeners refreshes the counter whenever initViews has
                // attached the watcher first.
                editLasetTv.setText((66 - reportSafeSettingContentTv.getText().length()) + "");
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // An empty string from SpUtils is treated as nothing saved, so the field keeps its layout
        // default.
        if (!SpUtils.getString("fast_report_safe_card_id").equals("")) {
            fastReportSafeBoxCardIdEdit.setText(SpUtils.getString("fast_report_safe_card_id"));
        }
        if (!SpUtils.getString("fast_report_safe_content").equals("")) {
            reportSafeSettingContentTv.setText(SpUtils.getString("fast_report_safe_content"));
        }
    }

    /**
     * Despite its name, this validates and saves. The number is checked first, so with both fields
     * empty only the number message shows. Values are stored trimmed, so "  abc " is saved as
     * "abc".
     */
    private void initLoadingDialog() {
        String cardId = fastReportSafeBoxCardIdEdit.getText().toString().trim();
        String content = reportSafeSettingContentTv.getText().toString().trim();

        if (TextUtils.isEmpty(cardId)) {
            showToast("号码不能为空");
        } else if (TextUtils.isEmpty(content)) {
            showToast("报平安内容不能为空");
        } else {
            SpUtils.put(getActivity(), "fast_report_safe_card_id", cardId);
            SpUtils.put(getActivity(), "fast_report_safe_content", content);
            MainApp.getInstance().showMsg("设置成功");
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored and leave the number as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //选择紧急联系人
                case 2:
                    // Request code 2 matches the one startActivityForResult uses below; the picked
                    // value overwrites whatever was typed.
                    String boxResult = data.getStringExtra("boxResult");
                    fastReportSafeBoxCardIdEdit.setText(boxResult);
                    break;
                default:
                    break;
            }
        }
    }


    @OnClick({R.id.save_btn, R.id.choose_emergency_contact_img})
    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick(300)) {
            return;
        }
        super.onClick(v);
        switch (v.getId()) {
            case R.id.save_btn:
                // The keyboard is hidden before validation and saving run.
                hideSoftInput();
                initLoadingDialog();
                break;
            case R.id.choose_emergency_contact_img:
                Intent getBoxContactActivity = new Intent(getActivity(), GetBoxContactActivity.class);
                // Passes this screen's class name as fromPage.
                getBoxContactActivity.putExtra("fromPage", "FastReportSafeSettingActivity");
                startActivityForResult(getBoxContactActivity, 2);
                break;
        }

    }
}
