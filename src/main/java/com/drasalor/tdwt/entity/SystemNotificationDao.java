/*
 * Reads and stores SystemNotification rows through the app-wide database handle from MainApp,
 * building each WHERE clause as a string. The first getInstance call creates the shared instance
 * and asks the database to check the SystemNotification table, and later calls reuse that
 * instance.
 */
package com.drasalor.tdwt.entity;

import com.drasalor.tdwt.MainApp;

import java.util.List;

public class SystemNotificationDao {
	private static SystemNotificationDao	systemNotificationDao	= null;

	public static SystemNotificationDao getInstance() {
		if (systemNotificationDao == null) {
			systemNotificationDao = new SystemNotificationDao();
			MainApp.getInstance().getDb().checkTableExist(SystemNotification.class);
		}
		return systemNotificationDao;
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) {
		// For example it's becomes it''s; a null value is returned as null and then concatenated
		// into the query as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	public List<SystemNotification> getAllNotification() {
		String sql = "1=1 order by time desc";
		return MainApp.getInstance().getDb().findAllByWhere(SystemNotification.class, sql);
	}

	public List<SystemNotification> getAllUserNotification(String userId) {
		String sql = "account='" + escapeSql(userId) + "'";
		return MainApp.getInstance().getDb().findAllByWhere(SystemNotification.class, sql);
	}

	public SystemNotification getNotificationById(String id) {
		String sql = "id='" + escapeSql(id) + "'";
		List<SystemNotification> list = MainApp.getInstance().getDb().findAllByWhere(SystemNotification.class, sql);
		// Takes the first match, or returns null when the list is null or empty.
		if (list != null && list.size() > 0)
			return list.get(0);
		else
			return null;
	}

	public SystemNotification saveSystemNotification(SystemNotification sysNotification) {
		MainApp.getInstance().getDb().saveBindId(sysNotification);
		return sysNotification;
	}

}
