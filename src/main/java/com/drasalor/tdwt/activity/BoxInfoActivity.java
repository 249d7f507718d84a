/*
 * Shows the status and settings of a connected Beidou box and lets the user reset its settings to
 * the defaults or convert the box. A background thread posts a message every second to the
 * main-thread handler. The handler redraws the card number, signal and battery from the shared
 * static BeidouBoxParams. initListeners draws the SOS, OK and track settings once from the same
 * statics, and the PointEventCallback methods redraw them whenever the box reports new values.
 * Update buttons send the Constant defaults through BeidouManager, and the matching callback
 * clears the loading view. Conversion sends commands on a worker thread, stops the card SDK, and
 * relies on turningToTdwt so onDisconnected shows a success message before finishing.
 */
package com.drasalor.tdwt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valledex.SdkConfig;
import com.valledex.core.CardSdkHandler;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.callback2.PointEventCallback;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.constant.Constant;
import com.drasalor.tdwt.presenter.BoxInfoPresenter;
import com.drasalor.tdwt.util.AesUtils;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.view.TurnToTdwtWarnDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Implements PointEventCallback to receive the box's settings reports, and the dialog listener so
 * showTurnDialog can pass this activity to TurnToTdwtWarnDialog and get its button clicks back in
 * OnItemClickListener.
 */
public class BoxInfoActivity extends BaseActivity implements PointEventCallback, TurnToTdwtWarnDialog.OnItemClickListener {

    @BindView(R.id.box_number_tv)
    TextView boxNumberTv;//盒子序列号
    @BindView(R.id.box_signal_img)
    ImageView boxSignalImg;//北斗信号ICON
    @BindView(R.id.box_signal_tv)
    TextView boxSignalTv;//北斗信号描述
    @BindView(R.id.box_energy_img)
    ImageView boxEnergyImg;//电量ICON
    @BindView(R.id.box_energy_tv)
    TextView boxEnergyTv;//电量百分比tv
    @BindView(R.id.disconnect_btn)
    Button disconnectBtn;//断开蓝牙连接按钮
    @BindView(R.id.service_desk_icon)
    ImageView serviceDeskIcon;
    @BindView(R.id.service_desk_tv)
    TextView serviceDeskTv;
    @BindView(R.id.command_centre_img)
    ImageView commandCentreImg;
    @BindView(R.id.command_centre_tv)
    TextView commandCentreTv;
    @BindView(R.id.ok_img)
    ImageView okImg;
    @BindView(R.id.ok_tv)
    TextView okTv;
    @BindView(R.id.sos_img)
    ImageView sosImg;
    @BindView(R.id.sos_tv)
    TextView sosTv;
    @BindView(R.id.share_location_img)
    ImageView shareLocationImg;
    @BindView(R.id.share_location_tv)
    TextView shareLocationTv;
    @BindView(R.id.beidou_msg_img)
    ImageView beidouMsgImg;
    @BindView(R.id.beidou_msg_tv)
    TextView beidouMsgTv;
    @BindView(R.id.beidou_msg_to_phone_img)
    ImageView beidouMsgToPhoneImg;
    @BindView(R.id.beidou_msg_to_phone_tv)
    TextView beidouMsgToPhoneTv;
    @BindView(R.id.get_offline_img)
    ImageView getOfflineImg;
    @BindView(R.id.get_offline_tv)
    TextView getOfflineTv;
    @BindView(R.id.box_info_icon)
    ImageView boxInfoIcon;
    @BindView(R.id.sos_layout)
    RelativeLayout sosLayout;
    @BindView(R.id.sos_setting_tv)
    TextView sosSettingTv;
    @BindView(R.id.sos_setting_img)
    ImageView sosSettingImg;
    @BindView(R.id.sos_number_edit)
    TextView sosNumberEdit;
    @BindView(R.id.sos_frequency_edit)
    TextView sosFrequencyEdit;
    @BindView(R.id.sos_content_edit)
    TextView sosContentEdit;
    @BindView(R.id.sos_update_btn)
    Button sosUpdateBtn;
    @BindView(R.id.safe_layout)
    RelativeLayout safeLayout;
    @BindView(R.id.safe_setting_tv)
    TextView safeSettingTv;
    @BindView(R.id.safe_img)
    ImageView safeImg;
    @BindView(R.id.safe_update_btn)
    Button safeUpdateBtn;
    @BindView(R.id.safe_number_edit)
    TextView safeNumberEdit;
    @BindView(R.id.safe_content_edit)
    TextView safeContentEdit;
    @BindView(R.id.track_layout)
    RelativeLayout trackLayout;
    @BindView(R.id.track_setting_tv)
    TextView trackSettingTv;
    @BindView(R.id.track_img)
    ImageView trackImg;
    @BindView(R.id.track_update_btn)
    Button trackUpdateBtn;
    @BindView(R.id.track_number_edit)
    TextView trackNumberEdit;
    @BindView(R.id.track_frequency_edit)
    TextView trackFrequencyEdit;
    /**
     * Visible only when initListeners decides isTdWt is true.
     */
    @BindView(R.id.turn_to_tdwt_btn)
    Button turnToTdwtBtn;

