/*
 * Callback surface a presenter uses to report results to its screen, keyed by a request
 * identifier, plus toast and message display.
 */
package com.drasalor.tdwt.base;

import android.content.Context;

import okhttp3.Call;

public interface PresenterView{

    void onSuccess2(String result);


    void onFailure2(String msg);

    void showRequestError(Call call, Exception e, int code, String type);

    Context getContext();
    void showToast(String msg);

    void showMessage(String msg);


    void showResult(String type, Object result);

}
