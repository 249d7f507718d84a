/* Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk.auth.Oauth2AccessToken), not served by any registry:
 * an access token with its user id and expiry time (milliseconds since the epoch). */
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    /**
     * Never set here, so the getters give null and 0.
     */
    private String token;
    private String uid;
    private long expiresTime;

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
