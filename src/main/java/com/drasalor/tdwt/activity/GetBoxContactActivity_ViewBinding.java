/*
 * Binds GetBoxContactActivity's four views by ID under a root view and writes them into the
 * activity's package-private fields. No click listeners are wired here. unbind clears the fields,
 * and a binding may be unbound only once.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.view.SideBar;

public class GetBoxContactActivity_ViewBinding implements Unbinder {
  private GetBoxContactActivity target;

  @UiThread
  public GetBoxContactActivity_ViewBinding(GetBoxContactActivity target) {
    // Uses the window's decor view as the root, so lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GetBoxContactActivity_ViewBinding(GetBoxContactActivity target, View source) {
    this.target = target;

    // Each lookup throws if its ID is missing or the view has another type, and the quoted text
    // names the field in that error.
    target.contactSearchEdit = Utils.findRequiredViewAsType(source, R.id.contact_search_edit, "field 'contactSearchEdit'", EditText.class);
    target.contactRecyclerview = Utils.findRequiredViewAsType(source, R.id.contact_recyclerview, "field 'contactRecyclerview'", RecyclerView.class);
    target.contactIndexTv = Utils.findRequiredViewAsType(source, R.id.contact_index_tv, "field 'contactIndexTv'", TextView.class);
    target.contactIndexSideBar = Utils.findRequiredViewAsType(source, R.id.contact_index_sideBar, "field 'contactIndexSideBar'", SideBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GetBoxContactActivity target = this.target;
    // A second unbind on the same binding throws here, because target was nulled by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactSearchEdit = null;
    target.contactRecyclerview = null;
    target.contactIndexTv = null;
    target.contactIndexSideBar = null;
  }
}
