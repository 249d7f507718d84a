/*
 * Connects the login activity to its layout. The constructor finds each required view by id, casts
 * it to the field's type and stores it on the activity. For the seven clickable views it also
 * installs a debouncing listener that forwards every click to the activity's single onClick
 * method. Those views are kept in this binding as well, so unbind can detach their listeners.
 * unbind may run only once, and afterwards the activity's view fields are null.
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

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; setting it to null marks the binding as cleared.
   */
  private LoginActivity target;

  /**
   * The views that received listeners, kept only so unbind can remove those listeners.
   */
  private View getSmsBtnView;
  private View forgetPasswordView;
  private View chooseLoginTypeView;
  private View loginBtnView;
  private View registerView;
  private View finishView;
  private View connectView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the decor view as the search root, so every id below must be present in the activity's
    // current content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.phoneImg = Utils.findRequiredViewAsType(source, R.id.phone_img, "field 'phoneImg'", ImageView.class);
    target.phoneEdit = Utils.findRequiredViewAsType(source, R.id.phone_edit, "field 'phoneEdit'", EditText.class);
    target.passwordImg = Utils.findRequiredViewAsType(source, R.id.password_img, "field 'passwordImg'", ImageView.class);
    target.passwordEdit = Utils.findRequiredViewAsType(source, R.id.password_edit, "field 'passwordEdit'", EditText.class);
    // findRequiredView throws if the id is absent; its message names both the field and the click
    // method, which points straight at the missing view.
    view = Utils.findRequiredView(source, R.id.get_sms_btn, "field 'getSmsBtn' and method 'onClick'");
    target.getSmsBtn = Utils.castView(view, R.id.get_sms_btn, "field 'getSmsBtn'", Button.class);
    getSmsBtnView = view;
    // DebouncingOnClickListener drops a click that follows too closely on another, before the
    // activity's own fast-click check runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.forget_password_tv, "field 'forgetPasswordTv' and method 'onClick'");
    target.forgetPasswordTv = Utils.castView(view, R.id.forget_password_tv, "field 'forgetPasswordTv'", TextView.class);
    forgetPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.choose_login_type_tv, "field 'chooseLoginTypeTv' and method 'onClick'");
    target.chooseLoginTypeTv = Utils.castView(view, R.id.choose_login_type_tv, "field 'chooseLoginTypeTv'", TextView.class);
    chooseLoginTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_btn, "field 'loginBtn' and method 'onClick'");
    target.loginBtn = Utils.castView(view, R.id.login_btn, "field 'loginBtn'", Button.class);
    loginBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_tv, "field 'registerTv' and method 'onClick'");
    target.registerTv = Utils.castView(view, R.id.register_tv, "field 'registerTv'", TextView.class);
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The finish_btn id is stored in the field named cancelBtn; the activity's onClick handles
    // this id by calling finish().
    view = Utils.findRequiredView(source, R.id.finish_btn, "field 'cancelBtn' and method 'onClick'");
    target.cancelBtn = Utils.castView(view, R.id.finish_btn, "field 'cancelBtn'", TextView.class);
    finishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.connect_btn, "field 'connectBtn' and method 'onClick'");
    target.connectBtn = Utils.castView(view, R.id.connect_btn, "field 'connectBtn'", TextView.class);
    connectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A double unbind fails here with a clear message instead of a null pointer further down.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the view fields means the activity no longer points at views from this layout.
    target.phoneImg = null;
    target.phoneEdit = null;
    target.passwordImg = null;
    target.passwordEdit = null;
    target.getSmsBtn = null;
    target.forgetPasswordTv = null;
    target.chooseLoginTypeTv = null;
    target.loginBtn = null;
    target.registerTv = null;
    target.cancelBtn = null;
    target.connectBtn = null;

    // Each listener captures the activity, so it is removed before the view reference is dropped;
    // otherwise the views would keep the activity reachable.
    getSmsBtnView.setOnClickListener(null);
    getSmsBtnView = null;
    forgetPasswordView.setOnClickListener(null);
    forgetPasswordView = null;
    chooseLoginTypeView.setOnClickListener(null);
    chooseLoginTypeView = null;
    loginBtnView.setOnClickListener(null);
    loginBtnView = null;
    registerView.setOnClickListener(null);
    registerView = null;
    finishView.setOnClickListener(null);
    finishView = null;
    connectView.setOnClickListener(null);
    connectView = null;
  }
}
