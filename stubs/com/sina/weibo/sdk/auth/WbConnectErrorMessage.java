/* Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk.auth.WbConnectErrorMessage), not served by any registry:
 * the reason a sign-in failed; the code does not read it, so it is not kept. */
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
    public WbConnectErrorMessage(String errorMessage) {
    }
}
