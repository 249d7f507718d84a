/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), not served by any registry:
 * runs one built request asynchronously on the OkHttpClient of OkHttpUtils.
 *
 * onBefore, inProgress, onResponse/onError and onAfter run on the main thread. validateReponse and
 * parseNetworkResponse run there too (the app's ones show dialogs and toasts, e.g. on 401), on a body
 * read into memory first; only a FileCallBack streams to disk on the network thread.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RequestCall {
    // okhttputils' id(int) setter is not used by the app, so every request has id 0.
    private static final int ID = 0;

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void execute(final Callback callback) {
        final Executor main = OkHttpUtils.getInstance().getDelivery();
        // Here onBefore is posted to the main executor; okhttputils calls it directly on the
        // thread that calls execute, before the call is enqueued.
        main.execute(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(request, ID);
            }
        });
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                deliverError(main, callback, call, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                if (callback instanceof FileCallBack) {
                    handle(main, callback, call, response);
                    return;
                }
                final Response buffered;
                try {
                    buffered = buffer(response);
                } catch (IOException e) {
                    deliverError(main, callback, call, e);
                    return;
                }
                // okhttputils runs validateReponse and parseNetworkResponse on the OkHttp thread
                // against the live body; here they get the buffered copy on the main executor.
                main.execute(new Runnable() {
                    @Override
                    public void run() {
                        handle(main, callback, call, buffered);
                    }
                });
            }
        });
    }

    /** Reads the whole body so the response can be handled away from the network. */
    private static Response buffer(Response response) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            return response;
        }
        byte[] bytes = body.bytes();
        return response.newBuilder().body(ResponseBody.create(body.contentType(), bytes)).build();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void handle(Executor main, final Callback callback, Call call, Response response) {
        try {
            if (!callback.validateReponse(response, ID)) {
                deliverError(main, callback, call, new IOException("request failed , reponse's code is : " + response.code()));
                return;
            }
            final Object result = callback.parseNetworkResponse(response, ID);
            main.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(result, ID);
                    callback.onAfter(ID);
                }
            });
        } catch (Exception e) {
            deliverError(main, callback, call, e);
        } finally {
            if (response.body() != null) {
                response.body().close();
            }
        }
    }

    @SuppressWarnings("rawtypes")
    private static void deliverError(Executor main, final Callback callback, final Call call, final Exception e) {
        main.execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, ID);
                callback.onAfter(ID);
            }
        });
    }
}
