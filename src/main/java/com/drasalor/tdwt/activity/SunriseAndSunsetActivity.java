/*
 * Shows the stored sunrise and sunset times with the current GPS position, or placeholder texts in
 * all four fields when no position is known. initListeners writes to the bound TextViews, so it
 * relies on readExtras having bound them first.
 */
package com.drasalor.tdwt.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.util.CoordinateFormatter;

public class SunriseAndSunsetActivity extends BaseActivity {

    @BindView(R.id.sunrise_tv)
    TextView sunriseTv;
    @BindView(R.id.sunset_tv)
    TextView sunsetTv;
    @BindView(R.id.latitude_tv)
    TextView latitudeTv;
    @BindView(R.id.longitude_tv)
    TextView longitudeTv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sunrise_and_sunset;
    }

    @Override
    public void readExtras(Bundle extras) {
        // Binding happens here rather than in an onCreate override; the four TextViews stay null
        // until this runs.
        ButterKnife.bind(this);
    }

    @Override
    public Presenter getPresenter() {
        // No presenter: the screen only reads static values and makes no requests.
        return null;
    }

    @Override
    public void initEvents() {

    }

    @Override
    protected void initViews() {
        setToolbar(true, this.getActivity().getResources().getString(R.string.sunrise_and_sunset));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // Only longitude and latitude both exactly zero counts as having no fix; a position with
        // just one coordinate at zero still shows real values.
        if (BeidouBoxParams.gpsLongitude == 0 && BeidouBoxParams.gpsLatitude == 0) {
            sunriseTv.setText("日出时间：未知");
            sunsetTv.setText("日落时间：未知");
            longitudeTv.setText("经度：未知");
            latitudeTv.setText("纬度：未知");
        }else{
            sunriseTv.setText(BeidouBoxParams.sunRise);
            sunsetTv.setText(BeidouBoxParams.sunSet);
            // Zero longitude with a nonzero latitude falls to the west label, and zero latitude to
            // the south label. The label carries the hemisphere, so the degrees are unsigned.
            longitudeTv.setText((BeidouBoxParams.gpsLongitude>0?"东经 ":"西经 ") + CoordinateFormatter.toDegreeMinuteSecond(Math.abs(BeidouBoxParams.gpsLongitude)));
            latitudeTv.setText((BeidouBoxParams.gpsLatitude>0?"北纬 ":"南纬 ") + CoordinateFormatter.toDegreeMinuteSecond(Math.abs(BeidouBoxParams.gpsLatitude)));
        }

    }
}
