/*
 * Wires the views of UserInfoActivity's layout into its @BindView fields and routes clicks to its
 * onClick method. The constructor looks up each view by id in the source view and assigns it to
 * the matching field. For clickable ids it also attaches a DebouncingOnClickListener that forwards
 * to target.onClick. The clickable views are kept in private fields so unbind can detach their
 * listeners. unbind then nulls every field it set and may be called only once.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class UserInfoActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. unbind sets it to null, and that is how a second unbind call is detected.
   */
  private UserInfoActivity target;

  /**
   * These clickable views are held only so unbind can clear their listeners. The bing_* rows have
   * no field on the activity, so these are the only references to them here.
   */
  private View loginOutView;

  private View rechargeRecordView;

  private View bindPhoneView;

  private View bindTerminalView;

  private View bindWechatView;

  private View bindBlogView;

  private View bindEmailView;

  @UiThread
  public UserInfoActivity_ViewBinding(UserInfoActivity target) {
    // Binds against the window's decor view, so every id must be found somewhere in the activity's
    // whole view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserInfoActivity_ViewBinding(final UserInfoActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view is of another type, and the quoted
    // description names the field in that error.
    target.userHeadImg = Utils.findRequiredViewAsType(source, R.id.user_head_img, "field 'userHeadImg'", ImageView.class);
    target.userNameTv = Utils.findRequiredViewAsType(source, R.id.user_name_tv, "field 'userNameTv'", TextView.class);
    target.userBeanTv = Utils.findRequiredViewAsType(source, R.id.user_bean_tv, "field 'userBeanTv'", TextView.class);
    target.userPhoneTv = Utils.findRequiredViewAsType(source, R.id.user_phone_tv, "field 'userPhoneTv'", TextView.class);
    target.userTerminalTv = Utils.findRequiredViewAsType(source, R.id.user_terminal_tv, "field 'userTerminalTv'", TextView.class);
    target.useBindWechatTv = Utils.findRequiredViewAsType(source, R.id.user_bind_wechat_tv, "field 'useBindWechatTv'", TextView.class);
    target.userBindBlogTv = Utils.findRequiredViewAsType(source, R.id.user_bind_blog_tv, "field 'userBindBlogTv'", TextView.class);
    target.userBindEmailTv = Utils.findRequiredViewAsType(source, R.id.user_bind_email_tv, "field 'userBindEmailTv'", TextView.class);
    // An id that is both a field and a click target is looked up once, cast for the field and kept
    // for the listener; the description mentions both uses.
    view = Utils.findRequiredView(source, R.id.login_out_btn, "field 'loginOutBtn' and method 'onClick'");
    target.loginOutBtn = Utils.castView(view, R.id.login_out_btn, "field 'loginOutBtn'", Button.class);
    loginOutView = view;
    // Clicks pass through ButterKnife's debouncing listener before reaching onClick, which applies
    // its own fast-click check as well.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.monthComboImg = Utils.findRequiredViewAsType(source, R.id.month_combo_img, "field 'monthComboImg'", ImageView.class);
    target.monthComboTime = Utils.findRequiredViewAsType(source, R.id.month_combo_time, "field 'monthComboTime'", TextView.class);
    target.monthComboLayout = Utils.findRequiredViewAsType(source, R.id.month_combo_layout, "field 'monthComboLayout'", LinearLayout.class);
    target.swipeReFreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_re_fresh_layout, "field 'swipeReFreshLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.title_text_btn, "field 'rechargeRecord' and method 'onClick'");
    target.rechargeRecord = Utils.castView(view, R.id.title_text_btn, "field 'rechargeRecord'", TextView.class);
    rechargeRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Rows that only have a click handler are looked up without a cast and get no activity field.
    view = Utils.findRequiredView(source, R.id.bing_phone_layout, "method 'onClick'");
    bindPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.bing_terminal_layout, "method 'onClick'");
    bindTerminalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.bing_wechat_layout, "method 'onClick'");
    bindWechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.bing_blog_layout, "method 'onClick'");
    bindBlogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.bing_email_layout, "method 'onClick'");
    bindEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserInfoActivity target = this.target;
    // A second call throws instead of doing nothing, because target is already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field the constructor set on the activity is nulled, so the activity no longer holds
    // these views after unbinding.
    target.userHeadImg = null;
    target.userNameTv = null;
    target.userBeanTv = null;
    target.userPhoneTv = null;
    target.userTerminalTv = null;
    target.useBindWechatTv = null;
    target.userBindBlogTv = null;
    target.userBindEmailTv = null;
    target.loginOutBtn = null;
    target.monthComboImg = null;
    target.monthComboTime = null;
    target.monthComboLayout = null;
    target.swipeReFreshLayout = null;
    target.rechargeRecord = null;

    // Listeners are removed before the references are dropped, so views that are still alive no
    // longer call back into the activity.
    loginOutView.setOnClickListener(null);
    loginOutView = null;
    rechargeRecordView.setOnClickListener(null);
    rechargeRecordView = null;
    bindPhoneView.setOnClickListener(null);
    bindPhoneView = null;
    bindTerminalView.setOnClickListener(null);
    bindTerminalView = null;
    bindWechatView.setOnClickListener(null);
    bindWechatView = null;
    bindBlogView.setOnClickListener(null);
    bindBlogView = null;
    bindEmailView.setOnClickListener(null);
    bindEmailView = null;
  }
}
