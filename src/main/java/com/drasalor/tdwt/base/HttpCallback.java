/*
 * Callback contract a presenter hands to HttpClient, reporting request start, end, progress,
 * result, failure message, error and status messages.
 */
package com.drasalor.tdwt.base;

import okhttp3.Call;
import okhttp3.Request;

public interface HttpCallback<T> {

    void onBefore(Request request, int taskId);

    void onAfter(int taskId);

    void onProgress(float progress, long total, int id);

    void onResponse(T response);

    void onFailure(String msg);

    void onError(Call call, Exception e, int id);

    void onMessage(String message);
}
