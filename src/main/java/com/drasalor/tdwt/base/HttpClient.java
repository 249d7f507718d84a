/*
 * Wraps OkHttpUtils GET, form POST, JSON POST and DELETE calls and translates the library's
 * Callback hooks into an HttpCallback whose payload is always a String. Every request puts the
 * caller's token in the Authorization header. Each request first passes through validateReponse,
 * which reacts to 4xx codes with messages or by clearing login state. It then passes through
 * parseNetworkResponse, which turns a 200 or 201 body into a String, with an empty body becoming
 * "200". getRequest returns that String for the library to pass to onResponse. The other three
 * methods call the caller's onResponse themselves from parseNetworkResponse, and their own
 * onResponse stays empty. GlobalParams, stored user info and MainApp messages are the shared state
 * touched on failures.
 */
package com.drasalor.tdwt.base;

import android.util.Log;

import com.google.gson.Gson;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.ReponseBody;
import com.drasalor.tdwt.util.SpUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

public abstract class HttpClient<T> {

    protected String[] headers;

    public HttpClient setHeaders(String... headers) {
        this.headers = headers;
        return this;
    }

    /**
     * Sends a GET with params as query parameters. Unlike the other methods, the String result
     * travels from parseNetworkResponse through the library into onResponse before the caller sees
     * it.
     */
    public void getRequest(final String url, final String token, Map params, final HttpCallback<String> callback) {
        // The token is sent exactly as given; presenters mostly pass an empty string, so the
        // header is then present but empty.
        GetBuilder builder = OkHttpUtils.get()
                .url(url)
                .addHeader("Authorization", token);
        RequestCall call = builder.params(params).build();
        // Every hook first runs the base Callback behaviour and then forwards to the matching
        // HttpCallback method, so callers get onBefore, optional onProgress, a result or error,
        // and finally onAfter.
        call.execute(new Callback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                callback.onBefore(request, id);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                callback.onAfter(id);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                callback.onProgress(progress, total, id);
            }

            @Override
            public boolean validateReponse(Response response, int id) {
                super.validateReponse(response, id);
                try {
                    switch (response.code()) {
                        case 400:
                            String message = response.body().string();
                            ReponseBody posResult = new Gson().fromJson(message,ReponseBody.class);
                            MainApp.getInstance().showMsg(posResult.getMessage());
                            break;
                        default:
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return super.validateReponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                callback.onError(call, e, id);
            }

            @Override
            public void onResponse(Object response, int id) {
                if (response instanceof String) {
                    callback.onResponse((String) response);
                }
            }

            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                int httpCode = response.code();
                String result = response.body().string();
                switch (httpCode) {
                    case 200:
                    case 201:
                        //有些接口不返回数据,空内容时按200回调
                        if (result.equals("")) {
                            return String.valueOf(200);
                        } else {
                            return result;
                        }
                    default:
                        // A code that passed the base check but is neither 200 nor 201, such as
                        // 204, is reported as the message "OKHTTPCODE:204". The non-String value
                        // returned afterwards is then ignored by onResponse.
                        callback.onMessage("OKHTTPCODE:" + httpCode);
                        break;
                }
                return response.body();
            }

        });
    }

    /**
     * Sends params as a form-encoded POST and reports 400, 401 and 404 to the caller through
     * onFailure, unlike getRequest.
     */
    public void postForm(final String url, final String token, Map params, final HttpCallback<String> callback) {
        PostFormBuilder builder = OkHttpUtils.post()
                .url(url)
                .addHeader("Authorization", token);
        RequestCall call = builder.params(params).build();
        call.execute(new Callback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                callback.onBefore(request, id);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                callback.onAfter(id);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                callback.onProgress(progress, total, id);
            }

            @Override
            public boolean validateReponse(Response response, int id) {
                // 400 and 404 pass the server's ReponseBody message to onFailure. 401 logs the
                // user out. 406 and 409 are only logged. Every other code is ignored here.
                super.validateReponse(response, id);

                try {
                    switch (response.code()) {
                        case 400:
                            String message = response.body().string();
                            ReponseBody posResult = new Gson().fromJson(message,ReponseBody.class);
                            callback.onFailure(posResult.getMessage());
                            break;

                            case 401:
                                // On 401 the global login flag and user are cleared and stored
                                // user info is wiped before the caller gets a fixed message asking
                                // the user to log in again; the parsed server body is not used.
                                GlobalParams.isLogin = false;
                                GlobalParams.user = null;
                                SpUtils.clearUserInfo(MainApp.getInstance());
                                String message1 = response.body().string();
                                ReponseBody posResult1 = new Gson().fromJson(message1,ReponseBody.class);
                                callback.onFailure("请重新登录后再尝试");

                                break;

                        case 404:
                            String message2 = response.body().string();
                            ReponseBody posResult2 = new Gson().fromJson(message2,ReponseBody.class);
                            callback.onFailure(posResult2.getMessage());
                            break;
                        // 406 and 409 produce only a log line under the tag InfoMessage; the
                        // caller gets no callback for them here.
                        case 406:
                            String errorInfoList = response.body().string();
                            ReponseBody posResult4 = new Gson().fromJson(errorInfoList,ReponseBody.class);
                            Log.i("InfoMessage",posResult4.getMessage());
                            break;
                        case 409:
                            String errorInfoLists = response.body().string();
                            ReponseBody posResult3 = new Gson().fromJson(errorInfoLists,ReponseBody.class);
                            Log.i("InfoMessage",posResult3.getMessage());
                            break;
                        default:
                            break;
                    }

                } catch (Exception e) {
                }
                return super.validateReponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onError(call, e, id);
            }

            @Override
            public void onResponse(Object response, int id) {
            }

            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                int httpCode = response.code();
                String result = response.body().string();
                switch (httpCode) {
                    case 200:
                    case 201:
                        //有些接口不返回数据,空内容时按200回调
                        if (result.equals("")) {
                            callback.onResponse(String.valueOf(200));
                        } else {
                            callback.onResponse(result);
                        }
                        break;
                    default:
                        callback.onMessage("OKHTTPCODE:" + httpCode);
                        break;
                }
                return response.body();
            }

        });
    }

    /**
     * Posts content verbatim as the body with a JSON, UTF-8 media type.
     */
    public void postJson(final String url, final String token, String content, final HttpCallback<String> callback) {
        RequestCall call = OkHttpUtils.postString()
                .url(url)
                .addHeader("Authorization", token)
                .content(content)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build();
        call.execute(new Callback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                callback.onBefore(request, id);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                callback.onAfter(id);
            }

            @Override
            public boolean validateReponse(Response response, int id) {
                super.validateReponse(response, id);
                try {
                    switch (response.code()) {
                        case 400:
                            String code = response.body().string();
                            ReponseBody posResult = new Gson().fromJson(code,ReponseBody.class);
                            MainApp.getInstance().showMsg(posResult.getMessage());
                            break;
                        case 401:
                            GlobalParams.isLogin = false;
                            GlobalParams.user = null;
                            SpUtils.clearUserInfo(MainApp.getInstance());
                            String message1 = response.body().string();
                            ReponseBody posResult1 = new Gson().fromJson(message1,ReponseBody.class);
                            callback.onFailure("请重新登录后再尝试");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return super.validateReponse(response, id);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                callback.onProgress(progress, total, id);
            }

            @Override
            public void onResponse(Object response, int id) {
            }

            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                int httpCode = response.code();
                String result = response.body().string();
                switch (httpCode) {
                    case 200:
                    case 201:
                        //有些接口不返回数据,空内容时按200回调
                        if (result.equals("")) {
                            callback.onResponse(String.valueOf(200));
                        } else {
                            callback.onResponse(result);
                        }
                        break;
                    default:
                        callback.onMessage("OKHTTPCODE:" + httpCode);
                        break;
                }
                return response.body();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onError(call, e, id);
            }
        });
    }

    /**
     * Sends a DELETE carrying content as the request body, with the token in the Authorization
     * header.
     */
    public void deleteRequest(final String url, final String token, String content, final HttpCallback<String> callback) {
        RequestCall call = OkHttpUtils.delete()
                .url(url)
                .addHeader("Authorization", token)
                .requestBody(content)
                .build();
        call.execute(new Callback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                callback.onBefore(request, id);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                callback.onAfter(id);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                callback.onProgress(progress, total, id);
            }

            @Override
            public boolean validateReponse(Response response, int id) {
                super.validateReponse(response, id);
                try {
                    switch (response.code()) {
                        case 400:
                            String code = response.body().string();
                            ReponseBody posResult = new Gson().fromJson(code,ReponseBody.class);
                            callback.onFailure(posResult.getMessage());
                            break;

                        case 401:
                            GlobalParams.isLogin = false;
                            GlobalParams.user = null;
                            SpUtils.clearUserInfo(MainApp.getInstance());
                            String message1 = response.body().string();
                            ReponseBody posResult1 = new Gson().fromJson(message1,ReponseBody.class);
                            callback.onFailure("请重新登录后再尝试");

                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return super.validateReponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onError(call, e, id);
            }

            @Override
            public void onResponse(Object response, int id) {
            }

            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                int httpCode = response.code();
                String result = response.body().string();
                switch (httpCode) {
                    case 200:
                    case 201:
                        //有些接口不返回数据,空内容时按200回调
                        if (result.equals("")) {
                            callback.onResponse(String.valueOf(200));
                        } else {
                            callback.onResponse(result);
                        }
                        break;
                    default:
                        callback.onMessage("OKHTTPCODE:" + httpCode);
                        break;
                }
                return response.body();
            }

        });
    }



}
