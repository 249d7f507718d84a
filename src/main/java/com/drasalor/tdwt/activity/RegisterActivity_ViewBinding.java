/*
 * Connects a RegisterActivity to its layout. The constructor finds each required view by id under
 * the source view, stores the four edit texts and two buttons in the activity's fields, and sends
 * clicks on the SMS and register buttons to target.onClick. unbind undoes this once by clearing
 * the fields and removing both click listeners; a second call throws.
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

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View getSmsBtnView;

  private View registerNowBtnView;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Searches the whole decor view, so all six ids must be in the activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    target.phoneEdit = Utils.findRequiredViewAsType(source, R.id.phone_edit, "field 'phoneEdit'", EditText.class);
    target.codeEdit = Utils.findRequiredViewAsType(source, R.id.code_edit, "field 'codeEdit'", EditText.class);
    // The button is first fetched untyped so the same View can be cast for the field and also kept
    // for removing its listener in unbind.
    view = Utils.findRequiredView(source, R.id.get_sms_btn, "field 'getSmsBtn' and method 'onClick'");
    target.getSmsBtn = Utils.castView(view, R.id.get_sms_btn, "field 'getSmsBtn'", Button.class);
    getSmsBtnView = view;
    // Every click goes to onClick, where the view id picks sendSmsCode or submitRegister.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.passwordSettingEdit = Utils.findRequiredViewAsType(source, R.id.password_setting_edit, "field 'passwordSettingEdit'", EditText.class);
    target.passwordConfirmEdit = Utils.findRequiredViewAsType(source, R.id.password_confirm_edit, "field 'passwordConfirmEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.register_now_btn, "field 'registerNowBtn' and method 'onClick'");
    target.registerNowBtn = Utils.castView(view, R.id.register_now_btn, "field 'registerNowBtn'", Button.class);
    registerNowBtnView = view;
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
    RegisterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the check above makes any later call fail.
    this.target = null;

    target.phoneEdit = null;
    target.codeEdit = null;
    target.getSmsBtn = null;
    target.passwordSettingEdit = null;
    target.passwordConfirmEdit = null;
    target.registerNowBtn = null;

    getSmsBtnView.setOnClickListener(null);
    getSmsBtnView = null;
    registerNowBtnView.setOnClickListener(null);
    registerNowBtnView = null;
  }
}
