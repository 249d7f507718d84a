/*
 * Looks up the name field, the number field and the confirm button of an
 * AddEmergencyContactActivity, stores them in its fields and sends button clicks to its onClick;
 * unbind later nulls those fields and detaches the listener. The one-argument constructor searches
 * the activity's whole window.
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

public class AddEmergencyContactActivity_ViewBinding implements Unbinder {
  private AddEmergencyContactActivity target;

  /**
   * Kept separately so unbind can still detach the click listener after target's fields are
   * cleared.
   */
  private View confirmAddBtnView;

  @UiThread
  public AddEmergencyContactActivity_ViewBinding(AddEmergencyContactActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddEmergencyContactActivity_ViewBinding(final AddEmergencyContactActivity target,
      View source) {
    this.target = target;

    View view;
    target.contactNameEdit = Utils.findRequiredViewAsType(source, R.id.contact_name_edit, "field 'contactNameEdit'", EditText.class);
    target.numberEdit = Utils.findRequiredViewAsType(source, R.id.number_edit, "field 'numberEdit'", EditText.class);
    // findRequiredView throws when the id is absent, and the quoted text names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.confirm_add_btn, "field 'confirmAddBtn' and method 'onClick'");
    target.confirmAddBtn = Utils.castView(view, R.id.confirm_add_btn, "field 'confirmAddBtn'", Button.class);
    confirmAddBtnView = view;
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
    AddEmergencyContactActivity target = this.target;
    // A second unbind fails here, since target is null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactNameEdit = null;
    target.numberEdit = null;
    target.confirmAddBtn = null;

    confirmAddBtnView.setOnClickListener(null);
    confirmAddBtnView = null;
  }
}
