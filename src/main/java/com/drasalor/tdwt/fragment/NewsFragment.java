/*
 * Shows the box contacts that have a last message, rebuilt from BoxContactDao on start, on
 * pull-to-refresh, on page resume and on each new-message or offline-message callback. On start it
 * asks BoxInfoPresenter for messages the last connected box missed. showResult hands them to
 * onMessagesReceived, which stores each one as a UserMessage, updates its contact and rebuilds the
 * list. While GlobalParams.isGettingOfflineNews is set, a background thread posts a tick each
 * second to handler, which advances the elapsed counter and redraws the progress text. The elapsed
 * and expected counts, the fetch flag and the unread total live in GlobalParams.
 */
package com.drasalor.tdwt.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.activity.MessageItemActivity;
import com.drasalor.tdwt.activity.RescueActivity;
import com.drasalor.tdwt.adapter.NewsRecylerviwAdapter;
import com.drasalor.tdwt.base.BaseFragment;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.callback2.PointEventCallback;
import com.drasalor.tdwt.presenter.BoxInfoPresenter;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.util.SpUtils;
import com.drasalor.tdwt.util.TimeFormat;
import com.drasalor.tdwt.util.TimeUtils;
import com.drasalor.tdwt.entity.BoxContact;
import com.drasalor.tdwt.entity.BoxContactDao;
import com.drasalor.tdwt.entity.Enum.DataStatusType;
import com.drasalor.tdwt.entity.Enum.IOType;
import com.drasalor.tdwt.entity.GetOfflineParams;
import com.drasalor.tdwt.entity.OfflineInfo;
import com.drasalor.tdwt.entity.UserMessage;
import com.drasalor.tdwt.entity.UserMessageDao;
import com.drasalor.tdwt.event.MessageEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsFragment extends BaseFragment implements NewsRecylerviwAdapter.OnItemClickListener, PointEventCallback {

    private BoxInfoPresenter presenter;
    private String lastConnectBoxId;
    /**
     * Volatile because the main thread sets it and the timer thread reads it in its loop
     * condition; clearing it ends that loop within about one second.
     */
    private volatile boolean offlineTimerRunning = false;
    @BindView(R.id.news_recyclerview)
    RecyclerView newsRecyclerview;
    @BindView(R.id.swipe_re_fresh_layout)
    SwipeRefreshLayout swipeReFreshLayout;
    @BindView(R.id.get_offline_refresh_layout)
    RelativeLayout getOfflinRefreshLayout;
    @BindView(R.id.get_offline_time_tv)
    TextView getOfflineNewsTv;
    @BindView(R.id.get_offline_refresh_tv)
    TextView getOfflineRefreshTv;
    @BindView(R.id.get_offline_cancle_btn)
    Button getOfflineCancleBtn;
    private NewsRecylerviwAdapter adapter;
    /**
     * The same list instance is given to the adapter, and onItemClick indexes it by adapter
     * position, so it must stay in the order it is displayed.
     */
    private List<BoxContact> contacts;
    private Unbinder unbinder;


    private void showContacts(List<BoxContact> contacts) {
        // A null or empty list leaves the adapter untouched, but the refresh spinner is still
        // stopped, so a pull-to-refresh never stays spinning.
        if (contacts != null) {
            if (contacts.size() > 0) {
                adapter.setContacts(contacts);
            }
        }
        if (swipeReFreshLayout.isRefreshing()) {
            swipeReFreshLayout.setRefreshing(false);
        }
    }

    private void setupRecyclerView() {
        contacts = new ArrayList<BoxContact>();
        adapter = new NewsRecylerviwAdapter(getActivity(), contacts, this);
        newsRecyclerview.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        newsRecyclerview.setLayoutManager(layoutManager);
        swipeReFreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorPrimary));
        swipeReFreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadContacts();
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The elapsed counter is global and advances even when the view is gone;
                    // updateOfflineTimeText then just skips drawing.
                    GlobalParams.realGetOfflineTime++;
                    updateOfflineTimeText();
                    break;
            }
        }
    };

    private void updateOfflineTimeText() {
        // Ticks can still arrive after the fragment is detached or its view destroyed; returning
        // here avoids touching a null activity or an unbound text view.
        if (getActivity() == null || getView() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (GlobalParams.isGettingOfflineNews) {
                    // Draws elapsed over expected seconds between the fixed label and unit; for
                    // example realGetOfflineTime 5 and expectGetOfflineTime 30 show as 5/30.
                    getOfflineNewsTv.setText("预计时间：" + GlobalParams.realGetOfflineTime + "/" + GlobalParams.expectGetOfflineTime + "秒");
                }
            }
        });

    }

    // Ticks once per second while offline messages are being fetched
    private void startOfflineTimer() {
        // The flag doubles as a guard: a call while a thread is already looping starts nothing, so
        // repeated updateOfflineState calls never stack timers.
        if (!offlineTimerRunning) {
            offlineTimerRunning = true;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Any exception, such as an interrupt during sleep, ends the thread silently.
                    try {
                        while (offlineTimerRunning) {
                            Message m = new Message();
                            m.what = 1;
                            handler.sendMessage(m);
                            Thread.sleep(1000L);
                        }
                    } catch (Exception e) {

                    }
                }
            });
            thread.start();
        }
    }

    private void restoreLastChat() {

        // The saved box id is the only input. No request is made when there is no saved id, no
        // contact row for it, or a contact lacking a time or last content.
        lastConnectBoxId = SpUtils.getString("last_connect_box_id");
        if (lastConnectBoxId != null) {
            BoxContact contact = BoxContactDao.getInstance().getBoxContactByBoxId(lastConnectBoxId);
            if (contact != null) {
                String time = contact.getRecentCommunicationTime();
                String lastChatContent = contact.getLastTimeContent();
                if (time != null && lastChatContent != null) {
                    // The messages of this box from 10 s before its last communication time until
                    // now are asked for as offline messages; they come back through showResult.
                    String dataStr = TimeFormat.format(time, 10000L);
                    GetOfflineParams params = new GetOfflineParams();
                    params.setStartTime(dataStr);
                    params.setEndTime(TimeUtils.getCurrentTime());
                    params.setSelf(lastConnectBoxId);
                    // presenter is assigned only in initEvents, so that method must have run
                    // before this one.
                    presenter.fetchOffline("http://api.example/api/chat/app/offlineMsg", params);
                }
            }

        }
    }

    private void reloadContacts() {
        // Rebuilds from scratch each time: both the list and the global unread total are reset, so
        // repeated calls never double count.
        contacts.clear();
        List<BoxContact> contactList = BoxContactDao.getInstance().getBoxContacts();
        GlobalParams.unReadNewsNum = 0;
        for (BoxContact contact : contactList) {
            String time = contact.getLastTimeContent();
            // Only contacts whose last content is non-null and non-empty are listed and counted.
            // For example, DAO order A (2 unread), B (3 unread), C (empty content) gives a total
            // of 5 and, after the reverse, the shown order B, A.
            if (time != null) {
                if (!time.equals("")) {
                    if (contact.getUnReadNewsNum() > 0) {
                        GlobalParams.unReadNewsNum += contact.getUnReadNewsNum();
                    }
                    contacts.add(contact);
                }
            }
        }
        // Reversing puts the DAO's last entry at the top.
        Collections.reverse(contacts);
        showContacts(contacts);
        // The total stays in GlobalParams.unReadNewsNum, which the chat screens show.

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_news;
    }

    /**
     * The count text is always updated as sent/total (3 and 10 give 3/10), but it is visible only
     * when fail is true.
     */
    public void updateOfflineProgress(int sendTotalPackage, int total, boolean fail) {
        if (fail) {
            getOfflineRefreshTv.setVisibility(View.VISIBLE);
        } else {
            getOfflineRefreshTv.setVisibility(View.GONE);
        }
        getOfflineRefreshTv.setText(sendTotalPackage + "/" + total);
    }

    @Override
    public void bindViews(View rootView) {
        unbinder = ButterKnife.bind(this, rootView);

    }

    @Override
    public void onItemClick(View view, int position) {
        // position comes from the adapter, which shares this list, so it maps directly to the
        // tapped contact.
        BoxContact contact = contacts.get(position);
        // "190797" is the rescue contact, which has its own screen
        if (contact.getBoxId().equals("190797")) {
            Intent intent = new Intent(getActivity(), RescueActivity.class);
            intent.putExtra("target", "190797");
            // In either branch the DAO is updated with the tapped contact before the next screen
            // starts.
            BoxContactDao.getInstance().updateContactFromBoxId(contacts.get(position));
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), MessageItemActivity.class);
            intent.putExtra("target", contacts.get(position).getBoxId());
            BoxContactDao.getInstance().updateContactFromBoxId(contacts.get(position));
            startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void initEvents() {
        presenter = new BoxInfoPresenter();
    }


    @Override
    protected void initViews() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBusMessageEvent(MessageEvent messageEvent) {
        String msg = messageEvent.getMessage();
        int mssageCode = msg.hashCode();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        registerEventBus();
        setupRecyclerView();
        restoreLastChat();

    }

    @Override
    public void showResult(String url, Object result) {
        // Only the offline-message request is handled; its result is cast unchecked to
        // List<OfflineInfo>, and other URLs are ignored.
        if (url.equals("http://api.example/api/chat/app/offlineMsg")) {
            onMessagesReceived((List<OfflineInfo>) result);
        }
    }

    public void onMessagesReceived(final List<OfflineInfo> messages) {
        // Everything below runs on the UI thread, including the database writes, and
        // reloadContacts at the end touches views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (messages != null) {
                    if (messages.size() != 0) {
                        for (OfflineInfo messageInfo : messages) {
                            UserMessage message = new UserMessage();
                            message.setCreatedTime(messageInfo.getDate());

                            // The server number "120120120" is stored as the rescue contact "190797"
                            if (messageInfo.getFromPhone().equals("120120120")) {
                                message.setFromNumber("190797");
                            } else {
                                message.setFromNumber(messageInfo.getFromPhone());
                            }

                            if (messageInfo.getToPhone().equals("120120120")) {
                                message.setSendNumber("190797");
                            } else {
                                message.setSendNumber(messageInfo.getToPhone());
                            }
                            message.setContent(messageInfo.getContent());

                            // A message from a number to itself counts as incoming; otherwise it
                            // is outgoing only when sent by the last connected box. With
                            // lastConnectBoxId X: X to Y is OUT, Y to X is IN, X to X is IN.
                            if (messageInfo.getFromPhone().equals(messageInfo.getToPhone())) {
                                message.setIoType(IOType.IN);
                            } else {
                                if (messageInfo.getFromPhone().equals(lastConnectBoxId)) {
                                    message.setIoType(IOType.OUT);
                                } else {
                                    message.setIoType(IOType.IN);
                                }
                            }
                            message.setMessageType("离线消息");
                            message.setDataStatusType(DataStatusType.SENDSUCCESS.str());
                            // Position is optional; without it the coordinates stay unset.
                            if (messageInfo.getPosition() != null) {
                                message.setLongitude(String.valueOf(messageInfo.getPosition().getLongitude()));
                                message.setLatitude(String.valueOf(messageInfo.getPosition().getLatitude()));
                            }
                            // Each message is stored as unread and marked as successfully sent.
                            message.setIsRead(false);

                            UserMessageDao.getInstance().saveUserMessage(message);
                            // Rescue messages in either direction update the rescue contact by id
                            // with the message text; all others pass the whole message to the DAO.
                            if (message.getFromNumber().equals("190797") || message.getSendNumber().equals("190797")) {
                                BoxContactDao.getInstance().cacheFromBoxId("190797", message.getContent(), false);

                            } else {
                                BoxContactDao.getInstance().cacheFromBoxId(message, false);

                            }

                        }
                        // The list is rebuilt once after the whole batch, and only when the batch
                        // was non-empty.
                        reloadContacts();
                    }
                }
            }
        });

    }

    @Override
    public void onOfflineMessage(UserMessage message) {
        // Both PointEventCallback notifications just rebuild the list by reading the stored
        // contacts again.
        reloadContacts();

    }

    @Override
    public void onNewMessage(UserMessage message) {
        reloadContacts();
    }


    @Override
    public Presenter getPresenter() {
        return presenter;
    }


    @Override
    public void onPageResume() {
        super.onPageResume();
        // Rebuilding on each resume keeps the list and GlobalParams.unReadNewsNum in step with the
        // stored contacts.
        reloadContacts();

    }

    @Override
    public void onPagePause() {

        super.onPagePause();
    }

    /**
     * Reads the global flag rather than a parameter, so callers set
     * GlobalParams.isGettingOfflineNews first, as onViewClicked does. The progress layout is shown
     * exactly while the flag is true.
     */
    public void updateOfflineState() {
        if (!GlobalParams.isGettingOfflineNews) {
            offlineTimerRunning = false;
        } else {
            startOfflineTimer();
        }
        getOfflinRefreshLayout.setVisibility(!GlobalParams.isGettingOfflineNews ? View.GONE : View.VISIBLE);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
        // Stops the timer loop and drops any tick already queued for handler.
        offlineTimerRunning = false;
        handler.removeMessages(1);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; ticks that still reach updateOfflineTimeText are then
        // stopped by its getView() check.
        unbinder.unbind();
    }

    @OnClick(R.id.get_offline_cancle_btn)
    public void onViewClicked() {
        // The flag is cleared before updateOfflineState reads it, which stops the timer and hides
        // the progress layout.
        GlobalParams.isGettingOfflineNews = false;
        updateOfflineState();


    }
}
