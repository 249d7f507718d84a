/*
 * Loads the cached box values into three groups of fields, then queries the box on a background
 * thread. The box's answer callbacks overwrite the fields. Each save button sends one
 * BeidouManager command with the trimmed field text and shows a loading dialog, which the next
 * answer callback dismisses. The callbacks are BaseActivity overrides that switch to the UI thread
 * before touching views, and a disconnect closes the screen.
 */
package com.drasalor.tdwt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valledex.SdkConfig;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.util.ClickUtils;

/**
 * 中心号码设置: the connected box's SOS centre (number, frequency, content), report-safe (OK)
 * centre (number, content) and track centre (number, frequency). Shows the values last reported
 * (BeidouBoxParams), asks the box for them on open and sets new ones with the same BeidouManager
 * commands as BoxInfoActivity's repair buttons; the box's answers (onSosSettings, onSosInfo,
 * onOkSettings, onTrackSettings) refresh the fields and end the wait. A mode 1 box only has the
 * SOS number and frequency, as in BoxInfoActivity.
 */
public class CenterNumberSettingsActivity extends BaseActivity {

    /**
     * Looked up in readExtras. The LinearLayouts group the parts that a mode 1 box hides.
     */
    EditText sosNumberEdit;
    EditText sosFrequencyEdit;
    EditText sosContentEdit;
    LinearLayout sosContentLayout;
    Button sosSaveBtn;
    LinearLayout okLayout;
    EditText okNumberEdit;
    EditText okContentEdit;
    Button okSaveBtn;
    LinearLayout trackLayout;
    EditText trackNumberEdit;
    EditText trackFrequencyEdit;
    Button trackSaveBtn;

    @Override
    public int getLayoutId() {
        return R.layout.activity_center_number_settings;
    }

    @Override
    public void readExtras(Bundle savedInstanceState) {
        sosNumberEdit = (EditText) findViewById(R.id.center_sos_number_edit);
        sosFrequencyEdit = (EditText) findViewById(R.id.center_sos_frequency_edit);
        sosContentEdit = (EditText) findViewById(R.id.center_sos_content_edit);
        sosContentLayout = (LinearLayout) findViewById(R.id.center_sos_content_layout);
        sosSaveBtn = (Button) findViewById(R.id.center_sos_save_btn);
        okLayout = (LinearLayout) findViewById(R.id.center_ok_layout);
        okNumberEdit = (EditText) findViewById(R.id.center_ok_number_edit);
        okContentEdit = (EditText) findViewById(R.id.center_ok_content_edit);
        okSaveBtn = (Button) findViewById(R.id.center_ok_save_btn);
        trackLayout = (LinearLayout) findViewById(R.id.center_track_layout);
        trackNumberEdit = (EditText) findViewById(R.id.center_track_number_edit);
        trackFrequencyEdit = (EditText) findViewById(R.id.center_track_frequency_edit);
        trackSaveBtn = (Button) findViewById(R.id.center_track_save_btn);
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
        setToolbar(true, getActivity().getResources().getString(R.string.center_number_setting));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        sosSaveBtn.setOnClickListener(this);
        okSaveBtn.setOnClickListener(this);
        trackSaveBtn.setOnClickListener(this);

        // Any mode other than 1 shows all three groups, while queryBox asks for the OK and track
        // centres only in mode 2.
        boolean fullSettings = SdkConfig.mode != 1;
        sosContentLayout.setVisibility(fullSettings ? View.VISIBLE : View.GONE);
        okLayout.setVisibility(fullSettings ? View.VISIBLE : View.GONE);
        trackLayout.setVisibility(fullSettings ? View.VISIBLE : View.GONE);

        // Cached values, possibly left from an earlier connection, are shown at once, and null
        // becomes an empty field.
        setText(sosNumberEdit, BeidouBoxParams.sosReceiveNumber);
        setText(sosFrequencyEdit, BeidouBoxParams.sosFrequency);
        setText(sosContentEdit, BeidouBoxParams.sosContent);
        setText(okNumberEdit, BeidouBoxParams.okReceiveNumber);
        setText(okContentEdit, BeidouBoxParams.okContent);
        setText(trackNumberEdit, BeidouBoxParams.trackReceiveNumber);
        setText(trackFrequencyEdit, BeidouBoxParams.trackFrequency);

        // Started after the fields are filled, so the cached values cannot overwrite an answer
        // that comes back quickly.
        queryBox();
    }

