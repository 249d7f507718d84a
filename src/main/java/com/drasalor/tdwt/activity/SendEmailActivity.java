/*
 * Runs an email-compose screen that sends short texts through the connected Beidou terminal and
 * lists the stored email-type messages. initListeners starts a polling thread that posts to
 * uiHandler once a second, and refreshStatus then redraws the unread badge, the location line and
 * the send button from the static BeidouBoxParams state. Typed, quick-phrase and resent messages
 * all pass connection, signal and cooldown checks before a CardMessageDto goes to BeidouManager
 * and the UserMessage is saved or updated. The sent message is kept in lastUserMessage until
 * onRecordSaved maps the terminal's status code onto it and reloads the list. Map clicks on a row
 * open ChooseMapPopupWindow, which calls back sendMsg to launch a map app.
 */
package com.drasalor.tdwt.activity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.drasalor.tdwt.adapter.EmailRecylerviwAdapter;
import com.drasalor.tdwt.adapter.EmojiAdapter;
import com.drasalor.tdwt.adapter.EmojiPageAdapter;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.constant.GlobalParams;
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
import com.drasalor.tdwt.util.PhoneUtils;
import com.drasalor.tdwt.util.SpUtils;
import com.drasalor.tdwt.view.ChooseMapPopupWindow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.osmdroid.util.GeoPoint;

/**
 * Screen for composing and sending email-type messages through the connected Beidou terminal,
 * listing earlier email messages and their send status. It receives map choices from
 * ChooseMapPopupWindow through sendMsg and row button clicks from the adapter through
 * onItemClick.
 */
public class SendEmailActivity extends BaseActivity implements EmailRecylerviwAdapter.EmailItemClickListener, ChooseMapPopupWindow.SendMsgHandler {


    /**
     * Views bound by ButterKnife.bind in readExtras; they stay null until that call has run.
     */
    @BindView(R.id.email_address_edit)
    EditText emailAddressEdit;
    @BindView(R.id.last_input_content_tv)
    TextView lastInputContentTv;
    @BindView(R.id.fast_content_tv)
    TextView fastContentTv;
    @BindView(R.id.carry_location_tv)
    TextView carryLocationTv;
    @BindView(R.id.emjoy_img)
    ImageView emjoyImg;
    @BindView(R.id.send_message_edit)
    EditText sendMessageEdit;
    @BindView(R.id.sned_message_btn)
    Button snedMessageBtn;
    @BindView(R.id.carry_loaction_layout)
    LinearLayout carryLoactionLayout;
    @BindView(R.id.location_tv)
    TextView locationTv;
    @BindView(R.id.location_check_img)
    ImageView locationCheckImg;
    @BindView(R.id.fast_send_content_tv1)
    TextView fastSendContentTv1;
    @BindView(R.id.fast_send_content_tv2)
    TextView fastSendContentTv2;
    @BindView(R.id.fast_send_content_tv3)
    TextView fastSendContentTv3;
    @BindView(R.id.fast_send_content_layout)
    LinearLayout fastSendContentLayout;
    @BindView(R.id.email_listview)
    RecyclerView emailListview;
    @BindView(R.id.news_unread_tv)
    TextView newsUnreadTv;
    @BindView(R.id.dot_layout)
    LinearLayout dotLayout;
    @BindView(R.id.emoji_expression_vp)
    ViewPager emojiExpressionVp;
    @BindView(R.id.emoji_layout)
    LinearLayout emojiLayout;

    /**
     * Loop flag for the polling thread: startRefreshThread sets it and starts one thread, and
     * onDestroy clears it so the loop ends after its current one-second sleep.
     */
    private boolean isReceiving = false;
    /**
     * These two flags say which bottom panel is open; the handlers in onClick keep them exclusive,
     * and refreshSendOptions paints the panels and tabs from them.
     */
    private boolean carryLocationSelected = false;
    private boolean fastSendSelected = false;
    /**
     * Tracks the emoji panel separately from the two option flags, so opening the keyboard or
     * another tab can close it.
     */
    private boolean emojiPanelShown = false;

