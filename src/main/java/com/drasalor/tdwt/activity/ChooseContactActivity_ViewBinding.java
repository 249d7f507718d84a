/*
 * Looks up the views of a ChooseContactActivity by resource id, stores them in the activity's
 * fields, and wires five of them to forward clicks to the activity's single onClick method. The
 * constructor does every lookup at once and fails fast on a missing or mistyped view. unbind later
 * nulls each field and detaches each listener, and may run only once per binding.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChooseContactActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled here; unbind sets it to null, which also marks the binding as
   * cleared.
   */
  private ChooseContactActivity target;

  /**
   * Raw references are kept for each view that got a click listener, so unbind can still detach
   * the listener after the activity's own fields are nulled.
   */
  private View chooseContactImgView;

  private View confirmBtnView;

  private View deleteTv1View;

  private View contactLayout1View;

  private View addContactLayoutView;

  @UiThread
  public ChooseContactActivity_ViewBinding(ChooseContactActivity target) {
    // Uses the window's decor view as the root, so every id lookup searches the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChooseContactActivity_ViewBinding(final ChooseContactActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the id is not found under source or the view has another
    // type; the quoted text names the field in that error.
    target.contactEdit = Utils.findRequiredViewAsType(source, R.id.contact_edit, "field 'contactEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.choose_contact_img, "field 'chooseContactImg' and method 'onClick'");
    target.chooseContactImg = Utils.castView(view, R.id.choose_contact_img, "field 'chooseContactImg'", ImageView.class);
    chooseContactImgView = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // then hands the view to onClick, which tells the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm_btn, "field 'confirmBtn' and method 'onClick'");
    target.confirmBtn = Utils.castView(view, R.id.confirm_btn, "field 'confirmBtn'", Button.class);
    confirmBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.headImg1 = Utils.findRequiredViewAsType(source, R.id.head_img_1, "field 'headImg1'", CircleImageView.class);
    target.nameTv1 = Utils.findRequiredViewAsType(source, R.id.name_tv_1, "field 'nameTv1'", TextView.class);
    target.numberTv1 = Utils.findRequiredViewAsType(source, R.id.number_tv_1, "field 'numberTv1'", TextView.class);
    view = Utils.findRequiredView(source, R.id.delete_tv_1, "field 'deleteTv1' and method 'onClick'");
    target.deleteTv1 = Utils.castView(view, R.id.delete_tv_1, "field 'deleteTv1'", TextView.class);
    deleteTv1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.contact_layout_1, "field 'contactLayout1' and method 'onClick'");
    target.contactLayout1 = Utils.castView(view, R.id.contact_layout_1, "field 'contactLayout1'", RelativeLayout.class);
    contactLayout1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_contact_layout, "field 'addContactLayout' and method 'onClick'");
    target.addContactLayout = Utils.castView(view, R.id.add_contact_layout, "field 'addContactLayout'", LinearLayout.class);
    addContactLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Bound as a field only; no click listener is attached, so unbind has nothing to detach for
    // this view.
    target.emergencyContactLayout = Utils.findRequiredViewAsType(source, R.id.emergency_contact_layout, "field 'emergencyContactLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseContactActivity target = this.target;
    // A second unbind throws here, because the first one set target to null on the next line.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactEdit = null;
    target.chooseContactImg = null;
    target.confirmBtn = null;
    target.headImg1 = null;
    target.nameTv1 = null;
    target.numberTv1 = null;
    target.deleteTv1 = null;
    target.contactLayout1 = null;
    target.addContactLayout = null;
    target.emergencyContactLayout = null;

    // Removing the listeners releases the anonymous listeners, each of which holds the activity as
    // its target.
    chooseContactImgView.setOnClickListener(null);
    chooseContactImgView = null;
    confirmBtnView.setOnClickListener(null);
    confirmBtnView = null;
    deleteTv1View.setOnClickListener(null);
    deleteTv1View = null;
    contactLayout1View.setOnClickListener(null);
    contactLayout1View = null;
    addContactLayoutView.setOnClickListener(null);
    addContactLayoutView = null;
  }
}
