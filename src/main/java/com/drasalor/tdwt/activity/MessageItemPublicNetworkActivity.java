/*
 * Shows the conversation with one contact, named by the "target" box number in the launching
 * intent, and sends new text to that contact. Text goes either as a JSON frame over the websocket
 * or as a card message through the Beidou terminal. The websocket is used when ClickUtils reports
 * the public network and, for new sends, the chosen type is not SMS; otherwise the terminal is
 * used. After every send, status change or incoming message, initClipboard reloads the contact's
 * history from UserMessageDao into the shared messages list that the adapter shows. A background
 * thread posts a message each second so that refreshStatusBar updates the unread badge, the
 * location line and the send button, and the input draft is stored on the contact in onPause and
 * restored on start or after the contact is edited.
 */
package com.drasalor.tdwt.activity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valledex.SdkConfig;
import com.valledex.dto.CardMessageDto;
import com.valledex.util.GeoTimeUtils;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.adapter.EmojiAdapter;
import com.drasalor.tdwt.adapter.EmojiPageAdapter;
import com.drasalor.tdwt.adapter.MessageRecyclerViewAdapter;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.BoxContact;
import com.drasalor.tdwt.entity.BoxContactDao;
import com.drasalor.tdwt.entity.Emoji;
import com.drasalor.tdwt.entity.Enum.IOType;
import com.drasalor.tdwt.entity.Enum.MsgStatus;
import com.drasalor.tdwt.entity.Enum.MsgType;
import com.drasalor.tdwt.entity.Position;
import com.drasalor.tdwt.entity.UserMessage;
import com.drasalor.tdwt.entity.UserMessageDao;
import com.drasalor.tdwt.entity.WebSocketProtocol;
import com.drasalor.tdwt.entity.WebSocketSendMessage;
import com.drasalor.tdwt.util.AssetUtil;
import com.drasalor.tdwt.util.BeidouMessageBuilder;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.CoordinateConverter;
import com.drasalor.tdwt.util.CoordinateFormatter;
import com.drasalor.tdwt.util.PhoneUtils;
import com.drasalor.tdwt.util.SpUtils;
import com.drasalor.tdwt.util.TimeUtils;
import com.drasalor.tdwt.view.ChooseMapPopupWindow;
import com.drasalor.tdwt.websocket.WebSocketManage;
import com.drasalor.tdwt.helper.KeyboardListenerHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.osmdroid.util.GeoPoint;

/**
 * Acts as the message list's action listener (resend, map chooser) and as the map popup's send
 * handler, so both adapter rows and the popup call back into this activity.
 */
public class MessageItemPublicNetworkActivity extends BaseActivity implements MessageRecyclerViewAdapter.MessageActionListener, ChooseMapPopupWindow.SendMsgHandler {
    @BindView(R.id.news_unread_tv)
    TextView newsUnreadTv;
    @BindView(R.id.location_tv)
    TextView locationTv;
    @BindView(R.id.location_check_img)
    ImageView locationCheckImg;

    @BindView(R.id.message_recyclerView)
    RecyclerView messageRecyclerView;

    @BindView(R.id.send_to_tv)
    TextView sendToTv;
    @BindView(R.id.carry_location_tv)
    TextView carryLocationTv;
    @BindView(R.id.fast_content_tv)
    TextView fastContentTv;
    @BindView(R.id.emjoy_img)
    ImageView emjoyImg;
    @BindView(R.id.carry_loaction_layout)
    LinearLayout carryLoactionLayout;
    @BindView(R.id.fast_send_content_tv1)
    TextView fastSendContentTv1;
    @BindView(R.id.fast_send_content_tv2)
    TextView fastSendContentTv2;
    @BindView(R.id.fast_send_content_tv3)
    TextView fastSendContentTv3;
    @BindView(R.id.fast_send_content_layout)
    LinearLayout fastSendContentLayout;
    @BindView(R.id.send_message_edit)
    EditText sendMessageEdit;
    @BindView(R.id.sned_message_btn)
    Button snedMessageBtn;
    @BindView(R.id.emoji_layout)
    LinearLayout emojiLayout;

    @BindView(R.id.check_img)
    ImageView checkImg;
    @BindView(R.id.check_name_tv)
    TextView checkNameTv;
    @BindView(R.id.check_title_tv)
    TextView checkTitleTv;
    @BindView(R.id.check_details_tv)
    TextView checkDetailsTv;
    @BindView(R.id.dot_layout)
    LinearLayout dotLayout;
    @BindView(R.id.emoji_expression_vp)
    ViewPager emojiExpressionVp;
    @BindView(R.id.edit_contact_btn)
    RelativeLayout editContactBtn;
    @BindView(R.id.last_input_content_tv)
    TextView lastInputContentTv;
    @BindView(R.id.send_to_layout)
    LinearLayout sendToLayout;

    private MessageRecyclerViewAdapter messageAdapter;
    /**
     * The single list instance that initClipboard clears and refills and that showMessages hands
     * to the adapter; initLoadingDialog creates it once, and it must exist before initClipboard
     * runs.
     */
    private List<UserMessage> messages;
    /**
     * Loop flag of the refresh thread: startRefreshThread sets it so at most one thread is
     * started, and onDestroy clears it so the loop ends after its current one-second sleep.
     */
    private boolean running = false;
    /**
     * These three flags pick which option panel is open under the input (the send-to channel
     * chooser, the location line, the quick-send items); each handler that sets one clears the
     * other two, and updateSendTargetState applies all three to the views.
     */
    private boolean sendToSelected = true;
    private boolean carryLocationSelected = false;
    private boolean fastSendSelected = false;
    /**
     * True while the emoji pager is visible; showing the keyboard or opening any option panel
     * closes it again.
     */
    private boolean emojiPanelShown = false;
    /**
     * Whether new messages carry a position; it lowers the byte limit from 68 to 58, and
     * refreshStatusBar clears it whenever either cached coordinate is zero.
     */
    private boolean locationEnabled = true;
    private EmojiAdapter emojiGridAdapter;
    private List<GridView> emojiGridViews = new ArrayList<>();
    /**
     * The emoji list cut into pages of 20 by loadEmojiData; each grid's click listener indexes
     * into its own page.
     */
    private List<List<Emoji>> emojiPages = new ArrayList<>();
    /**
     * Built lazily by showMapChooser, reused while it exists, and set back to null in sendMsg
     * after a map is opened.
     */
    private ChooseMapPopupWindow mapPopup;

    private MsgType msgType = MsgType.MSG_WECHAT;//默认微信发送

