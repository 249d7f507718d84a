/*
 * Creates an HttpClient by reflection through the class's no-argument constructor.
 */
package com.drasalor.tdwt.model.http;

import com.drasalor.tdwt.base.HttpClient;

public class HttpClientFactory {

    public static HttpClient createRequest(Class clazz) {
        HttpClient client = null;
        try {
            // If instantiation or access fails, the stack trace is printed and null is returned,
            // so callers get null instead of an exception.
            client = (HttpClient) clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return client;
    }
}
