/*
 * Connects an AMapFragment to the views of its inflated layout and clears that connection again.
 * The constructor finds each view by id in the source view, casts it, and assigns it to the
 * matching field of the fragment. Eight of these views also get a click listener, and every
 * listener forwards to the fragment's single onClick, so that method has to tell the views apart
 * by id. The constructor keeps its own reference to each clicked view so that unbind can later
 * detach the listeners and null every field it set.
 */
package com.drasalor.tdwt.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.drasalor.tdwt.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AMapFragment_ViewBinding implements Unbinder {
  private AMapFragment target;

  /**
   * Each of these eight View fields holds a clickable view so that unbind can remove its listener
   * after the fragment's field for that view has been nulled.
   */
  private View switchMapLayerView;

  private View trailView;

  private View currentLocationView;

  private View refreshView;

  private View addLevelView;

  private View reduceLevelView;

  private View showTrailDetailView;

  private View downloadView;

  @UiThread
  public AMapFragment_ViewBinding(final AMapFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, with the quoted description in its message, when the id is
    // absent or the view has a different class, so a layout mismatch fails here rather than later.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mapView'", MapView.class);
    // The view is found untyped first because it is used twice, once cast into the fragment's
    // field and once to attach the listener.
    view = Utils.findRequiredView(source, R.id.switch_map_layer_img, "field 'switchMapLayerImg' and method 'onClick'");
    target.switchMapLayerImg = Utils.castView(view, R.id.switch_map_layer_img, "field 'switchMapLayerImg'", ImageView.class);
    switchMapLayerView = view;
    // ButterKnife's DebouncingOnClickListener drops a click that comes right after another one, so
    // a quick double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.trail_img, "field 'trailImg' and method 'onClick'");
    target.trailImg = Utils.castView(view, R.id.trail_img, "field 'trailImg'", ImageView.class);
    trailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.current_location_img, "field 'currentLocationImg' and method 'onClick'");
    target.currentLocationImg = Utils.castView(view, R.id.current_location_img, "field 'currentLocationImg'", ImageView.class);
    currentLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.refresh_tv, "field 'refreshTv' and method 'onClick'");
    target.refreshTv = Utils.castView(view, R.id.refresh_tv, "field 'refreshTv'", TextView.class);
    refreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_level_img, "field 'addLevelImg' and method 'onClick'");
    target.addLevelImg = Utils.castView(view, R.id.add_level_img, "field 'addLevelImg'", ImageView.class);
    addLevelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.reduce_level_img, "field 'reduceLevelImg' and method 'onClick'");
    target.reduceLevelImg = Utils.castView(view, R.id.reduce_level_img, "field 'reduceLevelImg'", ImageView.class);
    reduceLevelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These five views are only looked up and get no listener, so unbind only has to null them.
    target.boxIdTv = Utils.findRequiredViewAsType(source, R.id.box_id_tv, "field 'boxIdTv'", TextView.class);
    target.mapHeadImg = Utils.findRequiredViewAsType(source, R.id.map_head_img, "field 'mapHeadImg'", CircleImageView.class);
    target.trailDetailLayout = Utils.findRequiredViewAsType(source, R.id.trail_detail_layout, "field 'trailDetailLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.show_trail_detail_img, "field 'showTrailDetailImg' and method 'onClick'");
    target.showTrailDetailImg = Utils.castView(view, R.id.show_trail_detail_img, "field 'showTrailDetailImg'", ImageView.class);
    showTrailDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.download_img, "field 'downloadImg' and method 'onClick'");
    target.downloadImg = Utils.castView(view, R.id.download_img, "field 'downloadImg'", ImageView.class);
    downloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.boxTrailListView = Utils.findRequiredViewAsType(source, R.id.box_trail_listview, "field 'boxTrailListView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AMapFragment target = this.target;
    // The fragment is cleared before anything else, so a second unbind call throws here instead of
    // touching fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapView = null;
    target.switchMapLayerImg = null;
    target.trailImg = null;
    target.currentLocationImg = null;
    target.refreshTv = null;
    target.addLevelImg = null;
    target.reduceLevelImg = null;
    target.boxIdTv = null;
    target.mapHeadImg = null;
    target.trailDetailLayout = null;
    target.showTrailDetailImg = null;
    target.downloadImg = null;
    target.boxTrailListView = null;

    // The listeners are detached because each anonymous listener holds the fragment and would
    // otherwise keep it reachable from the view.
    switchMapLayerView.setOnClickListener(null);
    switchMapLayerView = null;
    trailView.setOnClickListener(null);
    trailView = null;
    currentLocationView.setOnClickListener(null);
    currentLocationView = null;
    refreshView.setOnClickListener(null);
    refreshView = null;
    addLevelView.setOnClickListener(null);
    addLevelView = null;
    reduceLevelView.setOnClickListener(null);
    reduceLevelView = null;
    showTrailDetailView.setOnClickListener(null);
    showTrailDetailView = null;
    downloadView.setOnClickListener(null);
    downloadView = null;
  }
}
