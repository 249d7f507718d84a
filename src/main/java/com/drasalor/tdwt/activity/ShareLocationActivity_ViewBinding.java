/*
 * Connects ShareLocationActivity to its inflated layout: the constructor fills six view fields and
 * gives the two rows debounced click listeners that call the activity's onClick. unbind reverses
 * this by clearing the fields and the listeners. The binding must be built before the activity
 * reads its fields, and unbind may run only once.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ShareLocationActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the bindings as cleared.
     */
    private ShareLocationActivity activity;
    /**
     * Kept only so that unbind can remove the listeners from these two rows.
     */
    private View shareLinksView;
    private View toLiveView;

    @UiThread
    public ShareLocationActivity_ViewBinding(final ShareLocationActivity activity, View source) {
        this.activity = activity;

        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type, so a layout change fails at bind time.
        activity.locationLiveImg =
                Utils.findRequiredViewAsType(
                        source, R.id.location_live_img, "field 'locationLiveImg'", CircleImageView.class);
        activity.boxIdTv = Utils.findRequiredViewAsType(source, R.id.box_id_tv, "field 'boxIdTv'", TextView.class);
        activity.mainTitleTv =
                Utils.findRequiredViewAsType(source, R.id.main_title_tv, "field 'mainTitleTv'", TextView.class);
        activity.subTitleTv =
                Utils.findRequiredViewAsType(source, R.id.sub_title_tv, "field 'subTitleTv'", TextView.class);
        // Looked up once as a plain View, then cast for the field and kept for listener removal.
        View view =
                Utils.findRequiredView(source, R.id.share_links_linear_layout, "field 'shareLinksLinearLayout' and method 'onClick'");
        activity.shareLinksLinearLayout =
                Utils.castView(view, R.id.share_links_linear_layout, "field 'shareLinksLinearLayout'", LinearLayout.class);
        shareLinksView = view;
        // ButterKnife's debouncing listener ignores further clicks until the main thread
        // re-enables it, so a burst of taps on either row reaches onClick once.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        activity.onClick(v);
                    }
                });
        view =
                Utils.findRequiredView(source, R.id.to_live_linear_layout, "field 'toLiveLinearLayout' and method 'onClick'");
        activity.toLiveLinearLayout =
                Utils.castView(view, R.id.to_live_linear_layout, "field 'toLiveLinearLayout'", LinearLayout.class);
        toLiveView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        activity.onClick(v);
                    }
                });
    }

    @Override
    @CallSuper
    public void unbind() {
        ShareLocationActivity target = activity;
        // A second call to unbind throws here instead of touching fields that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        activity = null;

        target.locationLiveImg = null;
        target.boxIdTv = null;
        target.mainTitleTv = null;
        target.subTitleTv = null;
        target.shareLinksLinearLayout = null;
        target.toLiveLinearLayout = null;

        // Removing the listeners stops the views from holding the anonymous listeners, which
        // reference the activity.
        shareLinksView.setOnClickListener(null);
        shareLinksView = null;
        toLiveView.setOnClickListener(null);
        toLiveView = null;
    }
}
