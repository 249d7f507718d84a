/*
 * Binds the DownloadTilesActivity layout, which combines a map view, zoom controls, layer
 * checkboxes, level checkboxes and download controls, into the activity's fields in one pass
 * inside the constructor. Seven clickable views are registered, and each forwards to the single
 * target.onClick, so that method must branch on the clicked view's id. Every lookup is required: a
 * missing id or a view of another type throws while the constructor runs, leaving the fields
 * assigned before it set. unbind clears the activity reference, nulls every bound field and then
 * removes the seven listeners, and it throws when called twice.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.drasalor.tdwt.R;

public class DownloadTilesActivity_ViewBinding implements Unbinder {
    private DownloadTilesActivity target;

    /**
     * Private references to the seven clickable views, kept so unbind can detach their listeners;
     * they match the views the constructor registers.
     */
    private View switchMapLayerImgView;
    private View lockPositionImgView;
    private View downloadBtnView;
    private View reduceZoomLevelImgView;
    private View addZoomLevelImgView;
    private View editLevelImgView;
    private View startDownloadBtnView;

    @UiThread
    public DownloadTilesActivity_ViewBinding(DownloadTilesActivity target) {
        // Looks up views under the window's decor view, which needs the content view to be set
        // first.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DownloadTilesActivity_ViewBinding(final DownloadTilesActivity target, View source) {
        this.target = target;

        View view;
        // The map view is looked up like any other view; binding neither starts nor stops it, so
        // its lifecycle calls stay with the activity.
        target.mapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mapView'", MapView.class);
        // Clickable views follow one pattern: find the untyped view, cast it into the activity
        // field, keep the reference here, then attach a debouncing listener that calls
        // target.onClick with the clicked view.
        view = Utils.findRequiredView(source, R.id.switch_map_layer_img, "field 'switchMapLayerImg' and method 'onClick'");
        target.switchMapLayerImg = Utils.castView(view, R.id.switch_map_layer_img, "field 'switchMapLayerImg'", ImageView.class);
        switchMapLayerImgView = view;
        // The library listener ignores clicks until a task it posts after an accepted click has
        // run, so a rapid double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.lock_position_img, "field 'lockPositionImg' and method 'onClick'");
        target.lockPositionImg = Utils.castView(view, R.id.lock_position_img, "field 'lockPositionImg'", ImageView.class);
        lockPositionImgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.download_btn, "field 'downloadBtn' and method 'onClick'");
        // downloadBtn is typed as TextView, so a Button or any other TextView subclass under this
        // id passes the cast.
        target.downloadBtn = Utils.castView(view, R.id.download_btn, "field 'downloadBtn'", TextView.class);
        downloadBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.reduce_zoom_level_img, "field 'reduceZoomLevelImg' and method 'onClick'");
        target.reduceZoomLevelImg = Utils.castView(view, R.id.reduce_zoom_level_img, "field 'reduceZoomLevelImg'", ImageView.class);
        reduceZoomLevelImgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.add_zoom_level_img, "field 'addZoomLevelImg' and method 'onClick'");
        target.addZoomLevelImg = Utils.castView(view, R.id.add_zoom_level_img, "field 'addZoomLevelImg'", ImageView.class);
        addZoomLevelImgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.mapLayout = Utils.findRequiredViewAsType(source, R.id.map_layout, "field 'mapLayout'", RelativeLayout.class);
        target.downloadLayout = Utils.findRequiredViewAsType(source, R.id.download_layout, "field 'downloadLayout'", LinearLayout.class);
        // Despite the Tv suffix this field is an EditText, so the element under map_name_tv must
        // be an EditText or subclass, or the lookup throws.
        target.mapNameTv = Utils.findRequiredViewAsType(source, R.id.map_name_tv, "field 'mapNameTv'", EditText.class);
        target.satelliteLayerCheckbox = Utils.findRequiredViewAsType(source, R.id.satellite_layer_checkbox, "field 'satelliteLayerCheckbox'", CheckBox.class);
        target.topographicLayerCheckbox = Utils.findRequiredViewAsType(source, R.id.topographic_layer_checkbox, "field 'topographicLayerCheckbox'", CheckBox.class);
        target.mapZoomLevelTv = Utils.findRequiredViewAsType(source, R.id.map_zoom_level_tv, "field 'mapZoomLevelTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.edit_level_img, "field 'editLevelImg' and method 'onClick'");
        target.editLevelImg = Utils.castView(view, R.id.edit_level_img, "field 'editLevelImg'", ImageView.class);
        editLevelImgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // The field and id keep the spelling seekbBar; both must match the layout and the activity
        // exactly.
        target.mapZoomLevelSeekbBar = Utils.findRequiredViewAsType(source, R.id.map_zoom_level_seekbBar, "field 'mapZoomLevelSeekbBar'", SeekBar.class);
        target.seekbarLayout = Utils.findRequiredViewAsType(source, R.id.seekbar_layout, "field 'seekbarLayout'", LinearLayout.class);
        // Seventeen checkboxes, one for each suffix from 3 to 19, are bound one at a time with no
        // array, so adding a level needs a new id, field, lookup here and matching null in unbind.
        target.levelCheckBox3 = Utils.findRequiredViewAsType(source, R.id.level_check_box_3, "field 'levelCheckBox3'", CheckBox.class);
        target.levelCheckBox4 = Utils.findRequiredViewAsType(source, R.id.level_check_box_4, "field 'levelCheckBox4'", CheckBox.class);
        target.levelCheckBox5 = Utils.findRequiredViewAsType(source, R.id.level_check_box_5, "field 'levelCheckBox5'", CheckBox.class);
        target.levelCheckBox6 = Utils.findRequiredViewAsType(source, R.id.level_check_box_6, "field 'levelCheckBox6'", CheckBox.class);
        target.levelCheckBox7 = Utils.findRequiredViewAsType(source, R.id.level_check_box_7, "field 'levelCheckBox7'", CheckBox.class);
        target.levelCheckBox8 = Utils.findRequiredViewAsType(source, R.id.level_check_box_8, "field 'levelCheckBox8'", CheckBox.class);
        target.levelCheckBox9 = Utils.findRequiredViewAsType(source, R.id.level_check_box_9, "field 'levelCheckBox9'", CheckBox.class);
        target.levelCheckBox10 = Utils.findRequiredViewAsType(source, R.id.level_check_box_10, "field 'levelCheckBox10'", CheckBox.class);
        target.levelCheckBox11 = Utils.findRequiredViewAsType(source, R.id.level_check_box_11, "field 'levelCheckBox11'", CheckBox.class);
        target.levelCheckBox12 = Utils.findRequiredViewAsType(source, R.id.level_check_box_12, "field 'levelCheckBox12'", CheckBox.class);
        target.levelCheckBox13 = Utils.findRequiredViewAsType(source, R.id.level_check_box_13, "field 'levelCheckBox13'", CheckBox.class);
        target.levelCheckBox14 = Utils.findRequiredViewAsType(source, R.id.level_check_box_14, "field 'levelCheckBox14'", CheckBox.class);
        target.levelCheckBox15 = Utils.findRequiredViewAsType(source, R.id.level_check_box_15, "field 'levelCheckBox15'", CheckBox.class);
        target.levelCheckBox16 = Utils.findRequiredViewAsType(source, R.id.level_check_box_16, "field 'levelCheckBox16'", CheckBox.class);
        target.levelCheckBox17 = Utils.findRequiredViewAsType(source, R.id.level_check_box_17, "field 'levelCheckBox17'", CheckBox.class);
        target.levelCheckBox18 = Utils.findRequiredViewAsType(source, R.id.level_check_box_18, "field 'levelCheckBox18'", CheckBox.class);
        target.levelCheckBox19 = Utils.findRequiredViewAsType(source, R.id.level_check_box_19, "field 'levelCheckBox19'", CheckBox.class);
        // The four check box layouts are bound as plain LinearLayouts and get no listener.
        target.checkBoxLayout1 = Utils.findRequiredViewAsType(source, R.id.check_box_layout1, "field 'checkBoxLayout1'", LinearLayout.class);
        target.checkBoxLayout2 = Utils.findRequiredViewAsType(source, R.id.check_box_layout2, "field 'checkBoxLayout2'", LinearLayout.class);
        target.checkBoxLayout3 = Utils.findRequiredViewAsType(source, R.id.check_box_layout3, "field 'checkBoxLayout3'", LinearLayout.class);
        target.checkBoxLayout4 = Utils.findRequiredViewAsType(source, R.id.check_box_layout4, "field 'checkBoxLayout4'", LinearLayout.class);
        target.mapSizeTv = Utils.findRequiredViewAsType(source, R.id.map_size_tv, "field 'mapSizeTv'", TextView.class);
        // Last lookup; if it throws, every field above is already assigned and the earlier six
        // listeners are already attached.
        view = Utils.findRequiredView(source, R.id.start_download_btn, "field 'startDownloadBtn' and method 'onClick'");
        target.startDownloadBtn = Utils.castView(view, R.id.start_download_btn, "field 'startDownloadBtn'", Button.class);
        startDownloadBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        DownloadTilesActivity target = this.target;
        // Reached on a repeated unbind, because the first call set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Fields are nulled in the same order they were bound, so a new binding needs a matching
        // line in both places.
        target.mapView = null;
        target.switchMapLayerImg = null;
        target.lockPositionImg = null;
        target.downloadBtn = null;
        target.reduceZoomLevelImg = null;
        target.addZoomLevelImg = null;
        target.mapLayout = null;
        target.downloadLayout = null;
        target.mapNameTv = null;
        target.satelliteLayerCheckbox = null;
        target.topographicLayerCheckbox = null;
        target.mapZoomLevelTv = null;
        target.editLevelImg = null;
        target.mapZoomLevelSeekbBar = null;
        target.seekbarLayout = null;
        target.levelCheckBox3 = null;
        target.levelCheckBox4 = null;
        target.levelCheckBox5 = null;
        target.levelCheckBox6 = null;
        target.levelCheckBox7 = null;
        target.levelCheckBox8 = null;
        target.levelCheckBox9 = null;
        target.levelCheckBox10 = null;
        target.levelCheckBox11 = null;
        target.levelCheckBox12 = null;
        target.levelCheckBox13 = null;
        target.levelCheckBox14 = null;
        target.levelCheckBox15 = null;
        target.levelCheckBox16 = null;
        target.levelCheckBox17 = null;
        target.levelCheckBox18 = null;
        target.levelCheckBox19 = null;
        target.checkBoxLayout1 = null;
        target.checkBoxLayout2 = null;
        target.checkBoxLayout3 = null;
        target.checkBoxLayout4 = null;
        target.mapSizeTv = null;
        target.startDownloadBtn = null;

        // Listeners are removed through the private references, since the activity fields for
        // these views are already null at this point.
        switchMapLayerImgView.setOnClickListener(null);
        switchMapLayerImgView = null;
        lockPositionImgView.setOnClickListener(null);
        lockPositionImgView = null;
        downloadBtnView.setOnClickListener(null);
        downloadBtnView = null;
        reduceZoomLevelImgView.setOnClickListener(null);
        reduceZoomLevelImgView = null;
        addZoomLevelImgView.setOnClickListener(null);
        addZoomLevelImgView = null;
        editLevelImgView.setOnClickListener(null);
        editLevelImgView = null;
        startDownloadBtnView.setOnClickListener(null);
        startDownloadBtnView = null;
    }
}
