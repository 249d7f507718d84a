/* Stand-in for Umeng share (com.umeng.socialize.UMShareAPI), not served by any registry:
 * ShareAction starts Android's share sheet without asking for a result, so there is no result to take here. */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public final class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
