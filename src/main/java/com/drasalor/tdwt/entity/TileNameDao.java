/*
 * Reads, saves and deletes TileName rows through the database handle from MainApp. Only the first
 * getInstance call creates the instance and checks the TileName table. Queries either filter by
 * tileDownInfoId or list all rows by ascending id. Deletes remove one row, all rows with a given
 * tileDownInfoId, or every row.
 */
package com.drasalor.tdwt.entity;

import com.drasalor.tdwt.MainApp;

import java.io.Serializable;
import java.util.List;

public class TileNameDao implements Serializable {
    private static TileNameDao tileNameDao;

    public static TileNameDao getInstance() {
        if (tileNameDao == null) {
            tileNameDao = new TileNameDao();
            MainApp.getInstance().getDb().checkTableExist(TileName.class);
        }
        return tileNameDao;
    }


    public List<TileName> getFromTileDownloadInfoId(long downloadInfoId) {
        // The long is concatenated directly as a number, so no quoting or escaping is needed.
        String sql = "1=1 and tileDownInfoId=" + downloadInfoId;
        return MainApp.getInstance().getDb().findAllByWhere(TileName.class, sql);
    }

    public List<TileName> getAllTileName() {
        String sql = "1=1 order by id";
        return MainApp.getInstance().getDb().findAllByWhere(TileName.class, sql);
    }

    public TileName saveTileName(TileName tileName) {
        MainApp.getInstance().getDb().saveBindId(tileName);
        return tileName;
    }

    public void deleteAll() {
        MainApp.getInstance().getDb().deleteAll(TileName.class);
    }

    public void deleteFromId(long id) {
        MainApp.getInstance().getDb().deleteByWhere(TileName.class, "id=" + id);
    }

    public void deleteFromTileDownloadInfoId(long tileDownInfoId) {
        MainApp.getInstance().getDb().deleteByWhere(TileName.class, "tileDownInfoId=" + tileDownInfoId);
    }

}
