/*
 * Connects MainActivity's fields to the views of its tab bar, pager and toolbar, and sends the
 * clicks on those views to one handler. The one-argument constructor searches the window's decor
 * view. The two-argument one fills each field in turn and keeps every clickable view in a private
 * field. unbind nulls the target's fields and removes those listeners. Between the two, the
 * activity's fields point into the live view tree.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.view.FragmentViewPager;

/**
 * Binds the tab bar, the view pager and the toolbar buttons of MainActivity and routes the tab
 * and toolbar clicks to its onClick. One instance serves one target, and unbind may be called
 * only once.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; setting it to null there both marks the binding as cleared and drops the
   * reference to the activity.
   */
  private MainActivity target;

  /**
   * Each view below got a click listener in the constructor and is kept here so unbind can
   * detach that listener. Views that only fill a field are not kept.
   */
  private View viewBarCommunicationLayout;

  private View viewBarMapLayout;

  private View viewBarTrackLayout;

  private View viewBarStatusLayout;

  private View viewBarMoreLayout;

  private View viewToolbarAddFriendBtn;

  private View viewMapShareBtn;

  private View viewMapHelpBtn;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The decor view is the root of the whole window, so the activity's content must already be
    // set, or the required lookups find nothing and throw.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required: a missing id or a view of the wrong class throws here. The quoted
   * field and method names only appear in that error message.
   */
  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // One local is reused for each clickable view in turn, and its value is copied into the
    // matching private field before it is reassigned.
    View view;
    view = Utils.findRequiredView(source, R.id.bar_communication_layout, "field 'barCommunicationLayout' and method 'onClick'");
    // castView throws, naming the field, if the view found is not a LinearLayout.
    target.barCommunicationLayout = Utils.castView(view, R.id.bar_communication_layout, "field 'barCommunicationLayout'", LinearLayout.class);
    viewBarCommunicationLayout = view;
    // The ButterKnife debouncing listener filters out rapid repeat clicks before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All clickable views share one handler, which tells them apart by the id of v.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bar_map_layout, "field 'barMapLayout' and method 'onClick'");
    target.barMapLayout = Utils.castView(view, R.id.bar_map_layout, "field 'barMapLayout'", LinearLayout.class);
    viewBarMapLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bar_track_layout, "field 'barTrackLayout' and method 'onClick'");
    target.barTrackLayout = Utils.castView(view, R.id.bar_track_layout, "field 'barTrackLayout'", LinearLayout.class);
    viewBarTrackLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The id is bar_box_status_layout, not bar_status_layout; renaming the layout id means
    // changing both lookups here.
    view = Utils.findRequiredView(source, R.id.bar_box_status_layout, "field 'barStatusLayout' and method 'onClick'");
    target.barStatusLayout = Utils.castView(view, R.id.bar_box_status_layout, "field 'barStatusLayout'", LinearLayout.class);
    viewBarStatusLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bar_more_layout, "field 'barMoreLayout' and method 'onClick'");
    target.barMoreLayout = Utils.castView(view, R.id.bar_more_layout, "field 'barMoreLayout'", LinearLayout.class);
    viewBarMoreLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These views only fill fields and get no listener, so none of them is kept for unbind.
    target.barCommunicationIcon = Utils.findRequiredViewAsType(source, R.id.bar_communication_icon, "field 'barCommunicationIcon'", ImageView.class);
    target.barMapIcon = Utils.findRequiredViewAsType(source, R.id.bar_map_icon, "field 'barMapIcon'", ImageView.class);
    target.barTrackIcon = Utils.findRequiredViewAsType(source, R.id.bar_track_icon, "field 'barTrackIcon'", ImageView.class);
    target.barStatusIcon = Utils.findRequiredViewAsType(source, R.id.bar_status_icon, "field 'barStatusIcon'", ImageView.class);
    target.barMoreImg = Utils.findRequiredViewAsType(source, R.id.bar_more_img, "field 'barMoreImg'", ImageView.class);
    target.barCommunicationTv = Utils.findRequiredViewAsType(source, R.id.bar_communication_tv, "field 'barCommunicationTv'", TextView.class);
    target.barMapTv = Utils.findRequiredViewAsType(source, R.id.bar_map_tv, "field 'barMapTv'", TextView.class);
    target.barTrackTv = Utils.findRequiredViewAsType(source, R.id.bar_track_tv, "field 'barTrackTv'", TextView.class);
    target.barStatusTv = Utils.findRequiredViewAsType(source, R.id.bar_status_tv, "field 'barStatusTv'", TextView.class);
    target.barMoreTv = Utils.findRequiredViewAsType(source, R.id.bar_more_tv, "field 'barMoreTv'", TextView.class);
    // vpContainer must be a FragmentViewPager in the layout, or this lookup throws.
    target.vpContainer = Utils.findRequiredViewAsType(source, R.id.vp_container, "field 'vpContainer'", FragmentViewPager.class);
    target.layoutBottomBar = Utils.findRequiredViewAsType(source, R.id.layout_bottom_bar, "field 'layoutBottomBar'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.toolbar_add_friend_btn, "field 'toolbarAddFriendBtn' and method 'onClick'");
    // The toolbar buttons are RelativeLayouts in the layout and are cast as such.
    target.toolbarAddFriendBtn = Utils.castView(view, R.id.toolbar_add_friend_btn, "field 'toolbarAddFriendBtn'", RelativeLayout.class);
    viewToolbarAddFriendBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.map_share_btn, "field 'mapShareBtn' and method 'onClick'");
    target.mapShareBtn = Utils.castView(view, R.id.map_share_btn, "field 'mapShareBtn'", RelativeLayout.class);
    viewMapShareBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // mapBtn gets no listener here; clicks on it do not reach onClick through this binding.
    target.mapBtn = Utils.findRequiredViewAsType(source, R.id.map_btn, "field 'mapBtn'", RelativeLayout.class);
    // The field is a plain View, so no cast is needed.
    target.moreBarRedDot = Utils.findRequiredView(source, R.id.more_bar_red_dot, "field 'moreBarRedDot'");
    view = Utils.findRequiredView(source, R.id.map_help_btn, "field 'mapHelpBtn' and method 'onClick'");
    target.mapHelpBtn = Utils.castView(view, R.id.map_help_btn, "field 'mapHelpBtn'", RelativeLayout.class);
    viewMapHelpBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the field can be cleared before the activity's fields are nulled.
    MainActivity target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field the constructor sets is nulled here, so a field added to one place has to be
    // added to the other.
    target.barCommunicationLayout = null;
    target.barMapLayout = null;
    target.barTrackLayout = null;
    target.barStatusLayout = null;
    target.barMoreLayout = null;
    target.barCommunicationIcon = null;
    target.barMapIcon = null;
    target.barTrackIcon = null;
    target.barStatusIcon = null;
    target.barMoreImg = null;
    target.barCommunicationTv = null;
    target.barMapTv = null;
    target.barTrackTv = null;
    target.barStatusTv = null;
    target.barMoreTv = null;
    target.vpContainer = null;
    target.layoutBottomBar = null;
    target.toolbarAddFriendBtn = null;
    target.mapShareBtn = null;
    target.mapBtn = null;
    target.moreBarRedDot = null;
    target.mapHelpBtn = null;

    // Listeners are removed through the stored views, because the activity's matching fields were
    // just set to null.
    viewBarCommunicationLayout.setOnClickListener(null);
    viewBarCommunicationLayout = null;
    viewBarMapLayout.setOnClickListener(null);
    viewBarMapLayout = null;
    viewBarTrackLayout.setOnClickListener(null);
    viewBarTrackLayout = null;
    viewBarStatusLayout.setOnClickListener(null);
    viewBarStatusLayout = null;
    viewBarMoreLayout.setOnClickListener(null);
    viewBarMoreLayout = null;
    viewToolbarAddFriendBtn.setOnClickListener(null);
    viewToolbarAddFriendBtn = null;
    viewMapShareBtn.setOnClickListener(null);
    viewMapShareBtn = null;
    viewMapHelpBtn.setOnClickListener(null);
    viewMapHelpBtn = null;
  }
}
