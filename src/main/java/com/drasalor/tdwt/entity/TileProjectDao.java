/*
 * Persists TileProject rows through the MainApp database handle. It can save, update, list all
 * rows by ascending id, list those with a given tileDownInfoId, and delete by id, by
 * tileDownInfoId or every row. The table check runs once, when the first getInstance call creates
 * the shared instance.
 */
package com.drasalor.tdwt.entity;

import com.drasalor.tdwt.MainApp;

import java.io.Serializable;
import java.util.List;

public class TileProjectDao implements Serializable {
    private static TileProjectDao tileProjectDao;

    public static TileProjectDao getInstance() {
        if (tileProjectDao == null) {
            tileProjectDao = new TileProjectDao();
            MainApp.getInstance().getDb().checkTableExist(TileProject.class);
        }
        return tileProjectDao;
    }

    public TileProject saveTileProject(TileProject tileProject) {
        MainApp.getInstance().getDb().saveBindId(tileProject);
        return tileProject;
    }

    public List<TileProject> getAllTileProject() {
        // 1=1 is always true, so every row is selected and only the ordering applies.
        String sql = "1=1 order by id";
        return MainApp.getInstance().getDb().findAllByWhere(TileProject.class, sql);
    }

    public List<TileProject> getTileProjectFromTilesDownloadInfoId(long tilesDownlodInfoId) {
        String sql = "1=1 and tileDownInfoId=" + tilesDownlodInfoId;
        return MainApp.getInstance().getDb().findAllByWhere(TileProject.class, sql);
    }

    public void update(TileProject tileProject) {
        MainApp.getInstance().getDb().update(tileProject);
    }


    public void deleteAll() {
        MainApp.getInstance().getDb().deleteAll(TileProject.class);
    }

    public void deleteFromId(long id) {
        MainApp.getInstance().getDb().deleteByWhere(TileProject.class, "id=" + id);
    }

    public void deleteFromTileDownloadInfoId(long tileDownInfoId) {
        // Removes every project whose tileDownInfoId equals the argument; TileNameDao has the same
        // delete for tile names.
        MainApp.getInstance().getDb().deleteByWhere(TileProject.class, "tileDownInfoId=" + tileDownInfoId);
    }




}
