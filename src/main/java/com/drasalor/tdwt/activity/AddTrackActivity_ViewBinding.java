/*
 * Finds the share-code field and confirm button of an AddTrackActivity, assigns them to its fields
 * and routes button clicks to its onClick; unbind reverses this once, clearing the fields and the
 * listener.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class AddTrackActivity_ViewBinding implements Unbinder {
  private AddTrackActivity target;

  private View confirmBtnView;

  @UiThread
  public AddTrackActivity_ViewBinding(AddTrackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddTrackActivity_ViewBinding(final AddTrackActivity target, View source) {
    this.target = target;

    View view;
    target.trackShareCodeEdit = Utils.findRequiredViewAsType(source, R.id.track_share_code_edit, "field 'trackShareCodeEdit'", EditText.class);
    // This required lookup throws if the layout lacks the id, and the quoted text names the field
    // and method in that message.
    view = Utils.findRequiredView(source, R.id.confirm_btn, "field 'confirmBtn' and method 'onClick'");
    target.confirmBtn = Utils.castView(view, R.id.confirm_btn, "field 'confirmBtn'", Button.class);
    confirmBtnView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has finished with the
    // current one.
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
    AddTrackActivity target = this.target;
    // Calling unbind twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.trackShareCodeEdit = null;
    target.confirmBtn = null;

    confirmBtnView.setOnClickListener(null);
    confirmBtnView = null;
  }
}
