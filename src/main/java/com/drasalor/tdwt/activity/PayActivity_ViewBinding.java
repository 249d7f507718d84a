/*
 * Wires PayActivity to its layout in ButterKnife's generated style. The constructor looks up each
 * view by id under the given root and stores it in the activity's field. It gives the clickable
 * ones a debounced listener that forwards to PayActivity.onClick. Required lookups throw if an id
 * is missing or has the wrong type, so the layout must contain all of them. unbind undoes every
 * assignment and listener and may be called only once.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class PayActivity_ViewBinding implements Unbinder {
  private PayActivity target;

  /**
   * Views that got a click listener are kept so unbind can detach it.
   */
  private View wechatPayView;
  private View wechatAlipayView;

  private View paymentView;
  private View testView;
  private View addContactView;

  @UiThread
  public PayActivity_ViewBinding(PayActivity target) {
    // With no root given, the activity's window decor view is searched, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PayActivity_ViewBinding(PayActivity target, View source) {
    this.target = target;

    target.payModeListView = Utils.findRequiredViewAsType(source, R.id.pay_mode_list, "field 'payModeListView'", GridView.class);
    target.wechatCheckImg = Utils.findRequiredViewAsType(source, R.id.wechat_check_img, "field 'wechatCheckImg'", ImageView.class);

    View wechatPayDadView;
    // The view is looked up once and then cast, since it serves both as the wechatPayLayout field
    // and as a click source.
    wechatPayDadView = Utils.findRequiredView(source, R.id.wechat_pay_layout, "field 'wechatPayLayout' and method 'onClick'");
    target.wechatPayLayout = Utils.castView(wechatPayDadView, R.id.wechat_pay_layout, "field 'wechatPayLayout'", RelativeLayout.class);
    wechatPayView = wechatPayDadView;
    // Clicks pass through ButterKnife's DebouncingOnClickListener and then reach the activity's
    // single onClick switch, which tells views apart by id.
    wechatPayView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.alipayCheckImg = Utils.findRequiredViewAsType(source, R.id.alipay_check_img, "field 'alipayCheckImg'", ImageView.class);

    View wechatAlipayDadView;
    wechatAlipayDadView = Utils.findRequiredView(source, R.id.wechat_alipay_layout, "field 'wechatAlipayLayout' and method 'onClick'");
    target.wechatAlipayLayout = Utils.castView(wechatAlipayDadView, R.id.wechat_alipay_layout, "field 'wechatAlipayLayout'", RelativeLayout.class);
    wechatAlipayView = wechatAlipayDadView;
    wechatAlipayView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.shouldPlayTv = Utils.findRequiredViewAsType(source, R.id.should_play_tv, "field 'shouldPlayTv'", TextView.class);

    View paymentDadView;
    paymentDadView = Utils.findRequiredView(source, R.id.payment_btn, "field 'paymentBtn' and method 'onClick'");
    target.paymentBtn = Utils.castView(paymentDadView, R.id.payment_btn, "field 'paymentBtn'", Button.class);
    paymentView = paymentDadView;
    paymentView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    View testDadView;
    // The test button is bound and forwards clicks too, but onClick has no case for its id, so its
    // taps fall to the default branch and do nothing.
    testDadView = Utils.findRequiredView(source, R.id.test_btn, "field 'testBtn' and method 'onClick'");
    target.testBtn = Utils.castView(testDadView, R.id.test_btn, "field 'testBtn'", Button.class);
    testView = testDadView;
    testView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.contactEdit = Utils.findRequiredViewAsType(source, R.id.contact_edit, "field 'contactEdit'", EditText.class);

    View addContactDadView;
    addContactDadView = Utils.findRequiredView(source, R.id.add_contact_img, "field 'addContactImg' and method 'onClick'");
    target.addContactImg = Utils.castView(addContactDadView, R.id.add_contact_img, "field 'addContactImg'", ImageView.class);
    addContactView = addContactDadView;
    addContactView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PayActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.payModeListView = null;
    target.wechatCheckImg = null;
    target.wechatPayLayout = null;
    target.alipayCheckImg = null;
    target.wechatAlipayLayout = null;
    target.shouldPlayTv = null;
    target.paymentBtn = null;
    target.testBtn = null;
    target.contactEdit = null;
    target.addContactImg = null;
    // Listeners are removed as well as fields nulled, so the views no longer reach the activity
    // through the anonymous listeners.
    wechatPayView.setOnClickListener(null);
    wechatPayView = null;
    wechatAlipayView.setOnClickListener(null);
    wechatAlipayView = null;
    paymentView.setOnClickListener(null);
    paymentView = null;
    testView.setOnClickListener(null);
    testView = null;
    addContactView.setOnClickListener(null);
    addContactView = null;
  }
}
