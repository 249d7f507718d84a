/*
 * Connects EmergencyContactActivity's annotated fields and click handler to views in a layout, in
 * the form ButterKnife's ViewBinding uses. The constructor looks up each id in the source view and
 * casts it to the field's type. For the three clickable views it attaches a listener that forwards
 * to target.onClick, and it keeps those views so unbind can detach the listeners. unbind clears
 * every field and listener and may be called only once.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class EmergencyContactActivity_ViewBinding implements Unbinder {
  private EmergencyContactActivity target;

  private View deleteTvView;

  private View contactLayoutView;

  private View addContactLayoutView;

  @UiThread
  public EmergencyContactActivity_ViewBinding(EmergencyContactActivity target) {
    // Binds against the activity's window decor view, so the content layout must already be set or
    // the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EmergencyContactActivity_ViewBinding(final EmergencyContactActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent or the view has the wrong type; the
    // quoted text names the field in that error.
    target.headImg1 = Utils.findRequiredViewAsType(source, R.id.head_img_1, "field 'headImg1'", CircleImageView.class);
    target.nameTv1 = Utils.findRequiredViewAsType(source, R.id.name_tv_1, "field 'nameTv1'", TextView.class);
    target.numberTv1 = Utils.findRequiredViewAsType(source, R.id.number_tv_1, "field 'numberTv1'", TextView.class);
    view = Utils.findRequiredView(source, R.id.delete_tv_1, "field 'deleteTv1' and method 'onClick'");
    target.deleteTv1 = Utils.castView(view, R.id.delete_tv_1, "field 'deleteTv1'", TextView.class);
    deleteTvView = view;
    // DebouncingOnClickListener drops a further click on any bound view until the main thread
    // re-enables clicks, on top of the activity's own isFastClick check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.contact_layout_1, "field 'contactLayout1' and method 'onClick'");
    target.contactLayout1 = Utils.castView(view, R.id.contact_layout_1, "field 'contactLayout1'", RelativeLayout.class);
    contactLayoutView = view;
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
  }

  @Override
  @CallSuper
  public void unbind() {
    EmergencyContactActivity target = this.target;
    // A second unbind finds target null and throws, because the first call cleared it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headImg1 = null;
    target.nameTv1 = null;
    target.numberTv1 = null;
    target.deleteTv1 = null;
    target.contactLayout1 = null;
    target.addContactLayout = null;

    // Listeners are removed before the view references are dropped, so the views stop holding the
    // anonymous listeners that capture target.
    deleteTvView.setOnClickListener(null);
    deleteTvView = null;
    contactLayoutView.setOnClickListener(null);
    contactLayoutView = null;
    addContactLayoutView.setOnClickListener(null);
    addContactLayoutView = null;
  }
}
