/* Stand-in for the AMap 3D map SDK (com.amap.api.maps, 3dmap 6.9.4), whose map needs Android native code and AMap's
 * servers: a plain FrameLayout that owns the AMap model, keeps its camera across a saved state, shows the info window
 * of the marker that has one and turns a tap on a marker into the marker click. It draws no tiles. */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {
    private static final String KEY_LAT = "amap.camera.lat", KEY_LNG = "amap.camera.lng", KEY_ZOOM = "amap.camera.zoom";
    private AMap map;
    private View infoWindow;
    private float downX, downY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        if (map == null) map = new AMap(this);
        return map;
    }

    /**
     * Here this only restores a camera saved by onSaveInstanceState; AMap's onCreate also starts
     * the map's rendering.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
            getMap().setCamera(CameraPosition.fromLatLngZoom(new LatLng(savedInstanceState.getDouble(KEY_LAT),
                    savedInstanceState.getDouble(KEY_LNG)), savedInstanceState.getFloat(KEY_ZOOM)));
        }
    }

    /** Nothing is rendered, so there is nothing to resume or pause. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = getMap().getCameraPosition();
        outState.putDouble(KEY_LAT, camera.target.latitude);
        outState.putDouble(KEY_LNG, camera.target.longitude);
        outState.putFloat(KEY_ZOOM, camera.zoom);
    }

    public void onDestroy() {
        if (map != null) map.destroy();
    }

    /** Map size in pixels; before the first layout, the screen's. */
    int mapWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int mapHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    void setInfoWindowView(View view) {
        if (infoWindow != null) removeView(infoWindow);
        infoWindow = view;
        if (view != null) addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Marker marker = map == null ? null : map.getShownInfoWindowMarker();
        if (infoWindow != null && marker != null) {
            // The window stands centred above the marker's icon, whose anchor is its bottom centre.
            Point p = map.getProjection().toScreenLocation(marker.getPosition());
            int w = infoWindow.getMeasuredWidth(), h = infoWindow.getMeasuredHeight();
            int x = p.x - w / 2, y = p.y - AMap.iconHeight(marker) - h;
            infoWindow.layout(x, y, x + w, y + h);
        }
    }

    /**
     * Every event is consumed, yet unlike AMap's view, which pans, pinches and rotates the map,
     * only a tap that moves less than the touch slop does anything here, by reaching AMap.onTap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (map != null && Math.hypot(event.getX() - downX, event.getY() - downY)
                        < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    map.onTap(event.getX(), event.getY());
                }
                break;
            default:
                break;
        }
        return true;
    }
}
