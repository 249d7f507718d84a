/*
 * Builds the "more" tab: a header that shows the signed-in user or a login prompt, a set of red
 * dots, and rows that each open another activity. ButterKnife fills the view fields in bindViews
 * and clears them in onDestroyView, and each refresh helper checks one field for null so it can be
 * called before binding or after unbinding. The header is redrawn from GlobalParams.user on
 * resume, on EventBus messages, and when an activity started for a result returns RESULT_OK. Row
 * clicks first pass a fast-click guard; then one switch on the view id picks the target, and some
 * rows check login or box connection first.
 */
package com.drasalor.tdwt.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.activity.AboutUsActivity;
import com.drasalor.tdwt.activity.BindCompanyActivity;
import com.drasalor.tdwt.activity.CenterNumberSettingsActivity;
import com.drasalor.tdwt.activity.CostListActivity;
import com.drasalor.tdwt.activity.EmergencyContactActivity;
import com.drasalor.tdwt.activity.FastReportSafeSettingActivity;
import com.drasalor.tdwt.activity.FeedbackActivity;
import com.drasalor.tdwt.activity.HelpCenterActivity;
import com.drasalor.tdwt.activity.LoginActivity;
import com.drasalor.tdwt.activity.PayActivity;
import com.drasalor.tdwt.activity.PrivacyProtocolActivity;
import com.drasalor.tdwt.activity.RecommendFriend;
import com.drasalor.tdwt.activity.SunriseAndSunsetActivity;
import com.drasalor.tdwt.activity.TileManageActivity;
import com.drasalor.tdwt.activity.UserInfoActivity;
import com.drasalor.tdwt.base.BaseFragment;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.util.TimeUtils;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.entity.User;
import com.drasalor.tdwt.event.MessageEvent;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreFragment extends BaseFragment {

    /**
     * These fields are written by MoreFragment_ViewBinding, so they are package-private and
     * non-final. They are null before bindViews and null again after onDestroyView.
     */
    @BindView(R.id.user_login_tv)
    TextView userLoginTv;
    @BindView(R.id.user_name_tv)
    TextView userNameTv;
    @BindView(R.id.month_combo_img)
    ImageView monthComboImg;
    @BindView(R.id.user_bean_tv)
    TextView userBeanTv;
    @BindView(R.id.user_info_layout)
    RelativeLayout userInfoLayout;
    @BindView(R.id.user_login_layout)
    RelativeLayout userLoginLayout;
    @BindView(R.id.cost_description_layout)
    RelativeLayout costDescriptionLayout;
    @BindView(R.id.emergency_contact_layout)
    RelativeLayout emergencyContactLayout;
    @BindView(R.id.sunrise_and_sunset_layout)
    RelativeLayout sunriseAndSunsetLayout;
    @BindView(R.id.fast_report_safe_setting_layout)
    RelativeLayout settingSafeLayout;
    @BindView(R.id.central_number_setting_layout)
    RelativeLayout centralCardSettingLayout;
    @BindView(R.id.about_us_layout)
    RelativeLayout aboutUsLayout;
    @BindView(R.id.offline_layout)
    RelativeLayout offlineLayout;
    /**
     * The four dot views are toggled only by refreshRedDots.
     */
    @BindView(R.id.cost_description_dot)
    View costDescriptionDot;
    @BindView(R.id.recommend_friend_dot)
    View recommendFriendDot;
    @BindView(R.id.feedback_dot)
    View feedbackDot;
    @BindView(R.id.give_me_score_dot)
    View giveMeScoreDot;

    /**
     * Holds the binding that ButterKnife.bind returns. onDestroyView calls unbind on it, which
     * nulls the view fields above, and a second unbind throws, so it must run once per bindViews.
     */
    private Unbinder unbinder;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    public void bindViews(View view) {
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, userLoginTv and costDescriptionDot are null, which is exactly what the early
        // returns in the refresh helpers test for.
        unbinder.unbind();
    }

    @Override
    public Presenter getPresenter() {
        // Returns no presenter; every action on this screen is handled by the methods of this
        // class.
        return null;
    }

    @Override
    public void initEvents() {

    }

    @Override
    protected void initViews() {
        // Dots are set once when the views are created; later changes come only through the
        // "initMoreFragmentRedDot" event.
        refreshRedDots();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // Registers here, but unregisters only in onDestroy. Events can therefore arrive while the
        // views are unbound, between onDestroyView and onDestroy, and the refresh helpers then
        // skip the view updates.
        EventBus.getDefault().register(this);
        refreshUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawn on each resume, so changes made on other screens show up when the user comes
        // back to this tab.
        refreshUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    /**
     * Shows either the logged-in state or the login prompt, driven only by GlobalParams.user,
     * never by GlobalParams.isLogin. Needs the bound views, so it does nothing before bindViews
     * or after unbind.
     */
    private void refreshUserInfo() {
        if (userLoginTv == null) {
            return;
        }
        // A null user hides the whole info block and clears both texts, so no earlier name or bean
        // count stays on screen.
        if (GlobalParams.user == null) {
            userLoginTv.setVisibility(View.VISIBLE);
            userNameTv.setText("");
            userBeanTv.setText("");
            userInfoLayout.setVisibility(View.GONE);
        } else {
            User user = GlobalParams.user;
            userLoginTv.setVisibility(View.GONE);
            userNameTv.setText(user.getName());
            // The label is concatenated with the raw value that getStarBeans returns.
            userBeanTv.setText("星豆：" + user.getStarBeans());
            userInfoLayout.setVisibility(View.VISIBLE);
            // The current time in milliseconds, the unit of the service end time (as UserInfoActivity).
            long timeNow = Long.parseLong(TimeUtils.getCurrentTimeMillis());
            // The comparison is strict. With an end time of 5000 and a current time of 4999 the
            // monthly badge shows; at 5000 or later it is hidden.
            if (user.getBdServiceEndTime() > timeNow) {
                monthComboImg.setVisibility(View.VISIBLE);
            } else {
                monthComboImg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides all four dots, then shows the recommend-friend dot again, so the net result is that
     * only that dot is visible. One null check covers all four because the binding class sets and
     * clears them together.
     */
    private void refreshRedDots() {
        if (costDescriptionDot == null) {
            return;
        }
        costDescriptionDot.setVisibility(View.GONE);
        recommendFriendDot.setVisibility(View.GONE);
        feedbackDot.setVisibility(View.GONE);
        giveMeScoreDot.setVisibility(View.GONE);
        recommendFriendDot.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the main thread, so it may touch views directly. It can also fire while the views
     * are unbound, which the refresh helpers tolerate. Messages not listed in the switch are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBusMessageEvent(MessageEvent messageEvent) {
        switch (messageEvent.getMessage()) {
            // Matched exactly as spelled, so the sender must post the same literal.
            case "lgoinSuccess":
                refreshUserInfo();
                // The payload names the page the user was heading to before logging in, matching
                // the "fromPage" extra that the emergency contact row passes to LoginActivity. The
                // cast throws if the payload is not a String.
                String fromPage = (String) messageEvent.getDate();
                // A null payload only refreshes the header; an unknown string likewise opens
                // nothing.
                if (fromPage != null) {
                    if (fromPage.equals("RechargeStarBeanCombo")) {
                        //充值星豆
                        Intent startBeanComboIntent = new Intent(getActivity(), PayActivity.class);
                        startBeanComboIntent.putExtra("paymode", "starbeancombo");
                        startActivity(startBeanComboIntent);
                    } else if (fromPage.equals("RechargeMonthCombo")) {
                        //充值包月套餐
                        Intent startBeanComboIntent = new Intent(getActivity(), PayActivity.class);
                        startBeanComboIntent.putExtra("paymode", "monthcombo");
                        startActivity(startBeanComboIntent);
                    } else if (fromPage.equals("ToEmergencyPage")) {
                        //紧急联系人
                        Intent emergencyContactIntent = new Intent(getActivity(), EmergencyContactActivity.class);
                        startActivity(emergencyContactIntent);
                    }
                }
                break;
            case "initUserInfo":
                refreshUserInfo();
                break;
            case "initMoreFragmentRedDot":
                refreshRedDots();
                break;
        }
    }

    @OnClick({R.id.user_login_layout, R.id.cost_description_layout, R.id.emergency_contact_layout, R.id.sunrise_and_sunset_layout,
            R.id.fast_report_safe_setting_layout, R.id.central_number_setting_layout, R.id.about_us_layout, R.id.offline_layout,
            R.id.bind_company_layout, R.id.recommend_friend_layout, R.id.help_center_layout, R.id.feedback_layout, R.id.give_me_score_layout,
            R.id.privacy_protocol_layout})
    public void onClick(View view) {
        // A click that ClickUtils.isFastClick(300) flags is dropped before any analytics event or
        // navigation happens.
        if (ClickUtils.isFastClick(300)) {
            return;
        }
        switch (view.getId()) {
            //点击头部，进入用户详细信息
            case R.id.user_login_layout:
                // Tests GlobalParams.isLogin, not GlobalParams.user as the header does. Request
                // codes 6 and 4 both come back through onActivityResult, which ignores the code.
                if (GlobalParams.isLogin) {
                    Intent intentToUserInfo = new Intent(getActivity(), UserInfoActivity.class);
                    startActivityForResult(intentToUserInfo, 6);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 4);
                }
                break;
            //星豆费用说明
            case R.id.cost_description_layout:
                MobclickAgent.onEvent(getActivity(), "more_costlist");
                Intent costListIntent = new Intent(getActivity(), CostListActivity.class);
                costListIntent.putExtra("FROMPAGE", "MoreFragment");
                startActivity(costListIntent);
                break;
            // 点击设置紧急联系人
            case R.id.emergency_contact_layout:
                MobclickAgent.onEvent(getActivity(), "more_emergencycontact");
                if (GlobalParams.isLogin) {
                    //紧急联系人
                    Intent emergencyContactIntent = new Intent(getActivity(), EmergencyContactActivity.class);
                    startActivity(emergencyContactIntent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // After login, an "lgoinSuccess" event carrying this same value makes the
                    // event handler above open EmergencyContactActivity.
                    intent.putExtra("fromPage", "ToEmergencyPage");
                    startActivity(intent);
                }
                break;
            //点击查看日出日落数据
            case R.id.sunrise_and_sunset_layout:
                MobclickAgent.onEvent(getActivity(), "more_sunrise_and_sunse");
                Intent intentToTime = new Intent(getActivity(), SunriseAndSunsetActivity.class);
                startActivity(intentToTime);
                break;
            //点击进入快速上报安全设置
            case R.id.fast_report_safe_setting_layout:
                MobclickAgent.onEvent(getActivity(), "more_fast_report_safe_setting");
                Intent intentToSavaSetting = new Intent(getActivity(), FastReportSafeSettingActivity.class);
                startActivity(intentToSavaSetting);
                break;
            //点击进入中心号码设置
            case R.id.central_number_setting_layout:
                MobclickAgent.onEvent(getActivity(), "more_center_number_setting");
                // Opens only when BeidouBoxParams.isBoxConnectNormal is true; otherwise a toast
                // asks the user to connect the terminal first.
                if (BeidouBoxParams.isBoxConnectNormal) {
                    Intent centralNumberSettingsIntent = new Intent(getActivity(), CenterNumberSettingsActivity.class);
                    startActivity(centralNumberSettingsIntent);
                } else {
                    showToast("请先连接终端再设置");
                }
                break;
            //点击进入关于我们
            case R.id.about_us_layout:
                MobclickAgent.onEvent(getActivity(), "more_about_us");
                Intent intentToAbout = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intentToAbout);
                break;
            // This row and the bind company and recommend friend rows below it send no analytics
            // event.
            case R.id.offline_layout:
                Intent offlineActivity = new Intent(getActivity(), TileManageActivity.class);
                startActivity(offlineActivity);
                break;
            case R.id.bind_company_layout:
                Intent intentToBindCompany = new Intent(getActivity(), BindCompanyActivity.class);
                startActivity(intentToBindCompany);
                break;
            case R.id.recommend_friend_layout:
                Intent intentToRecommendFriend = new Intent(getActivity(), RecommendFriend.class);
                startActivity(intentToRecommendFriend);
                break;
            case R.id.feedback_layout:
                //点击反馈意见
                MobclickAgent.onEvent(getActivity(), "more_feedback");
                Intent intentToFeedBack = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intentToFeedBack);
                break;
            case R.id.help_center_layout:
                //帮助中心
                MobclickAgent.onEvent(getActivity(), "help_center");
                Intent intentHelpCenter = new Intent(getActivity(), HelpCenterActivity.class);
                startActivity(intentHelpCenter);
                break;
            case R.id.privacy_protocol_layout:
                //隐私条款
                MobclickAgent.onEvent(getActivity(), "more_privacy_protocol");
                Intent privacyProtocolIntent = new Intent(getActivity(), PrivacyProtocolActivity.class);
                startActivity(privacyProtocolIntent);
                break;
            case R.id.give_me_score_layout:
                MobclickAgent.onEvent(getActivity(), "more_give_me_score");
                // Asks the store app to show this app's own package; openAppMarket handles the
                // case where no store is installed.
                openAppMarket(getActivity(), "com.drasalor.tdwt");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so RESULT_OK from request 4, request 6 or any other
        // request redraws the header. Canceled results leave it as is.
        if (resultCode== Activity.RESULT_OK){
            refreshUserInfo();
        }
    }

    public static void openAppMarket(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("InfoMessage", e.toString());
        }
    }
}
