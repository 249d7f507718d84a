/*
 * Looks up each view StartDownloadTileActivity needs in a root view, stores it in the activity's
 * fields, and wires the edit-level image to the activity's onClick handler. The constructor does
 * every lookup at once, so each listed id must be in the layout with the expected widget type or
 * construction fails. unbind undoes this by nulling every field it filled and detaching the one
 * click listener, and it may run only once per binding object.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class StartDownloadTileActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields get filled. unbind sets this to null, which is how a second unbind call
   * is detected.
   */
  private StartDownloadTileActivity target;

  /**
   * Kept apart from the activity's field so unbind can still reach the image view and remove its
   * click listener after the fields are cleared.
   */
  private View editLevelImgView;

  @UiThread
  public StartDownloadTileActivity_ViewBinding(StartDownloadTileActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StartDownloadTileActivity_ViewBinding(final StartDownloadTileActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType call throws if the id is absent or the view is not of the given
    // class; the quoted text names the field in that error.
    target.mapNameTv = Utils.findRequiredViewAsType(source, R.id.map_name_tv, "field 'mapNameTv'", EditText.class);
    target.mapZoomLevelTv = Utils.findRequiredViewAsType(source, R.id.map_zoom_level_tv, "field 'mapZoomLevelTv'", TextView.class);
    // This id serves both a field and a click handler, so the view is looked up once untyped, then
    // cast, and that same view gets the listener.
    view = Utils.findRequiredView(source, R.id.edit_level_img, "field 'editLevelImg' and method 'onClick'");
    target.editLevelImg = Utils.castView(view, R.id.edit_level_img, "field 'editLevelImg'", ImageView.class);
    editLevelImgView = view;
    // The debouncing listener swallows a second tap that comes in quick succession, so a fast
    // double tap reaches onClick once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mapZoomLevelSeekbBar = Utils.findRequiredViewAsType(source, R.id.map_zoom_level_seekbBar, "field 'mapZoomLevelSeekbBar'", SeekBar.class);
    target.seekbarLayout = Utils.findRequiredViewAsType(source, R.id.seekbar_layout, "field 'seekbarLayout'", LinearLayout.class);
    // Seventeen check boxes, numbered 3 through 19 in their ids, are bound in order; like the four
    // layouts after them, they get no listener here.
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
    target.checkBoxLayout1 = Utils.findRequiredViewAsType(source, R.id.check_box_layout1, "field 'checkBoxLayout1'", LinearLayout.class);
    target.checkBoxLayout2 = Utils.findRequiredViewAsType(source, R.id.check_box_layout2, "field 'checkBoxLayout2'", LinearLayout.class);
    target.checkBoxLayout3 = Utils.findRequiredViewAsType(source, R.id.check_box_layout3, "field 'checkBoxLayout3'", LinearLayout.class);
    target.checkBoxLayout4 = Utils.findRequiredViewAsType(source, R.id.check_box_layout4, "field 'checkBoxLayout4'", LinearLayout.class);
    target.mapSizeTv = Utils.findRequiredViewAsType(source, R.id.map_size_tv, "field 'mapSizeTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field cleared before anything else, so a repeat call
    // hits the null check and throws instead of clearing twice.
    StartDownloadTileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field stops the activity from holding on to its views after unbind.
    target.mapNameTv = null;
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

    // The listener's inner class refers to the activity, so removing it cuts that link from the
    // view back to the target.
    editLevelImgView.setOnClickListener(null);
    editLevelImgView = null;
  }
}
