/*
 * Screen that sends a safety report carrying a position to an 11-digit mobile number. When
 * sending, it uses an HTTP upload through BoxInfoPresenter if the phone has network, and otherwise
 * a message through the connected terminal via BeidouManager. initListeners starts a background
 * thread that posts a message to refreshHandler every second while refreshing is true. Each tick
 * runs refreshUi on the main thread, which redraws the unread badge, location, connection state,
 * signal bars and send button from the static fields of GlobalParams and BeidouBoxParams. The
 * contact number is typed, returned by ChooseContactActivity (request 5) or taken from the system
 * picker (request 3), and the number last sent through the terminal is restored on the next visit.
 */
package com.drasalor.tdwt.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valledex.SdkConfig;
import com.valledex.dto.CardMessageDto;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.callback2.PointEventCallback;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.Position;
import com.drasalor.tdwt.entity.ReportPaceInfo;
import com.drasalor.tdwt.presenter.BoxInfoPresenter;
import com.drasalor.tdwt.util.BeidouMessageBuilder;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.CoordinateFormatter;
import com.drasalor.tdwt.util.PhoneUtils;
import com.drasalor.tdwt.util.SpUtils;
import com.drasalor.tdwt.util.TimeUtils;
import com.drasalor.tdwt.view.BluetoothDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 发送报平安信息
 */

public class ReportPeaceMessageActivity extends BaseActivity implements PointEventCallback {
    //--------------------------------页面基础变量
    //刷新循环是否在运行
    private boolean refreshing = false;
    //F:未读信息数量
    @BindView(R.id.news_unread_tv)
    TextView newsUnreadTv;
    //F:终端连接图标
    @BindView(R.id.connect_box_img)
    ImageView connectBoxImg;
    //F:终端连接文字
    @BindView(R.id.connect_box_tv)
    TextView connectBoxTv;
    //F:信号强度图标
    @BindView(R.id.signal_icon)
    ImageView signalIcon;
    //F:信号强度布局
    @BindView(R.id.signal_layout)
    RelativeLayout signalLayout;
    //F:连接终端的布局
    @BindView(R.id.connect_box_layout)
    LinearLayout connectBoxLayout;
    //F:联系人号码
    @BindView(R.id.contact_edit)
    EditText contactEdit;
    //F:选择联系人图标
    @BindView(R.id.choose_contact_img)
    ImageView chooseContactImg;
    //F:当前位置
    @BindView(R.id.location_tv)
    TextView locationTv;
    //F:发送报平安信息
    @BindView(R.id.send_message_btn)
    TextView sendMessageBtn;
    //--------------------------------页面高级变量

    private BluetoothDialog bluetoothDialog;
    /**
     * Null until initEvents runs; reportViaServer and getPresenter both rely on it having been
     * created by then.
     */
    private BoxInfoPresenter presenter;

    //----------------------------------声明周期

    @Override
    public int getLayoutId() {
        return R.layout.activity_report_peace_message;
    }

