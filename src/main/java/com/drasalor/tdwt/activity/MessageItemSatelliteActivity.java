/*
 * Runs one satellite text-message conversation with a single box contact, whose card number
 * arrives as the "target" intent extra. Messages for that number are loaded from UserMessageDao,
 * filtered by direction and number, and handed to MessageRecyclerViewAdapter. A send builds a
 * UserMessage, converts it with BeidouMessageBuilder, dispatches it through BeidouManager, stores
 * it and reloads the list. A background thread ticks once a second into timerHandler, which
 * redraws the unread badge, the location line and the send button from the shared BeidouBoxParams
 * and GlobalParams fields. The composer offers an emoji pager, quick replies and a location
 * toggle, and the draft is kept on the contact record across pauses.
 */
package com.drasalor.tdwt.activity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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
import com.drasalor.tdwt.adapter.EmojiPageAdapter;
import com.drasalor.tdwt.adapter.MessageRecyclerViewAdapter;
import com.drasalor.tdwt.adapter.EmojiAdapter;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.helper.KeyboardListenerHelper;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.CoordinateConverter;
import com.drasalor.tdwt.util.BeidouMessageBuilder;
import com.drasalor.tdwt.util.CoordinateFormatter;
import com.drasalor.tdwt.util.AssetUtil;
import com.drasalor.tdwt.util.PhoneUtils;
import com.drasalor.tdwt.util.SpUtils;
import com.drasalor.tdwt.entity.BoxContact;
import com.drasalor.tdwt.entity.BoxContactDao;
import com.drasalor.tdwt.entity.Emoji;
import com.drasalor.tdwt.entity.Enum.IOType;
import com.drasalor.tdwt.entity.Enum.MsgStatus;
import com.drasalor.tdwt.entity.Enum.MsgType;
import com.drasalor.tdwt.entity.UserMessage;
import com.drasalor.tdwt.entity.UserMessageDao;
import com.drasalor.tdwt.view.ChooseMapPopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.osmdroid.util.GeoPoint;

/**
 * Acts as the adapter's MessageActionListener, receiving resend and show-on-map taps from message
 * rows, and as the map popup's SendMsgHandler, receiving the chosen map app.
 */
public class MessageItemSatelliteActivity extends BaseActivity implements MessageRecyclerViewAdapter.MessageActionListener, ChooseMapPopupWindow.SendMsgHandler {

    @BindView(R.id.send_to_layout)
    LinearLayout sendToLayout;
    @BindView(R.id.check_img)
    ImageView checkImg;
    @BindView(R.id.check_name_tv)
    TextView checkNameTv;
    @BindView(R.id.check_title_tv)
    TextView checkTitleTv;
    @BindView(R.id.edit_contact_btn)
    RelativeLayout editContactBtn;
    @BindView(R.id.check_details_tv)
    TextView checkDetailsTv;
    @BindView(R.id.news_unread_tv)
    TextView newsUnreadTv;
    @BindView(R.id.send_message_edit)
    EditText sendMessageEdit;
    @BindView(R.id.send_to_tv)
    TextView sendToTv;
    @BindView(R.id.carry_location_tv)
    TextView carryLocationTv;
    @BindView(R.id.fast_content_tv)
    TextView fastContentTv;
    @BindView(R.id.emjoy_img)
    ImageView emjoyImg;
    @BindView(R.id.sned_message_btn)
    Button snedMessageBtn;
    @BindView(R.id.emoji_expression_vp)
    ViewPager emojiExpressionVp;
    @BindView(R.id.last_input_content_tv)
    TextView lastInputContentTv;
    @BindView(R.id.message_recyclerView)
    RecyclerView messageRecyclerView;
    @BindView(R.id.carry_loaction_layout)
    LinearLayout carryLoactionLayout;
    @BindView(R.id.fast_send_content_tv1)
    TextView fastSendContentTv1;
    @BindView(R.id.fast_send_content_tv2)
    TextView fastSendContentTv2;
    @BindView(R.id.fast_send_content_tv3)
    TextView fastSendContentTv3;
    @BindView(R.id.emoji_layout)
    LinearLayout emojiLayout;
    @BindView(R.id.fast_send_content_layout)
    LinearLayout fastSendContentLayout;
    @BindView(R.id.location_check_img)
    ImageView locationCheckImg;
    @BindView(R.id.location_tv)
    TextView locationTv;
    @BindView(R.id.dot_layout)
    LinearLayout dotLayout;

    /**
     * Contact record for targetNumber. It is re-read from BoxContactDao before each write, because
     * other code updates the same row.
     */
    private BoxContact boxContact;

    //表情列表
    private EmojiAdapter emojiAdapter;
    /**
     * Receives the same messages list object on every reload through setMessages.
     */
    private MessageRecyclerViewAdapter messageAdapter;
    private List<UserMessage> messages;

    /**
     * Keeps the one-second refresh thread looping. onDestroy clears it, and the loop exits after
     * its current sleep.
     */
    private boolean timerRunning = false;

