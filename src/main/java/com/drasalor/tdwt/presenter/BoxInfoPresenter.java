/*
 * Builds request payloads for box positions, pace, SOS messages, offline messages, trails and card
 * lookups, sends them through an HttpClient from HttpClientFactory, and reports replies to the
 * attached PointEventCallback view. Most senders serialize an entity with Gson, AES-encrypt the
 * JSON through AesUtils and place the ciphertext under the form key "encryptStr". Every sender
 * then hands off to one of three transport methods, postForm, getRequest or postString, each of
 * which returns without sending when no view is attached. Their callbacks use the request URL to
 * decide how a reply is parsed and which view method receives it, and they hide the loading
 * indicator that uploadPace and uploadSos show.
 */
package com.drasalor.tdwt.presenter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.base.HttpClient;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.callback.TypedCallback;
import com.drasalor.tdwt.entity.BoxTrail2;
import com.drasalor.tdwt.entity.GetBoxTrailParams;
import com.drasalor.tdwt.entity.GetBoxTrailResult;
import com.drasalor.tdwt.entity.GetOfflineParams;
import com.drasalor.tdwt.entity.OfflineInfo;
import com.drasalor.tdwt.entity.Position;
import com.drasalor.tdwt.entity.ReponseBody;
import com.drasalor.tdwt.entity.ReportLocationInfo;
import com.drasalor.tdwt.entity.ReportPaceInfo;
import com.drasalor.tdwt.entity.SosMessageInfo;
import com.drasalor.tdwt.entity.SystemNotification;
import com.drasalor.tdwt.model.http.ApiService;
import com.drasalor.tdwt.model.http.HttpClientFactory;
import com.drasalor.tdwt.callback2.PointEventCallback;
import com.drasalor.tdwt.util.AesUtils;
import com.drasalor.tdwt.util.AssetUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter bound to a PointEventCallback view; it keeps no fields of its own, so each call builds
 * its own client and callback, keyed only by the URL passed in.
 */
public class BoxInfoPresenter extends Presenter<PointEventCallback> {


    /**
     * Sends the address as a plain, unencrypted form field, passing the caller's token through
     * unchanged.
     */
    public void queryByAddr(String url,String token,String addr) {
        Map params = new HashMap();
        params.put("addr", addr);
        postForm(url,token,params);
    }

    /**
     * Wraps the positions with the address and the caller's serial number, then posts them
     * encrypted to a fixed upload URL with an empty token.
     */
    public void uploadPositions(List<Position> items, int requestSerial, String addr){
        ReportLocationInfo reportBody = new ReportLocationInfo();
        reportBody.setAddr(addr);
        reportBody.setPositions(items);
        reportBody.setSerial(requestSerial);

        String iv = "AES_IV_PLACEHOLDER";
        String key = "AES_KEY_PLACEHOLDER";
        // The JSON is encrypted as a whole, so the server receives one opaque "encryptStr" field
        // rather than separate form fields.
        String json = new Gson().toJson(reportBody);
        String jsonEncode = AesUtils.encrypt(json,key,iv);
        Map map = new HashMap<>();
        map.put("encryptStr", jsonEncode);
        String url = "http://api.example/api/position/upload";
        // No loading indicator is shown here, yet postForm's onAfter still calls hideLoading.
        postForm(url,"",map);
    }

    //上传步伐数据
    public void uploadPace(String url,ReportPaceInfo paceInfo){
        // The indicator shown here is hidden by hideLoading in postForm's onAfter.
        MainApp.getInstance().showLoading("发送中...");
        String iv = "AES_IV_PLACEHOLDER";
        String key = "AES_KEY_PLACEHOLDER";
        String json = new Gson().toJson(paceInfo);
        String jsonEncode = AesUtils.encrypt(json,key,iv);
        Map map = new HashMap<>();
        map.put("encryptStr", jsonEncode);
        postForm(url,"",map);
    }

    //上传sos消息数据
    public void uploadSos(String url, SosMessageInfo sosMessageInfo) {
        // Same pattern as uploadPace: show loading, encrypt the serialized entity, post it as
        // "encryptStr".
        MainApp.getInstance().showLoading("发送中...");
        String iv = "AES_IV_PLACEHOLDER";
        String key = "AES_KEY_PLACEHOLDER";
        String json = new Gson().toJson(sosMessageInfo);
        String jsonEncode = AesUtils.encrypt(json,key,iv);
        Map map = new HashMap<>();
        map.put("encryptStr", jsonEncode);
        postForm(url,"",map);
    }