    /**
     * The views bound here are read by initListeners (contactEdit) and by every refreshUi tick, so
     * binding must happen before either runs.
     */
    @Override
    public void readExtras(Bundle bundle) {
        //绑定ButterKnife
        ButterKnife.bind(this);
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    /**
     * Creates the presenter that reportViaServer uploads through; each call replaces any earlier
     * instance.
     */
    @Override
    public void initEvents() {
        //初始化presenter
        presenter = new BoxInfoPresenter();
    }

    @Override
    protected void initViews() {
        //设置标题栏
        setToolbar(true, getResources().getString(R.string.send_safe_message));
    }

    @Override
    protected void initData() {
    }

    /**
     * Only sendPeaceMessage saves the number under this key, so a number sent through the server
     * path is not the one restored here.
     */
    @Override
    protected void initListeners() {
        //启动循环界面数据刷新
        startRefreshLoop();

        //获得最后一次联系人号码
        String lastNumber = SpUtils.getString("last_report_peace_number");
        if (!TextUtils.isEmpty(lastNumber)) {
            contactEdit.setText(lastNumber);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The loop thread sees the cleared flag only after its current one-second sleep, so one more
     * tick can be posted after this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        refreshing = false;
    }

    //-------------------------------------------------------其他业务方法

    //连接北斗终端
    private void connectBox() {
        // When connected this opens the terminal screen; otherwise it turns Bluetooth on if it is
        // off and shows the search dialog only when Bluetooth is already on, so with Bluetooth off
        // the user must tap again after it is enabled.
        if (BeidouBoxParams.isBoxConnectNormal) {
            //已经连接
            //跳转到终端界面
            Intent intent = new Intent(getActivity(), BoxInfoActivity.class);
            startActivity(intent);
        } else {
            //未打开蓝牙
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                BluetoothAdapter.getDefaultAdapter().enable();
            } else {
                //弹出搜索模态框
                initLoadingDialog();
            }
        }
    }

    /**
     * 弹出蓝牙搜索模态框
     */
    public void initLoadingDialog() {
        // A new dialog is created on every call and replaces the field that initClipboard
        // dismisses; the activity is passed in as its callback target.
        bluetoothDialog = new BluetoothDialog();
        if (!bluetoothDialog.isAdded()) {
            bluetoothDialog.setData(getActivity(), this);
            bluetoothDialog.show(getFragmentManager(), "");
        }
    }

    /**
     * 关闭搜索模态框
     */
    public void initClipboard() {
        // Dismisses the dialog last shown by initLoadingDialog; the null check covers the case
        // where none was opened.
        if (bluetoothDialog != null) {
            bluetoothDialog.dismiss();
        }
    }

    //通过北斗进行发送报平安信息
    private void sendPeaceMessage(String phone, Position position) {
        //计算可用通道
        int tongDaoCount = 0;
        // Counts, among the ten beidouSignal fields, those whose value equals 4, the same count
        // refreshUi uses for the signal icon; for example two fields at 4 and eight at other
        // values give 2 channels, enough to send, while zero matches stops here before any loading
        // indicator appears.
        if (BeidouBoxParams.beidouSignal1 == 4) {
            tongDaoCount = tongDaoCount + 1;
        }
        if (BeidouBoxParams.beidouSignal2 == 4) {
            tongDaoCount = tongDaoCount + 1;
        }
        if (BeidouBoxParams.beidouSignal3 == 4) {
            tongDaoCount = tongDaoCount + 1;
        }
        if (BeidouBoxParams.beidouSignal4 == 4) {
            tongDaoCount = tongDaoCount + 1;
        }
        if (BeidouBoxParams.beidouSignal5 == 4) {
            tongDaoCount = tongDaoCount + 1;
        }
        if (BeidouBoxParams.beidouSignal6 == 4) {
            tongDaoCount = tongDaoCount + 1;
        }
        if (BeidouBoxParams.beidouSignal7 == 4) {
            tongDaoCount = tongDaoCount + 1;
        }
        if (BeidouBoxParams.beidouSignal8 == 4) {
            tongDaoCount = tongDaoCount + 1;
        }
        if (BeidouBoxParams.beidouSignal9 == 4) {
            tongDaoCount = tongDaoCount + 1;
        }
        if (BeidouBoxParams.beidouSignal10 == 4) {
            tongDaoCount = tongDaoCount + 1;
        }
        if (tongDaoCount < 1) {
            showMessage("信号不好，请移动终端位置");
            return;
        }
        // refreshUi hides this loading indicator with a timeout toast if it is still showing once
        // sentWaitSec has fallen to 0 or below while offline.
        MainApp.getInstance().showLoading("发送中...");

        //构建报平安短信
        CardMessageDto dto = BeidouMessageBuilder.getInstance().buildPositionQuery(phone, position);

        // With workMode 1 the whole dto goes to sendCardMessage; any other mode passes a fixed
        // card number, a type argument and only the dto content to encodeCommand; the number is
        // then saved under the key initListeners reads and the send countdown is started.
        if (SdkConfig.workMode == 1) {
            BeidouManager.getInstance().sendCardMessage(dto);
        } else {
            //直接传入卡号与短信体
            BeidouManager.getInstance().encodeCommand("424524", "1", dto.getContent());
        }

        //使用友盟统计
        MobclickAgent.onEvent(getActivity(), "message_reporting_peace");
        //记住联系人
        SpUtils.put((Context) getActivity(), "last_report_peace_number", (Object) phone);

        //启动发送等待
        MainApp.getInstance().startNewSentWaitSecTimer();
    }

    /**
     * 手机可联网时，由服务器转发信息
     */
    private void reportViaServer(String phone, Position position) {
        // Picks the sender address: a logged-in user gives their terminal address, or their
        // account when that is null; a logged-out user gives the last connected box id. When
        // logged in with a null user, addr stays null and the upload still proceeds, since only
        // the logged-out path rejects a missing address.
        String addr = null;
        if (GlobalParams.isLogin) {
            //用户登陆过
            if (GlobalParams.user != null) {
                if (GlobalParams.user.getTerminalAddr() != null) {
                    addr = GlobalParams.user.getTerminalAddr();
                } else {
                    addr = GlobalParams.user.getAccount();
                }
            }
        } else {
            //用户未登陆，使用最后一次连接的终端
            if (!SpUtils.getString("last_connect_box_id").equals("")) {
                addr = SpUtils.getString("last_connect_box_id");
            }
            // An empty stored id counts as missing, so a logged-out user who has never connected a
            // terminal gets a message and nothing is uploaded.
            if (addr == null || addr.equals("")) {
                showMessage("请先连接一次终端,再使用本功能");
                return;
            }
        }
        //信息组装
        ReportPaceInfo info = new ReportPaceInfo();
        // The report carries sender address, destination phone and the position built in onClick;
        // success comes back through onSuccess2, matched on the same URL string passed here.
        info.setAddr(addr);
        info.setToPhone(phone);
        info.setPosition(position);

        //服务器操作发送
        presenter.uploadPace("http://report.example/api/ok/send", info);
    }

    //------------------------------------------------------------------------------页面事件

    //点击事件
    @Override
    @OnClick({R.id.connect_box_layout, R.id.choose_contact_img, R.id.send_message_btn})
    public void onClick(View v) {
        //300ms点击防抖
        if (ClickUtils.isFastClick(300)) {
            // Taps within 300 ms of the previous one are dropped before the base class sees them,
            // on top of the debouncing listeners set by the view binding.
            return;
        }
        super.onClick(v);

        switch (v.getId()) {
            case R.id.cancel_btn://蓝牙搜索取消按钮
                initClipboard();
                break;
            case R.id.connect_box_layout://联机北斗终端
                connectBox();
                break;
            // Logged-in users pick from the in-app list, which returns the number in the
            // contactResult extra under request 5; others get the system phone picker under
            // request 3; both results are handled in onActivityResult.
            case R.id.choose_contact_img://选择联系人
                //跳转到 ChooseContactActivity 携带跳转来源标志
                if (GlobalParams.isLogin) {//已登陆
                    Intent intent2 = new Intent(getActivity(), ChooseContactActivity.class);
                    intent2.putExtra("fromPage", "ReportPeaceMessageActivity");
                    startActivityForResult(intent2, 5);
                } else {//未登陆
                    startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 3);
                }
                break;
            case R.id.send_message_btn://发送信息
                // Checks run in order: empty, then exactly 11 characters after trimming, then
                // isMobileNumber; a 12-character entry such as one with a country prefix stops at
                // the length check with the same message as an invalid number.
                String phone = contactEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showMessage("联系人号码不能为空");
                    return;
                }
                if (phone.length() != 11) {
                    showMessage("联系人号码格式不对");
                    return;
                }
                if (!ClickUtils.isMobileNumber(phone)) {
                    showMessage("联系人号码格式不对");
                    return;
                }
                //生成位置信息
                Position position = new Position();
                // The position uses the phone GPS values from GlobalParams, while refreshUi shows
                // the terminal coordinates from BeidouBoxParams, so the sent position can differ
                // from the one on screen.
                position.setLongitude(GlobalParams.gpsLongitude);
                position.setLatitude(GlobalParams.gpsLatitude);
                position.setAltitude(GlobalParams.gpsAltitude);
                // getTimestamp must return a string that parses as a long, or parseLong throws
                // here.
                position.setTime(Long.parseLong(TimeUtils.getTimestamp()));
                //判断手机是否联网
                if (ClickUtils.isNetworkAvailable()) {
                    //由服务器转发信息
                    reportViaServer(phone, position);
                } else {
                    //由北斗模块转发信息
                    //是否连接北斗终端
                    if (BeidouBoxParams.isBoxConnectNormal) {
                        // Network takes priority: with network the server path is used even when a
                        // terminal is connected, and the terminal is used only when offline and
                        // connected.
                        sendPeaceMessage(phone, position);
                    } else {
                        showMessage("请连接终端或打开移动网络再发送");
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the contact field unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 5://选择应用内联系人
                // The in-app result goes into the field without the length check used for system
                // contacts; it is still validated when send is tapped.
                String number = data.getStringExtra("contactResult");
                contactEdit.setText(number);
                break;
            case 3://选择系统联系人
                if (data == null) {
                    return;
                }
                // 得到联系人姓名与号码
                String[] scontactRet = ClickUtils.getContactInfo(data.getData(), getActivity());
                // getContactInfo gives the name at index 0 and the number at index 1; a null
                // result leaves the field unchanged.
                if (scontactRet != null) {
                    String name = scontactRet[0];
                    // The number is normalised before the length check, so formatting such as
                    // separators or a prefix is dealt with first if extractDigits removes
                    // it.
                    String phone = PhoneUtils.extractDigits(scontactRet[1]);
                    //判断电话号码是否是有效的手机号
                    if (phone.length() != 11) {
                        // A number that is not 11 digits after extraction shows an error and keeps
                        // the previous field text.
                        showMessage("手机号码格式不对");
                        return;
                    }
                    contactEdit.setText(phone);
                }
                break;
        }
    }

    //上传位置信息成功回调
    @Override
    public void onSuccess2(String url) {
        super.onSuccess2(url);
        // Only the report upload URL is handled; the dialog tells the user not to resend within
        // ten minutes and closes on tap.
        switch (url) {
            //上传位置信息请求
            case "http://report.example/api/ok/send":
                showWarnDialog("您的报平安信息已发送短信至联系人，请10分钟内不要重复发送，10分钟内发送保平安不会发新短信，因为短信过多会影响联系人正常接收。", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissWarnDialog();
                    }
                });
                break;
        }
    }

    //北斗平台回执记录回调
    @Override
    public void onRecordSaved(String tag, String key, long logId, String errorMsg) {
        // Shows the same warning dialog as a successful server upload; any other tag gets only the
        // base class handling.
        super.onRecordSaved(tag, key, logId, errorMsg);
        //错误码14：报平安信息已发送过
        if (tag.equals("14")) {
            showWarnDialog("您的报平安信息已发送短信至联系人，请10分钟内不要重复发送，10分钟内发送保平安不会发新短信，因为短信过多会影响联系人正常接收。", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWarnDialog();
                }
            });
        }
    }


    //----------------------------------------------------------------------------------辅助方法
    //开启循环状态刷新，每秒一次
    private void startRefreshLoop() {
        // The guard stops a second call from starting another thread; the flag is set before the
        // thread starts, so the loop condition already holds when it first runs.
        if (refreshing) {
            return;
        }
        refreshing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each pass posts a message with what set to 1, then sleeps one second; an
                    // interrupt or other exception ends the loop through the catch, and the page
                    // stops refreshing.
                    while (refreshing) {
                        Message message = new Message();
                        message.what = 1;
                        refreshHandler.sendMessage(message);
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    Log.e("InfoMessage", e.toString());
                }
            }
        }).start();
    }

    /**
     * A Handler made with the no-argument constructor uses the looper of the thread that builds
     * the activity, the main thread, so refreshUi may touch views.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //刷新界面状态
                    refreshUi();
                    break;
            }
        }
    };

    //刷新数据
    private void refreshUi() {
        //控制消息数量是否显示
        if (GlobalParams.unReadNewsNum > 0) {
            newsUnreadTv.setText(GlobalParams.unReadNewsNum + "");
            newsUnreadTv.setVisibility(View.VISIBLE);
        } else {
            newsUnreadTv.setVisibility(View.GONE);
        }
        //控制位置信息
        if (BeidouBoxParams.gpsLongitude == 0 && BeidouBoxParams.gpsLatitude == 0) {
            locationTv.setText("未知");
        } else {
            locationTv.setText(CoordinateFormatter.toDegreeMinuteSecond(BeidouBoxParams.gpsLongitude) + (BeidouBoxParams.gpsLongitude > 0 ? "E" : "W") + "  " + CoordinateFormatter.toDegreeMinuteSecond(BeidouBoxParams.gpsLatitude) + (BeidouBoxParams.gpsLatitude > 0 ? "N" : "S"));
        }
        //判断连接状态:已连接与未连接
        if (BeidouBoxParams.isBoxConnectNormal) {
            connectBoxImg.setImageResource(R.mipmap.connect_box_icon);
            // A connected terminal without a card number yet shows empty text instead of the
            // label.
            if (BeidouBoxParams.userCardNumber == null) {
                connectBoxTv.setText("");
            } else {
                connectBoxTv.setText("北斗应急终端" + BeidouBoxParams.userCardNumber);
            }
            connectBoxLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.cilckable_white));
            //计算可用通道
            int tongDaoCount = 0;
            // The same ten-field count as in sendPeaceMessage; 0 to 3 channels map to signal1
            // through signal4 and four or more to signal5, so 7 channels show the same icon as 4.
            if (BeidouBoxParams.beidouSignal1 == 4) {
                tongDaoCount = tongDaoCount + 1;
            }
            if (BeidouBoxParams.beidouSignal2 == 4) {
                tongDaoCount = tongDaoCount + 1;
            }
            if (BeidouBoxParams.beidouSignal3 == 4) {
                tongDaoCount = tongDaoCount + 1;
            }
            if (BeidouBoxParams.beidouSignal4 == 4) {
                tongDaoCount = tongDaoCount + 1;
            }
            if (BeidouBoxParams.beidouSignal5 == 4) {
                tongDaoCount = tongDaoCount + 1;
            }
            if (BeidouBoxParams.beidouSignal6 == 4) {
                tongDaoCount = tongDaoCount + 1;
            }
            if (BeidouBoxParams.beidouSignal7 == 4) {
                tongDaoCount = tongDaoCount + 1;
            }
            if (BeidouBoxParams.beidouSignal8 == 4) {
                tongDaoCount = tongDaoCount + 1;
            }
            if (BeidouBoxParams.beidouSignal9 == 4) {
                tongDaoCount = tongDaoCount + 1;
            }
            if (BeidouBoxParams.beidouSignal10 == 4) {
                tongDaoCount = tongDaoCount + 1;
            }
            if (tongDaoCount == 0) {
                signalIcon.setImageResource(R.mipmap.signal1);
            } else if (tongDaoCount == 1) {
                signalIcon.setImageResource(R.mipmap.signal2);
            } else if (tongDaoCount == 2) {
                signalIcon.setImageResource(R.mipmap.signal3);
            } else if (tongDaoCount == 3) {
                signalIcon.setImageResource(R.mipmap.signal4);
            } else {
                signalIcon.setImageResource(R.mipmap.signal5);
            }
            signalLayout.setVisibility(View.VISIBLE);
            // With network the button is enabled while connected, whatever the channel count or
            // countdown.
            if (ClickUtils.isNetworkAvailable()) {
                sendMessageBtn.setClickable(true);
                sendMessageBtn.setText(R.string.send);
                sendMessageBtn.setBackground(getResources().getDrawable(R.drawable.clickable_oval_primary));
            } else {
                //北斗信号检测
                if (tongDaoCount < 1) {
                    if (BeidouBoxParams.sentWaitSec > 0) {
                        sendMessageBtn.setClickable(false);
                        sendMessageBtn.setText(String.valueOf(BeidouBoxParams.sentWaitSec + "s"));
                        sendMessageBtn.setBackground(getResources().getDrawable(R.drawable.oval_background_colorgray_84));
                    } else {
                        sendMessageBtn.setClickable(false);
                        sendMessageBtn.setText(R.string.no_signal);
                        sendMessageBtn.setBackground(getResources().getDrawable(R.drawable.oval_background_colorgray_84));
                    }
                } else {
                    //信息发送倒计时
                    if (BeidouBoxParams.sentWaitSec > 0) {
                        sendMessageBtn.setClickable(false);
                        sendMessageBtn.setText(String.valueOf(BeidouBoxParams.sentWaitSec + "s"));
                        sendMessageBtn.setBackground(getResources().getDrawable(R.drawable.oval_background_colorgray_84));
                    } else {
                        sendMessageBtn.setClickable(true);
                        sendMessageBtn.setText(R.string.send);
                        sendMessageBtn.setBackground(getResources().getDrawable(R.drawable.clickable_oval_primary));
                    }
                }
                //加载圈判断
                if (MainApp.getInstance().isShowIngLoading()) {
                    if (BeidouBoxParams.sentWaitSec <= 0) {
                        showToast("请求超时");
                        MainApp.getInstance().hideLoading();
                    }
                }
            }
        } else {
            //手机可上网
            if (ClickUtils.isNetworkAvailable()) {
                sendMessageBtn.setClickable(true);
                sendMessageBtn.setText(R.string.send);
                sendMessageBtn.setBackground(getResources().getDrawable(R.drawable.clickable_oval_primary));
            } else {
                //未连接
                connectBoxImg.setImageResource(R.mipmap.unconnect_box_icon);
                connectBoxTv.setText(R.string.unconnect_box_detail);
                connectBoxLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.clickable_oval_pink));
                signalIcon.setImageResource(R.mipmap.signal0);
                //控制信号布局显示
                signalLayout.setVisibility(View.GONE);
                sendMessageBtn.setClickable(false);
                sendMessageBtn.setText("无网络");
                sendMessageBtn.setBackground(getResources().getDrawable(R.drawable.oval_background_colorgray_84));
            }
        }
    }


}