    /**
     * The first visible row and its top edge in pixels, recorded by saveScrollPosition on each
     * scroll state change and reapplied by restoreScrollPosition.
     */
    private int scrollPosition = 0;
    private int scrollOffset = 0;
    /**
     * When true, a reload scrolls to the newest message; the device-path resend clears it, and
     * after that, reloads in this activity keep the saved position.
     */
    private boolean autoScroll = true;

    private String target;//联系人的盒子号
    /**
     * The stored row for target; it is read again from BoxContactDao before each write so that
     * fields written elsewhere are kept.
     */
    private BoxContact boxContact;

    /**
     * Created on the thread that constructs the activity, so handleMessage, and with it
     * refreshStatusBar, runs there while the refresh thread only posts messages with what=1; other
     * codes are ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    refreshStatusBar();
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_item_public_network;
    }

    @Override
    public void readExtras(Bundle extras) {
        // Binds the annotated view fields and the onClick handler to this activity's layout; the
        // extras themselves are not read here, since target is taken from the intent in
        // initListeners.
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
        setToolbar(true, getActivity().getResources().getString(R.string.send_public_network_msg));
    }

    @Override
    protected void initData() {
        //给输入框添加监听
        sendMessageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateWordCountHint();
            }
        });

        //当软件盘弹起或者收缩是触发的回调
        KeyboardListenerHelper.setListener(getActivity(), new KeyboardListenerHelper.KeyboardStateListener() {
            @Override
            public void onKeyboardShow(int height) {
                //软件盘弹起
                sendToSelected = false;
                carryLocationSelected = false;
                fastSendSelected = false;
                updateSendTargetState();
                if (emojiPanelShown) {
                    emojiPanelShown = false;
                    emojiLayout.setVisibility(View.GONE);
                    emjoyImg.setImageResource(R.mipmap.emjoy_uncheck_icon);
                }
            }

            @Override
            public void onKeyboardHide(int height) {
                //软件盘收缩
            }
        });
    }

    @Override
    protected void initListeners() {
        // The one-second refresh loop starts before target is checked, so it also runs if the
        // activity finishes at once; onDestroy stops it.
        startRefreshThread();
        //初始化接收和发送界面
        target = getIntent().getStringExtra("target");
        // Without a target there is no conversation to show, so the activity closes.
        if (target == null)
            finish();
        else {
            editContactBtn.setVisibility(View.VISIBLE);
            // The returned row is used without a null check, so a contact row for target is
            // expected. The title is its name, or the raw box number when the name is null or
            // empty.
            boxContact = BoxContactDao.getInstance().getBoxContactByBoxId(target);
            if (boxContact.getName() == null || boxContact.getName().equals(""))
                setToolbar(true, target);
            else
                setToolbar(true, boxContact.getName());

            //设置上次输入的内容
            if (boxContact.getChatboxContent() != null && !TextUtils.isEmpty(boxContact.getChatboxContent()))
                sendMessageEdit.setText(boxContact.getChatboxContent());

            // Order matters: initLoadingDialog creates messages and the adapter and then loads the
            // history through initClipboard, which needs target and boxContact set above; the hint
            // is computed after the draft is restored.
            initLoadingDialog();
            updateWordCountHint();
            loadEmojiData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //保存用户当前聊天框输入的内容
        String currentInputText = sendMessageEdit.getText().toString().trim();
        if (boxContact != null) {
            // Read again: a send or an incoming message has stored a newer last message since.
            boxContact = BoxContactDao.getInstance().getBoxContactByBoxId(target);
            boxContact.setChatboxContent(currentInputText);
            BoxContactDao.getInstance().updateBoxContact(boxContact);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing running ends the refresh loop; the map popup is dismissed so it does not stay
        // up after the activity is gone.
        running = false;

        if (mapPopup != null)
            mapPopup.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 needs RESULT_OK, so its data is only read when the edit screen confirmed;
        // request 22 passes with any result code.
        if (resultCode == RESULT_OK || requestCode == 22) {
            switch (requestCode) {
                case 1: //编辑联系人完成
                    // The edit screen returns a box number that may have changed, so target,
                    // title, draft and history are all rebuilt for it; initClipboard also
                    // recomputes the unread count.
                    target = data.getStringExtra("target");
                    boxContact = BoxContactDao.getInstance().getBoxContactByBoxId(target);
                    if (boxContact.getName() == null || boxContact.getName().equals(""))
                        setToolbar(true, target);
                    else
                        setToolbar(true, boxContact.getName());

                    //设置上次输入的内容
                    if (boxContact.getChatboxContent() != null && !TextUtils.isEmpty(boxContact.getChatboxContent()))
                        sendMessageEdit.setText(boxContact.getChatboxContent());
                    initClipboard();
                    break;
                // Code 22 is the GPS settings screen opened in checkGpsEnabled. Location is
                // initialised again once the user returns, whatever the result code.
                case 22: //打开了gps定位
                    MainApp.getInstance().initAmap();
                    dismissWarnDialog();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    @OnClick({R.id.sms_layout, R.id.wechat_layout, R.id.email_layout, R.id.box_layout, R.id.web_layout, R.id.location_tv, R.id.location_check_img, R.id.carry_location_tv, R.id.fast_content_tv, R.id.emjoy_img, R.id.fast_send_content_tv1, R.id.fast_send_content_tv2, R.id.fast_send_content_tv3, R.id.sned_message_btn, R.id.edit_contact_btn, R.id.send_to_tv})
    public void onClick(View v) {
        super.onClick(v);
        // When ClickUtils.isFastClick(300) returns true, the click is dropped before any case
        // runs.
        if (ClickUtils.isFastClick(300))
            return;
        switch (v.getId()) {
            case R.id.warn_cancel_btn:
                dismissWarnDialog();
                break;
            // Both the location text and its check icon run checkPermissions and then toggle
            // locationEnabled; the hint is recomputed because the limit moves between 58 and 68
            // bytes.
            case R.id.location_tv:
                checkPermissions();
                locationEnabled = !locationEnabled;
                locationCheckImg.setImageResource(locationEnabled ? R.mipmap.cheack_location_icon : R.mipmap.uncheck_location_icon);
                updateWordCountHint();
                break;
            case R.id.location_check_img:
                checkPermissions();
                locationEnabled = !locationEnabled;
                locationCheckImg.setImageResource(locationEnabled ? R.mipmap.cheack_location_icon : R.mipmap.uncheck_location_icon);
                updateWordCountHint();
                break;
            // Each of the three panel buttons toggles its own flag, clears the other two, closes
            // the emoji pager and hides the keyboard.
            case R.id.carry_location_tv: //带定位
                carryLocationSelected = !carryLocationSelected;
                fastSendSelected = false;
                sendToSelected = false;
                updateSendTargetState();
                if (emojiPanelShown) {
                    emojiPanelShown = false;
                    emojiLayout.setVisibility(View.GONE);
                    emjoyImg.setImageResource(R.mipmap.emjoy_uncheck_icon);
                }
                hideInputKeybord(sendMessageEdit);
                break;
            case R.id.fast_content_tv: //快捷发言点击
                fastSendSelected = !fastSendSelected;
                carryLocationSelected = false;
                sendToSelected = false;
                updateSendTargetState();
                if (emojiPanelShown) {
                    emojiPanelShown = false;
                    emojiLayout.setVisibility(View.GONE);
                    emjoyImg.setImageResource(R.mipmap.emjoy_uncheck_icon);
                }
                hideInputKeybord(sendMessageEdit);
                break;
            case R.id.emjoy_img: //点击表情
                // The emoji button also closes all option panels and the keyboard, so the pager
                // and a panel are not open together.
                emojiPanelShown = !emojiPanelShown;
                emojiLayout.setVisibility(emojiPanelShown ? View.VISIBLE : View.GONE);
                emjoyImg.setImageResource(emojiPanelShown ? R.mipmap.emjoy_check_icon : R.mipmap.emjoy_uncheck_icon);
                hideInputKeybord(sendMessageEdit);
                sendToSelected = false;
                carryLocationSelected = false;
                fastSendSelected = false;
                updateSendTargetState();
                break;
            case R.id.fast_send_content_tv1: //第一个快捷发言内容
                // A quick-send item sends its own text under the same channel rule as the send
                // button; fastSendSelected was true for the item to be visible, so the toggle
                // closes the quick-send panel afterwards. Both senders measure the byte limit on
                // the edit box text rather than on this item's text, and clear the edit box when
                // they send.
                if (ClickUtils.isPublicNetwork() && msgType.getValue() != MsgType.MSG_SMS.getValue())
                    sendWebSocketMessage(fastSendContentTv1.getText().toString().trim());
                else
                    sendLocationMessage(fastSendContentTv1.getText().toString().trim());
                fastSendSelected = !fastSendSelected;
                carryLocationSelected = false;
                updateSendTargetState();
                break;
            case R.id.fast_send_content_tv2: //第二个快捷发言内容
                if (ClickUtils.isPublicNetwork() && msgType.getValue() != MsgType.MSG_SMS.getValue())
                    sendWebSocketMessage(fastSendContentTv2.getText().toString().trim());
                else
                    sendLocationMessage(fastSendContentTv2.getText().toString().trim());
                fastSendSelected = !fastSendSelected;
                carryLocationSelected = false;
                updateSendTargetState();
                break;
            case R.id.fast_send_content_tv3: //第三个快捷发言内容
                if (ClickUtils.isPublicNetwork() && msgType.getValue() != MsgType.MSG_SMS.getValue())
                    sendWebSocketMessage(fastSendContentTv3.getText().toString().trim());
                else
                    sendLocationMessage(fastSendContentTv3.getText().toString().trim());
                fastSendSelected = !fastSendSelected;
                carryLocationSelected = false;
                updateSendTargetState();
                break;
            case R.id.sned_message_btn: //发送按钮点击
                // The text is trimmed, so input of only spaces becomes empty and either sender
                // rejects it.
                String msg = sendMessageEdit.getText().toString().trim();
                if (ClickUtils.isPublicNetwork() && msgType.getValue() != MsgType.MSG_SMS.getValue()) {//如果是公网，并且发送方式不是短信，即可通过公网发送
                    sendWebSocketMessage(msg);
                } else {
                    sendLocationMessage(msg);
                }
                break;
            case R.id.sms_layout:
                // The channel buttons only set msgType and relabel the chooser; the type is read
                // at send time, so a change affects the next send only.
                msgType = MsgType.MSG_SMS;
                sendToTv.setText(R.string.send_to_sms);
                checkImg.setImageResource(R.mipmap.sms_check_icon);
                checkNameTv.setText(R.string.send_to_sms);
                checkTitleTv.setText(R.string.send_to_sms_title);
                checkDetailsTv.setText(R.string.send_to_sms_detail);
                break;
            case R.id.wechat_layout:
                msgType = MsgType.MSG_WECHAT;
                sendToTv.setText(R.string.send_to_wechat);
                checkImg.setImageResource(R.mipmap.wechat_check_icon);
                checkNameTv.setText(R.string.send_to_wechat);
                checkTitleTv.setText(R.string.send_to_wechat_title);
                checkDetailsTv.setText(R.string.send_to_wechat_detail);
                break;
            case R.id.email_layout:
                msgType = MsgType.MSG_USER_EMAIL;
                sendToTv.setText(R.string.send_to_email);
                checkImg.setImageResource(R.mipmap.email_check_icon);
                checkNameTv.setText(R.string.send_to_sms);
                checkTitleTv.setText(R.string.send_to_email_title);
                checkDetailsTv.setText(R.string.send_to_email_detail);
                break;
            case R.id.box_layout:
                msgType = MsgType.MSG_USER_TERMINAL;
                sendToTv.setText(R.string.send_to_box);
                checkImg.setImageResource(R.mipmap.box_check_icon);
                checkNameTv.setText(R.string.send_to_box);
                checkTitleTv.setText(R.string.send_to_box_title);
                checkDetailsTv.setText(R.string.send_to_box_detail);
                break;
            case R.id.web_layout:
                msgType = MsgType.MSG_WEB;
                sendToTv.setText(R.string.send_to_web);
                checkImg.setImageResource(R.mipmap.web_check_icon);
                checkNameTv.setText(R.string.send_to_web);
                checkTitleTv.setText(R.string.send_to_web_title);
                checkDetailsTv.setText(R.string.send_to_web_detail);
                break;
            case R.id.edit_contact_btn:
                // Opens the contact editor with request code 1; its result is handled in
                // onActivityResult.
                Intent intent = new Intent(getActivity(), EditContactActivity.class);
                intent.putExtra("contact", boxContact);
                startActivityForResult(intent, 1);
                break;
            case R.id.send_to_tv:
                // Toggles the channel chooser panel and closes the other panels, the emoji pager
                // and the keyboard, like the other panel buttons.
                sendToSelected = !sendToSelected;
                carryLocationSelected = false;
                fastSendSelected = false;
                updateSendTargetState();
                if (emojiPanelShown) {
                    emojiPanelShown = false;
                    emojiLayout.setVisibility(View.GONE);
                    emjoyImg.setImageResource(R.mipmap.emjoy_uncheck_icon);
                }
                hideInputKeybord(sendMessageEdit);
                break;
            default:
                break;
        }
    }

    //初始化消息列表, 填充数据内容
    private void initLoadingDialog() {
        // Creates the list and adapter once; stackFromEnd makes a short history sit at the bottom
        // of the view, next to the input.
        messages = new ArrayList<>();
        messageAdapter = new MessageRecyclerViewAdapter(getActivity(), messages, this);
        messageRecyclerView.setAdapter(messageAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        manager.setStackFromEnd(true);
        messageRecyclerView.setLayoutManager(manager);
        // Each scroll state change records the current first row, so a later reload without
        // autoScroll can return to it.
        messageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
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
        // Fills the new list with the stored history for target.
        initClipboard();
    }

    //加载与当前联系人的聊天记录
    private void initClipboard() {
        // Runs on each send, status change and incoming message: the shared list is cleared,
        // refilled from the DAO and handed to the adapter.
        messages.clear();
        List<UserMessage> list = UserMessageDao.getInstance().getTargetUserMessagesByToWho(target);
        // When a contact is loaded, it is read again and passed to updateContactFromBoxId, and the
        // global unread count is recomputed from the DAO, so opening the chat refreshes the badge
        // that refreshStatusBar shows.
        if (boxContact != null) {
            boxContact = BoxContactDao.getInstance().getBoxContactByBoxId(target);
            BoxContactDao.getInstance().updateContactFromBoxId(boxContact);
            GlobalParams.unReadNewsNum = BoxContactDao.getInstance().getUnReadNum();
        }
        // The DAO rows are filtered again: incoming rows are kept only when sent from target,
        // outgoing rows only when addressed to target; rows with a null number, or of any other IO
        // type, are dropped.
        for (UserMessage message : list) {
            if (message.getIoType() == IOType.IN) {
                if (message.getFromNumber() != null && message.getFromNumber().equals(target))
                    messages.add(message);
            } else if (message.getIoType() == IOType.OUT) {
                if (message.getToWho() != null && message.getToWho().equals(target))
                    messages.add(message);
            }
        }
        showMessages(messages);
    }

    //执行在UIthread，刷新消息列表
    private void showMessages(final List<UserMessage> list) {
        // Posted to the UI thread so that reloads started from other threads still touch views
        // there; with autoScroll the view jumps to the last row, index size minus one, otherwise
        // it returns to the row saved by the scroll listener.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (list == null)
                    return;
                messageAdapter.setMessages(list);
                if (autoScroll)
                    messageRecyclerView.scrollToPosition(list.size() - 1);
                else
                    restoreScrollPosition();
            }
        });
    }

    //保存当前recyclerView的位置
    private void saveScrollPosition() {
        // Records the first attached child's adapter position and top offset. Example: if row 12
        // is first and its top is 40 px above the list edge, the pair is 12 and -40, and
        // restoreScrollPosition later puts row 12 back 40 px above the edge. With no children the
        // previous values stay.
        LinearLayoutManager layoutManager = (LinearLayoutManager) messageRecyclerView.getLayoutManager();
        View firstVisibleChildView = layoutManager.getChildAt(0);
        if (firstVisibleChildView != null) {
            scrollOffset = firstVisibleChildView.getTop();
            scrollPosition = layoutManager.getPosition(firstVisibleChildView);
        }
    }

    //恢复recyclerView上次到位置
    private void restoreScrollPosition() {
        // Skips the restore when no layout manager is set or the saved position is negative.
        if (messageRecyclerView.getLayoutManager() == null || scrollPosition < 0)
            return;
        ((LinearLayoutManager) messageRecyclerView.getLayoutManager()).scrollToPositionWithOffset(scrollPosition, scrollOffset);
    }

    //加载emoji数据
    private void loadEmojiData() {
        // Reads the emoji JSON asset into a list with Gson, cuts it into pages of 20 and builds
        // one grid per page.
        String content = AssetUtil.readAssetFile(getActivity(), "EmojiExpression.json");
        Gson gson = new Gson();
        List<Emoji> emojiList = gson.fromJson(content, new TypeToken<List<Emoji>>() {
        }.getType());
        emojiPages = splitIntoPages(emojiList, 20); // 每20个元素为一个小页
        buildEmojiPages(emojiPages.size());
    }

    //加载emoji数据页
    private void buildEmojiPages(int pageCount) {
        // Each grid gets its own adapter over its page; emojiGridAdapter only keeps the last one
        // built.
        emojiGridViews.clear();
        for (int i = 0; i < pageCount; i++) {
            final GridView gridView = (GridView) getLayoutInflater().inflate(R.layout.gridview_emoji, null);
            final List<Emoji> pageEmojis = emojiPages.get(i);
            emojiGridAdapter = new EmojiAdapter(getLayoutInflater(), pageEmojis);
            gridView.setAdapter(emojiGridAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position one past the page's emojis is treated as delete: a single
                    // ACTION_DOWN delete key event goes to the edit box. Any other position
                    // appends that emoji's text at the end of the input, and the text watcher then
                    // updates the hint.
                    if (position == pageEmojis.size()) {
                        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        sendMessageEdit.dispatchKeyEvent(keyEvent);
                    } else {
                        sendMessageEdit.append(pageEmojis.get(position).getEmoji());
                    }
                }
            });
            emojiGridViews.add(gridView);
        }
        emojiExpressionVp.setAdapter(new EmojiPageAdapter(emojiGridViews));
        // One dot per page is built for the pager below.
        initDots(emojiGridViews);
    }

    //初始化分页的点
    private void initDots(List<GridView> emojiGridViews) {
        // One 8 dp dot per page with a 20 px left margin, the first marked selected; with zero or
        // one page the dot row is hidden.
        dotLayout.removeAllViews();
        for (int i = 0; i < emojiGridViews.size(); i++) {
            ImageView image = new ImageView(getActivity());
            if (i == 0) {
                image.setImageResource(R.drawable.shape_dot_select);
            } else {
                image.setImageResource(R.drawable.shape_dot_nomal);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ClickUtils.dp2px(getActivity(), 8.0F), ClickUtils.dp2px(getActivity(), 8.0F));
            lp.setMargins(20, 0, 0, 0);
            dotLayout.addView(image, lp);
        }
        if (dotLayout.getChildCount() <= 1)
            dotLayout.setVisibility(View.GONE);
        else
            dotLayout.setVisibility(View.VISIBLE);

        // Up to six pages on each side stay inflated; on each page change the listener resets
        // every other dot and marks the selected page's dot.
        emojiExpressionVp.setOffscreenPageLimit(6);
        emojiExpressionVp.setCurrentItem(0);
        emojiExpressionVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < dotLayout.getChildCount(); i++) {
                    if (i != position) {
                        ((ImageView) (dotLayout.getChildAt(i))).setImageResource(R.drawable.shape_dot_nomal);
                    }
                }
                ((ImageView) (dotLayout.getChildAt(position))).setImageResource(R.drawable.shape_dot_select);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Splits list into consecutive subList views of at most pageSize items, so the pages are views
     * of list, not copies. Example: 45 emojis with size 20 give ranges 0 to 20, 20 to 40 and 40 to
     * 45, three pages with the last holding five items. An empty list gives no pages.
     */
    public static List<List<Emoji>> splitIntoPages(List<Emoji> list, int pageSize) {
        List<List<Emoji>> pages = new ArrayList<>();
        for (int i = 0; i < list.size(); i += pageSize) {
            int end = i + pageSize;
            if (end > list.size()) {
                end = list.size();
            }
            List<Emoji> page = list.subList(i, end);
            if (page.size() == 0)
                break;
            pages.add(page);
        }
        return pages;
    }

