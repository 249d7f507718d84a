/*
 * Shows an osmdroid map info window for one track point: longitude and latitude as
 * degree-minute-second text, and the point's time as stored. All fields are filled once in the
 * constructor. onOpen and onClose do nothing, so reopening the window shows the same point. The
 * close button closes the window.
 */
package com.drasalor.tdwt.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.util.CoordinateFormatter;
import com.drasalor.tdwt.entity.PointDto;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

public class BoxPointDotInfoWindow extends InfoWindow {
    private TextView longitudeTv;
    private TextView latitudeTv;
    private TextView timeTv;
    private Button closeBtn;
    private PointDto mPointDto;

    /**
     * InfoWindow's constructor inflates the layout, so initView can look up its views right after
     * the call to super.
     */
    public BoxPointDotInfoWindow(MapView mapView, PointDto model) {
        super(R.layout.box_point_dot_info_window, mapView);
        this.mPointDto = model;
        initView();
    }

    @Override
    public void onOpen(Object item) {

    }

    @Override
    public void onClose() {
    }

    private void initView(){
        View view = getView();
        longitudeTv = (TextView) view.findViewById(R.id.point_info_lng_tv);
        latitudeTv = (TextView) view.findViewById(R.id.point_info_lat_tv);
        timeTv = (TextView) view.findViewById(R.id.point_info_time_tv);

        closeBtn = (Button) view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        showData();
    }

    private void showData(){
        longitudeTv.setText(CoordinateFormatter.toDegreeMinuteSecond(Double.valueOf(mPointDto.getLng())));
        latitudeTv.setText(CoordinateFormatter.toDegreeMinuteSecond(Double.valueOf(mPointDto.getLat())));
        timeTv.setText(mPointDto.getTime());
    }
}