    /**
     * Created in initEvents, so getPresenter returns null before that runs.
     */
    private BoxInfoPresenter presenter;
    /**
     * Set by startPolling on the main thread and read by the polling thread's loop condition;
     * onDestroy clears it to end the loop.
     */
    private boolean polling = false;
    /**
     * Set only when the OK or track update is sent. onOkSettings and onTrackSettings hide the
     * loading view only while it is set, so a report that arrives with nothing pending leaves any
     * loading view alone.
     */
    private boolean updatePending = false;
    /**
     * Set when the user confirms conversion; onDisconnected reads it to choose between the success
     * dialog and closing the page at once.
     */
    private boolean turningToTdwt = false;
    /**
     * One dialog instance, reused across showTurnDialog calls and closed by initLoadingDialog.
     */
    private TurnToTdwtWarnDialog warnDialog2;

    @Override
    public int getLayoutId() {
        return R.layout.activity_box_info;
    }

    @Override
    public void readExtras(Bundle bundle) {
        // The @BindView fields stay null until this bind, and initListeners reads them, so this
        // must run before initListeners.
        ButterKnife.bind(this);
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void initEvents() {
        // The presenter exists only from this point; getPresenter returns this instance
        // afterwards.
        presenter = new BoxInfoPresenter();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // Starts true, so any box whose Bluetooth name differs from its card number counts as
        // converted; only the name-equals-card-number check below can turn it false.
        boolean isTdWt = true;

        // Starts the once-a-second signal and battery refresh; a repeated call is harmless because
        // startPolling does nothing while polling is already true.
        startPolling();

        // Mode 1 shows only the SOS settings, without their content; other modes show SOS with
        // content plus the OK and track settings.
        if (SdkConfig.mode == 1) {
            safeLayout.setVisibility(View.GONE);
            trackLayout.setVisibility(View.GONE);
            sosLayout.setVisibility(View.VISIBLE);
            sosNumberEdit.setText("中心号码：" + BeidouBoxParams.sosReceiveNumber);
            sosFrequencyEdit.setText("频度：" + BeidouBoxParams.sosFrequency + "秒/次");
            sosContentEdit.setVisibility(View.GONE);

            // A setting counts as changed when the box's string differs from the default in
            // Constant.BeidouBoxParam. The comparison is an exact equals, so a reported "060"
            // against a default "60" already counts as changed.
            boolean sosChanged = false;
            if (!BeidouBoxParams.sosReceiveNumber.equals(Constant.BeidouBoxParam.sosNumber))
                sosChanged = true;
            if (!BeidouBoxParams.sosFrequency.equals(Constant.BeidouBoxParam.sosFrequency))
                sosChanged = true;

            // The update button appears only for a changed setting, so pressing it always sends
            // the box back to the defaults.
            sosUpdateBtn.setVisibility(sosChanged ? View.VISIBLE : View.GONE);
            sosSettingImg.setImageResource(sosChanged ? R.mipmap.box_info_unnormal_icon : R.mipmap.box_info_normal_icon);
        } else {
            safeLayout.setVisibility(View.VISIBLE);
            trackLayout.setVisibility(View.VISIBLE);
            sosLayout.setVisibility(View.VISIBLE);
            sosNumberEdit.setText("中心号码：" + BeidouBoxParams.sosReceiveNumber);
            sosFrequencyEdit.setText("频度：" + BeidouBoxParams.sosFrequency + "秒/次");
            sosContentEdit.setText("求救内容：" + BeidouBoxParams.sosContent);

            // Same rule as in mode 1, but the SOS content is compared too, because this mode shows
            // it.
            boolean sosChanged = false;
            if (!BeidouBoxParams.sosReceiveNumber.equals(Constant.BeidouBoxParam.sosNumber))
                sosChanged = true;
            if (!BeidouBoxParams.sosFrequency.equals(Constant.BeidouBoxParam.sosFrequency))
                sosChanged = true;
            if (!BeidouBoxParams.sosContent.equals(Constant.BeidouBoxParam.sosContent))
                sosChanged = true;

            sosUpdateBtn.setVisibility(sosChanged ? View.VISIBLE : View.GONE);
            sosSettingImg.setImageResource(sosChanged ? R.mipmap.box_info_unnormal_icon : R.mipmap.box_info_normal_icon);

            // The OK settings are drawn under the safe_* views.
            safeNumberEdit.setText("中心号码：" + BeidouBoxParams.okReceiveNumber);
            safeContentEdit.setText("发送内容：" + BeidouBoxParams.okContent);

            // The OK setting counts as changed when the number or the content differs from its
            // default.
            boolean okChanged = false;
            if (!BeidouBoxParams.okReceiveNumber.equals(Constant.BeidouBoxParam.okNumber))
                okChanged = true;
            if (!BeidouBoxParams.okContent.equals(Constant.BeidouBoxParam.okContent))
                okChanged = true;

            safeUpdateBtn.setVisibility(okChanged ? View.VISIBLE : View.GONE);
            safeImg.setImageResource(okChanged ? R.mipmap.box_info_unnormal_icon : R.mipmap.box_info_normal_icon);

            // The track settings are drawn with the same changed/unchanged rule, using the track
            // number and frequency.
            trackNumberEdit.setText("中心号码：" + BeidouBoxParams.trackReceiveNumber);
            trackFrequencyEdit.setText("频度：" + BeidouBoxParams.trackFrequency + "秒/次");

            boolean trackChanged = false;
            if (!BeidouBoxParams.trackReceiveNumber.equals(Constant.BeidouBoxParam.trackNumber))
                trackChanged = true;
            if (!BeidouBoxParams.trackFrequency.equals(Constant.BeidouBoxParam.trackFrequency))
                trackChanged = true;

            trackUpdateBtn.setVisibility(trackChanged ? View.VISIBLE : View.GONE);
            trackImg.setImageResource(trackChanged ? R.mipmap.box_info_unnormal_icon : R.mipmap.box_info_normal_icon);
        }

        // a box named after its card number only counts as converted when its password is no longer the default
        if (BeidouBoxParams.blueName.trim().equals(BeidouBoxParams.userCardNumber.trim())) {
            // The name check above trims both sides, but this password check does not, so a
            // password with surrounding spaces counts as changed.
            isTdWt = !BeidouBoxParams.bluetoothPassword.equals("000000");
        }

        // A converted box gets the conversion button and the offline feature icons; any other box
        // gets the online set.
        turnToTdwtBtn.setVisibility(isTdWt ? View.VISIBLE : View.GONE);

        if (isTdWt) {
            updateOfflineFeatures();
        } else {
            updateOnlineFeatures();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The polling loop sees the cleared flag only at its next check, after its current
        // one-second sleep, so the thread ends within about a second.
        polling = false;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every page opened from here slides in from the right, the reverse of the animation used
        // in finish.
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
    }

    public void showTurnDialog() {
        // The dialog is created once; the isAdded check keeps the same fragment instance from
        // being shown a second time while it is still attached.
        if (warnDialog2 == null) {
            warnDialog2 = new TurnToTdwtWarnDialog();
        }
        if (!warnDialog2.isAdded()) {
            // The dialog gets this activity as its listener, so its buttons lead to
            // OnItemClickListener.
            warnDialog2.setData(getActivity(), this);
            warnDialog2.show(getFragmentManager(), "");
        }
    }

    public void initLoadingDialog() {
        // Closes the conversion dialog, not a loading view. It is called on cancel and after a
        // successful conversion, and it does nothing before the dialog was first created.
        if (warnDialog2 != null) {
            warnDialog2.dismiss();
        }
    }

    private void initClipboard() {
        // Runs on its own thread because of the one-second sleeps between commands. In mode 2 it
        // sends two commands first; in every mode it then asks the box for its status.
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
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void sendTurnCommands() {
        // Worker thread, so the sleeps do not block the main thread; the one-second gaps space out
        // the commands sent to the box.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The delete request is asynchronous through OkHttpUtils, so the box commands
                    // below do not wait for it, and its result never affects the conversion.
                    deleteBoxRecord(BeidouBoxParams.blueName);

                    BeidouManager.getInstance().sendTrackCommand("000000");

                    Thread.sleep(1000);

                    // The box's own card number is sent as this command's argument, read from the
                    // shared params at this moment.
                    BeidouManager.getInstance().sendLocationCommand(BeidouBoxParams.userCardNumber);

                    Thread.sleep(1000);

                    // Stopping the SDK is the last step. turningToTdwt was set before this thread
                    // started, so onDisconnected reports success instead of closing silently.
                    CardSdkHandler.getInstance().stop();  // disconnect
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // Refreshes the box status on the main thread once a second while the page is open
    private void startPolling() {
        // The guard keeps a second call from starting a second loop while one is already running.
        if (!polling) {
            polling = true;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (polling) {
                            // Each tick only posts message 1; the view work happens in handler on
                            // the main thread, because widgets must not be touched from this
                            // thread.
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {
                        // Any exception, including an interrupt during sleep, ends the loop and is
                        // only logged; polling is left true here.
                        Log.e("InfoMessage", e.toString());
                    }
                }
            }).start();
        }
    }

    /**
     * The field is initialised while the activity is constructed on the main thread, so the
     * no-argument Handler binds to the main looper and handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only what value 1 is posted in this class; any other value is ignored.
            switch (msg.what) {
                case 1: {
                    updateBoxInfo();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    private void updateBoxInfo() {
        int count;

        // isBoxConnectNormal chooses between the live values and a reset display with an empty
        // number, weak signal and 0%.
        if (BeidouBoxParams.isBoxConnectNormal) {
            boxNumberTv.setText(BeidouBoxParams.userCardNumber);
            setToolbar(true, "北斗应急终端" + BeidouBoxParams.userCardNumber);

            // count is how many of the ten beidouSignal fields equal 4, so it ranges from 0 to 10.
            count = 0;

            if (BeidouBoxParams.beidouSignal1 == 4)
                count++;
            if (BeidouBoxParams.beidouSignal2 == 4)
                count++;
            if (BeidouBoxParams.beidouSignal3 == 4)
                count++;
            if (BeidouBoxParams.beidouSignal4 == 4)
                count++;
            if (BeidouBoxParams.beidouSignal5 == 4)
                count++;
            if (BeidouBoxParams.beidouSignal6 == 4)
                count++;
            if (BeidouBoxParams.beidouSignal7 == 4)
                count++;
            if (BeidouBoxParams.beidouSignal8 == 4)
                count++;
            if (BeidouBoxParams.beidouSignal9 == 4)
                count++;
            if (BeidouBoxParams.beidouSignal10 == 4)
                count++;

            // Counts 0 and 1 both read weak but use different icons, 2 reads fair, and 3 or more
            // read strong. For example, if beidouSignal1, beidouSignal4 and beidouSignal9 equal 4,
            // count is 3, giving icon signal4 and text 信号强.
            if (count == 0) {
                boxSignalImg.setImageResource(R.mipmap.signal1);
                boxSignalTv.setText("信号弱");
            } else if (count == 1) {
                boxSignalImg.setImageResource(R.mipmap.signal2);
                boxSignalTv.setText("信号弱");
            } else if (count == 2) {
                boxSignalImg.setImageResource(R.mipmap.signal3);
                boxSignalTv.setText("信号一般");
            } else if (count == 3) {
                boxSignalImg.setImageResource(R.mipmap.signal4);
                boxSignalTv.setText("信号强");
            } else {
                boxSignalImg.setImageResource(R.mipmap.signal5);
                boxSignalTv.setText("信号强");
            }

            // kwh is shown as it is, followed by a percent sign.
            boxEnergyTv.setText(BeidouBoxParams.kwh + "%");

            // Bands of 20: kwh 45 fails the first two tests and picks energy3. A value below 0
            // falls into energy1, while one above 100 matches no branch and leaves the previous
            // icon in place.
            if (BeidouBoxParams.kwh < 20) {
                boxEnergyImg.setImageResource(R.mipmap.energy1);
            } else if (BeidouBoxParams.kwh >= 20 && BeidouBoxParams.kwh < 40) {
                boxEnergyImg.setImageResource(R.mipmap.energy2);
            } else if (BeidouBoxParams.kwh >= 40 && BeidouBoxParams.kwh < 60) {
                boxEnergyImg.setImageResource(R.mipmap.energy3);
            } else if (BeidouBoxParams.kwh >= 60 && BeidouBoxParams.kwh < 80) {
                boxEnergyImg.setImageResource(R.mipmap.energy4);
            } else if (BeidouBoxParams.kwh >= 80 && BeidouBoxParams.kwh <= 100) {
                boxEnergyImg.setImageResource(R.mipmap.energy5);
            }
        } else {
            // Without a normal connection every tick overwrites the display with these fixed
            // values, so stale readings never stay on screen.
            boxNumberTv.setText("");
            setToolbar(true, "北斗应急终端");
            boxSignalImg.setImageResource(R.mipmap.signal1);
            boxSignalTv.setText("信号弱");
            boxEnergyTv.setText("0%");
            boxEnergyImg.setImageResource(R.mipmap.energy1);
        }
    }

    /**
     * Marks location sharing and SOS as supported when the box uses the default center numbers;
     * the OK message is unsupported in mode 1, the command centre is always supported.
     */
    private void updateOnlineFeatures() {
        // Supported means the box still uses the default center number, the same value the track
        // update button sends.
        if (BeidouBoxParams.trackReceiveNumber.equals(Constant.BeidouBoxParam.trackNumber)) {
            shareLocationImg.setImageResource(R.mipmap.support_icon);
            shareLocationTv.setTextColor(getResources().getColor(R.color.colorBlackgray));
        } else {
            shareLocationImg.setImageResource(R.mipmap.not_supported_icon);
            shareLocationTv.setTextColor(getResources().getColor(R.color.colorTextGray));
        }

        if (BeidouBoxParams.sosReceiveNumber.equals(Constant.BeidouBoxParam.sosNumber)) {
            sosImg.setImageResource(R.mipmap.support_icon);
            sosTv.setTextColor(getResources().getColor(R.color.colorBlackgray));
        } else {
            sosImg.setImageResource(R.mipmap.not_supported_icon);
            sosTv.setTextColor(getResources().getColor(R.color.colorTextGray));
        }

        // The OK entry depends only on SdkConfig.mode, not on the box's OK settings.
        if (SdkConfig.mode == 1) {
            okImg.setImageResource(R.mipmap.not_supported_icon);
            okTv.setTextColor(getResources().getColor(R.color.colorTextGray));
        } else {
            okImg.setImageResource(R.mipmap.support_icon);
            okTv.setTextColor(getResources().getColor(R.color.colorBlackgray));
        }

        commandCentreImg.setImageResource(R.mipmap.support_icon);
        commandCentreTv.setTextColor(getResources().getColor(R.color.colorBlackgray));
    }

    /**
     * Marks location sharing, SOS and the OK message as unsupported; only the command centre stays supported.
     */
    private void updateOfflineFeatures() {

        shareLocationImg.setImageResource(R.mipmap.not_supported_icon);
        shareLocationTv.setTextColor(getResources().getColor(R.color.colorTextGray));
        sosImg.setImageResource(R.mipmap.not_supported_icon);
        sosTv.setTextColor(getResources().getColor(R.color.colorTextGray));
        okImg.setImageResource(R.mipmap.not_supported_icon);
        okTv.setTextColor(getResources().getColor(R.color.colorTextGray));

        commandCentreImg.setImageResource(R.mipmap.support_icon);
        commandCentreTv.setTextColor(getResources().getColor(R.color.colorBlackgray));

    }

    @Override
    @OnClick({R.id.safe_update_btn, R.id.sos_update_btn, R.id.track_update_btn, R.id.turn_to_tdwt_btn, R.id.disconnect_btn})
    public void onClick(View v) {
        super.onClick(v);
        // The base handler always runs first; after that, a click that ClickUtils.isFastClick(300)
        // reports as fast is dropped, so one tap does not send a command twice.
        if (ClickUtils.isFastClick(300)) {
            return;
        }

        switch (v.getId()) {
            case R.id.safe_update_btn:
                showLoading2("修正中...");

                // Only the OK and track updates set this flag, because their callbacks hide the
                // loading view only when it is set; the SOS callbacks hide it every time.
                updatePending = true;
                // The values sent are the Constant defaults, the same ones initListeners and
                // onOkSettings compare against, so a successful reply hides the button again.
                BeidouManager.getInstance().sendTextCommand("1", Constant.BeidouBoxParam.okNumber, Constant.BeidouBoxParam.okContent);

                break;
            case R.id.sos_update_btn:
                showLoading2("修正中...");

                // The SOS reset sends number, frequency and content together; its loading view is
                // cleared by onSosSettings or onSosInfo.
                BeidouManager.getInstance().sendSmsCommand(Constant.BeidouBoxParam.sosNumber, Constant.BeidouBoxParam.sosFrequency, Constant.BeidouBoxParam.sosContent);

                break;
            case R.id.track_update_btn:
                showLoading2("修正中...");

                updatePending = true;
                // The track reset sends the default number and frequency; onTrackSettings compares
                // against the same two values.
                BeidouManager.getInstance().sendCommandWithParams("1", Constant.BeidouBoxParam.trackNumber, Constant.BeidouBoxParam.trackFrequency, "1");

                break;
            case R.id.turn_to_tdwt_btn:
                showTurnDialog();
                break;
            case R.id.disconnect_btn:
                // Nothing is disconnected until the user confirms in this dialog.
                showWarnCancelDialog("是否断开蓝牙连接？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainApp.getInstance().showLoading("正在断开蓝牙连接...");

                        CardSdkHandler.getInstance().stop();  // disconnect
                        // After stopping, the shared statics that the polling tick and
                        // initListeners read are reset through BeidouBoxParams.init.
                        BeidouBoxParams.init();

                        MainApp.getInstance().hideLoading();

                        dismissWarnCancelDialog();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onDisconnected() {
        super.onDisconnected();

        // The flag is cleared before the dialog is shown, so a later disconnect on this page would
        // just finish it.
        if (turningToTdwt == true) {
            turningToTdwt = false;
            hideLoading2();
            initLoadingDialog();
            // The page stays open until the user acknowledges the success message, and then
            // closes.
            showWarnDialog("转网成功，请重新连接蓝牙。", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            // Any disconnect not caused by a conversion closes this page at once.
            finish();
        }
    }

    @Override
    public void onSosSettings(String number, String frequency) {
        super.onSosSettings(number, frequency);

        // The views are changed inside runOnUiThread, so this works whichever thread delivers the
        // callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sosNumberEdit.setText("中心号码：" + number);
                sosFrequencyEdit.setText("频度：" + frequency + "秒/次");
                // This report has no content, so the content line is hidden and only number and
                // frequency decide whether the SOS setting is changed.
                sosContentEdit.setVisibility(View.GONE);

                boolean sosChanged = false;

                if (!number.equals(Constant.BeidouBoxParam.sosNumber))
                    sosChanged = true;
                if (!frequency.equals(Constant.BeidouBoxParam.sosFrequency))
                    sosChanged = true;

                sosUpdateBtn.setVisibility(sosChanged ? View.VISIBLE : View.GONE);
                sosSettingImg.setImageResource(sosChanged ? R.mipmap.box_info_unnormal_icon : R.mipmap.box_info_normal_icon);

                // The loading view is hidden whether or not an update was pending.
                hideLoading2();
            }
        });
    }

    @Override
    public void onSosInfo(String number, String frequency, String content) {
        super.onSosInfo(number, frequency, content);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sosNumberEdit.setText("中心号码：" + number);
                sosFrequencyEdit.setText("频度：" + frequency + "秒/次");
                // This report includes content, so content also counts toward the changed state,
                // as in the non-mode-1 branch of initListeners.
                sosContentEdit.setText("求救内容：" + content);

                boolean sosChanged = false;

                if (!number.equals(Constant.BeidouBoxParam.sosNumber))
                    sosChanged = true;
                if (!frequency.equals(Constant.BeidouBoxParam.sosFrequency))
                    sosChanged = true;
                if (!content.equals(Constant.BeidouBoxParam.sosContent))
                    sosChanged = true;

                sosUpdateBtn.setVisibility(sosChanged ? View.VISIBLE : View.GONE);
                sosSettingImg.setImageResource(sosChanged ? R.mipmap.box_info_unnormal_icon : R.mipmap.box_info_normal_icon);

                hideLoading2();
            }
        });
    }

