/*
 * Lists system notifications, loading them from the server when the user is logged in and online
 * and from the local database otherwise. A server reply comes back through showResult, which
 * stores each notification not yet in the database and then replaces the adapter's list on the UI
 * thread. Notifications pushed while the screen is open are appended through onSystemNotification.
 * Tapping an item opens a web page or an article screen depending on its type.
 */
package com.drasalor.tdwt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.adapter.SystemNotificationAdapter;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.callback2.PointStatusCallback;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.BoxContactDao;
import com.drasalor.tdwt.entity.Enum.SystemNotificationType;
import com.drasalor.tdwt.entity.SystemNotification;
import com.drasalor.tdwt.entity.SystemNotificationDao;
import com.drasalor.tdwt.presenter.UserApiPresenter;
import com.drasalor.tdwt.util.ClickUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统通知
 */

public class SystemNotificationActivity extends BaseActivity implements SystemNotificationAdapter.OnItemClickListener, PointStatusCallback {
    @BindView(R.id.list_view)
    RecyclerView listView;

    /**
     * Created in initEvents; initListeners calls it when online, so it must exist by then.
     */
    private UserApiPresenter presenter;
    private SystemNotificationAdapter adapter;
    /**
     * The list handed to the adapter at setup, and the one onItemClick reads to find the tapped
     * entry.
     */
    private List<SystemNotification> notifications;

    @Override
    public int getLayoutId() {
        return R.layout.activity_system_notification;
    }

    @Override
    public void readExtras(Bundle extras) {
        ButterKnife.bind(this);
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void initEvents() {
        presenter=new UserApiPresenter();
    }

    @Override
    protected void initViews() {
        setToolbar(true, this.getActivity().getResources().getString(R.string.system_notification));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // The adapter must exist before either branch below calls setNotifications on it.
        setupList();
        //用户已登录时，ClickUtils.isOnline()为真则从网络加载
        if(GlobalParams.isLogin&&GlobalParams.user!=null){
            if(ClickUtils.isOnline()){
                presenter.loadAllRecords("https://tdwt.example/User/notifications", GlobalParams.user.getAuthCode());
            }else{
                List<SystemNotification> notiList;
                notiList = SystemNotificationDao.getInstance().getAllUserNotification(GlobalParams.user.getAccount());
                //一次加载好所有数据，刷新
                adapter.setNotifications(notiList);
            }
        }else{//用户未登录
            List<SystemNotification> notiList;
            // With no logged-in user, only records stored under the literal account key "All" are
            // read.
            notiList = SystemNotificationDao.getInstance().getAllUserNotification("All");
            //一次加载好所有数据，刷新
            adapter.setNotifications(notiList);
        }
    }


    private void setupList() {
        notifications = new ArrayList<SystemNotification>();
        adapter = new SystemNotificationAdapter(SystemNotificationActivity.this,
                notifications, SystemNotificationActivity.this);
        listView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(SystemNotificationActivity.this,
                LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
    }

    @Override
    public void onItemClick(View view, int position) {
        SystemNotification notification = notifications.get(position);

        // An activity-type entry needs a non-empty link to open the web page; otherwise the
        // article type is checked, and any other type does nothing.
        if (!TextUtils.isEmpty(notification.getLink()) && notification.getType().equals(SystemNotificationType.ACTIVITY.getValue())) {
            Intent intent = new Intent(getActivity(), PrizeGivingExplainActivity.class);
            intent.putExtra("url", notification.getLink());
            startActivity(intent);
        } else if (notification.getType().equals(SystemNotificationType.ARTICLE.getValue())) {
            Intent intent = new Intent(getActivity(), ArticleActivity.class);
            intent.putExtra("title", notification.getTitle());
            intent.putExtra("content", notification.getContent());
            startActivity(intent);
        }
    }

    @Override
    public void showResult(String msgType, final Object msgObj) {
        super.showResult(msgType,msgObj);
        //表示接收到的是网络请求回来的消息
        if(msgType.equals("https://tdwt.example/User/notifications")){
            // Reaching here means msgType matched the notifications request address, whose reply
            // object is a list of notifications.
            final List<SystemNotification> receivedList=(List<SystemNotification>) msgObj;
            for(int i=0;i<receivedList.size();i++){
                SystemNotification systemNotification=receivedList.get(i);
                // Lookup by id decides whether the entry is already stored, so a stored
                // notification is not saved again.
                SystemNotification notification=SystemNotificationDao.getInstance().getNotificationById(systemNotification.getId());
                // Only entries missing from the database are saved. The contact update runs only
                // when the very first returned entry is one of them, so a new entry further down
                // never triggers it.
                if(notification==null){
                    //返回结果中有该条信息，但是数据库中却没有，说明该条信息未存储，需要添加到数据库中
                    SystemNotificationDao.getInstance().saveSystemNotification(systemNotification);
                    //取返回结果中第一条
                    if(i==0){
                        //更新联系人列表
                        BoxContactDao.getInstance().updateFromBoxId(systemNotification,"100000" + GlobalParams.user.getAccount());
                    }
                }
            }
            //一次加载好所有数据
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The server list, not the merged database contents, becomes the displayed
                    // list, and it is posted to the UI thread before the adapter is touched.
                    adapter.setNotifications(receivedList);
                }
            });
        }
    }

    @Override
    public void onSystemNotification(SystemNotification model) {
        // The pushed entry is appended to the adapter directly, with no reload and no database
        // read.
        super.onSystemNotification(model);
        //新通知加入列表
        adapter.addNotification(model);
    }
}
