/*
 * Fetches a box's position trail for an address and time range, shows a loading indicator while
 * the request runs, and reports errors to a PointListCallback view. fetchBoxTrail builds
 * GetBoxTrailParams from its arguments, serializes and encrypts them with AesUtils, and sends the
 * result as the encryptStr query parameter to a fixed trail URL. requestTrail performs the GET
 * with an empty token through an ApiService made by HttpClientFactory. It returns early when no
 * view is attached. Its onAfter hides the loading indicator on every outcome. Errors reach the
 * view tagged with the request URL, and status messages are shown through MainApp.
 */
package com.drasalor.tdwt.presenter;

import com.google.gson.Gson;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.base.HttpClient;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.callback.TypedCallback;
import com.drasalor.tdwt.entity.GetBoxTrailParams;
import com.drasalor.tdwt.model.http.ApiService;
import com.drasalor.tdwt.model.http.HttpClientFactory;
import com.drasalor.tdwt.callback2.PointListCallback;
import com.drasalor.tdwt.util.AesUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class TrailPresenter extends Presenter<PointListCallback> {

    private String tag = TrailPresenter.class.getSimpleName();


    public void fetchBoxTrail(String addr,String startTime,String endTime){
        // The indicator shown here is hidden by requestTrail's onAfter. If no view is attached,
        // requestTrail returns before any request, so nothing hides it.
        MainApp.getInstance().showLoading("获取中...");
        String iv = "AES_IV_PLACEHOLDER";
        String key = "AES_KEY_PLACEHOLDER";
        GetBoxTrailParams getBoxTrailParams = new GetBoxTrailParams();
        getBoxTrailParams.setAddr(addr);
        getBoxTrailParams.setStartTime(startTime);
        getBoxTrailParams.setEndTime(endTime);
        String json = new Gson().toJson(getBoxTrailParams);
        Map params = new HashMap();
        String bodyJson = AesUtils.encrypt(json, key, iv);
        params.put("encryptStr", bodyJson);
        String url1 = "http://api.example/api/position/get";
        requestTrail(url1,params);
    }


    public void requestTrail(final String url, Map params) {
        // Returns immediately without a view, so no client is created and no callbacks run.
        if (!isViewAttached()) return;
        HttpClient httpClient = HttpClientFactory.createRequest(ApiService.class);
        httpClient.getRequest(url, "", params, new TypedCallback() {

            @Override
            public void onResponse(Object response) {
                onSuccess((String) response);
            }

            @Override
            public void onFailure(String msg) {
            }

            @Override
            public void onBefore(Request request, int id) {

            }

            @Override
            public void onAfter(int id) {
                // Hides the loading indicator on both success and error, unlike
                // BoxInfoPresenter.getRequest, which keeps it up for this same URL.
                MainApp.getInstance().hideLoading();
            }

            @Override
            public void onProgress(float progress, long total, int id) {

            }


            public void onSuccess(String response) {
            }

            @Override
            public void onMessage(String message) {
                MainApp.getInstance().showMsg(message);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                getView().showRequestError(call, e, id, url);
            }
        });
    }

    private void sendRequest(String url, Map params) {

    }





}