    //获取离线消息
    public void fetchOffline(String url, GetOfflineParams offlineParams){
        String iv = "AES_IV_PLACEHOLDER";
        String key = "AES_KEY_PLACEHOLDER";
        String json = new Gson().toJson(offlineParams);
        String jsonEncode = AesUtils.encrypt(json, key, iv);
        Map params = new HashMap();
        params.put("encryptStr", jsonEncode);
        // The ciphertext travels as a GET parameter; for the offlineMsg URL getRequest parses the
        // reply into a list of OfflineInfo and leaves the loading indicator alone.
        getRequest(url,"",params);
    }



    /**
     * For the position/get URL the reply is parsed as GetBoxTrailResult and its items go to the
     * view.
     */
    public void fetchBoxTrail(String url,GetBoxTrailParams getBoxTrailParams){
        String iv = "AES_IV_PLACEHOLDER";
        String key = "AES_KEY_PLACEHOLDER";
        String json = new Gson().toJson(getBoxTrailParams);
        String jsonEncode = AesUtils.encrypt(json, key, iv);
        Map params = new HashMap();
        params.put("encryptStr", jsonEncode);
        getRequest(url,"",params);
    }



    /**
     * Looks up by "cardId"; queryCardNo sends the same kind of request under the key "cardNo".
     */
    public void queryCard(String url,String cardId) {
        Map params = new HashMap();
        params.put("cardId", cardId);
        getRequest(url,"",params);
    }

    /**
     * Passes null params; for the bdbox/getAll URL the reply is decrypted and written to a file,
     * and the view receives nothing.
     */
    public void fetchAll(String url){
        getRequest(url,"",null);
    }

    /**
     * Encrypts the caller's string as given, without Gson, and sends the ciphertext as the raw
     * request body.
     */
    public void submitEncrypted(String url, String items){
        String iv = "AES_IV_PLACEHOLDER";
        String key = "AES_KEY_PLACEHOLDER";
        String json1 = items;
        String jsonEncode1 = AesUtils.encrypt(json1, key, iv);
        postString(url,jsonEncode1);
    }

    public void queryCardNo(String url, String cardNo) {
        Map params = new HashMap();
        params.put("cardNo", cardNo);
        getRequest(url,"",params);
    }

    /**
     * Asks for page "1" with pageSize "999", sent as strings, so a single request covers up to 999
     * entries.
     */
    public void fetchPage(String url,String token) {
        Map params = new HashMap();
        params.put("page", "1");
        params.put("pageSize", "999");
        getRequest(url,token,params);
    }


