package com.drasalor.tdwt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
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
import com.drasalor.tdwt.constant.Constant;
import com.drasalor.tdwt.util.ClickUtils;

/**
 * 中心号码设置: the connected box's SOS centre (number, frequency, content), report-safe (OK)
 * centre (number, content) and track centre (number, frequency). Shows the values last reported
 * (BeidouBoxParams), asks the box for them on open and sets new ones with the same BeidouManager
 * commands as BoxInfoActivity's repair buttons; the box's answers (onSosSettings, onSosInfo,
 * onOkSettings, onTrackSettings) refresh the fields. A mode 1 box only has the SOS number and
 * frequency, as in BoxInfoActivity.
 */
public class CenterNumberSettingsActivity extends BaseActivity {

    /** How long a setting waits for the box's answer before the wait is given up. */
    private static final long ANSWER_TIMEOUT_MS = 10000;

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
    Button defaultBtn;

    /** The values last sent, kept until the box answers; null when nothing is pending. */
    private String[] pendingSos;
    private String[] pendingOk;
    private String[] pendingTrack;
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private boolean destroyed = false;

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
        defaultBtn = (Button) findViewById(R.id.center_default_btn);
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
        defaultBtn.setOnClickListener(this);

        boolean fullSettings = SdkConfig.mode != 1;
        sosContentLayout.setVisibility(fullSettings ? View.VISIBLE : View.GONE);
        okLayout.setVisibility(fullSettings ? View.VISIBLE : View.GONE);
        trackLayout.setVisibility(fullSettings ? View.VISIBLE : View.GONE);

        setText(sosNumberEdit, BeidouBoxParams.sosReceiveNumber);
        setText(sosFrequencyEdit, BeidouBoxParams.sosFrequency);
        setText(sosContentEdit, BeidouBoxParams.sosContent);
        setText(okNumberEdit, BeidouBoxParams.okReceiveNumber);
        setText(okContentEdit, BeidouBoxParams.okContent);
        setText(trackNumberEdit, BeidouBoxParams.trackReceiveNumber);
        setText(trackFrequencyEdit, BeidouBoxParams.trackFrequency);

        if (BeidouBoxParams.isBoxConnectNormal) {
            queryBox();
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        timeoutHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Asks the box for its current centres, one command a second as BoxInfoActivity does: the OK
     * and track centres (mode 2 only), then the SOS centre.
     */
    private void queryBox() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (SdkConfig.mode == 2) {
                        BeidouManager.getInstance().sendTextCommand("0", "", "");
                        Thread.sleep(1000);
                        if (destroyed) return;
                        BeidouManager.getInstance().sendCommandWithParams("0", "", "", "");
                        Thread.sleep(1000);
                        if (destroyed) return;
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
            case R.id.center_default_btn:
                // Only fills the fields; each centre is sent with its own button.
                setText(sosNumberEdit, Constant.BeidouBoxParam.sosNumber);
                setText(sosFrequencyEdit, Constant.BeidouBoxParam.sosFrequency);
                setText(sosContentEdit, Constant.BeidouBoxParam.sosContent);
                setText(okNumberEdit, Constant.BeidouBoxParam.okNumber);
                setText(okContentEdit, Constant.BeidouBoxParam.okContent);
                setText(trackNumberEdit, Constant.BeidouBoxParam.trackNumber);
                setText(trackFrequencyEdit, Constant.BeidouBoxParam.trackFrequency);
                break;
        }
    }

    private void saveSos() {
        hideSoftInput();
        String number = sosNumberEdit.getText().toString().trim();
        String frequency = sosFrequencyEdit.getText().toString().trim();
        String content = sosContentEdit.getText().toString().trim();
        if (!checkNumber(number) || !checkFrequency(frequency)) {
            return;
        }
        // Mode 1 carries only number and frequency.
        if (SdkConfig.mode != 1 && !checkContent(content, "求救内容")) {
            return;
        }
        if (!checkConnected()) {
            return;
        }
        pendingSos = new String[]{normalize(number), normalize(frequency), content};
        waitForAnswer();
        BeidouManager.getInstance().sendSmsCommand(number, frequency, content);
    }

