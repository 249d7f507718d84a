/*
 * Composes and sends short satellite card messages to one receiver number and shows the
 * conversation with that number. Edits to the receiver field reload a filtered message list from
 * UserMessageDao. The send button, the three quick-send texts and the adapter's resend callback
 * each build a CardMessageDto through BeidouMessageBuilder and hand it to BeidouManager by one of
 * two protocol paths, then persist the message and reload. A background thread posts to
 * refreshHandler every second, so refreshStatus keeps the unread badge, location line,
 * carry-location flag and send button in step with the static BeidouBoxParams and GlobalParams
 * state. The click and keyboard handlers keep the bottom panels mutually exclusive, and a map
 * popup passes coordinates on to an external map app.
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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
import com.drasalor.tdwt.entity.UserMessage;
import com.drasalor.tdwt.entity.UserMessageDao;
import com.drasalor.tdwt.helper.KeyboardListenerHelper;
import com.drasalor.tdwt.util.AssetUtil;
import com.drasalor.tdwt.util.BeidouMessageBuilder;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.CoordinateConverter;
import com.drasalor.tdwt.util.CoordinateFormatter;
import com.drasalor.tdwt.util.SpUtils;
import com.drasalor.tdwt.util.StringUtils;
import com.drasalor.tdwt.view.ChooseMapPopupWindow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.osmdroid.util.GeoPoint;

/**
 * 北斗短信发送页
 */
