/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), not served by any registry:
 * GET request; params are appended to the URL's query.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    // Values kept as Object: callers hand in raw Maps.
    private final Map<String, Object> params = new LinkedHashMap<>();

    public GetBuilder params(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public GetBuilder addParams(String key, String val) {
        params.put(key, val);
        return this;
    }

    @Override
    public RequestCall build() {
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            httpUrl.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        return new RequestCall(request.url(httpUrl.build()).get().build());
    }
}
