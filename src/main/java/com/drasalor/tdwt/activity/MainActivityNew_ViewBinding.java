/*
 * Binds the inflated views of MainActivityNew to its fields and routes clicks on eight of them to
 * the activity's single onClick method, then undoes both in unbind. The constructor looks up each
 * view in source by resource id, casts it to the field's type and stores it on target. For each
 * clickable view it also keeps its own reference, so unbind can still detach that listener after
 * target's fields are cleared. The constructor must run on the UI thread once the layout exists.
 * unbind may be called once, and a second call throws.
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

public class MainActivityNew_ViewBinding implements Unbinder {
  /**
   * Held only until unbind. Once it is null, unbind treats the bindings as already cleared.
   */
  private MainActivityNew target;

  /**
   * Private copies of the eight clickable views. They are kept apart from target's fields because
   * unbind nulls those fields before it removes the listeners.
   */
  private View viewToolbarAddFriendBtn;

  private View viewBarCommunicationLayout;

  private View viewBarMapLayout;

  private View viewBarTrackLayout;

  private View viewBarStatusLayout;

  private View viewBarMoreLayout;

  private View viewMapShareBtn;

  private View viewMapHelpBtn;

  @UiThread
  public MainActivityNew_ViewBinding(final MainActivityNew target, View source) {
    this.target = target;

    // Scratch reference reused for each clickable view, from lookup through cast to attaching the
    // listener.
    View view;
    // findRequiredViewAsType throws IllegalStateException if the id is not found under source or
    // the view is not the requested class. The quoted field name goes into that message so the
    // failure points at the right field.
    target.vpContainer = Utils.findRequiredViewAsType(source, R.id.vp_container, "field 'vpContainer'", FragmentViewPager.class);
    // Clickable views are first found as a plain View and then cast, so the same object can be
    // stored privately and given a listener.
    view = Utils.findRequiredView(source, R.id.toolbar_add_friend_btn, "field 'toolbarAddFriendBtn' and method 'onClick'");
    target.toolbarAddFriendBtn = Utils.castView(view, R.id.toolbar_add_friend_btn, "field 'toolbarAddFriendBtn'", RelativeLayout.class);
    viewToolbarAddFriendBtn = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap on
    // this button reaches onClick once. Every listener here forwards to the same target.onClick,
    // which has to tell the buttons apart by v's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.barCommunicationIcon = Utils.findRequiredViewAsType(source, R.id.bar_communication_icon, "field 'barCommunicationIcon'", ImageView.class);
    target.barCommunicationTv = Utils.findRequiredViewAsType(source, R.id.bar_communication_tv, "field 'barCommunicationTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bar_communication_layout, "field 'barCommunicationLayout' and method 'onClick'");
    target.barCommunicationLayout = Utils.castView(view, R.id.bar_communication_layout, "field 'barCommunicationLayout'", LinearLayout.class);
    viewBarCommunicationLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.barMapIcon = Utils.findRequiredViewAsType(source, R.id.bar_map_icon, "field 'barMapIcon'", ImageView.class);
    target.barMapTv = Utils.findRequiredViewAsType(source, R.id.bar_map_tv, "field 'barMapTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bar_map_layout, "field 'barMapLayout' and method 'onClick'");
    target.barMapLayout = Utils.castView(view, R.id.bar_map_layout, "field 'barMapLayout'", LinearLayout.class);
    viewBarMapLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.barTrackIcon = Utils.findRequiredViewAsType(source, R.id.bar_track_icon, "field 'barTrackIcon'", ImageView.class);
    target.barTrackTv = Utils.findRequiredViewAsType(source, R.id.bar_track_tv, "field 'barTrackTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bar_track_layout, "field 'barTrackLayout' and method 'onClick'");
    target.barTrackLayout = Utils.castView(view, R.id.bar_track_layout, "field 'barTrackLayout'", LinearLayout.class);
    viewBarTrackLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.barStatusIcon = Utils.findRequiredViewAsType(source, R.id.bar_status_icon, "field 'barStatusIcon'", ImageView.class);
    target.barStatusTv = Utils.findRequiredViewAsType(source, R.id.bar_status_tv, "field 'barStatusTv'", TextView.class);
    // Field barStatusLayout is bound to id bar_box_status_layout rather than a bar_status_layout
    // id. Renaming either side means updating this pair and the cast below together.
    view = Utils.findRequiredView(source, R.id.bar_box_status_layout, "field 'barStatusLayout' and method 'onClick'");
    target.barStatusLayout = Utils.castView(view, R.id.bar_box_status_layout, "field 'barStatusLayout'", LinearLayout.class);
    viewBarStatusLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.barMoreImg = Utils.findRequiredViewAsType(source, R.id.bar_more_img, "field 'barMoreImg'", ImageView.class);
    target.barMoreTv = Utils.findRequiredViewAsType(source, R.id.bar_more_tv, "field 'barMoreTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bar_more_layout, "field 'barMoreLayout' and method 'onClick'");
    target.barMoreLayout = Utils.castView(view, R.id.bar_more_layout, "field 'barMoreLayout'", LinearLayout.class);
    viewBarMoreLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The map share and help buttons are bound as RelativeLayout and join the bottom-bar items in
    // the shared onClick.
    view = Utils.findRequiredView(source, R.id.map_share_btn, "field 'mapShareBtn' and method 'onClick'");
    target.mapShareBtn = Utils.castView(view, R.id.map_share_btn, "field 'mapShareBtn'", RelativeLayout.class);
    viewMapShareBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.map_help_btn, "field 'mapHelpBtn' and method 'onClick'");
    target.mapHelpBtn = Utils.castView(view, R.id.map_help_btn, "field 'mapHelpBtn'", RelativeLayout.class);
    viewMapHelpBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // mapBtn and layoutBottomBar get no click listener, so they have no private copy and unbind
    // only clears their target fields.
    target.mapBtn = Utils.findRequiredViewAsType(source, R.id.map_btn, "field 'mapBtn'", RelativeLayout.class);
    target.layoutBottomBar = Utils.findRequiredViewAsType(source, R.id.layout_bottom_bar, "field 'layoutBottomBar'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy is taken and the field nulled before any clearing. Any later call then hits
    // the exception instead of running the teardown twice.
    MainActivityNew target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing target's fields drops the activity's references into the view tree, so it does not
    // keep those views alive past their layout.
    target.vpContainer = null;
    target.toolbarAddFriendBtn = null;
    target.barCommunicationIcon = null;
    target.barCommunicationTv = null;
    target.barCommunicationLayout = null;
    target.barMapIcon = null;
    target.barMapTv = null;
    target.barMapLayout = null;
    target.barTrackIcon = null;
    target.barTrackTv = null;
    target.barTrackLayout = null;
    target.barStatusIcon = null;
    target.barStatusTv = null;
    target.barStatusLayout = null;
    target.barMoreImg = null;
    target.barMoreTv = null;
    target.barMoreLayout = null;
    target.mapShareBtn = null;
    target.mapHelpBtn = null;
    target.mapBtn = null;
    target.layoutBottomBar = null;

    // Setting each listener to null releases the anonymous listener and the target it captured.
    // The private copies are needed here because target's fields are already null at this point.
    viewToolbarAddFriendBtn.setOnClickListener(null);
    viewToolbarAddFriendBtn = null;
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
    viewMapShareBtn.setOnClickListener(null);
    viewMapShareBtn = null;
    viewMapHelpBtn.setOnClickListener(null);
    viewMapHelpBtn = null;
  }
}
