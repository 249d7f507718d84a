/*
 * Composes and sends short messages through a connected Beidou box, either to a 6-digit card
 * number or to any other number through the ToWho encoders, and shows the conversation with that
 * number. The recipient field drives loadChatHistory, which filters stored messages by direction
 * and counterpart and hands them to the RecyclerView adapter. Sending or resending builds a
 * UserMessage, encodes it with BeidouMessageCodec into a CardMessageDto, hands it to
 * BeidouManager, stores it and reloads the history. A background thread posts to a Handler once a
 * second so refreshStatusViews can mirror the shared BeidouBoxParams state (connection, ten signal
 * channels, wait seconds, GPS) in the send button and the location label.
 */
package com.drasalor.tdwt.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valledex.ValleDexState;
import com.valledex.dto.CardMessageDto;
import com.valledex.util.TimeFormatUtil;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.adapter.MessageRecyclerViewAdapter;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.util.BeidouMessageCodec;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.CoordinateConverter;
import com.drasalor.tdwt.util.CoordinateFormatter;
import com.drasalor.tdwt.util.ByteLengthUtil;
import com.drasalor.tdwt.entity.BoxContact;
import com.drasalor.tdwt.entity.BoxContactDao;
import com.drasalor.tdwt.entity.Enum.DataStatusType;
import com.drasalor.tdwt.entity.Enum.IOType;
import com.drasalor.tdwt.entity.Enum.MsgType;
import com.drasalor.tdwt.entity.UserMessage;
import com.drasalor.tdwt.entity.UserMessageDao;
import com.drasalor.tdwt.view.ChooseMapPopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.osmdroid.util.GeoPoint;

/**
 * Besides the screen itself, this class takes resend and map taps from the message adapter, and
 * map-app choices from ChooseMapPopupWindow through sendMsg.
 */
public class SendBeidouMessageActivity extends BaseActivity implements MessageRecyclerViewAdapter.MessageActionListener, ChooseMapPopupWindow.SendMsgHandler {

    @BindView(R.id.news_unread_tv)
    TextView newsUnreadTv;
    @BindView(R.id.receive_edit)
    EditText receiveEdit;
    @BindView(R.id.receive_icon)
    ImageView receiveBtn;
    @BindView(R.id.location_img)
    ImageView locationImg;
    @BindView(R.id.location_tv)
    TextView locationTv;
    @BindView(R.id.send_message_edit)
    EditText sendMessageEdit;
    @BindView(R.id.send_message_btn)
    Button sendMessageBtn;
    @BindView(R.id.message_list_view)
    RecyclerView messageListView;

    @BindView(R.id.location_layout)
    LinearLayout locationLayout;
    @BindView(R.id.quick_content_layout)
    LinearLayout quickContentLayout;
    @BindView(R.id.quick_content_img)
    ImageView quickContentImg;
    @BindView(R.id.quick_content_tv)
    TextView quickContentTv;
    @BindView(R.id.fast_send_content_layout)
    LinearLayout fastSendContentLayout;
    @BindView(R.id.fast_send_content_tv1)
    TextView fastSendContentTv1;
    @BindView(R.id.fast_send_content_tv2)
    TextView fastSendContentTv2;
    @BindView(R.id.fast_send_content_tv3)
    TextView fastSendContentTv3;
    @BindView(R.id.edit_laset_tv)
    TextView editLasetTv;

    /**
     * Selects the recipient hint and input length in initData and the picker opened by the receive
     * icon; the send route itself is chosen by recipient length.
     */
    private String messageType;//消息通道类型：短信，北斗卡
    private String receiveNumber;//接收号码
    private List<UserMessage> messages;
    private MessageRecyclerViewAdapter messageAdapter;
    /**
     * Loop flag shared with the refresh thread; onDestroy sets it false so the loop ends after at
     * most one more sleep.
     */
    private boolean running = false;
    private boolean quickContentOpen;//是否打开快捷内容区域
    /**
     * Decides the byte limit (66 with position, 70 without) and whether the new-message path uses
     * a position encoder.
     */
    private boolean locationMode = true;//是否自带位置信息

