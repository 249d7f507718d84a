/*
 * Lists the points of a trail passed in through the Intent, one text row per point, in the list's
 * order.
 */
package com.drasalor.tdwt.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.entity.PointDto;

import java.util.ArrayList;
import java.util.List;

/**
 * The box trail that BoxTrailActivity found, one row per point: time and position.
 */
public class BoxTrailDetailActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_box_trail_detail;
    }

    @Override
    public void readExtras(Bundle extras) {

    }

    @Override
    public Presenter getPresenter() {
        return null;
    }

    @Override
    public void initEvents() {

    }

    @Override
    protected void initViews() {
        setToolbar(true, "轨迹详情");
    }

    @Override
    protected void initData() {
        // The list arrives as the Serializable extra boxtraillist, and the cast to List<PointDto>
        // is unchecked.
        List<PointDto> points = (List<PointDto>) getIntent().getSerializableExtra("boxtraillist");
        List<String> rows = new ArrayList<>();
        for (PointDto point : points) {
            // The row is the time, two spaces, then longitude before latitude. A point at lng
            // 116.39, lat 39.97 reads "<time>  116.39, 39.97".
            rows.add(point.getTime() + "  " + point.getLng() + ", " + point.getLat());
        }
        ((ListView) findViewById(R.id.box_trail_listview)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void initListeners() {

    }
}
