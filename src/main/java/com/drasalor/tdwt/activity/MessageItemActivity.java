/*
 * Runs a chat screen for one contact reached through a Beidou box, reading the contact number from
 * the launching intent. Stored messages for that number are loaded from UserMessageDao, filtered
 * by direction, and shown in a RecyclerView. New messages, resent messages and the messages of a
 * timed test loop all go through BeidouMessageCodec and BeidouManager, are saved, and then the
 * list is reloaded. A background thread posts a message to the main-thread handler once a second,
 * so updateStatus redraws the send and test buttons from the shared static state in
 * BeidouBoxParams. Message rows can open a map chooser whose choice launches an external map app
 * with a geo: URI.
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
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.drasalor.tdwt.util.ByteLengthUtil;
import com.drasalor.tdwt.util.BeidouMessageCodec;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.CoordinateConverter;
import com.drasalor.tdwt.entity.BoxContact;
import com.drasalor.tdwt.entity.BoxContactDao;
import com.drasalor.tdwt.entity.Enum.DataStatusType;
import com.drasalor.tdwt.entity.Enum.IOType;
import com.drasalor.tdwt.entity.Enum.MsgType;
import com.drasalor.tdwt.entity.UserMessage;
import com.drasalor.tdwt.entity.UserMessageDao;
import com.drasalor.tdwt.view.ChooseMapPopupWindow;
import com.drasalor.tdwt.view.LiCountDownTimer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.osmdroid.util.GeoPoint;

/**
 * Besides its own clicks, this activity handles row actions from the message adapter (resend, open
 * map, status change) and the map choice from ChooseMapPopupWindow.
 */
public class MessageItemActivity extends BaseActivity implements MessageRecyclerViewAdapter.MessageActionListener, ChooseMapPopupWindow.SendMsgHandler {
    @BindView(R.id.message_item_list_view)
    RecyclerView messageItemListView;
    @BindView(R.id.send_message_edit)
    EditText sendMessageEdit;
    @BindView(R.id.sned_message_btn)
    Button snedMessageBtn;
    @BindView(R.id.send_message_location_img)
    ImageView sendMessageLocationImg;
    @BindView(R.id.sned_message_moon_icon)
    ImageView snedMessageMoonIcon;
    @BindView(R.id.news_unread_tv)
    TextView newsUnreadTv;
    @BindView(R.id.send_message_sms_icon)
    ImageView sendMessageSmsIcon;
    @BindView(R.id.test_num_edit)
    EditText testNumEdit;
    @BindView(R.id.test_content_edit)
    EditText testContentEdit;
    @BindView(R.id.test_start_btn)
    Button testStartBtn;
    @BindView(R.id.test_layout)
    RelativeLayout testLayout;
    @BindView(R.id.test_send_num_tv)
    TextView testSendNumTv;
    @BindView(R.id.test_rec_tv)
    TextView testRecNumTv;
    @BindView(R.id.edit_laset_tv)
    TextView editLasetTv;
    @BindView(R.id.test_last_num_tv)
    TextView testLastNumTv;
    @BindView(R.id.test_success_tate_tv)
    TextView testSuccessTateTv;

    /**
     * The flag, counters and content below belong to the test loop that the test_start_btn button
     * starts and stops.
     */
    private boolean testRunning = false; //测试标识
    private int testTotal = 0;  //测试次数
    private int sentCount = 0;  //已发
    private int receivedCount = 0;  //收到
    private int remainingCount; //剩余次数
    private String testContent; //测试内容
    /**
     * Holds the text of the latest test message, which sendTestMessage sets to the test content
     * plus the sent index.
     */
    private String lastContent = "nothing";
    private String successRate; //成功率
    private LiCountDownTimer countDownTimer;

    private List<UserMessage> messages; //聊天内容
    private MessageRecyclerViewAdapter messageAdapter;