    /**
     * Form POST whose callback reports success with only the URL, failures through onFailure2, and
     * exceptions through showRequestError.
     */
    public void postForm(final String url, String token, Map params) {
        // Without an attached view, getView() in the callbacks would have nothing to report to, so
        // the request is skipped.
        if (!isViewAttached()) return;
        HttpClient httpClient = HttpClientFactory.createRequest(ApiService.class);
        httpClient.postForm(url, token, params, new TypedCallback() {

            @Override
            public void onResponse(Object response) {
                // The client is expected to deliver the body as a String; any other type fails
                // this cast.
                onSuccess((String)response);
            }

            @Override
            public void onFailure(String message) {
                getView().onFailure2(message);
            }

            @Override
            public void onBefore(Request request, int id) {

            }

            @Override
            public void onAfter(int id) {
                MainApp.getInstance().hideLoading();
            }

            @Override
            public void onProgress(float progress, long total, int id) {

            }

            public void onSuccess(String response) {
                // The response body is dropped; the view learns only which URL succeeded.
                getView().onSuccess2(url);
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

    /**
     * GET request whose success handler parses a few known URLs into typed results and reports any
     * other URL through onSuccess2.
     */
    public void getRequest(final String url, String token, Map params) {
        //获取网络数据
        if (!isViewAttached()) return;
        HttpClient httpClient = HttpClientFactory.createRequest(ApiService.class);
        httpClient.getRequest(url, token, params, new TypedCallback() {

            @Override
            public void onResponse(Object response) {
                onSuccess((String) response);
            }

            @Override
            public void onFailure(String message) {
            }

            @Override
            public void onBefore(Request request, int id) {
            }

            @Override
            public void onAfter(int id) {
                // For these three URLs the loading indicator is not hidden, so whatever indicator
                // is visible stays up.
                if(url.equals("http://api.example/api/position/get")||url.equals("http://api.example/api/bdbox/getAll")||url.equals("http://api.example/api/chat/app/offlineMsg")){
                }else{
                    MainApp.getInstance().hideLoading();
                }
            }

            @Override
            public void onProgress(float progress, long total, int id) {

            }


            public void onSuccess(String response) {
                // Matching is on the exact URL string, so any URL not listed, even with a
                // different case or an extra query string, falls to default.
                switch(url){
                    case "http://api.example/api/position/get":
                        GetBoxTrailResult result = new Gson().fromJson(response, GetBoxTrailResult.class);
                        getView().showResult(url,result.getItems());
                        break;
                    case "http://api.example/api/chat/app/offlineMsg":
                        List<OfflineInfo> items = new Gson().fromJson(response, new TypeToken<List<OfflineInfo>>(){}.getType());
                        getView().showResult(url,items);
                        break;

                    case "http://api.example/api/bdbox/getAll":
                        // Drops the first and last characters, e.g. "\"abc\"" becomes "abc"; a
                        // reply shorter than two characters throws
                        // StringIndexOutOfBoundsException.
                        String json = response.substring(1,response.length()-1);

                        String jsonEncode = AesUtils.decrypt(json,"AES_KEY_PLACEHOLDER","AES_IV_PLACEHOLDER");
                        // The decrypted text is saved to AllBoxInfo.json through AssetUtil, and
                        // the view is not told.
                        AssetUtil.writeToFile("AllBoxInfo.json",jsonEncode);
                        break;

                    case "http://api.example/api/loclive/shortlink":
                        // Same quote stripping as above, and the bare string is handed to the view
                        // as the short link.
                        String shortLink = response.substring(1,response.length()-1);
                        getView().showResult(url,shortLink);
                        break;
                    case "http://api.example/api/locLive/last7DaysPos":
                        // The whole reply is parsed as ReponseBody, and only its result list of
                        // BoxTrail2 is passed on.
                        List<BoxTrail2> items1 = ((ReponseBody) new Gson().fromJson(response, new TypeToken<ReponseBody>(){}.getType())).getResult();
                        getView().showResult(url,items1);
                            break;
                        case "http://api.example/User/notifications":
                        try {
                        JSONObject object1 = new JSONObject(response);
                        // The "items" field is read as a string, then parsed by Gson into a list
                        // of SystemNotification.
                        List<SystemNotification> items2 = new Gson().fromJson(object1.getString("items"), new TypeToken<List<SystemNotification>>(){}.getType());
                        getView().showResult(url,items2);

                    } catch (JSONException e) {
                        // If "items" is missing or the reply is not a JSON object, the error is
                        // only printed and the view gets no result.
                        e.printStackTrace();
                    }
                        break;

                    default:
                        // Any other URL counts as a plain success with no parsed data.
                        getView().onSuccess2(url);
                        break;
                }

            }

            @Override
            public void onMessage(String message) {
                MainApp.getInstance().showMsg(message);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // The URL is passed along so the view can tell which request failed.
                getView().showRequestError(call, e, id, url);
            }
        });
    }

    /**
     * Posts the content as a JSON body with an empty token; since the switch holds only a default
     * case, every success ends in onSuccess2(url).
     */
    public void postString(final String url, String content) {
        if (!isViewAttached()) return;
        HttpClient httpClient = HttpClientFactory.createRequest(ApiService.class);
        httpClient.postJson(url, "", content, new TypedCallback() {

            @Override
            public void onResponse(Object response) {
                onSuccess((String) response);
            }

            @Override
            public void onFailure(String message) {
                getView().onFailure2(message);
            }

            @Override
            public void onBefore(Request request, int id) {
            }

            @Override
            public void onAfter(int id) {
                // Hides loading whether or not the caller showed it, as postForm does.
                MainApp.getInstance().hideLoading();
            }

            @Override
            public void onProgress(float progress, long total, int id) {

            }


            public void onSuccess(String response) {
                switch(url){
                    default:
                        getView().onSuccess2(url);
                        break;
                }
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


}
