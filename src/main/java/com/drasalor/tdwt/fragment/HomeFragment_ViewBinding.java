/*
 * Wires a HomeFragment's view fields to the children of its inflated layout, and sends clicks on
 * five container layouts to the fragment's single onClick handler. The constructor looks up each
 * required view by id, casts it to the field's declared type and stores it on the fragment. For
 * each clickable layout it also keeps the view in a field of its own, so the listener can be
 * removed later. unbind may succeed only once after construction: it nulls every fragment field,
 * detaches the five listeners and clears target, so a second call throws. An id missing from the
 * layout makes construction throw instead of leaving a null field.
 */
package com.drasalor.tdwt.fragment;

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

/**
 * 首页
 */
public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled in. It is set to null by unbind, and that null is what
   * marks this binding as already unbound.
   */
  private HomeFragment target;

  /**
   * Kept only so unbind can clear the click listener on the send-SMS layout; the other four View
   * fields serve the same purpose for their layouts.
   */
  private View sendSmsLayoutView;

  private View safeLayoutView;

  private View sosLayoutView;

  private View locationLayoutView;

  /**
   * The fragment declares this field as a RelativeLayout, but here it is held as a plain View,
   * since only setOnClickListener is needed on it.
   */
  private View connectLayoutView;

  /**
   * Must run on the UI thread because it reads views of the given hierarchy and attaches listeners
   * to them. The description strings passed to each lookup appear only in the exception message
   * when an id is missing or has the wrong type.
   */
  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment homeFragment, View view) {
    this.target = homeFragment;
    // findRequiredView throws if the id is not in the layout. The same View is then reused for the
    // cast, for the stored field and for the listener.
    View clickableView = Utils.findRequiredView(view, R.id.box_send_sms_layout, "field 'boxSendSmsLayout' and method 'onClick'");
    homeFragment.boxSendSmsLayout = Utils.castView(clickableView, R.id.box_send_sms_layout, "field 'boxSendSmsLayout'", LinearLayout.class);
    this.sendSmsLayoutView = clickableView;
    // ButterKnife's debouncing listener ignores further clicks until a re-enable posted to the
    // main thread has run, so a double tap within one frame reaches onClick only once.
    clickableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        // All five layouts share one handler, and the fragment tells them apart by view.getId().
        homeFragment.onClick(view);
      }
    });
    clickableView = Utils.findRequiredView(view, R.id.box_safe_layout, "field 'boxSafeLayout' and method 'onClick'");
    homeFragment.boxSafeLayout = Utils.castView(clickableView, R.id.box_safe_layout, "field 'boxSafeLayout'", LinearLayout.class);
    this.safeLayoutView = clickableView;
    clickableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        homeFragment.onClick(view);
      }
    });
    clickableView = Utils.findRequiredView(view, R.id.box_sos_layout, "field 'boxSosLayout' and method 'onClick'");
    homeFragment.boxSosLayout = Utils.castView(clickableView, R.id.box_sos_layout, "field 'boxSosLayout'", LinearLayout.class);
    this.sosLayoutView = clickableView;
    clickableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        homeFragment.onClick(view);
      }
    });
    // A separate local variable is used here, but it plays the same role as clickableView.
    View locationView = Utils.findRequiredView(view, R.id.box_location_layout, "field 'boxLocationLayout' and method 'onClick'");
    homeFragment.boxLocationLayout = Utils.castView(locationView, R.id.box_location_layout, "field 'boxLocationLayout'", LinearLayout.class);
    this.locationLayoutView = locationView;
    locationView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        homeFragment.onClick(view);
      }
    });
    // Fields without listeners are looked up and cast in one step, and a type mismatch throws
    // rather than returning null.
    homeFragment.boxConnentImg = Utils.findRequiredViewAsType(view, R.id.box_connent_img, "field 'boxConnentImg'", ImageView.class);
    homeFragment.boxConnentTv = Utils.findRequiredViewAsType(view, R.id.box_connent_tv, "field 'boxConnentTv'", TextView.class);
    // Cast to RelativeLayout, unlike the four LinearLayout boxes above, so the layout must keep
    // this view type for the cast to succeed.
    clickableView = Utils.findRequiredView(view, R.id.box_connect_layout, "field 'boxConnectLayout' and method 'onClick'");
    homeFragment.boxConnectLayout = Utils.castView(clickableView, R.id.box_connect_layout, "field 'boxConnectLayout'", RelativeLayout.class);
    this.connectLayoutView = clickableView;
    clickableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        homeFragment.onClick(view);
      }
    });
    homeFragment.boxSunRiseTv = Utils.findRequiredViewAsType(view, R.id.sunrise_tv, "field 'boxSunRiseTv'", TextView.class);
    homeFragment.boxSunSetTv = Utils.findRequiredViewAsType(view, R.id.sunset_tv, "field 'boxSunSetTv'", TextView.class);
    homeFragment.boxLongitudeTv = Utils.findRequiredViewAsType(view, R.id.box_longitude_tv, "field 'boxLongitudeTv'", TextView.class);
    homeFragment.boxLatitudeTv = Utils.findRequiredViewAsType(view, R.id.box_latitude_tv, "field 'boxLatitudeTv'", TextView.class);
    homeFragment.boxAltitudeTv = Utils.findRequiredViewAsType(view, R.id.box_altitude_tv, "field 'boxAltitudeTv'", TextView.class);
    homeFragment.boxCardIdTv = Utils.findRequiredViewAsType(view, R.id.box_card_id_tv, "field 'boxCardIdTv'", TextView.class);
    homeFragment.boxIdTv = Utils.findRequiredViewAsType(view, R.id.box_id_tv, "field 'boxIdTv'", TextView.class);
    homeFragment.boxStatusTv = Utils.findRequiredViewAsType(view, R.id.box_status_tv, "field 'boxStatusTv'", TextView.class);
    homeFragment.boxServiceFrequentcyTv = Utils.findRequiredViewAsType(view, R.id.box_service_frequentcy_tv, "field 'boxServiceFrequentcyTv'", TextView.class);
    homeFragment.boxMessageLevelTv = Utils.findRequiredViewAsType(view, R.id.box_message_level_tv, "field 'boxMessageLevelTv'", TextView.class);
    homeFragment.boxInfoLayout = Utils.findRequiredViewAsType(view, R.id.box_info_layout, "field 'boxInfoLayout'", LinearLayout.class);
    // Ten signal images are bound one id per field. Each lookup is independent, so their order
    // here does not matter.
    homeFragment.homeIvSignal1Link = Utils.findRequiredViewAsType(view, R.id.home_iv_signal1_link, "field 'homeIvSignal1Link'", ImageView.class);
    homeFragment.homeIvSignal2Link = Utils.findRequiredViewAsType(view, R.id.home_iv_signal2_link, "field 'homeIvSignal2Link'", ImageView.class);
    homeFragment.homeIvSignal3Link = Utils.findRequiredViewAsType(view, R.id.home_iv_signal3_link, "field 'homeIvSignal3Link'", ImageView.class);
    homeFragment.homeIvSignal4Link = Utils.findRequiredViewAsType(view, R.id.home_iv_signal4_link, "field 'homeIvSignal4Link'", ImageView.class);
    homeFragment.homeIvSignal5Link = Utils.findRequiredViewAsType(view, R.id.home_iv_signal5_link, "field 'homeIvSignal5Link'", ImageView.class);
    homeFragment.homeIvSignal6Link = Utils.findRequiredViewAsType(view, R.id.home_iv_signal6_link, "field 'homeIvSignal6Link'", ImageView.class);
    homeFragment.homeIvSignal7Link = Utils.findRequiredViewAsType(view, R.id.home_iv_signal7_link, "field 'homeIvSignal7Link'", ImageView.class);
    homeFragment.homeIvSignal8Link = Utils.findRequiredViewAsType(view, R.id.home_iv_signal8_link, "field 'homeIvSignal8Link'", ImageView.class);
    homeFragment.homeIvSignal9Link = Utils.findRequiredViewAsType(view, R.id.home_iv_signal9_link, "field 'homeIvSignal9Link'", ImageView.class);
    homeFragment.homeIvSignal10Link = Utils.findRequiredViewAsType(view, R.id.home_iv_signal10_link, "field 'homeIvSignal10Link'", ImageView.class);
    homeFragment.boxPowerTv = Utils.findRequiredViewAsType(view, R.id.box_power_tv, "field 'boxPowerTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied into a local so that the null check and the clearing use the same reference.
    HomeFragment homeFragment = this.target;
    if (homeFragment != null) {
      // Clearing target first marks this binding as spent. The fragment fields are then nulled so
      // the fragment no longer holds views of a destroyed hierarchy.
      this.target = null;
      homeFragment.boxSendSmsLayout = null;
      homeFragment.boxSafeLayout = null;
      homeFragment.boxSosLayout = null;
      homeFragment.boxLocationLayout = null;
      homeFragment.boxConnentImg = null;
      homeFragment.boxConnentTv = null;
      homeFragment.boxConnectLayout = null;
      homeFragment.boxSunRiseTv = null;
      homeFragment.boxSunSetTv = null;
      homeFragment.boxLongitudeTv = null;
      homeFragment.boxLatitudeTv = null;
      homeFragment.boxAltitudeTv = null;
      homeFragment.boxCardIdTv = null;
      homeFragment.boxIdTv = null;
      homeFragment.boxStatusTv = null;
      homeFragment.boxServiceFrequentcyTv = null;
      homeFragment.boxMessageLevelTv = null;
      homeFragment.boxInfoLayout = null;
      homeFragment.homeIvSignal1Link = null;
      homeFragment.homeIvSignal2Link = null;
      homeFragment.homeIvSignal3Link = null;
      homeFragment.homeIvSignal4Link = null;
      homeFragment.homeIvSignal5Link = null;
      homeFragment.homeIvSignal6Link = null;
      homeFragment.homeIvSignal7Link = null;
      homeFragment.homeIvSignal8Link = null;
      homeFragment.homeIvSignal9Link = null;
      homeFragment.homeIvSignal10Link = null;
      homeFragment.boxPowerTv = null;
      // Detaching the listeners drops the anonymous listener objects, which capture the fragment,
      // from views that may outlive it.
      this.sendSmsLayoutView.setOnClickListener(null);
      this.sendSmsLayoutView = null;
      this.safeLayoutView.setOnClickListener(null);
      this.safeLayoutView = null;
      this.sosLayoutView.setOnClickListener(null);
      this.sosLayoutView = null;
      this.locationLayoutView.setOnClickListener(null);
      this.locationLayoutView = null;
      this.connectLayoutView.setOnClickListener(null);
      this.connectLayoutView = null;
      return;
    }
    // Reached only on a second unbind, because the first call has already nulled target.
    throw new IllegalStateException("Bindings already cleared.");
  }
}
