/*
 * Shows and sends the message thread with one fixed command-centre number, choosing for each send
 * between a connected Beidou box and a WebSocket link from ClickUtils.isConnected(). Both send
 * paths save an outgoing UserMessage through UserMessageDao and then call initClipboard, which
 * reloads the thread from the DAO into the shared messages list the adapter displays. A background
 * thread posts to the handler once per second, and refreshSendButton then redraws the unread badge
 * and the send button on the main thread from global signal, countdown and connectivity state.
 * Incoming-message and status callbacks reload the list, and a map chooser popup opens a message's
 * coordinates in an external map app.
 */
package com.drasalor.tdwt.activity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.valledex.SdkConfig;
import com.valledex.dto.CardMessageDto;
import com.valledex.util.GeoTimeUtils;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.adapter.MessageRecyclerViewAdapter;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.BoxContactDao;
import com.drasalor.tdwt.entity.Enum.IOType;
import com.drasalor.tdwt.entity.Enum.MsgStatus;
import com.drasalor.tdwt.entity.Enum.MsgType;
import com.drasalor.tdwt.entity.Position;
import com.drasalor.tdwt.entity.UserMessage;
import com.drasalor.tdwt.entity.UserMessageDao;
import com.drasalor.tdwt.entity.WebSocketProtocol;
import com.drasalor.tdwt.entity.WebSocketSendMessage;
import com.drasalor.tdwt.util.BeidouMessageBuilder;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.CoordinateConverter;
import com.drasalor.tdwt.util.PhoneUtils;
import com.drasalor.tdwt.util.TimeUtils;
import com.drasalor.tdwt.view.ChooseMapPopupWindow;
import com.drasalor.tdwt.websocket.WebSocketManage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.osmdroid.util.GeoPoint;

/**
 * Serves as the adapter's listener for resend, map and status actions, and as the popup's handler
 * for the chosen map app.
 */
public class CommandCentreMessageActivity extends BaseActivity implements MessageRecyclerViewAdapter.MessageActionListener, ChooseMapPopupWindow.SendMsgHandler {

    @BindView(R.id.message_list_view)
    RecyclerView messageListView;
    @BindView(R.id.send_message_btn)
    Button sendMessageBtn;
    @BindView(R.id.news_unread_tv)
    TextView newsUnreadTv;
    @BindView(R.id.send_message_edit)
    EditText sendMessageEdit;
    @BindView(R.id.edit_laset_tv)
    TextView editLasetTv;

    /**
     * Conversation key: set in initListeners before any DAO query, used as the recipient of every
     * new send and to filter callbacks.
     */
    private String commandCentreNumber;

    /**
     * Loop flag for the refresh thread; once onDestroy clears it, the loop ends after its current
     * one-second sleep.
     */
    private boolean timerRunning = false;
    /**
     * First visible adapter position and that child's top in pixels, recorded on scroll state
     * changes and reapplied when autoScrollToBottom is false.
     */
    private int scrollPosition = 0;
    private int scrollOffset = 0;
    /**
     * True after a new send so the list jumps to the newest message; resendMessage sets it false
     * so a reload keeps the current place.
     */
    private boolean autoScrollToBottom = true;
    private List<UserMessage> messages;
    private MessageRecyclerViewAdapter adapter;
    private ChooseMapPopupWindow mapPopup;


