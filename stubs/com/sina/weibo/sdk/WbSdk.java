/* Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk.WbSdk), a sign-in SDK no registry serves with this API:
 * install does nothing; no Weibo client or server is reachable here. */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public final class WbSdk {
    private WbSdk() {
    }

    public static void install(Context context, AuthInfo info) {
    }
}
