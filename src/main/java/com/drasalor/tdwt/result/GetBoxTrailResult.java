/*
 * Exposes PageDate's inherited items field as get and set access to a list of PointDto track
 * points.
 */
package com.drasalor.tdwt.result;

import com.drasalor.tdwt.entity.PointDto;

import java.util.List;

public class GetBoxTrailResult extends PageDate<List<PointDto>> {

    public List<PointDto> getData() {
        return items;
    }

    public void setData(List<PointDto> data) {
        this.items = data;
    }
}
