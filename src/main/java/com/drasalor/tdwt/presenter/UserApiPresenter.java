/*
 * Sends the HTTP requests of the user screens, plus one Beidou login message, and turns each reply
 * into a call on the attached PointStatusCallback view. Each public method builds its parameters
 * with form, picks a ReplyParser and calls request, which sends a GET, a POST form or a DELETE on
 * a new HttpClient. The parser's result, or its exception, goes to the view through deliver, which
 * runs on the main thread and drops the call once the view is detached. Track replies are also
 * written to the local TrackLine and TrackPoint tables inside the parser, before the view hears of
 * them.
 */
package com.drasalor.tdwt.presenter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.base.HttpClient;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.callback.TypedCallback;
import com.drasalor.tdwt.callback2.PointStatusCallback;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.ComboStarbean;
import com.drasalor.tdwt.entity.MonthCombo;
import com.drasalor.tdwt.entity.MonthComboRecords;
import com.drasalor.tdwt.entity.Position;
import com.drasalor.tdwt.entity.StarBeanCombo;
import com.drasalor.tdwt.entity.SystemNotification;
import com.drasalor.tdwt.entity.TdwtService;
import com.drasalor.tdwt.entity.TrackLine;
import com.drasalor.tdwt.entity.TrackLineDao;
import com.drasalor.tdwt.entity.TrackPoint;
import com.drasalor.tdwt.entity.TrackPointDao;
import com.drasalor.tdwt.entity.User;
import com.drasalor.tdwt.entity.WechatAccessToken;
import com.drasalor.tdwt.model.http.ApiService;
import com.drasalor.tdwt.model.http.HttpClientFactory;
import com.drasalor.tdwt.util.BeidouMessageBuilder;
import com.valledex.SdkConfig;
import com.valledex.dto.CardMessageDto;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Account, payment, binding and track requests of the user screens. Every method takes the request
 * URL first; the URL (as the screen passed it) is also the key of the reply: onSuccess2(url) when
 * the reply carries nothing the screen reads, showResult(url, data) with the parsed entity
 * otherwise, onFailure2(message) for the server's 400/401/404 message, showRequestError(...) when
 * the request fails or the reply cannot be read, and onFinish(url) once the request is over.
 * The auth code goes in the Authorization header (HttpClient); the other values are query (GET)
 * or form (POST) parameters. Replies reach the view on the main thread.
 */
public class UserApiPresenter extends Presenter<PointStatusCallback> {

    /**
     * Selectors for the switch at the end of request; any value other than GET and DELETE is sent
     * as a POST form.
     */
    private static final int GET = 0;
    private static final int POST = 1;
    private static final int DELETE = 2;

    /** WeChat open-platform credentials of the app (placeholders, as in MainApp/PayActivity). */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    /** The system card number that takes the app's system messages over Beidou. */
    private static final String SYSTEM_CARD_NUMBER = "424524";

    /**
     * Bound to the main looper; deliver posts view callbacks through it when the network callback
     * arrives on another thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One Gson instance shared by all the parsers of this presenter.
     */
    private final Gson gson = new Gson();

    /** Turns the reply body into what the screen reads; null means "nothing to show" (onSuccess2). */
    private interface ReplyParser {
        /**
         * Runs inside the network callback before the view is touched. Any exception it throws is
         * caught in request: a ReplyMessage becomes showMessage, and anything else becomes
         * showRequestError.
         */
        Object parse(String response) throws Exception;
    }

    /** A reply that is an error notice of the server; its text is shown to the user. */
    private static class ReplyMessage extends Exception {
        ReplyMessage(String message) {
            super(message);
        }
    }

    /** Replies without content for the screen: the screen only needs onSuccess2(url). */
    private static final ReplyParser NO_RESULT = new ReplyParser() {
        @Override
        public Object parse(String response) {
            return null;
        }
    };

