/*
 * Composes short blog posts, sends them through the connected terminal via BeidouManager, and
 * keeps a local history of them. The posts are stored with UserMessageDao, first with status Wait
 * and later updated when onRecordSaved reports the outcome for pendingMessage. A background thread
 * posts to statusHandler once a second. That keeps the send button, the unread badge and the
 * location line in step with the shared globals in BeidouBoxParams and GlobalParams. The screen
 * also runs Weibo authorization, storing the token and profile in SpUtils. It also drives an emoji
 * pager and hands a message's coordinates to an external map app. initListeners must build the
 * list (initClipboard) before any send or status callback calls reloadMessages.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.valledex.SdkConfig;
import com.valledex.dto.CardMessageDto;
import com.valledex.util.GeoTimeUtils;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.adapter.BlogRecylerviwAdapter;
import com.drasalor.tdwt.adapter.EmojiAdapter;
import com.drasalor.tdwt.adapter.EmojiPageAdapter;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.callback2.PointStatusCallback;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.constant.Constant;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.Emoji;
import com.drasalor.tdwt.entity.Enum.IOType;
import com.drasalor.tdwt.entity.Enum.MsgStatus;
import com.drasalor.tdwt.entity.Enum.MsgType;
import com.drasalor.tdwt.entity.UserMessage;
import com.drasalor.tdwt.entity.UserMessageDao;
import com.drasalor.tdwt.presenter.UserApiPresenter;
import com.drasalor.tdwt.util.AssetUtil;
import com.drasalor.tdwt.util.BeidouMessageBuilder;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.CoordinateConverter;
import com.drasalor.tdwt.util.CoordinateFormatter;
import com.drasalor.tdwt.util.PhoneUtils;
import com.drasalor.tdwt.util.SpUtils;
import com.drasalor.tdwt.util.TimeUtils;
import com.drasalor.tdwt.view.ChooseMapPopupWindow;
import com.drasalor.tdwt.helper.KeyboardListenerHelper;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

public class SendBlogActivity extends BaseActivity implements BlogRecylerviwAdapter.BlogClickListener,PointStatusCallback,ChooseMapPopupWindow.SendMsgHandler {
    @BindView(R.id.news_unread_tv)
    TextView newsUnreadTv;
    @BindView(R.id.toolbar_blog_img)
    ImageView toolbarBlogImg;
    @BindView(R.id.toolbar_blog_btn)
    RelativeLayout toolbarBlogBtn;
    //是否展开携带位置面板
    private boolean carryLocation = false;
    /**
     * Whether the quick-send panel is open. It is kept mutually exclusive with carryLocation and
     * the emoji panel by every toggle in onClick. It is reset when the keyboard hides.
     */
    private boolean fastSendMode = false;
    private boolean emojiShown = false;//是否显示emoji表情
    @BindView(R.id.carry_loaction_layout)
    LinearLayout carryLoactionLayout;
    @BindView(R.id.fast_send_content_layout)
    LinearLayout fastSendContentLayout;

    @BindView(R.id.carry_location_tv)
    TextView carryLocationTv;
    @BindView(R.id.fast_content_tv)
    TextView fastContentTv;
    @BindView(R.id.fast_send_content_tv1)
    TextView fastSendContentTv1;
    @BindView(R.id.fast_send_content_tv2)
    TextView fastSendContentTv2;
    @BindView(R.id.fast_send_content_tv3)
    TextView fastSendContentTv3;
    @BindView(R.id.send_message_edit)
    EditText sendMessageEdit;
    @BindView(R.id.last_input_content_tv)
    TextView lastInputContentTv;
    @BindView(R.id.location_tv)
    TextView locationTv;

    @BindView(R.id.emjoy_img)
    ImageView emjoyImg;
    @BindView(R.id.sned_message_btn)
    Button snedMessageBtn;

    @BindView(R.id.location_check_img)
    ImageView locationCheckImg;
    private ChooseMapPopupWindow mapPopup;
    /**
     * Whether GPS coordinates are attached to outgoing posts. It starts true, but
     * refreshStatusViews forces it false on every tick while either coordinate is exactly 0. It
     * also picks the character budget in updateWordCount.
     */
    private boolean locationChecked = true;
    @BindView(R.id.emoji_expression_vp)
    ViewPager emojiExpressionVp;
    @BindView(R.id.emoji_layout)
    LinearLayout emojiLayout;
    @BindView(R.id.dot_layout)
    LinearLayout dotLayout;

    @BindView(R.id.blog_recyclerView)
    RecyclerView blogRecyclerView;
    /**
     * Rows shown by blogAdapter. reloadMessages replaces the whole list and always puts a blank
     * UserMessage at index 0, so adapter positions index this list directly.
     */
    private List<UserMessage> messages;
    private BlogRecylerviwAdapter blogAdapter;

    /**
     * One GridView per emoji page, in the same order as emojiPageGroups; the ViewPager adapter is
     * built from this list.
     */
    private List<GridView> emojiPages = new ArrayList<>();
    /**
     * Emoji split into pages of at most 20 by splitEmojis; entry i feeds GridView i.
     */
    private List<List<Emoji>> emojiPageGroups = new ArrayList<>();
    private EmojiAdapter emojiAdapter;

    private UserApiPresenter blogPresenter;

    /**
     * Keeps the refresh thread looping. onDestroy clears it, and the thread exits after its
     * current one-second sleep.
     */
    private boolean statusLoopRunning = false;
    /**
     * Only one send is tracked at a time: a new send or resend overwrites this, and onRecordSaved
     * clears it once a result arrives.
     */
    private UserMessage pendingMessage;//正在发送的消息
    /**
     * Built without an explicit Looper, so it binds to the thread that creates the activity and
     * refreshStatusViews runs there. The only code handled is 1, which the status loop posts.
     */
    private Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    refreshStatusViews();
                    break;
            }
        }
    };//进行UI更新的handler

    @Override
    public int getLayoutId() {
        return R.layout.activity_send_blog;
    }

    @Override
    public void readExtras(Bundle extras) {
        // Fills every @BindView field; all later code that touches views depends on this binding
        // having been done.
        ButterKnife.bind(this);
    }

    @Override
    public Presenter getPresenter() {
        return blogPresenter;
    }


    @Override
    public void initEvents() {
        // getPresenter returns null until this has run.
        blogPresenter = new UserApiPresenter();
    }

    @Override
    protected void initViews() {
        setToolbar(true, getActivity().getResources().getString(R.string.send_blog));
    }

    @Override
    protected void initData() {
        // Recomputes the remaining-character hint after every edit, including the programmatic
        // clear after a send.
        sendMessageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateWordCount();
            }
        });
        // Hiding the keyboard closes both send-mode panels and the emoji panel, so no panel stays
        // open over the list once typing stops.
        KeyboardListenerHelper.setListener(getActivity(), new KeyboardListenerHelper.KeyboardStateListener() {
            @Override
            public void onKeyboardShown(int i) {

            }

            @Override
            public void onKeyboardHidden(int i) {
                //当键盘收回来
                fastSendMode = false;
                // Only the two flags change here; refreshSendModeViews then applies them to the
                // views.
                carryLocation = false;
                refreshSendModeViews();
                //收起表情面板
                if(emojiShown) {
                    emojiShown = false;
                    emojiLayout.setVisibility(View.GONE);
                    emjoyImg.setImageResource(R.mipmap.emjoy_uncheck_icon);
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        // The loop starts first so the button state is right within a second. initClipboard must
        // come before anything that calls reloadMessages.
        startStatusLoop();
        updateWordCount();
        initClipboard();
        loadEmojis();
        // The authorization prompt appears in four cases. The user is not bound, the stored blog
        // name or avatar is empty, any of the three token prefs is empty, or the stored token is
        // judged expired. A user who is not logged in only gets a toast.
        if(GlobalParams.isLogin&&GlobalParams.user!=null){
            if(!GlobalParams.user.getBindMicroblog()){
                initLoadingDialog();
            }else{
                if(!TextUtils.isEmpty(SpUtils.getString(Constant.UserInfo.blogName))&&!TextUtils.isEmpty(SpUtils.getString(Constant.UserInfo.blogHeadImg))) {
                    String token = SpUtils.getString("sina_blog_token");
                    String refreshTime = SpUtils.getString("sina_blog_token_last_refresh_time");
                    String expireTime = SpUtils.getString("sina_blog_token_expire_time");
                    if(TextUtils.isEmpty(token)||TextUtils.isEmpty(refreshTime)||TextUtils.isEmpty(expireTime)){
                        initLoadingDialog();
                    }else{
                        // A result of -1 from compareExpireTime is handled the same as a missing
                        // token and triggers the prompt; any other result keeps the stored token.
                        int code =TimeUtils.compareExpireTime(refreshTime, expireTime);
                        if (code == -1) {
                            initLoadingDialog();
                        }
                    }
                }else{
                    initLoadingDialog();
                }

            }
        }else{
            showToast("请先登录再使用本功能");
        }
    }

    /**
     * Kept in a field so onActivityResult can pass the SSO result back to the SDK.
     */
    private SsoHandler ssoHandler;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the status thread; without this it would keep posting to statusHandler after the
        // screen is gone.
        statusLoopRunning = false;
        if(mapPopup!=null){
            mapPopup.dismiss();
        }
    }

    /**
     * The dialog is dismissed right after authorization starts, not when it finishes. On success,
     * the token is saved together with the current time and its expiry. It is then registered with
     * the server, whose reply lands in onSuccess2, and the Weibo profile is fetched. Cancel and
     * failure leave all stored state unchanged.
     */
    private void initLoadingDialog() {
        showWarnCancelDialog("允许天地卫通APP访问微博？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthInfo authInfo = new AuthInfo(getActivity(), "YOUR_WEIBO_APP_KEY", "http://www.sina.com", "");
                WbSdk.install(getActivity(), authInfo);
                ssoHandler = new SsoHandler(getActivity());
                ssoHandler.authorize(new WbAuthListener() {
                    @Override
                    public void onSuccess(Oauth2AccessToken token) {
                        SpUtils.put(MainApp.getInstance(), "sina_blog_token", token.getToken());
                        SpUtils.put(MainApp.getInstance(), "sina_blog_token_last_refresh_time", TimeUtils.getCurrentTime());
                        // The expiry is stored as text and later compared with the refresh time by
                        // TimeUtils.compareExpireTime in initListeners.
                        SpUtils.put(MainApp.getInstance(), "sina_blog_token_expire_time", String.valueOf(token.getExpiresTime()));

                        blogPresenter.addBlogAccessToken("http://api.example/api/sina/accessToken/add", GlobalParams.user.getAuthCode(), token.getToken());

                        //获取并保存微博用户名和头像
                        fetchWeiboUserInfo(token.getToken(), token.getUid());
                    }

                    @Override
                    public void cancel() {
                    }

                    @Override
                    public void onFailure(WbConnectErrorMessage errorMessage) {
                    }
                });
                dismissWarnCancelDialog();
            }
        });
    }

    /**
     * Requests the Weibo users/show endpoint for this uid. The JSON is parsed inside
     * parseNetworkResponse, and only name and profile_image_url are saved. A parse error is logged
     * and nothing is stored, and onResponse does nothing.
     */
    public void fetchWeiboUserInfo(String accessToken, String uid) {
        String url = "https://api.weibo.com/2/users/show.json?access_token=" + accessToken + "&uid=" + uid;

        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // The body is read once here; the returned response.body() is ignored by
                        // the empty onResponse.
                        String body = response.body().string();
                        try {
                            JSONObject object = new JSONObject(body);
                            SpUtils.saveBlogUserInfo(object.getString("name"), object.getString("profile_image_url"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("InfoMessage", e.toString());
                        }
                        return response.body();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i("InfoMessage", e.toString());
                    }

                    @Override
                    public void onResponse(Object response, int id) {

                    }
                });
    }

    //填充RecyclerView
    private void initClipboard() {
        // Creates the first list and adapter; reloadMessages then swaps in DAO data.
        messages = new ArrayList<>();
        blogAdapter = new BlogRecylerviwAdapter(getActivity(), messages, this);
        blogRecyclerView.setAdapter(blogAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        blogRecyclerView.setLayoutManager(layoutManager);
        reloadMessages();
    }

    /**
     * Re-queries every blog-type message, prepends the blank row and scrolls to the last index.
     * For example, three stored messages give a list of four and a scroll to position 3. The field
     * is reassigned so onBlogItemClick reads the same list the adapter shows.
     */
    private void reloadMessages() {
        messages.clear();
        messages = UserMessageDao.getInstance().getTargetUserMessagesByMsgType(MsgType.MSG_BLOG.getName());
        // The blank row at index 0 shifts every stored message down by one.
        messages.add(0,new UserMessage());
        blogAdapter.replaceMessages(messages);
        blogRecyclerView.scrollToPosition(messages.size()-1);
    }

    private void loadEmojis() {
        // Reads the emoji list from a JSON asset and splits it into pages of 20. For example, 45
        // emoji become pages of 20, 20 and 5, and one GridView is built per page.
        String jsonStr = AssetUtil.readAssetFile(getActivity(), "EmojiExpression.json");
        Gson gson = new Gson();
        List<Emoji> emoji = gson.fromJson(jsonStr, new TypeToken<List<Emoji>>() {
        }.getType());
        emojiPageGroups = splitEmojis(emoji, 20);
        setupEmojiPages(emojiPageGroups.size());
    }

    /**
     * Each iteration captures its own final page list, so a click uses the emoji of the grid that
     * was tapped. emojiAdapter ends up holding only the last page's adapter.
     */
    private void setupEmojiPages(int pageSize) {
        emojiPages.clear();
        for (int i = 0; i < pageSize; i++) {
            GridView gridView = (GridView) getLayoutInflater().inflate(R.layout.gridview_emoji, null);
            final List<Emoji> pages = emojiPageGroups.get(i);
            emojiAdapter = new EmojiAdapter(getLayoutInflater(), pages);
            gridView.setAdapter(emojiAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A position equal to the page size, one past the last emoji, is treated as
                    // backspace. A DEL key-down is sent to the edit box so it deletes as a
                    // keyboard would.
                    if (position == pages.size()) {
                        // 如果点击了最后一个回退按钮,则调用删除键事件
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_DEL);
                        sendMessageEdit.dispatchKeyEvent(event);
                    } else {
                        // 字符添加
                        sendMessageEdit.append(pages.get(position).getEmoji());
                    }
                }
            });
            emojiPages.add(gridView);
        }
        emojiExpressionVp.setAdapter(new EmojiPageAdapter(emojiPages));
        updateDots(emojiPages);
    }

    /**
     * Builds one 8 dp dot per page and marks the first as selected. The left margin of 20 is in
     * raw pixels, not dp. The dot row is hidden when there are zero or one pages.
     */
    private void updateDots(final List<GridView> pages) {
        dotLayout.removeAllViews();
        ImageView point = null;
        //创建点
        for (int i = 0; i < pages.size(); i++) {
            //创建点
            point = new ImageView(getActivity());
            // The first dot starts selected to match setCurrentItem(0) below.
            if (i == 0) {
                point.setImageResource(R.drawable.shape_dot_select);//选中
            } else {
                point.setImageResource(R.drawable.shape_dot_nomal);//未选中
            }
            //添加到容器中
            LinearLayout.LayoutParams ly = new LinearLayout.LayoutParams(ClickUtils.dp2px(getActivity(), 8), ClickUtils.dp2px(getActivity(), 8));
            //距离左边间距
            ly.setMargins(20, 0, 0, 0);
            // Dot i corresponds to page i; onPageSelected relies on that index match.
            dotLayout.addView(point, ly);
        }
        if (dotLayout.getChildCount() <= 1) {
            dotLayout.setVisibility(View.GONE);
        } else {
            dotLayout.setVisibility(View.VISIBLE);
        }
        // Keeps up to six pages on each side alive, so swiping back and forth does not rebuild the
        // grids.
        emojiExpressionVp.setOffscreenPageLimit(6);
        emojiExpressionVp.setCurrentItem(0);//选中
        emojiExpressionVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every dot except the new page's is reset to unselected, then the current one is
                // marked. This needs as many dots as pages.
                for (int j = 0; j < dotLayout.getChildCount(); j++) {
                    if (j != position) {
                        ((ImageView) dotLayout.getChildAt(j)).setImageResource(R.drawable.shape_dot_nomal);
                    }
                }
                ((ImageView) dotLayout.getChildAt(position)).setImageResource(R.drawable.shape_dot_select);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    //将emojis分割
    public static List<List<Emoji>> splitEmojis(List<Emoji> emojis, int maxCountperPage) {
        // Cuts the list into consecutive slices of at most maxCountperPage. The slices are subList
        // views that stay backed by the input list. For 45 items and a size of 20, i runs 0, 20,
        // 40, giving [0,20), [20,40) and [40,45). The last end index of 60 is clamped to 45. Empty
        // input returns an empty list. The page size must be positive.
        List<List<Emoji>> lists = new ArrayList<List<Emoji>>();
        for (int i = 0; i < emojis.size(); i += maxCountperPage) {
            int startIndex = i;
            int endIndex = i + maxCountperPage;
            //判断逻辑结尾
            if (endIndex > emojis.size()) {
                endIndex = emojis.size();
            }
            List<Emoji> listData = emojis.subList(startIndex, endIndex);
            // Stops if a slice comes out empty, so no empty page is ever added.
            if(listData.size()==0)break;
            lists.add(listData);
        }
        return lists;
    }

    private void updateWordCount() {
        // The budget is 67 with location attached, or 77 without. The byte length of the text is
        // subtracted and the result halved with integer division. For example, with location on
        // and 10 bytes typed, (67 - 10) / 2 = 28. The value is not clamped and shows as negative
        // once the text exceeds the budget.
        String hintStr = "还可输入<font color='#259FF1'>" + (((locationChecked?67:77) - PhoneUtils.byteLength(sendMessageEdit.getText().toString())) / 2) + "</font>个字";
        lastInputContentTv.setText(Html.fromHtml(hintStr));
    }

    /**
     * Each panel is shown and its tab turned blue with white text only while its own flag is set.
     */
    private void refreshSendModeViews() {
        carryLoactionLayout.setVisibility(carryLocation ? View.VISIBLE : View.GONE);
        carryLocationTv.setBackgroundResource(carryLocation ? R.drawable.background_shape_blue_situation : R.drawable.background_shape_lightgray_situition);
        carryLocationTv.setTextColor(carryLocation ? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorTextGray));

        fastSendContentLayout.setVisibility(fastSendMode ? View.VISIBLE : View.GONE);
        fastContentTv.setBackgroundResource(fastSendMode ? R.drawable.background_shape_blue_situation : R.drawable.background_shape_lightgray_situition);
        fastContentTv.setTextColor(fastSendMode ? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorTextGray));
    }


    /**
     * Checks in order that the user is logged in, the terminal is connected and the blog is bound.
     * It then checks that the content is non-empty and that checkStarBeanPayment(1, false) passes.
     * Any failed check returns without saving anything.
     */
    private void sendBlogMessage(String content) {
        if(!GlobalParams.isLogin){
            showToast("请登录后再使用本功能");
            return;
        }
        if(!BeidouBoxParams.isBoxConnectNormal){
            MainApp.getInstance().showMsg("使用此功能请先连接终端");
            return;
        }
        if(!GlobalParams.user.getBindMicroblog()){
            showToast("微博未授权，请授权后再发送");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            showToast("发送内容不能为空");
        } else {
            // If the payment check fails, nothing is sent or stored and the input text is kept.
            if( BeidouManager.getInstance().checkStarBeanPayment(1, false)) {
                UserMessage msg = new UserMessage();
                msg.setCreatedTime(GeoTimeUtils.formatCalendar(Calendar.getInstance(), null));
                msg.setFromNumber(BeidouBoxParams.userCardNumber);
                msg.setSendNumber("424524");
                msg.setMessageType(MsgType.MSG_BLOG.getName());
                msg.setContent(content);
                msg.setIoType(IOType.OUT);
                msg.setIsRead(true);
                msg.setDataStatusType(MsgStatus.Wait.str());
                msg.setUserBlogName(SpUtils.getString(Constant.UserInfo.blogName));
                msg.setUserBlogHeadImg(SpUtils.getString(Constant.UserInfo.blogHeadImg));
                CardMessageDto sendMessage;
                //判断是否携带本地位置
                if (locationChecked) {
                    // Coordinates come from the live GPS globals at send time, not from the
                    // location line shown on screen.
                    msg.setLongitude(BeidouBoxParams.gpsLongitude + "");
                    msg.setLatitude(BeidouBoxParams.gpsLatitude + "");
                    // Altitude is cast to int, so the fractional part is dropped, for example
                    // 152.8 becomes "152".
                    msg.setAltitude(String.valueOf((int) BeidouBoxParams.gpsAltitude));
                    sendMessage = BeidouMessageBuilder.getInstance().buildShortMessageWithLocation(msg);
                } else {
                    sendMessage = BeidouMessageBuilder.getInstance().buildShortMessage(msg);
                }
                // In mode 1 the built DTO is sent directly. Otherwise the same target card and
                // content go through encodeCommand with a fixed "1" argument.
                if(SdkConfig.mode == 1){
                    BeidouManager.getInstance().sendCardMessage(sendMessage);
                }else {
                    BeidouManager.getInstance().encodeCommand(sendMessage.getToCardNumber(), "1", sendMessage.getContent());
                }
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(),"message_blog");
                // The saved copy becomes both lastMsg and pendingMessage, so the result later
                // delivered to onRecordSaved updates this record.
                BeidouBoxParams.lastMsg = UserMessageDao.getInstance().saveUserMessage(msg);
                pendingMessage = BeidouBoxParams.lastMsg;
                BeidouManager.getInstance().scheduleFailCheck();
                // Clearing the text also fires the TextWatcher, which resets the character hint.
                this.sendMessageEdit.setText("");
                MainApp.getInstance().startNewSentWaitSecTimer();
                reloadMessages();
            }
        }
    }

    /**
     * The SSO handler gets every result first, because Weibo authorization comes back through this
     * callback. Request 22 is the GPS settings screen opened by checkGpsAndLocate. The condition
     * admits 22 whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(ssoHandler!=null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK || requestCode == 22) {
            switch (requestCode) {
                case 22:
                    MainApp.getInstance().initAmap();
                    dismissWarnDialog();
                    break;
            }
        }
    }

    @Override
    @OnClick({R.id.toolbar_blog_btn,R.id.emjoy_img,R.id.sned_message_btn,R.id.carry_location_tv,R.id.fast_content_tv,R.id.location_check_img,R.id.location_tv,R.id.fast_send_content_tv1,R.id.fast_send_content_tv2,R.id.fast_send_content_tv3})
    public void onClick(View v) {
        super.onClick(v);
        // Clicks within 300 ms of the previous one are dropped, so a double tap cannot send the
        // same post twice.
        if (ClickUtils.isFastClick(300)) {
            return;
        }
        switch (v.getId()) {
            // Both the location text and its icon toggle the same flag. refreshStatusViews will
            // set it back to false within a second while the GPS coordinates are 0.
            case R.id.location_tv:
                checkPermissions();
                locationChecked = !locationChecked;
                locationCheckImg.setImageResource(locationChecked ? R.mipmap.cheack_location_icon : R.mipmap.uncheck_location_icon);
                updateWordCount();
                break;
            case R.id.location_check_img:
                checkPermissions();
                locationChecked = !locationChecked;
                locationCheckImg.setImageResource(locationChecked ? R.mipmap.cheack_location_icon : R.mipmap.uncheck_location_icon);
                updateWordCount();
                break;
            // Opening emoji hides the keyboard and closes both send-mode panels; closing it only
            // hides the panel.
            case R.id.emjoy_img:
                emojiShown = !emojiShown;
                emojiLayout.setVisibility(emojiShown ? View.VISIBLE : View.GONE);
                emjoyImg.setImageResource(emojiShown ? R.mipmap.emjoy_check_icon : R.mipmap.emjoy_uncheck_icon);
                hideInputKeybord(sendMessageEdit);
                fastSendMode = false;
                carryLocation = false;
                refreshSendModeViews();
                break;
            // The location and quick-send panels close each other, and either one also closes the
            // emoji panel.
            case R.id.carry_location_tv:
                carryLocation = !carryLocation;
                fastSendMode = false;
                refreshSendModeViews();
                if(emojiShown) {
                    emojiShown = false;
                    emojiLayout.setVisibility(View.GONE);
                    emjoyImg.setImageResource(R.mipmap.emjoy_uncheck_icon);
                }
                hideInputKeybord(sendMessageEdit);
                break;
            case R.id.sned_message_btn:
                sendBlogMessage(this.sendMessageEdit.getText().toString().trim());
                break;
            case R.id.fast_content_tv:
                fastSendMode = !fastSendMode;
                carryLocation = false;
                refreshSendModeViews();
                if(emojiShown) {
                    emojiShown = false;
                    emojiLayout.setVisibility(View.GONE);
                    emjoyImg.setImageResource(R.mipmap.emjoy_uncheck_icon);
                }
                hideInputKeybord(sendMessageEdit);
                break;
            // The three quick-send texts go through the same checks as typed text.
            case R.id.fast_send_content_tv1:
                sendBlogMessage(this.fastSendContentTv1.getText().toString().trim());
                // Flipping the flag closes the quick-send panel, because it was open when this
                // item was tapped.
                fastSendMode = !fastSendMode;
                carryLocation = false;
                refreshSendModeViews();
                break;
            case R.id.fast_send_content_tv2:
                sendBlogMessage(this.fastSendContentTv2.getText().toString().trim());
                fastSendMode = !fastSendMode;
                carryLocation = false;
                refreshSendModeViews();
                break;
            case R.id.fast_send_content_tv3:
                sendBlogMessage(this.fastSendContentTv3.getText().toString().trim());
                fastSendMode = !fastSendMode;
                carryLocation = false;
                refreshSendModeViews();
                break;
            case R.id.toolbar_blog_btn:
                initLoadingDialog();
                break;
            case R.id.warn_cancel_btn:
                dismissWarnDialog();
                break;
        }
    }

    /**
     * pos indexes messages directly, which works because reloadMessages keeps the adapter's list
     * and this field the same. A location tap reuses the popup if one exists. sendMsg sets it to
     * null, so the next tap creates a new one.
     */
    @Override
    public void onBlogItemClick(View view, int pos) {
        UserMessage msg = messages.get(pos);
        switch (view.getId()) {
            case R.id.location_layout:
                if(mapPopup==null){
                    mapPopup = new ChooseMapPopupWindow(this, msg.getLongitude(), msg.getLatitude(),this);
                }else{
                    mapPopup.setLonLat(msg.getLongitude(), msg.getLatitude());
                }
                mapPopup.show();
                break;
            // A resend reuses the stored record instead of creating a new one, and is refused
            // while the terminal is disconnected.
            case R.id.resend_btn:
                if (!BeidouBoxParams.isBoxConnectNormal) {
                    showMessage("使用此功能请先连接终端");
                    break;
                }
                // Counts how many of the ten signal fields equal 4. At least one is required;
                // otherwise the user is asked to move the terminal.
                int isWeakSignalCnt = 0;
                if (BeidouBoxParams.beidouSignal1 == 4) {
                    isWeakSignalCnt += 1;
                }
                if (BeidouBoxParams.beidouSignal2 == 4) {
                    isWeakSignalCnt += 1;
                }
                if (BeidouBoxParams.beidouSignal3 == 4) {
                    isWeakSignalCnt += 1;
                }
                if (BeidouBoxParams.beidouSignal4 == 4) {
                    isWeakSignalCnt += 1;
                }
                if (BeidouBoxParams.beidouSignal5 == 4) {
                    isWeakSignalCnt += 1;
                }
                if (BeidouBoxParams.beidouSignal6 == 4) {
                    isWeakSignalCnt += 1;
                }
                if (BeidouBoxParams.beidouSignal7 == 4) {
                    isWeakSignalCnt += 1;
                }
                if (BeidouBoxParams.beidouSignal8 == 4) {
                    isWeakSignalCnt += 1;
                }
                if (BeidouBoxParams.beidouSignal9 == 4) {
                    isWeakSignalCnt += 1;
                }
                if (BeidouBoxParams.beidouSignal10 == 4) {
                    isWeakSignalCnt += 1;
                }
                if (isWeakSignalCnt < 1) {
                    MainApp.getInstance().showMsg("信号不好，请移动终端位置");
                } else {
                    // sentWaitSec is the countdown started after each send; resending is blocked
                    // until it reaches 0.
                    if (BeidouBoxParams.sentWaitSec != 0) {
                        MainApp.getInstance().showMsg("请等待" + BeidouBoxParams.sentWaitSec + "s后再发送");
                    } else {
                        CardMessageDto dto;
                        // Only a record with both coordinates null is resent as plain text. Any
                        // other record gets the current GPS position, not the position it was
                        // first sent with.
                        if (msg.getLongitude() == null && msg.getLatitude() == null) {
                            dto = BeidouMessageBuilder.getInstance().buildShortMessage(msg);
                        } else {
                            msg.setLongitude(BeidouBoxParams.gpsLongitude + "");
                            msg.setLatitude(BeidouBoxParams.gpsLatitude + "");
                            msg.setAltitude(String.valueOf((int) BeidouBoxParams.gpsAltitude));
                            dto = BeidouMessageBuilder.getInstance().buildShortMessageWithLocation(msg);
                        }
                        if (SdkConfig.mode == 1) {
                            BeidouManager.getInstance().sendCardMessage(dto);
                        } else {
                            BeidouManager.getInstance().encodeCommand(dto.getToCardNumber(), "1", dto.getContent());
                        }
                        // The existing row is updated in place and becomes pendingMessage again,
                        // so the next result from onRecordSaved applies to it.
                        UserMessageDao.getInstance().updateUserMessage(msg);
                        BeidouBoxParams.lastMsg = msg;
                        pendingMessage = BeidouBoxParams.lastMsg;
                        BeidouManager.getInstance().scheduleFailCheck();
                        MainApp.getInstance().startNewSentWaitSecTimer();
                        reloadMessages();
                    }
                }
                break;
        }
    }

    /**
     * The coordinate strings must parse as doubles, or Double.parseDouble throws before any intent
     * is built. The GeoPoint takes latitude first.
     */
    @Override
    public void sendMsg(String type,String lon,String lat) {
        double longitude = Double.parseDouble(lon);
        double latitude = Double.parseDouble(lat);
        GeoPoint geoPoint = new GeoPoint(latitude, longitude);
        String uriString = "";
        Intent intent = new Intent();
        // Each known type pins the intent to one map app's package. Any other type leaves the
        // package unset, so any app handling geo URIs may open it.
        switch ( type ){
            case "baidu":
                // 百度地图
                intent.setPackage("com.baidu.BaiduMap");
                break;
            case "gaode":
                //高德地图
                intent.setPackage("com.autonavi.minimap");
                break;
            case "tengxun":
                //腾讯地图
                geoPoint = CoordinateConverter.convertGeoPoint(geoPoint, 1);
                intent.setPackage("com.tencent.map");
                break;
            case "othermap:":
                // 其他地图
                break;
        }
        // Locale.US forces a '.' decimal separator. For example, latitude 39.9 and longitude 116.4
        // give "geo:39.900000,116.400000".
        uriString = String.format(Locale.US, "geo:%f,%f", geoPoint.getLatitude(), geoPoint.getLongitude());
        Uri uri = Uri.parse(uriString);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        try {
            // If no app can take the intent, the exception is caught and a toast tells the user no
            // map app was found.
            startActivity(intent);
        } catch(Exception e) {
            Toast.makeText(getActivity(), "没有找到可用的地图应用", Toast.LENGTH_SHORT).show();
        }
        // The popup is hidden and dropped on every path, so onBlogItemClick builds a fresh one
        // next time.
        mapPopup.hide();
        mapPopup = null;
    }


    /**
     * The flag check keeps a second call from starting another thread while one is running.
     */
    private void startStatusLoop() {
        if (!statusLoopRunning) {
            statusLoopRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Posts one refresh per second until statusLoopRunning is cleared. An
                        // exception, such as an interrupt during sleep, ends the loop after
                        // logging.
                        while (statusLoopRunning) {
                            // 进行UI更新
                            Message msg = new Message();
                            msg.what = 1;
                            statusHandler.sendMessage(msg);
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
     * Runs once a second on the handler's thread and repaints the unread badge, the location line
     * and the send button from the shared globals.
     */
    private void refreshStatusViews() {
        // The badge shows the count only when it is above 0.
        if (GlobalParams.unReadNewsNum > 0) {
            newsUnreadTv.setText(GlobalParams.unReadNewsNum + "");
            newsUnreadTv.setVisibility(View.VISIBLE);

        } else {
            newsUnreadTv.setVisibility(View.GONE);
        }

        // A coordinate of exactly 0 counts as no fix. Location is unticked and the budget reset on
        // every tick until both are nonzero.
        if (BeidouBoxParams.gpsLongitude == 0 || BeidouBoxParams.gpsLatitude == 0) {
            locationChecked = false;
            locationCheckImg.setImageResource(R.mipmap.uncheck_location_icon);
            updateWordCount();
            locationTv.setText("发送携带位置：未知位置");
        }else{
            String lonStr = BeidouBoxParams.gpsLongitude <= 0 ? CoordinateFormatter.toDegreeMinuteSecond(BeidouBoxParams.gpsLongitude) : CoordinateFormatter.toDegreeMinuteSecond(BeidouBoxParams.gpsLongitude);
            String latStr = BeidouBoxParams.gpsLatitude <= 0 ? CoordinateFormatter.toDegreeMinuteSecond(BeidouBoxParams.gpsLatitude) : CoordinateFormatter.toDegreeMinuteSecond(BeidouBoxParams.gpsLatitude);
            // The hemisphere label follows the sign: latitude above 0 is north, otherwise south,
            // and longitude above 0 is east, otherwise west. For example, latitude -33.9 gets the
            // south label.
            locationTv.setText("发送携带位置："+(BeidouBoxParams.gpsLatitude>0?"北纬：":"南纬：") + latStr + "　" + (BeidouBoxParams.gpsLongitude>0?"东经：":"西经：") + lonStr);

        }

        // The button has three states. It is disabled while disconnected or while no signal field
        // equals 4. It shows the countdown while sentWaitSec is above 0. It is enabled only when
        // connected, at least one signal equals 4 and the countdown is 0.
        if (BeidouBoxParams.isBoxConnectNormal) {
            int isWeakSignalCnt = 0;
            if (BeidouBoxParams.beidouSignal1 == 4) {
                isWeakSignalCnt += 1;
            }
            if (BeidouBoxParams.beidouSignal2 == 4) {
                isWeakSignalCnt += 1;
            }
            if (BeidouBoxParams.beidouSignal3 == 4) {
                isWeakSignalCnt += 1;
            }
            if (BeidouBoxParams.beidouSignal4 == 4) {
                isWeakSignalCnt += 1;
            }
            if (BeidouBoxParams.beidouSignal5 == 4) {
                isWeakSignalCnt += 1;
            }
            if (BeidouBoxParams.beidouSignal6 == 4) {
                isWeakSignalCnt += 1;
            }
            if (BeidouBoxParams.beidouSignal7 == 4) {
                isWeakSignalCnt += 1;
            }
            if (BeidouBoxParams.beidouSignal8 == 4) {
                isWeakSignalCnt += 1;
            }
            if (BeidouBoxParams.beidouSignal9 == 4) {
                isWeakSignalCnt += 1;
            }
            if (BeidouBoxParams.beidouSignal10 == 4) {
                isWeakSignalCnt += 1;
            }
            // With no qualifying signal, the button still shows a running countdown in preference
            // to the no-signal text.
            if (isWeakSignalCnt < 1) {
                if(BeidouBoxParams.sentWaitSec>0) {
                    snedMessageBtn.setClickable(false);
                    snedMessageBtn.setText(String.valueOf(BeidouBoxParams.sentWaitSec + "s"));
                    snedMessageBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_darkgray));
                }else{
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
            // Disconnected always wins over signal and countdown, and the button stays
            // unclickable.
            snedMessageBtn.setClickable(false);
            snedMessageBtn.setText("未连接");
            snedMessageBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_darkgray));
        }

    }

    /**
     * Any status change reported through PointStatusCallback reloads the whole list from the DAO.
     */
    @Override
    public void onMessageStatusChanged(String type) {
        reloadMessages();
    }

    /**
     * Acts only when a send is pending and the result is non-empty. "01" marks it successful, and
     * "00", "02", "03" and "04" mark it failed. Any other code leaves the status as is but still
     * saves and clears the pending message.
     */
    @Override
    public void onRecordSaved(String fromCard, String toCard, long transId, String result) {
        super.onRecordSaved(fromCard, toCard, transId, result);
        if(result!=null&&!TextUtils.isEmpty(result)&&pendingMessage!=null){
            switch (result) {
                case "00":
                    this.pendingMessage.setDataStatusType(MsgStatus.Fail.str());
                    break;
                case "01":
                    //成功
                    this.pendingMessage.setDataStatusType(MsgStatus.Successed.str());
                    break;
                case "02":
                    this.pendingMessage.setDataStatusType(MsgStatus.Fail.str());
                    break;
                case "03":
                    this.pendingMessage.setDataStatusType(MsgStatus.Fail.str());
                    break;
                case "04":
                    this.pendingMessage.setDataStatusType(MsgStatus.Fail.str());
                    break;
            }
            // The status is persisted before reloading, so the list picks up the new state from
            // the DAO.
            UserMessageDao.getInstance().updateUserMessage(pendingMessage);
            reloadMessages();
            // Cleared so a later result without a new send does not change the same record again.
            pendingMessage = null;
        }
    }

    /**
     * Reacts only to the token-registration reply sent from initLoadingDialog.
     */
    @Override
    public void onSuccess2(String url) {
        super.onSuccess2(url);
        switch (url){
            case "http://api.example/api/sina/accessToken/add":
               // Marks the user as bound, so later sends pass the bound check in sendBlogMessage.
               GlobalParams.user.setBindMicroblog(true);
               // The visibility change is posted to the UI thread because this callback may arrive
               // off it.
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       toolbarBlogBtn.setVisibility(View.VISIBLE);
                   }
               });
                break;
        }
    }

    /**
     * A granted location permission, or any other request code, leads to the GPS check; a refused
     * location permission only shows a message.
     */
    @Override
    protected void onPermissionResult(int requestCode, boolean granted) {
        if(requestCode==permissionRequestCode) {
            if (granted) {
                this.checkGpsAndLocate();
            } else {
                showMessage("请给予相关的权限，否则APP将不能获取位置信息");
            }
        }else{
            this.checkGpsAndLocate();
        }
    }

    /**
     * If the GPS provider is off, a dialog offers the system location settings. The return from
     * that screen, request 22, is finished in onActivityResult with initAmap. If GPS is already
     * on, initAmap runs at once.
     */
    private void checkGpsAndLocate() {
        // 获取地理位置管理器
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isGpsOn) {
            showWarnDialog("请打开手机GPS定位，\n否则APP将不能正常使用", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent locationIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    // Request code 22 is the value onActivityResult matches to finish setup after
                    // the user returns from settings.
                    startActivityForResult(locationIntent, 22);
                    dismissWarnDialog();
                }
            });
        } else {
            MainApp.getInstance().initAmap();
        }
    }


}
