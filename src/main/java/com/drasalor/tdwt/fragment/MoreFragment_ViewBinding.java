/*
 * Connects MoreFragment to its inflated layout for ButterKnife. The constructor looks up each
 * required view in the source view, stores it into the fragment's fields, and gives every
 * clickable row a listener that forwards to MoreFragment.onClick. unbind reverses this: it nulls
 * the fragment's fields and detaches each listener. An instance of this class is what
 * MoreFragment.bindViews keeps as its Unbinder. The constructor is marked for the UI thread, and
 * unbind may run only once.
 */
package com.drasalor.tdwt.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class MoreFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared in unbind; null means the bindings are already gone, which
   * is what unbind checks.
   */
  private MoreFragment target;

  /**
   * Each of these holds a clickable row only so that unbind can remove its listener. The last six
   * have no matching field in the fragment at all.
   */
  private View userLoginLayoutView;
  private View costDescriptionLayoutView;
  private View emergencyContactLayoutView;
  private View sunriseAndSunsetLayoutView;
  private View settingSafeLayoutView;
  private View centralCardSettingLayoutView;
  private View aboutUsLayoutView;
  private View offlineLayoutView;
  private View bindCompanyLayoutView;
  private View recommendFriendLayoutView;
  private View helpCenterLayoutView;
  private View feedbackLayoutView;
  private View giveMeScoreLayoutView;
  private View privacyProtocolLayoutView;

  @UiThread
  public MoreFragment_ViewBinding(final MoreFragment target, View source) {
    this.target = target;

    // Reused for each clickable row: the view is found first, then cast into the fragment field
    // where there is one, then remembered and given a listener.
    View view;
    // findRequiredViewAsType throws, quoting the description string, when the id is missing or the
    // view has another type. A layout that drops any of these ids therefore fails at bind time
    // rather than later.
    target.userLoginTv = Utils.findRequiredViewAsType(source, R.id.user_login_tv, "field 'userLoginTv'", TextView.class);
    target.userNameTv = Utils.findRequiredViewAsType(source, R.id.user_name_tv, "field 'userNameTv'", TextView.class);
    target.monthComboImg = Utils.findRequiredViewAsType(source, R.id.month_combo_img, "field 'monthComboImg'", ImageView.class);
    target.userBeanTv = Utils.findRequiredViewAsType(source, R.id.user_bean_tv, "field 'userBeanTv'", TextView.class);
    target.userInfoLayout = Utils.findRequiredViewAsType(source, R.id.user_info_layout, "field 'userInfoLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.user_login_layout, "field 'userLoginLayout' and method 'onClick'");
    target.userLoginLayout = Utils.castView(view, R.id.user_login_layout, "field 'userLoginLayout'", RelativeLayout.class);
    userLoginLayoutView = view;
    // DebouncingOnClickListener is ButterKnife's guard against repeated taps; its doClick passes
    // the clicked view on so that onClick can switch on its id. The fragment then applies its own
    // ClickUtils check on top of this.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.cost_description_layout, "field 'costDescriptionLayout' and method 'onClick'");
    target.costDescriptionLayout = Utils.castView(view, R.id.cost_description_layout, "field 'costDescriptionLayout'", RelativeLayout.class);
    costDescriptionLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.emergency_contact_layout, "field 'emergencyContactLayout' and method 'onClick'");
    target.emergencyContactLayout = Utils.castView(view, R.id.emergency_contact_layout, "field 'emergencyContactLayout'", RelativeLayout.class);
    emergencyContactLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.sunrise_and_sunset_layout, "field 'sunriseAndSunsetLayout' and method 'onClick'");
    target.sunriseAndSunsetLayout = Utils.castView(view, R.id.sunrise_and_sunset_layout, "field 'sunriseAndSunsetLayout'", RelativeLayout.class);
    sunriseAndSunsetLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.fast_report_safe_setting_layout, "field 'settingSafeLayout' and method 'onClick'");
    target.settingSafeLayout = Utils.castView(view, R.id.fast_report_safe_setting_layout, "field 'settingSafeLayout'", RelativeLayout.class);
    settingSafeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.central_number_setting_layout, "field 'centralCardSettingLayout' and method 'onClick'");
    target.centralCardSettingLayout = Utils.castView(view, R.id.central_number_setting_layout, "field 'centralCardSettingLayout'", RelativeLayout.class);
    centralCardSettingLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.about_us_layout, "field 'aboutUsLayout' and method 'onClick'");
    target.aboutUsLayout = Utils.castView(view, R.id.about_us_layout, "field 'aboutUsLayout'", RelativeLayout.class);
    aboutUsLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.offline_layout, "field 'offlineLayout' and method 'onClick'");
    target.offlineLayout = Utils.castView(view, R.id.offline_layout, "field 'offlineLayout'", RelativeLayout.class);
    offlineLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The dot views are plain View, so no cast is needed, and they get no listener.
    target.costDescriptionDot = Utils.findRequiredView(source, R.id.cost_description_dot, "field 'costDescriptionDot'");
    target.recommendFriendDot = Utils.findRequiredView(source, R.id.recommend_friend_dot, "field 'recommendFriendDot'");
    target.feedbackDot = Utils.findRequiredView(source, R.id.feedback_dot, "field 'feedbackDot'");
    target.giveMeScoreDot = Utils.findRequiredView(source, R.id.give_me_score_dot, "field 'giveMeScoreDot'");
    // The description names only the method, because this row has no matching field in
    // MoreFragment.
    view = Utils.findRequiredView(source, R.id.bind_company_layout, "method 'onClick'");
    bindCompanyLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.recommend_friend_layout, "method 'onClick'");
    recommendFriendLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.help_center_layout, "method 'onClick'");
    helpCenterLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback_layout, "method 'onClick'");
    feedbackLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.give_me_score_layout, "method 'onClick'");
    giveMeScoreLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_protocol_layout, "method 'onClick'");
    privacyProtocolLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreFragment target = this.target;
    // A second call throws, so MoreFragment must unbind exactly once for each bind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields is what the null checks in MoreFragment's refresh helpers detect after
    // onDestroyView.
    target.userLoginTv = null;
    target.userNameTv = null;
    target.monthComboImg = null;
    target.userBeanTv = null;
    target.userInfoLayout = null;
    target.userLoginLayout = null;
    target.costDescriptionLayout = null;
    target.emergencyContactLayout = null;
    target.sunriseAndSunsetLayout = null;
    target.settingSafeLayout = null;
    target.centralCardSettingLayout = null;
    target.aboutUsLayout = null;
    target.offlineLayout = null;
    target.costDescriptionDot = null;
    target.recommendFriendDot = null;
    target.feedbackDot = null;
    target.giveMeScoreDot = null;

    // Listeners are removed so the views no longer hold the anonymous classes, which capture
    // target. The holder fields are then dropped as well.
    userLoginLayoutView.setOnClickListener(null);
    userLoginLayoutView = null;
    costDescriptionLayoutView.setOnClickListener(null);
    costDescriptionLayoutView = null;
    emergencyContactLayoutView.setOnClickListener(null);
    emergencyContactLayoutView = null;
    sunriseAndSunsetLayoutView.setOnClickListener(null);
    sunriseAndSunsetLayoutView = null;
    settingSafeLayoutView.setOnClickListener(null);
    settingSafeLayoutView = null;
    centralCardSettingLayoutView.setOnClickListener(null);
    centralCardSettingLayoutView = null;
    aboutUsLayoutView.setOnClickListener(null);
    aboutUsLayoutView = null;
    offlineLayoutView.setOnClickListener(null);
    offlineLayoutView = null;
    bindCompanyLayoutView.setOnClickListener(null);
    bindCompanyLayoutView = null;
    recommendFriendLayoutView.setOnClickListener(null);
    recommendFriendLayoutView = null;
    helpCenterLayoutView.setOnClickListener(null);
    helpCenterLayoutView = null;
    feedbackLayoutView.setOnClickListener(null);
    feedbackLayoutView = null;
    giveMeScoreLayoutView.setOnClickListener(null);
    giveMeScoreLayoutView = null;
    privacyProtocolLayoutView.setOnClickListener(null);
    privacyProtocolLayoutView = null;
  }
}