    //更新编辑框输入剩余的文字个数
    private void updateWordCountHint() {
        // The count shown is bytes left divided by two, rounded toward zero by integer division.
        // Example: with location on and a byte length of 11, 58 - 11 = 47 shows 23; without
        // location, 68 - 11 = 57 shows 28. Past the limit the value goes negative: 58 - 61 = -3
        // shows -1.
        int length = locationEnabled ? 58 : 68;
        length -= PhoneUtils.byteLength(sendMessageEdit.getText().toString());
        lastInputContentTv.setText(Html.fromHtml("还可输入<font color='#259FF1'>" + length / 2 + "</font>个字"));
    }

    //更新发送方式选择类型更新
    private void updateSendTargetState() {
        // Each panel is visible only while its flag is set, and its button switches between the
        // blue and light gray background and between white and gray text.
        carryLoactionLayout.setVisibility(carryLocationSelected ? View.VISIBLE : View.GONE);
        carryLocationTv.setBackgroundResource(carryLocationSelected ? R.drawable.background_shape_blue_situation : R.drawable.background_shape_lightgray_situition);
        carryLocationTv.setTextColor(carryLocationSelected ? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorTextGray));

        fastSendContentLayout.setVisibility(fastSendSelected ? View.VISIBLE : View.GONE);
        fastContentTv.setBackgroundResource(fastSendSelected ? R.drawable.background_shape_blue_situation : R.drawable.background_shape_lightgray_situition);
        fastContentTv.setTextColor(fastSendSelected ? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorTextGray));

        sendToLayout.setVisibility(sendToSelected ? View.VISIBLE : View.GONE);
        sendToTv.setBackgroundResource(sendToSelected ? R.drawable.background_shape_blue_situation : R.drawable.background_shape_lightgray_situition);
        sendToTv.setTextColor(sendToSelected ? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorTextGray));
    }

    //发送北斗消息
    private void sendLocationMessage(String msg) {
        // Checks run in order: a logged-in user, a connected terminal, non-empty text, then the
        // byte limit for the current location setting, measured on the edit box text rather than
        // on msg. Signal and the wait countdown are not checked here; refreshStatusBar makes the
        // send button unclickable in those states.
        if (GlobalParams.user == null) {
            showMessage("请先登录");
        } else if (!BeidouBoxParams.isBoxConnectNormal) {
            showWarnDialog("使用此功能请先连接终端", this);
        } else if (msg == null || msg.equals("")) {
            showMessage("发送内容不能为空");
        } else {
            if (locationEnabled) {
                if (PhoneUtils.byteLength(sendMessageEdit.getText().toString()) > 58) {
                    showMessage("发送位置时消息内容长度不能超过58");
                    return;
                }
            } else {
                if (PhoneUtils.byteLength(sendMessageEdit.getText().toString()) > 68) {
                    showMessage("消息内容长度不能超过68");
                    return;
                }
            }
            // The outgoing record starts in the Wait status; it is sent first and then saved, and
            // the saved row becomes lastMsg for the failure check that follows.
            UserMessage entity = new UserMessage();
            Calendar calendar = Calendar.getInstance();
            entity.setCreatedTime(GeoTimeUtils.formatCalendar(calendar, null));
            entity.setFromNumber(BeidouBoxParams.userCardNumber);
            entity.setMessageType(msgType.getName());
            entity.setContent(msg);
            entity.setIoType(IOType.OUT);
            entity.setIsRead(true);
            entity.setDataStatusType(MsgStatus.Wait.str());
            entity.setSendNumber("424524");
            entity.setToWho(target);

            CardMessageDto cardMessage;
            //把UserMessage信息转为CardMessageDto信息，带位置与不带位置分别转化

            if (locationEnabled) {
                // Coordinates come from the terminal's cached GPS values; altitude is cut to an
                // integer, so 123.9 is stored as "123".
                entity.setLongitude("" + BeidouBoxParams.gpsLongitude);
                entity.setLatitude("" + BeidouBoxParams.gpsLatitude);
                entity.setAltitude(String.valueOf((int) BeidouBoxParams.gpsAltitude));
                // The builder is chosen by the numeric message type, each value from 0 to 4 having
                // its own builder; any other value falls back to the forward builder used for SMS.
                // Each branch also logs an analytics event.
                switch (msgType.getValue()) {
                    case 0:
                        cardMessage = BeidouMessageBuilder.getInstance().buildMessageWithLocation(entity);
                        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "message_terminal");//终端信息
                        break;
                    case 1:
                        cardMessage = BeidouMessageBuilder.getInstance().buildNoticeWithLocation(entity);
                        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "message_wechat");//微信信息
                        break;
                    case 2:
                        cardMessage = BeidouMessageBuilder.getInstance().buildForwardMessageWithLocation(entity);
                        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "message_sms");//短信信息
                        break;
                    case 3:
                        cardMessage = BeidouMessageBuilder.getInstance().buildAlertWithLocation(entity);
                        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "message_email");//邮件信息
                        break;
                    case 4:
                        cardMessage = BeidouMessageBuilder.getInstance().buildReplyMessageWithLocation(entity);
                        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "messgae_public");//公网信息
                        break;
                    default: //默认是短信
                        cardMessage = BeidouMessageBuilder.getInstance().buildForwardMessageWithLocation(entity);
                        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "message_sms");//短信信息
                }
            } else {
                switch (msgType.getValue()) {
                    case 0: //终端消息
                        cardMessage = BeidouMessageBuilder.getInstance().buildMessage(entity);
                        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "message_terminal");//终端信息
                        break;
                    case 1: //微信消息
                        cardMessage = BeidouMessageBuilder.getInstance().buildNotice(entity);
                        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "message_wechat");//微信信息
                        break;
                    case 2: //短信消息
                        cardMessage = BeidouMessageBuilder.getInstance().buildForwardMessage(entity);
                        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "message_sms");//短信信息
                        break;
                    case 3:
                        cardMessage = BeidouMessageBuilder.getInstance().buildAlert(entity);
                        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "message_email");//邮件信息
                        break;
                    case 4:
                        cardMessage = BeidouMessageBuilder.getInstance().buildReplyMessage(entity);
                        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "messgae_public");//不带位置的公网信息
                        break;
                    default: //默认是短信消息
                        cardMessage = BeidouMessageBuilder.getInstance().buildForwardMessage(entity);
                        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "message_sms");//短信信息
                }
            }
            // SdkConfig.mode 1 hands the built DTO to the manager; any other mode encodes a
            // command from its card number and content with the fixed argument "1".
            if (SdkConfig.mode == 1) {
                BeidouManager.getInstance().sendCardMessage(cardMessage);
            } else {
                BeidouManager.getInstance().encodeCommand(cardMessage.getToCardNumber(), "1", cardMessage.getContent());
            }

            //保存聊天信息
            BoxContactDao.getInstance().cacheFromBoxId(target, msg, true);

            // The saved row is kept as lastMsg, which scheduleFailCheck then follows; the
            // contact's last message cache was updated just before, and the target is remembered
            // in preferences.
            BeidouBoxParams.lastMsg = UserMessageDao.getInstance().saveUserMessage(entity);

            BeidouManager.getInstance().scheduleFailCheck();

            SpUtils.put(getActivity(), "last_send_sms_message_number", target);

            sendMessageEdit.setText("");
            hideSoftInput();
            // Starting the wait timer makes refreshStatusBar show the countdown on the send
            // button; initClipboard then shows the new row.
            MainApp.getInstance().startNewSentWaitSecTimer();
            initClipboard();
        }
    }

    //发送公网消息
    public void sendWebSocketMessage(String msg) {
        // The websocket path rejects SMS, requires checkStarBeanPayment(1, false) to pass for
        // terminal messages, then applies the same empty-text and byte-limit checks as the device
        // path, again measured on the edit box.
        if (GlobalParams.user == null) {
            showMessage("请先登录");
        } else if (msgType.getValue() == MsgType.MSG_SMS.getValue()) {
            showWarnDialog("公网不可以发短信，请连接北斗设备。", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissWarnDialog();
                }
            });
        } else if (msgType.getValue() == MsgType.MSG_USER_TERMINAL.getValue() && !BeidouManager.getInstance().checkStarBeanPayment(1, false)) {
            showWarnDialog("您的星豆不足，该功能需要2星豆。星豆统计有延迟或有异常可以退出登录，重新登陆后矫正。", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissWarnDialog();
                }
            });
        } else if (msg == null || msg.equals("")) {
            showMessage("发送内容不能为空");
        } else {
            if (locationEnabled) {
                if (PhoneUtils.byteLength(sendMessageEdit.getText().toString()) > 58) {
                    showMessage("发送位置时消息内容长度不能超过58");
                    return;
                }
            } else {
                if (PhoneUtils.byteLength(sendMessageEdit.getText().toString()) > 68) {
                    showMessage("消息内容长度不能超过68");
                    return;
                }
            }
            // tmpId is a fresh serial from MainApp; it goes both into the frame and onto the saved
            // row, so later results can be matched to this row.
            final String tmpId = String.valueOf(MainApp.getInstance().getWebSocketMsgSerial());
            WebSocketSendMessage webSocketSendMessage = new WebSocketSendMessage();
            webSocketSendMessage.setTmpId(tmpId);
            webSocketSendMessage.setContent(msg);
            webSocketSendMessage.setMsgType(msgType.getValue());
            webSocketSendMessage.setToAddr(target);
            // Unlike the device path, the position comes from GlobalParams, with its time taken
            // from TimeUtils.getTimestamp and parsed as a long.
            if (locationEnabled) {
                Position position = new Position();
                position.setLongitude(GlobalParams.gpsLongitude);
                position.setLatitude(GlobalParams.gpsLatitude);
                position.setAltitude(GlobalParams.gpsAltitude);
                position.setTime(Long.parseLong(TimeUtils.getTimestamp()));
                webSocketSendMessage.setPosition(position);
            }
            // The frame is a protocol object of type 3 wrapping the send message, turned into JSON
            // with Gson.
            WebSocketProtocol protocol = new WebSocketProtocol();
            protocol.setType(3);
            protocol.setContent(webSocketSendMessage);
            Gson gson = new Gson();
            String jsonMessage = gson.toJson(protocol);
            //保存发送的信息
            UserMessage message = new UserMessage();
            // The stored row is marked Sent at once and its type is prefixed with "发送至"; this path
            // starts no wait timer and no failure check.
            message.setCreatedTime(GeoTimeUtils.formatCalendar(Calendar.getInstance(), null));
            message.setFromNumber(BeidouBoxParams.userCardNumber);
            message.setMessageType("发送至" + msgType.getName());
            message.setContent(msg);
            message.setIoType(IOType.OUT);
            message.setIsRead(true);
            message.setDataStatusType(MsgStatus.Sent.str());
            message.setSendNumber("424524");
            message.setToWho(target);
            message.setTmpId(tmpId);
            //保存聊天信息
            BoxContactDao.getInstance().cacheFromBoxId(target, msg, true);

            BeidouBoxParams.lastMsg = UserMessageDao.getInstance().saveUserMessage(message);
            // Sent once lastMsg holds the record: the type-4 result is matched against lastMsg's tmpId.
            WebSocketManage.getInstance().send(jsonMessage);

            SpUtils.put(getActivity(), "last_send_sms_message_number", target);

            sendMessageEdit.setText("");
            hideSoftInput();
            initClipboard();
        }
    }

    /*************************
     * 下面的方法是消息列表回调
     **********************************/
    @Override
    public void resendMessage(View v, UserMessage msg) {
        if (ClickUtils.isPublicNetwork()) { //如果在公网状态下，则不使用北斗发送。
            // A new tmpId replaces the old one on the row, and the message type is recovered from
            // the stored name with MsgType.getFromName.
            String tmpId = String.valueOf(MainApp.getInstance().getWebSocketMsgSerial());
            String toWho = msg.getToWho();
            WebSocketSendMessage webSocketSendMessage = new WebSocketSendMessage();
            webSocketSendMessage.setTmpId(tmpId);
            webSocketSendMessage.setContent(msg.getContent());
            webSocketSendMessage.setMsgType(MsgType.getFromName(msg.getMessageType()).getValue());
            webSocketSendMessage.setToAddr(toWho);
            // Stored coordinates are strings and are parsed as decimals here.
            if (msg.getLongitude() != null || msg.getLatitude() != null) {
                Position position = new Position();
                position.setLongitude(Double.parseDouble(msg.getLongitude()));
                position.setLatitude(Double.parseDouble(msg.getLatitude()));
                position.setAltitude(Double.parseDouble(msg.getAltitude()));
                position.setTime(Long.parseLong(TimeUtils.getTimestamp()));
                webSocketSendMessage.setPosition(position);
            }
            WebSocketProtocol protocol = new WebSocketProtocol();
            protocol.setType(3);
            protocol.setContent(webSocketSendMessage);
            Gson gson = new Gson();
            String jsonMessage = gson.toJson(protocol);
            //重新保存发送的信息
            BoxContactDao.getInstance().cacheFromBoxId(target, msg.getContent(), true);
            // The record takes the new tmpId, so the type-4 result of this send is matched to it.
            msg.setTmpId(tmpId);
            /* 更新到数据库 */
            UserMessageDao.getInstance().updateUserMessage(msg);
            // The resent row becomes lastMsg before the frame goes out, as on the first send.
            BeidouBoxParams.lastMsg = msg;
            WebSocketManage.getInstance().send(jsonMessage);
        } else if (!BeidouBoxParams.isBoxConnectNormal) {
            showMessage("使用此功能请先连接终端");
        } else {
            // Counts the ten signal slots whose value equals 4. Example: slots 1 and 7 at 4 and
            // the rest lower give 2, enough to resend; a count of zero blocks the resend with a
            // hint.
            int signal = 0;
            if (BeidouBoxParams.beidouSignal1 == 4) signal++;
            if (BeidouBoxParams.beidouSignal2 == 4) signal++;
            if (BeidouBoxParams.beidouSignal3 == 4) signal++;
            if (BeidouBoxParams.beidouSignal4 == 4) signal++;
            if (BeidouBoxParams.beidouSignal5 == 4) signal++;
            if (BeidouBoxParams.beidouSignal6 == 4) signal++;
            if (BeidouBoxParams.beidouSignal7 == 4) signal++;
            if (BeidouBoxParams.beidouSignal8 == 4) signal++;
            if (BeidouBoxParams.beidouSignal9 == 4) signal++;
            if (BeidouBoxParams.beidouSignal10 == 4) signal++;
            if (signal < 1) {
                MainApp.getInstance().showMsg("信号不好，请移动终端位置");
            } else if (BeidouBoxParams.sentWaitSec > 0) {
                MainApp.getInstance().showMsg("请等待" + BeidouBoxParams.sentWaitSec + "s后再发送");
            } else {
                // autoScroll is cleared so the reload keeps the user's place in the list instead
                // of jumping to the newest row.
                autoScroll = false;
                CardMessageDto cardMessage;
                // The same row is reset to Wait and updated in place rather than saved again; the
                // contact cache below uses the row's own recipient.
                msg.setDataStatusType(MsgStatus.Wait.str());
                String toWho = msg.getToWho();
                MsgType storedType = MsgType.getFromName(msg.getMessageType());
                // A stored message counts as a location message if either coordinate is present.
                // The builder is then chosen by the stored message type, as on the network path.
                if (msg.getLongitude() == null && msg.getLatitude() == null) {
                    switch (storedType.getValue()) {
                        case 0: //终端消息
                            cardMessage = BeidouMessageBuilder.getInstance().buildMessage(msg);
                            break;
                        case 1: //微信消息
                            cardMessage = BeidouMessageBuilder.getInstance().buildNotice(msg);
                            break;
                        case 2: //短信消息
                            cardMessage = BeidouMessageBuilder.getInstance().buildForwardMessage(msg);
                            break;
                        case 3:
                            cardMessage = BeidouMessageBuilder.getInstance().buildAlert(msg);
                            break;
                        case 4:
                            cardMessage = BeidouMessageBuilder.getInstance().buildReplyMessage(msg);
                            break;
                        default: //默认是短信消息
                            cardMessage = BeidouMessageBuilder.getInstance().buildForwardMessage(msg);
                    }
                } else {
                    switch (storedType.getValue()) {
                        case 0: //终端消息
                            cardMessage = BeidouMessageBuilder.getInstance().buildMessageWithLocation(msg);
                            break;
                        case 1: //微信消息
                            cardMessage = BeidouMessageBuilder.getInstance().buildNoticeWithLocation(msg);
                            break;
                        case 2: //短信消息
                            cardMessage = BeidouMessageBuilder.getInstance().buildForwardMessageWithLocation(msg);
                            break;
                        case 3:
                            cardMessage = BeidouMessageBuilder.getInstance().buildAlertWithLocation(msg);
                            break;
                        case 4:
                            cardMessage = BeidouMessageBuilder.getInstance().buildReplyMessageWithLocation(msg);
                            break;
                        // Type 5 has a builder only when a position is present; without one it
                        // falls to the default forward builder.
                        case 5:
                            cardMessage = BeidouMessageBuilder.getInstance().buildShortMessageWithLocation(msg);
                            break;
                        default: //默认是短信消息
                            cardMessage = BeidouMessageBuilder.getInstance().buildForwardMessageWithLocation(msg);
                    }
                }
                // Same mode switch as on the first send: a DTO for mode 1, an encoded command
                // otherwise.
                if (SdkConfig.mode == 1) {
                    BeidouManager.getInstance().sendCardMessage(cardMessage);
                } else {
                    BeidouManager.getInstance().encodeCommand(cardMessage.getToCardNumber(), "1", cardMessage.getContent());
                }
                //保存发送的信息
                BoxContactDao.getInstance().cacheFromBoxId(toWho, msg.getContent(), true);

                /* 更新到数据库 */
                UserMessageDao.getInstance().updateUserMessage(msg);
                // The resent row becomes lastMsg for the failure check, and the wait countdown
                // restarts as after a new send.
                BeidouBoxParams.lastMsg = msg;
                BeidouManager.getInstance().scheduleFailCheck();
                hideSoftInput();
                MainApp.getInstance().startNewSentWaitSecTimer();
                initClipboard();
            }
        }
    }

    @Override
    public void showMapChooser(View v, String lon, String lat) {
        // The popup is built once and then reused with updated coordinates; sendMsg drops it, so
        // the next tap builds it again.
        if (mapPopup == null) {
            mapPopup = new ChooseMapPopupWindow(this, lon, lat, this);
        } else {
            mapPopup.setLonLat(lon, lat);
        }
        mapPopup.show();
    }

    //回调显示和发送地图路径消息
    @Override
    public void sendMsg(String type, String lon, String lat) {
        // GeoPoint takes latitude first, so the arguments come in the reverse order of the
        // method's parameters; both strings are parsed as decimals.
        GeoPoint point = new GeoPoint(Double.parseDouble(lat), Double.parseDouble(lon));
        Intent intent = new Intent();
        // The type selects the target app package, and one type also converts the point with
        // CoordinateConverter first. An unmatched type leaves the package unset, so any app that
        // handles geo URIs may open it.
        switch (type) {
            case "baidu":
                intent.setPackage("com.baidu.BaiduMap");
                break;
            case "tengxun":
                point = CoordinateConverter.convertGeoPoint(point, 1);
                intent.setPackage("com.tencent.map");
                break;
            case "gaode":
                intent.setPackage("com.autonavi.minimap");
                break;
            case "othermap:":
                break;
        }
        // The URI is "geo:" plus latitude and longitude formatted with %f in the default locale,
        // six decimals each: 39.9 and 116.4 give geo:39.900000,116.400000 where the locale uses a
        // decimal point.
        Uri uri = Uri.parse(String.format("geo:%f,%f", point.getLatitude(), point.getLongitude()));
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        // If no app accepts the intent, a toast is shown; either way the popup is hidden and
        // dropped afterwards.
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "没有找到可用的地图应用", Toast.LENGTH_SHORT).show();
        }
        mapPopup.hide();
        mapPopup = null;
    }


    //目标联系人列表更新
    @Override
    public void onMessageStatusChanged(String to) {
        // Only status changes for the open conversation trigger a reload.
        if (to.equals(target)) {
            initClipboard();
        }
    }

    //外线消息通知
    @Override
    public void onNewMessage(UserMessage userMessage) {
        // The list is reloaded for any incoming message; only when it comes from target is the
        // contact cache updated and the global unread count lowered by one, since the user is
        // already viewing it.
        super.onNewMessage(userMessage);
        initClipboard();
        //刷新联系人未读数量
        if (userMessage.getFromNumber().equals(target)) {
            BoxContactDao.getInstance().cacheFromBoxId(userMessage, true);
            GlobalParams.unReadNewsNum--;
        }
    }

    private void startRefreshThread() {
        if (!running) {
            running = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Posts one what=1 message per second; an exception ends the loop and is
                        // logged, and because running stays true afterwards, startRefreshThread
                        // will not start another thread.
                        while (running) {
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

    private void refreshStatusBar() {
        // The badge shows the global unread count only when it is positive.
        if (GlobalParams.unReadNewsNum > 0) {
            newsUnreadTv.setText("" + GlobalParams.unReadNewsNum);
            newsUnreadTv.setVisibility(View.VISIBLE);
        } else {
            newsUnreadTv.setVisibility(View.GONE);
        }
        // Both cached coordinates must be nonzero for the position to be shown in degrees, minutes
        // and seconds, with hemisphere labels taken from their signs; otherwise location sending
        // is switched off on every tick, overriding the user's toggle.
        if (BeidouBoxParams.gpsLongitude != 0 && BeidouBoxParams.gpsLatitude != 0) {
            //如果上次缓存的位置不为空则显示
            String gpsLon = CoordinateFormatter.toDegreeMinuteSecond(BeidouBoxParams.gpsLongitude);
            String gpsLat = CoordinateFormatter.toDegreeMinuteSecond(BeidouBoxParams.gpsLatitude);
            locationTv.setText("发送携带位置：" + (BeidouBoxParams.gpsLatitude > 0 ? "北纬：" : "南纬：") + gpsLat + "　" + (BeidouBoxParams.gpsLongitude > 0 ? "东经：" : "西经：") + gpsLon);
        } else {
            locationEnabled = false;
            locationCheckImg.setImageResource(R.mipmap.uncheck_location_icon);
            updateWordCountHint();
            locationTv.setText("发送携带位置：未知位置");
        }
        // On the public network the send button is left as it is. On the device path, no terminal
        // gives "无网络", a running countdown shows the seconds left whatever the signal, no slot at
        // level 4 shows no_signal, and only otherwise is the button clickable.
        if (!ClickUtils.isPublicNetwork()) {
            if (BeidouBoxParams.isBoxConnectNormal) {
                int signal = 0;
                if (BeidouBoxParams.beidouSignal1 == 4) signal++;
                if (BeidouBoxParams.beidouSignal2 == 4) signal++;
                if (BeidouBoxParams.beidouSignal3 == 4) signal++;
                if (BeidouBoxParams.beidouSignal4 == 4) signal++;
                if (BeidouBoxParams.beidouSignal5 == 4) signal++;
                if (BeidouBoxParams.beidouSignal6 == 4) signal++;
                if (BeidouBoxParams.beidouSignal7 == 4) signal++;
                if (BeidouBoxParams.beidouSignal8 == 4) signal++;
                if (BeidouBoxParams.beidouSignal9 == 4) signal++;
                if (BeidouBoxParams.beidouSignal10 == 4) signal++;
                if (signal < 1) {
                    if (BeidouBoxParams.sentWaitSec > 0) {
                        snedMessageBtn.setClickable(false);
                        snedMessageBtn.setText(String.valueOf(BeidouBoxParams.sentWaitSec + "s"));
                        snedMessageBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_darkgray));
                    } else {
                        snedMessageBtn.setClickable(false);
                        snedMessageBtn.setText(R.string.no_signal);
                        snedMessageBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_darkgray));
                    }
                } else {
                    if (BeidouBoxParams.sentWaitSec > 0) {
                        snedMessageBtn.setClickable(false);
                        snedMessageBtn.setText(String.valueOf(BeidouBoxParams.sentWaitSec + "s"));
                        snedMessageBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_darkgray));
                    } else {
                        snedMessageBtn.setClickable(true);
                        snedMessageBtn.setText(R.string.send);
                        snedMessageBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_primary));
                    }
                }
            } else {
                snedMessageBtn.setClickable(false);
                snedMessageBtn.setText("无网络");
                snedMessageBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_darkgray));
            }
        }
    }

    @Override
    protected void onPermissionResult(int requestCode, boolean isAllGranted) {
        // Results for permissionRequestCode lead to the GPS check only when all were granted;
        // results for any other code go to it directly.
        if (requestCode == permissionRequestCode) {
            if (isAllGranted) {
                checkGpsEnabled();
            } else {
                showMessage("请给予相关的权限，否则APP将不能获取位置信息");
            }
        } else {
            checkGpsEnabled();
        }
    }

    /**
     * If the GPS provider is off, a dialog offers the location settings screen under request code
     * 22, and onActivityResult starts location once the user returns; otherwise initAmap runs at
     * once.
     */
    private void checkGpsEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //判断GPS是否正常启动
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showWarnDialog("请打开手机GPS定位，\n否则APP将不能正常使用", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //跳转到GPS设置界面
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 22);
                    dismissWarnDialog();
                }
            });
            return;
        }
        MainApp.getInstance().initAmap();
    }
}