    @Override
    public void onTrackSettings(String number, String frequency, String content) {
        super.onTrackSettings(number, frequency, content);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                trackNumberEdit.setText("中心号码：" + number);
                trackFrequencyEdit.setText("频度：" + frequency + "秒/次");

                boolean trackChanged = false;

                if (!number.equals(Constant.BeidouBoxParam.trackNumber))
                    trackChanged = true;
                if (!frequency.equals(Constant.BeidouBoxParam.trackFrequency))
                    trackChanged = true;

                trackUpdateBtn.setVisibility(trackChanged ? View.VISIBLE : View.GONE);
                trackImg.setImageResource(trackChanged ? R.mipmap.box_info_unnormal_icon : R.mipmap.box_info_normal_icon);

                // Only a pending OK or track update closes the loading view here; an unsolicited
                // report leaves it as it is.
                if (updatePending) {
                    updatePending = false;
                    hideLoading2();
                }
            }
        });
    }

    @Override
    public void onOkSettings(String number, String content) {
        super.onOkSettings(number, content);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                safeNumberEdit.setText("中心号码：" + number);
                safeContentEdit.setText("发送内容：" + content);

                boolean okChanged = false;

                if (!number.equals(Constant.BeidouBoxParam.okNumber))
                    okChanged = true;
                if (!content.equals(Constant.BeidouBoxParam.okContent))
                    okChanged = true;

                safeUpdateBtn.setVisibility(okChanged ? View.VISIBLE : View.GONE);
                safeImg.setImageResource(okChanged ? R.mipmap.box_info_unnormal_icon : R.mipmap.box_info_normal_icon);

                // Same rule as in onTrackSettings; whichever of the two callbacks arrives first
                // clears the shared flag.
                if (updatePending) {
                    updatePending = false;
                    hideLoading2();
                }
            }
        });
    }

    @Override
    public void OnItemClickListener(View v) {
        // Handles the clicks forwarded from TurnToTdwtWarnDialog, keyed by that dialog's view ids.
        Intent intent = null;

        switch (v.getId()) {
            case R.id.turntdwt_confirm_btn: {
                showLoading2("转网中...");
                // The flag must be set before sendTurnCommands starts, so it is already true when
                // the disconnect arrives.
                turningToTdwt = true;
                sendTurnCommands();
                break;
            }
            case R.id.turntdwt_cancel_btn: {
                // Cancel only closes the dialog; no command is sent.
                initLoadingDialog();
                break;
            }
            case R.id.read_fee_standard_tv: {
                intent = new Intent(getActivity(), CostListActivity.class);
                // The FROMPAGE extra is passed with the value "MoreFragment" even though this page
                // opens the cost list.
                intent.putExtra("FROMPAGE", "MoreFragment");
                startActivity(intent);
                break;
            }
            case R.id.read_privacy_protocol_tv: {
                startActivity(new Intent(getActivity(), PrivacyProtocolWebViewActivity.class));
                break;
            }
            default: {
                break;
            }
        }
    }

    private void deleteBoxRecord(String number) {
        // The trimmed number is encrypted through AesUtils and sent as the only form parameter,
        // under the key encryptContet.
        String encryptContet = AesUtils.encrypt(number.trim(), "YOUR_AES_KEY", "YOUR_AES_IV");

        Map<String, String> params = new HashMap<>();
        params.put("encryptContet", encryptContet);
        OkHttpUtils
                .post()
                .url("http://api.example/api/bdbox/del")
                .params(params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i("InfoMessage", e.toString());
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                    }
                });
    }
}
