/*
 * Composes and sends a message to a phone number, either as a JSON frame through WebSocketManage
 * or through the connected terminal via BeidouManager. Each change to the address field reloads
 * the conversation with that number from UserMessageDao into a RecyclerView. Each send or resend
 * stores or updates the outgoing UserMessage, makes it BeidouBoxParams.lastMsg and reloads the
 * list. A worker thread posts to a main-thread Handler once a second, so refreshStatus redraws the
 * unread badge, the location line and the send button from static state in GlobalParams and
 * BeidouBoxParams. The msgType picked on the send-to panel decides the route, and an emoji pager,
 * a quick-reply panel and a map chooser popup feed the editor or open a message's coordinates in a
 * map app.
 */
package com.drasalor.tdwt.activity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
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
import com.drasalor.tdwt.util.AssetUtil;
import com.drasalor.tdwt.util.BeidouMessageBuilder;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.CoordinateConverter;
import com.drasalor.tdwt.util.CoordinateFormatter;
import com.drasalor.tdwt.util.PhoneUtils;
import com.drasalor.tdwt.util.SpUtils;
import com.drasalor.tdwt.util.TimeUtils;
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
import com.drasalor.tdwt.view.ChooseMapPopupWindow;
import com.drasalor.tdwt.websocket.WebSocketManage;
import com.drasalor.tdwt.helper.KeyboardListenerHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.osmdroid.util.GeoPoint;

/**
 * Serves as the list adapter's listener for resend and map actions and as the popup's handler for
 * the chosen map app, so resendMessage, showMapChooser and sendMsg are entered from list rows and
 * the popup rather than from this class.
 */
public class SendPublicNetworkActivity extends BaseActivity implements MessageRecyclerViewAdapter.MessageActionListener, ChooseMapPopupWindow.SendMsgHandler {


    /**
     * The views of the composer, the three panels, the emoji pager and the target summary
     * (checkImg and the three check_ text views), each filled by ButterKnife.bind in readExtras.
     */
    @BindView(R.id.send_to_tv)
    TextView sendToTv;
    @BindView(R.id.send_to_layout)
    LinearLayout sendToLayout;
    @BindView(R.id.carry_location_tv)
    TextView carryLocationTv;
    @BindView(R.id.carry_loaction_layout)
    LinearLayout carryLoactionLayout;
    @BindView(R.id.fast_content_tv)
    TextView fastContentTv;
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
    @BindView(R.id.emjoy_img)
    ImageView emjoyImg;
    @BindView(R.id.location_tv)
    TextView locationTv;
    @BindView(R.id.location_check_img)
    ImageView locationCheckImg;
    @BindView(R.id.receive_address_edit)
    EditText receiveAddressEdit;
    @BindView(R.id.sned_message_btn)
    Button snedMessageBtn;
    @BindView(R.id.last_input_content_tv)
    TextView lastInputContentTv;
    @BindView(R.id.emoji_layout)
    LinearLayout emojiLayout;
    @BindView(R.id.dot_layout)
    LinearLayout dotLayout;
    @BindView(R.id.emoji_expression_vp)
    ViewPager emojiExpressionVp;
    @BindView(R.id.check_img)
    ImageView checkImg;
    @BindView(R.id.check_name_tv)
    TextView checkNameTv;
    @BindView(R.id.check_title_tv)
    TextView checkTitleTv;
    @BindView(R.id.check_details_tv)
    TextView checkDetailsTv;
    /**
     * Created on the first showMapChooser call and then reused with new coordinates; sendMsg hides
     * it and drops the reference, and onDestroy dismisses whatever is still held.
     */
    private ChooseMapPopupWindow mapPopupWindow;

    @BindView(R.id.message_recyclerView)
    RecyclerView messageRecyclerView;

    @BindView(R.id.news_unread_tv)
    TextView newsUnreadTv;


    private MessageRecyclerViewAdapter messageAdapter;
    /**
     * The same list object is cleared and refilled by initClipboard and handed to the adapter on
     * each reload; only initLoadingDialog assigns it.
     */
    private List<UserMessage> messageList;

    /**
     * Trimmed text of the address field, refreshed on each edit and again at the start of a send;
     * it filters the conversation and is compared against numbers in onMessageStatusChanged and
     * onNewMessage.
     */
    private String receiveAddress;
    /**
     * Keeps the loop in startRefreshThread going, and also guards that method against starting a
     * second loop.
     */
    private boolean running = false;
    /**
     * These three flags choose which bottom panel is open; the panel handlers set one and clear
     * the others, then call updateSendTargetViews to redraw.
     */
    private boolean sendToChecked = true;
    private boolean carryLocationChecked = false;
    private boolean fastContentChecked = false;
    /**
     * Mirrors whether emojiLayout is visible; showing the keyboard or opening any panel tab sets
     * it back to false.
     */
    private boolean emojiShown = false;
    /**
     * Starts true and selects the 58-byte budget instead of 68 in updateTextCounter and in both
     * send checks; refreshStatus forces it false whenever either coordinate is zero.
     */
    private boolean locationChecked = true;
    /**
     * One GridView per page of emojiPages, in the same order, so pager page i and dot i both stand
     * for emojiPages.get(i).
     */
    private List<GridView> gridViews = new ArrayList<GridView>();
    private List<List<Emoji>> emojiPages = new ArrayList<>();

    /**
     * Ends up holding the adapter of the last page built; each page's grid keeps its own adapter.
     */
    private EmojiAdapter emojiGridAdapter;

