/*
 * Lists the selectable base maps, each pairing an index with a tile source from TileSources, a
 * point type and a display name. The static lookups scan values() for a matching index and fall
 * back to GoogleStatellite, so an unknown index never yields null. The list helpers return names
 * in declaration order, and that order matches the indices 0, 1, 2, so position i in either the
 * array or the list names the entry with index i.
 */
package com.drasalor.tdwt.entity.Enum;

import android.content.Context;

import com.drasalor.tdwt.util.TileSources;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.tileprovider.tilesource.ITileSource;

public enum MapEnum {
    GoogleStatellite(0,"OSM",1, TileSources.GOOGLE_SATELLITE,"谷歌卫星图"),
    GoogleTopographicMap(1,"OSM",1,TileSources.GOOGLE_TOPOGRAPHIC_MAP,"谷歌地形图"),
    GoogleTrafficMap(2,"OSM",1,TileSources.GOOGLE_TRAFFIC_MAP,"谷歌城市交通图"),
    ;

    private int index;
    private String mapType;
    /**
     * Set to 1 for every constant, so getPointType returns 1 whatever index is asked for.
     */
    private int pointType;
    private ITileSource tileSource;
    private String name;
    private Context context;

    MapEnum(int index,String mapType, int pointType, ITileSource tileSource,String name) {
        this.index = index;
        this.mapType = mapType;
        this.pointType = pointType;
        this.tileSource = tileSource;
        this.name = name;
    }

    /**
     * Linear search over all constants; e.g. index 5 matches nothing and yields GoogleStatellite's
     * point type, 1.
     */
    public static int getPointType(int index){
        for(MapEnum mapEnum : values()){
            if(mapEnum.getIndex() == index){
                return mapEnum.getPointType();
            }
        }
        return GoogleStatellite.getPointType();
    }

    public static ITileSource getTileSource(int index){
        for(MapEnum mapEnum : values()){
            if(mapEnum.getIndex() == index){
                return mapEnum.getTileSource();
            }
        }
        return GoogleStatellite.getTileSource();
    }

    public static String getName(int index){
        for(MapEnum mapEnum : values()){
            if(mapEnum.getIndex() == index){
                return mapEnum.getName();
            }
        }
        return GoogleStatellite.getName();
    }

    /**
     * Sized from values().length so the array holds exactly one name per constant; the counter i
     * tracks the slot because the for-each loop has no index.
     */
    public static CharSequence[] getCharSequences(){
        CharSequence[] charSequences = new CharSequence[values().length];
        int i = 0;
        for(MapEnum mapEnum : values()){
            charSequences[i] = mapEnum.getName();
            i += 1;
        }
        return charSequences;
    }

    public static List<String> getList(){
        List<String> list = new ArrayList<>();
        for(MapEnum mapEnum : values()){
            list.add(mapEnum.getName());
        }
        return list;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPointType() {
        return pointType;
    }

    public void setPointType(int pointType) {
        this.pointType = pointType;
    }

    public ITileSource getTileSource() {
        return tileSource;
    }

    public void setTileSource(ITileSource tileSource) {
        this.tileSource = tileSource;
    }

    public String getMapType() {
        return mapType;
    }

    public void setMapType(String mapType) {
        this.mapType = mapType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
