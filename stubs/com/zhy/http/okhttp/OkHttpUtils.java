/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp, 2.6.x API), not served by any registry.
 * Real HTTP on okhttp3; only the members the app calls. Callbacks are delivered on Android's main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.OtherRequestBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static volatile OkHttpUtils instance;

    private final OkHttpClient okHttpClient;
    private final Executor delivery;

    private OkHttpUtils(OkHttpClient client) {
        okHttpClient = client != null ? client : new OkHttpClient();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Runs at once when already on the main thread, otherwise posts to it.
        delivery = new Executor() {
            @Override
            public void execute(Runnable command) {
                // Running inline on the main thread is this stub's choice; okhttputils always
                // posts callbacks to its main-thread handler.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    command.run();
                } else {
                    mainHandler.post(command);
                }
            }
        };
    }

    /** Lets the app give its own client (interceptors, timeouts); null means a default client. */
    public static OkHttpUtils initClient(OkHttpClient client) {
        // Every call replaces the shared instance here; okhttputils keeps the first instance and
        // ignores later clients.
        synchronized (OkHttpUtils.class) {
            instance = new OkHttpUtils(client);
        }
        return instance;
    }

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils(null);
                }
            }
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /** Executor that runs callbacks on Android's main thread. */
    public Executor getDelivery() {
        return delivery;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static OtherRequestBuilder delete() {
        return new OtherRequestBuilder("DELETE");
    }
}
