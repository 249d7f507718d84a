/*
 * Connects BoxInfoActivity's fields to views in its layout and wires five buttons to the
 * activity's single onClick: disconnect, the SOS, track and safe update buttons, and turn_to_tdwt.
 * The constructor looks each view up under the given root, throwing if an id is missing or the
 * view has the wrong class, and keeps each wired button in its own field. unbind clears the
 * target, nulls every field the constructor set, then detaches the five listeners; it can run only
 * once.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

/**
 * 设备相关信息界面的ViewBinding
 */

public class BoxInfoActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared at the start of unbind; null marks the binding as already
     * released.
     */
    private BoxInfoActivity target;

    /**
     * This field and the four below each hold a wired button, so unbind can remove its listener
     * after the activity's fields are nulled.
     */
    private View disconnectBtnView;

    private View sosUpdateBtnView;

    private View trackUpdateBtnView;

    private View safeUpdateBtnView;

    private View turnToTdwtBtnView;

    @UiThread
    public BoxInfoActivity_ViewBinding(BoxInfoActivity target) {
        // Convenience form that uses the activity window's decor view as the lookup root.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BoxInfoActivity_ViewBinding(final BoxInfoActivity target, View source) {
        this.target = target;

        View view;
        // Header group: the icon, the box number, and the signal and energy image/text pairs. Each
        // lookup throws with the quoted field description if the view is absent or of the wrong
        // class.
        target.boxInfoIcon = Utils.findRequiredViewAsType(source, R.id.box_info_icon, "field 'boxInfoIcon'", ImageView.class);
        target.boxNumberTv = Utils.findRequiredViewAsType(source, R.id.box_number_tv, "field 'boxNumberTv'", TextView.class);
        target.boxSignalImg = Utils.findRequiredViewAsType(source, R.id.box_signal_img, "field 'boxSignalImg'", ImageView.class);
        target.boxSignalTv = Utils.findRequiredViewAsType(source, R.id.box_signal_tv, "field 'boxSignalTv'", TextView.class);
        target.boxEnergyImg = Utils.findRequiredViewAsType(source, R.id.box_energy_img, "field 'boxEnergyImg'", ImageView.class);
        target.boxEnergyTv = Utils.findRequiredViewAsType(source, R.id.box_energy_tv, "field 'boxEnergyTv'", TextView.class);
        // findRequiredView and castView split the lookup so one view can both fill disconnectBtn
        // and receive the listener; the description names both the field and the method for error
        // messages.
        view = Utils.findRequiredView(source, R.id.disconnect_btn, "field 'disconnectBtn' and method 'onClick'");
        target.disconnectBtn = Utils.castView(view, R.id.disconnect_btn, "field 'disconnectBtn'", Button.class);
        disconnectBtnView = view;
        // Every wired button forwards to the same target.onClick, so the activity must tell them
        // apart by the clicked view's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // SOS section. The fields named Edit are bound as TextView, so any TextView subclass at
        // these ids passes the type check.
        target.sosSettingTv = Utils.findRequiredViewAsType(source, R.id.sos_setting_tv, "field 'sosSettingTv'", TextView.class);
        target.sosSettingImg = Utils.findRequiredViewAsType(source, R.id.sos_setting_img, "field 'sosSettingImg'", ImageView.class);
        target.sosFrequencyEdit = Utils.findRequiredViewAsType(source, R.id.sos_frequency_edit, "field 'sosFrequencyEdit'", TextView.class);
        target.sosNumberEdit = Utils.findRequiredViewAsType(source, R.id.sos_number_edit, "field 'sosNumberEdit'", TextView.class);
        target.sosContentEdit = Utils.findRequiredViewAsType(source, R.id.sos_content_edit, "field 'sosContentEdit'", TextView.class);
        view = Utils.findRequiredView(source, R.id.sos_update_btn, "field 'sosUpdateBtn' and method 'onClick'");
        target.sosUpdateBtn = Utils.castView(view, R.id.sos_update_btn, "field 'sosUpdateBtn'", Button.class);
        // Kept so unbind can detach this listener.
        sosUpdateBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // The section container is bound after its contents. Order does not matter here, because
        // each lookup searches the whole source tree.
        target.sosLayout = Utils.findRequiredViewAsType(source, R.id.sos_layout, "field 'sosLayout'", RelativeLayout.class);
        // Track section, the same pattern as SOS, with frequency and number fields but no content
        // field.
        target.trackSettingTv = Utils.findRequiredViewAsType(source, R.id.track_setting_tv, "field 'trackSettingTv'", TextView.class);
        target.trackImg = Utils.findRequiredViewAsType(source, R.id.track_img, "field 'trackImg'", ImageView.class);
        target.trackFrequencyEdit = Utils.findRequiredViewAsType(source, R.id.track_frequency_edit, "field 'trackFrequencyEdit'", TextView.class);
        target.trackNumberEdit = Utils.findRequiredViewAsType(source, R.id.track_number_edit, "field 'trackNumberEdit'", TextView.class);
        view = Utils.findRequiredView(source, R.id.track_update_btn, "field 'trackUpdateBtn' and method 'onClick'");
        target.trackUpdateBtn = Utils.castView(view, R.id.track_update_btn, "field 'trackUpdateBtn'", Button.class);
        // Kept so unbind can detach this listener.
        trackUpdateBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // Track section container.
        target.trackLayout = Utils.findRequiredViewAsType(source, R.id.track_layout, "field 'trackLayout'", RelativeLayout.class);
        // Safe section, with number and content fields but no frequency field.
        target.safeSettingTv = Utils.findRequiredViewAsType(source, R.id.safe_setting_tv, "field 'safeSettingTv'", TextView.class);
        target.safeImg = Utils.findRequiredViewAsType(source, R.id.safe_img, "field 'safeImg'", ImageView.class);
        target.safeNumberEdit = Utils.findRequiredViewAsType(source, R.id.safe_number_edit, "field 'safeNumberEdit'", TextView.class);
        target.safeContentEdit = Utils.findRequiredViewAsType(source, R.id.safe_content_edit, "field 'safeContentEdit'", TextView.class);
        view = Utils.findRequiredView(source, R.id.safe_update_btn, "field 'safeUpdateBtn' and method 'onClick'");
        target.safeUpdateBtn = Utils.castView(view, R.id.safe_update_btn, "field 'safeUpdateBtn'", Button.class);
        // Kept so unbind can detach this listener.
        safeUpdateBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.safeLayout = Utils.findRequiredViewAsType(source, R.id.safe_layout, "field 'safeLayout'", RelativeLayout.class);
        // Eight image/text pairs follow, from the service desk through the command centre; none of
        // them gets a click listener here.
        target.serviceDeskIcon = Utils.findRequiredViewAsType(source, R.id.service_desk_icon, "field 'serviceDeskIcon'", ImageView.class);
        target.serviceDeskTv = Utils.findRequiredViewAsType(source, R.id.service_desk_tv, "field 'serviceDeskTv'", TextView.class);
        target.beidouMsgImg = Utils.findRequiredViewAsType(source, R.id.beidou_msg_img, "field 'beidouMsgImg'", ImageView.class);
        target.beidouMsgTv = Utils.findRequiredViewAsType(source, R.id.beidou_msg_tv, "field 'beidouMsgTv'", TextView.class);
        target.beidouMsgToPhoneImg = Utils.findRequiredViewAsType(source, R.id.beidou_msg_to_phone_img, "field 'beidouMsgToPhoneImg'", ImageView.class);
        target.beidouMsgToPhoneTv = Utils.findRequiredViewAsType(source, R.id.beidou_msg_to_phone_tv, "field 'beidouMsgToPhoneTv'", TextView.class);
        target.getOfflineImg = Utils.findRequiredViewAsType(source, R.id.get_offline_img, "field 'getOfflineImg'", ImageView.class);
        target.getOfflineTv = Utils.findRequiredViewAsType(source, R.id.get_offline_tv, "field 'getOfflineTv'", TextView.class);
        target.shareLocationImg = Utils.findRequiredViewAsType(source, R.id.share_location_img, "field 'shareLocationImg'", ImageView.class);
        target.shareLocationTv = Utils.findRequiredViewAsType(source, R.id.share_location_tv, "field 'shareLocationTv'", TextView.class);
        target.sosImg = Utils.findRequiredViewAsType(source, R.id.sos_img, "field 'sosImg'", ImageView.class);
        target.sosTv = Utils.findRequiredViewAsType(source, R.id.sos_tv, "field 'sosTv'", TextView.class);
        target.okImg = Utils.findRequiredViewAsType(source, R.id.ok_img, "field 'okImg'", ImageView.class);
        target.okTv = Utils.findRequiredViewAsType(source, R.id.ok_tv, "field 'okTv'", TextView.class);
        target.commandCentreImg = Utils.findRequiredViewAsType(source, R.id.command_centre_img, "field 'commandCentreImg'", ImageView.class);
        target.commandCentreTv = Utils.findRequiredViewAsType(source, R.id.command_centre_tv, "field 'commandCentreTv'", TextView.class);
        // Fifth and last wired button; its reference is stored in turnToTdwtBtnView for unbind.
        view = Utils.findRequiredView(source, R.id.turn_to_tdwt_btn, "field 'turnToTdwtBtn' and method 'onClick'");
        target.turnToTdwtBtn = Utils.castView(view, R.id.turn_to_tdwt_btn, "field 'turnToTdwtBtn'", Button.class);
        turnToTdwtBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BoxInfoActivity target = this.target;
        // Throws IllegalStateException on a repeat call; clearing this.target right after the
        // check is what makes that detection work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field the constructor set is nulled here, so the activity keeps no view references
        // after unbind.
        target.boxInfoIcon = null;
        target.boxNumberTv = null;
        target.boxSignalImg = null;
        target.boxSignalTv = null;
        target.boxEnergyImg = null;
        target.boxEnergyTv = null;
        target.disconnectBtn = null;
        target.sosSettingTv = null;
        target.sosSettingImg = null;
        target.sosFrequencyEdit = null;
        target.sosNumberEdit = null;
        target.sosContentEdit = null;
        target.sosUpdateBtn = null;
        target.sosLayout = null;
        target.trackSettingTv = null;
        target.trackImg = null;
        target.trackFrequencyEdit = null;
        target.trackNumberEdit = null;
        target.trackUpdateBtn = null;
        target.trackLayout = null;
        target.safeSettingTv = null;
        target.safeImg = null;
        target.safeNumberEdit = null;
        target.safeContentEdit = null;
        target.safeUpdateBtn = null;
        target.safeLayout = null;
        target.serviceDeskIcon = null;
        target.serviceDeskTv = null;
        target.beidouMsgImg = null;
        target.beidouMsgTv = null;
        target.beidouMsgToPhoneImg = null;
        target.beidouMsgToPhoneTv = null;
        target.getOfflineImg = null;
        target.getOfflineTv = null;
        target.shareLocationImg = null;
        target.shareLocationTv = null;
        target.sosImg = null;
        target.sosTv = null;
        target.okImg = null;
        target.okTv = null;
        target.commandCentreImg = null;
        target.commandCentreTv = null;
        target.turnToTdwtBtn = null;

        // Listeners are detached through the saved button references, since the activity's own
        // fields were nulled above; each reference is then dropped.
        disconnectBtnView.setOnClickListener(null);
        disconnectBtnView = null;
        sosUpdateBtnView.setOnClickListener(null);
        sosUpdateBtnView = null;
        trackUpdateBtnView.setOnClickListener(null);
        trackUpdateBtnView = null;
        safeUpdateBtnView.setOnClickListener(null);
        safeUpdateBtnView = null;
        turnToTdwtBtnView.setOnClickListener(null);
        turnToTdwtBtnView = null;
    }
}