    /** Replies the screen reads as the raw body text. */
    private static final ReplyParser RAW = new ReplyParser() {
        @Override
        public Object parse(String response) {
            // Returns the body unchanged, so even an empty body is non-null and goes to showResult
            // rather than onSuccess2.
            return response;
        }
    };

    private final ReplyParser userParser = new ReplyParser() {
        @Override
        public Object parse(String response) {
            // A null from Gson goes to onSuccess2 instead of showResult; a body that is not the
            // JSON of a User throws and ends as showRequestError.
            return gson.fromJson(response, User.class);
        }
    };

    /////////////////////////////////////////////////////////////////////////
    // 登录 / 注册 / 找回密码
    /////////////////////////////////////////////////////////////////////////

    /** Password login; password is the md5 the screen computed. Reply: the User. */
    public void loginByPassword(String url, String phone, String password) {
        // The loading shown here is hidden by hideLoading in onAfter of the callback that request
        // builds.
        MainApp.getInstance().showLoading("登录中...");
        Map<String, String> params = form("phone", phone, "password", password);
        // The key and the request URL are the same; the empty token sends no auth code, since the
        // user is not logged in yet.
        request(POST, url, url, "", params, userParser);
    }

    /** SMS-code login. Reply: the User. */
    public void loginByPhoneCode(String url, String phone, String code) {
        MainApp.getInstance().showLoading("登录中...");
        Map<String, String> params = form("phone", phone, "code", code);
        request(POST, url, url, "", params, userParser);
    }

    /** Asks the server to text a verification code to phone. */
    public void requestSmsCode(String url, String phone) {
        Map<String, String> params = form("phone", phone);
        request(POST, url, url, "", params, NO_RESULT);
    }

    /** Same request as requestSmsCode, for the find-password code. */
    public void requestPhoneVerification(String url, String phone) {
        requestSmsCode(url, phone);
    }

    public void register(String url, String phone, String password, String code) {
        Map<String, String> params = form("phone", phone, "password", password, "code", code);
        request(POST, url, url, "", params, NO_RESULT);
    }

    /** Sets a new password for phone after the SMS code check (find password). */
    public void submitAccountValidation(String url, String phone, String password, String code) {
        // Sends the same three form fields as register; only the url the screen passes tells the
        // two actions apart.
        register(url, phone, password, code);
    }

    public void logout(String url, String token) {
        // Sends no form fields; the auth code in the header alone goes with the request.
        request(POST, url, url, token, null, NO_RESULT);
    }

    /**
     * Login over the Beidou box when there is no network: the phone number and the password md5
     * go to the system card in the 0x10 system message with the box's version, battery and
     * position. The answer comes back as a card message (CardMessageParser.parseUserInfo →
     * BeidouManager.onUserUpdate → the screens' onUserUpdate).
     */
    public void sendCardMessage(String phone, String password) {
        // Returns before showing the loading message or starting the wait timer, so an empty field
        // simply does nothing.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            return;
        }
        // A send is refused while the wait counter from an earlier send is still above 0; the
        // message shows the seconds left.
        if (BeidouBoxParams.sentWaitSec > 0) {
            MainApp.getInstance().showMsg("请等待" + BeidouBoxParams.sentWaitSec + "s后再发送");
            return;
        }
        Position position = new Position();
        // The box's own fix when it has one, otherwise the phone's.
        if (BeidouBoxParams.gpsLatitude != 0 || BeidouBoxParams.gpsLongitude != 0) {
            position.setLongitude(BeidouBoxParams.gpsLongitude);
            position.setLatitude(BeidouBoxParams.gpsLatitude);
            position.setAltitude(BeidouBoxParams.gpsAltitude);
        } else {
            position.setLongitude(GlobalParams.gpsLongitude);
            position.setLatitude(GlobalParams.gpsLatitude);
            position.setAltitude(GlobalParams.gpsAltitude);
        }
        // The time is in whole seconds since the epoch.
        position.setTime(System.currentTimeMillis() / 1000);

