package com.drasalor.tdwt.callback2;

import com.drasalor.tdwt.base.PresenterView;

/**
 * View of BoxInfoPresenter. The presenter reports through the PresenterView methods only.
 * The hooks below are overridden by some implementers but called by nothing; they are no-ops.
 */
public interface PointEventCallback extends PresenterView {

    /** MainActivity hook, called by nothing. */
    default void onPreInit() {
    }

    /** MainActivity hook, called by nothing. */
    default void onPostCreate() {
    }

    /** CommunicationFragment hook, called by nothing. */
    default void onPermissionResult(String permission, String[] notGrantedPermissions) {
    }
}
