/*
 * Persists TilesDownloadInfo rows through the MainApp database handle and splits them by
 * downloadProgress, treating exactly 1.0 as finished. The first getInstance call creates the
 * shared instance and checks the table. Lookups build WHERE clauses from numeric ids, and lists
 * are ordered by ascending id.
 */
package com.drasalor.tdwt.entity;

import com.drasalor.tdwt.MainApp;

import java.io.Serializable;
import java.util.List;

public class TilesDownloadInfoDao implements Serializable {
    private static TilesDownloadInfoDao tilesDownloadInfoDao;

    public static TilesDownloadInfoDao getInstance() {
        if (tilesDownloadInfoDao == null) {
            tilesDownloadInfoDao = new TilesDownloadInfoDao();
            MainApp.getInstance().getDb().checkTableExist(TilesDownloadInfo.class);
        }
        return tilesDownloadInfoDao;
    }

    public TilesDownloadInfo saveTilesDownloadInfo(TilesDownloadInfo tilesDownloadInfo) {
        MainApp.getInstance().getDb().saveBindId(tilesDownloadInfo);
        return tilesDownloadInfo;
    }

    public TilesDownloadInfo getFromId(long id) {
        String sql = "1=1 and id=" + id;
        List<TilesDownloadInfo> list = MainApp.getInstance().getDb().findAllByWhere(TilesDownloadInfo.class, sql);
        // The id must match a stored row, because the first element is read with no null or empty
        // check.
        TilesDownloadInfo tmp = list.get(0);
        return tmp;
    }

    public List<TilesDownloadInfo> getAllTilesDownloadInfo() {
        String sql = "1=1 order by id";
        return MainApp.getInstance().getDb().findAllByWhere(TilesDownloadInfo.class, sql);
    }

    public List<TilesDownloadInfo> getAllNotFinishedTilesDownloadInfo() {
        // This is an SQL comparison, so a row whose downloadProgress is NULL matches neither this
        // query nor the finished one.
        String sql = "downloadProgress!=1.0 order by id";
        return MainApp.getInstance().getDb().findAllByWhere(TilesDownloadInfo.class, sql);
    }

    public List<TilesDownloadInfo> getAllFinishedTilesDownloadInfo() {
        // Only an exact stored value of 1.0 counts, so a progress such as 0.999 stays in the
        // unfinished list.
        String sql = "downloadProgress=1.0 order by id";
        return MainApp.getInstance().getDb().findAllByWhere(TilesDownloadInfo.class, sql);
    }


    public void update(TilesDownloadInfo tilesDownloadInfo) {
        MainApp.getInstance().getDb().update(tilesDownloadInfo);
    }

    public void deleteAll() {
        MainApp.getInstance().getDb().deleteAll(TilesDownloadInfo .class);
    }

    public void deleteFromId(long id) {
        MainApp.getInstance().getDb().deleteByWhere(TilesDownloadInfo.class, "id=" + id);
    }
}
