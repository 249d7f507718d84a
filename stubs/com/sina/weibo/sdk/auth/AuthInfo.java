/* Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk.auth.AuthInfo), not served by any registry:
 * the app key, redirect URL and scope given by the caller; no Weibo server is reachable here, so they are not kept. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
