/*
 * Hosts the app's main screen, a FragmentViewPager of five pages (communication, map, track, box
 * status, more) with a bottom tab bar that both drives the pager and mirrors it. BaseActivity
 * hooks bind the views, create the BoxInfoPresenter, build the pages, listen for page changes,
 * register on EventBus and start a background thread of startup checks. Those checks are GPS, app
 * update, resuming unfinished tile downloads and fetching the box list. Presenter results return
 * through showResult, onSuccess2 and showRequestError, matched against the same URL literals
 * passed to the presenter, so both sides must change together. EventBus messages and activity
 * results feed back into the pager, the more-tab red dot, terminal binding and the contact list.
 */
package com.drasalor.tdwt.activity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.adapter.AppFragmentPageAdapter;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.BaseFragment;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.callback2.PointEventCallback;
import com.drasalor.tdwt.presenter.BoxInfoPresenter;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.PermissionUtils;
import com.drasalor.tdwt.util.SpUtils;
import com.drasalor.tdwt.util.AesUtils;
import com.drasalor.tdwt.beidou.ThreadUtils;
import com.drasalor.tdwt.entity.TilesDownloadInfo;
import com.drasalor.tdwt.entity.TilesDownloadInfoDao;
import com.drasalor.tdwt.event.MessageEvent;
import com.drasalor.tdwt.fragment.AMapFragment;
import com.drasalor.tdwt.fragment.BoxStatusFragment;
import com.drasalor.tdwt.fragment.CommunicationFragment;
import com.drasalor.tdwt.fragment.MoreFragment;
import com.drasalor.tdwt.fragment.TrackFragment;
import com.drasalor.tdwt.service.DownTileService;
import com.drasalor.tdwt.view.BluetoothDialog;
import com.drasalor.tdwt.view.FragmentViewPager;
import com.drasalor.tdwt.view.ShareLocationUrlPopupWindow;
import com.pgyersdk.update.DownloadFileListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity implements PointEventCallback {

    /*tab按钮*/
    @BindView(R.id.bar_communication_layout)
    LinearLayout barCommunicationLayout;
    @BindView(R.id.bar_map_layout)
    LinearLayout barMapLayout;
    @BindView(R.id.bar_track_layout)
    LinearLayout barTrackLayout;
    @BindView(R.id.bar_box_status_layout)
    LinearLayout barStatusLayout;
    @BindView(R.id.bar_more_layout)
    LinearLayout barMoreLayout;

    /*tab-icon*/
    @BindView(R.id.bar_communication_icon)
    ImageView barCommunicationIcon;
    @BindView(R.id.bar_map_icon)
    ImageView barMapIcon;
    @BindView(R.id.bar_track_icon)
    ImageView barTrackIcon;
    @BindView(R.id.bar_status_icon)
    ImageView barStatusIcon;
    @BindView(R.id.bar_more_img)
    ImageView barMoreImg;

    /*tab-text*/
    @BindView(R.id.bar_communication_tv)
    TextView barCommunicationTv;
    @BindView(R.id.bar_map_tv)
    TextView barMapTv;
    @BindView(R.id.bar_track_tv)
    TextView barTrackTv;
    @BindView(R.id.bar_status_tv)
    TextView barStatusTv;
    @BindView(R.id.bar_more_tv)
    TextView barMoreTv;

    /*切换界面*/
    @BindView(R.id.vp_container)
    FragmentViewPager vpContainer;

    /**
     * Page fragments are kept as fields so single pages can be reached directly; onActivityResult
     * uses communicationFragment to reload contacts after one is added.
     */
    private CommunicationFragment communicationFragment;
    private AMapFragment mapFragment;
    private TrackFragment trackFragment;
    private BoxStatusFragment boxStatusFragment;
    private MoreFragment moreFragment;

    /**
     * Pager pages in display order; a page's position is also the tab index used by selectTab,
     * activateTab and deactivateTab.
     */
    private List<BaseFragment> fragments;
    /**
     * Only the size of this list is read, as the loop bound in selectTab, which also indexes
     * fragments with that bound, so the two lists must stay the same length.
     */
    private List<LinearLayout> tabLayouts;

    /**
     * Stays null until initEvents runs; every request method here dereferences it.
     */
    private BoxInfoPresenter presenter;

    /*bluetooth dialog*/
    private BluetoothDialog bluetoothDialog;

    @BindView(R.id.layout_bottom_bar)
    LinearLayout layoutBottomBar;
    @BindView(R.id.toolbar_add_friend_btn)
    RelativeLayout toolbarAddFriendBtn;
    @BindView(R.id.map_share_btn)
    RelativeLayout mapShareBtn;
    @BindView(R.id.map_btn)
    RelativeLayout mapBtn;
    @BindView(R.id.more_bar_red_dot)
    View moreBarRedDot;

    /**
     * Created lazily on the first share result and reused for later ones.
     */
    private ShareLocationUrlPopupWindow shareLocationPopup;

    @BindView(R.id.map_help_btn)
    RelativeLayout mapHelpBtn;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void readExtras(Bundle savedInstanceState) {
        // ADJUST_PAN makes the keyboard pan the window instead of resizing it. ButterKnife.bind
        // must run before initViews, which reads the @BindView fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ButterKnife.bind(this);
    }

    @Override
    public Presenter getPresenter() {
        // Returns null if BaseActivity asks before initEvents has run.
        return presenter;
    }

    @Override
    public void initEvents() {
        // Must exist before runStartupChecks reaches requestBoxList and before any click or
        // EventBus message uses it.
        presenter = new BoxInfoPresenter();
    }

    @Override
    protected void initViews() {
        setToolbar(false, getActivity().getResources().getString(R.string.app_name));
        // Builds the pager and selects the first tab, which also sets the toolbar title and
        // buttons for page 0.
        initFragments();
        hideMoreRedDot();
    }

    @Override
    protected void initData() {
        // Keeps the tab bar in sync with swipes: tab clicks and EventBus jumps only call
        // setCurrentPage, and the resulting onPageSelected is what restyles the tabs and pauses or
        // resumes pages.
        vpContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initListeners() {
        // Registration is undone in onDestroy, so events are delivered for the whole life of the
        // activity.
        registerEventBus();
        // Runs off the UI thread, so startup does not wait for these checks.
        runStartupChecks();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every startActivity call made through this activity, including the help screen and the
        // home intent from onBackPressed, gets the fade transition.
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    public void startActivityWithSlide(Intent intent) {
        // Calls the superclass directly so the slide transition replaces the fade the override
        // would add.
        super.startActivity(intent);
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
    }

    /**
     * 启动时依次执行各项检查和初始化
     */
    private void runStartupChecks() {
        // Steps run in a fixed order with 100 ms gaps. An exception in any step skips every later
        // one and is only logged; for example, if checkGpsEnabled throws, the update check, tile
        // resume and box list request never run.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    checkGpsEnabled();
                    Thread.sleep(100);
                    checkAppUpdate();
                    Thread.sleep(100);
                    resumeTileDownloads();
                    Thread.sleep(100);
                    requestBoxList();
                } catch (Exception e) {
                    Log.i("InfoMessage", e.toString());
                }
            }
        }).start();


    }

    /**
     * 检查GPS是否启动
     */
    private void checkGpsEnabled() {
        LocationManager locationManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        // When GPS is off, the warning dialog's button opens the location settings with request
        // code 22. When it is on, the map is set up at once.
        boolean ok = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!ok) {
            showWarnDialog("请打开手机GPS定位，\n否则APP将不能正常使用", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Request code 22 is handled in onActivityResult whatever the result code,
                    // which initialises the map and dismisses this warning again.
                    startActivityForResult(intent, 22);
                    dismissWarnDialog();
                }
            });
        } else {
            MainApp.getInstance().initAmap();
        }
    }

    /**
     * 检查APP是否有新版本
     */
    private void checkAppUpdate() {
        // Forced update with no user retry and old APKs deleted; register() at the end starts the
        // check, and the listeners below run with its outcome.
        new com.pgyersdk.update.PgyUpdateManager.Builder().setForced(true)
                .setUserCanRetry(false)
                .setDeleteHistroyApk(true)
                .setUpdateManagerListener(new com.pgyersdk.update.UpdateManagerListener() {
                    @Override
                    public void onNoUpdateAvailable() {
                    }

                    @Override
                    public void onUpdateAvailable(final com.pgyersdk.update.javabean.AppBean info) {
                        showWarnCancelDialog("发现新版本，是否更新？\n" + info.getReleaseNote(), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Confirming closes the prompt, shows a 0% progress loader and
                                // starts the download; progress, failure and success are reported
                                // to the file listener below.
                                dismissWarnCancelDialog();
                                showLoading2("更新中(0%)...");
                                com.pgyersdk.update.PgyUpdateManager.downLoadApk(info.getDownloadURL());
                            }
                        });
                    }

                    @Override
                    public void checkUpdateFailed(Exception e) {
                    }
                }).setDownloadFileListener(new DownloadFileListener() {
            @Override
            public void downloadFailed() {
                // On failure the loader is hidden and a message is shown; the forced update is not
                // retried.
                MainApp.getInstance().showMsg("下载更新失败");
                hideLoading2();
            }

            @Override
            public void downloadSuccessful(Uri uri) {
                hideLoading2();
                // The loader is hidden before the installer opens.
                com.pgyersdk.update.PgyUpdateManager.installApk(uri);
            }

            @Override
            public void onProgressUpdate(Integer... integers) {
                // The first vararg is the percentage; for example 42 shows "更新中(42%)...",
                // replacing the previous text.
                showLoading2("更新中(" + integers[0] + "%)...");
            }
        }).register();
    }

    /**
     * 初始化Fragment
     */
    private void initFragments() {
        //底部Tab按钮集合
        tabLayouts = new ArrayList<>();
        // Index i of this list pairs with page i of fragments for the selectTab loop.
        tabLayouts.add(barCommunicationLayout);
        tabLayouts.add(barMapLayout);
        tabLayouts.add(barTrackLayout);
        tabLayouts.add(barMoreLayout);
        tabLayouts.add(barMoreLayout);

        fragments = new ArrayList<>();
        //表示界面
        communicationFragment = new CommunicationFragment();
        fragments.add(communicationFragment);

        mapFragment = new AMapFragment();
        fragments.add(mapFragment);

        trackFragment = new TrackFragment();
        fragments.add(trackFragment);

        boxStatusFragment = new BoxStatusFragment();
        fragments.add(boxStatusFragment);

        moreFragment = new MoreFragment();
        fragments.add(moreFragment);

        // The limit equals the page count (5), so the pager keeps every page alive and none is
        // destroyed when the user swipes away.
        vpContainer.setOffscreenPageLimit(fragments.size());
        AppFragmentPageAdapter adapter = new AppFragmentPageAdapter(getSupportFragmentManager(), fragments);
        vpContainer.setAdapter(adapter);

        // The pager already sits on page 0, so setCurrentPage does nothing and no page-change
        // callback fires; selectTab(0) is called directly to style the first tab.
        setCurrentPage(0);
        selectTab(0);
    }

    /**
     * 选中Table
     *
     * @param index
     */
    private void selectTab(int index) {
        // Each selection gives every page exactly one call: onPageResume for the chosen index and
        // onPagePause for the rest.
        for (int i = 0; i < tabLayouts.size(); i++) {
            if (index == i) {
                activateTab(i);
                fragments.get(i).onPageResume();
            } else {
                deactivateTab(i);
                fragments.get(i).onPagePause();
            }
        }

        // The keyboard is hidden 200 ms later, after the page switch has been posted.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSoftInput();
            }
        }, 200);
    }

    /**
     * 设置当前表
     *
     * @param index
     */
    private void activateTab(int index) {
        // Sets the checked icon, primary text colour and toolbar title for the chosen tab. Tab 0
        // shows the add-friend button, tab 1 shows mapBtn, and all other tabs hide both.
        if (index == 0) {
            barCommunicationIcon.setBackgroundResource(R.mipmap.tabbar_communication_checked_icon);
            barCommunicationTv.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
            setToolbar(false, getActivity().getResources().getString(R.string.app_name));
            updateToolbarVisibility(true, false);
        } else if (index == 1) {        //地图显示
            barMapIcon.setBackgroundResource(R.mipmap.tabbar_map_checked_icon);
            barMapTv.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
            setToolbar(false, getActivity().getResources().getString(R.string.location));
            updateToolbarVisibility(false, true);
        } else if (index == 2) {        //运动信息
            barTrackIcon.setBackgroundResource(R.mipmap.tabbar_track_checked_icon);
            barTrackTv.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
            setToolbar(false, getActivity().getResources().getString(R.string.bar_track));
            updateToolbarVisibility(false, false);
        } else if (index == 3) {        //状态信息
            barStatusIcon.setBackgroundResource(R.mipmap.tabbar_box_status_checked_icon);
            barStatusTv.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
            setToolbar(false, getActivity().getResources().getString(R.string.bar_status));
            updateToolbarVisibility(false, false);
        } else if (index == 4) {        //更多信息
            barMoreImg.setBackgroundResource(R.mipmap.tabbar_more_checked_icon);
            barMoreTv.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
            setToolbar(false, getActivity().getResources().getString(R.string.bar_more));
            updateToolbarVisibility(false, false);
        }
    }

    private void deactivateTab(int index) {
        // Mirrors activateTab with the unchecked icon and gray text; toolbar buttons are left to
        // the active tab.
        if (index == 0) {
            barCommunicationIcon.setBackgroundResource(R.mipmap.tabbar_communication_unchecked_icon);
            barCommunicationTv.setTextColor(getActivity().getResources().getColor(R.color.colorTextGray));
        } else if (index == 1) {
            barMapIcon.setBackgroundResource(R.mipmap.tabbar_map_unchecked_icon);
            barMapTv.setTextColor(getActivity().getResources().getColor(R.color.colorTextGray));
        } else if (index == 2) {
            barTrackIcon.setBackgroundResource(R.mipmap.tabbar_track_unchecked_icon);
            barTrackTv.setTextColor(getActivity().getResources().getColor(R.color.colorTextGray));
        } else if (index == 3) {
            barStatusIcon.setBackgroundResource(R.mipmap.tabbar_box_status_unchecked_icon);
            barStatusTv.setTextColor(getActivity().getResources().getColor(R.color.colorTextGray));

        } else if (index == 4) {
            barMoreImg.setBackgroundResource(R.mipmap.tabbar_more_unchecked_icon);
            barMoreTv.setTextColor(getActivity().getResources().getColor(R.color.colorTextGray));
        }
    }

    private void setCurrentPage(int page) {
        // Ignores a request for the page already shown or outside 0..size-1; for example,
        // setCurrentPage(5) with five pages does nothing. A real move scrolls smoothly and reaches
        // selectTab through onPageSelected.
        if (vpContainer.getCurrentItem() != page && page >= 0 && page < fragments.size()) {
            vpContainer.setCurrentItem(page, true);
        }
    }

    private void updateToolbarVisibility(boolean additionalVisible, boolean mapShareVisible) {
        // The first flag controls the add-friend button and the second controls mapBtn.
        if (additionalVisible) {
            toolbarAddFriendBtn.setVisibility(View.VISIBLE);
        } else {
            toolbarAddFriendBtn.setVisibility(View.GONE);
        }

        if (mapShareVisible) {
            mapBtn.setVisibility(View.VISIBLE);
        } else {
            mapBtn.setVisibility(View.GONE);
        }
    }


    /**
     * 显示好友添加界面
     */
    public void initLoadingDialog() {

        // Request code 1 ties this to onActivityResult, which reloads the contact list on
        // RESULT_OK.
        Intent intent = new Intent(getActivity(), AddContactActivity.class);
        startActivityForResult(intent, 1);

    }


    private void resumeTileDownloads() {
        // Starts DownTileService once per unfinished project, passing the item as the
        // "TileProject" extra; an empty list starts nothing.
        List<TilesDownloadInfo> projects = TilesDownloadInfoDao.getInstance().getAllNotFinishedTilesDownloadInfo();
        for (TilesDownloadInfo item : projects) {
            Intent intent = new Intent(getActivity(), DownTileService.class);
            intent.putExtra("TileProject", item);
            startService(intent);
        }
    }


    @Override
    public void onBackPressed() {
        // Back never finishes this activity: it sends the user to the home screen and leaves the
        // task in place. The call goes through the overridden startActivity, so it fades.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        home.addCategory(Intent.CATEGORY_HOME);
        this.startActivity(home);
    }


    private void requestShareLink() {
        //分享链接
        String boxId = SpUtils.getString("last_connect_box_id");

        if (boxId == null || boxId.equals("")) {
            showMessage("请先连接一次终端,再使用本功能");
            return;
        }
        String reqUrl = "http://api.example/api/loclive/shortlink";
        String bb = boxId;

        // The reply reaches showResult under this same URL, which shows the share popup on the UI
        // thread.
        presenter.queryCardNo(reqUrl, bb);

    }

    /**
     * 生成位置分享链接并显示
     */
    public void initClipboard() {
        //分享链接
        String boxId = SpUtils.getString("last_connect_box_id");

        // Same guard as requestShareLink: without a last-connected box id, nothing is sent.
        if (boxId == null || boxId.equals("")) {
            showMessage("请先连接一次终端,再使用本功能");
            return;
        }

        // 参数: TITLE=标题, User_URL=图标链接, User_name=用户名称, terminalID=终端编号
        //构建内部链接
        String rUrl = "http://share.example?TITLE="
                + AesUtils.encrypt("位置直播", "AES_KEY_16_BYTES", "AES_IV_16_BYTES_") + "&"
                + "User_URL=" + AesUtils.encrypt("http://203.0.113.10/images/head.png", "AES_KEY_16_BYTES", "AES_IV_16_BYTES_") + "&"
                + "User_name=" + AesUtils.encrypt(boxId, "AES_KEY_16_BYTES", "AES_IV_16_BYTES_") + "&"
                + "terminalID=" + AesUtils.encrypt(boxId, "AES_KEY_16_BYTES", "AES_IV_16_BYTES_");

        // Removes carriage returns, line feeds and all other whitespace, so the encrypted values
        // add no breaks or spaces to the URL passed as a query parameter.
        rUrl = rUrl.replaceAll("\r|\n|\\s", "");

        //构造请求
        OkHttpUtils
                .get()
                .url("http://api.ft12.com/api.php")
                .addParams("url", rUrl)
                .addParams("apikey", "YOUR_API_KEY")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // The response body is used as-is as the link shown in the share popup.
                        String shareUrl = response;
                        showShareLocationUrl(shareUrl);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        // onBefore shows the loader and onAfter hides it; onAfter runs after both
                        // success and error, so the loader never stays up.
                        showLoading2("生成链接中...");
                    }

                    @Override
                    public void onAfter(int id) {
                        hideLoading2();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showMessage("网络出错");
                    }
                });

    }

    private void requestBoxList() {
        // Called last in the startup thread; the presenter handles the result.
        String reqUrl = "http://api.example/api/bdbox/getAll";
        presenter.fetchAll(reqUrl);
    }

    private void hideMoreRedDot() {
        moreBarRedDot.setVisibility(View.GONE);
    }


    /******************************** 权限申请 *********************************************/


    @Override
    protected void initExtra() {
        // Collects only the permission ids PermissionUtils reports as missing. With none missing,
        // onPermissionResult is called directly as granted, so the map setup path is the same
        // either way.
        List<Integer> permissions = new ArrayList<Integer>();
        if (!PermissionUtils.hasPermission(this, 17)) {
            permissions.add(17);
        }
        if (!PermissionUtils.hasPermission(this, 18)) {
            permissions.add(18);
        }
        if (!PermissionUtils.hasPermission(this, 6)) {
            permissions.add(6);
        }
        if (!PermissionUtils.hasPermission(this, 7)) {
            permissions.add(7);
        }
        if (permissions.size() < 1) {
            onPermissionResult(permissionRequestCode, true);
        } else {
            // The list is copied to an int array because requestPermissions takes its ids as an
            // array.
            int[] parms = new int[permissions.size()];
            for (int i = 0; i < permissions.size(); i++) {
                parms[i] = permissions.get(i);
            }
            PermissionUtils.requestPermissions(this, parms, permissionRequestCode);
        }
    }

    @Override
    protected void onPermissionResult(int requestCode, boolean isOk) {
        // A grant sets up the map; a denial only shows a warning, and nothing asks again.
        if (isOk) {
            MainApp.getInstance().initAmap();
        } else {
            showMessage("请给予相关的权限，否则APP将不能正常使用");
        }
    }
    /******************************** 权限申请 *********************************************/


    @Override
    public void onPostCreate() {
        // Blocks the calling thread for 200 ms.
        ThreadUtils.sleep(200L);
    }

    @Override
    public void onPreInit() {
    }

    @Override
    public void onCountsChanged(int code, int value) {
        super.onCountsChanged(code, value);

    }


    /**
     * 显示连接蓝牙对话框
     *
     * @param event
     */
    public void showBluetoothDialog(View.OnClickListener event) {
        // A new dialog replaces the field on every call, so dismissBluetoothDialog only reaches
        // the most recently shown one.
        bluetoothDialog = new BluetoothDialog();
        if (!bluetoothDialog.isAdded()) {
            bluetoothDialog.setData(getActivity(), event);
            bluetoothDialog.show(getFragmentManager(), "");
        }
    }

    /**
     * 隐藏蓝牙对话框
     */
    public void dismissBluetoothDialog() {
        // The null check covers a dismiss before any dialog was shown.
        if (bluetoothDialog != null)
            bluetoothDialog.dismiss();
    }


    private void showShareLocationUrl(String url) {
        // clipboardManager comes from the base class and is handed to the popup when it is first
        // created.
        if (shareLocationPopup == null)
            shareLocationPopup = new ShareLocationUrlPopupWindow(getActivity(), clipboardManager);

        shareLocationPopup.show(url);
    }

    private void hideSharePopup() {
        if (shareLocationPopup != null)
            shareLocationPopup.hide();
    }

    /***************************** EventBus ******************************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBusMessageEvent(MessageEvent e) {
        // Handlers run on the main thread. "bindTerminal" sends the user's auth code and card
        // number to the presenter; success is handled in onSuccess2, and failure in
        // showRequestError.
        switch (e.getMessage()) {
            case "bindTerminal":
                //绑定终端功能
                String url = "http://server.example/User/bindTerminal";
                String authCode = GlobalParams.user.getAuthCode();
                String deviceId = BeidouBoxParams.userCardNumber;
                presenter.queryByAddr(url, authCode, deviceId);
                break;
            case "initMainActivityMoreFragmentRedDot":
                hideMoreRedDot();
                break;
            case "JumpToTrackPage":
                // Only moves the pager; the track tab is styled through onPageSelected.
                setCurrentPage(2);
                break;
            default:
                break;
        }
    }

    /***************************** EventBus ******************************************/


    /***************************** Click ******************************************/
    @Override
    @OnClick({R.id.map_help_btn,
            R.id.toolbar_add_friend_btn,
            R.id.bar_communication_layout,
            R.id.bar_map_layout,
            R.id.bar_track_layout,
            R.id.bar_more_layout,
            R.id.bar_box_status_layout,
            R.id.map_share_btn})
    public void onClick(View v) {
        // ClickUtils.isFastClick(300) filters repeated taps; a filtered click also skips the base
        // class handling.
        if (ClickUtils.isFastClick(300)) {
            return;
        }

        // BaseActivity handles the click first; the switch then handles only the views owned by
        // this screen.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.bar_communication_layout:
                setCurrentPage(0);
                break;
            case R.id.bar_map_layout:
                setCurrentPage(1);
                break;
            case R.id.bar_track_layout:
                setCurrentPage(2);
                break;
            case R.id.bar_more_layout:
                // Click targets map to pager positions, not to bar order: more is page 4 and box
                // status is page 3.
                setCurrentPage(4);
                break;
            case R.id.bar_box_status_layout:
                setCurrentPage(3);
                break;
            case R.id.toolbar_add_friend_btn: {
                initLoadingDialog();
            }
            break;
            case R.id.map_share_btn: {
                // The analytics event is recorded before the link is requested, so it counts taps,
                // not successful shares.
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "share_location_live_url");
                requestShareLink();
            }
            break;
            case R.id.warn_cancel_btn: {
                dismissWarnDialog();
            }
            break;
            case R.id.map_help_btn:
                startActivity(new Intent(getActivity(), HelpActivity.class));
                break;
            default:
                break;
        }
    }

    /***************************** Click ******************************************/


    /*******************************Activity Result*****************************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, except request code 22, which is handled whatever
        // comes back from the settings screen.
        if (resultCode == RESULT_OK || requestCode == 22) {
            switch (requestCode) {
                case 1: {
                    showMessage("添加联系人成功");
                    // Refreshes the communication page so the new contact appears without
                    // switching pages.
                    communicationFragment.loadContacts();
                }
                break;
                case 22:
                    MainApp.getInstance().initAmap();
                    dismissWarnDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /*******************************Activity Result*****************************************/

    /***********************************Request Handle*****************************************/

    @Override
    public void onSuccess2(String msg) {
        super.onSuccess2(msg);
        // msg is compared with the bind URL; on success, the card number sent in the request is
        // stored as the user's terminal address.
        if (msg.equals("http://server.example/User/bindTerminal")) {
            GlobalParams.user.setTerminalAddr(BeidouBoxParams.userCardNumber);
        }
    }

    @Override
    public void onFailure2(String msg) {

    }

    @Override
    public void showResult(String url, final Object result) {
        super.showResult(url, result);
        switch (url) {
            case "http://api.example/api/loclive/shortlink": {
                // The popup is shown on the UI thread; result must be a String for this URL, or
                // the cast fails inside the runnable.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showShareLocationUrl((String) result);
                    }
                });
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void showRequestError(Call call, Exception e, int id, String url) {
        // Only a failed bind request is handled: it posts "initUserInfo" on EventBus, and failures
        // of other URLs are ignored.
        if (url.equals("http://server.example/User/bindTerminal"))
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent("initUserInfo"));
    }


    /***********************************Request Handle*****************************************/
}