    /**
     * Index and pixel offset of the first visible row, captured on every scroll state change and
     * reapplied when autoScrollToBottom is false.
     */
    private int scrollPosition = 0;
    private int scrollOffset = 0;
    /**
     * Cleared by resendMessage so the reload keeps the user's place, and set back to true by the
     * send button.
     */
    private boolean autoScrollToBottom = true;

    /**
     * Created lazily by showLocationMap and reused until sendMsg drops it.
     */
    private ChooseMapPopupWindow mapPopup;

    @Override
    public int getLayoutId() {
        return R.layout.activity_send_beidou_message;
    }

    @Override
    public void readExtras(Bundle savedInstanceState) {
        // Binds the annotated views and the @OnClick handler to this activity; every view access
        // in this class relies on it.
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

        // Brings the toggle widgets in line with the field defaults: location on, quick content
        // closed.
        locationImg.setImageResource(locationMode ? R.mipmap.location_checked_icon : R.mipmap.location_unchecked_icon);
        locationTv.setTextColor(locationMode ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorGray));
        quickContentLayout.setBackground(quickContentOpen ? getResources().getDrawable(R.drawable.background_shape_primary) : getResources().getDrawable(R.drawable.background_shape_lightgray));

        // Creates the messages list and adapter that loadChatHistory fills; a history load before
        // this would hit a null list.
        initMessageList();
    }


    @Override
    protected void initListeners() {

        // 监听接收号码输入
        receiveEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-reads the trimmed number and reloads history, so a partial number
                // shows the history stored for exactly that partial string.
                receiveNumber = receiveEdit.getText().toString().trim();
                loadChatHistory();
            }
        });

        // 监听短信内容输入
        sendMessageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remaining byte budget: 66 with position, 70 without, minus ByteLengthUtil's
                // count. For example 20 bytes with position on shows 46; going over shows a
                // negative number, and sendContent refuses the send.
                editLasetTv.setText((locationMode ? 66 : 70) - ByteLengthUtil.getByteLength(sendMessageEdit.getText().toString()) + "");
            }
        });

    }

    @Override
    protected void initData() {

        startRefreshTimer();
        // The "messagetype" extra must be present; MSG_MOON limits the recipient to 6 characters
        // and MSG_SMS to 11, and any other type leaves the field unrestricted.
        messageType = getIntent().getStringExtra("messagetype");
        if (messageType.equals(MsgType.MSG_MOON.getName())) {
            setToolbar(true, getContext().getResources().getString(R.string.send_bdbox_message));
            // 输入框提示信息
            receiveEdit.setHint("请输入北斗卡号");
            // 输入框字符限制
            InputFilter[] filters = {new InputFilter.LengthFilter(6)};
            receiveEdit.setFilters(filters);


        } else if (messageType.equals(MsgType.MSG_SMS.getName())) {
            setToolbar(true, getContext().getResources().getString(R.string.send_sms_message));
            // 输入框提示信息
            receiveEdit.setHint("请输入手机号码");
            // 输入框字符限制
            InputFilter[] filters = {new InputFilter.LengthFilter(11)};
            receiveEdit.setFilters(filters);
        }

        // Loads history for the current receiveNumber; the text watcher has not fired yet at this
        // point.
        loadChatHistory();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 comes from GetBoxContactActivity with a "boxResult" extra and request 3 from
        // the system phone picker; setting the field fires the text watcher, which reloads history
        // for the chosen number.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    String result = data.getStringExtra("boxResult");
                    receiveEdit.setText(result);
                    break;
                case 3:
                    if (data != null) {
                        String contact[] = ClickUtils.getPhoneContact(data.getData(), getContext());
                        if (contact != null) {
                            String name = contact[0];

                            //电话号码
                            String number = contact[1];
                            //电话格式进行赋值给电话号码EditText
                            String phoneNumber = ByteLengthUtil.formatPhoneNumber(number);
                            // The warning does not stop the number from being filled in; an
                            // odd-length number still reaches the field.
                            if (phoneNumber.length() != 11) {//判断如果不是11位手机号
                                showToast("手机号码格式不对");
                            }

                            receiveEdit.setText(phoneNumber);
                        }
                    }
                    break;
            }
        }
    }


    @Override
    @OnClick({R.id.quick_content_layout, R.id.location_layout, R.id.send_message_btn, R.id.receive_icon,
            R.id.fast_send_content_tv1, R.id.fast_send_content_tv2, R.id.fast_send_content_tv3})
    public void onClick(View v) {
        // Taps within 300 ms of the previous one are dropped before any handling, including the
        // base class's.
        if (ClickUtils.isFastClick(300))
            return;
        super.onClick(v);
        switch (v.getId()) {
            case R.id.receive_icon:
                if (messageType.equals(MsgType.MSG_MOON.getName())) {//北斗卡短信
                    Intent intent = new Intent(getContext(), GetBoxContactActivity.class);
                    intent.putExtra("fromPage", SendBeidouMessageActivity.class.getSimpleName());
                    startActivityForResult(intent, 2);
                } else {//手机短信
                    Intent dataIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(dataIntent, 3);
                }
                break;
            case R.id.location_layout:
                // Flipping the mode recomputes the budget with the same formula as the text
                // watcher, so the counter never shows the old limit.
                locationMode = !locationMode;

                editLasetTv.setText((locationMode ? 66 : 70) - ByteLengthUtil.getByteLength(sendMessageEdit.getText().toString()) + "");

                locationImg.setImageResource(locationMode ? R.mipmap.location_checked_icon : R.mipmap.location_unchecked_icon);
                locationTv.setTextColor(locationMode ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorGray));
                break;
            case R.id.quick_content_layout:
                quickContentOpen = !quickContentOpen;
                quickContentLayout.setBackground(quickContentOpen ? getResources().getDrawable(R.drawable.background_shape_primary) : getResources().getDrawable(R.drawable.background_shape_lightgray));
                // The quick-text row is only shown while open; its three texts are sent as they
                // appear.
                fastSendContentLayout.setVisibility(quickContentOpen ? View.VISIBLE : View.GONE);
                break;
            case R.id.send_message_btn:
                if (canSendMessage()) {
                    // Restores bottom-following that a resend may have turned off.
                    autoScrollToBottom = true;
                    sendContent(sendMessageEdit.getText().toString().trim());
                }
                break;
            // The quick texts skip the trim and leave autoScrollToBottom as it is. sendContent
            // checks the length of the quick text itself.
            case R.id.fast_send_content_tv1:
                if (canSendMessage())
                    sendContent(fastSendContentTv1.getText().toString());
                break;
            case R.id.fast_send_content_tv2:
                if (canSendMessage())
                    sendContent(fastSendContentTv2.getText().toString());
                break;
            case R.id.fast_send_content_tv3:
                if (canSendMessage())
                    sendContent(fastSendContentTv3.getText().toString());
                break;
        }

    }

    /**
     * Checks run in order: box connected, non-empty content, byte limit for the current mode,
     * non-empty recipient; each failure shows a message and sends nothing. Then the message is
     * built, encoded, dispatched, cached on the contact, stored, and the wait timer starts.
     */
    private void sendContent(String content) {
        if (!BeidouBoxParams.isBoxConnectNormal) {
            showWarnDialog("使用此功能请先连接盒子", null);
        } else {
            if (content == null || content.equals("")) {
                showToast("发送内容不能为空");
                return;
            } else {
                if (locationMode) {
                    // The byte limit is checked on the content that is passed in.
                    if (ByteLengthUtil.getByteLength(content) > 66) {
                        showToast("发送位置时消息内容长度不能超过66");
                        return;
                    }
                } else {
                    if (ByteLengthUtil.getByteLength(content) > 70) {
                        showToast("消息内容长度不能超过70");
                        return;
                    }
                }
                // Re-reads the field instead of trusting receiveNumber, so the stored and encoded
                // recipient is exactly what is on screen now.
                receiveNumber = receiveEdit.getText().toString().trim();
                if (receiveNumber.equals("")) {
                    showToast("请输入联系人号码");
                    return;
                }

                // The outgoing record starts with UNKNOWN status and as already read, with
                // MSG_SAFE as its type whatever the channel.
                UserMessage newMsg = new UserMessage();
                newMsg.setCreatedTime(TimeFormatUtil.format(Calendar.getInstance(), null));
                newMsg.setFromNumber(BeidouBoxParams.userCardNumber);
                newMsg.setSendNumber(receiveNumber);
                newMsg.setMsgType(MsgType.MSG_SAFE);
                newMsg.setContent(content);
                newMsg.setIoType(IOType.OUT);
                newMsg.setIsRead(true);
                newMsg.setDataStatusType(DataStatusType.UNKNOWN.str());

                CardMessageDto card = null;
                // Route is chosen by length alone: exactly 6 characters goes as a card message,
                // anything else, such as an 11-digit mobile number, goes through the ToWho
                // encoders.
                if (receiveNumber.length() == 6) {//发送北斗短信
                    if (locationMode) {
                        newMsg.setLongitude(BeidouBoxParams.gpsLongitude + "");
                        newMsg.setLatitude(BeidouBoxParams.gpsLatitude + "");
                        // Altitude is truncated toward zero, so 123.9 m is stored as "123".
                        newMsg.setAltitude(String.valueOf((int) BeidouBoxParams.gpsAltitude));
                        card = BeidouMessageCodec.getInstance().encodePositionText(newMsg);
                    } else {
                        card = BeidouMessageCodec.getInstance().encodeGb18030Text(newMsg);
                    }

                } else {//发送手机短信
                    // Phone-bound messages carry this fixed toWho value, which the ToWho encoders
                    // use alongside the phone number.
                    newMsg.setToWho("190797");
                    if (locationMode) {
                        newMsg.setLongitude(BeidouBoxParams.gpsLongitude + "");
                        newMsg.setLatitude(BeidouBoxParams.gpsLatitude + "");
                        newMsg.setAltitude(String.valueOf((int) BeidouBoxParams.gpsAltitude));
                        card = BeidouMessageCodec.getInstance().encodeToWhoPositionText(newMsg);
                    } else {
                        card = BeidouMessageCodec.getInstance().encodeToWhoText(newMsg);
                    }
                }

                // Protocol version 1 hands over the whole card; any other version sends a command
                // built from the target card number, "1" and the encoded content.
                if (ValleDexState.protocolVersion == 1) {
                    BeidouManager.getInstance().sendCardMessage(card);
                } else {
                    BeidouManager.getInstance().encodeCommand(card.getToCardNumber(), "1", card.getContent());
                }
                // Records the text as the contact's latest content for this number.
                BoxContactDao.getInstance().cacheFromBoxId(receiveNumber, content, true);

                // The saved record becomes the shared lastMsg, and resendMessage later updates the
                // same record rather than inserting a new one.
                BeidouBoxParams.lastMsg = UserMessageDao.getInstance().saveUserMessage(newMsg);
                // The editor is cleared only when the sent text matches its trimmed content, so a
                // quick-text send leaves a typed draft in place.
                if (content.equals(sendMessageEdit.getText().toString().trim())) {
                    sendMessageEdit.setText("");
                }
                hideSoftInput();
                // Starts the countdown in sentWaitSec; while it is above zero canSendMessage and
                // resendMessage refuse, and refreshStatusViews shows the seconds on the button.
                MainApp.getInstance().startNewSentWaitSecTimer();
                loadChatHistory();
            }
        }
    }

    /**
     * Returns true only when the box is connected, at least two of the ten signal channels read
     * exactly 4, and sentWaitSec is not positive. For example channels 1 and 5 at 4 with the rest
     * at 3 gives signal 2, which passes if no wait is pending.
     */
    private boolean canSendMessage() {
        boolean sendFlag = false;
        if (!BeidouBoxParams.isBoxConnectNormal) {
            showToast("请连接盒子再发送");
            return false;
        } else {
            int signal = 0;
            if (BeidouBoxParams.beidouSignal1 == 4)
                signal++;
            if (BeidouBoxParams.beidouSignal2 == 4)
                signal++;
            if (BeidouBoxParams.beidouSignal3 == 4)
                signal++;
            if (BeidouBoxParams.beidouSignal4 == 4)
                signal++;
            if (BeidouBoxParams.beidouSignal5 == 4)
                signal++;
            if (BeidouBoxParams.beidouSignal6 == 4)
                signal++;
            if (BeidouBoxParams.beidouSignal7 == 4)
                signal++;
            if (BeidouBoxParams.beidouSignal8 == 4)
                signal++;
            if (BeidouBoxParams.beidouSignal9 == 4)
                signal++;
            if (BeidouBoxParams.beidouSignal10 == 4)
                signal++;
            // The same two-channel threshold is used by refreshStatusViews and resendMessage.
            if (signal >= 2) {
                if (BeidouBoxParams.sentWaitSec > 0) {
                    MainApp.getInstance().showMsg("请等待" + BeidouBoxParams.sentWaitSec + "s后再发送");
                } else {
                    sendFlag = true;
                }
            } else {
                MainApp.getInstance().showMsg("盒子无信号");
            }


        }
        return sendFlag;
    }

    // 每秒通知一次刷新状态显示
    private void startRefreshTimer() {
        // Guards against starting a second loop if this is called again while one runs.
        if (!running) {
            running = true;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Posts one what=1 message and then sleeps a second; any exception,
                        // including an interrupt, ends the loop without a report.
                        while (running) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            Thread.sleep(1000);
                        }
                    } catch (Exception ignored) {
                    }

                }
            }).start();
        }
    }

    /**
     * Created with the constructing thread's looper, so refreshStatusViews runs on the UI thread
     * even though the timer thread posts the messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    refreshStatusViews();
                    break;
            }
        }
    };


    /**
     * Called once a second; updates the unread badge, the location label and the send button from
     * shared global state.
     */
    private void refreshStatusViews() {

        if (GlobalParams.unReadNewsNum > 0) {
            newsUnreadTv.setText(GlobalParams.unReadNewsNum + "");
            newsUnreadTv.setVisibility(View.VISIBLE);
        } else {
            newsUnreadTv.setVisibility(View.GONE);
        }

        // Either coordinate exactly 0 counts as unknown. Otherwise each value is formatted as
        // degrees, minutes and seconds, with the hemisphere taken from its sign.
        if (BeidouBoxParams.gpsLongitude == 0 || BeidouBoxParams.gpsLatitude == 0) {
            locationTv.setText("未知位置");
        } else {
            String longitude = CoordinateFormatter.toDegreeMinuteSecond(BeidouBoxParams.gpsLongitude);
            String latitude = CoordinateFormatter.toDegreeMinuteSecond(BeidouBoxParams.gpsLatitude);
            locationTv.setText(latitude + (BeidouBoxParams.gpsLatitude > 0 ? "N " : "S ") + longitude + (BeidouBoxParams.gpsLongitude > 0 ? "E " : "W" + " "));
        }

        // Button states: not connected shows "未连接"; connected with a pending wait shows the
        // seconds whatever the signal; fewer than two good channels shows no_signal; only
        // otherwise is it enabled with the primary background.
        if (BeidouBoxParams.isBoxConnectNormal) {
            int signal = 0;
            if (BeidouBoxParams.beidouSignal1 == 4)
                signal++;
            if (BeidouBoxParams.beidouSignal2 == 4)
                signal++;
            if (BeidouBoxParams.beidouSignal3 == 4)
                signal++;
            if (BeidouBoxParams.beidouSignal4 == 4)
                signal++;
            if (BeidouBoxParams.beidouSignal5 == 4)
                signal++;
            if (BeidouBoxParams.beidouSignal6 == 4)
                signal++;
            if (BeidouBoxParams.beidouSignal7 == 4)
                signal++;
            if (BeidouBoxParams.beidouSignal8 == 4)
                signal++;
            if (BeidouBoxParams.beidouSignal9 == 4)
                signal++;
            if (BeidouBoxParams.beidouSignal10 == 4)
                signal++;
            if (signal < 2) {//无信号
                if (BeidouBoxParams.sentWaitSec > 0) {
                    sendMessageBtn.setClickable(false);
                    sendMessageBtn.setText(BeidouBoxParams.sentWaitSec + "s");
                    sendMessageBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_darkgray));
                } else {
                    sendMessageBtn.setClickable(false);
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
            sendMessageBtn.setText("未连接");
            sendMessageBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_darkgray));
        }

    }

    private void initMessageList() {
        messages = new ArrayList<>();
        // The adapter receives this same list instance, which loadChatHistory clears and refills
        // in place.
        messageAdapter = new MessageRecyclerViewAdapter(getContext(), messages, this);
        messageListView.setAdapter(messageAdapter);
        // Stacking from the end keeps a short conversation against the bottom, next to the input.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setStackFromEnd(true);
        messageListView.setLayoutManager(layoutManager);

        messageListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Saving on every scroll state change keeps the position current for the next
                // resend reload.
                saveScrollPosition();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void loadChatHistory() {
        messages.clear();
        // Fetches by send number, then keeps incoming messages whose sender is the recipient and
        // outgoing ones addressed to it; other entries and null numbers are dropped.
        List<UserMessage> messagesList = UserMessageDao.getInstance().getTargetUserMessagesBySendNumber(receiveNumber);
        BoxContact contacts = BoxContactDao.getInstance().getBoxContactByBoxId(receiveNumber);
        // Opening a known contact updates its record through the DAO and recomputes the global
        // unread count that the badge shows.
        if (contacts != null) {
            BoxContactDao.getInstance().updateContactFromBoxId(contacts);
            GlobalParams.unReadNewsNum = BoxContactDao.getInstance().getUnReadNum();
        }

        for (UserMessage userMessage : messagesList) {

            if (userMessage.getIoType() == IOType.IN) {
                if (userMessage.getFromNumber() != null && userMessage.getFromNumber().equals(receiveNumber)) {
                    messages.add(userMessage);
                }
            } else if (userMessage.getIoType() == IOType.OUT) {
                if (userMessage.getSendNumber() != null && userMessage.getSendNumber().equals(receiveNumber)) {
                    messages.add(userMessage);
                }
            }
        }
        showMessages(messages);
    }

    private void showMessages(List<UserMessage> messages) {
        // An empty result only notifies the adapter, because the list was cleared in place.
        if (messages == null || messages.size() <= 0) {
            messageAdapter.notifyDataSetChanged();
            return;
        }

        // Hands the refilled list to the adapter, then either jumps to the newest row or puts the
        // saved row back at its saved offset.
        messageAdapter.setMessages(messages);
        if (autoScrollToBottom) {
            messageListView.scrollToPosition(messages.size() - 1);
        } else {
            restoreScrollPosition();
        }
    }

    private void saveScrollPosition() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) messageListView.getLayoutManager();
        // The first attached child gives both the adapter position and the pixel top, so restoring
        // places that same row at the same offset.
        View firstChildView = layoutManager.getChildAt(0);

        if (firstChildView != null) {
            scrollOffset = firstChildView.getTop();
            scrollPosition = layoutManager.getPosition(firstChildView);
        }
    }

    private void restoreScrollPosition() {
        // scrollPosition starts at 0 and is only ever set from layout positions.
        if (messageListView.getLayoutManager() != null && scrollPosition >= 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) messageListView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
        }
    }

    @Override
    public void resendMessage(View view, UserMessage lastMsg) {
        if (!BeidouBoxParams.isBoxConnectNormal) {
            showToast("使用此功能请先连接盒子");
            return;
        }

        int signal = 0;
        if (BeidouBoxParams.beidouSignal1 == 4)
            signal++;
        if (BeidouBoxParams.beidouSignal2 == 4)
            signal++;
        if (BeidouBoxParams.beidouSignal3 == 4)
            signal++;
        if (BeidouBoxParams.beidouSignal4 == 4)
            signal++;
        if (BeidouBoxParams.beidouSignal5 == 4)
            signal++;
        if (BeidouBoxParams.beidouSignal6 == 4)
            signal++;
        if (BeidouBoxParams.beidouSignal7 == 4)
            signal++;
        if (BeidouBoxParams.beidouSignal8 == 4)
            signal++;
        if (BeidouBoxParams.beidouSignal9 == 4)
            signal++;
        if (BeidouBoxParams.beidouSignal10 == 4)
            signal++;
        if (signal < 2) {
            MainApp.getInstance().showMsg("信号不好，请移动盒子位置");
            return;
        }
        if (BeidouBoxParams.sentWaitSec != 0) {
            MainApp.getInstance().showMsg("请等待" + BeidouBoxParams.sentWaitSec + "s后再发送");
            return;
        }

        // Keeps the list where the user tapped instead of jumping to the bottom after the reload.
        autoScrollToBottom = false;

        String sendNumber = lastMsg.getSendNumber();
        lastMsg.setDataStatusType(DataStatusType.UNKNOWN.str());

        CardMessageDto card = null;
        // Route again follows recipient length; the encoder is picked from the stored coordinates,
        // plain text only when both longitude and latitude are null.
        if (sendNumber.length() == 6) {
            if (lastMsg.getLongitude() == null && lastMsg.getLatitude() == null) {
                card = BeidouMessageCodec.getInstance().encodeGb18030Text(lastMsg);
            } else {
                card = BeidouMessageCodec.getInstance().encodePositionText(lastMsg);
            }
        } else {
            lastMsg.setToWho("190797");
            if (lastMsg.getLongitude() == null && lastMsg.getLatitude() == null) {
                card = BeidouMessageCodec.getInstance().encodeToWhoText(lastMsg);
            } else {
                card = BeidouMessageCodec.getInstance().encodeToWhoPositionText(lastMsg);
            }
        }

        if (ValleDexState.protocolVersion == 1) {
            BeidouManager.getInstance().sendCardMessage(card);
        } else {
            BeidouManager.getInstance().encodeCommand(card.getToCardNumber(), "1", card.getContent());
        }

        BoxContactDao.getInstance().cacheFromBoxId(sendNumber, lastMsg.getContent(), true);
        // Updates the existing row rather than inserting, so the resent message keeps its place in
        // the history.
        UserMessageDao.getInstance().updateUserMessage(lastMsg);
        BeidouBoxParams.lastMsg = lastMsg;
        hideSoftInput();
        MainApp.getInstance().startNewSentWaitSecTimer();
        loadChatHistory();

    }


    @Override
    public void showLocationMap(View view, String longitude, String latitude) {
        // The popup is created once; later calls give it the tapped coordinates.
        if (mapPopup == null) {
            mapPopup = new ChooseMapPopupWindow(this, longitude, latitude, this);
        } else {
            mapPopup.setLonLat(longitude, latitude);
        }
        mapPopup.show();
    }


    @Override
    public void onNewMessage(UserMessage message) {
        // Any new message triggers a reload; if it comes from the open conversation, the contact
        // is marked read and the global unread count goes down by one.
        super.onNewMessage(message);
        loadChatHistory();
        if (message.getFromNumber().equals(receiveNumber)) {
            BoxContactDao.getInstance().cacheFromBoxId(message, true);
            GlobalParams.unReadNewsNum--;
        }
    }

    @Override
    public void onMessageStatusChanged(String number) {
        // Reloads whatever number changed, so a status update for another conversation still
        // refreshes this list.
        loadChatHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the refresh loop; the thread notices on its next check, up to a second later.
        running = false;
        if (mapPopup != null) {
            mapPopup.dismiss();
        }
    }


    @Override
    public void sendMsg(String mapType, String longitude, String latitude) {
        // GeoPoint is built latitude first. The map intent formats p.getLatitude() then p.getLongitude().
        GeoPoint p = new GeoPoint(Double.parseDouble(latitude), Double.parseDouble(longitude));
        Intent intent = new Intent();
        switch (mapType) {
            case "baidu":
                intent.setPackage("com.baidu.BaiduMap");
                break;

            case "gaode":
                intent.setPackage("com.autonavi.minimap");
                break;

            case "tengxun":
                p = CoordinateConverter.convert(p, 1);
                intent.setPackage("com.tencent.map");
                break;
            case "othermap:":

                break;
        }

        // %f writes six decimals, so a latitude of 39.9 becomes "39.900000".
        Uri uri = Uri.parse(String.format("geo:%f,%f", p.getLatitude(), p.getLongitude()));
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        // With no app able to handle the intent, startActivity throws and the user gets a toast
        // instead of a crash.
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getContext(), "没有找到可用的地图应用", Toast.LENGTH_SHORT).show();
        }
        mapPopup.hide();
        mapPopup = null;
    }
}
