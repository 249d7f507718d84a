/*
 * Hosts the app's five main pages in a FragmentViewPager with a matching bottom bar, and handles
 * permissions, the GPS check and app updates at start. Page changes from swipes, bar taps and
 * EventBus messages all end in the pager's onPageSelected, which calls selectTab. selectTab
 * recolours the bar, sets the toolbar title and buttons, and resumes the shown fragment while
 * pausing the rest. Map setup through MainApp.initAmap runs from the permission, GPS and
 * settings-result paths, and only the GPS path goes on to the update check. The shared loading
 * dialog is rebuilt on each resume.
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
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.PermissionUtils;
import com.drasalor.tdwt.event.MessageEvent;
import com.drasalor.tdwt.fragment.BoxStatusFragment;
import com.drasalor.tdwt.fragment.CommunicationFragment;
import com.drasalor.tdwt.fragment.MapFragment;
import com.drasalor.tdwt.fragment.MoreFragment;
import com.drasalor.tdwt.fragment.TrackFragment;
import com.drasalor.tdwt.view.BluetoothDialog;
import com.drasalor.tdwt.view.FragmentViewPager;
import com.drasalor.tdwt.view.LoadingDialog;
import com.pgyersdk.update.DownloadFileListener;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.pgyersdk.update.javabean.AppBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivityNew extends BaseActivity {
    @BindView(R.id.toolbar_add_friend_btn)
    RelativeLayout toolbarAddFriendBtn;
    @BindView(R.id.map_btn)
    RelativeLayout mapBtn;
    @BindView(R.id.map_share_btn)
    RelativeLayout mapShareBtn;
    @BindView(R.id.map_help_btn)
    RelativeLayout mapHelpBtn;

    @BindView(R.id.bar_communication_layout)
    LinearLayout barCommunicationLayout;
    @BindView(R.id.bar_communication_icon)
    ImageView barCommunicationIcon;
    @BindView(R.id.bar_communication_tv)
    TextView barCommunicationTv;
    @BindView(R.id.bar_map_layout)
    LinearLayout barMapLayout;
    @BindView(R.id.bar_map_icon)
    ImageView barMapIcon;
    @BindView(R.id.bar_map_tv)
    TextView barMapTv;
    @BindView(R.id.bar_track_layout)
    LinearLayout barTrackLayout;
    @BindView(R.id.bar_track_icon)
    ImageView barTrackIcon;
    @BindView(R.id.bar_track_tv)
    TextView barTrackTv;
    @BindView(R.id.bar_box_status_layout)
    LinearLayout barStatusLayout;
    @BindView(R.id.bar_status_icon)
    ImageView barStatusIcon;
    @BindView(R.id.bar_status_tv)
    TextView barStatusTv;
    @BindView(R.id.bar_more_layout)
    LinearLayout barMoreLayout;
    @BindView(R.id.bar_more_img)
    ImageView barMoreImg;
    @BindView(R.id.bar_more_tv)
    TextView barMoreTv;
    @BindView(R.id.layout_bottom_bar)
    LinearLayout layoutBottomBar;
    @BindView(R.id.vp_container)
    FragmentViewPager vpContainer;

    /**
     * The fragments are kept as direct references so tabs and toolbar buttons can call into a
     * specific page: mapFragment for loading and sharing, communicationFragment for reloading
     * contacts.
     */
    private CommunicationFragment communicationFragment;
    private MapFragment mapFragment;
    private TrackFragment trackFragment;
    private BoxStatusFragment boxStatusFragment;
    private MoreFragment moreFragment;
    private Presenter presenter;
    private List<BaseFragment> fragments;
    private List<LinearLayout> barLayouts;
    private BluetoothDialog bluetoothDialog;
    private Intent serviceIntent;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_new;
    }

    @Override
    protected void onPermissionResult(int requestCode, boolean result) {
        // Reached from the system permission request, and also directly from requestPermissions
        // when nothing is missing. On refusal it shows a toast saying the app will not work
        // properly without the permissions.
        if (!result) {
            showToast("请给予相关的权限，否则APP将不能正常使用");
            // Asked again only while the system still shows its dialog: after a lasting denial it
            // would answer at once, and the request would repeat without end.
            if (PermissionUtils.canAskAgain(this, 17, 18, 6, 7)) {
                requestPermissions();
            }
        } else {
            // Map setup waits for the permissions. It can also run from checkGpsEnabled and from
            // the settings result, so initAmap may be called more than once.
            MainApp.getInstance().initAmap();
        }
    }

    public void startActivityWithAnim(Intent intent) {
        // overridePendingTransition has to follow startActivity for the right-in, left-out
        // animation to apply to this launch.
        super.startActivity(intent);
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
    }

    @Override
    public void readExtras(Bundle savedInstanceState) {
        // Set before binding: the window pans rather than resizes when the soft keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ButterKnife.bind(this);
    }

    public void showBluetoothDialog(View.OnClickListener onClickListener) {
        // A new dialog is built on every call and kept in bluetoothDialog, so
        // dismissBluetoothDialog closes the most recent one.
        bluetoothDialog = new BluetoothDialog();

        if (!bluetoothDialog.isAdded()) {
            bluetoothDialog.setData(getActivity(), onClickListener);
            bluetoothDialog.show(getFragmentManager(), "");
        }
    }

    @Override
    public Presenter getPresenter() {
        return this.presenter;
    }

    /**
     * Left empty, so messages passed here are not shown.
     */
    @Override
    public void showMessage(String message) {

    }

    @Override
    public void initEvents() {
        this.presenter = new Presenter();
    }

    @Override
    protected void initViews() {
        setToolbar(false, getContext().getResources().getString(R.string.app_name));
        // initFragments reads the bound bar layouts and pager, so binding in readExtras has to
        // have happened first.
        initFragments();
    }

    @Override
    protected void initListeners() {
        // onPageSelected is the one place where tab state follows the pager, so both swipes and
        // setCurrentPage calls end in selectTab.
        vpContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void initData() {
        // Subscribes this activity to EventBus messages, which onDestroy undoes, then starts the
        // GPS check that leads to map setup and the update check.
        registerEventBus();
        checkGpsEnabled();
    }

    private void createLoadingDialog() {
        // Runs on every onResume, so the progress dialog shared through MainApp is rebuilt on this
        // activity's context whenever it returns to the front. This replaces any dialog another
        // screen such as BoxTrailActivity set.
        MainApp.getInstance().mProgressDialog = new LoadingDialog(getContext(), R.style.dialogTheme);
    }

    public void openAddContact() {
        // Request code 1 is matched in onActivityResult, which reloads the contact list on
        // success.
        startActivityForResult(new Intent(getContext(), AddContactActivity.class), 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBusMessageEvent(MessageEvent mEevent) {
        // Runs on the main thread. Only "JumpToTrackPage" is handled, moving to page 2, the track
        // page; other messages are ignored, and a null message would throw in the string switch.
        switch (mEevent.getMessage()) {
            case "JumpToTrackPage":
                setCurrentPage(2);
                break;
        }
    }

    public void stopNavService() {
        // Does nothing while serviceIntent is null.
        if (serviceIntent != null)
            stopService(serviceIntent);
    }

    public void dismissBluetoothDialog() {
        if (bluetoothDialog != null) {
            bluetoothDialog.dismiss();
        }
    }

    /**
     * Which tab is highlighted depends on barLayouts; the selected fragment gets onPageResume,
     * and each of the other fragments gets onPagePause.
     */
    private void selectTab(int index) {
        // The loop runs to barLayouts.size() but indexes fragments with the same i, so fragments
        // must hold at least as many entries. With five of each, index 1 resumes mapFragment and
        // pauses the other four.
        for (int i = 0; i < barLayouts.size(); i++) {
            if (index == i) {
                highlightTab(i);
                fragments.get(index).onPageResume();
            } else {
                unhighlightTab(i);
                fragments.get(i).onPagePause();
            }
        }

        // The soft keyboard is hidden 200 ms later, posted on the decor view so it runs on the
        // main thread after this call returns.
        final long POST_DELAY = 200;
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSoftInput();
            }
        }, POST_DELAY);
    }

    /**
     * Only the add-friend button and the map button group are switched here: the communication tab
     * shows the add-friend button and the map tab shows the map group.
     */
    private void updateToolbarButtons(boolean showAddFriendBtn, boolean showMapBtns) {
        if (showAddFriendBtn) {
            toolbarAddFriendBtn.setVisibility(View.VISIBLE);
        } else {
            toolbarAddFriendBtn.setVisibility(View.GONE);
        }
        if (showMapBtns) {
            mapBtn.setVisibility(View.VISIBLE);
        } else {
            mapBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Each index sets the checked icon, the primary text colour, the toolbar title and the toolbar
     * buttons. Index 1 also calls mapFragment.loadMap, so the map loads each time its tab is
     * selected. Indexes outside 0 to 4 change nothing.
     */
    private void highlightTab(int index) {
        if (index == 0) {
            barCommunicationIcon.setBackgroundResource(R.mipmap.tabbar_communication_checked_icon);
            barCommunicationTv.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
            setToolbar(false, getContext().getResources().getString(R.string.app_name));
            updateToolbarButtons(true, false);
        } else if (index == 1) {
            barMapIcon.setBackgroundResource(R.mipmap.tabbar_map_checked_icon);
            barMapTv.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
            setToolbar(false, getContext().getResources().getString(R.string.location));
            updateToolbarButtons(false, true);
            mapFragment.loadMap();
        } else if (index == 2) {
            barTrackIcon.setBackgroundResource(R.mipmap.tabbar_track_checked_icon);
            barTrackTv.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
            setToolbar(false, getContext().getResources().getString(R.string.bar_track));
            updateToolbarButtons(false, false);
        } else if (index == 3) {
            barStatusIcon.setBackgroundResource(R.mipmap.tabbar_box_status_checked_icon);
            barStatusTv.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
            setToolbar(false, getContext().getResources().getString(R.string.bar_status));
            updateToolbarButtons(false, false);
        } else if (index == 4) {
            barMoreImg.setBackgroundResource(R.mipmap.tabbar_more_checked_icon);
            barMoreTv.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
            setToolbar(false, getContext().getResources().getString(R.string.bar_more));
            updateToolbarButtons(false, false);
        }
    }

    /**
     * Only resets the icon and the grey text colour; toolbar state is left to highlightTab for the
     * selected index.
     */
    private void unhighlightTab(int index) {
        if (index == 0) {
            barCommunicationIcon.setBackgroundResource(R.mipmap.tabbar_communication_unchecked_icon);
            barCommunicationTv.setTextColor(getContext().getResources().getColor(R.color.colorTextGray));
        } else if (index == 1) {
            barMapIcon.setBackgroundResource(R.mipmap.tabbar_map_unchecked_icon);
            barMapTv.setTextColor(getContext().getResources().getColor(R.color.colorTextGray));
        } else if (index == 2) {
            barTrackIcon.setBackgroundResource(R.mipmap.tabbar_track_unchecked_icon);
            barTrackTv.setTextColor(getContext().getResources().getColor(R.color.colorTextGray));
        } else if (index == 3) {
            barStatusIcon.setBackgroundResource(R.mipmap.tabbar_box_status_unchecked_icon);
            barStatusTv.setTextColor(getContext().getResources().getColor(R.color.colorTextGray));
        } else if (index == 4) {
            barMoreImg.setBackgroundResource(R.mipmap.tabbar_more_unchecked_icon);
            barMoreTv.setTextColor(getContext().getResources().getColor(R.color.colorTextGray));
        }
    }

    /**
     * The order of fragments fixes the page indexes used across this class: 0 communication, 1
     * map, 2 track, 3 box status, 4 more. barLayouts is used only for its size, in selectTab.
     */
    private void initFragments() {
        barLayouts = new ArrayList<>();
        barLayouts.add(barCommunicationLayout);
        barLayouts.add(barMapLayout);
        barLayouts.add(barTrackLayout);
        barLayouts.add(barMoreLayout);
        barLayouts.add(barMoreLayout);
        fragments = new ArrayList<>();
        communicationFragment = new CommunicationFragment();
        fragments.add(communicationFragment);
        mapFragment = new MapFragment();
        fragments.add(mapFragment);
        trackFragment = new TrackFragment();
        fragments.add(trackFragment);
        boxStatusFragment = new BoxStatusFragment();
        fragments.add(boxStatusFragment);
        moreFragment = new MoreFragment();
        fragments.add(moreFragment);
        // An offscreen limit equal to the page count keeps every page's fragment alive, so
        // switching tabs does not rebuild them.
        vpContainer.setOffscreenPageLimit(fragments.size());
        AppFragmentPageAdapter pageAdapter = new AppFragmentPageAdapter(
                getSupportFragmentManager(), fragments);
        vpContainer.setAdapter(pageAdapter);

        // A new pager already shows item 0, so setCurrentPage(0) returns at once and no
        // page-selected event fires. The explicit selectTab(0) sets up the first tab's highlight,
        // toolbar and fragment state.
        setCurrentPage(0);
        selectTab(0);
    }

    private void setCurrentPage(int index) {
        // Reselecting the current page, or an index outside the fragment list, is ignored; for
        // example, index 5 with five fragments does nothing. Otherwise the smooth scroll triggers
        // onPageSelected and so selectTab.
        if (vpContainer.getCurrentItem() == index)
            return;
        if (index < 0 || index >= fragments.size())
            return;
        vpContainer.setCurrentItem(index, true);
    }

    @Override
    protected void initExtra() {
        // Permission handling starts here, and its outcome arrives in onPermissionResult.
        requestPermissions();
    }

    protected void requestPermissions() {
        // Collect the permission ids that are not granted yet
        List<Integer> needPmsids = new ArrayList<>();
        // The permission ids 17, 18, 6 and 7 are PermissionUtils' own codes.
        if (!PermissionUtils.hasPermission(this, 17)) {
            needPmsids.add(17);
        }
        if (!PermissionUtils.hasPermission(this, 18)) {
            needPmsids.add(18);
        }
        if (!PermissionUtils.hasPermission(this, 6)) {
            needPmsids.add(6);
        }
        if (!PermissionUtils.hasPermission(this, 7)) {
            needPmsids.add(7);
        }
        // With nothing missing, no system request is made and onPermissionResult is called
        // directly as granted, so map setup still runs.
        if (needPmsids.size() < 1) {
            onPermissionResult(permissionRequestCode, true);
        } else {
            // PermissionUtils.requestPermissions takes an int array, so the list is copied out in
            // order.
            int[] pms = new int[needPmsids.size()];
            for (int i = 0; i < needPmsids.size(); i++) {
                pms[i] = needPmsids.get(i);
            }
            PermissionUtils.requestPermissions(this, pms, permissionRequestCode);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not finish this activity: it opens the home screen and leaves the app's task
        // behind it.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Dispatch is on the result code first, then on the request code: 1 is the add-contact
        // screen and 22 the location-settings screen opened from checkGpsEnabled.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1:
                        showToast("添加联系人成功");
                        communicationFragment.loadContacts();
                        break;
                    case 22:
                        // Coming back from location settings with OK sets up the map and closes
                        // the GPS warning.
                        MainApp.getInstance().initAmap();
                        dismissWarnDialog();
                        break;
                }
                break;
            case RESULT_CANCELED:
                switch (requestCode) {
                    case 22:
                        // On cancel, GPS is checked again. If it is still off, the warning shows
                        // once more; if it is on, the map is set up and updates are checked.
                        checkGpsEnabled();
                        break;
                }
                break;
        }
    }

    @Override
    public void onCountsChanged(int type, int num) {
        super.onCountsChanged(type, num);
    }

    @Override
    public void onDisconnected() {
        super.onDisconnected();
        // After the base class handles the disconnect, the navigation service is stopped if
        // serviceIntent is set.
        stopNavService();
    }

    private void checkGpsEnabled() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        boolean isOpen = true;
        // Only the GPS provider is checked; network location being on does not count.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            isOpen = false;
        }

        if (!isOpen) {
            // The warning asks the user to turn on GPS. Its button opens location settings with
            // request code 22 and closes the dialog, and onActivityResult picks up the return.
            showWarnDialog("请打开手机GPS定位，\n否则APP将不能正常使用", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 22);
                    dismissWarnDialog();
                }
            });
        } else {
            MainApp.getInstance().initAmap();
            // The update check starts only on this path, after GPS is found on and the map is set
            // up.
            checkAppUpdate();
        }
    }

    private void checkAppUpdate() {
        // Forced update, no retry for the user, and older downloaded APKs deleted.
        new PgyUpdateManager
                .Builder()
                .setForced(true)
                .setUserCanRetry(false)
                .setDeleteHistroyApk(true)
                .setUpdateManagerListener(new UpdateManagerListener() {
                    @Override
                    public void onNoUpdateAvailable() {
                    }

                    @Override
                    public void onUpdateAvailable(final AppBean appBean) {
                        // Logs the version code, version name and release note before asking the
                        // user whether to update.
                        Log.i("InfoMessage", "版本号:" + appBean.getVersionCode() + ",版本名称：" + appBean.getVersionName() + ",版本信息：" + appBean.getReleaseNote());
                        showWarnCancelDialog("发现新版本，是否更新？\n" + appBean.getReleaseNote(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The confirm dialog is closed before the progress dialog is
                                // shown; the progress dialog is dismissed on success and on
                                // failure.
                                dismissWarnCancelDialog();
                                showLoading2("更新中...");
                                PgyUpdateManager.downLoadApk(appBean.getDownloadURL());
                            }
                        });
                    }

                    @Override
                    public void checkUpdateFailed(Exception e) {
                        // A failed check only shows a dialog saying so, whose button closes it;
                        // nothing retries.
                        showWarnDialog("检查更新失败", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissWarnDialog();
                            }
                        });
                    }
                })
                .setDownloadFileListener(new DownloadFileListener() {
                    @Override
                    public void onProgressUpdate(Integer... integers) {

                    }

                    @Override
                    public void downloadSuccessful(Uri uri) {
                        // The progress dialog opened in the confirm handler is hidden before the
                        // install starts.
                        hideLoading2();
                        PgyUpdateManager.installApk(uri);
                    }

                    @Override
                    public void downloadFailed() {
                        // Hides the progress dialog and shows a message that the update download
                        // failed.
                        hideLoading2();
                        MainApp.getInstance().showMsg("下载更新失败");
                    }
                })
                .register();
    }

    @Override
    @OnClick({R.id.bar_communication_layout, R.id.bar_map_layout,
            R.id.toolbar_add_friend_btn, R.id.bar_track_layout,
            R.id.map_share_btn, R.id.map_help_btn,
            R.id.bar_more_layout, R.id.bar_box_status_layout})
    public void onClick(View view) {
        // This guard runs before super.onClick, so a click dropped as too fast never reaches the
        // base class. BoxTrailActivity calls super first instead.
        if (ClickUtils.isFastDoubleClick(300))
            return;
        super.onClick(view);
        switch (view.getId()) {
            case R.id.toolbar_add_friend_btn:
                openAddContact();
                break;
            case R.id.bar_communication_layout:
                // Bar taps only move the pager; the highlight and toolbar follow through
                // onPageSelected and selectTab.
                setCurrentPage(0);
                break;
            case R.id.bar_map_layout:
                setCurrentPage(1);
                break;
            case R.id.bar_track_layout:
                setCurrentPage(2);
                break;
            case R.id.bar_box_status_layout:
                setCurrentPage(3);
                break;
            case R.id.bar_more_layout:
                setCurrentPage(4);
                break;
            case R.id.map_share_btn:
                // Sharing is delegated to the map fragment.
                mapFragment.requestShareUrl();
                break;
            case R.id.map_help_btn:
                startActivity(new Intent(getContext(), HelpActivity.class));
                break;
            case R.id.warn_cancel_btn:
                dismissWarnDialog();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the EventBus subscription made in initData.
        unregisterEventBus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        createLoadingDialog();
    }
}
