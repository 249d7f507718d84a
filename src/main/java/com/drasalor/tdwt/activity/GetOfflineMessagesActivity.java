/*
 * Screen for fetching offline messages from a terminal: first it asks how many unread messages
 * each sender has, then it asks for one sender's messages at a time. A worker thread posts to the
 * main-thread handler once per second, and the handler redraws the connection, signal and button
 * state from the static fields in BeidouBoxParams and GlobalParams. Replies come back through the
 * overridden callbacks onUnreadCount, onOfflineMessage and onRecordSaved, which edit
 * unReadMsgNumList. After each edit the list is stored back into
 * GlobalParams.userUnReadMsgNumList, and the paging position is kept in two SpUtils keys.
 */
package com.drasalor.tdwt.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valledex.SdkConfig;
import com.valledex.dto.CardMessageDto;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.adapter.NewsOfflineRecylerviwAdapter;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.User;
import com.drasalor.tdwt.entity.UserMessage;
import com.drasalor.tdwt.entity.UserMessageDao;
import com.drasalor.tdwt.entity.UserUnReadMsgNum;
import com.drasalor.tdwt.event.MessageEvent;
import com.drasalor.tdwt.util.BeidouMessageBuilder;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.SpUtils;
import com.drasalor.tdwt.util.TimeUtils;
import com.drasalor.tdwt.view.BluetoothDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GetOfflineMessagesActivity extends BaseActivity implements NewsOfflineRecylerviwAdapter.ItemClickListener {

    @BindView(R.id.contacts_list_view)
    RecyclerView contactsListView;
    @BindView(R.id.start_getoffline_btn)
    Button startGetofflineBtn;
    @BindView(R.id.swipe_re_fresh_layout)
    SwipeRefreshLayout swipeReFreshLayout;
    @BindView(R.id.signal_icon)
    ImageView signalIcon;
    @BindView(R.id.connect_box_img)
    ImageView connectBoxImg;
    @BindView(R.id.connect_box_tv)
    TextView connectBoxTv;
    @BindView(R.id.connect_box_layout)
    LinearLayout connectBoxLayout;
    @BindView(R.id.signal_layout)
    RelativeLayout signalLayout;
    @BindView(R.id.news_unread_tv)
    TextView newsUnreadTv;

    /**
     * Backs the adapter. After any merge or removal, GlobalParams.userUnReadMsgNumList is set to
     * this same instance, so later edits here show up through the global too.
     */
    private List<UserUnReadMsgNum> unReadMsgNumList;
    private NewsOfflineRecylerviwAdapter adapter;
    /**
     * Start-time string for the count request. It is seeded from GlobalParams and recomputed in
     * startGetOfflineMessages, where it is compared with the stored time to decide whether to
     * resume a saved page.
     */
    private String offlineNewsTime;

    @Override
    public int getLayoutId() {
        return R.layout.activity_get_offline_messages;
    }

    @Override
    public void readExtras(Bundle savedInstanceState) {
        // Binds the @BindView fields; they stay null until this runs.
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
        setToolbar(true, "获取离线消息");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // Paired with unregisterEventBus in onDestroy.
        registerEventBus();

        // Starts the once-per-second UI refresh, which ends only when onDestroy clears running.
        startSignalPolling();

        setupRecyclerView();
        // Starts from the time recorded by the last count request in this process.
        offlineNewsTime = GlobalParams.getOfflineNewsLastTime;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterEventBus();

        // The polling loop checks this flag after each one-second sleep, so the worker thread
        // exits within about a second.
        running = false;
    }

    /**
     * When connected, opens the box details. Otherwise, if Bluetooth is off, it only turns
     * Bluetooth on and shows no dialog, so the user has to tap again to get the Bluetooth dialog.
     */
    private void openBoxOrBluetooth() {
        if (BeidouBoxParams.isBoxConnectNormal) {//如果已经连接终端
            Intent intent = new Intent(getActivity(), BoxInfoActivity.class);
            startActivity(intent);
        } else {
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {//检测手机蓝牙是否打开
                BluetoothAdapter.getDefaultAdapter().enable();
            } else {
                //转向 开启蓝牙驱动提示窗口
                initLoadingDialog();
            }
        }
    }

    /**
     * Held so that initClipboard can dismiss the dialog that was last shown.
     */
    private BluetoothDialog bluetoothDialog;

    /**
     * Builds a new dialog on every call and replaces the previous reference, passing this activity
     * to setData before showing it.
     */
    public void initLoadingDialog() {
        bluetoothDialog = new BluetoothDialog();
        if (!bluetoothDialog.isAdded()) {
            bluetoothDialog.setData(getActivity(), this);
            bluetoothDialog.show(getFragmentManager(), "");
        }
    }

    /**
     * Dismisses the Bluetooth dialog if one has been created; does nothing otherwise.
     */
    public void initClipboard() {
        if (bluetoothDialog != null) {
            bluetoothDialog.dismiss();
        }
    }

    /**
     * RecyclerView滚动的时候的第一个Item的位置
     */
    private int firstVisiblePosition = 0;
    /**
     * RecyclerView滑动的时候的第一个Item的偏移量
     */
    private int firstVisibleOffset = 0;

    /**
     * Copies the global list into a new local list rather than keeping the global reference. The
     * later GlobalParams assignments then make the global point at this local list.
     */
    private void setupRecyclerView() {
        unReadMsgNumList = new ArrayList<>();
        if (GlobalParams.userUnReadMsgNumList != null)
            unReadMsgNumList.addAll(GlobalParams.userUnReadMsgNumList);

        adapter = new NewsOfflineRecylerviwAdapter(getActivity(), unReadMsgNumList, this);
        contactsListView.setAdapter(adapter);
        contactsListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        swipeReFreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorPrimary));
        // The listener is empty, so the spinner only moves through explicit setRefreshing calls in
        // startGetOfflineMessages, onUnreadCount and updateBoxStatus.
        swipeReFreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });

        contactsListView.setNestedScrollingEnabled(false);
        contactsListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView listView, int scrollState) {
                super.onScrollStateChanged(listView, scrollState);
                // Saves the position on every scroll-state change so restoreScrollPosition can
                // return to the same place after the data is reloaded.
                saveScrollPosition();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Child 0 is the topmost attached row, and its getTop is a pixel offset that turns negative
     * when the row is partly scrolled off. Example: row 5 visible with top at -40 restores as
     * scrollToPositionWithOffset(5, -40).
     */
    private void saveScrollPosition() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) contactsListView.getLayoutManager();
        View view = layoutManager.getChildAt(0);
        if (view != null) {
            firstVisibleOffset = view.getTop();
            firstVisiblePosition = layoutManager.getPosition(view);
        }
    }

    /**
     * The position starts at 0 and is only ever set from getPosition, so with the default it
     * scrolls to the top.
     */
    private void restoreScrollPosition() {
        if (contactsListView.getLayoutManager() != null) {
            if (firstVisiblePosition >= 0) {
                ((LinearLayoutManager) contactsListView.getLayoutManager()).scrollToPositionWithOffset(firstVisiblePosition, firstVisibleOffset);
            }
        }
    }

    /**
     * A null or empty list hides the RecyclerView without changing the adapter's data. Otherwise
     * the adapter gets the new list and the saved scroll position is reapplied.
     */
    private void updateUnReadList(List<UserUnReadMsgNum> messageList) {
        if (messageList == null || messageList.size() <= 0) {
            contactsListView.setVisibility(View.GONE);
        } else {
            adapter.setData(messageList);
            contactsListView.setVisibility(View.VISIBLE);
            restoreScrollPosition();
        }
    }

    @OnClick({R.id.start_getoffline_btn, R.id.connect_box_layout})
    @Override
    public void onClick(View v) {
        // Drops the click when ClickUtils.isFastDoubleClick(300) reports a repeat, so a double tap
        // cannot send two paid requests.
        if (ClickUtils.isFastDoubleClick(300)) return;

        super.onClick(v);

        switch (v.getId()) {
            case R.id.start_getoffline_btn:
                startGetOfflineMessages();
                break;

            case R.id.cancel_btn:
                initClipboard();
                break;

            case R.id.connect_box_layout:
                openBoxOrBluetooth();
                break;

        }

    }

    //获取离线消息
    private void startGetOfflineMessages() {
        if (GlobalParams.user == null) {
            showMessage("请先登录");
            return;
        }

        if (!BeidouManager.getInstance().checkStarBeanPayment(2, false)) {
            showWarnDialog("您的星豆不足，该功能需要2星豆。星豆统计有延迟或有异常可以退出登录，重新登陆后矫正。", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWarnDialog();
                }
            });
            return;
        }

        MainApp.getInstance().showLoading("正在获取离线消息数量中...");

        // With no stored inbound messages, the window starts seven days back. Otherwise it starts
        // at the createdTime of the first entry the DAO returns, passed through getTimeInUnit with
        // 1000L.
        List<UserMessage> list = UserMessageDao.getInstance().getAllInUserMessage();
        if (list.size() == 0) {
            offlineNewsTime = TimeUtils.formatOrDefault(TimeUtils.getDateBeforeDays(7), "");
        } else {
            offlineNewsTime = TimeUtils.formatOrDefault(TimeUtils.getTimeInUnit(list.get(0).getCreatedTime(), 1000L), "");
        }

        int curPage = 0;

        // Resumes paging only when the stored time equals the start time computed above. Example:
        // the stored time matches and the stored page is 2, so page 2 is requested; any difference
        // resets the page to 0.
        String lastNewsTime = SpUtils.getString("last_get_offline_news_time");

        if (TextUtils.isEmpty(lastNewsTime)) {
            curPage = 0;
        } else {
            if (lastNewsTime.equals(offlineNewsTime)) {
                curPage = SpUtils.getInt("last_get_offline_news_page");
            } else {
                curPage = 0;
            }
        }

        CardMessageDto cardMessageDto = BeidouMessageBuilder.getInstance().buildDeviceStatus(curPage, Long.parseLong(offlineNewsTime));

        // In mode 1 the DTO is sent as a card message. In any other mode, only its content string
        // is wrapped into an encoded command with fixed arguments.
        if (SdkConfig.mode == 1) {
            BeidouManager.getInstance().sendCardMessage(cardMessageDto);
        } else {
            BeidouManager.getInstance().encodeCommand("424524", "1", cardMessageDto.getContent());
        }

        MobclickAgent.onEvent(getActivity(), "get_offline_news_number");

        // The 2-bean cost is subtracted on the client straight away. The initUserInfo event lets
        // subscribers redraw the user info.
        GlobalParams.user.setStarBeans(GlobalParams.user.getStarBeans() - 2);
        EventBus.getDefault().post(new MessageEvent("initUserInfo"));

        // The timer drives BeidouBoxParams.sentWaitSec. updateBoxStatus reads it to lock the
        // button and, once it reaches 0, to report a timeout if loading is still shown.
        MainApp.getInstance().startNewSentWaitSecTimer();
        // The spinner stays on until onUnreadCount or the timeout branch of updateBoxStatus turns
        // it off.
        swipeReFreshLayout.setRefreshing(true);

        // onUnreadCount reads these two globals to decide which time and page to persist.
        GlobalParams.getOfflineNewsLastTime = offlineNewsTime;
        GlobalParams.getOfflineNewsLastPage = curPage;

    }

    /**
     * Asks for one sender's messages from createdTime onward, with curPage taken from the capped
     * unread count. It charges 2 beans like the count request does.
     */
    private void requestOfflineMessages(String number, long createdTime, int curPage) {
        if (GlobalParams.user == null) {
            showMessage("请先登录");
            return;
        }

        User user = GlobalParams.user;
        // Blocks only when the service end time is earlier than now and fewer than 2 beans remain.
        // Example: a user with 0 beans but a service end time after now passes and is still
        // charged below.
        if (user.getBdServiceEndTime() < Long.parseLong(TimeUtils.getNowTime()) && user.getStarBeans() < 2) {
            showWarnDialog("您的星豆不足，该功能需要2星豆。星豆统计有延迟或有异常可以退出登录，重新登陆后矫正。", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWarnDialog();
                }
            });
            return;
        }

        MainApp.getInstance().showLoading("正在获取中...");

        CardMessageDto cardMessageDto = BeidouMessageBuilder.getInstance().buildTimedRequest(number, createdTime, curPage);

        if (SdkConfig.mode == 1) {
            BeidouManager.getInstance().sendCardMessage(cardMessageDto);
        } else {
            BeidouManager.getInstance().encodeCommand("424524", "1", cardMessageDto.getContent());
        }

        MobclickAgent.onEvent(getActivity(), "get_offline_news");

        // The deduction is applied whether or not the service period is active.
        GlobalParams.user.setStarBeans(GlobalParams.user.getStarBeans() - 2);
        EventBus.getDefault().post(new MessageEvent("initUserInfo"));

        MainApp.getInstance().startNewSentWaitSecTimer();
    }

    @Override
    public void onRecordSaved(String result, String sn, long timestamp, String from) {
        super.onRecordSaved(result, sn, timestamp, from);


        GlobalParams.user.setStarBeans(GlobalParams.user.getStarBeans() - 2);

        switch (result) {
            case "11":

                if (from != null && !TextUtils.isEmpty(from)) {
                    showWarnDialog(from, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissWarnDialog();
                        }
                    });
                }
                break;

            case "12":

                if (from != null && !TextUtils.isEmpty(from)) {
                    showWarnDialog("没有离线消息", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            //没有离线消息时，无论第几页都移除这个用户
                            for (int i = 0; i < unReadMsgNumList.size(); i++) {
                                if (unReadMsgNumList.get(i).getPhone().equals(from)) {
                                    unReadMsgNumList.remove(i);
                                    break;
                                }
                            }

                            adapter.notifyDataSetChanged();
                            GlobalParams.userUnReadMsgNumList = unReadMsgNumList;

                            dismissWarnDialog();
                        }
                    });
                }

                break;
        }

    }

    @Override
    public void onUnreadCount(int total, int curPage, int curTotal, List<UserUnReadMsgNum> msgNumList) {
        super.onUnreadCount(total, curPage, curTotal, msgNumList);

        swipeReFreshLayout.setRefreshing(false);

        // A total of zero leaves the list and the stored paging keys unchanged.
        if (total == 0) {
            showWarnDialog("没有更多离线消息", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWarnDialog();
                }
            });
        } else {

            // Compares the total with the senders covered through this page. Example: total 30
            // with curPage 1 gives 1*12+12 = 24, so 6 are left: the same time is saved and the
            // page is advanced by one. With total 20, 24 already covers everything, so the current
            // time is saved and the page is left as it was.
            if (total > curPage * 12 + 12) {
                showToast("你还有" + (total - (curPage * 12 + 12)) + "个用户未获取,请获取完所有用户再获取用户的离线消息");

                SpUtils.put(getActivity(), "last_get_offline_news_time", GlobalParams.getOfflineNewsLastTime);
                SpUtils.put(getActivity(), "last_get_offline_news_page", GlobalParams.getOfflineNewsLastPage + 1);

            } else {
                SpUtils.put(getActivity(), "last_get_offline_news_time", TimeUtils.getNowTime());
                SpUtils.put(getActivity(), "last_get_offline_news_page", GlobalParams.getOfflineNewsLastPage);
            }

            // Counts for a phone already in the list are added together; new phones are appended.
            // Example: existing A:3 plus incoming A:2 and B:1 gives A:5 and B:1.
            if (unReadMsgNumList.size() == 0) {
                unReadMsgNumList.addAll(msgNumList);
            } else {
                for (UserUnReadMsgNum unReadMsgNum : msgNumList) {
                    boolean found = false;
                    for (int i = 0; i < unReadMsgNumList.size(); i++) {
                        if (unReadMsgNum.getPhone().equals(unReadMsgNumList.get(i).getPhone())) {
                            unReadMsgNumList.get(i).setNum(unReadMsgNumList.get(i).getNum() + unReadMsgNum.getNum());
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        unReadMsgNumList.add(unReadMsgNum);
                    }
                }
            }

            adapter.notifyDataSetChanged();
            GlobalParams.userUnReadMsgNumList = unReadMsgNumList;
        }


    }

    //接收到离线消息
    @Override
    public void onOfflineMessage(UserMessage userMessage) {
        super.onOfflineMessage(userMessage);

        User user = GlobalParams.user;

        for (int i = 0; i < unReadMsgNumList.size(); i++) {
            if (unReadMsgNumList.get(i).getPhone().equals(userMessage.getFromNumber())) {
                unReadMsgNumList.get(i).setNum(unReadMsgNumList.get(i).getNum() - 1);
                if (unReadMsgNumList.get(i).getNum() <= 0) {
                    unReadMsgNumList.remove(i);
                    adapter.notifyDataSetChanged();
                    break;
                }
                unReadMsgNumList.get(i).setCheck(false);
                adapter.notifyItemChanged(i);
            }
        }

        GlobalParams.userUnReadMsgNumList = unReadMsgNumList;

        // Brings the local start time back in line with the last count request.
        offlineNewsTime = GlobalParams.getOfflineNewsLastTime;
    }

    /**
     * The per-row fetch runs only when the terminal is connected, the send wait has run out and at
     * least one of the ten signal fields equals 4. Each condition that fails shows its own toast
     * instead.
     */
    @Override
    public void onItemButtonClick(View view, int position) {
        switch (view.getId()) {
            case R.id.get_offline_new_btn:

                if (!BeidouBoxParams.isBoxConnectNormal) {
                    showToast("请连接终端后再获取");
                } else if (BeidouBoxParams.sentWaitSec > 0) {
                    showToast("频度未到，请" + BeidouBoxParams.sentWaitSec + "s后再获取");
                } else {

                    int num = 0;

                    if (BeidouBoxParams.beidouSignal1 == 4) {

                        num++;
                    }
                    if (BeidouBoxParams.beidouSignal2 == 4) {

                        num++;
                    }
                    if (BeidouBoxParams.beidouSignal3 == 4) {

                        num++;
                    }
                    if (BeidouBoxParams.beidouSignal4 == 4) {

                        num++;
                    }
                    if (BeidouBoxParams.beidouSignal5 == 4) {

                        num++;
                    }
                    if (BeidouBoxParams.beidouSignal6 == 4) {

                        num++;
                    }
                    if (BeidouBoxParams.beidouSignal7 == 4) {

                        num++;
                    }
                    if (BeidouBoxParams.beidouSignal8 == 4) {

                        num++;
                    }
                    if (BeidouBoxParams.beidouSignal9 == 4) {

                        num++;
                    }
                    if (BeidouBoxParams.beidouSignal10 == 4) {

                        num++;
                    }

                    if (num < 1) {
                        showToast("信号不好，请移动终端位置");
                    } else {
                        // Marks the row as requested right away and schedules the uncheck, so the
                        // mark clears even if no reply arrives.
                        UserUnReadMsgNum item = unReadMsgNumList.get(position);
                        item.setCheck(true);

                        adapter.updateItem(item, position);

                        //uncheck the item again after 1 minute
                        scheduleItemUncheck(item, position);

                        // The requested page is the unread count capped at 3. Example: 7 unread
                        // gives 3, and 2 unread gives 2.
                        int curPage = item.getNum();
                        if (curPage > 3) curPage = 3;

                        // The request starts from the newest stored message for this number, or
                        // from seven days back when there is none.
                        UserMessage latestMessage = UserMessageDao.getInstance().getTheLatestByTargetNumber(item.getPhone());
                        if (latestMessage == null) {
                            requestOfflineMessages(item.getPhone(), Long.parseLong(TimeUtils.formatOrDefault(TimeUtils.getDateBeforeDays(7), "")), curPage);
                        } else {
                            requestOfflineMessages(item.getPhone(), Long.parseLong(TimeUtils.formatOrDefault(latestMessage.getCreatedTime(), "")), curPage);
                        }
                    }
                }


                break;
        }
    }

    /**
     * The Handler is created during a click on the main thread, so the uncheck runs there about 60
     * s later. The item is looked up again by indexOf because rows may have been removed or
     * shifted in the meantime. If it is gone, nothing happens.
     */
    private void scheduleItemUncheck(UserUnReadMsgNum item, int position) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                item.setCheck(false);
                int index = unReadMsgNumList.indexOf(item);
                if (index < 0) return;
                unReadMsgNumList.set(index, item);
                adapter.notifyItemChanged(index);
                GlobalParams.userUnReadMsgNumList = unReadMsgNumList;
            }
        }, 60 * 1000);
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    /**
     * Every message falls through to default, so events are received but have no effect here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBusMessageEvent(MessageEvent messageEvent) {
        switch (messageEvent.getMessage()) {
            default:
                break;
        }
    }

    /**
     * Stops a second polling thread from starting; onDestroy clears it to end the loop.
     */
    private boolean running = false;

    /**
     * Posts a what=1 message each second. Any exception, such as an interrupt during sleep, ends
     * the loop and is logged.
     */
    private void startSignalPolling() {
        if (!running) {
            running = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (running) {
                            // A fresh Message is needed each time because a Message cannot be
                            // queued twice.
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
     * Created in a field initializer while the activity is built on the main thread, so the
     * no-argument Handler uses the main looper and updateBoxStatus can touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    updateBoxStatus();
                    break;
            }
        }
    };

    /**
     * Redraws the unread badge, the connection row, the signal icon and the start button from
     * global state. While connected, the signal icon goes from signal1 at 0 channels to signal5 at
     * 4 or more. The button is enabled only when connected, with at least one channel and the wait
     * at 0.
     */
    private void updateBoxStatus() {

        if (GlobalParams.unReadNewsNum > 0) {
            newsUnreadTv.setText("" + GlobalParams.unReadNewsNum);
            newsUnreadTv.setVisibility(View.VISIBLE);
        } else {
            newsUnreadTv.setVisibility(View.GONE);
        }

        if (BeidouBoxParams.isBoxConnectNormal) {
            connectBoxImg.setImageResource(R.mipmap.connect_box_icon);

            if (BeidouBoxParams.userCardNumber == null) {
                connectBoxTv.setText("");
            } else {
                connectBoxTv.setText("北斗应急终端" + BeidouBoxParams.userCardNumber);
            }

            connectBoxLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.cilckable_white));

            // Counts how many of the ten signal fields equal 4. The same count, at least 1, gates
            // the per-row fetch in onItemButtonClick.
            int beidouSignalCount = 0;

            if (BeidouBoxParams.beidouSignal1 == 4) {

                beidouSignalCount++;
            }
            if (BeidouBoxParams.beidouSignal2 == 4) {

                beidouSignalCount++;
            }
            if (BeidouBoxParams.beidouSignal3 == 4) {

                beidouSignalCount++;
            }
            if (BeidouBoxParams.beidouSignal4 == 4) {

                beidouSignalCount++;
            }
            if (BeidouBoxParams.beidouSignal5 == 4) {

                beidouSignalCount++;
            }
            if (BeidouBoxParams.beidouSignal6 == 4) {

                beidouSignalCount++;
            }
            if (BeidouBoxParams.beidouSignal7 == 4) {

                beidouSignalCount++;
            }
            if (BeidouBoxParams.beidouSignal8 == 4) {

                beidouSignalCount++;
            }
            if (BeidouBoxParams.beidouSignal9 == 4) {

                beidouSignalCount++;
            }
            if (BeidouBoxParams.beidouSignal10 == 4) {

                beidouSignalCount++;
            }

            if (beidouSignalCount == 0) {
                signalIcon.setImageResource(R.mipmap.signal1);
            } else if (beidouSignalCount == 1) {
                signalIcon.setImageResource(R.mipmap.signal2);
            } else if (beidouSignalCount == 2) {
                signalIcon.setImageResource(R.mipmap.signal3);
            } else if (beidouSignalCount == 3) {
                signalIcon.setImageResource(R.mipmap.signal4);
            } else {
                signalIcon.setImageResource(R.mipmap.signal5);
            }

            signalLayout.setVisibility(View.VISIBLE);

            if (beidouSignalCount < 1) {
                // A running wait shows its countdown, for example "15s", in preference to the
                // no-signal text.
                if (BeidouBoxParams.sentWaitSec > 0) {
                    swipeReFreshLayout.setEnabled(false);
                    startGetofflineBtn.setClickable(false);
                    startGetofflineBtn.setText(String.valueOf(BeidouBoxParams.sentWaitSec + "s"));
                    startGetofflineBtn.setBackground(getActivity().getResources().getDrawable(R.drawable.background_shape_darkgray));
                } else {
                    swipeReFreshLayout.setEnabled(false);
                    startGetofflineBtn.setClickable(false);
                    startGetofflineBtn.setText(R.string.no_signal);
                    startGetofflineBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_darkgray));
                }
            } else {
                if (BeidouBoxParams.sentWaitSec > 0) {
                    swipeReFreshLayout.setEnabled(false);
                    startGetofflineBtn.setClickable(false);
                    startGetofflineBtn.setText(String.valueOf(BeidouBoxParams.sentWaitSec + "s"));
                    startGetofflineBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_darkgray));
                } else {
                    swipeReFreshLayout.setEnabled(true);
                    startGetofflineBtn.setClickable(true);
                    startGetofflineBtn.setText(R.string.get_offline_start_btn);
                    startGetofflineBtn.setBackground(getResources().getDrawable(R.drawable.background_shape_primary));
                }
            }

        } else {
            connectBoxImg.setImageResource(R.mipmap.unconnect_box_icon);

            connectBoxTv.setText(R.string.unconnect_box_detail);

            connectBoxLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.clickable_oval_pink));

            signalIcon.setImageResource(R.mipmap.signal0);

            signalLayout.setVisibility(View.GONE);

            swipeReFreshLayout.setEnabled(false);
            startGetofflineBtn.setText("未连接");
            startGetofflineBtn.setBackground(getActivity().getResources().getDrawable(R.drawable.background_shape_darkgray));
            startGetofflineBtn.setClickable(false);
        }


        // Runs whether or not the terminal is connected. When the wait ends, any spinner stops,
        // and loading that is still shown is treated as an unanswered request: it gets a timeout
        // toast and is hidden.
        if (BeidouBoxParams.sentWaitSec <= 0) {
            if (swipeReFreshLayout.isRefreshing())
                swipeReFreshLayout.setRefreshing(false);
            if (MainApp.getInstance().isShowIngLoading()) {
                showToast("请求超时");
                MainApp.getInstance().hideLoading();
            }
        }

    }
}