    /**
     * Built on first use in showMapChooser, and set back to null in sendMsg once a map app has
     * been chosen.
     */
    private ChooseMapPopupWindow mapPopup;
    /**
     * Taken from the "target" intent extra. Its length picks both the icons shown and the encoding
     * path when sending.
     */
    private String targetNumber;   //选定朋友卡号
    /**
     * useLocation starts true, so by default a new message carries the box GPS fix and is limited
     * to 66 rather than 70 in length. useSms is decided in initData by the length of the target
     * number.
     */
    private boolean useLocation=true, useSms=false;     //new message is sent with location
    /**
     * Keeps the polling thread running while true. startStatusPolling sets it and onDestroy clears
     * it.
     */
    private boolean statusPolling=false;
    /**
     * Top child position and its pixel offset, saved on every scroll-state change.
     * restoreScrollPosition reapplies them when a refresh must not jump to the bottom.
     */
    private int scrollPosition = 0;
    private int scrollOffset = 0;
    /**
     * When true, each refresh scrolls to the last message. The send button sets it to true and
     * resendMessage sets it to false.
     */
    private boolean autoScrollToBottom = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_item;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void readExtras(Bundle savedInstanceState) {
        ButterKnife.bind(this);
    }

    @Override
    public void initEvents() {

    }

    @Override
    protected void initListeners() {

    }

