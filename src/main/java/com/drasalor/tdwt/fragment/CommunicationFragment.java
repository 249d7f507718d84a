/*
 * Shows the locally stored box contacts as a list, keeps a header strip in step with the Beidou
 * box connection and its signal strength, and sends taps to the message-sending and chat screens.
 * loadContacts reads every contact from BoxContactDao, filters the system-notification contacts by
 * login state, totals unread counts into GlobalParams, reverses the order and hands the list to
 * the adapter on the UI thread. At setup, on the "lgoinSuccess" event and in onConnected, it
 * requests offline messages through the presenter, and when logged in it also requests
 * notifications. showResult stores what comes back and reloads the list. A background thread posts
 * a tick to handler every second, and the handler redraws the box status until messageLoopRunning
 * is cleared in onDestroyView.
 */
package com.drasalor.tdwt.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.activity.BoxInfoActivity;
import com.drasalor.tdwt.activity.CommandCentreMessageActivity;
import com.drasalor.tdwt.activity.EditContactActivity;
import com.drasalor.tdwt.activity.GetOfflineMessagesActivity;
import com.drasalor.tdwt.activity.MainActivity;
import com.drasalor.tdwt.activity.MessageItemPublicNetworkActivity;
import com.drasalor.tdwt.activity.MessageItemSatelliteActivity;
import com.drasalor.tdwt.activity.ReportPeaceMessageActivity;
import com.drasalor.tdwt.activity.SearchBoxContactActivity;
import com.drasalor.tdwt.activity.SendBlogActivity;
import com.drasalor.tdwt.activity.SendEmailActivity;
import com.drasalor.tdwt.activity.SendPublicNetworkActivity;
import com.drasalor.tdwt.activity.SendSOSMessageActivity;
import com.drasalor.tdwt.activity.SendSatelliteMessageActivity;
import com.drasalor.tdwt.activity.SystemNotificationActivity;
import com.drasalor.tdwt.activity.WeatherHelperActivity;
import com.drasalor.tdwt.adapter.NewsRecylerviwAdapter;
import com.drasalor.tdwt.base.BaseFragment;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.beidou.ThreadUtils;
import com.drasalor.tdwt.callback2.PointEventCallback;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.BoxContact;
import com.drasalor.tdwt.entity.BoxContactDao;
import com.drasalor.tdwt.entity.Enum.IOType;
import com.drasalor.tdwt.entity.Enum.MsgStatus;
import com.drasalor.tdwt.entity.GetOfflineParams;
import com.drasalor.tdwt.entity.OfflineInfo;
import com.drasalor.tdwt.entity.SystemNotification;
import com.drasalor.tdwt.entity.SystemNotificationDao;
import com.drasalor.tdwt.entity.UserMessage;
import com.drasalor.tdwt.entity.UserMessageDao;
import com.drasalor.tdwt.event.MessageEvent;
import com.drasalor.tdwt.presenter.BoxInfoPresenter;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.SpUtils;
import com.drasalor.tdwt.util.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommunicationFragment extends BaseFragment implements View.OnClickListener, NewsRecylerviwAdapter.OnItemClickListener, PointEventCallback {

    @BindView(R.id.search_box_layout)
    RelativeLayout searchBoxLayout;
    @BindView(R.id.search_contact_tv)
    TextView searchContactTv;
    @BindView(R.id.add_friend_img)
    ImageView addFriendImg;
    @BindView(R.id.add_friend_tv)
    TextView addFriendTv;
    @BindView(R.id.add_friend_layout)
    RelativeLayout addFriendLayout;
    @BindView(R.id.contacts_list_view)
    RecyclerView contactsListView;
    @BindView(R.id.connect_box_img)
    ImageView connectBoxImg;
    @BindView(R.id.connect_box_tv)
    TextView connectBoxTv;
    @BindView(R.id.signal_layout)
    RelativeLayout signalLayout;
    @BindView(R.id.connect_box_layout)
    LinearLayout connectBoxLayout;
    @BindView(R.id.command_centre_layout)
    LinearLayout commandCentreLayout;
    @BindView(R.id.send_sms_message_layout)
    LinearLayout sendSmsMessageLayout;
    @BindView(R.id.send_getoffline_message_layout)
    LinearLayout sendGetofflineMessageLayout;
    @BindView(R.id.send_sos_message_layout)
    LinearLayout sendSosMessageLayout;
    @BindView(R.id.send_bdbox_message_layout)
    LinearLayout sendBdboxMessageLayout;
    @BindView(R.id.send_safe_message_layout)
    LinearLayout sendSafeMessageLayout;
    @BindView(R.id.send_blog_message_layout)
    LinearLayout sendBlogMessageLayout;
    @BindView(R.id.send_email_message_layout)
    LinearLayout sendEmailMessageLayout;
    @BindView(R.id.signal_icon)
    ImageView signalIcon;
    /**
     * Created in initEvents; the fetch calls pass a key string as their first argument, and
     * showResult switches on that same string to tell the replies apart.
     */
    private BoxInfoPresenter presenter;
    private  Unbinder unbinder;
    /**
     * Written on the main thread and read by the polling thread, hence volatile; it both stops the
     * loop and keeps startSignalPolling from starting a second thread.
     */
    private volatile boolean messageLoopRunning = false;
    /**
     * The same list instance is given to the adapter, and loadContacts clears and refills it in
     * place, so item positions from the adapter index straight into it; it stays null until
     * initContactList runs.
     */
    private List<BoxContact>  boxContacts;
    private NewsRecylerviwAdapter adapter;
    /**
     * Both values start at 0, so the first restore after loading scrolls to the top of the list.
     */
    private  int firstVisiblePosition = 0; // 列表顶部第一个可见项的位置
    private int firstVisibleOffset = 0; // 列表顶部第一个可见项的偏移量

    @Override
    public int getLayoutId() {
        return R.layout.fragment_communication;
    }

    @Override
    public void bindViews(View mRootView) {
        // The Unbinder is kept so that onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, mRootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Clearing the flag lets the polling thread leave its loop at its next check, at most
        // about a second later, and makes any tick already delivered do nothing.
        messageLoopRunning = false;
        handler.removeMessages(1); // a tick still queued would find the views unbound
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registered once in initListeners; a destroyed tab must not take the login event.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void initEvents() {
        // initContactList calls presenter.fetchPage and presenter.fetchOffline, so the presenter
        // must exist before initListeners runs.
        presenter = new BoxInfoPresenter();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // Balanced by the unregister in onDestroy; registering twice without unregistering would
        // make EventBus throw.
        EventBus.getDefault().register(this);
        // The contact list is built before polling starts; both depend on the views that bindViews
        // has already bound.
        initContactList();
        startSignalPolling();
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        // The list is null until initListeners has run, so a resume that arrives earlier skips the
        // reload instead of failing.
        if(boxContacts!=null){
            loadContacts();
        }

    }

    @Override
    public void onPagePause() {
        super.onPagePause();

    }

    private void initContactList(){
        // The adapter keeps this exact list, so later loadContacts calls change what it shows
        // without the adapter being rebuilt.
        boxContacts = new ArrayList<>();
        adapter = new  NewsRecylerviwAdapter(getActivity(), boxContacts,this);
        contactsListView.setAdapter(adapter);
        contactsListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false));
        contactsListView.setNestedScrollingEnabled(false);
        contactsListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every change of scroll state records the top row, so that a later refresh, which
                // replaces the adapter contents, can put the user back where they were.
                saveScrollPosition();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        // Stored contacts are shown first; the network requests below only add to the database,
        // and their replies reload the list in showResult.
        loadContacts();
        if(ClickUtils.isNetworkAvailable()){
            // When logged in, the terminal address is used as the account id if one is set and the
            // account otherwise; the notification request needs the user's auth code, so it is
            // only sent when logged in.
            if(GlobalParams.isLogin&&GlobalParams.user!=null){
                if(GlobalParams.user.getTerminalAddr()==null){
                    requestOfflineMessages(GlobalParams.user.getAccount());  //请求一下离线消息
                }else {
                    requestOfflineMessages(GlobalParams.user.getTerminalAddr());  //请求一下离线消息
                }
                presenter.fetchPage("http://api.example/User/notifications",GlobalParams.user.getAuthCode()); //请求一下系统消息
            }else {
                // Without a login, the id of the last connected box, as kept in SpUtils, is used
                // instead, and nothing is requested while that stored value is empty.
                if(!SpUtils.getString("last_connect_box_id").equals("")){
                    requestOfflineMessages(SpUtils.getString("last_connect_box_id"));  //请求一下离线消息
                }
            }
        }
    }
    /**
     * Rebuilds the shown list and the global unread total from the DAO. The total counts every
     * contact, including system-notification contacts hidden by the filter: with contact A at 2
     * unread and a bare "100000" contact at 3 unread while logged in, the total is 5 but only A is
     * listed.
     */
    public void loadContacts(){
        boxContacts.clear();
        List<BoxContact> contacts = BoxContactDao.getInstance().getBoxContacts();
        GlobalParams.unReadNewsNum = 0;
        for(BoxContact data : contacts){
            if(data.getUnReadNewsNum()>0){
                GlobalParams.unReadNewsNum = GlobalParams.unReadNewsNum + data.getUnReadNewsNum();
            }
            // The match is a substring test, so both the bare "100000" id and "100000" followed by
            // an account fall into this branch.
            if(data.getBoxId().contains("100000")){ //系统通知账号
                if(GlobalParams.isLogin&&GlobalParams.user!=null) {  //登录状态则只显示登录账号的系统通知
                    // For account "abc" only "100000abc" is kept; system contacts of other
                    // accounts and the bare "100000" stay hidden.
                    if(data.getBoxId().equals("100000"+GlobalParams.user.getAccount())){
                        boxContacts.add(data);
                    }
                }else {
                     if(data.getBoxId().equals( "100000")){
                          boxContacts.add(data);
                     }
                }
            }else{
                boxContacts.add(data);
            }
        }
        // The list shows the DAO order reversed; onItemClick relies on boxContacts being in
        // exactly this displayed order.
        Collections.reverse(boxContacts);
        // updateContactView posts through runOnUiThread, so loadContacts can be called from any
        // thread, but getActivity must be non-null when it is.
        updateContactView(boxContacts);
    }

    /**
     * Builds a time window that ends now. With no stored messages it starts seven days back;
     * otherwise it starts from the createdTime of the first stored message, moved by 1000 through
     * TimeUtils.offsetTime.
     */
    private void requestOfflineMessages(String accountId) { //获取离线消息
        String startTime;
        List<UserMessage> msgs = UserMessageDao.getInstance().getAllUserMessage();
        if(msgs.size()==0){
              startTime =  TimeUtils.getTimeDaysAgo(7);
        }else {
              startTime =  TimeUtils.offsetTime(msgs.get(0).getCreatedTime(),1000); //以最新一条信息的时间为起点
        }
        GetOfflineParams params = new GetOfflineParams();
        params.setStartTime(startTime); //开始时间
        params.setEndTime(TimeUtils.getCurrentTime()); //结束时间
        // The reply does not say which id was queried; showResult works the same id out again from
        // the login state and SpUtils.
        params.setSelf(accountId);
        presenter.fetchOffline("http://api.example/api/chat/app/offlineMsg",params);
    }

    /**
     * A non-empty list shows the RecyclerView and hides the add-friend prompt; a null or empty
     * list does the reverse and leaves the scroll position untouched.
     */
    private void updateContactView(final List<BoxContact> contacts) {
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (contacts != null && contacts.size() > 0) {
                    adapter.setContacts(contacts);
                    addFriendLayout.setVisibility(View.GONE);
                    contactsListView.setVisibility(View.VISIBLE);
                    // The restore runs after setContacts so that the saved position applies to the
                    // new contents.
                    restoreScrollPosition();
                } else {
                    addFriendLayout.setVisibility(View.VISIBLE);
                    contactsListView.setVisibility(View.GONE);
                }

            }
        });
    }


    private void saveScrollPosition() {  //保存RecyclerView滚动位置
        LinearLayoutManager layoutManager = (LinearLayoutManager) contactsListView.getLayoutManager();
        // getChildAt(0) is the topmost attached row; it is null when the list is empty, and then
        // the previously saved values are kept.
        View firstVisiblePositionView = layoutManager.getChildAt(0);
        if (firstVisiblePositionView != null) {
            // getTop is in pixels and turns negative when the row is partly scrolled off: position
            // 5 with offset -40 restores row 5 with 40 pixels hidden above the top.
            firstVisibleOffset = firstVisiblePositionView.getTop();
            firstVisiblePosition = layoutManager.getPosition(firstVisiblePositionView);
        }
    }

    private void restoreScrollPosition() {
        if (contactsListView.getLayoutManager() != null && firstVisiblePosition >= 0) {
            ((LinearLayoutManager) contactsListView.getLayoutManager()).scrollToPositionWithOffset(firstVisiblePosition, firstVisibleOffset);
        }
    }


    /**
     * When connected it opens the box info screen. When Bluetooth is off, this tap only asks the
     * adapter to enable it and shows no dialog, so the device list appears on the next tap once
     * Bluetooth is on.
     */
    private void onConnectBoxClick() {
        if (BeidouBoxParams.isBoxConnectNormal) {
            ((MainActivity) getActivity()).startActivityWithSlide(new Intent(getActivity(), BoxInfoActivity.class));
        } else {
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                BluetoothAdapter.getDefaultAdapter().enable();
            } else {
                checkActivityAttached();
                ((MainActivity)getActivity()).showBluetoothDialog(this);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBusMessageEvent(MessageEvent event) {
        switch (event.getMessage()) {
            case "lgoinSuccess":  //登录成功后请求一下离线消息
                if(ClickUtils.isNetworkAvailable()){
                    if(GlobalParams.isLogin){
                        if(GlobalParams.user.getTerminalAddr()==null){
                            requestOfflineMessages(GlobalParams.user.getAccount());  //请求一下离线消息
                        }else {
                            requestOfflineMessages(GlobalParams.user.getTerminalAddr());  //请求一下离线消息
                        }
                    }else{
                        if(!SpUtils.getString("last_connect_box_id").equals("")){
                            requestOfflineMessages(SpUtils.getString("last_connect_box_id"));  //请求一下离线消息
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess2(String apiType) {

    }

    @Override
    @OnClick({R.id.connect_box_layout, R.id.send_bdbox_message_layout, R.id.send_sms_message_layout, R.id.send_sos_message_layout, R.id.send_safe_message_layout, R.id.send_getoffline_message_layout, R.id.search_box_layout, R.id.command_centre_layout,
            R.id.add_friend_img, R.id.add_friend_tv, R.id.send_blog_message_layout, R.id.send_email_message_layout, R.id.weather_helper_layout})
    public void onClick(View v) {
        // Taps that come within 300 of the previous one, as measured by ClickUtils.isFastClick,
        // are dropped, so a double tap cannot open a screen twice.
        if (ClickUtils.isFastClick(300))
            return;

        switch (v.getId()) {
            case R.id.send_sos_message_layout:
                this.startActivity(new Intent(getActivity(), SendSOSMessageActivity.class));
                break;
            case R.id.command_centre_layout:
                this.startActivity(new Intent(getActivity(), CommandCentreMessageActivity.class));
                break;
            case R.id.weather_helper_layout:
                this.startActivity(new Intent(getActivity(), WeatherHelperActivity.class));
                break;
            case R.id.add_friend_img:
                // Both the add-friend image and its text lead to the same MainActivity call.
                checkActivityAttached();
                ((MainActivity) getActivity()).initLoadingDialog();
                break;
            case R.id.add_friend_tv:
                checkActivityAttached();
                ((MainActivity) getActivity()).initLoadingDialog();
                break;
            case R.id.connect_box_layout:
                onConnectBoxClick();
                break;
            case R.id.cancel_btn:
                checkActivityAttached();
                ((MainActivity)getActivity()).dismissBluetoothDialog();
                break;
            case R.id.search_box_layout:
                ((MainActivity) getActivity()).startActivityWithSlide(new Intent(getActivity(), SearchBoxContactActivity.class));
                break;
            case R.id.send_getoffline_message_layout:
                this.startActivity(new Intent(getActivity(), GetOfflineMessagesActivity.class));
                break;
            case R.id.send_bdbox_message_layout:
                this.startActivity(new Intent(getActivity(), SendSatelliteMessageActivity.class));
                break;
            case R.id.send_sms_message_layout:
                this.startActivity(new Intent(getActivity(), SendPublicNetworkActivity.class));
                break;
            case R.id.send_blog_message_layout:
                this.startActivity(new Intent(getActivity(), SendBlogActivity.class));
                break;
            case R.id.send_email_message_layout:
                this.startActivity(new Intent(getActivity(), SendEmailActivity.class));
                break;
            case R.id.warn_cancel_btn:
                checkActivityAttached();
                ((MainActivity)getActivity()).dismissWarnDialog();
                break;
            case R.id.send_safe_message_layout:
                this.startActivity(new Intent(getActivity(), ReportPeaceMessageActivity.class));
                break;
        }
    }

    @Override
    public  void onItemClick(View view, int position){
        if (ClickUtils.isFastClick(300))
            return;
            switch (view.getId()){
                case R.id.item_layout:  //聊天项点击
                    // While any row is selected, a tap only clears the selection and opens
                    // nothing.
                    if(adapter.hasChecked()){
                        adapter.clearSelection();
                        return;
                    }
                    // Routing by id: "120120120" opens SOS, "110110110" opens the command centre,
                    // any id containing "100000" opens the notification list, an id of exactly six
                    // characters such as "123456" opens the satellite chat, and every other id
                    // opens the public-network chat; both chat screens get the id as the "target"
                    // extra.
                    String ID = boxContacts.get(position).getBoxId();
                    if(ID.equals("120120120")){  //SOS
                            this.startActivity(new Intent(getActivity(), SendSOSMessageActivity.class));
                    }else if(ID.equals("110110110")){  //指挥中心
                            this.startActivity(new Intent(getActivity(), CommandCentreMessageActivity.class));
                    }else if(ID.contains("100000")){  //系统消息
                         this.startActivity(new Intent(getActivity(), SystemNotificationActivity.class));
                    }else{  //其他聊天对象
                          if(ID.length() == 6){  //北斗通信
                               Intent messageItemBdboxIntent = new Intent(getActivity(), MessageItemSatelliteActivity.class);
                               messageItemBdboxIntent.putExtra("target",ID);
                               this.startActivity(messageItemBdboxIntent);
                          }else { //非北斗
                                 Intent messageItemNoBdboxIntent = new Intent(getActivity(), MessageItemPublicNetworkActivity.class);
                                 messageItemNoBdboxIntent.putExtra("target",ID);
                                 this.startActivity(messageItemNoBdboxIntent);
                          }
                    }
                    // The contact is updated after its chat has been started, and the global total
                    // is then read back from the DAO rather than recomputed through loadContacts;
                    // the list itself is reloaded on the next resume.
                    BoxContactDao.getInstance().updateContactFromBoxId( boxContacts.get(position)); //更新未读消息
                    GlobalParams.unReadNewsNum =    BoxContactDao.getInstance().getUnReadNum(); //更新未读消息数
                    return;

                case R.id.edit_tv:
                    adapter.clearSelection();
                    Intent editContactIntent = new Intent(getActivity(), EditContactActivity.class);
                    editContactIntent.putExtra("contact", boxContacts.get(position));
                    // Request code 1 identifies the edit flow; the contact goes to
                    // EditContactActivity as the "contact" extra.
                    startActivityForResult(editContactIntent, 1);
                    return;
                case R.id.delete_tv:
                    // Deletion takes two steps: this tap only marks the row, and
                    // confirm_deletion_tv on that row does the actual delete.
                    adapter.setDeleteSelected(true,position);
                    break;
                case R.id.confirm_deletion_tv:
                    adapter.clearSelection();
                    // The target is read before loadContacts, because the reload shifts the
                    // positions of every row below it.
                    BoxContact target = boxContacts.get(position);
                    BoxContactDao.getInstance().deleteBoxContact(target);
                    String targetId = target.getBoxId();
                    // The contact's chat history is removed by its box id, and then the list is
                    // reloaded so that the row disappears.
                    UserMessageDao.getInstance().deletTargetChatMessages(targetId);
                    loadContacts();
                    break;
            }
    }

    @Override
    public  void onItemLongClick(View view, int position){
        // A long press acts as a toggle: if any row is already selected it clears the selection
        // and selects nothing new.
        if (adapter.hasChecked()) { //有其他选中时  取消所有
            adapter.clearSelection();
            return;
        }
        // ThreadUtils.sleep runs on the calling thread, which here is the UI thread, so the screen
        // pauses for that moment before the row is marked.
        ThreadUtils.sleep(100);  //稍等片刻再选中
        adapter.setChecked(true,position);
    }
    private void startSignalPolling() {
        // The check and the set both happen on the calling thread, so a second call while the loop
        // runs starts no new thread.
        if (!messageLoopRunning) {
            messageLoopRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (messageLoopRunning) {
                            // A new Message is built for every tick because a Message that has
                            // been sent is owned by the queue and cannot be reused right away.
                            Message signalBase = new Message();
                            signalBase.what = 1;
                            handler.sendMessage(signalBase);
                            // One tick per second; the loop sees a cleared flag only after this
                            // sleep ends, and an interruption lands in the catch below, which ends
                            // the thread.
                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {
                        Log.e("InfoMessage", e.toString());
                    }
                }
            }).start();
        }
    }

    @Override
    public void showResult(String apiType, Object result) {
        super.showResult(apiType,result);
        switch (apiType){
            case "http://api.example/api/chat/app/offlineMsg":  //离线消息返回结果
                List<OfflineInfo> infos =  (List<OfflineInfo>)result;
                String mobileNumber;
                // The local id is chosen as in the request; when there is neither a login nor a
                // stored box id, the break leaves the switch, so nothing is saved and the list is
                // not reloaded.
                if(GlobalParams.isLogin){
                    if(GlobalParams.user.getTerminalAddr()==null){
                        mobileNumber = GlobalParams.user.getAccount();
                    }else {
                        mobileNumber = GlobalParams.user.getTerminalAddr();
                    }
                }else {
                     if(!SpUtils.getString("last_connect_box_id").equals("")){
                         mobileNumber =   SpUtils.getString("last_connect_box_id");
                     }else {
                         break;  //未登录也未连接
                     }
                }
                for(OfflineInfo info : infos){
                    // A record addressed to the local id is stored as an incoming unread message.
                    // With local id A, a record from B to A gives IoType IN, fromNumber B and
                    // sendNumber A, and the contact is updated through cacheFromBoxId(userMessage,
                    // false).
                    if(info.getToPhone().equals(mobileNumber)){
                        UserMessage userMessage = new UserMessage();
                        userMessage.setCreatedTime(info.getDate());
                        userMessage.setContent(info.getContent());
                        userMessage.setFromNumber(info.getFromPhone());
                        userMessage.setSendNumber(info.getToPhone());
                        userMessage.setIoType(IOType.IN);
                        userMessage.setMessageType("离线消息");
                        userMessage.setIsRead(false);
                        if(info.getPosition()!=null){
                              userMessage.setLongitude(String.valueOf(info.getPosition().getLongitude()));
                              userMessage.setLatitude(String.valueOf(info.getPosition().getLatitude()));
                              userMessage.setAltitude(String.valueOf(info.getPosition().getAltitude()));
                        }
                        BoxContactDao.getInstance().cacheFromBoxId(userMessage,false);
                        UserMessageDao.getInstance().saveUserMessage(userMessage);
                    }else if(info.getFromPhone().equals(mobileNumber)){
                        UserMessage userMessage = new UserMessage();
                        userMessage.setCreatedTime(info.getDate());
                        userMessage.setContent(info.getContent());
                        userMessage.setFromNumber(info.getFromPhone());
                        // When toPhone has 11 characters or equals "110110110", sendNumber gets
                        // the fixed value "424524" and the real recipient goes into toWho; every
                        // other recipient goes straight into sendNumber.
                        if(info.getToPhone().length()==11){
                             userMessage.setSendNumber("424524");
                             userMessage.setToWho(info.getToPhone());
                        }else if(info.getToPhone().equals("110110110")){
                            userMessage.setSendNumber("424524");
                            userMessage.setToWho(info.getToPhone());
                        }else {
                            userMessage.setSendNumber(info.getToPhone());
                        }
                        userMessage.setIoType(IOType.OUT);
                        userMessage.setMessageType("离线消息");
                        userMessage.setDataStatusType(MsgStatus.Sent.str());
                        userMessage.setIsRead(false);
                        if(info.getPosition()!=null){
                            userMessage.setLongitude(String.valueOf(info.getPosition().getLongitude()));
                            userMessage.setLatitude(String.valueOf(info.getPosition().getLatitude()));
                            userMessage.setAltitude(String.valueOf(info.getPosition().getAltitude()));
                        }
                        // For outgoing records the contact is keyed by the recipient's number,
                        // with the flag set to true, unlike the incoming branch.
                        BoxContactDao.getInstance().cacheFromBoxId(info.getToPhone(),userMessage.getContent(),true);
                        UserMessageDao.getInstance().saveUserMessage(userMessage);
                    }

                }
                // The reload is posted to the UI thread after all records have been saved, so the
                // list is rebuilt once rather than once per record.
                this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadContacts();

                    }
                });
                break;
            case  "http://api.example/User/notifications":
                List<SystemNotification> notifications = (List<SystemNotification>) result; //新消息列表
                // The walk runs from the last item to the first, so new notifications are saved in
                // the reverse of the reply order.
                for(int i=notifications.size()-1; i>=0;i-- ){
                    SystemNotification notification = notifications.get(i);
                    SystemNotification temp = SystemNotificationDao.getInstance().getNotificationById(notification.getId());
                    // Only ids not yet stored are saved, with flag false; ids already stored still
                    // update the system contact, but with flag true.
                    if(temp==null){  //本地无数据才保存
                        SystemNotificationDao.getInstance().saveSystemNotification(notification );
                        BoxContactDao.getInstance().cacheFromBoxId(notification ,"100000"+ GlobalParams.user.getAccount(),false);
                    }else {
                        BoxContactDao.getInstance().cacheFromBoxId(notification ,"100000"+ GlobalParams.user.getAccount(),true);
                    }
                }
                // This is called directly because updateContactView does its own posting to the UI
                // thread.
                loadContacts();
                break;
        }
    }

    @Override
    public void onNewMessage(final UserMessage msg) {
        super.onNewMessage(msg);
        // Any incoming message may add a contact or change an unread count, so the whole list is
        // rebuilt.
        loadContacts();  //收到新消息后刷新列表

    }

    @Override
    public void onMessageSaved(UserMessage userMessage) {
        super.onMessageSaved(userMessage);
        loadContacts();
    }


    @Override
    public void onPermissionResult(String permission, String[] notGrantedPermissions) {

    }

    @Override
    public void onConnected() {
        // On connect, it requests offline messages with the same id rules as at setup, but it does
        // not request notifications.
        super.onConnected();
        if(ClickUtils.isNetworkAvailable()){
            if(GlobalParams.isLogin){
                if(GlobalParams.user.getTerminalAddr()==null){
                    requestOfflineMessages(GlobalParams.user.getAccount());  //请求一下离线消息
                }else {
                    requestOfflineMessages(GlobalParams.user.getTerminalAddr());  //请求一下离线消息
                }
            }else{
                if(!SpUtils.getString("last_connect_box_id").equals("")){
                    requestOfflineMessages(SpUtils.getString("last_connect_box_id"));  //请求一下离线消息
                }
            }
        }
    }

    @Override
    public void onSystemNotification(SystemNotification notification) {
        super.onSystemNotification(notification);
        loadContacts();  //收到新消息后刷新视图
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * ticks from the polling thread are handled there, where touching the views is allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The flag is checked again because a tick can already be queued when
                    // onDestroyView stops polling.
                    if (messageLoopRunning) {
                        updateBoxStatus();
                    }
                    break;
            }
        }
    };


    /**
     * When connected, it counts how many of beidouSignal1 to beidouSignal10 equal 4 and maps the
     * count to an icon: 0 gives signal1, 1 signal2, 2 signal3, 3 signal4, and 4 or more gives
     * signal5. For example, channels 2, 5 and 9 at 4 give a count of 3, so signal4 is shown. When
     * disconnected, signal0 is set and the signal row is hidden.
     */
    private void updateBoxStatus() {
        if (BeidouBoxParams.isBoxConnectNormal) {
            int signalNum = 0;
            connectBoxImg.setImageResource(R.mipmap.connect_box_icon);
            // With no card number known yet, the label is blanked rather than left showing a
            // previous value.
            if(BeidouBoxParams.userCardNumber==null){
                connectBoxTv.setText("");
            }else {
                connectBoxTv.setText("北斗应急终端"+BeidouBoxParams.userCardNumber);
            }

            connectBoxLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.cilckable_white));
            if(BeidouBoxParams.beidouSignal1 == 4)  //计算活动通道数
                signalNum++;
            if(BeidouBoxParams.beidouSignal2 == 4)
                signalNum++;
            if(BeidouBoxParams.beidouSignal3 == 4)
                signalNum++;
            if(BeidouBoxParams.beidouSignal4 == 4)
                signalNum++;
            if(BeidouBoxParams.beidouSignal5 == 4)
                signalNum++;
            if(BeidouBoxParams.beidouSignal6 == 4)
                signalNum++;
            if(BeidouBoxParams.beidouSignal7 == 4)
                signalNum++;
            if(BeidouBoxParams.beidouSignal8 == 4)
                signalNum++;
            if(BeidouBoxParams.beidouSignal9 == 4)
                signalNum++;
            if(BeidouBoxParams.beidouSignal10 == 4)
                signalNum++;
            if (signalNum == 0) {
                signalIcon.setImageResource(R.mipmap.signal1);
            } else if (signalNum == 1) {
                signalIcon.setImageResource(R.mipmap.signal2);
            } else if (signalNum == 2) {
                signalIcon.setImageResource(R.mipmap.signal3);
            } else if (signalNum == 3) {
                signalIcon.setImageResource(R.mipmap.signal4);
            } else {
                signalIcon.setImageResource(R.mipmap.signal5);
            }
            signalLayout.setVisibility(View.VISIBLE);

        }else{
            connectBoxImg.setImageResource(R.mipmap.unconnect_box_icon);
            connectBoxTv.setText(R.string.unconnect_box_detail);
            connectBoxLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.clickable_oval_pink));
            signalIcon.setImageResource(R.mipmap.signal0);
            signalLayout.setVisibility(View.GONE);
        }
    }


}
