/* Stand-in for the AMap 3D map SDK (com.amap.api.maps.model, 3dmap 6.9.4), whose map needs Android native code and
 * AMap's servers: makes BitmapDescriptors. fromView draws the view into a bitmap at its wrapped
 * size; fromResource has no bitmap (the stand-in map draws nothing, so the resource is not decoded). */
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromView(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        // resourceId is ignored here; AMap decodes that drawable into the descriptor's bitmap.
        return new BitmapDescriptor(null);
    }
}