    /**
     * Load data
     */
    @Override
    protected void initData() {
        // Polling starts even when no target extra is present. updateStatus touches only bound
        // views and static state, so it does not depend on the list.
        startStatusPolling();

        targetNumber = getIntent().getStringExtra("target");
        // Without a target extra the list, the adapter and the text watcher are never set up, so
        // messages and messageAdapter stay null.
        if (targetNumber != null) {
            //judge send message by sms of beidou unit
            if (targetNumber.length() == 11) {
                useSms = true;
                sendMessageSmsIcon.setVisibility(View.VISIBLE);
                snedMessageMoonIcon.setVisibility(View.GONE);
            } else {
                useSms = false;
                snedMessageMoonIcon.setVisibility(View.VISIBLE);
                sendMessageSmsIcon.setVisibility(View.GONE);
            }

            BoxContact boxContact = BoxContactDao.getInstance().getBoxContactByBoxId(targetNumber);
            if (boxContact.getName() != null && !boxContact.getName().equals("")) {
                // The contact's stored name is used as the title when it is non-empty, and the raw
                // number otherwise.
                setToolbar(true, boxContact.getName());
            } else {
                setToolbar(true, targetNumber);
            }

            initList();

            // Sets the initial checked or unchecked images to match the starting values of
            // useLocation and useSms.
            sendMessageLocationImg.setImageResource(useLocation ? R.mipmap.message_item_location_check_icon : R.mipmap.message_item_location_uncheck_icon);
            sendMessageSmsIcon.setImageResource(useSms ? R.mipmap.message_item_sms_check_icon : R.mipmap.message_item_sms_uncheck_icon);
            snedMessageMoonIcon.setImageResource(useSms ? R.mipmap.message_item_moon_uncheck_icon : R.mipmap.message_item_moon_check_icon);

            sendMessageEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Shows the space left as the limit (66 with location, 70 without) minus
                    // ByteLengthUtil's length of the current text. For example, with location on
                    // and text that measures 10, the label shows 56.
                    editLasetTv.setText((useLocation ? 66 : 70) - ByteLengthUtil.getLength(sendMessageEdit.getText().toString()) + "");
                }
            });
        }
    }

    @Override
    @OnClick({R.id.send_message_location_img, R.id.send_message_sms_icon, R.id.sned_message_moon_icon, R.id.sned_message_btn, R.id.test_start_btn})
    public void onClick(View view) {
        /**
         * 防止短时间内重复点击
         */
        if (ClickUtils.isFastClick(300)) {
            return;
        }
        // The base class handles the click first, then the cases below act on the same view id.
        super.onClick(view);
        switch (view.getId()) {
            // This id is not in the @OnClick list above, so it only arrives when other code routes
            // a click to this method.
            case R.id.warn_cancel_btn:
                dismissWarnDialog();
                break;
            case R.id.test_start_btn:
                // The flag and the button label flip before the input is checked, so any of the
                // returns below leaves both already flipped.
                testRunning = !testRunning;
                testStartBtn.setText(testRunning ? "停止" : "开始");
                if (testRunning) {
                    try {
                        // The count must parse as an int after trimming. A count of zero passes,
                        // and only negative counts are rejected below.
                        testTotal = Integer.parseInt(testNumEdit.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        MainApp.getInstance().showMsg("测试次数格式不正确");
                        return;
                    }
                    testContent = testContentEdit.getText().toString().trim();
                    // 检查输入
                    if (testTotal < 0) {
                        MainApp.getInstance().showMsg("测试次数不能小于0");
                        return;
                    }
                    if (testContent.equals("")) {
                        MainApp.getInstance().showMsg("发送内容不能为空");
                        return;
                    }
                    // 设置好需要的东西
                    testNumEdit.setText("");
                    testContentEdit.setText("");
                    remainingCount = testTotal;
                    receivedCount = 0;
                    sentCount = 0;
                    testSendNumTv.setVisibility(View.VISIBLE);
                    testRecNumTv.setVisibility(View.VISIBLE);
                    testLastNumTv.setVisibility(View.VISIBLE);
                    testSuccessTateTv.setVisibility(View.VISIBLE);
                    testNumEdit.setVisibility(View.GONE);
                    testContentEdit.setVisibility(View.GONE);
                    updateTestStats(); //显示

                    // Gives the timer a total span of testTotal times 65 seconds, with one tick
                    // every 65 seconds. For example, 10 runs gives 650000 ms. The long literal
                    // keeps the product from overflowing int for large counts.
                    startTestTimer(testTotal * 65000L, 65000L);

                    // startTestTimer has just built a new timer, so restart() runs on that fresh
                    // instance.
                    if(countDownTimer!=null)
                        countDownTimer.restart();

                } else {
                    // Stopping cancels the timer and puts the input fields back in place of the
                    // statistic labels.
                    if(countDownTimer!=null)
                        countDownTimer.cancel();
                    testNumEdit.setVisibility(View.VISIBLE);
                    testContentEdit.setVisibility(View.VISIBLE);
                    testSendNumTv.setVisibility(View.GONE);
                    testRecNumTv.setVisibility(View.GONE);
                    testLastNumTv.setVisibility(View.GONE);
                    testSuccessTateTv.setVisibility(View.GONE);
                }
                break;
            case R.id.sned_message_btn:
                // A manual send always jumps the list to the newest message.
                autoScrollToBottom = true;
                sendMessage();
                break;
            case R.id.send_message_location_img:
                // Toggling location changes both the counter base and the input limit, 66 with
                // location and 70 without. LengthFilter counts characters, while the counter uses
                // ByteLengthUtil's measure.
                useLocation = !useLocation;
                sendMessageLocationImg.setImageResource(useLocation ? R.mipmap.message_item_location_check_icon : R.mipmap.message_item_location_uncheck_icon);
                editLasetTv.setText((useLocation ? 66 : 70) - ByteLengthUtil.getLength(sendMessageEdit.getText().toString()) + "");
                InputFilter[] filtersLocation = {new InputFilter.LengthFilter(useLocation ? 66 : 70)};
                sendMessageEdit.setFilters(filtersLocation);
                break;
        }
    }

    /**
     * Sends one test message on every tick and one more on finish, which also shows an end-of-test
     * notice. The timer is only built here. It is started by restart() in onClick.
     */
    private void startTestTimer(long millisInFuture, long countDownInterval) {
        countDownTimer = new LiCountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendTestMessage();
            }

            @Override
            public void onFinish() {
                sendTestMessage();
                MainApp.getInstance().showMsg("测试结束");
            }
        };
    }

    /**
     * When the list is empty, nothing is passed to the adapter and the view does not scroll.
     */
    private void refreshMessages(List<UserMessage> messages) {
        if (messages != null && messages.size() > 0) {
            messageAdapter.setData(messages);
            if (autoScrollToBottom) {
                // Jumps to the last index, size - 1. For example, with 5 messages it scrolls to
                // position 4.
                messageItemListView.scrollToPosition(messages.size() - 1);
            } else {
                restoreScrollPosition();
            }
        }
    }

    /**
     * Created during field setup, so the Handler binds to the looper of the thread that creates
     * the activity. updateStatus therefore runs there even though the messages come from the
     * polling thread.
     */
    private Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what = 1 is the only code the polling thread posts.
            switch (msg.what) {
                case 1:
                    updateStatus();
                    break;
            }
        }
    };

    /**
     * The guard stops a second thread from starting while one is running. The loop ends within
     * about a second after statusPolling is cleared, once the current sleep is over.
     */
    private void startStatusPolling() {
        if (statusPolling) return;
        statusPolling = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (statusPolling) {
                        Message message = new Message();
                        message.what = 1;
                        statusHandler.sendMessage(message);
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    // An interrupt during sleep ends the loop, and the exception is only logged.
                    Log.e("InfoMessage", e.toString());
                }
            }
        });
        thread.start();
    }

    /**
     * Called once a second. It shows the unread count badge, then sets the enabled state and
     * labels of both buttons from the connection, the signal and the wait countdown in
     * BeidouBoxParams.
     */
    private void updateStatus() {
            if (GlobalParams.unReadNewsNum > 0) {
                newsUnreadTv.setText(GlobalParams.unReadNewsNum + "");
                newsUnreadTv.setVisibility(View.VISIBLE);
            } else {
                newsUnreadTv.setVisibility(View.GONE);
            }

            // When the box is not connected, both buttons are disabled and any running test timer
            // is cancelled. testRunning is not changed here. The early return skips the signal
            // check.
            if(!BeidouBoxParams.isBoxConnectNormal) {
                testStartBtn.setText("未连接");
                testStartBtn.setClickable(false);
                testStartBtn.setBackground(getContext().getResources().getDrawable(R.drawable.background_shape_darkgray));
                snedMessageBtn.setText("未连接");
                snedMessageBtn.setBackground(getContext().getResources().getDrawable(R.drawable.background_shape_darkgray));
                snedMessageBtn.setClickable(false);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                return;
            }

            // Counts how many of the ten beidouSignal fields equal 4. resendMessage repeats the
            // same count and threshold.
            int signalCount = 0;
            if (BeidouBoxParams.beidouSignal1 == 4) {
                signalCount++;
            }
            if (BeidouBoxParams.beidouSignal2 == 4) {
                signalCount++;
            }
            if (BeidouBoxParams.beidouSignal3 == 4) {
                signalCount++;
            }
            if (BeidouBoxParams.beidouSignal4 == 4) {
                signalCount++;
            }
            if (BeidouBoxParams.beidouSignal5 == 4) {
                signalCount++;
            }
            if (BeidouBoxParams.beidouSignal6 == 4) {
                signalCount++;
            }
            if (BeidouBoxParams.beidouSignal7 == 4) {
                signalCount++;
            }
            if (BeidouBoxParams.beidouSignal8 == 4) {
                signalCount++;
            }
            if (BeidouBoxParams.beidouSignal9 == 4) {
                signalCount++;
            }
            if (BeidouBoxParams.beidouSignal10 == 4) {
                signalCount++;
            }

            // With at least two signals at 4, the send button shows the remaining wait seconds
            // (for example "5s") until sentWaitSec reaches 0, then becomes clickable. The test
            // button is enabled whenever the signal is good enough.
            if (signalCount >= 2) {
                if (BeidouBoxParams.sentWaitSec > 0) {
                    snedMessageBtn.setText(String.valueOf(BeidouBoxParams.sentWaitSec + "s"));
                    snedMessageBtn.setClickable(false);
                    snedMessageBtn.setBackground(getContext().getResources().getDrawable(R.drawable.background_shape_darkgray));
                } else {
                    snedMessageBtn.setText("发送");
                    snedMessageBtn.setClickable(true);
                    snedMessageBtn.setBackground(getContext().getResources().getDrawable(R.drawable.background_shape_primary));
                }

                testStartBtn.setText(testRunning ? "停止" : "开始");
                testStartBtn.setClickable(true);
                testStartBtn.setBackground(getContext().getResources().getDrawable(R.drawable.background_shape_primary));
            } else {
                // With a weak signal, the send button stays disabled and shows the wait seconds
                // while any remain, otherwise the weak-signal label. The test button is disabled
                // too.
                snedMessageBtn.setClickable(false);
                snedMessageBtn.setBackground(getContext().getResources().getDrawable(R.drawable.background_shape_darkgray));
                if (BeidouBoxParams.sentWaitSec > 0) {
                    snedMessageBtn.setText(String.valueOf(BeidouBoxParams.sentWaitSec + "s"));
                } else {
                    snedMessageBtn.setText("信号弱");
                }
                testStartBtn.setText("信号弱");
                testStartBtn.setClickable(false);
                testStartBtn.setBackground(getContext().getResources().getDrawable(R.drawable.background_shape_darkgray));
            }
    }

    /**
     * Builds the adapter over an empty list, with this activity as the listener for row actions,
     * before the first load.
     */
    private void initList() {
        messages = new ArrayList<>();
        messageAdapter = new MessageRecyclerViewAdapter(getContext(), messages, this);
        messageItemListView.setAdapter(messageAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Stacking from the end keeps a short conversation pinned to the bottom, next to the input
        // bar.
        layoutManager.setStackFromEnd(true);
        messageItemListView.setLayoutManager(layoutManager);
        messageItemListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Saves the position each time the scroll state changes, so a later refresh with
                // auto-scroll off can return to where the user was.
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
     * Refills the shared list in place and then redraws it. It is called after every send, resend,
     * incoming message and row status change.
     */
    private void loadMessages() {
        messages.clear();
        List<UserMessage> messagesDesc = UserMessageDao.getInstance().getTargetUserMessagesBySendNumber(targetNumber);
        // Keeps incoming messages whose sender is the target and outgoing messages whose recipient
        // is the target. Messages with any other IOType, or with a null number, are dropped.
        for (UserMessage userMessage : messagesDesc) {
            if (userMessage.getIoType() == IOType.IN) {
                if (userMessage.getFromNumber() != null && userMessage.getFromNumber().equals(targetNumber)) {
                    messages.add(userMessage);
                }
            } else if (userMessage.getIoType() == IOType.OUT) {
                if (userMessage.getSendNumber() != null && userMessage.getSendNumber().equals(targetNumber)) {
                    messages.add(userMessage);
                }
            }
        }

        refreshMessages(messages);
    }

    /**
     * Records the adapter position of the first attached child and its top edge, which can be
     * negative when that child is partly scrolled off. Nothing is saved when no child is attached.
     */
    private void saveScrollPosition(){
        LinearLayoutManager lm = (LinearLayoutManager)messageItemListView.getLayoutManager();
        View v =lm.getChildAt(0);
        if(v != null) {
            scrollOffset = v.getTop();
            scrollPosition =lm.getPosition(v);
        }
    }

    private void restoreScrollPosition(){
        // scrollPosition starts at 0, so restoring before any scroll goes to the first item with
        // offset 0.
        if(messageItemListView.getLayoutManager()!=null&&scrollPosition>=0) {
            LinearLayoutManager lm = (LinearLayoutManager)messageItemListView.getLayoutManager();
            lm.scrollToPositionWithOffset(scrollPosition, scrollOffset);
        }
    }

    /**
     * 点击发送按钮时
     */
    private void sendMessage() {
        if(!BeidouBoxParams.isBoxConnectNormal) {
            showWarnDialog("使用此功能请先连接盒子",this);
            return;
        }

        // The empty check uses the trimmed text, while the length checks below use the untrimmed
        // field through sendMessageEdit.length().
        String strMsgContent = sendMessageEdit.getText().toString().trim();
        if (strMsgContent == null || strMsgContent.equals("")) {
            MainApp.getInstance().showMsg("发送内容不能为空");
            return;
        }

        if (useLocation) {
            if (sendMessageEdit.length() > 66) {
                showToast("发送位置时消息内容长度不能超过66");
                return;
            }
        } else {
            if (sendMessageEdit.length() > 70) {
                showToast("消息内容长度不能超过70");
                return;
            }
        }

        // Builds the outgoing record: the box's own card number as sender, the target as
        // recipient, marked read, and status UNKNOWN until the adapter reports a change.
        UserMessage lastMsg = new UserMessage();
        String createdTime = TimeFormatUtil.formatTime(Calendar.getInstance(), (String) null);
        lastMsg.setCreatedTime(createdTime);
        lastMsg.setFromNumber(BeidouBoxParams.userCardNumber);
        lastMsg.setSendNumber(targetNumber);
        lastMsg.setMsgType(MsgType.MSG_SAFE);
        lastMsg.setContent(strMsgContent);
        lastMsg.setIoType(IOType.OUT);
        lastMsg.setIsRead(true);
        lastMsg.setDataStatusType(DataStatusType.UNKNOWN.str());

        //sms of beidou unit, if target id is card_number
        CardMessageDto message = null;
        // A 6-character target is encoded directly as a card message. Any other length, for
        // example an 11-digit number, gets the fixed ToWho value and goes through the ToWho
        // encoders. In both branches, location mode copies the current box GPS fix into the record
        // first.
        if (targetNumber.length() == 6) {
            if (useLocation) {
                lastMsg.setLongitude("" + BeidouBoxParams.gpsLongitude);
                lastMsg.setLatitude("" + BeidouBoxParams.gpsLatitude);
                // The int cast truncates the altitude toward zero, so 123.9 is stored as "123".
                lastMsg.setAltitude(String.valueOf((int) BeidouBoxParams.gpsAltitude));
                message = BeidouMessageCodec.getInstance().encodePositionText(lastMsg);
            } else {
                message = BeidouMessageCodec.getInstance().encodeGb18030Text(lastMsg);
            }
        } else {
            lastMsg.setToWho("190797");
            if (useLocation) {
                lastMsg.setLongitude("" + BeidouBoxParams.gpsLongitude);
                lastMsg.setLatitude("" + BeidouBoxParams.gpsLatitude);
                lastMsg.setAltitude(String.valueOf((int) BeidouBoxParams.gpsAltitude));
                message = BeidouMessageCodec.getInstance().encodeToWhoPositionText(lastMsg);
            } else {
                message = BeidouMessageCodec.getInstance().encodeToWhoText(lastMsg);
            }
        }


        // In sdkMode 1 the encoded DTO is sent whole. Otherwise only its card number and content
        // are passed to encodeCommand with the literal "1".
        if(ValleDexState.sdkMode==1) {
            BeidouManager.getInstance().sendCardMessage(message);
        }else{
            BeidouManager.getInstance().encodeCommand(message.getToCardNumber(), "1", message.getContent());
        }

        BoxContactDao.getInstance().cacheFromBoxId(targetNumber, strMsgContent, true); //最近联系人信息加入缓存
        //数据库加入此条消息
        UserMessage savedMessage = UserMessageDao.getInstance().saveUserMessage(lastMsg);

        // The saved copy, as returned by the DAO, is what is published as the latest sent message.
        BeidouBoxParams.lastMsg = savedMessage;

        sendMessageEdit.setText("");
        hideSoftInput();

        // Starts the app-level wait timer and reloads the list, which puts the new row in view
        // because the send button has just set autoScrollToBottom.
        MainApp.getInstance().startNewSentWaitSecTimer();
        loadMessages();
    }

    /**
     * Follows the same encode, send, cache, save and reload path as sendMessage, without checking
     * the connection or length. Each message's content is the test text plus the zero-based send
     * index, for example "ping0", then "ping1".
     */
    private void sendTestMessage() {
        UserMessage lastMsg = new UserMessage();
        String createdTime = TimeFormatUtil.formatTime(Calendar.getInstance(), (String) null);
        lastMsg.setCreatedTime(createdTime);
        lastMsg.setFromNumber(BeidouBoxParams.userCardNumber);
        lastMsg.setSendNumber(targetNumber);
        lastMsg.setMsgType(MsgType.MSG_SAFE);
        lastMsg.setContent(testContent + sentCount);
        lastMsg.setIoType(IOType.OUT);
        lastMsg.setIsRead(true);
        lastMsg.setDataStatusType(DataStatusType.UNKNOWN.str());

        //sms of beidou unit, if target id is card_number
        CardMessageDto message = null;
        if (targetNumber.length() == 6) {
            if (useLocation) {
                lastMsg.setLongitude("" + BeidouBoxParams.gpsLongitude);
                lastMsg.setLatitude("" + BeidouBoxParams.gpsLatitude);
                lastMsg.setAltitude(String.valueOf((int) BeidouBoxParams.gpsAltitude));
                message = BeidouMessageCodec.getInstance().encodePositionText(lastMsg);
            } else {
                message = BeidouMessageCodec.getInstance().encodeGb18030Text(lastMsg);
            }
        } else {
            lastMsg.setToWho("190797");
            if (useLocation) {
                lastMsg.setLongitude("" + BeidouBoxParams.gpsLongitude);
                lastMsg.setLatitude("" + BeidouBoxParams.gpsLatitude);
                lastMsg.setAltitude(String.valueOf((int) BeidouBoxParams.gpsAltitude));
                message = BeidouMessageCodec.getInstance().encodeToWhoPositionText(lastMsg);
            } else {
                message = BeidouMessageCodec.getInstance().encodeToWhoText(lastMsg);
            }
        }

        if(ValleDexState.sdkMode==1) {
            BeidouManager.getInstance().sendCardMessage(message);
        }else {
            BeidouManager.getInstance().encodeCommand(message.getToCardNumber(), "1", message.getContent());
        }

        lastContent=testContent + sentCount;
        BoxContactDao.getInstance().cacheFromBoxId(targetNumber, testContent + sentCount, true);
        //数据库加入此条消息
        UserMessage savedMessage  = UserMessageDao.getInstance().saveUserMessage(lastMsg);

        BeidouBoxParams.lastMsg = savedMessage;

        hideSoftInput();

        MainApp.getInstance().startNewSentWaitSecTimer();
        loadMessages();

        // The counters change only after the send, so the index appended above is the value of
        // sentCount before this call.
        remainingCount--;
        sentCount++;
        updateTestStats();
    }

    /**
     * Redraws the three counters and the success rate, which is received divided by sent, times
     * 100. For example, 1 of 4 shows "25.0%". With sentCount at 0, the division of doubles gives
     * NaN, so the label reads "NaN%".
     */
    private void updateTestStats() {
        testSendNumTv.setText("已发：" + sentCount);
        testRecNumTv.setText("收到：" + receivedCount);
        testLastNumTv.setText("剩余：" + remainingCount );
        Double successRate = (double) receivedCount / (double) sentCount;
        this.successRate = successRate * 100 +"%";
        testSuccessTateTv.setText("成功率" + this.successRate);
    }

    /**
     * A status change on any row reloads the whole conversation from the database.
     */
    @Override
    public void onMessageStatusChanged(String number) {
        loadMessages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag ends the polling loop after its current sleep, so up to one more
        // status message can reach the handler.
        statusPolling=false;

        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        if(mapPopup!=null) {
            mapPopup.dismiss();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onNewMessage(UserMessage message) {
        super.onNewMessage(message);
        // The list is reloaded for every incoming message, including messages from other numbers.
        loadMessages();
        if (message.getFromNumber().equals(targetNumber)) { //如果是正在聊天的人发来的消息

            // A message from the open contact counts as seen here, so the global unread count
            // drops by one.
            BoxContactDao.getInstance().cacheFromBoxId(message, true); //更新最近联系人消息
            GlobalParams.unReadNewsNum--;
            if (testRunning) {
                receivedCount++;
            }
        }
        // While a test is running, a message from the target counts as received before the
        // stats are redrawn.
        updateTestStats();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Resends a stored message only when the box is connected, at least two signals equal 4, and
     * sentWaitSec is 0. Each check shows its own notice and returns otherwise.
     */
    @Override
    public void resendMessage(View view, UserMessage userMessage) {
        if(!BeidouBoxParams.isBoxConnectNormal) {
            MainApp.getInstance().showMsg("使用此功能请先连接盒子");
            return;
        }

        int signalCount = 0;
        if (BeidouBoxParams.beidouSignal1 == 4) {
            signalCount++;
        }
        if (BeidouBoxParams.beidouSignal2 == 4) {
            signalCount++;
        }
        if (BeidouBoxParams.beidouSignal3 == 4) {
            signalCount++;
        }
        if (BeidouBoxParams.beidouSignal4 == 4) {
            signalCount++;
        }
        if (BeidouBoxParams.beidouSignal5 == 4) {
            signalCount++;
        }
        if (BeidouBoxParams.beidouSignal6 == 4) {
            signalCount++;
        }
        if (BeidouBoxParams.beidouSignal7 == 4) {
            signalCount++;
        }
        if (BeidouBoxParams.beidouSignal8 == 4) {
            signalCount++;
        }
        if (BeidouBoxParams.beidouSignal9 == 4) {
            signalCount++;
        }
        if (BeidouBoxParams.beidouSignal10 == 4) {
            signalCount++;
        }
        if (signalCount < 2) {
            MainApp.getInstance().showMsg("信号不好，请移动盒子位置");
            return;
        }

        // Blocks while any wait seconds remain, the same countdown that updateStatus shows on the
        // send button.
        if(BeidouBoxParams.sentWaitSec!=0){
            MainApp.getInstance().showMsg("请等待"+BeidouBoxParams.sentWaitSec+"s后再发送");
            return;
        }
        // Keeps the list at the saved scroll position after the reload, since the resent row may
        // be far above the bottom.
        autoScrollToBottom = false;
        String phoneOrId = userMessage.getSendNumber();
        CardMessageDto message = null;
        //sms of beidou unit, if target id is card_number
        userMessage.setDataStatusType(DataStatusType.UNKNOWN.str());

        // The path is chosen from the stored message itself. A 6-character recipient uses the card
        // encoders, and others use the ToWho ones. Position encoding is used unless both
        // coordinates are null, so the current location toggle plays no part here.
        if (phoneOrId.length() == 6) {
            if ((userMessage.getLongitude() == null) && (userMessage.getLatitude() == null)) {
                message = BeidouMessageCodec.getInstance().encodeGb18030Text(userMessage);
            } else {
                message = BeidouMessageCodec.getInstance().encodePositionText(userMessage);
            }
        } else {
            userMessage.setToWho("190797");
            if ((userMessage.getLongitude() == null) && (userMessage.getLatitude() == null)) {
                message = BeidouMessageCodec.getInstance().encodeToWhoText(userMessage);
            } else {
                message = BeidouMessageCodec.getInstance().encodeToWhoPositionText(userMessage);
            }
        }

        if(ValleDexState.sdkMode==1) {
            BeidouManager.getInstance().sendCardMessage(message);
        }else{
            BeidouManager.getInstance().encodeCommand(message.getToCardNumber(), "1", message.getContent());
        }

        // Unlike a new send, the existing record is updated in place, with its status reset to
        // UNKNOWN above, rather than saved as a new row.
        BoxContactDao.getInstance().cacheFromBoxId(phoneOrId, userMessage.getContent(), true); //最近联系人信息加入缓存
        //数据库更新此条消息
        UserMessageDao.getInstance().updateUserMessage(userMessage);

        BeidouBoxParams.lastMsg = userMessage;

        sendMessageEdit.setText("");
        hideSoftInput();

        MainApp.getInstance().startNewSentWaitSecTimer();
        loadMessages();
    }

    @Override
    public void showMapChooser(View view, String latitude, String longitude) {
        // The popup is built once and then given the coordinates of each call.
        if(mapPopup==null){
            mapPopup=new ChooseMapPopupWindow(this, latitude, longitude, this);
        }else {
            mapPopup.setLonLat(latitude, longitude);
        }
        mapPopup.show();
    }

    @Override
    public Presenter getPresenter() {
        return null;
    }

    @Override
    public void sendMsg(String type, String longitude, String latitude) {
        // Both strings must parse as doubles. parseDouble throws on bad input before the try block
        // below is reached. Note that GeoPoint takes latitude first.
        GeoPoint geoPoint = new GeoPoint(Double.parseDouble(latitude), Double.parseDouble(longitude));

        Intent intent = new Intent();
        // Each type limits the intent to one map app's package. One type also converts the point
        // with CoordinateConverter before use. An unmatched type leaves the intent open to any app
        // that handles geo: URIs.
        switch (type) {
            case "baidu":
                intent.setPackage("com.baidu.BaiduMap");//包名
                break;
            case "gaode":
                intent.setPackage("com.autonavi.minimap");//包名
                break;
            case "tengxun":
                geoPoint = CoordinateConverter.convert(geoPoint,1);
                intent.setPackage("com.tencent.map");// 包名
                break;
            case "othermap:":
                break;
        }

        // Builds a "geo:lat,lon" URI from the possibly converted point and opens it with
        // ACTION_VIEW.
        Uri uri = Uri.parse(String.format("geo:%f,%f", geoPoint.getLatitude(), geoPoint.getLongitude()));
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);

        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getContext(), "没有找到可用的地图应用", Toast.LENGTH_SHORT).show();
        }
        // The popup is hidden and dropped, so the next showMapChooser call builds a new one.
        mapPopup.hide();
        mapPopup = null;
    }
}