    private void saveOk() {
        hideSoftInput();
        String number = okNumberEdit.getText().toString().trim();
        String content = okContentEdit.getText().toString().trim();
        if (!checkNumber(number) || !checkContent(content, "报平安内容") || !checkConnected()) {
            return;
        }
        pendingOk = new String[]{normalize(number), content};
        waitForAnswer();
        BeidouManager.getInstance().sendTextCommand("1", number, content);
    }

    private void saveTrack() {
        hideSoftInput();
        String number = trackNumberEdit.getText().toString().trim();
        String frequency = trackFrequencyEdit.getText().toString().trim();
        if (!checkNumber(number) || !checkFrequency(frequency) || !checkConnected()) {
            return;
        }
        pendingTrack = new String[]{normalize(number), normalize(frequency)};
        waitForAnswer();
        BeidouManager.getInstance().sendCommandWithParams("1", number, frequency, "1");
    }

    /** Shows the wait and gives it up when the box does not answer in time. */
    private void waitForAnswer() {
        showLoading2("设置中...");
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pendingSos != null || pendingOk != null || pendingTrack != null) {
                    pendingSos = null;
                    pendingOk = null;
                    pendingTrack = null;
                    hideLoading2();
                    showMessage("终端无响应，请稍后重试");
                }
            }
        }, ANSWER_TIMEOUT_MS);
    }

    /** Ends the wait for one answer: compares what the box reports with what was sent. */
    private void answerReceived(boolean matches) {
        if (pendingSos == null && pendingOk == null && pendingTrack == null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            hideLoading2();
        }
        showToast(matches ? "设置成功" : "设置未生效，请重试");
    }

    @Override
    public void onSosSettings(final String number, final String frequency) {
        super.onSosSettings(number, frequency);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setText(sosNumberEdit, number);
                setText(sosFrequencyEdit, frequency);
                if (pendingSos != null) {
                    boolean matches = pendingSos[0].equals(number) && pendingSos[1].equals(frequency);
                    pendingSos = null;
                    answerReceived(matches);
                }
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
                if (pendingSos != null) {
                    boolean matches = pendingSos[0].equals(number) && pendingSos[1].equals(frequency)
                            && pendingSos[2].equals(content == null ? "" : content.trim());
                    pendingSos = null;
                    answerReceived(matches);
                }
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
                if (pendingOk != null) {
                    boolean matches = pendingOk[0].equals(number)
                            && pendingOk[1].equals(content == null ? "" : content.trim());
                    pendingOk = null;
                    answerReceived(matches);
                }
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
                if (pendingTrack != null) {
                    boolean matches = pendingTrack[0].equals(number) && pendingTrack[1].equals(frequency);
                    pendingTrack = null;
                    answerReceived(matches);
                }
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
                hideLoading2();
                finish();
            }
        });
    }

    // ---------------------------------------------------------------- helpers

    private void setText(EditText edit, String value) {
        edit.setText(value == null ? "" : value);
    }

    private boolean checkConnected() {
        if (!BeidouBoxParams.isBoxConnectNormal) {
            showMessage("请先连接终端再设置");
            return false;
        }
        return true;
    }

    /** A centre number is a card number of at most 7 digits (the $CCSHM field width). */
    private boolean checkNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            showMessage("中心号码不能为空");
            return false;
        }
        if (!number.matches("[0-9]{1,7}") || Long.parseLong(number) == 0) {
            showMessage("中心号码格式不对");
            return false;
        }
        return true;
    }

    /** Seconds between two reports; a mode 1 frame holds it in two bytes. */
    private boolean checkFrequency(String frequency) {
        if (TextUtils.isEmpty(frequency)) {
            showMessage("频度不能为空");
            return false;
        }
        if (!frequency.matches("[0-9]{1,5}") || Integer.parseInt(frequency) < 1 || Integer.parseInt(frequency) > 65535) {
            showMessage("频度须为1-65535秒");
            return false;
        }
        return true;
    }

    /** The content travels inside a "$CC...,...*" sentence, so it may not hold its separators. */
    private boolean checkContent(String content, String label) {
        if (TextUtils.isEmpty(content)) {
            showMessage(label + "不能为空");
            return false;
        }
        if (content.contains(",") || content.contains("*") || content.contains("$")) {
            showMessage(label + "不能包含 , * $");
            return false;
        }
        return true;
    }

    /** The box reports numbers without leading zeros (BeidouManager parses them as int). */
    private String normalize(String digits) {
        return String.valueOf(Long.parseLong(digits));
    }
}
