/*
 * Abstract base for the app's fragments that keeps one inflated content view per instance and runs
 * its setup hooks only once, even when the fragment's view is destroyed and recreated.
 * onViewCreated calls initEvents, attaches the presenter, joins BeidouManager.listeners and then
 * calls initViews, initData and initListeners; onDestroy leaves the listener list. Toasts,
 * Snackbar messages, request errors and failures are passed to the host activity, which must be a
 * BaseActivity, while warning dialogs are owned by the fragment itself. The MessageListener
 * callbacks are empty defaults.
 */
package com.drasalor.tdwt.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valledex.dto.CardFkxxDto;
import com.valledex.dto.CardInfoDto;
import com.valledex.dto.CardZdxxDto;
import com.valledex.dto.CardZdxxDto2;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.entity.ContactDto;
import com.drasalor.tdwt.entity.SystemNotification;
import com.drasalor.tdwt.entity.User;
import com.drasalor.tdwt.entity.UserMessage;
import com.drasalor.tdwt.entity.UserUnReadMsgNum;
import com.drasalor.tdwt.entity.weather.WeatherInfo;
import com.drasalor.tdwt.view.WarnDialog;
import com.drasalor.tdwt.view.WarncancleDialog;
import com.drasalor.tdwt.widget.MessageListener;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import okhttp3.Call;

public abstract class BaseFragment extends Fragment implements MessageListener, PresenterView {
    /**
     * Kept apart from the host activity's dialogs, so a warning from the fragment and one from the
     * activity are tracked independently.
     */
    private WarnDialog warnDialog; //警报对话框
    private WarncancleDialog warnCancelDialog; //警报对话框

    /**
     * Set on the first onViewCreated; it keeps the setup hooks from running again when the view is
     * recreated, for example on return from the back stack.
     */
    private boolean initialized=false;

    /**
     * Inflated once and kept across onDestroyView, so the view references bound in bindViews stay
     * valid for the fragment's whole life.
     */
    protected View contentView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and runs bindViews; later calls return the same view.
        if (contentView == null) {
            contentView = inflater.inflate(getLayoutId(), container, false);
            bindViews(contentView);
        }

        // The cached view can still be attached to the container of a previous creation, and a
        // view that has a parent cannot be added again, so it is detached first.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On first creation only: initEvents runs before the presenter is attached, and initViews,
        // initData and initListeners run after it, whereas BaseActivity calls setView after
        // initData.
        if(!initialized) {
            initialized=true;
            initEvents();

            if (getPresenter() != null) {
                getPresenter().setView(this);
            }
            // Registered here and removed in onDestroy, not onDestroyView, so the fragment stays
            // in the list while its view is off screen.
            BeidouManager.listeners.add(this);
            initViews();
            initData();
            initListeners();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onPageStart, onPageResume and onPagePause each run after the matching super call and are
        // empty hooks for subclasses.
        onPageStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        onPageResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        onPagePause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BeidouManager.listeners.remove(this);
    }


    /**
     * 绑定布局文件中的 views 对象
     *
     * @param view 内容视图
     */
    public abstract void bindViews(View view);

    /**
     * 获取当前 fragment 需要的布局
     *
     * @return 当前 fragment 视图
     */
    public abstract int getLayoutId();

    /**
     * 获取Presenter引用
     * @return Presenter
     */
    public abstract Presenter getPresenter();

    /**
     * 初始化所有的事件需要做的操作
     */
    public abstract void initEvents();


    protected abstract void initViews();



    protected abstract void initData();
    /**
     * 设置监听的方法放在这
     */
    protected abstract void initListeners();

    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * 警报框
     * @param value
     * @param onClickListener
     */
    public void showWarnDialog(String value,View.OnClickListener onClickListener){
        // Built on first use and not shown again while added; it goes to the activity's framework
        // FragmentManager, so getActivity must not be null here.
        if (warnDialog==null)
            warnDialog = new WarnDialog();
        if(!warnDialog.isAdded()) { //此处防止重复显示
            warnDialog.setData(getActivity(),value, onClickListener);
            warnDialog.show(getActivity().getFragmentManager(), "");
        }
    }

    /**
     * 隐藏警报框
     */
    public void dismissWarnDialog() {
        if (warnDialog != null)
            warnDialog.dismiss();
    }

    /**
     * 警报框
     * @param value
     * @param onClickListener
     */
    public void showWarnCancelDialog(String value,View.OnClickListener onClickListener){
        // Same build-once, show-if-not-added rule as showWarnDialog, with its own
        // WarncancleDialog.
        if (warnCancelDialog==null)
            warnCancelDialog = new WarncancleDialog();
        if(!warnCancelDialog.isAdded()) { //此处防止重复显示
            warnCancelDialog.setData(getActivity(),value, onClickListener);
            warnCancelDialog.show(getActivity().getFragmentManager(), "");
        }
    }

    public void dismissWarnCancelDialog() {
        if (warnCancelDialog != null)
            warnCancelDialog.dismiss();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only delegates; the page hooks follow onStart, onResume and onPause, not this hint.
        super.setUserVisibleHint(isVisibleToUser);
    }
    public void onPageResume() {
    }

    public void onPagePause() {
    }

    public void onPageStart() {
    }




    @Override
    public void showToast(String msg) {
        // checkActivityAttached throws DetachedException when no activity is attached, and the
        // cast then requires the host to extend BaseActivity or it throws ClassCastException; the
        // other forwarding methods follow the same pattern.
        checkActivityAttached();
        ((BaseActivity)getActivity()).showToast(msg);
    }

    @Override
    public void showMessage(String msg) {
        checkActivityAttached();
        ((BaseActivity)getActivity()).showMessage(msg);
    }

