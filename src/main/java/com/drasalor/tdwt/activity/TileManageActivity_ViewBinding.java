/*
 * Connects TileManageActivity's @BindView fields and its @OnClick method to the inflated views.
 * The one-argument constructor uses the window's decor view as the root. The two-argument
 * constructor looks up each id, casts the view to the field's type, and for the three clickable
 * ids installs a listener that forwards to target.onClick. Those three views are kept in fields so
 * unbind can clear their listeners.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class TileManageActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; null afterwards marks the bindings as released.
     */
    private TileManageActivity target;

    /**
     * Holds the add_tile_tv view so unbind can remove its listener.
     */
    private View view2131230984;
    /**
     * Holds the downloading_layout view for the same reason.
     */
    private View view2131230979;
    /**
     * Holds the download_completed_layout view for the same reason.
     */
    private View view2131230763;

    @UiThread
    public TileManageActivity_ViewBinding(TileManageActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TileManageActivity_ViewBinding(final TileManageActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent from the layout; the description string
        // names the field and method in that error.
        view = Utils.findRequiredView(source, R.id.add_tile_tv, "field 'addTileTv' and method 'onClick'");
        target.addTileTv = Utils.castView(view, R.id.add_tile_tv, "field 'addTileTv'", TextView.class);
        view2131230984 = view;
        // DebouncingOnClickListener suppresses repeated clicks in quick succession, on top of the
        // 300 ms check inside onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.downloadingImg = Utils.findRequiredViewAsType(source, R.id.downloading_img, "field 'downloadingImg'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.downloading_layout, "field 'downloadingLayout' and method 'onClick'");
        target.downloadingLayout = Utils.castView(view, R.id.downloading_layout, "field 'downloadingLayout'", RelativeLayout.class);
        view2131230979 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.downloadingListView = Utils.findRequiredViewAsType(source, R.id.downloading_list_view, "field 'downloadingListView'", RecyclerView.class);
        target.downloadCompletedImg = Utils.findRequiredViewAsType(source, R.id.download_completed_img, "field 'downloadCompletedImg'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.download_completed_layout, "field 'downloadCompletedLayout' and method 'onClick'");
        target.downloadCompletedLayout = Utils.castView(view, R.id.download_completed_layout, "field 'downloadCompletedLayout'", RelativeLayout.class);
        view2131230763 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.downloadCompletedListView = Utils.findRequiredViewAsType(source, R.id.download_completed_list_view, "field 'downloadCompletedListView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TileManageActivity target = this.target;
        // A second unbind call fails here instead of dereferencing cleared views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.addTileTv = null;
        target.downloadingImg = null;
        target.downloadingLayout = null;
        target.downloadingListView = null;
        target.downloadCompletedImg = null;
        target.downloadCompletedLayout = null;
        target.downloadCompletedListView = null;

        view2131230984.setOnClickListener(null);
        view2131230984 = null;
        view2131230979.setOnClickListener(null);
        view2131230979 = null;
        view2131230763.setOnClickListener(null);
        view2131230763 = null;
    }
}