    /**
     * Created with the activity on the main thread, so what 1 posted by the refresh thread runs
     * refreshSendButton there, where views may be changed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    refreshSendButton();
                    break;
            }
        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.activity_command_centre_message;
    }

    @Override
    public void readExtras(Bundle extras) {
        // Views are bound here, so the @BindView fields stay null until readExtras has run.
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
        // Builds the message list, adapter and layout manager that initClipboard later fills.
        initLoadingDialog();
    }

    @Override
    protected void initData() {
        sendMessageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows how many of the 66 bytes allowed for a box message remain, counted by
                // PhoneUtils.byteLength; e.g. 10 bytes typed shows 56, and 70 bytes shows -4,
                // which sendViaBox would refuse.
                editLasetTv.setText("" + (66 - PhoneUtils.byteLength(sendMessageEdit.getText().toString())));
            }
        });
    }


    @Override
    protected void initListeners() {
        checkPermissions();

        // Must be set before startRefreshTimer and initClipboard, since the DAO query and every
        // send use this number.
        commandCentreNumber = "110110110";
        setToolbar(true, getResources().getString(R.string.command_centre));
        startRefreshTimer();

        // Needs the messages list and adapter from initLoadingDialog; with messages still null,
        // the clear call fails.
        initClipboard();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stops the refresh thread
        timerRunning = false;
        // Dismisses a popup still open from showMapChooser.
        if (mapPopup != null) {
            mapPopup.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 22 comes from the location-settings screen opened in checkLocationService and is
        // handled whatever resultCode is; other codes need RESULT_OK, and the switch handles none
        // of them.
        if (resultCode == RESULT_OK || requestCode == 22) {
            switch (requestCode) {
                case 22:
                    // Location is initialised on return from settings and the GPS warning dialog
                    // is closed.
                    MainApp.getInstance().initAmap();
                    dismissWarnDialog();
                    break;
            }
        }
    }


    private void initLoadingDialog() {
        messages = new ArrayList<>();
        adapter = new MessageRecyclerViewAdapter(getActivity(), messages, this);
        messageListView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Stacking from the end keeps a short thread at the bottom, next to the input field.
        layoutManager.setStackFromEnd(true);
        messageListView.setLayoutManager(layoutManager);

        messageListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The position is recorded each time the scroll state changes, not on every pixel
                // of movement.
                saveScrollState();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void initClipboard() {
        messages.clear();
        // messages is the list the adapter was built with, so it is cleared and refilled in place
        // with the whole thread for this number.
        List<UserMessage> userMessageList = UserMessageDao.getInstance().getTargetUserMessagesByToWho(commandCentreNumber);
        messages.addAll(userMessageList);
        showMessages(messages);
    }

    private void showMessages(List<UserMessage> userMessages) {
        // A null or empty list leaves the adapter untouched; otherwise the view jumps to the last
        // index, e.g. 5 messages scroll to position 4, or restores the saved position and offset.
        if (userMessages != null && userMessages.size() > 0) {
            adapter.updateMessages(userMessages);
            if (autoScrollToBottom)
                messageListView.scrollToPosition(userMessages.size() - 1);
            else
                restoreScrollState();
        }
    }

    private void saveScrollState() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) messageListView.getLayoutManager();
        // Child 0 is the first laid-out view; its top may be negative when partly scrolled off,
        // and keeping that offset lets the restore land on the same pixel. Nothing is saved while
        // the list has no children.
        View view = layoutManager.getChildAt(0);
        if (view != null) {
            scrollOffset = view.getTop();
            scrollPosition = layoutManager.getPosition(view);
        }
    }

    private void restoreScrollState() {
        if (messageListView.getLayoutManager() != null && scrollPosition >= 0)
            ((LinearLayoutManager) messageListView.getLayoutManager()).scrollToPositionWithOffset(scrollPosition, scrollOffset);
    }

    @OnClick({R.id.send_message_btn})
    @Override
    public void onClick(View v) {
        // Taps within 300 ms of the previous one are ignored before any work is done.
        if (ClickUtils.isFastClick(300)) return;
        super.onClick(v);
        switch (v.getId()) {
            case R.id.send_message_btn:
                autoScrollToBottom = true;
                String content = sendMessageEdit.getText().toString().trim();
                // With no connection reported the message goes through the box, otherwise through
                // the WebSocket.
                if (!ClickUtils.isConnected())
                    sendViaBox(content);
                else
                    sendViaWebSocket(content);

                break;
        }
    }

    private void sendViaBox(String content) {
        CardMessageDto cardMessageDto = null;
        // Checks run in order: box connection, empty text, then the 66-byte limit; only the first
        // failing one is reported and nothing is saved.
        if (!BeidouBoxParams.isBoxConnectNormal) {
            showWarnDialog("使用此功能请先连接终端", this);
        } else if (content == null || content.equals("")) {
            showMessage("发送内容不能为空");
        } else if (PhoneUtils.byteLength(content) > 66) {
            showMessage("救援内容长度不能超过66");
        } else {
            UserMessage curMsg = new UserMessage();
            curMsg.setCreatedTime(GeoTimeUtils.formatCalendar(Calendar.getInstance(),null));


            curMsg.setFromNumber(BeidouBoxParams.userCardNumber);
            curMsg.setSendNumber("424524");//发送卡号
            curMsg.setToWho(commandCentreNumber);

            curMsg.setMessageType(MsgType.MSG_COMMAND_CENTRE.getName());

            curMsg.setContent(content);
            curMsg.setIoType(IOType.OUT);
            curMsg.setIsRead(true);

            // Starts in Wait status, unlike the WebSocket path, which saves its record as Sent at
            // once.
            curMsg.setDataStatusType(MsgStatus.Wait.str());


            // The record carries the box's current GPS readings as strings; altitude is cut to
            // whole units, e.g. 52.8 becomes "52".
            curMsg.setLongitude(BeidouBoxParams.gpsLongitude + "");
            curMsg.setLatitude(BeidouBoxParams.gpsLatitude + "");
            curMsg.setAltitude(String.valueOf((int) BeidouBoxParams.gpsAltitude));

            // A build failure is only printed, leaving cardMessageDto null.
            try {
                cardMessageDto = BeidouMessageBuilder.getInstance().buildMessageWithLocation(curMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // In SDK mode 1 the DTO goes to sendCardMessage as built; in other modes the content
            // is encoded for the terminal only when building succeeded.
            if (SdkConfig.mode == 1) {
                BeidouManager.getInstance().sendCardMessage(cardMessageDto);
            } else if (cardMessageDto != null) {
                BeidouManager.getInstance().encodeCommand(cardMessageDto.getToCardNumber(), "1", cardMessageDto.getContent());//向终端发送内容
            }
            com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "message_commandcentre");

            BoxContactDao.getInstance().cacheFromBoxId(commandCentreNumber, content, true);
            // The stored record becomes BeidouBoxParams.lastMsg, and the fail check and the send
            // countdown start only after it is saved.
            BeidouBoxParams.lastMsg = UserMessageDao.getInstance().saveUserMessage(curMsg);//保存用户消息
            BeidouManager.getInstance().scheduleFailCheck();//判断发送是否成功
            sendMessageEdit.setText("");
            hideSoftInput();
            MainApp.getInstance().startNewSentWaitSecTimer();
            // The reload shows the new message at the bottom, since onClick set
            // autoScrollToBottom.
            initClipboard();


        }
    }

    private void sendViaWebSocket(String content) {
        // Needs a logged-in user and non-empty text; this path applies no byte limit.
        if (null == GlobalParams.user) {
            showMessage("请先登录");
        } else if (content == null || content.equals("")) {
            showMessage("发送内容不能为空");
        } else {
            // The same tmpId goes on the outgoing frame and on the saved record.
            String tmpId = String.valueOf(MainApp.getInstance().getWebSocketMsgSerial());
            WebSocketSendMessage socketMessage = new WebSocketSendMessage();
            socketMessage.setTmpId(tmpId);
            socketMessage.setContent(content);
            socketMessage.setMsgType(MsgType.MSG_COMMAND_CENTRE.getValue());
            socketMessage.setToAddr(commandCentreNumber);
            Position position = new Position();
            position.setLongitude(GlobalParams.gpsLongitude);
            position.setLatitude(GlobalParams.gpsLatitude);
            position.setAltitude(GlobalParams.gpsAltitude);
            // TimeUtils.currentTimeString must give an all-digit string here, or Long.parseLong
            // throws a NumberFormatException.
            position.setTime(Long.parseLong(TimeUtils.currentTimeString()));
            socketMessage.setPosition(position);

            WebSocketProtocol webSocketProtocol = new WebSocketProtocol();
            // The message is wrapped in a protocol envelope of type 3, and Gson turns the envelope
            // into the JSON text sent on the socket.
            webSocketProtocol.setType(3);
            webSocketProtocol.setContent(socketMessage);

            Gson json = new Gson();
            String sendContent = json.toJson(webSocketProtocol);

            WebSocketManage.getInstance().send(sendContent);

            UserMessage userMessage = new UserMessage();
            userMessage.setCreatedTime(GeoTimeUtils.formatCalendar(Calendar.getInstance(),null));
            userMessage.setFromNumber(BeidouBoxParams.userCardNumber);
            userMessage.setSendNumber("424524");//发送卡号
            userMessage.setToWho(commandCentreNumber);
            userMessage.setMessageType(MsgType.MSG_COMMAND_CENTRE.getName());
            userMessage.setContent(content);
            userMessage.setIoType(IOType.OUT);
            userMessage.setIsRead(true);
            // The local record is stored as Sent right after the socket send call, without waiting
            // for any reply.
            userMessage.setDataStatusType(MsgStatus.Sent.str());
            userMessage.setTmpId(tmpId);
            BoxContactDao.getInstance().cacheFromBoxId(commandCentreNumber, content, true);
            BeidouBoxParams.lastMsg = UserMessageDao.getInstance().saveUserMessage(userMessage);//保存用户消息
            sendMessageEdit.setText("");

            hideSoftInput();
            initClipboard();
        }
    }


    private void startRefreshTimer() {
        // The guard stops a second call from starting another thread while one is running.
        if (!timerRunning) {
            timerRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Posts one tick per second until timerRunning is cleared; an interrupt or
                        // other exception ends the loop and is only logged.
                        while (timerRunning) {
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {
                        Log.e("InfoMessage", e.toString());
                    }
                }
            }).start();
        }
    }

    private void refreshSendButton() {
        // The badge shows only for a positive unread count, so a count that drops to 0 or below
        // hides it.
        if (GlobalParams.unReadNewsNum > 0) {
            newsUnreadTv.setText(GlobalParams.unReadNewsNum + "");
            newsUnreadTv.setVisibility(View.VISIBLE);
        } else {
            newsUnreadTv.setVisibility(View.GONE);
        }

        if (!ClickUtils.isConnected()) {
            // Without a network connection the button depends on the box: a box that is not
            // connected leaves the button disabled with a fixed label.
            if (BeidouBoxParams.isBoxConnectNormal) {
                // Counts how many of the ten signal fields equal 4; a count of 0 selects the
                // no-signal branch.
                int a = 0;
                if (BeidouBoxParams.beidouSignal1 == 4) {
                    a++;
                }
                if (BeidouBoxParams.beidouSignal2 == 4) {
                    a++;
                }
                if (BeidouBoxParams.beidouSignal3 == 4) {
                    a++;
                }
                if (BeidouBoxParams.beidouSignal4 == 4) {
                    a++;
                }
                if (BeidouBoxParams.beidouSignal5 == 4) {
                    a++;
                }
                if (BeidouBoxParams.beidouSignal6 == 4) {
                    a++;
                }
                if (BeidouBoxParams.beidouSignal7 == 4) {
                    a++;
                }
                if (BeidouBoxParams.beidouSignal8 == 4) {
                    a++;
                }
                if (BeidouBoxParams.beidouSignal9 == 4) {
                    a++;
                }
                if (BeidouBoxParams.beidouSignal10 == 4) {
                    a++;
                }
                if (a < 1) {
                    // A running countdown disables the button and shows the seconds left, e.g.
                    // sentWaitSec 12 shows "12s"; once it reaches 0 the button is enabled again.
                    if (BeidouBoxParams.sentWaitSec > 0) {
                        sendMessageBtn.setClickable(false);
                        sendMessageBtn.setText(BeidouBoxParams.sentWaitSec + "s");
                        sendMessageBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_darkgray));
                    } else {
                        // The no-signal label still leaves the button clickable, and tapping it
                        // reaches sendViaBox.
                        sendMessageBtn.setClickable(true);
                        sendMessageBtn.setText(R.string.no_signal);
                        sendMessageBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_darkgray));
                    }
                } else {
                    if (BeidouBoxParams.sentWaitSec > 0) {
                        sendMessageBtn.setClickable(false);
                        sendMessageBtn.setText(BeidouBoxParams.sentWaitSec + "s");
                        sendMessageBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_darkgray));
                    } else {
                        sendMessageBtn.setClickable(true);
                        sendMessageBtn.setText(R.string.send);
                        sendMessageBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_primary));
                    }
                }
            } else {
                sendMessageBtn.setClickable(false);
                sendMessageBtn.setText("无网络");
                sendMessageBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_darkgray));
            }
        } else {
            // With a network connection sends go over the WebSocket, so box state does not affect
            // the button.
            sendMessageBtn.setClickable(true);
            sendMessageBtn.setText(R.string.send);
            sendMessageBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_primary));
        }
    }

    @Override
    public void resendMessage(View v, UserMessage lastMsg) {
        // Resends a stored message through the box after three checks in order: box connected, at
        // least one signal field equal to 4, and sentWaitSec exactly 0; the first failing check
        // shows a message and nothing is sent.
        if (!BeidouBoxParams.isBoxConnectNormal) {
            showMessage("使用此功能请先连接终端");
        } else {
            int a = 0;
            if (BeidouBoxParams.beidouSignal1 == 4) {
                a++;
            }
            if (BeidouBoxParams.beidouSignal2 == 4) {
                a++;
            }
            if (BeidouBoxParams.beidouSignal3 == 4) {
                a++;
            }
            if (BeidouBoxParams.beidouSignal4 == 4) {
                a++;
            }
            if (BeidouBoxParams.beidouSignal5 == 4) {
                a++;
            }
            if (BeidouBoxParams.beidouSignal6 == 4) {
                a++;
            }
            if (BeidouBoxParams.beidouSignal7 == 4) {
                a++;
            }
            if (BeidouBoxParams.beidouSignal8 == 4) {
                a++;
            }
            if (BeidouBoxParams.beidouSignal9 == 4) {
                a++;
            }
            if (BeidouBoxParams.beidouSignal10 == 4) {
                a++;
            }
            if (a < 1) {
                MainApp.getInstance().showMsg("信号不好，请移动终端位置");
            } else if (BeidouBoxParams.sentWaitSec != 0) {
                MainApp.getInstance().showMsg("请等待" + BeidouBoxParams.sentWaitSec + "s后再发送");
            } else {
                // Keeps the current scroll place when initClipboard reloads the list at the end.
                autoScrollToBottom = false;
                String _toWho = lastMsg.getToWho();
                // The existing record is reset to Wait and updated in place rather than saved as a
                // new row, then becomes BeidouBoxParams.lastMsg.
                lastMsg.setDataStatusType(MsgStatus.Wait.str());
                CardMessageDto dto = null;
                try {
                    dto = BeidouMessageBuilder.getInstance().buildMessageWithLocation(lastMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (SdkConfig.mode == 1) {
                    BeidouManager.getInstance().sendCardMessage(dto);
                } else if (dto != null) {
                    BeidouManager.getInstance().encodeCommand(dto.getToCardNumber(), "1", dto.getContent());//向终端发送内容
                }

                // _toWho is the message's own recipient, which need not be the command-centre
                // number.
                BoxContactDao.getInstance().cacheFromBoxId(_toWho, lastMsg.getContent(), true);
                UserMessageDao.getInstance().updateUserMessage(lastMsg);
                BeidouBoxParams.lastMsg = lastMsg;
                hideSoftInput();
                MainApp.getInstance().startNewSentWaitSecTimer();
                initClipboard();
            }
        }
    }

    @Override
    public void showMapChooser(View parent, String lon, String lat) {
        // One popup is reused across calls, with only its coordinates changed; sendMsg clears it,
        // so the next call builds a fresh one.
        if (mapPopup == null) {
            mapPopup = new ChooseMapPopupWindow(this, lon, lat, this);
        } else {
            mapPopup.setLonLat(lon,lat);
        }
        mapPopup.show();
    }

    @Override
    public void sendMsg(String target,String lon,String lat) {
        // lat and lon arrive as strings; Double.parseDouble throws a NumberFormatException on text
        // that is not a number.
        double latDouble = Double.parseDouble(lat);
        double lonDouble = Double.parseDouble(lon);
        GeoPoint point = new GeoPoint(latDouble, lonDouble);

        Intent intent = new Intent();
        // Each known target limits the intent to one map app's package; any other target,
        // including "othermap:", leaves the package unset, so any app that handles geo URIs may
        // open it.
        switch (target) {
            case "gaode":
                intent.setPackage("com.autonavi.minimap");
                break;
            case "baidu":
                intent.setPackage("com.baidu.BaiduMap");
                break;
            case "tengxun":
                // Only this target converts the point, with CoordinateConverter mode 1, before the
                // URI is built.
                point = CoordinateConverter.convertGeoPoint(point, 1);
                intent.setPackage("com.tencent.map");
                break;
            case "othermap:":
                break;
        }
        // The geo URI lists latitude first with six decimals, e.g. lat "39.9" and lon "116.4" give
        // geo:39.900000,116.400000.
        Uri uri = Uri.parse(String.format("geo:%f,%f",point.getLatitude(),point.getLongitude()));
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);

        // If no installed app handles the intent, startActivity throws and a toast is shown
        // instead.
        try {
            startActivity(intent);
        }catch (Exception e){
            Toast.makeText(getActivity(),"没有找到可用的地图应用",Toast.LENGTH_SHORT).show();
        }
        // The popup is hidden and dropped whether or not an app was started.
        mapPopup.hide();
        mapPopup = null;
    }

    @Override
    public void onMessageStatusChanged(String newNumber) {
        // Status changes for other numbers are ignored.
        if (newNumber.equals(commandCentreNumber)) {
            initClipboard();
        }
    }

    @Override
    public void onNewMessage(UserMessage message) {
        super.onNewMessage(message);
        initClipboard();
        // The list reloads for any new message, but only one from the command centre updates the
        // contact cache and lowers the global unread count.
        if (message.getFromNumber().equals(commandCentreNumber)) {
            BoxContactDao.getInstance().cacheFromBoxId(message, true);
            GlobalParams.unReadNewsNum--;
        }
    }


    @Override
    protected void onPermissionResult(int requestCode, boolean isAllGranted) {
        // For the activity's own permission request a refusal only shows a message; a result for
        // any other request code goes straight to the GPS check.
        if (requestCode == permissionRequestCode) {
            if (isAllGranted) {
                checkLocationService();
            } else {
                showMessage("请给予相关的权限，否则APP将不能获取位置信息");
            }
        } else {
            checkLocationService();
        }
    }

    private void checkLocationService() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network location does not count.
        boolean gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnable) {
            showWarnDialog("请打开手机GPS定位，\n否则APP将不能正常使用", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Request code 22 brings control back to onActivityResult, which initialises
                    // location after the user leaves settings.
                    startActivityForResult(i, 22);
                    dismissWarnDialog();
                }
            });
        } else {
            MainApp.getInstance().initAmap();
        }
    }

}
