/*
 * Finds the map view, the four image buttons and the two text views of an AppMapActivity and
 * assigns them to its fields. The four buttons and the address text each get a
 * DebouncingOnClickListener calling target.onClick, and each of these views is kept in a field of
 * its own. unbind clears the activity's fields first, then detaches and drops those five
 * listeners; a second call throws.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.drasalor.tdwt.R;

public class AppMapActivity_ViewBinding implements Unbinder {
  private AppMapActivity target;

  /**
   * These five views are held here, apart from the activity's fields, so unbind can still reach
   * them after those fields are nulled.
   */
  private View currentLocationImgView;

  private View switchMapLayerImgView;

  private View addLevelImgView;

  private View reduceLevelImgView;

  private View adressTvView;

  @UiThread
  public AppMapActivity_ViewBinding(AppMapActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AppMapActivity_ViewBinding(final AppMapActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw when the id is missing or the view is not of the requested class, and
    // the quoted text names the field in that message.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mapView'", MapView.class);
    view = Utils.findRequiredView(source, R.id.current_location_img, "field 'currentLocationImg' and method 'onClick'");
    target.currentLocationImg = Utils.castView(view, R.id.current_location_img, "field 'currentLocationImg'", ImageView.class);
    currentLocationImgView = view;
    // DebouncingOnClickListener ignores a click that comes before the main thread has finished
    // with the previous one, across all debounced views.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_map_layer_img, "field 'switchMapLayerImg' and method 'onClick'");
    target.switchMapLayerImg = Utils.castView(view, R.id.switch_map_layer_img, "field 'switchMapLayerImg'", ImageView.class);
    switchMapLayerImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_level_img, "field 'addLevelImg' and method 'onClick'");
    target.addLevelImg = Utils.castView(view, R.id.add_level_img, "field 'addLevelImg'", ImageView.class);
    addLevelImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.reduce_level_img, "field 'reduceLevelImg' and method 'onClick'");
    target.reduceLevelImg = Utils.castView(view, R.id.reduce_level_img, "field 'reduceLevelImg'", ImageView.class);
    reduceLevelImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // locationTv has no click handler, so it is found by type directly and no view is stored for
    // it.
    target.locationTv = Utils.findRequiredViewAsType(source, R.id.location_tv, "field 'locationTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.adress_tv, "field 'adressTv' and method 'onClick'");
    target.adressTv = Utils.castView(view, R.id.adress_tv, "field 'adressTv'", TextView.class);
    adressTvView = view;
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
    AppMapActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail at the check above.
    this.target = null;

    target.mapView = null;
    target.currentLocationImg = null;
    target.switchMapLayerImg = null;
    target.addLevelImg = null;
    target.reduceLevelImg = null;
    target.locationTv = null;
    target.adressTv = null;

    // Removing each listener lets the views release the anonymous listeners, which hold the
    // activity.
    currentLocationImgView.setOnClickListener(null);
    currentLocationImgView = null;
    switchMapLayerImgView.setOnClickListener(null);
    switchMapLayerImgView = null;
    addLevelImgView.setOnClickListener(null);
    addLevelImgView = null;
    reduceLevelImgView.setOnClickListener(null);
    reduceLevelImgView = null;
    adressTvView.setOnClickListener(null);
    adressTvView = null;
  }
}
