/* Stand-in for Umeng share (com.umeng.socialize.media.UMImage), not served by any registry:
 * an image given as a drawable resource id (not kept: nothing here shows it). */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, int resId) {
    }
}
