/*
 * Connects a BoxStatusFragment to the views of its inflated layout and clears that connection
 * again. The constructor finds each of the twenty-four views by id in the source view, casts it to
 * the field's class, and assigns it to the fragment's field of the same name. Only the connect
 * layout gets a click listener, which forwards to the fragment's onClick. unbind nulls every
 * field, detaches that one listener, and may be called only once.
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
import com.drasalor.tdwt.view.CompassView;

public class BoxStatusFragment_ViewBinding implements Unbinder {
  private BoxStatusFragment target;

  /**
   * Kept so that unbind can detach the click listener after the fragment's connectBoxLayout field
   * has been nulled.
   */
  private View connectBoxLayoutView;

  @UiThread
  public BoxStatusFragment_ViewBinding(final BoxStatusFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the quoted field, when the id is missing or the view
    // is of another class, so the layout must contain every id used here.
    target.connectBoxImg = Utils.findRequiredViewAsType(source, R.id.connect_box_img, "field 'connectBoxImg'", ImageView.class);
    target.connectBoxTv = Utils.findRequiredViewAsType(source, R.id.connect_box_tv, "field 'connectBoxTv'", TextView.class);
    target.signalIcon = Utils.findRequiredViewAsType(source, R.id.signal_icon, "field 'signalIcon'", ImageView.class);
    target.signalLayout = Utils.findRequiredViewAsType(source, R.id.signal_layout, "field 'signalLayout'", RelativeLayout.class);
    // connect_box_layout is the only view given a listener, matching the @OnClick on the
    // fragment's onClick; cancel_btn is not looked up here.
    view = Utils.findRequiredView(source, R.id.connect_box_layout, "field 'connectBoxLayout' and method 'onClick'");
    target.connectBoxLayout = Utils.castView(view, R.id.connect_box_layout, "field 'connectBoxLayout'", LinearLayout.class);
    connectBoxLayoutView = view;
    // The debouncing listener drops a click that follows another one too closely, before the
    // fragment's own fast-click check runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.compassView = Utils.findRequiredViewAsType(source, R.id.compass_view, "field 'compassView'", CompassView.class);
    target.angleTv = Utils.findRequiredViewAsType(source, R.id.angle_tv, "field 'angleTv'", TextView.class);
    target.longitudeTv = Utils.findRequiredViewAsType(source, R.id.longitude_tv, "field 'longitudeTv'", TextView.class);
    target.latitudeTv = Utils.findRequiredViewAsType(source, R.id.latitude_tv, "field 'latitudeTv'", TextView.class);
    target.altitudeTv = Utils.findRequiredViewAsType(source, R.id.altitude_tv, "field 'altitudeTv'", TextView.class);
    // The ten signal images are bound one by one to separately named fields, which updateStatus
    // later sets one by one.
    target.singal1Img = Utils.findRequiredViewAsType(source, R.id.singal1_img, "field 'singal1Img'", ImageView.class);
    target.singal2Img = Utils.findRequiredViewAsType(source, R.id.singal2_img, "field 'singal2Img'", ImageView.class);
    target.singal3Img = Utils.findRequiredViewAsType(source, R.id.singal3_img, "field 'singal3Img'", ImageView.class);
    target.singal4Img = Utils.findRequiredViewAsType(source, R.id.singal4_img, "field 'singal4Img'", ImageView.class);
    target.singal5Img = Utils.findRequiredViewAsType(source, R.id.singal5_img, "field 'singal5Img'", ImageView.class);
    target.singal6Img = Utils.findRequiredViewAsType(source, R.id.singal6_img, "field 'singal6Img'", ImageView.class);
    target.singal7Img = Utils.findRequiredViewAsType(source, R.id.singal7_img, "field 'singal7Img'", ImageView.class);
    target.singal8Img = Utils.findRequiredViewAsType(source, R.id.singal8_img, "field 'singal8Img'", ImageView.class);
    target.singal9Img = Utils.findRequiredViewAsType(source, R.id.singal9_img, "field 'singal9Img'", ImageView.class);
    target.singal10Img = Utils.findRequiredViewAsType(source, R.id.singal10_img, "field 'singal10Img'", ImageView.class);
    target.boxCardNumTv = Utils.findRequiredViewAsType(source, R.id.box_card_num_tv, "field 'boxCardNumTv'", TextView.class);
    target.boxEnergyTv = Utils.findRequiredViewAsType(source, R.id.box_energy_tv, "field 'boxEnergyTv'", TextView.class);
    target.boxStatusTv = Utils.findRequiredViewAsType(source, R.id.box_status_tv, "field 'boxStatusTv'", TextView.class);
    target.boxFrequencyTv = Utils.findRequiredViewAsType(source, R.id.box_frequency_tv, "field 'boxFrequencyTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoxStatusFragment target = this.target;
    // The fragment is cleared first, so calling unbind a second time throws here rather than
    // running on nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.connectBoxImg = null;
    target.connectBoxTv = null;
    target.signalIcon = null;
    target.signalLayout = null;
    target.connectBoxLayout = null;
    target.compassView = null;
    target.angleTv = null;
    target.longitudeTv = null;
    target.latitudeTv = null;
    target.altitudeTv = null;
    target.singal1Img = null;
    target.singal2Img = null;
    target.singal3Img = null;
    target.singal4Img = null;
    target.singal5Img = null;
    target.singal6Img = null;
    target.singal7Img = null;
    target.singal8Img = null;
    target.singal9Img = null;
    target.singal10Img = null;
    target.boxCardNumTv = null;
    target.boxEnergyTv = null;
    target.boxStatusTv = null;
    target.boxFrequencyTv = null;

    // Removing the listener drops the anonymous class's reference to the fragment from the view.
    connectBoxLayoutView.setOnClickListener(null);
    connectBoxLayoutView = null;
  }
}
