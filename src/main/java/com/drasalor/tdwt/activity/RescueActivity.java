/*
 * Shows a chat-style list of messages exchanged with the fixed number "190797", and sends or
 * resends text messages to it through BeidouManager. Messages come from UserMessageDao into a list
 * shared with a RecyclerView adapter. loadMessages refills that list after each resend, incoming
 * message or status change. A background thread posts to uiHandler once a second, so
 * updateSendButton keeps re-reading connection, signal and cooldown values from BeidouBoxParams.
 * The map popup built in onLocationClick calls back into sendMsg, which opens a map app with a geo
 * URI and then drops the popup.
 */
package com.drasalor.tdwt.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.drasalor.tdwt.adapter.RescueMessageItemRecyclerAdapter;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.entity.BoxContactDao;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.util.BeidouMessageCodec;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.CoordinateConverter;
import com.drasalor.tdwt.entity.Enum.DataStatusType;
import com.drasalor.tdwt.entity.UserMessage;
import com.drasalor.tdwt.entity.UserMessageDao;
import com.drasalor.tdwt.view.ChooseMapPopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.osmdroid.util.GeoPoint;

/**
 * Acts as both the adapter's listener (resend, location tap, status change) and the map popup's
 * send handler, so those components call straight back into this activity.
 */
public class RescueActivity extends BaseActivity implements RescueMessageItemRecyclerAdapter.OnMessageClickListener,
        ChooseMapPopupWindow.SendMsgHandler {

    @BindView(R.id.message_item_list_view)
    RecyclerView messageItemListView;
    @BindView(R.id.send_message_edit)
    EditText sendMessageEdit;
    @BindView(R.id.edit_laset_tv)
    TextView editLastTv;
    @BindView(R.id.sned_message_rescue_icon)
    ImageView snedMessagRescueIcon;
    @BindView(R.id.sned_message_btn)
    Button snedMessageBtn;


    /**
     * Built once in initMessageList around the same list that loadMessages clears and refills.
     */
    private RescueMessageItemRecyclerAdapter adapter;
    private List<UserMessage> messages;
    /**
     * Created lazily by onLocationClick and set back to null by sendMsg after each map launch.
     */
    private ChooseMapPopupWindow mapPopupWindow;

    /**
     * Written on the UI thread and read by the refresh thread's loop; it is true while that loop
     * runs, and it also keeps startRefreshThread from starting a second loop.
     */
    private boolean refreshing = false;
    /**
     * Adapter position and pixel top offset of the first visible row, saved on every scroll state
     * change and reapplied when autoScroll is off.
     */
    private int firstVisiblePosition = 0;
    private int firstVisibleOffset = 0;
    private boolean autoScroll = true; //是否滚动到最后一条

    /**
     * Read only in initData, to decide whether the message list is built; an intent without a
     * "target" extra leaves the screen with no list and no text watcher.
     */
    private String targetCardNumber;
    private String cardKey;


    /**
     * A no-argument Handler attaches to the looper of the thread that creates it, here the UI
     * thread, so views can be touched in handleMessage; only code 1 does anything.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    //更新按键的状态
                    updateSendButton();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };


    /**
     * 将消息显示到界面上
     */
    private void updateMessageList(List<UserMessage> messages) {
        // A null or empty list leaves the adapter and the scroll untouched. With autoScroll the
        // view jumps to the newest row (for 5 messages, position 4); otherwise it returns to the
        // row saved by saveScrollPosition.
        if (messages != null && messages.size() > 0) {
            this.adapter.setMessages(messages);
            if (autoScroll) {
                messageItemListView.scrollToPosition(messages.size() - 1);
            } else {
                restoreScrollPosition();
            }
        }
    }


    /**
     * The flag is set before the thread starts, so a second call does nothing. Clearing the flag
     * in onDestroy ends the loop after its current one-second sleep, and an interrupt or any other
     * exception ends it silently.
     */
    private void startRefreshThread() {
        if (!refreshing) {
            refreshing = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (refreshing) {
                            Message m = new Message();
                            m.what = 1;
                            uiHandler.sendMessage(m);
                            Thread.sleep(1000);
                        }
                    } catch (Exception ex) {
                    }
                }
            }).start();
        }
    }


    /**
     * The button is enabled only when the box is connected, at least two of the five signal pairs
     * are at level 4 and no cooldown is running. While a cooldown runs, the label shows the
     * seconds left whatever the signal is.
     */
    private void updateSendButton() {
        if (!BeidouBoxParams.isBoxConnectNormal) {
            snedMessageBtn.setText("未连接");
            snedMessageBtn.setBackground(getContext().getResources().getDrawable(R.drawable.background_shape_darkgray));
            snedMessageBtn.setClickable(false);
        } else {
            // A pair counts when the higher of its two values is 4; for example, signal1=4,
            // signal4=4 and all others 0 gives count 2, which enables sending if sentWaitSec is 0.
            int count = 0;
            if (Math.max(BeidouBoxParams.beidouSignal1, BeidouBoxParams.beidouSignal2) == 4) {
                count++;
            }
            if (Math.max(BeidouBoxParams.beidouSignal3, BeidouBoxParams.beidouSignal4) == 4) {
                count++;
            }
            if (Math.max(BeidouBoxParams.beidouSignal5, BeidouBoxParams.beidouSignal6) == 4) {
                count++;
            }
            if (Math.max(BeidouBoxParams.beidouSignal7, BeidouBoxParams.beidouSignal8) == 4) {
                count++;
            }
            if (Math.max(BeidouBoxParams.beidouSignal9, BeidouBoxParams.beidouSignal10) == 4) {
                count++;
            }
            if (count >= 2) {
                if (BeidouBoxParams.sentWaitSec > 0) {
                    snedMessageBtn.setText(BeidouBoxParams.sentWaitSec + "s");
                    snedMessageBtn.setClickable(false);
                    snedMessageBtn.setBackground(getContext().getResources().getDrawable(R.drawable.background_shape_darkgray));
                } else {
                    snedMessageBtn.setText("发送");
                    snedMessageBtn.setClickable(true);
                    snedMessageBtn.setBackground(getContext().getResources().getDrawable(R.drawable.background_shape_primary));
                }
            } else {
                snedMessageBtn.setClickable(false);
                snedMessageBtn.setBackground(getContext().getResources().getDrawable(R.drawable.background_shape_darkgray));
                if (BeidouBoxParams.sentWaitSec > 0) {
                    snedMessageBtn.setText(BeidouBoxParams.sentWaitSec + "s");
                } else {
                    snedMessageBtn.setText("信号弱");
                }
            }
        }
    }


    /**
     * Must run before loadMessages, because it creates the list and adapter that loadMessages
     * fills. setStackFromEnd anchors a short list at the bottom, like a chat. The scroll listener
     * stores the position on each state change so a later reload with autoScroll off can go back
     * to it.
     */
    private void initMessageList() {
        messages = new ArrayList<>();
        adapter = new RescueMessageItemRecyclerAdapter(this.getContext(), messages, this);
        messageItemListView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setStackFromEnd(true);
        messageItemListView.setLayoutManager(layoutManager);
        messageItemListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                saveScrollPosition();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        loadMessages();
    }


    /**
     * 加载消息记录
     */
    private void loadMessages() {
        // The list instance the adapter was built with is refilled rather than replaced, then
        // handed back to the adapter.
        messages.clear();
        // Loads by the same fixed number that sendTextMessage and onMessageResend address messages
        // to.
        List<UserMessage> msgs = UserMessageDao.getInstance().getTargetUserMessagesBySendNumber("190797");
        messages.addAll(msgs);
        updateMessageList(messages);
    }


    /**
     * The first attached child is the top row on screen; its getTop is zero or negative when
     * partly scrolled off, for example -40 when its top 40 px are hidden. With no children, the
     * earlier values are kept.
     */
    private void saveScrollPosition() {
        LinearLayoutManager lm = (LinearLayoutManager) messageItemListView.getLayoutManager();
        View topView = lm.getChildAt(0);
        if (topView != null) {
            firstVisibleOffset = topView.getTop();
            firstVisiblePosition = lm.getPosition(topView);
        }
    }


    /**
     * Returns early when no layout manager is set. Before any scroll the saved values are still 0
     * and 0, so this shows the first row at offset 0.
     */
    private void restoreScrollPosition() {
        if (messageItemListView.getLayoutManager() == null) {
            return;
        }
        if (firstVisiblePosition >= 0) {
            ((LinearLayoutManager) messageItemListView.getLayoutManager())
                    .scrollToPositionWithOffset(firstVisiblePosition, firstVisibleOffset);
        }
    }


    /**
     * Send text message to boxId
     */
    private void sendTextMessage() {
        String content = sendMessageEdit.getText().toString().trim();
        // Whitespace-only input is empty after trim, so it shows a toast and sends nothing.
        if (TextUtils.isEmpty(content)) {
            MainApp.getInstance().showMsg("消息内容不能为空");
            return;
        }
        UserMessage userMessage = new UserMessage();
        userMessage.setCreatedTime(TimeFormatUtil.format(Calendar.getInstance(), (String) null));
        userMessage.setFromNumber(BeidouBoxParams.userCardNumber);
        userMessage.setSendNumber("190797");
        userMessage.setContent(content);

        userMessage.setMessageType("消息来自北斗网");
        userMessage.setDataStatusType(DataStatusType.UNKNOWN.str());

        userMessage.setLongitude(BeidouBoxParams.gpsLongitude + "");
        userMessage.setLatitude(BeidouBoxParams.gpsLatitude + "");
        // The int cast drops the fraction, so 123.7 is stored as "123".
        userMessage.setAltitude(String.valueOf((int) (BeidouBoxParams.gpsAltitude)));

        // Caching the contact, saving the message and clearing the input run only after the send
        // call returns without throwing. An exception from encoding, sending or saving keeps the
        // typed text and shows "发送失败".
        try {
            CardMessageDto dto = BeidouMessageCodec.getInstance().encodeTextWithSender(userMessage, cardKey, null);
            // Mode 1 hands the whole DTO to sendCardMessage; any other mode passes the DTO's card
            // number and content to encodeCommand, with "1" as the middle argument.
            if(ValleDexState.sendMode==1) {
                BeidouManager.getInstance().sendCardMessage(dto);
            }else{
                BeidouManager.getInstance().encodeCommand(dto.getToCardNumber(), "1", dto.getContent());
            }
            BoxContactDao.getInstance().cacheFromBoxId("190797", content, true);
            // The saved message is also kept as lastMsg in BeidouBoxParams.
            BeidouBoxParams.lastMsg = UserMessageDao.getInstance().saveUserMessage(userMessage);
            sendMessageEdit.setText("");
            MainApp.getInstance().startNewSentWaitSecTimer();//启动按键超时定时器
        } catch (Exception ex) {
            ex.printStackTrace();
            MainApp.getInstance().showMsg("发送失败");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_rescue;
    }

    @Override
    public void readExtras(Bundle savedInstanceState) {
        // Fields marked @BindView stay null until this runs, so any code that touches those views
        // has to come after it.
        ButterKnife.bind(this);
    }

    @Override
    public void onMessageResend(View view, UserMessage userMessage) {
        // Repeats the send button's checks with a toast for each failure, but tests
        // GlobalParams.BOX_IS_CONNECT rather than BeidouBoxParams.isBoxConnectNormal.
        if (!GlobalParams.BOX_IS_CONNECT) {
            MainApp.getInstance().showMsg("使用此功能请先连接盒子");
            return;
        }

        int count = 0;
        if (Math.max(BeidouBoxParams.beidouSignal1, BeidouBoxParams.beidouSignal2) == 4) {
            count++;
        }
        if (Math.max(BeidouBoxParams.beidouSignal3, BeidouBoxParams.beidouSignal4) == 4) {
            count++;
        }
        if (Math.max(BeidouBoxParams.beidouSignal5, BeidouBoxParams.beidouSignal6) == 4) {
            count++;
        }
        if (Math.max(BeidouBoxParams.beidouSignal7, BeidouBoxParams.beidouSignal8) == 4) {
            count++;
        }
        if (Math.max(BeidouBoxParams.beidouSignal9, BeidouBoxParams.beidouSignal10) == 4) {
            count++;
        }
        if (count < 2) {
            MainApp.getInstance().showMsg("信号不好，请移动盒子位置");
            return;
        }

        // Any nonzero cooldown blocks the resend; a value of 5, for example, shows "请等待5s后再发送".
        if (BeidouBoxParams.sentWaitSec != 0) {
            MainApp.getInstance().showMsg("请等待" + BeidouBoxParams.sentWaitSec + "s后再发送");
            return;
        }
        // Keeps the reload at the end from jumping to the newest row, so the list stays near the
        // message the user tapped.
        autoScroll = false;
        String cardNumber = userMessage.getSendNumber();

        // The status is reset before encoding, and the record is written back by updateUserMessage
        // below.
        userMessage.setDataStatusType(DataStatusType.UNKNOWN.str());

        CardMessageDto dto;
        // A six-character send number is encoded directly; any other length first sets toWho to
        // the fixed number and uses the to-who encoders. In both branches the coordinate variant
        // is chosen when either longitude or latitude is non-null.
        if (cardNumber.length() == 6) {
            //六位卡号
            if (userMessage.getLongitude() != null || userMessage.getLatitude() != null) {
                dto = BeidouMessageCodec.getInstance().encodePositionText(userMessage);
            } else {
                dto = BeidouMessageCodec.getInstance().encodeGb18030Text(userMessage);
            }
        } else {
            userMessage.setToWho("190797");
            if (userMessage.getLongitude() != null || userMessage.getLatitude() != null) {
                dto = BeidouMessageCodec.getInstance().encodeToWhoPositionText(userMessage);
            } else {
                dto = BeidouMessageCodec.getInstance().encodeToWhoText(userMessage);
            }
        }
        if(ValleDexState.sendMode==1) {
            BeidouManager.getInstance().sendCardMessage(dto);
        }else{
            BeidouManager.getInstance().encodeCommand(dto.getToCardNumber(), "1", dto.getContent());
        }
        BoxContactDao.getInstance().cacheFromBoxId(cardNumber, userMessage.getContent(), true);
        // Updates the existing record instead of saving a new one, then the reload shows its
        // changed status.
        UserMessageDao.getInstance().updateUserMessage(userMessage);
        BeidouBoxParams.lastMsg = userMessage;
        sendMessageEdit.setText("");
        hideKeyboard();
        MainApp.getInstance().startNewSentWaitSecTimer();//启动按键超时定时器
        loadMessages();
    }


    @Override
    public void onLocationClick(View view, String longitude, String latitude) {
        // Built with the first coordinates, then given this message's coordinates on each call.
        if (mapPopupWindow == null) {
            mapPopupWindow = new ChooseMapPopupWindow(this, longitude, latitude, this);
        } else {
            mapPopupWindow.setLonLat(longitude, latitude);
        }
        mapPopupWindow.show();
    }


    @Override
    public Presenter getPresenter() {
        return null;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void initEvents() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {
        startRefreshThread();
        targetCardNumber = getIntent().getStringExtra("target");
        if (targetCardNumber == null) {
            return;
        }
        setToolbar(true, "救援站");
        initMessageList();
        sendMessageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows how many of 30 characters remain; for example, 12 typed characters gives
                // "18".
                editLastTv.setText((30 - sendMessageEdit.getText().toString().length()) + "");
            }
        });
    }

    @Override
    public void onMessageStatusChanged(String number) {
        loadMessages();
    }

    @Override
    @OnClick({R.id.sned_message_rescue_icon, R.id.sned_message_btn})
    public void onClick(View v) {
        // When ClickUtils reports a fast click within 300 ms, the tap is dropped before
        // super.onClick and the switch.
        if (ClickUtils.isFastClick(300)) {
            return;
        }
        super.onClick(v);

        switch (v.getId()) {
            case R.id.sned_message_btn: {
                // Turns jumping to the newest row back on after a resend turned it off.
                autoScroll = true;
                sendTextMessage();
                break;
            }
            case R.id.warn_cancel_btn: {
                dismissWarnDialog();
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The refresh thread exits after its current sleep, once it sees the cleared flag.
        refreshing = false;
        if (mapPopupWindow != null) {
            mapPopupWindow.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onNewMessage(UserMessage userMessage) {
        super.onNewMessage(userMessage);
        // Reloads from the store, then records the message in the contact cache.
        loadMessages();
        BoxContactDao.getInstance().cacheFromBoxId(userMessage, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void sendMsg(String type, String Longitude, String Latitude) {
        // The strings are parsed as doubles, so non-numeric coordinates throw
        // NumberFormatException; GeoPoint takes latitude first.
        GeoPoint srcPoint = new GeoPoint(Double.parseDouble(Latitude), Double.parseDouble(Longitude));
        Intent intent = new Intent();
        // Each known type pins the intent to one map app's package; an unmatched type leaves the
        // package unset, so the system can choose any app that handles geo URIs.
        switch (type) {
            //选择百度地图
            case "baidu": {
                intent.setPackage("com.baidu.BaiduMap");
                break;
            }
            //选择高德地图
            case "gaode": {
                intent.setPackage("com.autonavi.minimap");
                break;
            }
            //选择腾讯地图
            case "tengxun": {
                //转换为腾讯地图的坐标系
                srcPoint = CoordinateConverter.convert(srcPoint, 1);
                intent.setPackage("com.tencent.map");
                break;
            }
            case "othermap:": {
                break;
            }
        }
        //统一格式
        Uri uri = Uri.parse(String.format("geo:%f,%f", srcPoint.getLatitude(), srcPoint.getLongitude()));
        intent.setAction("android.intent.action.VIEW");
        intent.setData(uri);
        // When no installed app handles the intent, startActivity throws and a toast is shown
        // instead.
        try {
            startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(this.getContext(), "没有找到可用的地图应用", Toast.LENGTH_SHORT).show();
        }
        // Cleared so the next onLocationClick builds a fresh popup with that message's coordinates.
        mapPopupWindow.hide();
        mapPopupWindow = null;
    }
}
