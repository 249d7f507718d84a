/*
 * Connects FastReportSafeSettingActivity's five annotated fields to views found by id, in
 * ButterKnife's ViewBinding form. The save button and the contact picker image get listeners that
 * forward clicks to target.onClick. The two edit fields and the counter text view are only looked
 * up. The clickable views are kept so unbind can remove their listeners after nulling every field.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class FastReportSafeSettingActivity_ViewBinding implements Unbinder {
  private FastReportSafeSettingActivity target;

  private View saveBtnView;

  private View chooseContactView;

  @UiThread
  public FastReportSafeSettingActivity_ViewBinding(FastReportSafeSettingActivity target) {
    // Uses the window decor view as the lookup root, so the content layout must be set before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FastReportSafeSettingActivity_ViewBinding(final FastReportSafeSettingActivity target,
      View source) {
    this.target = target;

    View view;
    target.fastReportSafeBoxCardIdEdit = Utils.findRequiredViewAsType(source, R.id.fast_report_safe_box_card_id_edit, "field 'fastReportSafeBoxCardIdEdit'", EditText.class);
    target.reportSafeSettingContentTv = Utils.findRequiredViewAsType(source, R.id.report_safe_setting_content_tv, "field 'reportSafeSettingContentTv'", EditText.class);
    // findRequiredView throws if save_btn is missing, and castView then checks that the view is a
    // Button; the description strings name the field and method in either error.
    view = Utils.findRequiredView(source, R.id.save_btn, "field 'saveBtn' and method 'onClick'");
    target.saveBtn = Utils.castView(view, R.id.save_btn, "field 'saveBtn'", Button.class);
    saveBtnView = view;
    // A second tap within the same main-thread cycle is dropped here before it reaches onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.choose_emergency_contact_img, "field 'chooseContactImg' and method 'onClick'");
    target.chooseContactImg = Utils.castView(view, R.id.choose_emergency_contact_img, "field 'chooseContactImg'", ImageView.class);
    chooseContactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // editLasetTv has no click handler, so no reference to it is stored for unbind to detach.
    target.editLasetTv = Utils.findRequiredViewAsType(source, R.id.edit_laset_tv, "field 'editLasetTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FastReportSafeSettingActivity target = this.target;
    // Calling unbind twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fastReportSafeBoxCardIdEdit = null;
    target.reportSafeSettingContentTv = null;
    target.saveBtn = null;
    target.chooseContactImg = null;
    target.editLasetTv = null;

    saveBtnView.setOnClickListener(null);
    saveBtnView = null;
    chooseContactView.setOnClickListener(null);
    chooseContactView = null;
  }
}