    /**
     * Asks the box for its current centres, one command a second as BoxInfoActivity does: the OK
     * and track centres (mode 2 only), then the SOS centre.
     */
    private void queryBox() {
        // Runs on a worker thread because the one-second sleeps between commands would freeze the
        // UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (SdkConfig.mode == 2) {
                        BeidouManager.getInstance().sendTextCommand("0", "", "");
                        Thread.sleep(1000);
                        BeidouManager.getInstance().sendCommandWithParams("0", "", "", "");
                        Thread.sleep(1000);
                    }
                    BeidouManager.getInstance().requestBoxStatus();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Drops fast repeat taps so that one press sends one command.
        if (ClickUtils.isFastClick(300)) {
            return;
        }
        super.onClick(v);
        switch (v.getId()) {
            case R.id.center_sos_save_btn:
                saveSos();
                break;
            case R.id.center_ok_save_btn:
                saveOk();
                break;
            case R.id.center_track_save_btn:
                saveTrack();
                break;
        }
    }

    private void saveSos() {
        hideSoftInput();
        // The dialog stays up until an answer callback or a disconnect hides it. The field text is
        // sent as typed, only trimmed.
        showLoading2("设置中...");
        BeidouManager.getInstance().sendSmsCommand(sosNumberEdit.getText().toString().trim(),
                sosFrequencyEdit.getText().toString().trim(), sosContentEdit.getText().toString().trim());
    }

    private void saveOk() {
        hideSoftInput();
        showLoading2("设置中...");
        BeidouManager.getInstance().sendTextCommand("1", okNumberEdit.getText().toString().trim(),
                okContentEdit.getText().toString().trim());
    }

    private void saveTrack() {
        hideSoftInput();
        showLoading2("设置中...");
        BeidouManager.getInstance().sendCommandWithParams("1", trackNumberEdit.getText().toString().trim(),
                trackFrequencyEdit.getText().toString().trim(), "1");
    }

    @Override
    public void onSosSettings(final String number, final String frequency) {
        // super runs first so the base class sees the answer before the fields change.
        // runOnUiThread keeps the view updates on the UI thread whichever thread delivers the
        // answer.
        super.onSosSettings(number, frequency);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setText(sosNumberEdit, number);
                setText(sosFrequencyEdit, frequency);
                // Any answer ends the wait, even one for a different group than the one being
                // saved.
                hideLoading2();
            }
        });
    }

    @Override
    public void onSosInfo(final String number, final String frequency, final String content) {
        super.onSosInfo(number, frequency, content);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setText(sosNumberEdit, number);
                setText(sosFrequencyEdit, frequency);
                setText(sosContentEdit, content);
                hideLoading2();
            }
        });
    }

    @Override
    public void onOkSettings(final String number, final String content) {
        super.onOkSettings(number, content);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setText(okNumberEdit, number);
                setText(okContentEdit, content);
                hideLoading2();
            }
        });
    }

    @Override
    public void onTrackSettings(final String number, final String frequency, final String type) {
        super.onTrackSettings(number, frequency, type);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setText(trackNumberEdit, number);
                setText(trackFrequencyEdit, frequency);
                hideLoading2();
            }
        });
    }

    @Override
    public void onDisconnected() {
        super.onDisconnected();
        // The settings belong to the connected box; without it the screen has nothing to show.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is hidden before finishing so that it does not outlive the activity.
                hideLoading2();
                finish();
            }
        });
    }

    private void setText(EditText edit, String value) {
        // A null from the box or the cache shows as an empty field.
        edit.setText(value == null ? "" : value);
    }
}
