/*
 * Abstract base for the app's activities. onCreate inflates the subclass layout, wires the shared
 * toolbar back button, and calls the subclass hooks in a fixed order: readExtras, initViews,
 * initData, initEvents, presenter attach, initListeners, initExtra. It then adds the activity to
 * BeidouManager.listeners, and onDestroy removes it again. The class also keeps dialogs that are
 * built lazily and then reused: a loading dialog published to MainApp, two warning dialogs and a
 * protocol dialog. It offers keyboard and full-screen helpers, EventBus registration and Glide
 * image loading. PresenterView failures go to a warning dialog or the log, and the MessageListener
 * callbacks are empty defaults for subclasses to override.
 */
package com.drasalor.tdwt.base;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valledex.dto.CardFkxxDto;
import com.valledex.dto.CardInfoDto;
import com.valledex.dto.CardZdxxDto;
import com.valledex.dto.CardZdxxDto2;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.entity.ContactDto;
import com.drasalor.tdwt.entity.SystemNotification;
import com.drasalor.tdwt.entity.User;
import com.drasalor.tdwt.entity.UserMessage;
import com.drasalor.tdwt.entity.UserUnReadMsgNum;
import com.drasalor.tdwt.entity.weather.WeatherInfo;
import com.drasalor.tdwt.util.PermissionUtils;
import com.drasalor.tdwt.view.LoadingDialog;
import com.drasalor.tdwt.view.OldProtocolDialog;
import com.drasalor.tdwt.view.WarnDialog;
import com.drasalor.tdwt.view.WarncancleDialog;
import com.bumptech.glide.Glide;
import com.drasalor.tdwt.widget.MessageListener;
import com.common.hook.ActivityHook;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, MessageListener, PresenterView {
    /**
     * Request code that checkPermissions passes to PermissionUtils.requestPermissions; it returns
     * as requestCode in onPermissionResult, while the path where nothing is missing reports 999
     * instead.
     */
    protected int permissionRequestCode = 1;
    /**
     * Looked up in onCreate and toggled by setToolbar; its clicks reach onClick below, which
     * finishes the activity.
     */
    private RelativeLayout toolbarReturnBtn ;
    private TextView toolbarTitle ;


    /** 进度条对话框 */
    public LoadingDialog loadingDialog;//网络等待菊花
    /**
     * 旧协议弹出框
     */
    public OldProtocolDialog protocolDialog;
    /**
     * Each dialog field holds one instance, built on first show and reused afterwards; the isAdded
     * check in the show methods means a second call while it is on screen is ignored.
     */
    private WarnDialog warnDialog; //警报对话框
    private WarncancleDialog warnCancelDialog; //警报对话框

    /**
     * Set in initClipboard near the end of onCreate, so it is still null inside initViews,
     * initData and initEvents.
     */
    public ClipboardManager clipboardManager;//粘贴板管理类


    /**
     * Returns this instance; the anonymous Runnables below call it to reach the activity, because
     * inside them this means the Runnable.
     */
    public Activity getActivity() {
        return this;
    }


    /**
     * 初始化界面的调用方法放在这
     */
    protected abstract void initViews();

    /**
     * 初始化数据的调用方法放在这
     */
    protected abstract void initData();

    /**
     * 设置监听的方法放在这
     */
    protected abstract void initListeners();

    /**
     * 处理 onCreate 传入的 Bundle
     *
     * @param extras
     */
    public abstract void readExtras(Bundle extras);

    /**
     * 获取布局的id
     *
     * @return 布局id
     */
    public abstract int getLayoutId();

    /**
     * 获取Presenter引用
     * @return Presenter
     */
    public abstract Presenter getPresenter();

    /**
     * 事件处理方法放在这
     */
    public abstract void initEvents();

    /**
     * Optional last hook of onCreate, run after the clipboard is set and before the activity joins
     * BeidouManager.listeners; empty by default.
     */
    protected void initExtra(){

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // ActivityHook.beforeCreate receives the activity before super.onCreate, so it runs ahead
        // of the framework's own create and restore work.
        ActivityHook.beforeCreate(getActivity());
        super.onCreate(savedInstanceState);
        // The light status-bar flag exists from API 23 (M), so older devices skip it and keep the
        // default status-bar icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // The layout must be set before the findViewById calls below; readExtras gets the
        // saved-instance Bundle, which is null on a first launch, not the Intent extras.
        setContentView(getLayoutId());
        readExtras(savedInstanceState);
        // findViewById returns null if the layout lacks this button and setOnClickListener then
        // throws, so every layout from getLayoutId must contain toolbar_return_arrow_btn and
        // toolbar_title.
        toolbarReturnBtn = (RelativeLayout) findViewById(R.id.toolbar_return_arrow_btn);
        toolbarReturnBtn.setOnClickListener(this);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title) ;

        // The presenter receives setView(this) only after initViews, initData and initEvents have
        // run, so presenter calls made from those hooks happen before setView.
        initViews();
        initData();
        initEvents();

        if (getPresenter() != null) {
            getPresenter().setView(this);
        }
        // Creates the loading dialog and stores it in MainApp; onResume repeats this, so the
        // stored dialog follows whichever activity was resumed last.
        initLoadingDialog();

        initListeners();
        initClipboard();
        initExtra();
        // Adds this MessageListener to the static BeidouManager.listeners list; onDestroy removes
        // it, so the list holds the activity for its whole created lifetime, paused or not.
        BeidouManager.listeners.add(this);
    }

    /**
     * Collects whichever of permission codes 6 and 7 PermissionUtils reports as missing and
     * requests only those; for example, with 6 granted and 7 missing, p becomes {7}, and with none
     * missing onPermissionResult(999, true) runs at once.
     */
    protected void checkPermissions(){
        List<Integer> permissions = new ArrayList<>();
        if (!PermissionUtils.hasPermission(this, 6)){
            permissions.add(6);
        }

        if (!PermissionUtils.hasPermission(this, 7)){
            permissions.add(7);
        }

        if(permissions.size() < 1){
            onPermissionResult(999,true);
        } else {
            //先判断有没有权限 ，没有就在这里进行权限的申请
            int[] p = new int[permissions.size()];
            // Copies the boxed list into the int array that PermissionUtils.requestPermissions
            // takes.
            for (int i=0;i<permissions.size();i++){
                p[i] = permissions.get(i);
            }
            PermissionUtils.requestPermissions(this,p,permissionRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] decides success; an empty or null array produces no
        // onPermissionResult call at all.
        if (grantResults!=null&&grantResults.length>0){
            onPermissionResult(requestCode,grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }

    }

    /**
     * Hook for subclasses: receives permissionRequestCode after the system dialog, or 999 with
     * true when nothing had to be requested.
     */
    protected void onPermissionResult(int requestCode ,boolean success){
    }

    /**
     * 设置ToolBar
     * param isVisible 返回按钮显示或隐藏
     * param title     ToolBar标题
     */
    public void setToolbar(boolean isVisible, String title) {
        // Hiding uses INVISIBLE rather than GONE, so the button keeps its space and the title does
        // not move; clickability is switched along with it.
        if (isVisible) {
            toolbarReturnBtn.setVisibility(View.VISIBLE);
            toolbarReturnBtn.setClickable(true);
        } else {
            toolbarReturnBtn.setVisibility(View.INVISIBLE);
            toolbarReturnBtn.setClickable(false);
        }
        toolbarTitle.setText(title);
    }

    /**
     * Builds the dialog only when none exists, but always overwrites MainApp's mProgressDialog
     * with this activity's instance.
     */
    private void initLoadingDialog() {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(getActivity(), R.style.dialogTheme);
        MainApp.getInstance().mProgressDialog = loadingDialog;
    }

    /**
     * 展示自定义的进度条，传入提示文字
     *
     */
    public void showLoading2(String message) {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(getActivity(), R.style.dialogTheme);
        // When the dialog is already up only its text changes, so repeated calls update the
        // message instead of stacking dialogs.
        if (!loadingDialog.isShowing()) {
            loadingDialog.setTextView(message);
            loadingDialog.show();
        } else { //进度条正在显示中
            loadingDialog.setTextView(message);
        }
    }

    /**
     * 隐藏等待进度条
     */
    public void hideLoading2() {
        // Does nothing when the dialog is null or not showing, so calls need not be paired exactly
        // with showLoading2.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 显示警报弹框
     *
     * @param warnStr
     * @param onClickListener
     */
    public void showWarnDialog(String warnStr, View.OnClickListener onClickListener) {
        // One WarnDialog per activity, built on first use and shown through the framework
        // FragmentManager with an empty tag.
        if (warnDialog == null)
            warnDialog = new WarnDialog();
        if (!warnDialog.isAdded()) { //此处防止重复显示
            // setData is skipped while the dialog is added, so the text and listener of a second
            // call are dropped, not swapped into the visible dialog.
            warnDialog.setData(getActivity(), warnStr, onClickListener);
            warnDialog.show(getFragmentManager(), "");
        }
    }

    /**
     * 隐藏警报弹框
     */
    public void dismissWarnDialog() {
        if (warnDialog != null)
            warnDialog.dismiss();
    }

    /**
     * 显示带取消的警报弹框
     *
     * @param warnStr
     * @param onClickListener
     */
    public void showWarnCancelDialog(String warnStr, View.OnClickListener onClickListener) {
        // Same rule as showWarnDialog but with its own WarncancleDialog, so both warning kinds can
        // be on screen together.
        if (warnCancelDialog == null)
            warnCancelDialog = new WarncancleDialog();
        if (!warnCancelDialog.isAdded()) { //此处防止重复显示
            warnCancelDialog.setData(getActivity(), warnStr, onClickListener);
            warnCancelDialog.show(getFragmentManager(), "");
        }
    }

    /**
     * 隐藏带取消的警报弹框
     */
    public void dismissWarnCancelDialog() {
        if (warnCancelDialog != null)
            warnCancelDialog.dismiss();
    }

    /**
     * Shows the OldProtocolDialog with the given string under the same build-once, skip-if-added
     * rule as the warning dialogs.
     */
    public void showProtocolDialog(String budget) {
        if (protocolDialog == null)
            protocolDialog = new OldProtocolDialog();
        if (!protocolDialog.isAdded()) { //此处防止重复显示
            protocolDialog.setData(getActivity(), budget);
            protocolDialog.show(getFragmentManager(), "");
        }
    }

    /**
     * 隐藏带取消的警报弹框
     */
    public void hideWarnCancelDialog() {
        // Dismisses the same warnCancelDialog that dismissWarnCancelDialog does.
        if (warnCancelDialog != null)
            warnCancelDialog.dismiss();
    }


    /**
     * 初始化粘贴板管理类
     */
    private void initClipboard() {
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        initLoadingDialog();
        // Set on every resume, so MainApp.mActivity refers to the most recently resumed
        // BaseActivity.
        MainApp.getInstance().mActivity = this;
        // The analytics agent hears of resume here and of pause in onPause, keeping the two calls
        // paired for each activity.
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes what onCreate set up: detaches the presenter and leaves BeidouManager.listeners.
        if (getPresenter() != null) {
            getPresenter().detachView();
        }
        BeidouManager.listeners.remove(this);
        getActivity().finish();
    }


    /**
     * 显示Toast
     */
    @Override
    public void showToast(String msg) {
        MainApp.getInstance().showMsg(msg);
    }

    @Override
    public void showRequestError(final Call call, Exception e, int id, String method) {

        // Only logs the exception message with the method name; e must not be null since
        // getMessage is called on it, and subclasses override this to show anything to the user.
        Log.i("InfoMessage", e.getMessage()+"------"+method);
    }

    @Override
    public void onSuccess2(String method) {

    }

    @Override
    public void showResult(String method, Object object) {

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onFailure2(String msg){
        // Shows the failure in the shared warning dialog, whose button only dismisses it; if a
        // warning is already showing, this message is not displayed.
        showWarnDialog(msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWarnDialog();
            }
        });
    }


    @Override
    public void showMessage(final String msg) {
        // runOnUiThread lets presenters call this from any thread; the keyboard is hidden before
        // the Snackbar appears.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideKeyboard();
                Snackbar.make(getContentView(), msg, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获得页面View对象
     *
     * @return
     */
    public View getContentView() {
        // The first child of android.R.id.content is the root of the layout passed to
        // setContentView, giving Snackbar a view inside this activity.
        return ((FrameLayout) this.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * 隐藏输入法键盘
     */
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skipped when softInputMode equals SOFT_INPUT_STATE_HIDDEN, and also when no view has
        // focus, because the hide call needs that view's window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //获取InputMethodManager，隐藏软键盘
        if (getCurrentFocus() != null) {
            // While a view has focus, a touch that reaches the activity is consumed here; the
            // return value is whether the keyboard was hidden, and super.onTouchEvent is not
            // called.
            InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
            return manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View view) {
        // Subclasses overriding onClick for their own views should call super for other ids, or
        // the toolbar back button stops closing the activity.
        switch (view.getId()) {
            case R.id.toolbar_return_arrow_btn:
                hideSoftInput();
                getActivity().finish();
                break;
            default:
                break;
        }
    }


    /**
     * Uses the decor view's window token, so it works even when no view has focus.
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Hides the keyboard using the given view's window token; inputView must not be null.
     */
    public void hideInputKeybord(View inputView){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
    }

    public void showInputKeybord(final View inputView){
        // Runs 100 ms later through the view's message queue; requestFocus comes first because
        // showSoftInput acts on the focused view.
        inputView.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    inputView.requestFocus();
                    imm.showSoftInput(inputView,0);
                }
            }
        },100);
    }

    /**
     * true 时取消全屏，false 时全屏
     */
    protected void setFullScreen(boolean fullScreen) {
        // true clears FLAG_FULLSCREEN and false sets it; the attributes are read, changed and
        // written back so other window flags keep their values.
        if (fullScreen) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
        }
    }

    /**
     * 监测此意图是否存在相应的处理
     *
     * @param intent 跳转的Activity意图
     * @return true存在，false不存在
     */
    public boolean canResolveIntent(Intent intent) {
        // resolveActivity returns null when no installed activity matches, letting callers check
        // before startActivity and avoid ActivityNotFoundException.
        return intent.resolveActivity(getPackageManager()) != null;
    }

    protected void registerEventBus() {
        // The isRegistered checks make register and unregister idempotent; EventBus register
        // throws when the class has no @Subscribe methods, so only subclasses that declare them
        // should call this.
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
     * 简单加载图片
     */
    public void loadImage(final String url, final ImageView imageView) {
        // Uses R.mipmap.default_icon as the placeholder while the URL loads.
        this.loadImageWithPlaceholder(url, imageView, R.mipmap.default_icon);
    }

    /**
     * 使用指定占位图加载图片
     */
    public void loadImageWithPlaceholder(final String url, final ImageView imageView, final int placeholder) {
        // Glide is started on the UI thread, so these loaders may be called from background
        // callbacks; fitCenter fits the image inside the ImageView keeping its aspect ratio.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.with(getActivity())
                        .load(url)
                        .placeholder(placeholder)
                        .fitCenter()
                        .into(imageView);
            }
        });
    }

    /**
     * 加载本地图片
     */
    public void loadResImage(final int resId, final ImageView imageView, final int placeholder) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.with(getActivity())
                        .load(resId)
                        .placeholder(placeholder)
                        .fitCenter()
                        .into(imageView);
            }
        });
    }
    /**
     * Empty defaults for the MessageListener callbacks, so a subclass overrides only what it
     * handles; the activity stays in BeidouManager.listeners while paused, so an override cannot
     * assume it is in front.
     */
    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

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
     * The lettered onReceive callbacks share one shape, a value string plus a values array, and
     * are all empty here.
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
    public void onOkSettings(String number, String content) {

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
     * The remaining user, weather, unread-count, contact and record callbacks are empty as well; a
     * screen overrides the ones it displays.
     */
    @Override
    public void onUserUpdate(int status, User user) {

    }

    @Override
    public void onNoticeK(String value) {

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

}