        CardMessageDto dto = BeidouMessageBuilder.getInstance().buildLocationReport(phone, password, position);
        MainApp.getInstance().showLoading("登录中...");
        // Frame mode sends the whole card message; sentence mode sends its content to the system
        // card in a $CCTXA, as the other system requests do (WeatherHelperActivity, SendSOSMessageActivity).
        if (SdkConfig.mode == 1) {
            // Any SdkConfig.mode other than 1 takes the sentence path below.
            BeidouManager.getInstance().sendCardMessage(dto);
        } else {
            BeidouManager.getInstance().encodeCommand(SYSTEM_CARD_NUMBER, "1", dto.getContent());
        }
        // The wait timer starts after either send path, and never when the method returned early
        // above.
        MainApp.getInstance().startNewSentWaitSecTimer();
    }

    /////////////////////////////////////////////////////////////////////////
    // 用户信息 / 绑定
    /////////////////////////////////////////////////////////////////////////

    /**
     * The account of the auth code (User/info). Reply: the User; when the reply carries no auth
     * code the one sent is kept on it, since the screens store user.getAuthCode().
     */
    public void requestPlain(String url, final String token) {
        // Sent as a GET with the auth code in the header and no query parameters.
        request(GET, url, url, token, null, new ReplyParser() {
            @Override
            public Object parse(String response) {
                User user = gson.fromJson(response, User.class);
                // An empty or missing authCode in the reply is replaced by the token that was
                // sent, so the returned User carries the token used for the call.
                if (user != null && TextUtils.isEmpty(user.getAuthCode())) {
                    user.setAuthCode(token);
                }
                return user;
            }
        });
    }

    /**
     * Trades the WeChat authorization code for the openid/unionid (WeChat's OAuth access_token
     * call, with the app's id and secret). Reply: WechatAccessToken; a WeChat error reply is
     * shown as a message.
     */
    public void bindWechatWithSecret(final String url, String code) {
        // No auth code is sent: the app id and secret in the query identify the app to WeChat, and
        // grant_type selects the code exchange.
        Map<String, String> params = form("appid", WECHAT_APP_ID, "secret", WECHAT_APP_SECRET, "code", code, "grant_type", "authorization_code");
        request(GET, url, url, "", params, new ReplyParser() {
            @Override
            public Object parse(String response) throws Exception {
                JsonObject object = new JsonParser().parse(response).getAsJsonObject();
                // Only an errcode with no openid counts as a failure, and a ReplyMessage goes to
                // showMessage instead of showRequestError. A body that is not a JSON object throws
                // from getAsJsonObject and ends as showRequestError.
                if (object.has("errcode") && !object.has("openid")) {
                    // Falls back to a fixed text when WeChat gives no errmsg.
                    throw new ReplyMessage(object.has("errmsg") ? object.get("errmsg").getAsString() : "微信授权失败");
                }
                // Maps the object already parsed instead of reading the text a second time.
                return gson.fromJson(object, WechatAccessToken.class);
            }
        });
    }

    public void bindWechatAccount(String url, String token, String openid, String unionid) {
        Map<String, String> params = form("openid", openid, "unionid", unionid);
        // A null openid or unionid is left out of the form by form().
        request(POST, url, url, token, params, NO_RESULT);
    }

    public void unbindWechat(String url, String token) {
        request(POST, url, url, token, null, NO_RESULT);
    }

    /** Stores the Weibo access token on the account; "" unbinds Weibo. */
    public void bindWechatToken(String url, String token, String accessToken) {
        Map<String, String> params = form("accessToken", accessToken);
        // Example: accessToken "" is not null, so form keeps it and the empty value is sent.
        request(POST, url, url, token, params, NO_RESULT);
    }

    /** Same request as bindWechatToken (the blog screen's name for it). */
    public void addBlogAccessToken(String url, String token, String accessToken) {
        bindWechatToken(url, token, accessToken);
    }

    /** Asks the server to mail the activation link for binding email. */
    public void sendBindEmail(String url, String token, String email) {
        Map<String, String> params = form("email", email);
        request(POST, url, url, token, params, NO_RESULT);
    }

    /**
     * Enterprise account bind/unbind by the enterprise phone. The bind reply is handed over as
     * its raw JSON text (the screen reads a UserEntInfo from it); unbind answers onSuccess2.
     */
    public void updatePhone(String url, String token, String phone) {
        Map<String, String> params = form("phone", phone);
        // The url suffix picks the parser. A url ending in /unbind gets NO_RESULT and so
        // onSuccess2; any other url gets RAW and so showResult with the body text.
        request(POST, url, url, token, params, url.endsWith("/unbind") ? NO_RESULT : RAW);
    }

    /** Sets the emergency contact (name, phone); empty values remove it. */
    public void queryContacts(String url, String token, String name, String phone) {
        // Empty strings are still sent; form drops only null values.
        Map<String, String> params = form("name", name, "phone", phone);
        request(POST, url, url, token, params, NO_RESULT);
    }

    /////////////////////////////////////////////////////////////////////////
    // 套餐 / 订单 / 记录 / 通知
    /////////////////////////////////////////////////////////////////////////

    /** The package and service lists (no login needed). Reply: the list for the url's path. */
    public void loadAll(final String url) {
        // No auth code is sent; parseList picks the list type from the url.
        request(GET, url, url, "", null, new ReplyParser() {
            @Override
            public Object parse(String response) {
                return parseList(url, response);
            }
        });
    }

    /** The recharge records of the account, all in one page. Reply: the list for the url's path. */
    public void loadAllPages(final String url, String token) {
        // onePage asks for page 1 with a page size of 999, so at most 999 records come back.
        request(GET, url, url, token, onePage(), new ReplyParser() {
            @Override
            public Object parse(String response) {
                return parseList(url, response);
            }
        });
    }

    /** The system notifications of the account, all in one page. Reply: List<SystemNotification>. */
    public void loadAllRecords(String url, String token) {
        request(GET, url, url, token, onePage(), new ReplyParser() {
            @Override
            public Object parse(String response) {
                // listPart accepts both a bare array and a page object; anything else gives an
                // empty list.
                return gson.fromJson(listPart(response), new TypeToken<List<SystemNotification>>() {
                }.getType());
            }
        });
    }

    /**
     * Orders a package (comboId) paid by payType; contact is the buyer's contact. The reply is the
     * payment order text (quoted WeChat JSON or the Alipay order string), handed over raw.
     */
    public void fetchOrderInfo(String url, String token, String comboId, String contact, String payType) {
        MainApp.getInstance().showLoading("获取订单中...");
        Map<String, String> params = form("comboId", comboId, "contact", contact, "payType", payType);
        // RAW hands the body over unparsed, so turning it into a payment is left to the screen.
        request(POST, url, url, token, params, RAW);
    }

    /////////////////////////////////////////////////////////////////////////
    // 轨迹
    /////////////////////////////////////////////////////////////////////////

    /**
     * The account's tracks. New tracks and their points are stored in the local database (tracks
     * already there keep their local state), then the screen gets onSuccess2(url) and reloads.
     */
    public void loadRecords(String url, String token) {
        request(GET, url, url, token, null, new ReplyParser() {
            @Override
            public Object parse(String response) {
                // The list is parsed as a tree as well, because savePoints reads the "points"
                // array from each track's own JSON object.
                JsonElement list = new JsonParser().parse(listPart(response));
                if (list.isJsonArray()) {
                    for (JsonElement element : list.getAsJsonArray()) {
                        if (!element.isJsonObject()) {
                            continue;
                        }
                        TrackLine line = gson.fromJson(element, TrackLine.class);
                        // Tracks that fail to map, or that carry no id, are skipped without error.
                        if (line == null || line.getId() == null) {
                            continue;
                        }
                        // save returns true when the track was already stored.
                        if (!TrackLineDao.getInstance().save(line)) {
                            // Points are stored only for tracks new to the database, so a reload
                            // does not write an existing track's points again.
                            savePoints(line.getId(), element.getAsJsonObject());
                        }
                    }
                }
                // The database writes run here on the callback's thread, before deliver; returning
                // null then sends onSuccess2(url).
                return null;
            }
        });
    }

    /** Deletes the track id (DELETE url + id). The reply key is url as passed, without the id. */
    public void loadWithSuffixPlain(String url, String token, String id) {
        // Example: url "A/" and id "7" send the DELETE to "A/7" but report under "A/", so the
        // screen matches the reply against the url it passed. No form parameters are sent.
        request(DELETE, url, url + id, token, null, NO_RESULT);
    }

    /**
     * Looks up a shared track by its share code. Its points are stored locally; the reply is the
     * TrackLine, which the screen stores.
     */
    public void verifyCode(String url, String token, String code) {
        Map<String, String> params = form("code", code);
        // The share code goes as a query parameter of a GET.
        request(GET, url, url, token, params, new ReplyParser() {
            @Override
            public Object parse(String response) {
                JsonObject object = new JsonParser().parse(response).getAsJsonObject();
                TrackLine line = gson.fromJson(object, TrackLine.class);
                if (line != null && line.getId() != null) {
                    // Stored points of this track id are deleted first, so after savePoints the
                    // stored points come from this reply.
                    TrackPointDao.getInstance().delete(line.getId());
                    savePoints(line.getId(), object);
                }
                // A line without an id is still returned and reaches showResult, but no points are
                // touched; a null line gives onSuccess2.
                return line;
            }
        });
    }

    /** Stores the "points" array of a track reply as TrackPoints of trackId. */
    private void savePoints(String trackId, JsonObject track) {
        JsonElement points = track.get("points");
        // A track without a "points" array stores nothing.
        if (points == null || !points.isJsonArray()) {
            return;
        }
        for (JsonElement element : points.getAsJsonArray()) {
            if (!element.isJsonObject()) {
                continue;
            }
            TrackPoint point = gson.fromJson(element, TrackPoint.class);
            // The owning track id comes from the caller, so it need not appear in each point's
            // JSON.
            point.setTrackId(trackId);
            TrackPointDao.getInstance().save(point);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // 解析
    /////////////////////////////////////////////////////////////////////////

    private static Map<String, String> onePage() {
        // The values are strings because form takes only strings.
        return form("page", "1", "pageSize", "999");
    }

    /** Parameters from name/value pairs; a null value is left out rather than sent as "null". */
    private static Map<String, String> form(String... nameValues) {
        // A HashMap, so the order of the pairs is not kept.
        Map<String, String> params = new HashMap<>();
        // Pairs are read two at a time, and a trailing name without a value is ignored. Example:
        // form("a","1","b",null,"c") gives {a=1}.
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            if (nameValues[i + 1] != null) {
                params.put(nameValues[i], nameValues[i + 1]);
            }
        }
        return params;
    }

    /** A list reply is either the JSON array itself or a page object holding it under "items". */
    private static String listPart(String response) {
        // Text that is not JSON throws here; inside a parser that ends as showRequestError.
        JsonElement root = new JsonParser().parse(response);
        // Examples: {"items":[1]} gives "[1]", [2] gives "[2]", and {"x":1} or a bare number gives
        // "[]".
        if (root.isJsonObject() && root.getAsJsonObject().has("items")) {
            return root.getAsJsonObject().get("items").toString();
        }
        if (root.isJsonArray()) {
            return root.toString();
        }
        return new JsonArray().toString();
    }

    /** Parses a list reply into the entity list that the url's path stands for. */
    private Object parseList(String url, String response) {
        Type type;
        // Matched on the end of the url, so the same path works under any host; a url with a query
        // string after the path matches none of these.
        if (url.endsWith("/combo/getAppMonthCombo")) {
            type = new TypeToken<List<MonthCombo>>() {
            }.getType();
        } else if (url.endsWith("/combo/getAppStarCombo")) {
            type = new TypeToken<List<StarBeanCombo>>() {
            }.getType();
        } else if (url.endsWith("/bdService/getAll")) {
            type = new TypeToken<List<TdwtService>>() {
            }.getType();
        } else if (url.endsWith("/User/records/combo")) {
            type = new TypeToken<List<MonthComboRecords>>() {
            }.getType();
        } else if (url.endsWith("/User/records/startBean")) {
            type = new TypeToken<List<ComboStarbean>>() {
            }.getType();
        } else {
            // An unknown path returns the raw body, which the screen gets through showResult.
            return response;
        }
        return gson.fromJson(listPart(response), type);
    }

    /////////////////////////////////////////////////////////////////////////
    // 请求
    /////////////////////////////////////////////////////////////////////////

    /**
     * Sends the request to requestUrl and reports under key. GET sends params as the query, POST
     * as a form; DELETE sends an empty body.
     */
    private void request(int method, final String key, String requestUrl, String token, Map<String, String> params,
                         final ReplyParser parser) {
        // With no view attached nothing is sent and no callback runs, so onFinish never comes and
        // any loading message the caller showed is not hidden here.
        if (!isViewAttached()) return;
        // A new client for each request; no client state is shared between requests.
        HttpClient httpClient = HttpClientFactory.createRequest(ApiService.class);
        TypedCallback callback = new TypedCallback() {

            @Override
            public void onResponse(Object response) {
                final Object result;
                try {
                    // The response is cast to String; any other type throws ClassCastException,
                    // which is caught below like any parse failure.
                    result = parser.parse((String) response);
                } catch (final Exception e) {
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            if (e instanceof ReplyMessage) {
                                getView().showMessage(e.getMessage());
                            } else {
                                // Failures that are not a ReplyMessage reuse showRequestError with
                                // no Call and an id of -1.
                                getView().showRequestError(null, e, -1, key);
                            }
                        }
                    });
                    return;
                }
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        // null is the parsers' signal that there is nothing to show.
                        if (result == null) {
                            getView().onSuccess2(key);
                        } else {
                            getView().showResult(key, result);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final String message) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        // onFailure2 carries no url, so the screen cannot tell from this call
                        // alone which request failed.
                        getView().onFailure2(message);
                    }
                });
            }

            @Override
            public void onBefore(Request request, int id) {
            }

            @Override
            public void onAfter(int id) {
                // hideLoading is called directly, not through deliver, so it runs even after the
                // view has gone.
                MainApp.getInstance().hideLoading();
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        // onFinish also goes through deliver, so it is dropped once the view is
                        // detached.
                        getView().onFinish(key);
                    }
                });
            }

            @Override
            public void onProgress(float progress, long total, int id) {
            }

            @Override
            public void onMessage(String message) {
                // onMessage goes straight to MainApp.showMsg, without the view and without the
                // attachment check.
                MainApp.getInstance().showMsg(message);
            }

            @Override
            public void onError(final Call call, final Exception e, final int id) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        getView().showRequestError(call, e, id, key);
                    }
                });
            }
        };
        switch (method) {
            case GET:
                // A GET puts params in the query.
                httpClient.getRequest(requestUrl, token, params, callback);
                break;
            case DELETE:
                // A DELETE ignores params and sends an empty body.
                httpClient.deleteRequest(requestUrl, token, "", callback);
                break;
            default:
                // Also reached for any method value other than GET or DELETE.
                httpClient.postForm(requestUrl, token, params, callback);
                break;
        }
    }

    /** Runs the view callback on the main thread, and only while a view is attached. */
    private void deliver(final Runnable runnable) {
        Runnable guarded = new Runnable() {
            @Override
            public void run() {
                // The check runs when the runnable runs, not when it is posted, because the view
                // can detach in between.
                if (isViewAttached()) {
                    runnable.run();
                }
            }
        };
        // On the main thread the callback runs at once, inside the caller's call; on any other
        // thread it is queued on mainHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            guarded.run();
        } else {
            mainHandler.post(guarded);
        }
    }
}
