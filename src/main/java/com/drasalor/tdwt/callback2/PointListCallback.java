package com.drasalor.tdwt.callback2;

import com.drasalor.tdwt.base.PresenterView;

/**
 * View of TrailPresenter, which reports through the PresenterView methods only.
 */
public interface PointListCallback extends PresenterView {
}
