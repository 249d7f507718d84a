/*
 * Stores TrackPoint rows and reads or deletes them grouped by their trackId string, through the
 * MainApp database handle. The first getInstance call creates the shared instance and checks the
 * table. trackId values are escaped before they go into quoted SQL literals.
 */
package com.drasalor.tdwt.entity;

import com.drasalor.tdwt.MainApp;

import java.util.List;

/**
 * TrackPoint Dao
 * 
 */
public class TrackPointDao {
	private static TrackPointDao	trackPointDao	= null;

	public static TrackPointDao getInstance() {
		if (trackPointDao == null) {
			trackPointDao = new TrackPointDao();
			MainApp.getInstance().getDb().checkTableExist(TrackPoint.class);
		}
		return trackPointDao;
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public List<TrackPoint> getAll() {
		String sql = "1=1";
		return MainApp.getInstance().getDb().findAllByWhere(TrackPoint.class, sql);
	}

	public List<TrackPoint> get(String trackId) {
		// Returns every point of one track in whatever order the database yields, since no order
		// by is given.
		String sql = "trackId='" + escapeSql(trackId) + "'";
		return MainApp.getInstance().getDb().findAllByWhere(TrackPoint.class, sql);
	}

	public TrackPoint save(TrackPoint trackPoint) {
		MainApp.getInstance().getDb().saveBindId(trackPoint);
		return trackPoint;
	}

	public void delete() {
		MainApp.getInstance().getDb().deleteAll(TrackPoint.class);
	}

	public void delete(String trackId) {
		MainApp.getInstance().getDb().deleteByWhere(TrackPoint.class, "trackId='" + escapeSql(trackId) + "'");
	}
}
