/*
 * Binds ContactsFragment's four view fields to their views in the source layout by id, and clears
 * them again on unbind. The constructor uses findRequiredViewAsType, which throws if a view is
 * missing or has the wrong type.
 */
package com.drasalor.tdwt.fragment;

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

public class ContactsFragment_ViewBinding implements Unbinder {
    private ContactsFragment target;

    @UiThread
    public ContactsFragment_ViewBinding(ContactsFragment target, View source) {
        this.target = target;

        target.contactSearchEdit = Utils.findRequiredViewAsType(source, R.id.contact_search_edit, "field 'contactSearchEdit'", EditText.class);
        target.contactRecyclerview = Utils.findRequiredViewAsType(source, R.id.contact_recyclerview, "field 'contactRecyclerview'", RecyclerView.class);
        target.contactIndexTv = Utils.findRequiredViewAsType(source, R.id.contact_index_tv, "field 'contactIndexTv'", TextView.class);
        target.contactIndexSideBar = Utils.findRequiredViewAsType(source, R.id.contact_index_sideBar, "field 'contactIndexSideBar'", SideBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContactsFragment target = this.target;
        // A second unbind finds target already null and throws, so callers must unbind at most
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contactSearchEdit = null;
        target.contactRecyclerview = null;
        target.contactIndexTv = null;
        target.contactIndexSideBar = null;
    }
}
