/*
 * Drives the home screen for a connected Beidou box: a background thread posts a tick once per
 * second, and each tick redraws location, card, status and signal views from the static
 * BeidouBoxParams state. The tick also sets GlobalParams.BOX_IS_CONNECT from
 * BeidouBoxParams.isBoxConnectNormal, and the click handlers use that flag to decide between
 * connect or disconnect and to allow or refuse the send, rescue and safety actions. The fragment
 * passes itself as the click listener to its dialogs, so their confirm and cancel buttons come
 * back into the same onClick switch. EventBus events from the send popup open the contact picker
 * and deliver the chosen contact back to the popup. initData starts the polling and onDestroy
 * stops it, so the loop runs only between those two calls.
 */
package com.drasalor.tdwt.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valledex.ValleDexState;
import com.valledex.core.CardSdkHandler;
import com.valledex.dto.CardMessageDto;
import com.valledex.util.TimeFormatUtil;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.activity.FastReportSafeSettingActivity;
import com.drasalor.tdwt.activity.GetBoxContactActivity;
import com.drasalor.tdwt.activity.MainActivity;
import com.drasalor.tdwt.base.BaseFragment;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.entity.BoxContactDao;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.util.BeidouMessageCodec;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.CoordinateFormatter;
import com.drasalor.tdwt.util.SpUtils;
import com.drasalor.tdwt.entity.BoxContact;
import com.drasalor.tdwt.entity.Enum.IOType;
import com.drasalor.tdwt.entity.Enum.MsgType;
import com.drasalor.tdwt.entity.UserMessage;
import com.drasalor.tdwt.event.MessageEvent;
import com.drasalor.tdwt.view.FastSendLoactionDialog;
import com.drasalor.tdwt.view.FastSendSafeDialog;
import com.drasalor.tdwt.view.RescuePopupWindow;
import com.drasalor.tdwt.view.SendMessagePopupWindow;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private Presenter presenter;
    private Unbinder unbinder;
    private SendMessagePopupWindow sendMessageWindow;
    private FastSendLoactionDialog fastSendLocationDialog;//定位联系人信息
    private FastSendSafeDialog fastSendSafeDialog;//安全联系人信息
    /**
     * Static, so it is shared by every instance of this fragment: while it is true,
     * startRefreshThread starts no new thread. It is set when a thread starts and cleared in
     * onDestroy.
     */
    public static boolean isRefreshing = false;
    /**
     * Written on each connected tick as the sum of the stronger level in each of the five signal
     * pairs, and then compared against 7.
     */
    public static int signalCompareSum;


    /**
     * Creates the popup once and reuses it, setting the message type again before each show so one
     * instance can serve different types.
     */
    private void showSendMessageWindow(MsgType msgType) {
        if (sendMessageWindow == null) {
            sendMessageWindow = new SendMessagePopupWindow(getActivity());
        }
        sendMessageWindow.setMsgType(msgType);
        sendMessageWindow.show();
    }

    /**
     * Builds an outgoing UserMessage from the current shared position and card number, encodes it,
     * and sends it. The caller shows the loading indicator and has already checked the connection.
     * Coordinates are turned into text with + "", so a longitude of 116.5 is stored as "116.5".
     */
    private void sendMessage(MsgType msgType, String cardId, String content) {


        UserMessage message = new UserMessage();
        message.setCreatedTime(TimeFormatUtil.formatTime(Calendar.getInstance(), (String) null));
        message.setFromNumber(BeidouBoxParams.userCardNumber);
        message.setMsgType(msgType);
        message.setSendNumber(cardId);
        message.setContent(content);
        message.setIoType(IOType.OUT);
        message.setIsRead(true);
        message.setLongitude(BeidouBoxParams.gpsLongitude + "");
        message.setLatitude(BeidouBoxParams.gpsLatitude + "");
        message.setAltitude(BeidouBoxParams.gpsAltitude + "");


        // The SDK path is chosen by ValleDexState.FINAL_DEFINE: 1 sends the encoded DTO directly,
        // any other value sends its target and content through encodeCommand. The disconnect
        // handler sets this value to 0.
        CardMessageDto dto = BeidouMessageCodec.getInstance().encodePositionText(message);
        if (ValleDexState.FINAL_DEFINE == 1) {
            BeidouManager.getInstance().sendCardMessage(dto);
        } else {
            BeidouManager.getInstance().encodeCommand(dto.getToCardNumber(), "1", dto.getContent());
        }
        // Caches the sent text against the target card and then starts the app-wide wait timer.
        // Both calls run after the send call returns.
        BoxContactDao.getInstance().cacheFromBoxId(cardId, content, true);
        MainApp.getInstance().startNewSentWaitSecTimer();
    }


    private RescuePopupWindow rescuePopupWindow;

    /**
     * Lazily creates the rescue popup on first use and reuses it afterwards.
     */
    private void showRescuePopup() {
        if (rescuePopupWindow == null) {
            rescuePopupWindow = new RescuePopupWindow(getActivity());
        }
        rescuePopupWindow.show();
    }


    /**
     * Per-instance stop flag, volatile so that setting it in onDestroy on the main thread is seen
     * by the polling thread at its next loop check.
     */
    private volatile boolean refreshStopped = false;

    /**
     * Starts at most one polling thread while the static isRefreshing flag is set. The thread
     * never touches views itself; it only posts messages to the handler.
     */
    private void startRefreshThread() {


        if (!isRefreshing) {
            isRefreshing = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The loop runs until isRefreshing is cleared or this fragment is
                        // destroyed. Because the flag is static, a fragment created later sees the
                        // same value: it starts no second thread while an older one is still running.
                        while (isRefreshing && !refreshStopped) {


                            // what = 1 matches the only case the handler acts on. Any other value
                            // would be ignored.
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);

                            // The one-second sleep sets the refresh rate. An exception, including
                            // an interrupt during the sleep, leaves the loop and ends the thread
                            // silently.
                            Thread.sleep(1000);
                        }
                    } catch (Exception ex) {
                    }
                }
            }).start();
        }


    }

    /**
     * Created during field initialisation without an explicit Looper, so it handles messages on
     * the thread that constructs the fragment. That is where refreshDisplay touches the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Ticks can still arrive after onDestroyView has unbound the views. Skipping
                    // them while getView() is null keeps refreshDisplay away from views that are
                    // no longer bound.
                    if (getView() != null) {
                        refreshDisplay();
                    }
                    break;
            }
        }
    };


    /**
     * This is called once per second while the refresh loop runs. It redraws the location block
     * and the box block from the shared BeidouBoxParams state, then syncs the connect button.
     */
    private void refreshDisplay() {

        /**
         * 设置定位信息
         */

        if (BeidouBoxParams.gpsLongitude == 0 && BeidouBoxParams.gpsLatitude == 0) {
            // Longitude and latitude both exactly 0 are treated as no fix, and every location
            // field shows unknown. A fix with only one coordinate at 0 still goes to the else
            // branch.
            boxSunRiseTv.setText("日出时间：未知");
            boxSunSetTv.setText("日落时间：未知");
            boxLongitudeTv.setText("经度：未知");
            boxLatitudeTv.setText("纬度：未知");
            boxAltitudeTv.setText("高度：未知");
        } else {
            boxSunRiseTv.setText("日出时间：" + BeidouBoxParams.sunRise);
            boxSunSetTv.setText("日落时间：" + BeidouBoxParams.sunSet);
            // The hemisphere letter depends only on the sign: 116.4 gives E, -73.9 gives W. A
            // value of exactly 0 falls to W, or to S for latitude.
            boxLongitudeTv.setText("经度：" + CoordinateFormatter.toDegreeMinuteSecond(BeidouBoxParams.gpsLongitude) + (BeidouBoxParams.gpsLongitude > 0 ? "E" : "W"));
            boxLatitudeTv.setText("纬度：" + CoordinateFormatter.toDegreeMinuteSecond(BeidouBoxParams.gpsLatitude) + (BeidouBoxParams.gpsLatitude > 0 ? "N" : "S"));
            boxAltitudeTv.setText("高度：" + BeidouBoxParams.gpsAltitude + "m");
        }


        /***
         * 设置其余的的数据
         */
        if (!BeidouBoxParams.isBoxConnectNormal)//无连接
        {
            // No link: text fields show unknown, id and power are blanked, and all ten icons show
            // level 0.
            boxCardIdTv.setText("未知");
            boxStatusTv.setText("未知");
            boxMessageLevelTv.setText("未知");
            boxServiceFrequentcyTv.setText("未知");


            boxIdTv.setText("");
            boxPowerTv.setText("");

            homeIvSignal1Link.setBackgroundResource(R.mipmap.signal_icon_0);
            homeIvSignal2Link.setBackgroundResource(R.mipmap.signal_icon_0);
            homeIvSignal3Link.setBackgroundResource(R.mipmap.signal_icon_0);
            homeIvSignal4Link.setBackgroundResource(R.mipmap.signal_icon_0);
            homeIvSignal5Link.setBackgroundResource(R.mipmap.signal_icon_0);
            homeIvSignal6Link.setBackgroundResource(R.mipmap.signal_icon_0);
            homeIvSignal7Link.setBackgroundResource(R.mipmap.signal_icon_0);
            homeIvSignal8Link.setBackgroundResource(R.mipmap.signal_icon_0);
            homeIvSignal9Link.setBackgroundResource(R.mipmap.signal_icon_0);
            homeIvSignal10Link.setBackgroundResource(R.mipmap.signal_icon_0);

            // The shared levels are also reset to 0, so checkSignalForSend counts no strong pairs
            // after a disconnect even if the last readings were high.
            BeidouBoxParams.beidouSignal1 = 0;
            BeidouBoxParams.beidouSignal2 = 0;
            BeidouBoxParams.beidouSignal3 = 0;
            BeidouBoxParams.beidouSignal4 = 0;
            BeidouBoxParams.beidouSignal5 = 0;
            BeidouBoxParams.beidouSignal6 = 0;
            BeidouBoxParams.beidouSignal7 = 0;
            BeidouBoxParams.beidouSignal8 = 0;
            BeidouBoxParams.beidouSignal9 = 0;
            BeidouBoxParams.beidouSignal10 = 0;


            // Each tick derives BOX_IS_CONNECT from isBoxConnectNormal, so the connect button and
            // the feature guards follow the link state within about a second.
            GlobalParams.BOX_IS_CONNECT = false;
        } else {
            // The id field is filled only once a Bluetooth name is known, and it shows the user
            // card number. If either value is empty, the view keeps its previous text.
            if (!TextUtils.isEmpty(BeidouBoxParams.blueName)) {
                boxIdTv.setText(BeidouBoxParams.userCardNumber);//设置id
            }
            if (!TextUtils.isEmpty(BeidouBoxParams.userCardNumber)) {
                boxCardIdTv.setText(BeidouBoxParams.userCardNumber);//设置卡id
            }

            // A positive wait shows as a countdown, for example sentWaitSec 12 shows "12s". Zero
            // or a negative value shows the idle label.
            if (BeidouBoxParams.sentWaitSec > 0) {
                boxStatusTv.setText(String.valueOf(BeidouBoxParams.sentWaitSec + "s"));//设置状态
            } else {
                boxStatusTv.setText("空闲");
            }


            if (BeidouBoxParams.cardType != null) {


                boxMessageLevelTv.setText(BeidouBoxParams.cardType.getDescription());
            }

            // A sendFreq of -1 leaves the frequency text unchanged. Any other value is shown in
            // seconds, for example 60 gives "60s".
            if (BeidouBoxParams.sendFreq != -1) {
                boxServiceFrequentcyTv.setText(BeidouBoxParams.sendFreq + "s");
            }


            //信号图标资源id的起始值加上信号等级
            homeIvSignal1Link.setBackgroundResource(R.drawable.signal_icon_0 + BeidouBoxParams.beidouSignal1);
            homeIvSignal2Link.setBackgroundResource(R.drawable.signal_icon_0 + BeidouBoxParams.beidouSignal2);
            homeIvSignal3Link.setBackgroundResource(R.drawable.signal_icon_0 + BeidouBoxParams.beidouSignal3);
            homeIvSignal4Link.setBackgroundResource(R.drawable.signal_icon_0 + BeidouBoxParams.beidouSignal4);
            homeIvSignal5Link.setBackgroundResource(R.drawable.signal_icon_0 + BeidouBoxParams.beidouSignal5);
            homeIvSignal6Link.setBackgroundResource(R.drawable.signal_icon_0 + BeidouBoxParams.beidouSignal6);
            homeIvSignal7Link.setBackgroundResource(R.drawable.signal_icon_0 + BeidouBoxParams.beidouSignal7);
            homeIvSignal8Link.setBackgroundResource(R.drawable.signal_icon_0 + BeidouBoxParams.beidouSignal8);
            homeIvSignal9Link.setBackgroundResource(R.drawable.signal_icon_0 + BeidouBoxParams.beidouSignal9);
            homeIvSignal10Link.setBackgroundResource(R.drawable.signal_icon_0 + BeidouBoxParams.beidouSignal10);

            // Each pair contributes its stronger level. For example, levels (4,1), (2,3), (0,0),
            // (1,1) and (2,0) give 4+3+0+1+2 = 10, which is above 7.
            signalCompareSum = Math.max(BeidouBoxParams.beidouSignal1, BeidouBoxParams.beidouSignal2) + Math.max(BeidouBoxParams.beidouSignal3, BeidouBoxParams.beidouSignal4) + Math.max(BeidouBoxParams.beidouSignal5, BeidouBoxParams.beidouSignal6)
                    + Math.max(BeidouBoxParams.beidouSignal7, BeidouBoxParams.beidouSignal8) + Math.max(BeidouBoxParams.beidouSignal9, BeidouBoxParams.beidouSignal10);


            boxPowerTv.setText(BeidouBoxParams.kwh + "%");//设置电量

            // Above 7, the ten icons are set again from the same levels as just above.
            if (signalCompareSum > 7) {
                homeIvSignal1Link.setBackgroundResource(R.drawable.signal_icon_0 + BeidouBoxParams.beidouSignal1);
                homeIvSignal2Link.setBackgroundResource(R.drawable.signal_icon_0 + BeidouBoxParams.beidouSignal2);
                homeIvSignal3Link.setBackgroundResource(R.drawable.signal_icon_0 + BeidouBoxParams.beidouSignal3);
                homeIvSignal4Link.setBackgroundResource(R.drawable.signal_icon_0 + BeidouBoxParams.beidouSignal4);
                homeIvSignal5Link.setBackgroundResource(R.drawable.signal_icon_0 + BeidouBoxParams.beidouSignal5);
                homeIvSignal6Link.setBackgroundResource(R.drawable.signal_icon_0 + BeidouBoxParams.beidouSignal6);
                homeIvSignal7Link.setBackgroundResource(R.drawable.signal_icon_0 + BeidouBoxParams.beidouSignal7);
                homeIvSignal8Link.setBackgroundResource(R.drawable.signal_icon_0 + BeidouBoxParams.beidouSignal8);
                homeIvSignal9Link.setBackgroundResource(R.drawable.signal_icon_0 + BeidouBoxParams.beidouSignal9);
                homeIvSignal10Link.setBackgroundResource(R.drawable.signal_icon_0 + BeidouBoxParams.beidouSignal10);
            }


            GlobalParams.BOX_IS_CONNECT = true;//设置已经连接


        }
        // Runs on every tick, in both branches, after BOX_IS_CONNECT has been updated, so the
        // button always reflects the state computed in this pass.
        updateConnectLayout();
    }

    /**
     * 更新界面
     */
    private void updateConnectLayout() {
        // Switches between two fixed looks: a connected button offering disconnect with the info
        // block visible, and a connect button with the info block hidden. The button stays
        // clickable in both states, and getActivity() must be non-null when this runs.
        if (GlobalParams.BOX_IS_CONNECT) {
            boxConnectLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.background_shape_darkgray));
            boxConnentImg.setImageResource(R.mipmap.box_unconnent_icon);
            boxConnentTv.setText(getActivity().getResources().getText(R.string.home_box_had_connect));
            boxConnectLayout.setClickable(true);
            boxInfoLayout.setVisibility(View.VISIBLE);
        } else {
            boxConnectLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.box_connect_button_clickable));
            boxConnentImg.setImageResource(R.mipmap.box_connent_icon);
            boxConnentTv.setText(getActivity().getResources().getText(R.string.home_box_connect));
            boxConnectLayout.setClickable(true);
            boxInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 是否满足信号条件
     */
    private boolean checkSignalForSend() {
        // Refuses to send when the box is not connected, showing the warning dialog. Its cancel
        // button comes back to onClick as warn_cancel_btn.
        if (!GlobalParams.BOX_IS_CONNECT) {
            checkActivityAttached();
            ((MainActivity) getActivity()).showWarnDialog("使用此功能请先连接盒子", HomeFragment.this);
            return false;
        }

        // Counts the pairs whose stronger level is exactly 4. Sending needs at least three of the
        // five pairs: maxima 4, 4, 4, 2, 0 give 3 and pass, while 4, 4, 3, 3, 3 give 2 and fail
        // with the no-signal message.
        int signalConut = 0;

        if (Math.max(BeidouBoxParams.beidouSignal1, BeidouBoxParams.beidouSignal2) == 4)
            signalConut++;
        if (Math.max(BeidouBoxParams.beidouSignal3, BeidouBoxParams.beidouSignal4) == 4)
            signalConut++;
        if (Math.max(BeidouBoxParams.beidouSignal5, BeidouBoxParams.beidouSignal6) == 4)
            signalConut++;
        if (Math.max(BeidouBoxParams.beidouSignal7, BeidouBoxParams.beidouSignal8) == 4)
            signalConut++;
        if (Math.max(BeidouBoxParams.beidouSignal9, BeidouBoxParams.beidouSignal10) == 4)
            signalConut++;


        if (signalConut > 2) {
            // Even with enough signal, a running wait countdown blocks the send and tells the user
            // how many seconds remain.
            if (BeidouBoxParams.sentWaitSec > 0) {

                MainApp.getInstance().showMsg("请等待" + BeidouBoxParams.sentWaitSec + "s后再发送");
                return false;
            }
            return true;
        } else {
            MainApp.getInstance().showMsg("盒子无信号");
            return false;
        }

    }

    /**
     * Dismisses the location dialog if one was created. The call is a no-op while the field is
     * null.
     */
    private void dismissLocationDialog() {
        if (fastSendLocationDialog != null) {
            fastSendLocationDialog.dismiss();
        }

    }

    /**
     * Creates the dialog once and reuses it. The isAdded check stops a second show while it is
     * already on screen. Target card and content are read fresh from SpUtils on each show, and the
     * fragment is passed as the listener for the confirm button.
     */
    private void showSafeDialog() {
        if (fastSendSafeDialog == null) {
            fastSendSafeDialog = new FastSendSafeDialog();
        }
        if (!fastSendSafeDialog.isAdded()) {
            String sendObjectCardId = SpUtils.getString("fast_report_safe_card_id");
            String content = SpUtils.getString("fast_report_safe_content");

            fastSendSafeDialog.setData(getActivity(), "发送对象：" + sendObjectCardId, "发送内容：" + content, HomeFragment.this);

            // Uses the activity's platform FragmentManager with an empty tag.
            fastSendSafeDialog.show(getActivity().getFragmentManager(), "");
        }
    }

    private void dismissSafeDialog() {
        if (fastSendSafeDialog != null) {
            fastSendSafeDialog.dismiss();
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void bindViews(View view) {
        // The Unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void showMessage(String msg) {

    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void initEvents() {
        // The presenter is created here, so getPresenter returns null until initEvents has run.
        presenter = new Presenter();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void onPagePause() {

    }

    /**
     * Delivered on the main thread. "getBoxContact" opens the contact picker and tells it the
     * request came from the send popup. "chooseBoxContact" carries a BoxContact, which is handed
     * to the popup only if the popup has been created. Any other message is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBusMessageEvent(MessageEvent event) {
        switch (event.getMessage()) {
            case "getBoxContact":
                Intent getBoxContactActivity = new Intent(getActivity(), GetBoxContactActivity.class);
                getBoxContactActivity.putExtra("fromPage", SendMessagePopupWindow.class.getSimpleName());
                startActivity(getBoxContactActivity);
                break;
            case "chooseBoxContact":
                BoxContact contact = (BoxContact) event.getDate();
                if (sendMessageWindow != null) {
                    sendMessageWindow.setContactId(contact);
                }
                break;
        }
    }

    @Override
    public void onPageResume() {

    }

    @Override
    protected void initData() {
        // Registration here is matched by unregisterEventBus in onDestroy. Polling starts next,
        // and the first layout update shows the current state before the first tick arrives.
        EventBus.getDefault().register(this);
        startRefreshThread();
        updateConnectLayout();
    }

    @Override
    public void onConnected() {
        super.onConnected();
        // Updates the button immediately on connect instead of waiting for the next tick.
        updateConnectLayout();
    }

    @Override
    public void onDisconnected() {
        super.onDisconnected();
    }

    @Override
    @OnClick({R.id.box_connect_layout, R.id.box_send_sms_layout, R.id.box_sos_layout, R.id.box_safe_layout, R.id.cancel_btn})
    public void onClick(View view) {
        // Clicks that isFastClick(300) reports as too fast are dropped before any dialog or send
        // is started.
        if (ClickUtils.isFastClick(300)) {
            return;
        }
        switch (view.getId()) {
            case R.id.box_connect_layout:


                // Disconnect goes through a confirmation. On confirm, the SDK is stopped, the
                // shared ids are cleared, FINAL_DEFINE is reset to 0, and the button is drawn in
                // the disconnected state directly, because the next tick would only confirm it.
                if (GlobalParams.BOX_IS_CONNECT) {
                    checkActivityAttached();
                    //已连接需要断开

                    ((MainActivity) getActivity()).showWarnCancelDialog("确定断开盒子连接？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivity) getActivity()).dismissWarnCancelDialog();

                            MainApp.getInstance().showLoading("正在断开蓝牙连接...");
                            CardSdkHandler.getInstance().stop();
                            BeidouBoxParams.isBoxConnectNormal = false;
                            ValleDexState.DEVICE_IS_ACTIVE = false;//主动断开连接
                            BeidouBoxParams.bdBoxId = null;
                            BeidouBoxParams.userCardNumber = null;
                            BeidouBoxParams.serialNum = null;
                            ValleDexState.FINAL_DEFINE = 0;
                            GlobalParams.BOX_IS_CONNECT = false;


                            boxConnectLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.box_connect_button_clickable));
                            boxConnentImg.setImageResource(R.mipmap.box_connent_icon);
                            boxConnentTv.setText(getActivity().getResources().getText(R.string.home_box_connect));
                            boxConnectLayout.setClickable(true);
                            boxInfoLayout.setVisibility(View.GONE);
                            MainApp.getInstance().hideLoading();
                        }
                    });
                } else {
                    // If Bluetooth is off, this click only calls enable(). The device-selection
                    // dialog appears on a later click, once the adapter reports enabled.
                    if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        BluetoothAdapter.getDefaultAdapter().enable();
                    } else {
                        checkActivityAttached();
                        ((MainActivity) getActivity()).showBluetoothDialog(HomeFragment.this);
                        updateConnectLayout();
                    }


                }

                break;
            case R.id.box_send_sms_layout://信息发送
                if (!GlobalParams.BOX_IS_CONNECT) {
                    checkActivityAttached();
                    ((MainActivity) getActivity()).showWarnDialog("使用此功能请先连接盒子", HomeFragment.this);
                    return;
                }
                // Unlike the safety button, the send and rescue buttons check only the connection
                // flag, not the signal count or the wait countdown.
                showSendMessageWindow(MsgType.MSG_SAFE);

                break;
            case R.id.box_sos_layout://救援
                if (!GlobalParams.BOX_IS_CONNECT) {
                    checkActivityAttached();
                    ((MainActivity) getActivity()).showWarnDialog("使用此功能请先连接盒子", HomeFragment.this);
                    return;
                }

                showRescuePopup();
                break;
            case R.id.box_safe_layout://安全确认
                // The safety button needs a saved target and content. If either stored string is
                // empty, the settings screen opens instead of the confirm dialog.
                if (!checkSignalForSend()) {
                    return;
                }

                if (SpUtils.getString("fast_report_safe_card_id").equals("") ||
                        SpUtils.getString("fast_report_safe_content").equals("")) {

                    startActivity(new Intent(getActivity(), FastReportSafeSettingActivity.class));
                } else {
                    showSafeDialog();
                }
                break;
            case R.id.cancel_btn://连接框中的取消
                checkActivityAttached();
                ((MainActivity) getActivity()).dismissBluetoothDialog();
                break;
            // This id and the two fast_send ids below are not in the @OnClick list. They reach
            // this switch only through dialogs that were given this fragment as their listener.
            case R.id.warn_cancel_btn://提示框中的取消
                checkActivityAttached();
                ((MainActivity) getActivity()).dismissWarnDialog();
                break;
            case R.id.fast_send_safe_confirm_btn://快速发送安全确认
                dismissSafeDialog();

                MainApp.getInstance().showLoading("发送中...");
                // The quick safety report reads the same two SpUtils keys that showSafeDialog
                // displayed and sends them with MsgType.MSG_LOCATION.
                sendMessage(MsgType.MSG_LOCATION, SpUtils.getString("fast_report_safe_card_id"), SpUtils.getString("fast_report_safe_content"));
                break;
            case R.id.fast_send_location_message_confirm_btn://快速发送位置
                dismissLocationDialog();
                MainApp.getInstance().showLoading("发送中...");
                sendMessage(MsgType.MSG_LOCATION, SpUtils.getString("location_report_card_id"), SpUtils.getString("location_report_detail"));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static flag lets a later instance start a new thread, and the instance flag
        // ends this thread's loop at its next check. removeMessages drops ticks already queued so
        // that none reaches refreshDisplay after destruction.
        isRefreshing = false;
        refreshStopped = true;
        handler.removeMessages(1);
        unregisterEventBus();
        if (sendMessageWindow != null) {
            sendMessageWindow.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the ButterKnife-bound fields. After this, getView() is null, and the handler's
        // check prevents refreshDisplay from using them.
        unbinder.unbind();
    }


    @BindView(R.id.box_card_id_tv)
    TextView boxCardIdTv;
    @BindView(R.id.box_status_tv)
    TextView boxStatusTv;
    @BindView(R.id.box_message_level_tv)
    TextView boxMessageLevelTv;
    @BindView(R.id.box_service_frequentcy_tv)
    TextView boxServiceFrequentcyTv;
    @BindView(R.id.sunrise_tv)
    TextView boxSunRiseTv;
    @BindView(R.id.sunset_tv)
    TextView boxSunSetTv;
    @BindView(R.id.box_longitude_tv)
    TextView boxLongitudeTv;
    @BindView(R.id.box_latitude_tv)
    TextView boxLatitudeTv;
    @BindView(R.id.box_altitude_tv)
    TextView boxAltitudeTv;
    @BindView(R.id.box_connect_layout)
    RelativeLayout boxConnectLayout;
    @BindView(R.id.box_connent_img)
    ImageView boxConnentImg;
    @BindView(R.id.box_connent_tv)
    TextView boxConnentTv;
    @BindView(R.id.box_id_tv)
    TextView boxIdTv;
    @BindView(R.id.box_power_tv)
    TextView boxPowerTv;
    @BindView(R.id.box_info_layout)
    LinearLayout boxInfoLayout;
    @BindView(R.id.box_location_layout)
    LinearLayout boxLocationLayout;
    @BindView(R.id.box_send_sms_layout)
    LinearLayout boxSendSmsLayout;
    @BindView(R.id.box_sos_layout)
    LinearLayout boxSosLayout;
    @BindView(R.id.box_safe_layout)
    LinearLayout boxSafeLayout;

    /**
     * The ten signal icons are read in fixed pairs, 1–2, 3–4, 5–6, 7–8 and 9–10, by both the sum
     * in refreshDisplay and the count in checkSignalForSend.
     */
    @BindView(R.id.home_iv_signal1_link)
    ImageView homeIvSignal1Link;
    @BindView(R.id.home_iv_signal2_link)
    ImageView homeIvSignal2Link;
    @BindView(R.id.home_iv_signal3_link)
    ImageView homeIvSignal3Link;
    @BindView(R.id.home_iv_signal4_link)
    ImageView homeIvSignal4Link;
    @BindView(R.id.home_iv_signal5_link)
    ImageView homeIvSignal5Link;
    @BindView(R.id.home_iv_signal6_link)
    ImageView homeIvSignal6Link;
    @BindView(R.id.home_iv_signal7_link)
    ImageView homeIvSignal7Link;
    @BindView(R.id.home_iv_signal8_link)
    ImageView homeIvSignal8Link;
    @BindView(R.id.home_iv_signal9_link)
    ImageView homeIvSignal9Link;

    @BindView(R.id.home_iv_signal10_link)
    ImageView homeIvSignal10Link;




}
