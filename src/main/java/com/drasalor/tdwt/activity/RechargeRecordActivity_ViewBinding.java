/*
 * Looks up the activity's two RecyclerViews by id, added_services_listview and
 * monthly_package_listview, stores them in its fields, and nulls both fields on unbind.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class RechargeRecordActivity_ViewBinding implements Unbinder {
  private RechargeRecordActivity target;

  @UiThread
  public RechargeRecordActivity_ViewBinding(RechargeRecordActivity target) {
    // Defaults the search root to the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RechargeRecordActivity_ViewBinding(RechargeRecordActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent or the view is not a RecyclerView, so binding fails
    // at once instead of leaving a null field.
    target.addedServicesListview = Utils.findRequiredViewAsType(source, R.id.added_services_listview, "field 'addedServicesListview'", RecyclerView.class);
    target.monthlyPackageListview = Utils.findRequiredViewAsType(source, R.id.monthly_package_listview, "field 'monthlyPackageListview'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeRecordActivity target = this.target;
    // Clearing target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addedServicesListview = null;
    target.monthlyPackageListview = null;
  }
}