    /**
     * Whether a send attaches the GPS position. It is toggled by the location row, forced to false
     * by refreshStatus while there is no fix, and it also sets the character budget in
     * updateWordCount.
     */
    private boolean includeLocation = true;
    private EmailRecylerviwAdapter emailAdapter;
    /**
     * Replaced by a fresh list on every reload in initClipboard, so positions passed to
     * onItemClick index the most recently loaded messages.
     */
    private List<UserMessage> userMessages;

    /**
     * Created on the first map click, reused afterwards with new coordinates, and set back to null
     * by sendMsg after a map is chosen.
     */
    private ChooseMapPopupWindow mapPopupWindow;  //地图选择
    /**
     * The last sent or resent message that is waiting for a status code; onRecordSaved applies one
     * code to it and then clears it.
     */
    private UserMessage lastUserMessage;
    /**
     * One GridView per page of emojis, built by setupEmojiPages and shown in emojiExpressionVp.
     */
    private List<GridView> emojiPageViews = new ArrayList<>();
    private EmojiAdapter emojiAdapter;
    private List<List<Emoji>> emojiPages = new ArrayList<>();
    /**
     * Created during construction of the activity, so it runs on the main thread; a message with
     * what == 1 from the polling thread triggers refreshStatus there, and every other value is
     * ignored.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    refreshStatus();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_send_email;
    }

    @Override
    public void readExtras(Bundle bundle) {
        // Binds every @BindView field and @OnClick handler; code that touches the views relies on
        // this having run first.
        ButterKnife.bind(this);
    }

    @Override
    public Presenter getPresenter() {
        // This screen works without a presenter.
        return null;
    }

    @Override
    public void initEvents() {
    }

    @Override
    protected void initViews() {
        setToolbar(true, getActivity().getResources().getString(R.string.send_email));
    }

    @Override
    protected void initData() {
        // Recomputes the remaining-character text after every edit, including edits from emoji
        // taps and the clear after a send.
        sendMessageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateWordCount();
            }
        });

        // Showing the soft keyboard closes the emoji panel and resets its icon, so the two never
        // stack.
        KeyboardListenerHelper.setListener(getActivity(), new KeyboardListenerHelper.KeyboardStateListener() {
            @Override
            public void onKeyboardShow(int height) {
                if (emojiPanelShown) {
                    emojiPanelShown = false;
                    emojiLayout.setVisibility(View.GONE);
                    emjoyImg.setImageResource(R.mipmap.emjoy_uncheck_icon);
                }
            }

            @Override
            public void onKeyboardHide(int height) {

            }
        });
    }

    @Override
    protected void initListeners() {
        // Starts the once-a-second status refresh, then builds the list. The call order matters:
        // initLoadingDialog creates userMessages and the adapter that initClipboard and
        // onItemClick use later.
        startRefreshThread();
        initLoadingDialog();

        // Prefills the address that sendEmail stored under the same key after its last successful
        // send.
        String address = SpUtils.getString("last_send_email_message_adress");
        if (!TextUtils.isEmpty(address)) {
            emailAddressEdit.setText(address);
        }
        updateWordCount();
        loadEmojis();

        // Without login the screen still opens and shows a toast; sendEmail repeats this check
        // before anything is sent.
        if (!GlobalParams.isLogin) {
            showToast("请登录后再使用本功能");
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isReceiving = false;
        if (mapPopupWindow != null) {
            mapPopupWindow.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 22 is let through whatever the result code is, so returning from the location
        // settings page is always handled.
        if (resultCode == RESULT_OK || requestCode == 22) {
            switch (requestCode) {
                case 22://定位设置返回
                    // Restarts location after the user comes back from the settings page opened by
                    // checkGpsAndLocate, and closes the warning dialog.
                    MainApp.getInstance().initAmap();
                    dismissWarnDialog();
                    break;
            }
        }
    }

    /**
     * Creates the adapter over an empty list and a vertical, non-reversed layout manager, then
     * loads the stored messages at once through initClipboard.
     */
    private void initLoadingDialog() {
        userMessages = new ArrayList<>();
        emailAdapter = new EmailRecylerviwAdapter(getActivity(), userMessages, this);
        emailListview.setAdapter(emailAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        emailListview.setLayoutManager(layoutManager);
        initClipboard();
    }

    /**
     * Empties the list the adapter held, swaps in a fresh query of all email-type messages, and
     * scrolls to the last row so the newest message is shown.
     */
    private void initClipboard() {
        userMessages.clear();
        userMessages = UserMessageDao.getInstance().getTargetUserMessagesByMsgType(MsgType.MSG_EMAIL.getName());
        emailAdapter.setMessages(userMessages);
        emailListview.scrollToPosition(userMessages.size() - 1);
    }


    private void loadEmojis() {

        // Parses the asset JSON into Emoji objects; the TypeToken carries the generic List<Emoji>
        // type that Gson cannot get from a plain class.
        String temp = AssetUtil.readAssetFile(getActivity(), "EmojiExpression.json");

        Gson gson = new Gson();

        // Cuts the parsed list into pages of 20; for example, 45 emojis give pages of 20, 20 and
        // 5.
        emojiPages = splitIntoPages(gson.fromJson(temp, new TypeToken<List<Emoji>>() {
        }.getType()), 20);

        // 初始化页面
        setupEmojiPages(emojiPages.size());
    }


    /**
     * Builds one GridView per page and gives each its own EmojiAdapter; the emojiAdapter field
     * ends up holding the adapter of the last page.
     */
    private void setupEmojiPages(int pageCount) {
        emojiPageViews.clear();
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = (GridView) getLayoutInflater().inflate(R.layout.gridview_emoji, null);
            final List pageEmojis = emojiPages.get(i);
            emojiAdapter = new EmojiAdapter(getLayoutInflater(), pageEmojis);
            gridView.setAdapter(emojiAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // An index equal to the page size, one past the last emoji, acts as backspace
                    // by sending a KEYCODE_DEL key-down to the message field; any other index
                    // appends that emoji's text.
                    if (position == pageEmojis.size()) {
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        sendMessageEdit.dispatchKeyEvent(event);
                    } else {
                        sendMessageEdit.append(((Emoji) pageEmojis.get(position)).getEmoji());
                    }
                }
            });