public class SendSatelliteMessageActivity extends BaseActivity
        implements MessageRecyclerViewAdapter.MessageActionListener, ChooseMapPopupWindow.SendMsgHandler {

    // ── Adapter ──────────────────────────────────────────────────────────────
    private MessageRecyclerViewAdapter messageAdapter;
    /**
     * This is the same list instance handed to MessageRecyclerViewAdapter in initRecyclerView;
     * loadMessages clears and refills it in place before passing it to setMessages.
     */
    private List<UserMessage>          messages;

    // ── 滚动状态 ──────────────────────────────────────────────────────────────
    private int     savedScrollPos    = 0;
    /**
     * Together with savedScrollPos, this holds the adapter position of the first attached row and
     * that row's top in pixels. saveScrollPosition captures both on every scroll-state change, and
     * restoreScrollPosition replays them.
     */
    private int     savedScrollOffset = 0;
    /**
     * While true, each reload jumps to the last message. onResendClick sets it false so later
     * reloads restore the saved position instead, and nothing here sets it back to true.
     */
    private boolean autoScrollToBottom = true;

    // ── Emoji 相关 ────────────────────────────────────────────────────────────
    private EmojiAdapter     emojiGridAdapter;
    /**
     * Holds one inflated GridView per page of emojiPages, in page order; both the ViewPager
     * adapter and the dot indicators are built from this list.
     */
    private List<GridView>   emojiGridViews = new ArrayList<GridView>();
    /**
     * Replaced by the output of splitList in initEmoji; each inner list is a subList view of the
     * parsed emoji list with at most 20 items.
     */
    private List<List<Emoji>> emojiPages    = new ArrayList<List<Emoji>>();

    // ── UI 状态 ───────────────────────────────────────────────────────────────
    private boolean refreshing  = false;
    /**
     * Each of the panel flags maps to one bottom panel and its tab. The handlers set at most one
     * of them true at a time and call updatePanels to apply the change, while emojiShown is
     * applied by hand at each site.
     */
    private boolean sendToShown = false;
    private boolean carryLocationShown = false;
    private boolean fastContentShown = false;
    private boolean emojiShown  = false;
    // 发送时是否携带位置
    private boolean carryLocation = true;

    /**
     * Set to MSG_MOON in initData and again by the box_layout click; its name is stored on every
     * outgoing UserMessage.
     */
    private MsgType              messageType;
    /**
     * Holds the trimmed receiver field text. loadMessages filters by it, sendMessage re-reads it
     * from the field before sending, and the status callbacks compare incoming numbers against it.
     */
    private String               receiverNumber;
    /**
     * Created on the first location tap and reused afterwards; sendMsg sets it to null after
     * launching a map, so the next tap builds a new popup.
     */
    private ChooseMapPopupWindow chooseMapPopupWindow;

    // 刷新线程每秒发送一次消息，用于更新未读数、位置和发送按钮状态
    private Handler refreshHandler = new Handler() {
        // A Handler built with the no-argument constructor binds to the looper of the thread
        // creating the activity, which is the main thread, so refreshStatus runs on the main
        // thread even though the messages come from the background loop.
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // The refresh loop only ever posts what == 1.
                case 1:
                    refreshStatus();
                    break;
                default:
                    break;
            }
        }
    };

    // ── 视图绑定 ──────────────────────────────────────────────────────────────
    @BindView(R.id.carry_loaction_layout)    LinearLayout carryLoactionLayout;
    @BindView(R.id.carry_location_tv)        TextView    carryLocationTv;
    @BindView(R.id.check_details_tv)         TextView    checkDetailsTv;
    @BindView(R.id.check_img)                ImageView   checkImg;
    @BindView(R.id.check_name_tv)            TextView    checkNameTv;
    @BindView(R.id.check_title_tv)           TextView    checkTitleTv;
    @BindView(R.id.dot_layout)               LinearLayout dotLayout;
    @BindView(R.id.emjoy_img)                ImageView   emjoyImg;
    @BindView(R.id.emoji_expression_vp)      ViewPager   emojiExpressionVp;
    @BindView(R.id.emoji_layout)             LinearLayout emojiLayout;
    @BindView(R.id.fast_content_tv)          TextView    fastContentTv;
    @BindView(R.id.fast_send_content_layout) LinearLayout fastSendContentLayout;
    @BindView(R.id.fast_send_content_tv1)    TextView    fastSendContentTv1;
    @BindView(R.id.fast_send_content_tv2)    TextView    fastSendContentTv2;
    @BindView(R.id.fast_send_content_tv3)    TextView    fastSendContentTv3;
    @BindView(R.id.last_input_content_tv)    TextView    lastInputContentTv;
    @BindView(R.id.location_check_img)       ImageView   locationCheckImg;
    @BindView(R.id.location_tv)              TextView    locationTv;
    @BindView(R.id.message_recyclerView)     RecyclerView messageRecyclerView;
    @BindView(R.id.news_unread_tv)           TextView    newsUnreadTv;
    @BindView(R.id.receive_address_edit)     EditText    receiveAddressEdit;
    @BindView(R.id.send_message_edit)        EditText    sendMessageEdit;
    @BindView(R.id.send_to_layout)           LinearLayout sendToLayout;
    @BindView(R.id.send_to_tv)               TextView    sendToTv;
    @BindView(R.id.sned_message_btn)         Button      snedMessageBtn;

    // ─────────────────────────────────────────────────────────────────────────
    @Override public int       getLayoutId()                  { return R.layout.activity_send_satellite_message; }
    @Override public void      readExtras(Bundle b)           { ButterKnife.bind(this); }
    @Override public Presenter getPresenter()                 { return null; }
    @Override public void      initEvents()                   {}

    // ── 初始化视图 ────────────────────────────────────────────────────────────
    @Override
    protected void initViews() {
        setToolbar(true, getActivity().getResources().getString(R.string.bdbox_message));
    }

    // ── 监听 ──────────────────────────────────────────────────────────────────
    @Override
    protected void initListeners() {
        // Every edit to the receiver field re-queries the database through loadMessages, so the
        // matching conversation appears as soon as the typed number equals a stored one.
        receiveAddressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                receiverNumber = receiveAddressEdit.getText().toString().trim();
                loadMessages();
            }
        });
        // Recomputes the remaining-character counter on every change to the message text.
        sendMessageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                updateRemainingCount();
            }
        });
        // 软键盘弹出时收起所有面板
        KeyboardListenerHelper.setListener(getActivity(), new KeyboardListenerHelper.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardShow(int height) {
                // Opening the soft keyboard closes every panel, including the emoji grid, so no
                // panel stays open under the keyboard.
                sendToShown = false;
                carryLocationShown = false;
                fastContentShown = false;
                updatePanels();
                if (emojiShown) {
                    emojiShown = false;
                    emojiLayout.setVisibility(View.GONE);
                    emjoyImg.setImageResource(R.mipmap.emjoy_uncheck_icon);
                }
            }

            @Override
            public void onKeyboardHide(int height) {}
        });
    }

    // ── 初始化数据 ────────────────────────────────────────────────────────────
    @Override
    protected void initData() {
        // Starts the one-second loop first. Its first message is handled only after initData
        // returns, and at that point refreshStatus may clear carryLocation if no GPS fix is known
        // yet.
        startRefreshThread();
        messageType = MsgType.MSG_MOON;
        initRecyclerView();
        // Restores the receiver saved by the last successful sendMessage. Setting the text fires
        // the receiver TextWatcher, which loads that conversation.
        String lastNumber = SpUtils.getString("last_send_beidou_message_number");
        if (!TextUtils.isEmpty(lastNumber)) {
            receiveAddressEdit.setText(lastNumber);
        }
        // Runs after the number is restored so the counter is filled in from the start;
        // carryLocation is still true here, so the 58-byte limit applies.
        updateRemainingCount();
        initEmoji();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag ends the background loop at its next check, after the current
        // one-second sleep.
        refreshing = false;
        // Dismisses the map popup so it does not outlive the activity window.
        if (chooseMapPopupWindow != null) {
            chooseMapPopupWindow.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 2 comes from the contact picker, and 22 from the system location settings.
        // Other codes are ignored, and code 2 is handled only on an OK result.
        if (resultCode == RESULT_OK || requestCode == 22) {
            switch (requestCode) {
                case 2: {
                    // The contact picker returns the chosen number under the boxResult extra.
                    // Putting it into the field fires the receiver TextWatcher, which reloads the
                    // conversation.
                    String boxResult = intent.getStringExtra("boxResult");
                    receiveAddressEdit.setText(boxResult);
                    break;
                }
                case 22:
                    // On return from the location settings, initAmap starts location and the GPS
                    // warning opened by checkGps is closed.
                    MainApp.getInstance().initAmap();
                    dismissWarnDialog();
                    break;
                default:
                    break;
            }
        }
    }

    // ── Emoji ─────────────────────────────────────────────────────────────────
    private void initEmoji() {
        // Parses the emoji definitions from an asset JSON file with Gson; the anonymous TypeToken
        // subclass carries the List<Emoji> generic type that fromJson needs.
        String json = AssetUtil.readAssetFile(getActivity(), "EmojiExpression.json");
        List<Emoji> emojis = new Gson().fromJson(json, new TypeToken<List<Emoji>>() {}.getType());
        // Splits into pages of 20. For example, 45 emojis give pages of 20, 20 and 5, which means
        // three grids and three dots.
        emojiPages = splitList(emojis, 20);
        initEmojiPages(emojiPages.size());
    }

    private void initEmojiPages(int pageCount) {
        // Clears old grids first so a repeated call does not duplicate pages.
        emojiGridViews.clear();
        for (int page = 0; page < pageCount; page++) {
            GridView gridView = (GridView) getLayoutInflater().inflate(R.layout.gridview_emoji, null);
            // Declared final so each grid's click listener captures its own page; the click
            // position is relative to that page.
            final List<Emoji> pageEmojis = emojiPages.get(page);
            // After the loop, this field references only the last page's adapter.
            emojiGridAdapter = new EmojiAdapter(getLayoutInflater(), pageEmojis);
            gridView.setAdapter(emojiGridAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 最后一格为删除键
                    if (position == pageEmojis.size()) {
                        // Dispatching a DEL key event lets the EditText apply its own delete
                        // handling, rather than the text being edited directly.
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        sendMessageEdit.dispatchKeyEvent(event);
                    } else {
                        // append always adds at the end of the text, not at the cursor position.
                        sendMessageEdit.append(pageEmojis.get(position).getEmoji());
                    }
                }
            });
            emojiGridViews.add(gridView);
        }
        emojiExpressionVp.setAdapter(new EmojiPageAdapter(emojiGridViews));
        initDots(emojiGridViews);
    }

    private void initDots(List<GridView> gridViews) {
        // Removes the previous dots so the count always matches the current pages.
        dotLayout.removeAllViews();
        for (int i = 0; i < gridViews.size(); i++) {
            ImageView dot = new ImageView(getActivity());
            // The first dot starts selected because the pager is set to item 0 further down.
            if (i == 0) {
                dot.setImageResource(R.drawable.shape_dot_select);
            } else {
                dot.setImageResource(R.drawable.shape_dot_nomal);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ClickUtils.dp2px(getActivity(), 8.0F), ClickUtils.dp2px(getActivity(), 8.0F));
            // setMargins takes pixels, so the 20 left margin is in raw px, while the 8 dp dot size
            // is converted by dp2px.
            params.setMargins(20, 0, 0, 0);
            dotLayout.addView(dot, params);
        }
        // With one page or none, the indicator is hidden.
        if (dotLayout.getChildCount() <= 1) {
            dotLayout.setVisibility(View.GONE);
        } else {
            dotLayout.setVisibility(View.VISIBLE);
        }
        // Keeps up to 6 pages on each side in memory, so paging back and forth does not rebuild
        // the grids.
        emojiExpressionVp.setOffscreenPageLimit(6);
        emojiExpressionVp.setCurrentItem(0);
        emojiExpressionVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < dotLayout.getChildCount(); i++) {
                    if (i != position) {
                        ((ImageView) dotLayout.getChildAt(i)).setImageResource(R.drawable.shape_dot_nomal);
                    }
                }
                ((ImageView) dotLayout.getChildAt(position)).setImageResource(R.drawable.shape_dot_select);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /** 按每组 pageSize 个拆分列表 */
    public static List<List<Emoji>> splitList(List<Emoji> list, int pageSize) {
        List<List<Emoji>> result = new ArrayList<>();
        for (int start = 0; start < list.size(); start += pageSize) {
            int end = start + pageSize;
            if (end > list.size()) {
                end = list.size();
            }
            List<Emoji> page = list.subList(start, end);
            if (page.size() == 0) {
                break;
            }
            result.add(page);
        }
        return result;
    }

    // ── 输入与面板状态 ────────────────────────────────────────────────────────
    private void updateRemainingCount() {
        // The remaining character count is (limit − byte length of input) / 2 with integer
        // division, where the limit is 58 bytes when carrying location and 68 otherwise. For
        // example, 10 bytes with location gives (58−10)/2 = 24; without location, 69 bytes gives
        // −1/2 = 0 and 70 bytes gives −1. Html.fromHtml renders the font tag that colours the
        // number.
        String text = "\u8fd8\u53ef\u8f93\u5165<font color='#259FF1'>"
                + ((carryLocation ? 58 : 68) - StringUtils.getByteLength(sendMessageEdit.getText().toString())) / 2
                + "</font>\u4e2a\u5b57";
        lastInputContentTv.setText(Html.fromHtml(text));
    }

    private void updatePanels() {
        // Each flag drives both its layout's visibility and its tab's look: a blue background with
        // white text when open, light gray with gray text otherwise.
        carryLoactionLayout.setVisibility(carryLocationShown ? View.VISIBLE : View.GONE);
        carryLocationTv.setBackgroundResource(carryLocationShown ? R.drawable.background_shape_blue_situation
                : R.drawable.background_shape_lightgray_situition);
        carryLocationTv.setTextColor(carryLocationShown ? getResources().getColor(R.color.white)
                : getResources().getColor(R.color.colorTextGray));
        fastSendContentLayout.setVisibility(fastContentShown ? View.VISIBLE : View.GONE);
        fastContentTv.setBackgroundResource(fastContentShown ? R.drawable.background_shape_blue_situation
                : R.drawable.background_shape_lightgray_situition);
        fastContentTv.setTextColor(fastContentShown ? getResources().getColor(R.color.white)
                : getResources().getColor(R.color.colorTextGray));
        // The send-to lines test the negated flag, but they map to the same visible/blue and
        // gone/gray states as the two panels above.
        sendToLayout.setVisibility(!sendToShown ? View.GONE : View.VISIBLE);
        sendToTv.setBackgroundResource(!sendToShown ? R.drawable.background_shape_lightgray_situition
                : R.drawable.background_shape_blue_situation);
        sendToTv.setTextColor(sendToShown ? getResources().getColor(R.color.white)
                : getResources().getColor(R.color.colorTextGray));
    }

    // ── 消息列表 ──────────────────────────────────────────────────────────────
    private void initRecyclerView() {
        // The activity owns this list and keeps it for its whole life; the adapter receives the
        // same instance.
        messages = new ArrayList<>();
        messageAdapter = new MessageRecyclerViewAdapter(getActivity(), messages, this);
        messageRecyclerView.setAdapter(messageAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // stackFromEnd anchors a short conversation to the bottom of the view, as in a chat.
        manager.setStackFromEnd(true);
        messageRecyclerView.setLayoutManager(manager);
        messageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The position is saved on every state change (drag start, settle, idle), so
                // restoreScrollPosition uses the latest spot.
                saveScrollPosition();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void loadMessages() {
        // Clears the shared list first, so a query that finds nothing leaves the view empty.
        messages.clear();
        List<UserMessage> targetMessages = UserMessageDao.getInstance()
                .getTargetUserMessagesBySendNumber(receiverNumber);
        BoxContact boxContact = BoxContactDao.getInstance().getBoxContactByBoxId(receiverNumber);
        // When the number belongs to a known contact, the contact is updated through
        // updateContactFromBoxId and the global unread count is recomputed from the DAO;
        // refreshStatus shows the new count within a second.
        if (boxContact != null) {
            BoxContactDao.getInstance().updateContactFromBoxId(boxContact);
            GlobalParams.unReadNewsNum = BoxContactDao.getInstance().getUnReadNum();
        }
        // Keeps incoming messages whose sender equals receiverNumber and outgoing ones whose
        // target equals it. Null numbers fail the match, and any other IO type is dropped. The
        // continue stops an IN message from reaching the OUT test.
        for (UserMessage message : targetMessages) {
            if (message.getIoType() == IOType.IN) {
                if (message.getFromNumber() != null && message.getFromNumber().equals(receiverNumber)) {
                    messages.add(message);
                }
                continue;
            }
            if (message.getIoType() == IOType.OUT && message.getSendNumber() != null
                    && message.getSendNumber().equals(receiverNumber)) {
                messages.add(message);
            }
        }
        showMessages(messages);
    }

    private void showMessages(final List<UserMessage> list) {
        // runOnUiThread lets this run from any caller thread, including message callbacks.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (list != null) {
                    messageAdapter.setMessages(list);
                    if (autoScrollToBottom) {
                        messageRecyclerView.scrollToPosition(list.size() - 1);
                    } else {
                        restoreScrollPosition();
                    }
                }
            }
        });
    }

    private void saveScrollPosition() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) messageRecyclerView.getLayoutManager();
        // The first attached child may be partly scrolled off, so its top can be negative; the
        // offset restores that exact partial position.
        View firstChild = layoutManager.getChildAt(0);
        if (firstChild != null) {
            savedScrollOffset = firstChild.getTop();
            savedScrollPos = layoutManager.getPosition(firstChild);
        }
    }

    private void restoreScrollPosition() {
        // The restore is skipped when no layout manager is set or the saved position is negative.
        if (messageRecyclerView.getLayoutManager() != null && savedScrollPos >= 0) {
            ((LinearLayoutManager) messageRecyclerView.getLayoutManager())
                    .scrollToPositionWithOffset(savedScrollPos, savedScrollOffset);
        }
    }

    // ── 发送 ──────────────────────────────────────────────────────────────────
    private void sendMessage(String content) {
        // The checks run in order: box connection, which shows a warning dialog, then non-empty
        // content, byte limit, and a receiver number that is present and at least 6 characters
        // long. Each failure shows a message and sends nothing.
        if (!BeidouBoxParams.isBoxConnectNormal) {
            showWarnDialog("\u4f7f\u7528\u6b64\u529f\u80fd\u8bf7\u5148\u8fde\u63a5\u7ec8\u7aef", this);
        } else if (content != null && !content.equals("")) {
            if (carryLocation) {
                // The byte limits are 58 with location and 68 without, the same limits
                // updateRemainingCount uses.
                if (StringUtils.getByteLength(sendMessageEdit.getText().toString()) > 58) {
                    showToast("\u53d1\u9001\u4f4d\u7f6e\u65f6\u6d88\u606f\u5185\u5bb9\u957f\u5ea6\u4e0d\u80fd\u8d85\u8fc758");
                    return;
                }
            } else if (StringUtils.getByteLength(sendMessageEdit.getText().toString()) > 68) {
                showToast("\u6d88\u606f\u5185\u5bb9\u957f\u5ea6\u4e0d\u80fd\u8d85\u8fc768");
                return;
            }
            // Re-reads the field so the send uses its current trimmed text.
            receiverNumber = receiveAddressEdit.getText().toString().trim();
            if (receiverNumber.equals("")) {
                showToast("\u8bf7\u8f93\u5165\u63a5\u6536\u8005\u5361\u53f7");
            } else if (receiverNumber.length() < 6) {
                showToast("\u63a5\u6536\u8005\u5361\u53f7\u683c\u5f0f\u4e0d\u5bf9");
            } else {
                // Built as an outgoing, already-read record in Wait status, with the local card
                // number as the sender and the receiver as the send number.
                UserMessage message = new UserMessage();
                message.setCreatedTime(GeoTimeUtils.formatTime(Calendar.getInstance(), (String) null));
                message.setFromNumber(BeidouBoxParams.userCardNumber);
                message.setSendNumber(receiverNumber);
                message.setMessageType(messageType.getName());
                message.setContent(content);
                message.setIoType(IOType.OUT);
                message.setIsRead(true);
                message.setDataStatusType(MsgStatus.Wait.str());
                CardMessageDto dto;
                if (carryLocation) {
                    // The coordinates come from the shared GPS fix as strings, and the altitude
                    // cast truncates toward zero; for example, 123.9 is stored as "123".
                    message.setLongitude("" + BeidouBoxParams.gpsLongitude);
                    message.setLatitude("" + BeidouBoxParams.gpsLatitude);
                    message.setAltitude(String.valueOf((int) BeidouBoxParams.gpsAltitude));
                    dto = BeidouMessageBuilder.getInstance().buildMessageWithLocation(message);
                } else {
                    dto = BeidouMessageBuilder.getInstance().buildMessage(message);
                }
                // protocolType 1 sends the whole DTO; any other value encodes a command from the
                // DTO's target card number, the fixed "1" and the DTO content.
                if (SdkConfig.protocolType == 1) {
                    BeidouManager.getInstance().sendCardMessage(dto);
                } else {
                    BeidouManager.getInstance().encodeCommand(dto.getToCardNumber(), "1", dto.getContent());
                }
                // Records an analytics event for each satellite message sent.
                MobclickAgent.onEvent(getActivity(), "message_satellite");
                BoxContactDao.getInstance().cacheFromBoxId(receiverNumber, content, true);
                // The value returned by saveUserMessage becomes BeidouBoxParams.lastMsg before
                // scheduleFailCheck is called.
                BeidouBoxParams.lastMsg = UserMessageDao.getInstance().saveUserMessage(message);
                BeidouManager.getInstance().scheduleFailCheck();
                // Remembers this receiver so initData can restore it on the next launch.
                SpUtils.put(getActivity(), "last_send_beidou_message_number", receiverNumber);
                // Clearing the text fires the message TextWatcher, which resets the counter.
                sendMessageEdit.setText("");
                hideSoftInput();
                // While BeidouBoxParams.sentWaitSec is above zero, refreshStatus shows that number
                // of seconds on the disabled send button.
                MainApp.getInstance().startNewSentWaitSecTimer();
                // Reloads so the new pending message appears in the list.
                loadMessages();
            }
        } else {
            showToast("\u53d1\u9001\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
        }
    }

    @Override
    @OnClick({R.id.choose_contact_img, R.id.emjoy_img, R.id.sned_message_btn, R.id.send_to_tv, R.id.wechat_layout, R.id.sms_layout, R.id.email_layout, R.id.web_layout,
            R.id.box_layout, R.id.carry_location_tv, R.id.fast_content_tv, R.id.location_check_img, R.id.location_tv, R.id.fast_send_content_tv1, R.id.fast_send_content_tv2, R.id.fast_send_content_tv3})
    public void onClick(View view) {
        super.onClick(view);
        // The whole switch is skipped when isFastClick(300) returns true, so a quick double tap
        // does not run an action twice.
        if (!ClickUtils.isFastClick(300)) {
            switch (view.getId()) {
                case R.id.box_layout:
                    messageType = MsgType.MSG_MOON;
                    break;
                case R.id.carry_location_tv:
                    // Toggles its own panel and closes the others, including the emoji grid, then
                    // hides the keyboard; the send-to and quick-content tabs below follow the same
                    // pattern.
                    carryLocationShown = !carryLocationShown;
                    fastContentShown = false;
                    sendToShown = false;
                    updatePanels();
                    if (emojiShown) {
                        emojiShown = false;
                        emojiLayout.setVisibility(View.GONE);
                        emjoyImg.setImageResource(R.mipmap.emjoy_uncheck_icon);
                    }
                    hideInputKeybord(sendMessageEdit);
                    break;
                case R.id.choose_contact_img: {
                    // Request code 2 routes the picker's result to the case-2 branch of
                    // onActivityResult.
                    Intent intent = new Intent(getActivity(), GetBoxContactActivity.class);
                    intent.putExtra("fromPage", "SendSatelliteMessageActivity");
                    startActivityForResult(intent, 2);
                    break;
                }
                case R.id.emjoy_img:
                    // The emoji grid toggles on its own, closes the three panels, and swaps its
                    // icon to match.
                    emojiShown = !emojiShown;
                    emojiLayout.setVisibility(emojiShown ? View.VISIBLE : View.GONE);
                    emjoyImg.setImageResource(emojiShown ? R.mipmap.emjoy_check_icon : R.mipmap.emjoy_uncheck_icon);
                    hideInputKeybord(sendMessageEdit);
                    sendToShown = false;
                    carryLocationShown = false;
                    fastContentShown = false;
                    updatePanels();
                    break;
                case R.id.fast_content_tv:
                    fastContentShown = !fastContentShown;
                    carryLocationShown = false;
                    sendToShown = false;
                    updatePanels();
                    if (emojiShown) {
                        emojiShown = false;
                        emojiLayout.setVisibility(View.GONE);
                        emjoyImg.setImageResource(R.mipmap.emjoy_uncheck_icon);
                    }
                    hideInputKeybord(sendMessageEdit);
                    break;
                case R.id.fast_send_content_tv1:
                    // Sends the quick text, and flipping fastContentShown then closes the panel,
                    // which had to be open to reach this button; sendToShown is left as it is. The
                    // two cases below do the same for their texts.
                    sendMessage(fastSendContentTv1.getText().toString().trim());
                    fastContentShown = !fastContentShown;
                    carryLocationShown = false;
                    updatePanels();
                    break;
                case R.id.fast_send_content_tv2:
                    sendMessage(fastSendContentTv2.getText().toString().trim());
                    fastContentShown = !fastContentShown;
                    carryLocationShown = false;
                    updatePanels();
                    break;
                case R.id.fast_send_content_tv3:
                    sendMessage(fastSendContentTv3.getText().toString().trim());
                    fastContentShown = !fastContentShown;
                    carryLocationShown = false;
                    updatePanels();
                    break;
                case R.id.location_check_img:
                    // The toggle happens whatever the permission outcome. Without a GPS fix,
                    // refreshStatus turns carryLocation back off within a second, and the counter
                    // switches to the 68-byte limit.
                    checkPermissions();
                    carryLocation = !carryLocation;
                    locationCheckImg.setImageResource(carryLocation ? R.mipmap.cheack_location_icon
                            : R.mipmap.uncheck_location_icon);
                    updateRemainingCount();
                    break;
                case R.id.location_tv:
                    // This second tap target has the same effect as the check image above.
                    checkPermissions();
                    carryLocation = !carryLocation;
                    locationCheckImg.setImageResource(!carryLocation ? R.mipmap.uncheck_location_icon
                            : R.mipmap.cheack_location_icon);
                    updateRemainingCount();
                    break;
                case R.id.send_to_tv:
                    sendToShown = !sendToShown;
                    carryLocationShown = false;
                    fastContentShown = false;
                    updatePanels();
                    if (emojiShown) {
                        emojiShown = false;
                        emojiLayout.setVisibility(View.GONE);
                        emjoyImg.setImageResource(R.mipmap.emjoy_uncheck_icon);
                    }
                    hideInputKeybord(sendMessageEdit);
                    break;
                case R.id.sned_message_btn:
                    sendMessage(sendMessageEdit.getText().toString().trim());
                    break;
                case R.id.warn_cancel_btn:
                    dismissWarnDialog();
                    break;
                default:
                    break;
            }
        }
    }

    // ── Adapter 回调 ──────────────────────────────────────────────────────────
    @Override
    public void onResendClick(View view, UserMessage lastMsg) {
        // Resend follows the same gates as refreshStatus uses for the button: box connected, at
        // least one beam at level 4, and no wait time left.
        if (!BeidouBoxParams.isBoxConnectNormal) {
            showToast("\u4f7f\u7528\u6b64\u529f\u80fd\u8bf7\u5148\u8fde\u63a5\u7ec8\u7aef");
        } else {
            // 统计信号强度为 4 的波束数
            int signalCount;
            // Counts beams 1 to 9 whose level equals 4; beam 10 is added inline in the test below.
            if (BeidouBoxParams.beidouSignal1 == 4) {
                signalCount = 1;
            } else {
                signalCount = 0;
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
            // For example, if only beam 7 is at 4, the count is 1 and the resend goes ahead; if no
            // beam is at 4, the count is 0 and a message is shown instead.
            if ((BeidouBoxParams.beidouSignal10 == 4 ? signalCount + 1 : signalCount) < 1) {
                MainApp.getInstance()
                        .showMsg("\u4fe1\u53f7\u4e0d\u597d\uff0c\u8bf7\u79fb\u52a8\u7ec8\u7aef\u4f4d\u7f6e");
            } else if (BeidouBoxParams.sentWaitSec != 0) {
                MainApp.getInstance()
                        .showMsg("\u8bf7\u7b49\u5f85" + BeidouBoxParams.sentWaitSec + "s\u540e\u518d\u53d1\u9001");
            } else {
                // Makes this and later reloads keep the saved scroll position instead of jumping
                // to the end.
                autoScrollToBottom = false;
                lastMsg.setDataStatusType(MsgStatus.Wait.str());
                String sendNumber = lastMsg.getSendNumber();
                CardMessageDto dto;
                // Uses the location variant unless both coordinates are null.
                if (lastMsg.getLongitude() == null && lastMsg.getLatitude() == null) {
                    dto = BeidouMessageBuilder.getInstance().buildMessage(lastMsg);
                } else {
                    dto = BeidouMessageBuilder.getInstance().buildMessageWithLocation(lastMsg);
                }
                if (SdkConfig.protocolType == 1) {
                    BeidouManager.getInstance().sendCardMessage(dto);
                } else {
                    BeidouManager.getInstance().encodeCommand(dto.getToCardNumber(), "1", dto.getContent());
                }
                BoxContactDao.getInstance().cacheFromBoxId(sendNumber, lastMsg.getContent(), true);
                // Updates the existing record in Wait status instead of saving a new one.
                UserMessageDao.getInstance().updateUserMessage(lastMsg);
                BeidouBoxParams.lastMsg = lastMsg;
                BeidouManager.getInstance().scheduleFailCheck();
                hideSoftInput();
                MainApp.getInstance().startNewSentWaitSecTimer();
                loadMessages();
            }
        }
    }

    @Override
    public void onLocationClick(View view, String longitude, String latitude) {
        // The popup is built once and afterwards only receives new coordinates.
        if (chooseMapPopupWindow == null) {
            chooseMapPopupWindow = new ChooseMapPopupWindow(this, longitude, latitude, this);
        } else {
            chooseMapPopupWindow.setLonLat(longitude, latitude);
        }
        chooseMapPopupWindow.show();
    }

    @Override
    public void sendMsg(String mapType, String longitude, String latitude) {
        // GeoPoint takes the latitude first; parseDouble throws on a null or non-numeric string.
        GeoPoint point = new GeoPoint(Double.parseDouble(latitude), Double.parseDouble(longitude));
        Intent intent = new Intent();
        // Each known key sets the package of a specific map app. Any other key leaves the intent
        // without a package, so the system chooses any app that handles geo URIs.
        switch (mapType) {
            case "baidu": {
                intent.setPackage("com.baidu.BaiduMap");
                break;
            }
            case "gaode": {
                intent.setPackage("com.autonavi.minimap");
                break;
            }
            case "tengxun": {
                // Only the third key converts the point with CoordinateConverter.convert(point, 1)
                // before the URI is built.
                point = CoordinateConverter.convert(point, 1);
                intent.setPackage("com.tencent.map");
                break;
            }
            case "othermap:":
            default:
                break;
        }
        // For example, longitude "116.4" and latitude "39.9" give geo:39.900000,116.400000.
        Uri uri = Uri.parse(String.format("geo:%f,%f", point.getLatitude(), point.getLongitude()));
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        // startActivity throws ActivityNotFoundException when no app matches the intent, and the
        // catch shows a toast instead of crashing.
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "\u6ca1\u6709\u627e\u5230\u53ef\u7528\u7684\u5730\u56fe\u5e94\u7528",
                    Toast.LENGTH_SHORT).show();
        }
        // Hides the popup and drops it, so onLocationClick creates a fresh one next time.
        chooseMapPopupWindow.hide();
        chooseMapPopupWindow = null;
    }

    // ── 状态刷新 ──────────────────────────────────────────────────────────────
    private void startRefreshThread() {
        // The guard stops a second loop from starting while one is running.
        if (!refreshing) {
            refreshing = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A new Message is posted each tick, so no Message object is reused after
                        // it has been queued.
                        while (refreshing) {
                            Message message = new Message();
                            message.what = 1;
                            refreshHandler.sendMessage(message);
                            Thread.sleep(1000L);
                        }
                    } catch (Exception e) {
                        // An interrupt during the sleep ends the loop after logging it.
                        Log.e("InfoMessage", e.toString());
                    }
                }
            }).start();
        }
    }

    private void refreshStatus() {
        // The badge shows only a positive global unread count.
        if (GlobalParams.unReadNewsNum > 0) {
            newsUnreadTv.setText("" + GlobalParams.unReadNewsNum);
            newsUnreadTv.setVisibility(View.VISIBLE);
        } else {
            newsUnreadTv.setVisibility(View.GONE);
        }
        // Either coordinate exactly 0.0 is treated as having no fix. The sign of each coordinate
        // picks the hemisphere label, while the formatter receives the signed value.
        if (BeidouBoxParams.gpsLongitude != 0.0 && BeidouBoxParams.gpsLatitude != 0.0) {
            String longitudeText = CoordinateFormatter.toDegreeMinuteSecond(BeidouBoxParams.gpsLongitude);
            String latitudeText = CoordinateFormatter.toDegreeMinuteSecond(BeidouBoxParams.gpsLatitude);
            locationTv.setText(new StringBuilder().append("\u53d1\u9001\u643a\u5e26\u4f4d\u7f6e\uff1a")
                    .append(BeidouBoxParams.gpsLatitude > 0.0 ? "\u5317\u7eac\uff1a" : "\u5357\u7eac\uff1a")
                    .append(latitudeText)
                    .append("\u3000")
                    .append(BeidouBoxParams.gpsLongitude > 0.0 ? "\u4e1c\u7ecf\uff1a" : "\u897f\u7ecf\uff1a")
                    .append(longitudeText)
                    .toString());
        } else {
            // With no fix, carryLocation is forced off on every tick, and the counter switches to
            // the 68-byte limit.
            carryLocation = false;
            locationCheckImg.setImageResource(R.mipmap.uncheck_location_icon);
            updateRemainingCount();
            locationTv.setText("\u53d1\u9001\u643a\u5e26\u4f4d\u7f6e\uff1a\u672a\u77e5\u4f4d\u7f6e");
        }
        // The button is clickable only when the box is connected, at least one beam is at level 4
        // and sentWaitSec is 0. Otherwise it is gray and shows the countdown, the no-signal text
        // or the disconnected text.
        if (BeidouBoxParams.isBoxConnectNormal) {
            int signalCount;
            if (BeidouBoxParams.beidouSignal1 == 4) {
                signalCount = 1;
            } else {
                signalCount = 0;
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
            if ((BeidouBoxParams.beidouSignal10 == 4 ? signalCount + 1 : signalCount) < 1) {
                // With no usable beam, the countdown text takes priority over the no-signal text.
                if (BeidouBoxParams.sentWaitSec > 0) {
                    snedMessageBtn.setClickable(false);
                    snedMessageBtn.setText(String.valueOf(BeidouBoxParams.sentWaitSec + "s"));
                    snedMessageBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_darkgray));
                } else {
                    snedMessageBtn.setClickable(false);
                    snedMessageBtn.setText(R.string.no_signal);
                    snedMessageBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_darkgray));
                }
            } else if (BeidouBoxParams.sentWaitSec > 0) {
                snedMessageBtn.setClickable(false);
                snedMessageBtn.setText(String.valueOf(BeidouBoxParams.sentWaitSec + "s"));
                snedMessageBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_darkgray));
            } else {
                snedMessageBtn.setClickable(true);
                snedMessageBtn.setText(R.string.send);
                snedMessageBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_primary));
            }
        } else {
            snedMessageBtn.setClickable(false);
            snedMessageBtn.setText("\u672a\u8fde\u63a5");
            snedMessageBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_darkgray));
        }
    }

    @Override
    public void onMessageStatusChanged(String number) {
        // Only reloads when the changed number belongs to the conversation on screen.
        if (number.equals(receiverNumber)) {
            loadMessages();
        }
    }

    @Override
    public void onNewMessage(UserMessage message) {
        // Always reloads. For the conversation on screen, it also updates the contact's cache and
        // lowers the global unread count by one, since the message is already shown.
        super.onNewMessage(message);
        loadMessages();
        if (message.getFromNumber().equals(receiverNumber)) {
            BoxContactDao.getInstance().cacheFromBoxId(message, true);
            GlobalParams.unReadNewsNum--;
        }
    }

    // ── 权限与定位 ────────────────────────────────────────────────────────────
    @Override
    protected void onPermissionResult(int requestCode, boolean granted) {
        // Any request code other than permissionRequestCode goes straight to checkGps.
        if (requestCode == permissionRequestCode) {
            if (granted) {
                checkGps();
            } else {
                showToast("\u8bf7\u7ed9\u4e88\u76f8\u5173\u7684\u6743\u9650\uff0c\u5426\u5219APP\u5c06\u4e0d\u80fd\u83b7\u53d6\u4f4d\u7f6e\u4fe1\u606f");
            }
        } else {
            checkGps();
        }
    }

    private void checkGps() {
        // When GPS is off, the warning's confirm button opens location settings with code 22.
        // onActivityResult then starts the location service on return, whatever the result code.
        if (!((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showWarnDialog("\u8bf7\u6253\u5f00\u624b\u673aGPS\u5b9a\u4f4d\uff0c\n\u5426\u5219APP\u5c06\u4e0d\u80fd\u6b63\u5e38\u4f7f\u7528",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                            startActivityForResult(intent, 22);
                            dismissWarnDialog();
                        }
                    });
        } else {
            // With GPS already on, location starts at once without the warning dialog.
            MainApp.getInstance().initAmap();
        }
    }
}
