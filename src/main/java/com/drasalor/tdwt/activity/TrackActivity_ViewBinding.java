/*
 * Binds TrackActivity's two @BindView fields and routes clicks on add_track_btn and confirm_btn to
 * target.onClick through a DebouncingOnClickListener. confirm_btn gets only a listener and no
 * field. unbind clears the fields and both listeners, and throws if it is called twice.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class TrackActivity_ViewBinding implements Unbinder {
    private TrackActivity target;

    /**
     * Holds the add_track_btn view so unbind can remove its listener.
     */
    private View view2131230764;
    /**
     * Holds the confirm_btn view, the only reference to it, so its listener can be cleared.
     */
    private View view2131230914;

    @UiThread
    public TrackActivity_ViewBinding(TrackActivity target) {
        // Uses the activity window's decor view as the root for every id lookup.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TrackActivity_ViewBinding(final TrackActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.add_track_btn, "field 'addTrackBtn' and method 'onClick'");
        target.addTrackBtn = Utils.castView(view, R.id.add_track_btn, "field 'addTrackBtn'", RelativeLayout.class);
        view2131230764 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.trackListview = Utils.findRequiredViewAsType(source, R.id.track_listview, "field 'trackListview'", RecyclerView.class);
        // Looked up only to attach the click listener; TrackActivity has no field for this view.
        view = Utils.findRequiredView(source, R.id.confirm_btn, "method 'onClick'");
        view2131230914 = view;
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
        TrackActivity target = this.target;
        // A second call fails here instead of dereferencing cleared views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.addTrackBtn = null;
        target.trackListview = null;

        view2131230764.setOnClickListener(null);
        view2131230764 = null;
        view2131230914.setOnClickListener(null);
        view2131230914 = null;
    }
}
