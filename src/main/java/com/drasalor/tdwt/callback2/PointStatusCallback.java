package com.drasalor.tdwt.callback2;

import com.drasalor.tdwt.base.PresenterView;

/**
 * View of UserApiPresenter. Results arrive through the PresenterView methods: onSuccess2(url),
 * showResult(url, data), onFailure2(message) and showRequestError(...).
 */
public interface PointStatusCallback extends PresenterView {

    /**
     * A request to url has finished, after its result was delivered; UserApiPresenter calls it
     * at the end of each of its requests. Overridden by AddTrackActivity to close the screen; a
     * no-op by default.
     */
    default void onFinish(String url) {
    }
}
