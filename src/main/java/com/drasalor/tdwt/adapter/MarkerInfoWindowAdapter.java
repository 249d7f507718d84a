/*
 * Builds the custom info window that the map shows for a marker. Each getInfoWindow call first
 * copies the marker's attached object into fields, then inflates a new view and fills it from
 * those fields, so the two steps must run in that order. A marker titled "otherMarker" carries a
 * String that is shown as a single title line. Any other marker carries a BoxTrail whose time,
 * longitude, latitude and altitude fill the position rows. The close icon hides the window of the
 * marker it was built for.
 */
package com.drasalor.tdwt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.entity.BoxTrail;

/**
 * 地图Marker的InfoWindow的适配器
 */
public class MarkerInfoWindowAdapter implements AMap.InfoWindowAdapter {

    /**
     * Kept between calls: an "otherMarker" bind leaves it unchanged, so it can still hold the
     * trail of an earlier marker.
     */
    private BoxTrail boxTrail;

    /**
     * Null after a trail marker is bound, and the marker's String after an "otherMarker" is bound.
     */
    private String otherMarkerInfo;
    //infowindow控件
    private TextView timeText, longitudeText, latitudeText, altitudeText, titleText;
    private ImageView closeImage;
    private LinearLayout positionLayout;
    //上下文对象
    private Context context = MainApp.getInstance();

    @Override
    public View getInfoWindow(Marker marker) {
        // Fills boxTrail and otherMarkerInfo, which createInfoWindowView then reads.
        bindMarker(marker);
        return createInfoWindowView(marker);
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Only getInfoWindow supplies a view; this method returns null.
        return null;
    }

    /**
     * 绑定Marker实体
     */
    private void bindMarker(Marker marker){
        // Every marker passed here needs a non-null title, because the title is logged and then
        // compared with equals.
        Log.i("InfoMessage", marker.getTitle());
        // An "otherMarker" must carry a String object and any other marker a BoxTrail, or the cast
        // fails.
        if (marker.getTitle().equals("otherMarker")){
            otherMarkerInfo = (String)marker.getObject();
        }
        else{
            boxTrail = (BoxTrail) marker.getObject();
            otherMarkerInfo = null;
        }
    }

    private View createInfoWindowView(final Marker marker){
        // A new view is inflated on each call, and the control fields are pointed at this newest
        // view.
        View infoWindow = LayoutInflater.from(context).inflate(R.layout.map_marker_infowindow_layout,
                                                               null);
        positionLayout = (LinearLayout)infoWindow.findViewById(R.id.position_layout);
        timeText = (TextView)infoWindow.findViewById(R.id.infowindow_time_tv);
        longitudeText = (TextView)infoWindow.findViewById(R.id.infowindow_longitude_tv);
        latitudeText = (TextView)infoWindow.findViewById(R.id.infowindow_latitude_tv);
        altitudeText = (TextView)infoWindow.findViewById(R.id.infowindow_altitude_tv);
        closeImage = (ImageView)infoWindow.findViewById(R.id.box_trail_info_window_close_img);
        // The listener captures this marker, so closing hides the window of the marker that opened
        // it.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marker.hideInfoWindow();
            }
        });
        titleText = (TextView)infoWindow.findViewById(R.id.title_tv);
        // An empty or null text falls back to the last bound BoxTrail, if a trail marker has been
        // bound yet.
        if ((otherMarkerInfo == null || TextUtils.isEmpty(otherMarkerInfo)) && boxTrail != null){
            timeText.setText("定位时间：" + boxTrail.getTime());
            longitudeText.setText("经度：" + boxTrail.getLng());
            latitudeText.setText("纬度：" + boxTrail.getLat());
            altitudeText.setText("海拔：" + boxTrail.getAltitude() + "米");
            positionLayout.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
        }
        else{
            // Reached when the text is non-empty, or when it is empty and no trail has been bound
            // yet, in which case the title shows that empty or null text.
            positionLayout.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(otherMarkerInfo);
        }
        return infoWindow;
    }
}