            emojiPageViews.add(gridView);
        }
        emojiExpressionVp.setAdapter(new EmojiPageAdapter(emojiPageViews));
        // 添加页面指示
        setupPageDots(emojiPageViews);
    }


    /**
     * Adds one 8dp dot per page with a 20px left margin, marking the first page as selected.
     */
    private void setupPageDots(final List<GridView> pageViews) {
        dotLayout.removeAllViews();
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView dotIv = new ImageView(getActivity());

            if (i == 0) {
                dotIv.setImageResource(R.drawable.shape_dot_select);
            } else {
                dotIv.setImageResource(R.drawable.shape_dot_nomal);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ClickUtils.dp2px(getActivity(), 8.0F),
                    ClickUtils.dp2px(getActivity(), 8.0F)
            );
            lp.setMargins(20, 0, 0, 0);
            dotLayout.addView(dotIv, lp);
        }

        // A single page, or none, needs no indicator, so the dot row is hidden.
        if (dotLayout.getChildCount() <= 1) {
            dotLayout.setVisibility(View.GONE);
        } else {
            dotLayout.setVisibility(View.VISIBLE);
        }

        // 设置切换监听
        emojiExpressionVp.setOffscreenPageLimit(6);
        emojiExpressionVp.setCurrentItem(0);
        emojiExpressionVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing
            }

            @Override
            public void onPageSelected(int position) {
                // Resets every other dot to normal and marks only the selected page's dot; this
                // relies on one dot per page, in page order.
                for (int i = 0; i < dotLayout.getChildCount(); i++) {
                    if (i != position) {
                        ((ImageView) dotLayout.getChildAt(i)).setImageResource(R.drawable.shape_dot_nomal);
                    }
                }

                ((ImageView) dotLayout.getChildAt(position)).setImageResource(R.drawable.shape_dot_select);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // do nothing
            }
        });
    }


    /**
     * Slices source into consecutive sublists of count items, with a shorter last page; the
     * sublists are views backed by source, not copies. count must be above zero. An empty source
     * gives an empty list.
     */
    public static List<List<Emoji>> splitIntoPages(List<Emoji> source, int count) {
        List<List<Emoji>> pagesList = new ArrayList<>();

        for (int i = 0; i < source.size(); i += count) {
            int end = i + count;
            if (end > source.size()) {
                end = source.size();
            }

            List<Emoji> strings = source.subList(i, end);
            if (strings.size() == 0) {
                break;
            }
            pagesList.add(strings);
        }

        return pagesList;
    }

    /**
     * Remaining characters = (byte budget - byteLength of the text) / 2. The budget is 58 with
     * location and 68 without. For example, text that measures 10 bytes gives (58 - 10) / 2 = 24
     * with location and (68 - 10) / 2 = 29 without. Integer division truncates, and the value goes
     * negative once the text is over budget.
     */
    private void updateWordCount() {
        String content = new StringBuilder()
                .append("还可输入<font color='#259FF1'>")
                .append(((includeLocation ? (79 - 21) : (79 - 11)) - PhoneUtils.byteLength(sendMessageEdit.getText().toString())) / 2)   //一个汉字2个长度
                .append("</font>个字").toString();
        lastInputContentTv.setText(Html.fromHtml(content));
    }

    /**
     * Shows or hides the location and quick-phrase panels and colours their tabs blue when
     * selected and light gray otherwise.
     */
    private void refreshSendOptions() {
        carryLoactionLayout.setVisibility(carryLocationSelected ? View.VISIBLE : View.GONE);
        carryLocationTv.setBackgroundResource(carryLocationSelected ? R.drawable.background_shape_blue_situation : R.drawable.background_shape_lightgray_situition);
        carryLocationTv.setTextColor(carryLocationSelected ? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorTextGray));
        fastSendContentLayout.setVisibility(fastSendSelected ? View.VISIBLE : View.GONE);
        fastContentTv.setBackgroundResource(!fastSendSelected ? R.drawable.background_shape_lightgray_situition : R.drawable.background_shape_blue_situation);
        fastContentTv.setTextColor(fastSendSelected ? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorTextGray));
    }

    /**
     * Returns the trimmed address, or null after a toast when it is empty or fails
     * ClickUtils.isEmail; callers pass the null on to sendEmail, which then returns without a
     * second message.
     */
    private String getValidEmailAddress() {
        String address = emailAddressEdit.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            showToast("邮箱地址不能为空");
            return null;
        }

        if (!ClickUtils.isEmail(address)) {
            showToast("请输入正确的邮件地址");
            return null;
        }

        return address;
    }

    /**
     * Checks login, terminal connection, address, content, at least one good signal and a zero
     * cooldown, in that order, stopping at the first failure. It then needs
     * checkStarBeanPayment(1, false) to pass before building, sending and saving the message.
     */
    private void sendEmail(String address, String content) {

        if (!GlobalParams.isLogin) {
            showToast("请登录后再使用本功能");
            return;
        }

        if (!BeidouBoxParams.isBoxConnectNormal) {
            MainApp.getInstance().showMsg("使用此功能请先连接终端");
            return;
        }

        // A null address means getValidEmailAddress has already shown why, so this returns without
        // another message.
        if (TextUtils.isEmpty(address)) {
            return;
        }

        if (TextUtils.isEmpty(content)) {
            showToast("发送内容不能为空");
            return;
        }

        if (countGoodSignals() < 1) {
            MainApp.getInstance().showMsg("信号不好，请移动终端位置");
            return;
        }

        // A nonzero sentWaitSec means the cooldown started by startNewSentWaitSecTimer is still
        // running.
        if (BeidouBoxParams.sentWaitSec != 0) {
            MainApp.getInstance().showMsg("请等待" + BeidouBoxParams.sentWaitSec + "s后再发送");
            return;
        }


        if (BeidouManager.getInstance().checkStarBeanPayment(1, false)) {

            UserMessage userMessage = new UserMessage();

            userMessage.setCreatedTime(GeoTimeUtils.formatCalendar(Calendar.getInstance(), null));
            userMessage.setFromNumber(BeidouBoxParams.userCardNumber);
            userMessage.setSendNumber("424524");
            userMessage.setMessageType(MsgType.MSG_EMAIL.getName());
            userMessage.setContent(content);
            userMessage.setIoType(IOType.OUT);
            userMessage.setIsRead(true);
            userMessage.setDataStatusType(MsgStatus.Wait.str());
            userMessage.setToWho(address);

            CardMessageDto cardMessageDto = null;
            // Uses the current static GPS fix; altitude is cut to whole units, so 123.9 is stored
            // as "123".
            if (includeLocation) {
                userMessage.setLongitude(BeidouBoxParams.gpsLongitude + "");
                userMessage.setLatitude(BeidouBoxParams.gpsLatitude + "");
                userMessage.setAltitude(String.valueOf((int) BeidouBoxParams.gpsAltitude));
                cardMessageDto = BeidouMessageBuilder.getInstance().buildTextMessageWithLocation(userMessage);
            } else {
                cardMessageDto = BeidouMessageBuilder.getInstance().buildTextMessage(userMessage);
            }


            // SdkConfig.mode 1 sends the whole DTO; any other mode passes the DTO's target card
            // number and content to encodeCommand with type "1".
            if (SdkConfig.mode == 1) {
                BeidouManager.getInstance().sendCardMessage(cardMessageDto);
            } else {
                BeidouManager.getInstance().encodeCommand(cardMessageDto.getToCardNumber(), "1", cardMessageDto.getContent());
            }

            MobclickAgent.onEvent(getActivity(), "message_mailbox");
            // The saved record, as returned by saveUserMessage, becomes both the global last
            // message and lastUserMessage, so the later status reply updates this record.
            // scheduleFailCheck is started right after.
            BeidouBoxParams.lastMsg = UserMessageDao.getInstance().saveUserMessage(userMessage);
            lastUserMessage = BeidouBoxParams.lastMsg;
            BeidouManager.getInstance().scheduleFailCheck();

            // Remembers the address for the next visit, clears the input, starts the send cooldown
            // and reloads the list so the new Wait row appears.
            SpUtils.put(getActivity(), "last_send_email_message_adress", address);
            sendMessageEdit.setText("");
            MainApp.getInstance().startNewSentWaitSecTimer();
            initClipboard();
        }
    }


    /**
     * Counts the ten beam signal fields whose level equals 4, giving 0 to 10; refreshStatus
     * repeats the same count inline.
     */
    private int countGoodSignals() {
        int n = 0;
        if (BeidouBoxParams.beidouSignal1 == 4) n++;
        if (BeidouBoxParams.beidouSignal2 == 4) n++;
        if (BeidouBoxParams.beidouSignal3 == 4) n++;
        if (BeidouBoxParams.beidouSignal4 == 4) n++;
        if (BeidouBoxParams.beidouSignal5 == 4) n++;
        if (BeidouBoxParams.beidouSignal6 == 4) n++;
        if (BeidouBoxParams.beidouSignal7 == 4) n++;
        if (BeidouBoxParams.beidouSignal8 == 4) n++;
        if (BeidouBoxParams.beidouSignal9 == 4) n++;
        if (BeidouBoxParams.beidouSignal10 == 4) n++;
        return n;
    }

    @Override
    @OnClick({R.id.carry_loaction_layout, R.id.carry_location_tv, R.id.emjoy_img, R.id.fast_content_tv,
            R.id.sned_message_btn, R.id.fast_send_content_tv1, R.id.fast_send_content_tv2, R.id.fast_send_content_tv3})
    public void onClick(View view) {
        // Clicks that ClickUtils.isFastClick(300) reports as too close to the previous one are
        // dropped after the base handler has run.
        super.onClick(view);
        if (ClickUtils.isFastClick(300)) {
            return;
        }
        switch (view.getId()) {
            case R.id.carry_loaction_layout:
                // Asks for permissions through the base class, whose answer arrives in
                // onPermissionResult, and flips includeLocation at once; refreshStatus forces it
                // back off within a second if there is no fix.
                checkPermissions();
                includeLocation = !includeLocation;
                locationCheckImg.setImageResource(includeLocation ? R.mipmap.cheack_location_icon : R.mipmap.uncheck_location_icon);
                updateWordCount();
                break;
            case R.id.carry_location_tv://携带位置
                // The location and quick-phrase tabs exclude each other; opening either one also
                // closes the emoji panel and the keyboard.
                carryLocationSelected = !carryLocationSelected;
                fastSendSelected = false;
                refreshSendOptions();
                if (emojiPanelShown) {
                    emojiPanelShown = false;
                    emojiLayout.setVisibility(View.GONE);
                    emjoyImg.setImageResource(R.mipmap.emjoy_uncheck_icon);
                }
                hideInputKeybord(sendMessageEdit);
                break;
            case R.id.emjoy_img://表情
                // Toggles the emoji panel, hides the keyboard and closes both option panels.
                emojiPanelShown = !emojiPanelShown;
                emojiLayout.setVisibility(emojiPanelShown ? View.VISIBLE : View.GONE);
                emjoyImg.setImageResource(emojiPanelShown ? R.mipmap.emjoy_check_icon : R.mipmap.emjoy_uncheck_icon);
                hideInputKeybord(sendMessageEdit);
                fastSendSelected = false;
                carryLocationSelected = false;
                refreshSendOptions();
                break;
            case R.id.fast_content_tv://常用语按钮
                fastSendSelected = !fastSendSelected;
                carryLocationSelected = false;
                refreshSendOptions();
                if (emojiPanelShown) {
                    emojiPanelShown = false;
                    emojiLayout.setVisibility(View.GONE);
                    emjoyImg.setImageResource(R.mipmap.emjoy_uncheck_icon);
                }
                hideInputKeybord(sendMessageEdit);
                break;
            case R.id.sned_message_btn://发送
                // Content is read before the address is checked; an empty content is reported only
                // when the address is valid.
                String content = sendMessageEdit.getText().toString().trim();
                String address = getValidEmailAddress();
                sendEmail(address, content);
                break;
            case R.id.warn_cancel_btn:
                dismissWarnDialog();
                break;
            case R.id.fast_send_content_tv1:
                // Sends the phrase as it is shown. Because the phrase was visible,
                // fastSendSelected was true, so the toggle closes the panel whether or not the
                // send went through.
                String address1 = getValidEmailAddress();
                String content1 = fastSendContentTv1.getText().toString().trim();
                sendEmail(address1, content1);
                fastSendSelected = !fastSendSelected;
                carryLocationSelected = false;
                refreshSendOptions();
                break;
            case R.id.fast_send_content_tv2:
                String address2 = getValidEmailAddress();
                String content2 = fastSendContentTv2.getText().toString().trim();
                sendEmail(address2, content2);
                fastSendSelected = !fastSendSelected;
                carryLocationSelected = false;
                refreshSendOptions();
                break;
            case R.id.fast_send_content_tv3:
                String address3 = getValidEmailAddress();
                String content3 = fastSendContentTv3.getText().toString().trim();
                sendEmail(address3, content3);
                fastSendSelected = !fastSendSelected;
                carryLocationSelected = false;
                refreshSendOptions();
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Position indexes userMessages as loaded by the most recent initClipboard.
        UserMessage userMessage = userMessages.get(position);
        switch (view.getId()) {
            case R.id.location_layout://地理位置
                if (mapPopupWindow == null) {
                    // Opens the map chooser with the row's stored coordinates, reusing the popup
                    // if one exists.
                    mapPopupWindow = new ChooseMapPopupWindow(this, userMessage.getLongitude(), userMessage.getLatitude(), this);
                } else {
                    mapPopupWindow.setLonLat(userMessage.getLongitude(), userMessage.getLatitude());
                }
                mapPopupWindow.show();
                break;
            case R.id.resend_btn:
                // Unlike sendEmail, this path checks neither login nor payment; it applies only
                // the connection, signal and cooldown checks.
                if (!BeidouBoxParams.isBoxConnectNormal) {
                    showMessage("使用此功能请先连接终端");
                    return;
                }

                if (countGoodSignals() < 1) {
                    MainApp.getInstance().showMsg("信号不好，请移动终端位置");
                    return;
                }

                if (BeidouBoxParams.sentWaitSec != 0) {
                    MainApp.getInstance().showMsg("请等待" + BeidouBoxParams.sentWaitSec + "s后再发送");
                    return;
                }

                CardMessageDto cardMessageDto = null;
                // The stored message is rebuilt with location when either coordinate is present,
                // and without it only when both are null.
                if (userMessage.getLongitude() != null || userMessage.getLatitude() != null) {
                    cardMessageDto = BeidouMessageBuilder.getInstance().buildTextMessageWithLocation(userMessage);
                } else {
                    cardMessageDto = BeidouMessageBuilder.getInstance().buildTextMessage(userMessage);
                }
                if (SdkConfig.mode == 1) {
                    BeidouManager.getInstance().sendCardMessage(cardMessageDto);
                } else {
                    BeidouManager.getInstance().encodeCommand(cardMessageDto.getToCardNumber(), "1", cardMessageDto.getContent());
                }
                // Updates the existing record instead of saving a new one, and makes it the
                // message that the next status reply applies to.
                UserMessageDao.getInstance().updateUserMessage(userMessage);

                BeidouBoxParams.lastMsg = userMessage;
                lastUserMessage = BeidouBoxParams.lastMsg;
                BeidouManager.getInstance().scheduleFailCheck();
                MainApp.getInstance().startNewSentWaitSecTimer();
                initClipboard();
                break;
        }
    }


    @Override
    public void sendMsg(String map, String lon, String lat) {
        // lon and lat must parse as decimals, or parseDouble throws. GeoPoint takes latitude
        // first.
        GeoPoint point = new GeoPoint(Double.parseDouble(lat), Double.parseDouble(lon));
        Intent intent = new Intent();
        // The map key picks the target app package. Only the tengxun branch converts the point,
        // with CoordinateConverter.convertGeoPoint(point, 1). An unmatched key leaves the intent
        // without a package, so the system picks any app that handles geo URIs.
        switch (map) {
            case "baidu":  // 百度地图
                intent.setPackage("com.baidu.BaiduMap");
                break;
            case "gaode":   // 高德地图
                intent.setPackage("com.autonavi.minimap");
                break;
            case "tengxun":  //腾讯地图
                point = CoordinateConverter.convertGeoPoint(point, 1);
                intent.setPackage("com.tencent.map");
                break;
            case "othermap:": //其他地图

                break;
        }
        // Builds a geo:lat,lon URI from the point after any conversion.
        Uri mUri = Uri.parse(String.format("geo:%f,%f", point.getLatitude(), point.getLongitude()));
        intent.setAction("android.intent.action.VIEW");
        intent.setData(mUri);
        try {
            startActivity(intent);
        } catch (Exception e) {
            // startActivity throws when no app can handle the intent, and that case is shown to
            // the user as a toast instead of a crash.
            Toast.makeText(getActivity(), "没有找到可用的地图应用", Toast.LENGTH_SHORT).show();
        }
        // Drops the popup so the next map click creates a new one with fresh coordinates.
        mapPopupWindow.hide();
        mapPopupWindow = null;
    }

    /**
     * The isReceiving guard keeps this to one thread. Each loop posts what = 1 to uiHandler and
     * sleeps one second. Any exception, including an interrupt during the sleep, is logged and
     * ends the loop.
     */
    private void startRefreshThread() {
        if (!isReceiving) {
            isReceiving = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (isReceiving) {
                            android.os.Message msg = new android.os.Message();
                            msg.what = 1;
                            uiHandler.sendMessage(msg);
                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {
                        Log.e("InfoMessage", e.toString());
                    }
                }
            }).start();
        }
    }

    /**
     * Runs on the main thread once a second and redraws the unread badge, the location line and
     * the send button state from global values.
     */
    private void refreshStatus() {
        if (GlobalParams.unReadNewsNum > 0) {
            newsUnreadTv.setText(GlobalParams.unReadNewsNum + "");
            newsUnreadTv.setVisibility(View.VISIBLE);
        } else {
            newsUnreadTv.setVisibility(View.GONE);
        }

        // A fix needs both coordinates nonzero. The hemisphere labels come from the sign, and a
        // positive latitude is shown as north.
        if (BeidouBoxParams.gpsLongitude != 0 && BeidouBoxParams.gpsLatitude != 0) {
            //界面显示
            String currentLongitude = CoordinateFormatter.toDegreeMinuteSecond(BeidouBoxParams.gpsLongitude);
            String currentLatitude = CoordinateFormatter.toDegreeMinuteSecond(BeidouBoxParams.gpsLatitude);
            locationTv.setText("发送携带位置：" + (BeidouBoxParams.gpsLatitude > 0 ? "北纬：" : "南纬：") + currentLatitude + "　" + (BeidouBoxParams.gpsLongitude > 0 ? "东经：" : "西经：") + currentLongitude);
        } else {
            // Without a fix, each refresh turns location off, resets its icon and recomputes the
            // budget, so includeLocation cannot stay on until a position arrives.
            includeLocation = false;
            locationCheckImg.setImageResource(R.mipmap.uncheck_location_icon);
            updateWordCount();
            locationTv.setText("发送携带位置：未知位置");
        }

        // Button states by priority: not connected shows a disabled "未连接". A running cooldown
        // shows the remaining seconds and stays disabled. No beam at level 4 shows no_signal,
        // disabled. Otherwise the button is enabled and shows send.
        if (BeidouBoxParams.isBoxConnectNormal) {
            int signaNumber = 0;
            if (BeidouBoxParams.beidouSignal1 == 4) {
                signaNumber++;
            }
            if (BeidouBoxParams.beidouSignal2 == 4) {
                signaNumber++;
            }

            if (BeidouBoxParams.beidouSignal3 == 4) {
                signaNumber++;
            }

            if (BeidouBoxParams.beidouSignal4 == 4) {
                signaNumber++;
            }
            if (BeidouBoxParams.beidouSignal5 == 4) {
                signaNumber++;
            }
            if (BeidouBoxParams.beidouSignal6 == 4) {
                signaNumber++;
            }
            if (BeidouBoxParams.beidouSignal7 == 4) {
                signaNumber++;
            }
            if (BeidouBoxParams.beidouSignal8 == 4) {
                signaNumber++;
            }
            if (BeidouBoxParams.beidouSignal9 == 4) {
                signaNumber++;
            }
            if (BeidouBoxParams.beidouSignal10 == 4) {
                signaNumber++;
            }
            if (signaNumber < 1) {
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
            snedMessageBtn.setText("未连接");
            snedMessageBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_darkgray));
        }
    }

    @Override
    public void onMessageStatusChanged(String message) {
        // Any status change reported for a message reloads the list so rows show their new state.
        initClipboard();
    }

    @Override
    public void onRecordSaved(String requestNo, String batchNo, long fromNumber, String cardNumber) {
        super.onRecordSaved(requestNo, batchNo, fromNumber, cardNumber);
        //发送状态返回 01发送成功 00、02、03、04发送失败
        if (cardNumber == null || TextUtils.isEmpty(cardNumber)) {
            return;
        }
        // Only the first reply after a send is applied. Codes other than those listed keep the
        // current status, but the record is still saved, the list reloaded and lastUserMessage
        // cleared.
        if (lastUserMessage != null) {
            switch (cardNumber) {
                case "00":
                    lastUserMessage.setDataStatusType(MsgStatus.Fail.str());
                    break;
                case "01":
                    lastUserMessage.setDataStatusType(MsgStatus.Successed.str());
                    break;
                case "02":
                    lastUserMessage.setDataStatusType(MsgStatus.Fail.str());
                    break;
                case "03":
                    lastUserMessage.setDataStatusType(MsgStatus.Fail.str());
                    break;
                case "04":
                    lastUserMessage.setDataStatusType(MsgStatus.Fail.str());
                    break;
            }
            UserMessageDao.getInstance().updateUserMessage(lastUserMessage);
            initClipboard();
            lastUserMessage = null;
        }
    }

    @Override
    protected void onPermissionResult(int requestCode, boolean success) {
        // permissionRequestCode comes from the base class. A denial of that request shows a
        // message; any other request code still goes on to the GPS check.
        if (requestCode == permissionRequestCode) {
            if (success) {
                checkGpsAndLocate();
            } else {
                showMessage("请给予相关的权限，否则APP将不能获取位置信息");
            }
        } else {
            checkGpsAndLocate();
        }
    }

    /**
     * When the GPS provider is off, shows a warning whose button opens the system location
     * settings with request code 22, which onActivityResult handles. Otherwise starts location
     * through MainApp.initAmap.
     */
    private void checkGpsAndLocate() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean ok = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!ok) {
            showWarnDialog("请打开手机GPS定位，\n否则APP将不能正常使用", new View.OnClickListener() {
                @Override
                public void onClick(View v) {       //去设置
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 22);
                    dismissWarnDialog();
                }
            });
        } else {
            MainApp.getInstance().initAmap();
        }
    }

}