    /**
     * Target picked on the send-to panel; initListeners starts it at MSG_SMS, and its value drives
     * both the route in onClick and the builder choice in sendSmsMessage.
     */
    private MsgType msgType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_send_public_network;
    }

    @Override
    public void readExtras(Bundle bundle) {
        // The view fields and the @OnClick handler are unbound until this call, so it has to come
        // before any code here that touches a view.
        ButterKnife.bind(this);

    }

    @Override
    public Presenter getPresenter() {
        // No presenter: the screen works directly with the DAOs, the managers and the static
        // parameter classes.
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

        // Every change to the address refreshes receiveAddress and reloads the conversation, so
        // typing a number digit by digit queries the DAO once per change.
        receiveAddressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                receiveAddress = receiveAddressEdit.getText().toString().trim();
                initClipboard();
            }
        });


        // Recomputes the remaining-characters label after each change, including the setText("")
        // that clears the editor after a send.
        sendMessageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateTextCounter();
            }

        });


        // Showing the soft keyboard closes all three panels and the emoji grid, so the keyboard
        // and a panel do not overlap.
        KeyboardListenerHelper.setListener(getActivity(), new KeyboardListenerHelper.KeyboardStateListener() {
            @Override
            public void onKeyboardShow(int keyboardSize) {
                sendToChecked = false;
                carryLocationChecked = false;
                fastContentChecked = false;
                updateSendTargetViews();

                if (emojiShown) {
                    emojiShown = false;
                    emojiLayout.setVisibility(View.GONE);
                    emjoyImg.setImageResource(R.mipmap.emjoy_uncheck_icon);
                }
            }

            @Override
            public void onKeyboardHide(int keyboardSize) {

            }
        });

    }

    @Override
    protected void initListeners() {

        // The loop posts its ticks to the main-thread handler, so the first refreshStatus runs
        // only once the main thread is free, after this setup has finished.
        startRefreshThread();


        msgType = MsgType.MSG_SMS;

        // Has to run before the address is filled in below: when the watcher from initData is
        // attached, setText fires it, and initClipboard then uses the messageList and
        // messageAdapter created here.
        initLoadingDialog();

        // The number saved by the last sendSmsMessage or sendSocketMessage call is put back into
        // the address field for this visit.
        String sendTo = SpUtils.getString("last_send_sms_message_number");

        if (!TextUtils.isEmpty(sendTo)) {
            receiveAddressEdit.setText(sendTo);
        }

        // Sets the label for the starting state; with location on and an empty editor it reads (58
        // - 0) / 2 = 29 characters.
        updateTextCounter();



        // The emoji pages are built once per activity and reused each time the emoji button shows
        // them.
        loadEmojis();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loop checks this flag after each one-second sleep, so the worker thread ends within
        // about a second of destruction.
        running = false;
        if(mapPopupWindow!=null){
            mapPopupWindow.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 22, the return from location settings, is handled whatever the result code;
        // requests 2 and 3 only on RESULT_OK.
        if (resultCode == RESULT_OK || requestCode == 22) {
            switch (requestCode) {
                case 2: {
                    // Request 2 copies the boxResult extra into the address field, and the field's
                    // watcher then reloads the conversation for it.
                    String result = data.getStringExtra("boxResult");

                    receiveAddressEdit.setText(result);
                    break;
                }
                case 3: {
                    if (data!=null) {
                        Uri uri = data.getData();

                        // The returned array is read as name at index 0 and number at index 1, and
                        // the number is reduced to its digits by PhoneUtils.extractDigits.
                        String cons[] = ClickUtils.getContactInfo(uri,getActivity());

                        if (cons!=null) {
                            String name = cons[0];
                            String phoneNum = PhoneUtils.extractDigits(cons[1]);

                            // A result other than 11 digits only raises a toast; the digits are
                            // still written to the field, and the send methods check the number
                            // again with isPhoneNumber.
                            if(phoneNum.length()!=11){
                                showMessage("手机号码格式不对");
                            }

                            receiveAddressEdit.setText(phoneNum);
                        }
                    }
                    break;
                }
                case 22:

                    // After the user comes back from settings, the location setup in MainApp runs
                    // and the GPS warning dialog is closed, whether or not GPS was switched on.
                    MainApp.getInstance().initAmap();
                    dismissWarnDialog();

                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Creates the shared message list and its adapter and attaches them with a vertical layout
     * whose stackFromEnd starts a short conversation at the bottom of the view.
     */
    private void initLoadingDialog() {
        messageList = new ArrayList<>();
        messageAdapter = new MessageRecyclerViewAdapter(getActivity(),messageList,this);

        messageRecyclerView.setAdapter(messageAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setStackFromEnd(true);


        messageRecyclerView.setLayoutManager(layoutManager);

        messageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each scroll state change saves the top row, so restoreScrollPosition later
                // returns to the last place the user scrolled to.
                saveScrollPosition();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }


    /**
     * Reloads the conversation for receiveAddress: the DAO's rows are filtered again so incoming
     * rows must come from that number and outgoing rows must go to it. Rows with a null number
     * field, or with an ioType that is neither IN nor OUT, are dropped.
     */
    private void initClipboard() {
        messageList.clear();

        List<UserMessage> messages = UserMessageDao.getInstance().getTargetUserMessagesByToWho(receiveAddress);

        // When the address matches a stored contact, the contact is updated through the DAO and
        // GlobalParams.unReadNewsNum is recomputed, which refreshStatus shows on its next tick.
        BoxContact contact = BoxContactDao.getInstance().getBoxContactByBoxId(receiveAddress);

        if (contact!=null) {
            BoxContactDao.getInstance().updateContactFromBoxId(contact);
            GlobalParams.unReadNewsNum = BoxContactDao.getInstance().getUnReadNum();
        }

        for (UserMessage message : messages) {
            if (message.getIoType() == IOType.IN) {
                if (message.getFromNumber()!=null&&message.getFromNumber().equals(receiveAddress)) {
                    messageList.add(message);
                }
            } else if (message.getIoType() == IOType.OUT) {
                if (message.getToWho()!=null&&message.getToWho().equals(receiveAddress)) {
                    messageList.add(message);
                }
            }
        }

        showMessages(messageList);

    }


    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so it belongs to the main looper and refreshStatus runs on the UI thread even though the
     * ticks come from a worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    refreshStatus();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Adapter position of the first visible child and its top edge in pixels (zero or negative
     * when it is partly scrolled off), both written by saveScrollPosition.
     */
    private int scrollPosition = 0;
    private int scrollOffset = 0;

    /**
     * True until the first resend through the terminal; after that each reload restores the saved
     * position instead of jumping to the last row, and nothing in this class sets it back to true.
     */
    private boolean scrollToBottom = true;


    private void showMessages(final List<UserMessage> messages) {

        // runOnUiThread lets initClipboard be called from any callback thread; when already on the
        // UI thread the runnable runs at once.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (messages != null) {
                    messageAdapter.setMessages(messages);
                    if (scrollToBottom) {
                        messageRecyclerView.scrollToPosition(messages.size() - 1);
                    } else {
                        restoreScrollPosition();
                    }

                }
            }
        });
    }


    private void saveScrollPosition() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) messageRecyclerView.getLayoutManager();
        // getChildAt(0) is the first laid-out child, not necessarily adapter position 0; with no
        // children nothing is saved and the previous values stay.
        View topView = layoutManager.getChildAt(0);
        if (topView != null) {
            scrollOffset = topView.getTop();
            scrollPosition = layoutManager.getPosition(topView);
        }
    }

    private void restoreScrollPosition() {
        // scrollToPositionWithOffset puts the saved row back at its saved offset; row 7 saved with
        // top -40 returns with 40 pixels hidden above the list.
        if (messageRecyclerView.getLayoutManager() != null && scrollPosition >= 0) {
            ((LinearLayoutManager) messageRecyclerView.getLayoutManager()).scrollToPositionWithOffset(scrollPosition, scrollOffset);
        }
    }




    /**
     * Reads the emoji list from the EmojiExpression.json asset with Gson, cuts it into pages of 20
     * and builds one grid per page.
     */
    private void loadEmojis() {
        String s = AssetUtil.readAssetFile(getActivity(), "EmojiExpression.json");
        List<Emoji> emojis = new Gson().fromJson(s, new TypeToken<List<Emoji>>() {
        }.getType());

        emojiPages = splitIntoPages(emojis, 20);

        buildEmojiViews(emojiPages.size());
    }


    /**
     * count must equal emojiPages.size(), because page i is read with get(i); the grids are
     * inflated without a parent and handed to the pager adapter as a list.
     */
    private void buildEmojiViews(int count) {
        gridViews.clear();

        for (int i = 0; i < count; i++) {
            GridView gridView = (GridView) getLayoutInflater().inflate(R.layout.gridview_emoji, null);
            final List<Emoji> curEmojis = emojiPages.get(i);
            emojiGridAdapter = new EmojiAdapter(getLayoutInflater(),
                    curEmojis);
            gridView.setAdapter(emojiGridAdapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                        long id) {
                    // the cell after the last emoji acts as the delete key
                    if (position == curEmojis.size()) {
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_DEL);
                        sendMessageEdit.dispatchKeyEvent(event);
                    } else {
                        // append adds the emoji at the end of the text rather than at the cursor,
                        // and it fires the editor's watcher, so the counter updates.
                        sendMessageEdit.append(curEmojis.get(position).getEmoji());
                    }
                }
            });
            //添加到grideView数组中存起来，后面用来展示表情。
            //gridView是表情内容，操作切page要根据gridView_list来做
            gridViews.add(gridView);
        }
        emojiExpressionVp.setAdapter(new EmojiPageAdapter(gridViews));
        buildPageDots(gridViews);
    }


    /**
     * ViewPage中GridView的内容
     *
     * @param gridView_list
     */
    private void buildPageDots(List<GridView> gridView_list) {

        // Clearing first keeps dot i in step with page i when the views are rebuilt.
        dotLayout.removeAllViews();
        for (int i = 0; i < gridView_list.size(); i++) {
            ImageView point = new ImageView(getActivity());
            if (i == 0) {
                point.setImageResource(R.drawable.shape_dot_select);
            } else {
                point.setImageResource(R.drawable.shape_dot_nomal);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ClickUtils.dp2px(getActivity(), 8), ClickUtils.dp2px(getActivity(), 8));
            // The 20 left margin is in raw pixels, while the 8 dp dot size is converted through
            // ClickUtils.dp2px.
            lp.setMargins(20, 0, 0, 0);
            dotLayout.addView(point, lp);
        }

        // With one page or none there is nothing to page through, so the dot row is hidden.
        if (dotLayout.getChildCount() <= 1) {
            dotLayout.setVisibility(View.GONE);
        } else {
            dotLayout.setVisibility(View.VISIBLE);
        }


        // Keeps up to 6 pages on each side of the current one alive, so paging back and forth does
        // not rebuild the grids.
        emojiExpressionVp.setOffscreenPageLimit(6);
        emojiExpressionVp.setCurrentItem(0);
        emojiExpressionVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Sets every other dot to the normal shape and then the selected one; this relies
                // on buildPageDots having added exactly one dot per grid, so getChildAt(position)
                // exists.
                for (int i = 0; i < dotLayout.getChildCount(); i++) {
                    if (i != position) {
                        ImageView point = (ImageView) dotLayout.getChildAt(i);
                        point.setImageResource(R.drawable.shape_dot_nomal);
                    }
                }
                ImageView imageView = (ImageView) dotLayout.getChildAt(position);
                imageView.setImageResource(R.drawable.shape_dot_select);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    /**
     * 把表情数据集合分成每pageSize一组进行分割...
     *
     * @param list     被分割的表情数据集合
     * @param pageSize 每组表情的数量
     * @return 分组后的表情集合
     */
    public static List<List<Emoji>> splitIntoPages(List<Emoji> list, int pageSize) {

        // Pages are subList views of the input, not copies, so they reflect later changes to it.
        // With 45 emojis and pageSize 20 the loop takes [0,20), [20,40) and [40,45) and returns
        // three pages, and an empty input returns no pages.
        List<List<Emoji>> listGroup = new ArrayList<List<Emoji>>();
        int listSize = list.size();
        for (int i = 0; i < listSize; i += pageSize) {
            int toIndex = i + pageSize;
            // The last page is clamped to the list end; with 45 items, i = 40 gives toIndex 60,
            // which is cut to 45.
            if (toIndex > list.size()) {
                toIndex = list.size();
            }
            List<Emoji> subList = list.subList(i, toIndex);
            // Reached only when pageSize is 0: subList(i, i) is then empty, and the break stops a
            // loop that would never advance, so the result is empty.
            if (subList.size() == 0) {
                break;
            }
            listGroup.add(subList);
        }
        return listGroup;

    }


    private void updateTextCounter() {

        // The budget is 58 bytes with location and 68 without, and half of the bytes left is shown
        // as characters left, with int division rounding toward zero. With location on, a 10-byte
        // text gives (58 - 10) / 2 = 24, a 13-byte text gives 45 / 2 = 22, and 61 bytes gives (58
        // - 61) / 2 = -1.
        int count  = locationChecked ? 58 : 68;
        String richText = "还可输入<font color='#259FF1'>" + (count - PhoneUtils.byteLength(sendMessageEdit.getText().toString())) / 2 + "</font>个字";
        lastInputContentTv.setText(Html.fromHtml(richText));


    }


    @Override
    @OnClick({R.id.choose_contact_img, R.id.emjoy_img, R.id.sned_message_btn, R.id.send_to_tv, R.id.wechat_layout, R.id.sms_layout, R.id.email_layout,
            R.id.web_layout, R.id.box_layout, R.id.carry_location_tv, R.id.fast_content_tv, R.id.location_check_img, R.id.location_tv, R.id.fast_send_content_tv1, R.id.fast_send_content_tv2, R.id.fast_send_content_tv3})
    public void onClick(View v) {
        super.onClick(v);
        // Clicks that ClickUtils.isFastClick(300) flags are dropped before the switch, send clicks
        // included.
        if (!ClickUtils.isFastClick(300)) {
            switch (v.getId()) {
                // The five target layouts only set msgType and redraw the summary on the send-to
                // panel; nothing is sent until the send button or a quick reply is tapped.
                case R.id.web_layout:
                    msgType = MsgType.MSG_WEB;
                    sendToTv.setText(R.string.send_to_web);
                    checkImg.setImageResource(R.mipmap.web_check_icon);
                    checkNameTv.setText(R.string.send_to_web);
                    checkTitleTv.setText(R.string.send_to_web_title);
                    checkDetailsTv.setText(R.string.send_to_web_detail);
                    break;
                case R.id.wechat_layout:
                    msgType = MsgType.MSG_WECHAT;
                    sendToTv.setText(R.string.send_to_wechat);
                    checkImg.setImageResource(R.mipmap.wechat_check_icon);
                    checkNameTv.setText(R.string.send_to_wechat);
                    checkTitleTv.setText(R.string.send_to_wechat_title);
                    checkDetailsTv.setText(R.string.send_to_wechat_detail);
                    break;
                case R.id.box_layout:
                    msgType = MsgType.MSG_USER_TERMINAL;

                    sendToTv.setText(R.string.send_to_box);
                    checkImg.setImageResource(R.mipmap.box_check_icon);
                    checkNameTv.setText(R.string.send_to_box);
                    checkTitleTv.setText(R.string.send_to_box_title);
                    checkDetailsTv.setText(R.string.send_to_box_detail);
                    break;
                case R.id.email_layout:
                    msgType = MsgType.MSG_USER_EMAIL;
                    sendToTv.setText(R.string.send_to_email);
                    checkImg.setImageResource(R.mipmap.email_check_icon);
                    checkNameTv.setText(R.string.send_to_email);
                    checkTitleTv.setText(R.string.send_to_email_title);
                    checkDetailsTv.setText(R.string.send_to_email_detail);
                    break;
                case R.id.sms_layout:
                    msgType = MsgType.MSG_SMS;

                    sendToTv.setText(R.string.send_to_sms);
                    checkImg.setImageResource(R.mipmap.sms_check_icon);
                    checkNameTv.setText(R.string.send_to_sms);
                    checkTitleTv.setText(R.string.send_to_sms_title);
                    checkDetailsTv.setText(R.string.send_to_sms_detail);

                    break;
                // Each of the three panel tabs toggles its own flag, clears the other two, closes
                // the emoji grid and hides the keyboard, so at most one of the panel, the grid and
                // the keyboard is left open.
                case R.id.send_to_tv:

                    sendToChecked = !sendToChecked;
                    carryLocationChecked = false;
                    fastContentChecked = false;
                    updateSendTargetViews();
                    if (emojiShown) {
                        emojiShown = false;
                        emojiLayout.setVisibility(View.GONE);
                        emjoyImg.setImageResource(R.mipmap.emjoy_uncheck_icon);
                    }
                    hideInputKeybord(sendMessageEdit);
                    break;
                case R.id.carry_location_tv:

                    carryLocationChecked = !carryLocationChecked;
                    fastContentChecked = false;
                    sendToChecked = false;
                    updateSendTargetViews();
                    if (emojiShown) {
                        emojiShown = false;
                        emojiLayout.setVisibility(View.GONE);
                        emjoyImg.setImageResource(R.mipmap.emjoy_uncheck_icon);
                    }

                    hideInputKeybord(sendMessageEdit);

                    break;
                case R.id.fast_content_tv:
                    fastContentChecked = !fastContentChecked;
                    carryLocationChecked = false;
                    sendToChecked = false;
                    updateSendTargetViews();
                    if (emojiShown) {
                        emojiShown = false;
                        emojiLayout.setVisibility(View.GONE);
                        emjoyImg.setImageResource(R.mipmap.emjoy_uncheck_icon);
                    }


                    hideInputKeybord(sendMessageEdit);
                    break;
                case R.id.emjoy_img:

                    // The emoji button toggles the grid on its own flag but still closes every
                    // panel and the keyboard.
                    emojiShown = !emojiShown;
                    emojiLayout.setVisibility(emojiShown ? View.VISIBLE : View.GONE);
                    emjoyImg.setImageResource(emojiShown ? R.mipmap.emjoy_check_icon : R.mipmap.emjoy_uncheck_icon);
                    hideInputKeybord(sendMessageEdit);

                    sendToChecked = false;
                    carryLocationChecked = false;
                    fastContentChecked = false;
                    updateSendTargetViews();

                    break;
                // The label and the icon both toggle location. The flag flips right after
                // checkPermissions returns, whatever the permission outcome, and the counter is
                // recomputed for the new budget; refreshStatus switches it off again on its next
                // tick if there is no position fix.
                case R.id.location_tv:
                    checkPermissions();
                    locationChecked = !locationChecked;

                    locationCheckImg.setImageResource(locationChecked ? R.mipmap.cheack_location_icon : R.mipmap.uncheck_location_icon);

                    updateTextCounter();

                    break;

                case R.id.location_check_img:

                    checkPermissions();

                    locationChecked = !locationChecked;

                    locationCheckImg.setImageResource(locationChecked ? R.mipmap.cheack_location_icon : R.mipmap.uncheck_location_icon);

                    updateTextCounter();

                    break;
                case R.id.choose_contact_img: {
                    // Opens the system phone picker; the chosen row comes back to onActivityResult
                    // as request 3.
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(intent, 3);
                    break;
                }

                case R.id.warn_cancel_btn:
                    dismissWarnDialog();
                    break;
                case R.id.sned_message_btn:

                    String content = sendMessageEdit.getText().toString().trim();


                    // The socket is used only when the network is available and the target is not
                    // SMS; every other case goes to sendSmsMessage, which needs the terminal. A
                    // web target with no network therefore goes to sendSmsMessage and is built
                    // with the builder for the web type's value.
                    if (ClickUtils.isNetworkAvailable()
                            && msgType.getValue()!=MsgType.MSG_SMS.getValue()) {
                        sendSocketMessage(content);
                    } else {

                        sendSmsMessage(content);
                    }

                    break;

                case R.id.fast_send_content_tv1:

                    if (ClickUtils.isNetworkAvailable()
                            && msgType.getValue()!=MsgType.MSG_SMS.getValue()) {
                        sendSocketMessage(fastSendContentTv1.getText().toString().trim());
                    } else {

                        sendSmsMessage(fastSendContentTv1.getText().toString().trim());
                    }

                    // The quick-reply panel is open when one of its items is tapped, so toggling
                    // the flag closes it after the send.
                    fastContentChecked = !fastContentChecked;
                    carryLocationChecked = false;
                    updateSendTargetViews();

                    break;
                case R.id.fast_send_content_tv2:


                    if (ClickUtils.isNetworkAvailable() && msgType.getValue()!=MsgType.MSG_SMS.getValue()) {
                        sendSocketMessage(fastSendContentTv2.getText().toString().trim());
                    } else {

                        sendSmsMessage(fastSendContentTv2.getText().toString().trim());
                    }
                    fastContentChecked = !fastContentChecked;
                    carryLocationChecked = false;
                    updateSendTargetViews();


                    break;
                case R.id.fast_send_content_tv3:

                    if (ClickUtils.isNetworkAvailable() && msgType.getValue()!=MsgType.MSG_SMS.getValue()) {
                        sendSocketMessage(fastSendContentTv3.getText().toString().trim());
                    } else {

                        sendSmsMessage(fastSendContentTv3.getText().toString().trim());
                    }
                    fastContentChecked = !fastContentChecked;
                    carryLocationChecked = false;
                    updateSendTargetViews();

                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Each panel's visibility and its tab's background and text colour follow one flag, so callers
     * set all the flags first and then call this once.
     */
    private void updateSendTargetViews() {
        carryLoactionLayout.setVisibility(carryLocationChecked ? View.VISIBLE : View.GONE);
        carryLocationTv.setBackgroundResource(carryLocationChecked ? R.drawable.background_shape_blue_situation : R.drawable.background_shape_lightgray_situition);
        carryLocationTv.setTextColor(carryLocationChecked ? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorTextGray));

        fastSendContentLayout.setVisibility(fastContentChecked ? View.VISIBLE : View.GONE);
        fastContentTv.setBackgroundResource(fastContentChecked ? R.drawable.background_shape_blue_situation : R.drawable.background_shape_lightgray_situition);
        fastContentTv.setTextColor(fastContentChecked ? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorTextGray));

        sendToLayout.setVisibility(sendToChecked?View.VISIBLE:View.GONE);
        sendToTv.setBackgroundResource(sendToChecked?R.drawable.background_shape_blue_situation:R.drawable.background_shape_lightgray_situition);
        sendToTv.setTextColor(sendToChecked?getResources().getColor(R.color.white):getResources().getColor(R.color.colorTextGray));

    }


    /**
     * The checks run in a fixed order, and each failure returns before anything is stored or sent:
     * login, the 2-unit balance check in checkStarBeanPayment, terminal connection, empty text,
     * byte length, empty number, then invalid number.
     */
    private void sendSmsMessage(String content) {

        if (GlobalParams.user == null) {
            showMessage("请先登录");
            return;
        }

        if (!BeidouManager.getInstance().checkStarBeanPayment(2, false)) {
            showWarnDialog("您的星豆不足，该功能需要2星豆。星豆统计有延迟或有异常可以退出登录，重新登陆后矫正。", new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dismissWarnDialog();
                }
            });
            return;
        }


        if (!BeidouBoxParams.isBoxConnectNormal) {
            // The activity itself is passed as the dialog's click listener, so a tap there runs
            // onClick, whose warn_cancel_btn case closes the dialog.
            showWarnDialog("使用此功能请先连接终端", this);
            return;
        }

        if (content==null||content.equals("")) {
            showMessage("发送内容不能为空");
            return;
        }


        // Uses the same 58/68 budgets as updateTextCounter, but on exact bytes; at 59 bytes with
        // location the label reads (58 - 59) / 2 = 0 while this check already fails.
        if (locationChecked) {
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

        receiveAddress = receiveAddressEdit.getText().toString().trim();
        if(receiveAddress.equals("")){
            showMessage("请输入联系人号码");
            return;
        }

        if(!ClickUtils.isPhoneNumber(receiveAddress)){
            showMessage("请输入合法手机号码");
            return;
        }

        // The outgoing record starts in the Wait status. Its messageType is the prefix text plus
        // the target's name, which resendMessage later turns back into a MsgType through
        // getFromName.
        UserMessage tmp = new UserMessage();
        tmp.setCreatedTime(GeoTimeUtils.formatCalendar(Calendar.getInstance(),null));
        tmp.setFromNumber(BeidouBoxParams.userCardNumber);
        tmp.setMessageType("发送至" + msgType.getName());
        tmp.setContent(content);
        tmp.setIoType(IOType.OUT);
        tmp.setIsRead(true);
        tmp.setDataStatusType(MsgStatus.Wait.str());
        tmp.setSendNumber("424524");
        tmp.setToWho(receiveAddress);

        CardMessageDto message;

        // Position comes from the terminal's GPS values in BeidouBoxParams, and altitude is cut to
        // an int, so 123.9 is stored as "123".
        if (locationChecked) {
            tmp.setLongitude(BeidouBoxParams.gpsLongitude+"");
            tmp.setLatitude(BeidouBoxParams.gpsLatitude+"");
            tmp.setAltitude(String.valueOf((int) BeidouBoxParams.gpsAltitude));

            // The builder is chosen by msgType's numeric value, and values outside 0 to 4 fall
            // back to the forward-message builder. Each branch also logs its own analytics event.
            switch (msgType.getValue()) {
                case 0:
                    message = BeidouMessageBuilder.getInstance().buildMessageWithLocation(tmp);
                    MobclickAgent.onEvent(getActivity(), "message_terminal");
                    break;
                case 1:
                    message = BeidouMessageBuilder.getInstance().buildNoticeWithLocation(tmp);
                    MobclickAgent.onEvent(getActivity(), "message_wechat");
                    break;
                case 2:
                    message = BeidouMessageBuilder.getInstance().buildForwardMessageWithLocation(tmp);
                    MobclickAgent.onEvent(getActivity(), "message_sms");
                    break;
                case 3:
                    message = BeidouMessageBuilder.getInstance().buildAlertWithLocation(tmp);
                    MobclickAgent.onEvent(getActivity(), "message_email");
                    break;
                case 4:
                    message = BeidouMessageBuilder.getInstance().buildReplyMessageWithLocation(tmp);
                    MobclickAgent.onEvent(getActivity(), "messgae_public");
                    break;
                default:
                    message = BeidouMessageBuilder.getInstance().buildForwardMessageWithLocation(tmp);
                    MobclickAgent.onEvent(getActivity(), "message_sms");
                    break;
            }
        } else {

            switch (msgType.getValue()) {
                case 0:
                    message = BeidouMessageBuilder.getInstance().buildMessage(tmp);
                    MobclickAgent.onEvent(getActivity(), "message_terminal");
                    break;
                case 1:
                    message = BeidouMessageBuilder.getInstance().buildNotice(tmp);
                    MobclickAgent.onEvent(getActivity(), "message_wechat");
                    break;
                case 2:
                    message = BeidouMessageBuilder.getInstance().buildForwardMessage(tmp);
                    MobclickAgent.onEvent(getActivity(), "message_sms");
                    break;
                case 3:
                    message = BeidouMessageBuilder.getInstance().buildAlert(tmp);
                    MobclickAgent.onEvent(getActivity(), "message_email");
                    break;
                case 4:
                    message = BeidouMessageBuilder.getInstance().buildReplyMessage(tmp);
                    MobclickAgent.onEvent(getActivity(), "messgae_public");
                    break;
                default:
                    message = BeidouMessageBuilder.getInstance().buildForwardMessage(tmp);
                    MobclickAgent.onEvent(getActivity(), "message_sms");
                    break;
            }
        }


        // SdkConfig.mode 1 passes the whole DTO to sendCardMessage; any other mode passes only its
        // card number and content to encodeCommand, with "1" as the middle argument.
        if (SdkConfig.mode == 1) {
            BeidouManager.getInstance().sendCardMessage(message);
        } else {
            BeidouManager.getInstance().encodeCommand(message.getToCardNumber(), "1", message.getContent());
        }

        // After sending, a failure check is scheduled, the contact cache is updated, and the saved
        // record becomes BeidouBoxParams.lastMsg; the number is then kept in SpUtils for the next
        // visit.
        BeidouManager.getInstance().scheduleFailCheck();

        BoxContactDao.getInstance().cacheFromBoxId(receiveAddress, content, true);

        BeidouBoxParams.lastMsg = UserMessageDao.getInstance().saveUserMessage(tmp);

        SpUtils.put(getActivity(), "last_send_sms_message_number", receiveAddress);

        // Clearing the editor fires its watcher and resets the label. The wait timer starts next,
        // and refreshStatus keeps the offline send button disabled while
        // BeidouBoxParams.sentWaitSec is above zero.
        sendMessageEdit.setText("");
        hideSoftInput();

        MainApp.getInstance().startNewSentWaitSecTimer();

        initClipboard();



    }


    /**
     * Network counterpart of sendSmsMessage with the same text and number checks. It refuses the
     * SMS target, checks the balance only for the terminal target, and needs no terminal
     * connection; it schedules no failure check and starts no wait timer.
     */
    public void sendSocketMessage(String content) {

        if (GlobalParams.user ==
                null) {
            showMessage("请先登录");
            return;
        }

        // SMS cannot go over the network, so this path stops with a dialog and leaves the route
        // change to the user.
        if(msgType.getValue() == MsgType.MSG_SMS.getValue()){
            showWarnDialog("公网不可以发短信，请连接北斗设备。", new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dismissWarnDialog();
                }
            });
            return;
        }

        if (msgType.getValue() == MsgType.MSG_USER_TERMINAL.getValue()) {



            if (!BeidouManager.getInstance().checkStarBeanPayment(1, false)) {
                showWarnDialog("您的星豆不足，该功能需要2星豆。星豆统计有延迟或有异常可以退出登录，重新登陆后矫正。", new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dismissWarnDialog();
                    }
                });
                return;
            }
        }


        if (content==null||content.equals("")) {
            showMessage("发送内容不能为空");
            return;
        }


        if (locationChecked) {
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

        receiveAddress = receiveAddressEdit.getText().toString().trim();
        if(receiveAddress.equals("")){
            showMessage("请输入联系人号码");
            return;
        }

        if(!ClickUtils.isPhoneNumber(receiveAddress)){
            showMessage("请输入合法手机号码");
            return;
        }


        // tmpId comes from MainApp's message serial and is put into both the frame and the stored
        // record, so a later result can be tied to this row.
        String tmpId = String.valueOf(MainApp.getInstance().getWebSocketMsgSerial());
        WebSocketSendMessage webSocketSendMessage = new WebSocketSendMessage();
        webSocketSendMessage.setTmpId(tmpId);
        webSocketSendMessage.setContent(content);
        webSocketSendMessage.setMsgType(msgType.getValue());
        webSocketSendMessage.setToAddr(receiveAddress);
        // Position here comes from GlobalParams rather than BeidouBoxParams, with the time taken
        // from TimeUtils.getTimestamp and parsed as a long.
        if (locationChecked) {
            Position position = new Position();
            position.setLongitude(GlobalParams.gpsLongitude);
            position.setLatitude(GlobalParams.gpsLatitude);
            position.setAltitude(GlobalParams.gpsAltitude);
            position.setTime(Long.parseLong(TimeUtils.getTimestamp()));

            webSocketSendMessage.setPosition(position);

        }

        // The message is wrapped in a protocol object of type 3, and Gson serializes the wrapper,
        // so the socket sends one JSON string.
        WebSocketProtocol webSocketProtocol = new WebSocketProtocol();
        webSocketProtocol.setType(3);
        webSocketProtocol.setContent(webSocketSendMessage);

        String sendMsg = new Gson().toJson(webSocketProtocol);


        UserMessage tmp = new UserMessage();
        tmp.setCreatedTime(GeoTimeUtils.formatCalendar(Calendar.getInstance(),null));
        tmp.setFromNumber(BeidouBoxParams.userCardNumber);
        tmp.setMessageType("发送至" + msgType.getName());
        tmp.setContent(content);
        tmp.setIoType(IOType.OUT);
        tmp.setIsRead(true);
        // Stored as Sent at once, unlike the Wait status used on the terminal path.
        tmp.setDataStatusType(MsgStatus.Sent.str());
        tmp.setSendNumber("424524");
        tmp.setToWho(receiveAddress);
        tmp.setTmpId(tmpId);

        BoxContactDao.getInstance().cacheFromBoxId(receiveAddress, content, true);

        BeidouBoxParams.lastMsg = UserMessageDao.getInstance().saveUserMessage(tmp);

        // Sent once lastMsg holds the record: the type-4 result is matched against lastMsg's tmpId.
        WebSocketManage.getInstance().send(sendMsg);

        SpUtils.put(getActivity(), "last_send_sms_message_number", receiveAddress);

        sendMessageEdit.setText("");
        hideSoftInput();

        initClipboard();



    }


    /**
     * Called from a list row and works on the stored record itself, updating it in place rather
     * than saving a new row. With network it goes out as a new type-3 frame; without network it
     * goes through the terminal after the same connection, signal and wait gates that
     * refreshStatus applies to the send button.
     */
    @Override
    public void resendMessage(View view,UserMessage message) {
        if (ClickUtils.isNetworkAvailable()) {

            String tmpId = String.valueOf(MainApp.getInstance().getWebSocketMsgSerial());
            String toWho = message.getToWho();
            WebSocketSendMessage webSocketSendMessage = new WebSocketSendMessage();
            webSocketSendMessage.setTmpId(tmpId);
            webSocketSendMessage.setContent(message.getContent());
            // The target type comes from the stored messageType text through MsgType.getFromName,
            // not from the current msgType selection.
            webSocketSendMessage.setMsgType(MsgType.getFromName(message.getMessageType()).getValue());
            webSocketSendMessage.setToAddr(toWho);

            // Position is attached when either coordinate is present, but all three strings are
            // parsed as decimals; a null altitude makes the parse throw.
            if (message.getLongitude() != null || message.getLatitude() != null) {
                Position position = new Position();
                position.setLongitude(Double.parseDouble(message.getLongitude()));
                position.setLatitude(Double.parseDouble(message.getLatitude()));
                position.setAltitude(Double.parseDouble(message.getAltitude()));
                position.setTime(Long.parseLong(TimeUtils.getTimestamp()));
                webSocketSendMessage.setPosition(position);
            }


            WebSocketProtocol webSocketProtocol = new WebSocketProtocol();
            webSocketProtocol.setType(3);
            webSocketProtocol.setContent(webSocketSendMessage);

            String sendMsg = new Gson().toJson(webSocketProtocol);

            BoxContactDao.getInstance().cacheFromBoxId(receiveAddress, message.getContent(), true);

            // The record takes the new tmpId, so the type-4 result of this send is matched to it.
            message.setTmpId(tmpId);
            UserMessageDao.getInstance().updateUserMessage(message);

            BeidouBoxParams.lastMsg = message;

            WebSocketManage.getInstance().send(sendMsg);


        } else {

            if (!BeidouBoxParams.isBoxConnectNormal) {
                showMessage("使用此功能请先连接终端");
                return;
            }

            // Counts how many of the ten beidouSignal fields equal 4, and one is enough. If only
            // beidouSignal3 and beidouSignal7 are 4 the count is 2 and the resend goes on; if none
            // is 4 it stops with a toast.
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


            if (signalCount < 1) {
                MainApp.getInstance().showMsg("信号不好，请移动终端位置");

                return;
            } else {
                // Even with signal, a running wait (sentWaitSec above zero) blocks the resend, and
                // the toast shows the seconds left.
                if (BeidouBoxParams.sentWaitSec > 0) {
                    MainApp.getInstance().showMsg("请等待" + BeidouBoxParams.sentWaitSec + "s后再发送");
                    return;
                }
            }

            CardMessageDto cardMessageDto;

            // From now on reloads restore the saved scroll position, so the list stays where the
            // user tapped resend.
            scrollToBottom = false;

            // The record goes back to Wait before it is rebuilt and sent, and the update further
            // down writes that status to the stored row.
            message.setDataStatusType(MsgStatus.Wait.str());
            String toWho = message.getToWho();
            MsgType storedType = MsgType.getFromName(message.getMessageType());

            // The location builders are used when either coordinate is present. Only that branch
            // maps value 5 to buildShortMessageWithLocation; value 5 without location falls to the
            // forward-message default.
            if (message.getLongitude() == null && message.getLatitude() == null) {
                // The builder is chosen from the message's stored type through
                // MsgType.getFromName, as on the network path.
                switch (storedType.getValue()) {
                    case 0:
                        cardMessageDto = BeidouMessageBuilder.getInstance().buildMessage(message);
                        break;
                    case 1:
                        cardMessageDto = BeidouMessageBuilder.getInstance().buildNotice(message);
                        break;
                    case 2:
                        cardMessageDto = BeidouMessageBuilder.getInstance().buildForwardMessage(message);
                        break;
                    case 3:
                        cardMessageDto = BeidouMessageBuilder.getInstance().buildAlert(message);
                        break;
                    case 4:
                        cardMessageDto = BeidouMessageBuilder.getInstance().buildReplyMessage(message);
                        break;

                    default:
                        cardMessageDto = BeidouMessageBuilder.getInstance().buildForwardMessage(message);
                        break;
                }
            } else {
                switch (storedType.getValue()) {
                    case 0:
                        cardMessageDto = BeidouMessageBuilder.getInstance().buildMessageWithLocation(message);
                        break;
                    case 1:
                        cardMessageDto = BeidouMessageBuilder.getInstance().buildNoticeWithLocation(message);
                        break;
                    case 2:
                        cardMessageDto = BeidouMessageBuilder.getInstance().buildForwardMessageWithLocation(message);
                        break;
                    case 3:
                        cardMessageDto = BeidouMessageBuilder.getInstance().buildAlertWithLocation(message);
                        break;
                    case 4:
                        cardMessageDto = BeidouMessageBuilder.getInstance().buildReplyMessageWithLocation(message);
                        break;
                    case 5:
                        cardMessageDto = BeidouMessageBuilder.getInstance().buildShortMessageWithLocation(message);
                        break;

                    default:
                        cardMessageDto = BeidouMessageBuilder.getInstance().buildForwardMessageWithLocation(message);
                        break;
                }
            }


            // Same mode switch as in sendSmsMessage; the DTO built above from the stored record is
            // what goes out.
            if (SdkConfig.mode == 1) {
                BeidouManager.getInstance().sendCardMessage(cardMessageDto);
            } else {
                BeidouManager.getInstance().encodeCommand(cardMessageDto.getToCardNumber(), "1", cardMessageDto.getContent());
            }


            BoxContactDao.getInstance().cacheFromBoxId(toWho, message.getContent(), true);

            UserMessageDao.getInstance().updateUserMessage(message);

            BeidouBoxParams.lastMsg = message;


            BeidouManager.getInstance().scheduleFailCheck();

            hideSoftInput();

            MainApp.getInstance().startNewSentWaitSecTimer();

            initClipboard();
        }

    }


    @Override
    public void showMapChooser(View view, String longitude, String latitude) {

        // The first call creates the popup with this activity as its handler, and later calls
        // reuse it with the new coordinates until sendMsg drops it.
        if(mapPopupWindow == null){
            mapPopupWindow = new ChooseMapPopupWindow(this, longitude, latitude, this);
        } else {
            mapPopupWindow.setLonLat(longitude, latitude);
        }

        mapPopupWindow.show();

    }


    @Override
    public void sendMsg(String uri, String longitude, String latitude) {
        // Both strings are parsed with Double.parseDouble, so a non-numeric coordinate throws here
        // before any intent is built.
        double lng = Double.parseDouble(longitude);
        double lat = Double.parseDouble(latitude);

        GeoPoint point = new GeoPoint(lat,lng);

        Intent i = new Intent();
        // Each of the three named keys limits the intent to one map app's package, and the third
        // first converts the point with CoordinateConverter.convertGeoPoint(point, 1). Any other
        // key, including "othermap:", leaves the package unset, so any app that handles geo URIs
        // can take it.
        switch (uri) {
            case "baidu":
                i.setPackage("com.baidu.BaiduMap");
                break;
            case "gaode":
                i.setPackage("com.autonavi.minimap");
                break;
            case "tengxun":
                point = CoordinateConverter.convertGeoPoint(point, 1);
                i.setPackage("com.tencent.map");
                break;
            case "othermap:":
                break;
            default:
                break;
        }

        // The geo URI puts latitude before longitude, so point.getLatitude() and point.getLongitude() must yield them
        // in that order; %f uses the default locale, so a locale with a comma decimal separator
        // would change the URI text.
        Uri data = Uri.parse(String.format("geo:%f,%f",point.getLatitude(),point.getLongitude()));
        i.setAction(Intent.ACTION_VIEW);
        i.setData(data);
        // startActivity throws ActivityNotFoundException when the chosen package is not installed
        // or nothing handles the URI, and the catch turns that into a toast.
        try {
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "没有找到可用的地图应用", Toast.LENGTH_SHORT).show();
        }

        // The popup is hidden and dropped whether or not a map app opened, so the next
        // showMapChooser builds a new one.
        mapPopupWindow.hide();
        mapPopupWindow = null;
    }

    @Override
    public void onMessageStatusChanged(String number) {
        // Only a status change for the open conversation's number reloads the list.
        if (number.equals(receiveAddress)) {
            initClipboard();
        }
    }



    @Override
    public void onNewMessage(UserMessage message) {
        super.onNewMessage(message);
        // The list is reloaded for every incoming message. The contact cache update and the unread
        // decrement happen only when the message comes from the open conversation, since it is
        // being shown here.
        initClipboard();

        if (message.getFromNumber().equals(receiveAddress)) {
            BoxContactDao.getInstance().cacheFromBoxId(message, true);
            GlobalParams.unReadNewsNum--;
        }
    }


    /**
     * Each tick posts what = 1 to the handler, which runs refreshStatus on the UI thread. An
     * exception in the loop, such as an interrupted sleep, ends it and is only logged.
     */
    private void startRefreshThread() {
        if (!running) {
            running = true;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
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

    /**
     * Runs once a second on the UI thread and redraws the unread badge, the location line and the
     * send button from the shared static state.
     */
    private void refreshStatus() {

        if (GlobalParams.unReadNewsNum > 0) {
            newsUnreadTv.setText("" + GlobalParams.unReadNewsNum);
            newsUnreadTv.setVisibility(View.VISIBLE);
        } else {
            newsUnreadTv.setVisibility(View.GONE);
        }

        // A fix needs both coordinates non-zero; the hemisphere words then follow the sign, so a
        // latitude of -33.9 is labelled south, and the numbers come from
        // CoordinateFormatter.toDegreeMinuteSecond.
        if (BeidouBoxParams.gpsLongitude != 0 && BeidouBoxParams.gpsLatitude != 0) {
            String longitude = CoordinateFormatter.toDegreeMinuteSecond(BeidouBoxParams.gpsLongitude);
            String latitude = CoordinateFormatter.toDegreeMinuteSecond(BeidouBoxParams.gpsLatitude);
            locationTv.setText("发送携带位置：" + (BeidouBoxParams.gpsLatitude > 0 ? "北纬：" : "南纬：") + latitude + "\u3000" + (BeidouBoxParams.gpsLongitude > 0 ? "东经：" : "西经：") + longitude);
        } else {

            // Without a fix, location sending is switched off on every tick, so it cannot stay on
            // until both coordinates are non-zero, and the label goes back to the 68-byte budget.
            locationChecked=false;
            locationCheckImg.setImageResource(R.mipmap.uncheck_location_icon);
            updateTextCounter();

            locationTv.setText("发送携带位置：未知位置");
        }


        // With network the button is always enabled, since sends can use the socket. Without
        // network it depends on the terminal connection, the signal count from the same ten fields
        // as resendMessage, and the wait countdown.
        if (!ClickUtils.isNetworkAvailable()) {
            if (BeidouBoxParams.isBoxConnectNormal) {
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


                // With no signal the button stays disabled either way; a running countdown is
                // shown in place of the no-signal text.
                if (signalCount < 1) {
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
                // No network and no terminal connection leaves no route, so the button is
                // disabled.
                snedMessageBtn.setClickable(false);
                snedMessageBtn.setText("无网络");
                snedMessageBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_darkgray));
            }
        } else {

            snedMessageBtn.setClickable(true);
            snedMessageBtn.setText(R.string.send);
            snedMessageBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_primary));

        }
    }


    @Override
    protected void onPermissionResult(int requestCode, boolean hasPermission) {
        // A grant for permissionRequestCode, or any other request code whatever its result, goes
        // on to the GPS check; only a denial of permissionRequestCode stops with a toast.
        if(requestCode == permissionRequestCode){
            if(hasPermission){
                checkGpsAndInit();
            } else {
                showMessage("请给予相关的权限，否则APP将不能获取位置信息");
            }
        } else {
            checkGpsAndInit();
        }
    }

    private void checkGpsAndInit(){
        LocationManager alm = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        // When GPS is off the user is sent to system location settings with request code 22, and
        // onActivityResult starts the map SDK when they return, whatever the result code. When GPS
        // is already on it starts at once.
        if (!alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            showWarnDialog("请打开手机GPS定位，\n否则APP将不能正常使用",new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // 转到手机设置界面，用户设置GPS
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent,22); // 设置完成后返回到原来的界面
                    dismissWarnDialog();
                }
            });


        }else{
            MainApp.getInstance().initAmap();
        }

    }
}
