package com.drasalor.tdwt.entity;

import com.drasalor.tdwt.result.PageDate;

import java.util.List;

/**
 * Result of the box trail query. Its items are read as BoxTrail, the type the map screen casts
 * them to when drawing the trail.
 */
public class GetBoxTrailResult extends PageDate<List<BoxTrail>> {
}
