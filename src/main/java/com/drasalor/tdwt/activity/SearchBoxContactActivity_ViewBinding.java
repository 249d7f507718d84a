/*
 * Connects SearchBoxContactActivity's four @BindView fields to their views and releases them. The
 * one-argument constructor searches the window's decor view; the other looks up each id in source
 * with findRequiredViewAsType. That call throws when a view is missing or has another type. unbind
 * nulls the stored target before the fields.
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

public class SearchBoxContactActivity_ViewBinding implements Unbinder {
    private SearchBoxContactActivity target;

    @UiThread
    public SearchBoxContactActivity_ViewBinding(SearchBoxContactActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SearchBoxContactActivity_ViewBinding(SearchBoxContactActivity target, View source) {
        this.target = target;

        target.contactSearchEdit = Utils.findRequiredViewAsType(source, R.id.contact_search_edit, "field 'contactSearchEdit'", EditText.class);
        target.contactRecyclerview = Utils.findRequiredViewAsType(source, R.id.contact_recyclerview, "field 'contactRecyclerview'", RecyclerView.class);
        target.contactIndexTv = Utils.findRequiredViewAsType(source, R.id.contact_index_tv, "field 'contactIndexTv'", TextView.class);
        target.contactIndexSideBar = Utils.findRequiredViewAsType(source, R.id.contact_index_sideBar, "field 'contactIndexSideBar'", SideBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchBoxContactActivity target = this.target;
        // Because target is cleared right after this check, a second unbind call fails here
        // instead of nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contactSearchEdit = null;
        target.contactRecyclerview = null;
        target.contactIndexTv = null;
        target.contactIndexSideBar = null;
    }
}