    /**
     * Card number of the other party, used both as the DAO key and as the filter for which
     * messages are shown.
     */
    private String targetNumber;
    private MsgType msgType;
    private ChooseMapPopupWindow mapPopup;
    /**
     * The three panel flags are cleared together by every handler that opens one panel, so at most
     * one of them is true at a time. refreshSendOptions renders them.
     */
    private boolean sendToSelected = false;
    private boolean carryLocationSelected = false;
    private boolean fastContentSelected = false;
    private boolean emojiShown = false;
    /**
     * Starts true, but refreshStatus forces it false on every tick while there is no GPS fix, so
     * switching it on without a fix lasts at most about a second.
     */
    private boolean useLocation = true;

    /**
     * One GridView per page of emojiPages, in the same order, kept in the pager.
     */
    private List<GridView> emojiPageViews = new ArrayList<>();
    private List<List<Emoji>> emojiPages = new ArrayList<>();
    /**
     * First laid-out row and its top offset in pixels, saved on each scroll-state change and used
     * when a reload should not jump to the bottom.
     */
    private int savedPosition = 0;
    private int savedOffset = 0;
    /**
     * True until the first resend. Once a resend clears it, later reloads in this activity restore
     * the saved position instead of jumping to the newest message.
     */
    private boolean scrollToBottom = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_item_satellite;
    }

    @Override
    public void readExtras(Bundle mBundle) {
        ButterKnife.bind(this);
    }

    /**
     * No presenter is used. All work happens directly in this activity against the DAOs and
     * singletons.
     */
    @Override
    public Presenter getPresenter() {
        return null;
    }

    @Override
    public void initEvents() {
    }

    @Override
    protected void initViews() {
        setToolbar(true, getActivity().getResources().getString(R.string.bdbox_message));
    }

    /**
     * Wires the composer: the remaining-length hint follows every edit, and showing the soft
     * keyboard closes the option panels and the emoji pager.
     */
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
                // Runs after each edit, typed, appended from the emoji grid or set from a saved
                // draft, so the hint always matches the current text.
                initClipboard();
            }
        });

        // When the keyboard appears, all three option flags are cleared and redrawn, and the emoji
        // pager is hidden with its icon reset.
        KeyboardListenerHelper.register(getActivity(), new KeyboardListenerHelper.KeyboardStateListener() {
            @Override
            public void onKeyboardShown(int height) {
                sendToSelected = false;
                carryLocationSelected = false;
                fastContentSelected = false;
                refreshSendOptions();
                if(emojiShown) {
                    emojiShown = false;
                    emojiLayout.setVisibility(View.GONE);
                    emjoyImg.setImageResource(R.mipmap.emjoy_uncheck_icon);
                }
            }

            @Override
            public void onKeyboardHidden(int height) {
            }
        });
    }

    /**
     * Reads the target, loads the contact, restores any saved draft, then fills the list, the hint
     * and the emoji pages. Without a target the activity finishes and none of this runs.
     */
    @Override
    protected void initListeners() {
        // The refresh thread starts before the target check, so it is already ticking when
        // finish() is called for a missing target.
        startRefreshTimer();
        targetNumber = getIntent().getStringExtra("target");
        if(targetNumber == null)
            finish();
        else {
            editContactBtn.setVisibility(View.VISIBLE);
            // The toolbar shows the contact's name when it is non-empty, and the raw card number
            // otherwise.
            boxContact = BoxContactDao.getInstance().getBoxContactByBoxId(targetNumber);
            if(boxContact.getName() != null && !boxContact.getName().equals("")) {
                setToolbar(true, boxContact.getName());
            } else {
                setToolbar(true, targetNumber);
            }
            if (boxContact.getChatboxContent() != null && !TextUtils.isEmpty(boxContact.getChatboxContent()))
                sendMessageEdit.setText(boxContact.getChatboxContent());
            // Every message sent from here uses MSG_MOON, the only type any branch in this class
            // assigns.
            msgType = MsgType.MSG_MOON;

            // The list comes first; initClipboard needs the restored draft in the edit box to
            // compute its hint.
            initMessageList();
            initClipboard();
            initLoadingDialog();
        }
    }

    /**
     * Stores the trimmed draft as the contact's chatbox content, which initListeners and the
     * contact-edit result put back into the edit box. An empty draft is stored as an empty string.
     */
    @Override
    protected void onPause() {
        super.onPause();
        String content = sendMessageEdit.getText().toString().trim();
        if(boxContact != null) {
            // Read again: a send or an incoming message has stored a newer last message since.
            boxContact = BoxContactDao.getInstance().getBoxContactByBoxId(targetNumber);
            boxContact.setChatboxContent(content);
            BoxContactDao.getInstance().updateBoxContact(boxContact);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tick loop. A tick already posted to timerHandler can still arrive after this.
        timerRunning = false;

        if(mapPopup != null)
            mapPopup.dismiss();
    }

    /**
     * Handles two request codes. Code 1 comes back from EditContactActivity, and code 22 from the
     * location settings screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 22 passes this check whatever the result code, so returning from settings always
        // reaches case 22.
        if (resultCode == RESULT_OK || requestCode == 22) {
            switch (requestCode) {
                case 1:
                    // The edit screen returns the target number, which replaces targetNumber
                    // before the contact, toolbar, draft and list are loaded again.
                    targetNumber = data.getStringExtra("target");
                    boxContact = BoxContactDao.getInstance().getBoxContactByBoxId(targetNumber);
                    if(boxContact.getName() != null && !boxContact.getName().equals("")) {
                        setToolbar(true, boxContact.getName());
                    } else {
                        setToolbar(true, targetNumber);
                    }
                    if (boxContact.getChatboxContent() != null && !TextUtils.isEmpty(boxContact.getChatboxContent()))
                        sendMessageEdit.setText(boxContact.getChatboxContent());
                    reloadMessages();
                    break;

                // Back from location settings: calls initAmap on MainApp and closes the GPS
                // warning that opened settings.
                case 22:
                    MainApp.getInstance().initAmap();
                    dismissWarnDialog();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Loads the emoji list from the EmojiExpression.json asset, cuts it into pages of 20 and
     * builds one grid per page.
     */
    private void initLoadingDialog() {
        String emojiStr = AssetUtil.readAssetFile(getActivity(), "EmojiExpression.json");

        Gson gson = new Gson();
        // Gson builds List<Emoji> through the TypeToken, and splitIntoPages cuts it, so 45 entries
        // give pages of 20, 20 and 5.
        emojiPages = splitIntoPages(gson.fromJson(emojiStr, new TypeToken<List<Emoji>>() {}.getType()), 20);

        buildEmojiPages(emojiPages.size());
    }

    /**
     * Rebuilds every grid from emojiPages, sets them on the pager and rebuilds the dot row.
     * pageCount must not exceed emojiPages.size().
     */
    private void buildEmojiPages(int pageCount) {
        emojiPageViews.clear();
        for (int i = 0; i < pageCount; i ++) {
            GridView gridview = (GridView) getLayoutInflater().inflate(R.layout.gridview_emoji, null);
            List<Emoji> pageEmojis = emojiPages.get(i);
            // A new adapter is made per page, so the field ends up holding the last page's
            // adapter.
            emojiAdapter = new EmojiAdapter(getLayoutInflater(), pageEmojis);
            gridview.setAdapter(emojiAdapter);
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A click at position equal to the page size, one past the last emoji, sends a
                    // KEYCODE_DEL down event to the edit box and deletes the character before the
                    // cursor. Any other position appends that emoji.
                    if(position == pageEmojis.size()) {
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        sendMessageEdit.dispatchKeyEvent(event);
                    } else {
                        sendMessageEdit.append(pageEmojis.get(position).getEmoji());
                    }
                }
            });
            emojiPageViews.add(gridview);
        }

        EmojiPageAdapter emojiPageAdapter = new EmojiPageAdapter(emojiPageViews);
        emojiExpressionVp.setAdapter(emojiPageAdapter);
        setupDotIndicator(emojiPageViews);
    }

    /**
     * Adds one 8dp dot per page, with the first marked selected, and keeps the marked dot in step
     * with the pager.
     */
    private void setupDotIndicator(List<GridView> pageList)
    {
        dotLayout.removeAllViews();
        for (int i = 0; i < pageList.size(); i++) {
            ImageView iv = new ImageView(getActivity());
            if (i == 0) {
                iv.setImageResource(R.drawable.shape_dot_select);
            } else {
                iv.setImageResource(R.drawable.shape_dot_nomal);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ClickUtils.dpToPx(getActivity(), 8.0F), ClickUtils.dpToPx(getActivity(), 8.0F));
            // The left margin is 20 raw pixels, while the dot size is converted from dp.
            lp.setMargins(20, 0, 0, 0);
            dotLayout.addView(iv, lp);
        }
        // With zero or one page there is nothing to switch between, so the dot row is hidden.
        if (dotLayout.getChildCount() <= 1) {
            dotLayout.setVisibility(View.GONE);
        } else {
            dotLayout.setVisibility(View.VISIBLE);
        }

        // Keeps up to six pages on each side of the current one alive, so swiping across a small
        // emoji set does not rebuild grids.
        emojiExpressionVp.setOffscreenPageLimit(6);
        emojiExpressionVp.setCurrentItem(0);
        emojiExpressionVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Resets every other dot to normal, then marks the dot at the selected position.
                // This relies on one dot per page, in the same order.
                for (int m = 0; m < dotLayout.getChildCount(); m++) {
                    if(m != position) {
                        ImageView iv = (ImageView)dotLayout.getChildAt(m);
                        iv.setImageResource(R.drawable.shape_dot_nomal);
                    }
                }

                ImageView iv = (ImageView)dotLayout.getChildAt(position);
                iv.setImageResource(R.drawable.shape_dot_select);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Cuts lists into consecutive pages of pageNum items. Only the last page may be shorter. Each
     * page is a subList view of the input. An empty input gives an empty result, and pageNum must
     * be positive or the loop never advances.
     */
    public static List<List<Emoji>> splitIntoPages(List<Emoji> lists, int pageNum){

        List<List<Emoji>> list = new ArrayList<>(); //要返回的分包好了的数据

        //根据每页多少条数据，求出一共多少页
        for(int i=0;i< lists.size() ;i+=pageNum){

            int toIndex = i+pageNum;

            //最后一页不足一整页时，截到列表末尾
            if(toIndex>lists.size()){

                toIndex = lists.size() ;
            }

            //subList返回列表的视图，左闭右开
            List<Emoji> newList = lists.subList(i, toIndex);
            // Only reachable if the end index equals i, so this stops the loop before an empty
            // page is added.
            if(newList.size() == 0) {
                break;
            }
            list.add(newList);
        }
        return list;
    }

    private void initClipboard() {
        // Remaining-character hint. The budget is 58 when the location is attached and 68 without
        // it, and the counted length is halved with integer division. For example, byteLength 20
        // with location gives (58-20)/2 = 19. Past the budget the number goes negative.
        int last = ((useLocation? 58 : 68) - PhoneUtils.byteLength(sendMessageEdit.getText().toString())) / 2;
        // Shows "you can still enter N characters", with N in blue. N can be negative.
        String str = "还可输入<font color='#259FF1'>" + last + "</font>个字";
        lastInputContentTv.setText(Html.fromHtml(str));
    }

    /**
     * Draws the three option panels from their flags. Each panel is shown or gone, and its tab
     * switches between the blue background with white text and the light-gray background with gray
     * text.
     */
    private void refreshSendOptions() {
        carryLoactionLayout.setVisibility(carryLocationSelected? View.VISIBLE : View.GONE);
        carryLocationTv.setBackgroundResource(carryLocationSelected? R.drawable.background_shape_blue_situation : R.drawable.background_shape_lightgray_situition);
        carryLocationTv.setTextColor(carryLocationSelected? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorTextGray));
        fastSendContentLayout.setVisibility(fastContentSelected? View.VISIBLE : View.GONE);
        fastContentTv.setBackgroundResource(fastContentSelected? R.drawable.background_shape_blue_situation : R.drawable.background_shape_lightgray_situition);
        fastContentTv.setTextColor(fastContentSelected? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorTextGray));
        sendToLayout.setVisibility(sendToSelected? View.VISIBLE : View.GONE);
        sendToTv.setBackgroundResource(sendToSelected? R.drawable.background_shape_blue_situation : R.drawable.background_shape_lightgray_situition);
        sendToTv.setTextColor(sendToSelected? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorTextGray));
    }

    /**
     * Creates the list, wires the adapter with this activity as its action listener, and does the
     * first load.
     */
    private void initMessageList() {
        messages = new ArrayList<>();
        messageAdapter = new MessageRecyclerViewAdapter(getActivity(), messages, this);
        messageRecyclerView.setAdapter(messageAdapter);

        LinearLayoutManager ms = new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
        // Stacking from the end keeps a short conversation against the bottom, next to the
        // composer.
        ms.setStackFromEnd(true);
        messageRecyclerView.setLayoutManager(ms);

        // 设置滚动监听  用于记录滚动位置
        messageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 记录当前可见的 item 位置
                saveScrollPosition();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Runs after the adapter and layout manager are set, since showMessages scrolls through
        // them.
        reloadMessages();
    }

    /**
     * Refills messages from the DAO for targetNumber and refreshes the contact record and the
     * global unread count before the list is redrawn.
     */
    private void reloadMessages() {
        messages.clear();

        // The DAO query is followed by a filter in the loop below, so only messages that really
        // involve targetNumber are kept.
        List<UserMessage> allMessages = UserMessageDao.getInstance().getTargetUserMessagesBySendNumber(targetNumber);
        // Re-reads the contact, hands it to updateContactFromBoxId, and recomputes
        // GlobalParams.unReadNewsNum from the DAO. This is skipped while boxContact is still null.
        if(boxContact != null) {
            boxContact = BoxContactDao.getInstance().getBoxContactByBoxId(targetNumber);
            BoxContactDao.getInstance().updateContactFromBoxId(boxContact);
            GlobalParams.unReadNewsNum = BoxContactDao.getInstance().getUnReadNum();
        }
        // Incoming messages are kept when they came from the target, and outgoing ones when they
        // were sent to it. A message with a null number or any other IOType is dropped.
        for (UserMessage userMessage: allMessages) {
            if(userMessage.getIoType() == IOType.IN) {
                if(userMessage.getFromNumber() != null && userMessage.getFromNumber().equals(targetNumber))
                    messages.add(userMessage);
            } else if(userMessage.getIoType() == IOType.OUT) {
                if(userMessage.getSendNumber() != null && userMessage.getSendNumber().equals(targetNumber))
                    messages.add(userMessage);
            }
        }
        showMessages(messages);
    }

    /**
     * Posts the adapter update to the UI thread. If it is already on the UI thread, the runnable
     * runs at once.
     */
    private void showMessages(List<UserMessage> userMessages) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(userMessages == null)
                    return;
                messageAdapter.setMessages(userMessages);
                // While scrollToBottom is set, the last row is shown. Otherwise the first row
                // saved by saveScrollPosition is brought back at its old offset.
                if(scrollToBottom)
                    messageRecyclerView.scrollToPosition(userMessages.size() - 1);
                else
                    restoreScrollPosition();
            }
        });

    }

    /**
     * Records the adapter position of the first laid-out child and its top edge. The top can be
     * negative when that row is partly scrolled off. Nothing is saved while the list has no
     * children.
     */
    private void saveScrollPosition() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) messageRecyclerView.getLayoutManager();
        View firstVisibleView = layoutManager.getChildAt(0);
        if (firstVisibleView != null) {
            savedOffset = firstVisibleView.getTop(); // 获取第一个可见 item 的顶部偏移量
            savedPosition = layoutManager.getPosition(firstVisibleView); // 获取第一个可见 item 的位置
        }
    }

    /**
     * savedPosition starts at 0 and is only set from a real position, so the check passes once a
     * layout manager exists.
     */
    private void restoreScrollPosition() {
        if (messageRecyclerView.getLayoutManager() != null && savedPosition >= 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) messageRecyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(savedPosition, savedOffset); // 恢复滚动位置
        }
    }

    /**
     * Checks the connection, that the content is not empty and its length against the
     * location-dependent limit. Then it builds, dispatches and stores the message and resets the
     * composer. Signal and wait-time gating for the send button are done in refreshStatus, not
     * here.
     */
    private void sendMessage(String content) {
        // Without a connected terminal, shows the "connect the terminal first" warning dialog and
        // nothing is stored.
        if(!BeidouBoxParams.isBoxConnectNormal) {
            showWarnDialog("使用此功能请先连接终端" , MessageItemSatelliteActivity.this);
            return;
        }
        if(content == null || content.equals("")) {
            showMessage("发送内容不能为空");
            return;
        }
        if(useLocation) {
            // These limits must stay equal to the 58/68 budgets in initClipboard, or the hint and
            // the send check will disagree. The content argument is measured here, so a
            // quick-reply text is checked on its own length.
            if (PhoneUtils.byteLength(content) > 58) {
                showMessage("发送位置时消息内容长度不能超过58");
                return;
            }
        }
        else {
            if (PhoneUtils.byteLength(content) > 68) {
                showMessage("消息内容长度不能超过68");
                return;
            }
        }

        // The stored record is outgoing, already read and in Wait status, from
        // BeidouBoxParams.userCardNumber to targetNumber, with the current time formatted by
        // GeoTimeUtils.
        UserMessage message = new UserMessage();
        message.setCreatedTime(GeoTimeUtils.formatCalendar(Calendar.getInstance(), null));
        message.setFromNumber(BeidouBoxParams.userCardNumber);
        message.setSendNumber(targetNumber);
        message.setMessageType(msgType.getName());
        message.setContent(content);
        message.setIoType(IOType.OUT);
        message.setIsRead(true);
        message.setDataStatusType(MsgStatus.Wait.str());

        CardMessageDto messageDto = null;
        if(useLocation) {
            message.setLongitude(""+ BeidouBoxParams.gpsLongitude);
            message.setLatitude("" + BeidouBoxParams.gpsLatitude);
            // The coordinates are copied as strings from the shared GPS fields. The altitude is
            // cast to int first, so 123.9 is stored as "123".
            message.setAltitude("" + (int)BeidouBoxParams.gpsAltitude);

            messageDto = BeidouMessageBuilder.getInstance().buildMessageWithLocation(message);
        } else {
            messageDto = BeidouMessageBuilder.getInstance().buildMessage(message);
        }

        // SdkConfig.mode selects the path: 1 passes the whole DTO to sendCardMessage, and any
        // other value passes the DTO's card number, "1" and content to encodeCommand.
        if(SdkConfig.mode == 1)
            BeidouManager.getInstance().sendCardMessage(messageDto);
        else
            BeidouManager.getInstance().encodeCommand(messageDto.getToCardNumber(), "1", messageDto.getContent());

        // Records an analytics event named message_satellite for each send that gets this far.
        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "message_satellite");

        // The contact's last-message cache is updated before the message is saved, and the saved
        // message becomes BeidouBoxParams.lastMsg for the fail check scheduled next.
        BoxContactDao.getInstance().cacheFromBoxId(targetNumber, content, true);
        BeidouBoxParams.lastMsg = UserMessageDao.getInstance().saveUserMessage(message);
        BeidouManager.getInstance().scheduleFailCheck();
        SpUtils.put(getActivity(), "last_send_beidou_message_number", targetNumber);
        // The edit box is cleared only when it holds the text just sent, so a quick-reply send
        // leaves a typed draft in place.
        if (content.equals(sendMessageEdit.getText().toString().trim()))
            sendMessageEdit.setText("");
        hideSoftInput();
        MainApp.getInstance().startNewSentWaitSecTimer();
        reloadMessages();
    }

    /**
     * A single click entry point for the bound views. Each case toggles UI state, sends, or starts
     * the contact editor.
     */
    @Override
    @OnClick({R.id.edit_contact_btn, R.id.emjoy_img, R.id.sned_message_btn, R.id.send_to_tv, R.id.wechat_layout, R.id.sms_layout, R.id.email_layout, R.id.web_layout,
            R.id.box_layout, R.id.carry_location_tv, R.id.fast_content_tv, R.id.location_check_img, R.id.location_tv, R.id.fast_send_content_tv1, R.id.fast_send_content_tv2, R.id.fast_send_content_tv3})
    public void onClick(View view){
        super.onClick(view);

        // A click is dropped when ClickUtils.isFastClick(300) is true, before any case runs.
        if(ClickUtils.isFastClick(300))
            return;

        switch (view.getId())
        {
            // The contact editor's result comes back as request 1 in onActivityResult.
            case R.id.edit_contact_btn:
                Intent colorIntent1 = new Intent(getActivity(), EditContactActivity.class);
                colorIntent1.putExtra("contact", boxContact);
                startActivityForResult(colorIntent1, 1);
                break;
            case R.id.emjoy_img:
                emojiShown = !emojiShown;
                emojiLayout.setVisibility(emojiShown ? View.VISIBLE : View.GONE);
                emjoyImg.setImageResource(emojiShown ? R.mipmap.emjoy_check_icon : R.mipmap.emjoy_uncheck_icon);
                hideInputKeybord(sendMessageEdit);
                sendToSelected = false;
                carryLocationSelected = false;
                fastContentSelected = false;
                refreshSendOptions();
                break;
            case R.id.warn_cancel_btn:
                dismissWarnDialog();
                break;
            case R.id.box_layout:
                // MSG_MOON is already the type set in initListeners, so this leaves msgType
                // unchanged.
                msgType = MsgType.MSG_MOON;
                break;
            case R.id.sned_message_btn:
                sendMessage(sendMessageEdit.getText().toString().trim());
                break;
            case R.id.send_to_tv:
                sendToSelected = !sendToSelected;
                carryLocationSelected = false;
                fastContentSelected = false;
                refreshSendOptions();
                if(emojiShown) {
                    emojiShown = false;
                    emojiLayout.setVisibility(View.GONE);
                    emjoyImg.setImageResource(R.mipmap.emjoy_uncheck_icon);
                }
                hideInputKeybord(sendMessageEdit);
                break;
            case R.id.carry_location_tv:
                carryLocationSelected = !carryLocationSelected;
                fastContentSelected = false;
                sendToSelected = false;
                refreshSendOptions();
                if(emojiShown) {
                    emojiShown = false;
                    emojiLayout.setVisibility(View.GONE);
                    emjoyImg.setImageResource(R.mipmap.emjoy_uncheck_icon);
                }
                hideInputKeybord(sendMessageEdit);
                break;
            case R.id.fast_content_tv:
                fastContentSelected = !fastContentSelected;
                carryLocationSelected = false;
                sendToSelected = false;
                refreshSendOptions();
                if(emojiShown) {
                    emojiShown = false;
                    emojiLayout.setVisibility(View.GONE);
                    emjoyImg.setImageResource(R.mipmap.emjoy_uncheck_icon);
                }
                hideInputKeybord(sendMessageEdit);
                break;
            // Sends the quick-reply text on its own, checked against the length limit by
            // sendMessage. The toggle then closes the quick-reply panel that was open to make this
            // tap possible.
            case R.id.fast_send_content_tv1:
                sendMessage(fastSendContentTv1.getText().toString().trim());
                fastContentSelected = !fastContentSelected;
                carryLocationSelected = false;
                refreshSendOptions();
                break;
            case R.id.fast_send_content_tv2:
                sendMessage(fastSendContentTv2.getText().toString().trim());
                fastContentSelected = !fastContentSelected;
                carryLocationSelected = false;
                refreshSendOptions();
                break;
            case R.id.fast_send_content_tv3:
                sendMessage(fastSendContentTv3.getText().toString().trim());
                fastContentSelected = !fastContentSelected;
                carryLocationSelected = false;
                refreshSendOptions();
                break;
            // Both the icon and the text flip useLocation after asking BaseActivity for
            // permissions. The hint is then recomputed, because the character budget depends on
            // this flag.
            case R.id.location_check_img:
                checkPermissions();
                useLocation = !useLocation;
                locationCheckImg.setImageResource(useLocation ? R.mipmap.cheack_location_icon : R.mipmap.uncheck_location_icon);
                initClipboard();
                break;
            case R.id.location_tv:
                checkPermissions();
                useLocation = !useLocation;
                locationCheckImg.setImageResource(useLocation ? R.mipmap.cheack_location_icon : R.mipmap.uncheck_location_icon);
                initClipboard();
                break;
        }
    }

    /**
     * Resends an existing message after three checks: the terminal is connected, at least one of
     * the ten signal fields equals 4, and no send wait is counting down. The record is then
     * updated in place instead of saved as a new row.
     */
    @Override
    public void resendMessage(View view, UserMessage lastMsg) {
        if(!BeidouBoxParams.isBoxConnectNormal) {
            showMessage("使用此功能请先连接终端");
            return;
        }

        // Counts the signal fields equal to 4. If only beidouSignal3 is 4, the count is 1 and the
        // resend goes ahead.
        int signalCount = 0;
        if(BeidouBoxParams.beidouSignal1 == 4)
            signalCount++;
        if(BeidouBoxParams.beidouSignal2 == 4)
            signalCount++;
        if(BeidouBoxParams.beidouSignal3 == 4)
            signalCount++;
        if(BeidouBoxParams.beidouSignal4 == 4)
            signalCount++;
        if(BeidouBoxParams.beidouSignal5 == 4)
            signalCount++;
        if(BeidouBoxParams.beidouSignal6 == 4)
            signalCount++;
        if(BeidouBoxParams.beidouSignal7 == 4)
            signalCount++;
        if(BeidouBoxParams.beidouSignal8 == 4)
            signalCount++;
        if(BeidouBoxParams.beidouSignal9 == 4)
            signalCount++;
        if(BeidouBoxParams.beidouSignal10 == 4)
            signalCount++;
        if(signalCount< 1) {
            MainApp.getInstance().showMsg("信号不好，请移动终端位置");
            return;
        }

        if(BeidouBoxParams.sentWaitSec != 0) {
            MainApp.getInstance().showMsg("请等待" + BeidouBoxParams.sentWaitSec + "s后再发送");
            return;
        }

        // From now on reloads restore the current scroll position, so the resent row stays in
        // view.
        scrollToBottom = false;
        lastMsg.setDataStatusType(MsgStatus.Wait.str());
        String targetNumber = lastMsg.getSendNumber();
        CardMessageDto messageDto = null;
        // The plain builder is used only when both coordinates are null. One stored coordinate is
        // enough to choose the location builder.
        if(lastMsg.getLongitude() == null && lastMsg.getLatitude() == null) {
            messageDto = BeidouMessageBuilder.getInstance().buildMessage(lastMsg);
        } else {
            messageDto = BeidouMessageBuilder.getInstance().buildMessageWithLocation(lastMsg);
        }
        if(SdkConfig.mode == 1)
            BeidouManager.getInstance().sendCardMessage(messageDto);
        else
            BeidouManager.getInstance().encodeCommand(messageDto.getToCardNumber(), "1", messageDto.getContent());
        BoxContactDao.getInstance().cacheFromBoxId(targetNumber, lastMsg.getContent(), true);

        // The message keeps its row and becomes lastMsg, now in Wait status, before the wait timer
        // starts and the list reloads.
        UserMessageDao.getInstance().updateUserMessage(lastMsg);
        BeidouBoxParams.lastMsg = lastMsg;
        hideSoftInput();
        MainApp.getInstance().startNewSentWaitSecTimer();
        reloadMessages();
    }

    /**
     * Reuses the open map popup with new coordinates, or creates one with this activity as its
     * handler.
     */
    @Override
    public void showMapChooser(View view, String longitude, String latitude) {
        if(mapPopup == null){
            mapPopup = new ChooseMapPopupWindow(this, longitude, latitude, this);
        }else {
            mapPopup.setLonLat(longitude, latitude);
        }
        mapPopup.show();
    }

    @Override
    public void sendMsg(String mapName, String longitude, String latitude) {

        // Coordinate strings that Double.parseDouble cannot read throw here, before any intent is
        // built.
        GeoPoint targetPoint = new GeoPoint(Double.parseDouble(latitude), Double.parseDouble(longitude));
        Intent intent = new Intent();
        switch (mapName) {
            case "baidu":
                intent.setPackage("com.baidu.BaiduMap");
                break;
            // For this choice the point goes through CoordinateConverter with type 1 before the
            // geo URI is built. The other names use the stored coordinates as they are.
            case "tengxun":
                //腾讯地图需要先转换坐标
                targetPoint = CoordinateConverter.convertGeoPoint(targetPoint, 1);
                intent.setPackage("com.tencent.map");
                break;
            case "gaode":
                intent.setPackage("com.autonavi.minimap");
                break;
            // Here and in default no package is set, so the system chooses any app that handles
            // geo URIs.
            case "othermap:":
                break;
            default:
                break;
        }
        // %f writes six decimals, so latitude 39.9 and longitude 116.4 become
        // geo:39.900000,116.400000.
        String uri = String.format("geo:%f,%f", targetPoint.getLatitude(), targetPoint.getLongitude());
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        // When no installed app can handle the intent, a toast reports that no map app was found.
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "没有找到可用的地图应用", Toast.LENGTH_SHORT).show();
        }

        // The popup is dropped after each choice, so the next showMapChooser builds a new one.
        mapPopup.hide();
        mapPopup = null;
    }

    /**
     * Starts at most one thread, which posts what=1 to timerHandler once a second until
     * timerRunning is cleared.
     */
    private void startRefreshTimer() {
        if(timerRunning)
            return;

        timerRunning = true;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                    try {
                        while(timerRunning){
                            Message msg = new Message();
                            msg.what = 1;
                            timerHandler.sendMessage(msg);
                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {
                        Log.e("InfoMessage", e.toString());
                    }
            }
        }).start();
    }

    /**
     * Runs on each tick. It redraws the unread badge and the location line, and sets the send
     * button to one of four states: not connected, countdown, no signal, or ready.
     */
    private void refreshStatus() {
        if (GlobalParams.unReadNewsNum > 0) {
            newsUnreadTv.setText(GlobalParams.unReadNewsNum + "");
            newsUnreadTv.setVisibility(View.VISIBLE);
        } else {
            newsUnreadTv.setVisibility(View.GONE);
        }

        // A coordinate of exactly 0 on either axis counts as no fix. Location sending is then
        // switched off and the hint recomputed. With a fix, the latitude and longitude are shown
        // in degree-minute-second form with hemisphere labels.
        if(BeidouBoxParams.gpsLongitude != 0 && BeidouBoxParams.gpsLatitude != 0) {
            String lonStr = CoordinateFormatter.toDegreeMinuteSecond(BeidouBoxParams.gpsLongitude);
            String latStr = CoordinateFormatter.toDegreeMinuteSecond(BeidouBoxParams.gpsLatitude);
            locationTv.setText("发送携带位置：" + (BeidouBoxParams.gpsLatitude > 0? "北纬：" : "南纬：") + latStr + "　" + (BeidouBoxParams.gpsLongitude > 0? "东经：" : "西经：") + lonStr);
        } else {
            useLocation = false;
            locationCheckImg.setImageResource(R.mipmap.uncheck_location_icon);
            initClipboard();
            locationTv.setText("发送携带位置：未知位置");
        }
        // A pending wait shows its countdown, for example "12s", whether or not there is signal.
        // The button is clickable only when connected, with some signal and no wait.
        if(BeidouBoxParams.isBoxConnectNormal) {
            int signalCount = 0;
            if(BeidouBoxParams.beidouSignal1 == 4)
                signalCount++;
            if(BeidouBoxParams.beidouSignal2 == 4)
                signalCount++;
            if(BeidouBoxParams.beidouSignal3 == 4)
                signalCount++;
            if(BeidouBoxParams.beidouSignal4 == 4)
                signalCount++;
            if(BeidouBoxParams.beidouSignal5 == 4)
                signalCount++;
            if(BeidouBoxParams.beidouSignal6 == 4)
                signalCount++;
            if(BeidouBoxParams.beidouSignal7 == 4)
                signalCount++;
            if(BeidouBoxParams.beidouSignal8 == 4)
                signalCount++;
            if(BeidouBoxParams.beidouSignal9 == 4)
                signalCount++;
            if(BeidouBoxParams.beidouSignal10 == 4)
                signalCount++;
            if(signalCount< 1) {
                if(BeidouBoxParams.sentWaitSec > 0) {
                    snedMessageBtn.setClickable(false);
                    snedMessageBtn.setText(String.valueOf(BeidouBoxParams.sentWaitSec + "s"));
                    snedMessageBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_darkgray));
                } else {
                    snedMessageBtn.setClickable(false);
                    snedMessageBtn.setText(R.string.no_signal);
                    snedMessageBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_darkgray));
                }
            } else {
                if(BeidouBoxParams.sentWaitSec > 0) {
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
            snedMessageBtn.setText("未连接");
            snedMessageBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_darkgray));
        }
    }

    /**
     * Built during field initialisation on the thread that creates the activity, so ticks from the
     * background thread are handled there. Only what==1 is acted on.
     */
    private Handler timerHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1:
                    refreshStatus();
                    break;
            }
        }
    };

    /**
     * Reloads only when the status change concerns the open conversation.
     */
    @Override
    public void onMessageStatusChanged(String number) {
        if(number.equals(targetNumber))
            reloadMessages();
    }

    /**
     * Reloads for any new message. When the sender is the open contact, the contact's cache is
     * updated and the global unread count is lowered by one after the reload has recomputed it.
     */
    @Override
    public void onNewMessage(UserMessage message) {
        super.onNewMessage(message);
        reloadMessages();
        if(message.getFromNumber().equals(targetNumber)) {
            BoxContactDao.getInstance().cacheFromBoxId(message, true);
            GlobalParams.unReadNewsNum--;
        }
    }

    /**
     * A granted location permission request, or any other request code, goes on to check the GPS
     * provider. A denied location request only shows a message.
     */
    @Override
    protected void onPermissionResult(int requestCode, boolean isOK){
        if (requestCode == permissionRequestCode) {
            if (isOK) {
                checkLocationService();
            } else {
                showMessage("请给予相关的权限，否则APP将不能获取位置信息");
            }
        } else {
            checkLocationService();
        }
    }

    /**
     * With the GPS provider off, a warning offers the location settings screen, opened as request
     * 22. With it on, initAmap is called on MainApp directly.
     */
    private void checkLocationService() {
        LocationManager locationManager= (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showWarnDialog("请打开手机GPS定位，\n否则APP将不能正常使用", new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 22);
                    dismissWarnDialog();
                }
            });
        } else {
            MainApp.getInstance().initAmap();
        }
    }

}