    @Override
    public void showRequestError(final Call call, Exception e, int id, String method) {
        // The host's showRequestError decides what happens, which in BaseActivity is a log line.
        checkActivityAttached();
        ((BaseActivity)getActivity()).showRequestError(call, e, id, method);
    }

    /**
     * Empty and not forwarded to the activity, unlike the show methods above.
     */
    @Override
    public void onSuccess2(String method) {

    }

    @Override
    public void showResult(String method, Object object) {

    }

    @Override
    public void onFailure2(String msg){
        // The failure appears in the host activity's warning dialog, not in this fragment's own
        // warnDialog.
        checkActivityAttached();
        ((BaseActivity)getActivity()).onFailure2(msg);
    }


    /**
     * Empty MessageListener defaults; the fragment is in BeidouManager.listeners from its first
     * onViewCreated until onDestroy, so an override may run while it is not visible.
     */
    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onNoticeK(String value) {

    }

    @Override
    public void onCountsChanged(int frameNumber, int serialNumber) {

    }

    @Override
    public void onNewMessage(UserMessage message) {

    }


    @Override
    public void onPowerOff() {

    }

    @Override
    public void onOfflineMessage(UserMessage message) {

    }

    @Override
    public void onSystemNotification(SystemNotification message) {

    }

    @Override
    public void onCardZdxx(CardZdxxDto dto) {

    }

    @Override
    public void onCardZdxx2(CardZdxxDto2 dto) {

    }

    @Override
    public void onCardFkxx(CardFkxxDto dto) {

    }

    @Override
    public void onCardInfo(CardInfoDto dto) {

    }

    @Override
    public void onBoxIdReceived(String boxId) {

    }

    @Override
    public void onSosSettings(String number, String frequency) {

    }

    @Override
    public void onDataReceived() {

    }

    @Override
    public void onMessageStatusChanged(String number) {

    }

    @Override
    public void onEventE() {

    }

    @Override
    public void onPositionReceived(String longitude, String latitude) {

    }

    @Override
    public void onSystemNotice(String businessType, String content) {

    }

    /**
     * Lettered callbacks taking a value and a values array, left empty here like the rest.
     */
    @Override
    public void onReceiveA(String value, String[] values) {

    }

    @Override
    public void onReceiveB(String value, String[] values) {

    }

    @Override
    public void onReceiveC(String value, String[] values) {

    }

    @Override
    public void onReceiveD(String value, String[] values) {

    }

    @Override
    public void onReceiveE(String value, String[] values) {

    }

    @Override
    public void onReceiveF(String value, String[] values) {

    }

    @Override
    public void onReceiveG(String value, String[] values) {

    }

    @Override
    public void onReceiveH(String value, String[] values) {

    }

    @Override
    public void onReceiveI(String value, String[] values) {

    }

    @Override
    public void onReceiveJ(String value, String[] values) {

    }

    @Override
    public void onSosInfo(String number, String frequency, String content) {

    }

    @Override
    public void onTrackSettings(String number, String frequency, String type) {

    }

    @Override
    public void onPairDataReceived(String number, String content) {

    }

    @Override
    public void onReceiveK(String value, String[] values) {

    }

    @Override
    public void onReceiveL(String value, String[] values) {

    }

    @Override
    public void onReceiveM(String value, String[] values) {

    }

    @Override
    public void onReceiveN(String value, String[] values) {

    }

    @Override
    public void onReceiveO(String value, String[] values) {

    }

    @Override
    public void onReceiveP(String value, String[] values) {

    }

    @Override
    public void onReceiveQ(String value, String[] values) {

    }

    @Override
    public void onVersionReceived(String version) {

    }

    @Override
    public void onReceiveR(String value, String[] values) {

    }

    @Override
    public void onReceiveS(String value, String[] values) {

    }

    @Override
    public void onReceiveT(String value, String[] values) {

    }

    @Override
    public void onReceiveU(String value, String[] values) {

    }

    @Override
    public void onReceiveV(String value, String[] values) {

    }

    @Override
    public void onReceiveW(String value, String[] values) {

    }

    @Override
    public void onReceiveX(String value, String[] values) {

    }

    @Override
    public void onReceiveY(String value, String[] values) {

    }

    /**
     * User, weather, unread-count, contact and record callbacks are empty as well.
     */
    @Override
    public void onUserUpdate(int status, User user) {

    }

    @Override
    public void onOkSettings(String number, String content) {

    }

    @Override
    public void onWeatherInfo(WeatherInfo weatherInfo) {

    }

    @Override
    public void onUnreadCount(int total, int page, int size, List<UserUnReadMsgNum> list) {

    }

    @Override
    public void onMessageSaved(UserMessage message) {

    }

    @Override
    public void onContactsUpdated(List<ContactDto> contacts) {

    }

    @Override
    public void onUserMessageD(UserMessage message) {

    }

    @Override
    public void onRecordSaved(String type, String field, long timestamp, String value) {

    }


    /**
     * 检测当前Fragment是否 Attached 到 Activity 上，没有的话在使用 Activity 的上下文对象的地
     * 方就会导致 NullPointerException 的发生，此处在未绑定时抛出一个运行时的异常。
     */
    public void checkActivityAttached() {
        // getActivity is null before attach and after detach; throwing here reports that cause
        // directly instead of a later NullPointerException.
        if (getActivity() == null) {
            throw new DetachedException();
        }
    }

    /**
     * 当当前Fragment未与Activity进行绑定时抛出的异常。
     */
    public static class DetachedException extends RuntimeException {
        /**
         * Unchecked, so callers need no throws clause; it always carries the same fixed message.
         */
        public DetachedException() {
            super("Fragment has disconnected from Activity ! - -.");
        }
    }

}
