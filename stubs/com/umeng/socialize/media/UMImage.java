/* Stand-in for Umeng share (com.umeng.socialize.media.UMImage), not served by any registry:
 * an image given as a drawable resource id. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
