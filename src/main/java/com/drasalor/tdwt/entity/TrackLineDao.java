/*
 * Stores TrackLine rows keyed by their string id through the MainApp database handle. Both save
 * and update look the id up with get first: save inserts only new lines, while update inserts or
 * overwrites. String ids are escaped before they are placed inside quoted SQL literals. The table
 * check runs once, on the first getInstance call.
 */
package com.drasalor.tdwt.entity;

import com.drasalor.tdwt.MainApp;

import java.util.List;

/**
 * TrackLine Dao
 * 
 */
public class TrackLineDao {
	private static TrackLineDao	trackLineDao	= null;

	public static TrackLineDao getInstance() {
		if (trackLineDao == null) {
			trackLineDao = new TrackLineDao();
			MainApp.getInstance().getDb().checkTableExist(TrackLine.class);
		}
		return trackLineDao;
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public TrackLine get(String trackId) {
		String sql = "id='" + escapeSql(trackId) + "' order by createdTime";
		List<TrackLine> list = MainApp.getInstance().getDb().findAllByWhere(TrackLine.class, sql);
		// If several rows share the id, the one with the earliest createdTime is returned; no
		// match gives null.
		if (list != null && list.size() > 0)
			return list.get(0);
		return null;
	}

	public List<TrackLine> getAll() {
		String sql = "1=1" + " order by createdTime";
		return MainApp.getInstance().getDb().findAllByWhere(TrackLine.class, sql);
	}

	public List<TrackLine> getClick() {
		String sql = "click=1 order by _id";
		return MainApp.getInstance().getDb().findAllByWhere(TrackLine.class, sql);
	}

	public boolean save(TrackLine trackLine) {
		boolean isUpload = false;
		// Returns false after inserting a new line, and true without writing anything when the id
		// is already stored.
		if (get(trackLine.getId()) == null) {
			MainApp.getInstance().getDb().saveBindId(trackLine);
			isUpload = false;
		} else {
			isUpload = true;
		}
		return isUpload;
	}

	public TrackLine update(TrackLine trackLine) {
		if (get(trackLine.getId()) == null) {
			// 如果不存在，则保存
			MainApp.getInstance().getDb().saveBindId(trackLine);
		} else {
			MainApp.getInstance().getDb().update(trackLine);
		}
		return trackLine;
	}

	public void delete() {
		MainApp.getInstance().getDb().deleteAll(TrackLine.class);
	}

	public void delete(String trackId) {
		MainApp.getInstance().getDb().deleteByWhere(TrackLine.class, "id='" + escapeSql(trackId) + "'");
	}
}
