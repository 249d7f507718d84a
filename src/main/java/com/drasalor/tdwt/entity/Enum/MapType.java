/*
 * Describes the two tile map kinds, each with a numeric value, display label, directory name and a
 * tile URL pattern holding three %d placeholders. Three lookups convert a value, label or
 * directory name back to a constant and default to SatelliteMap when nothing matches; three list
 * helpers expose labels, constants and directory names in declaration order.
 */
package com.drasalor.tdwt.entity.Enum;

import java.util.ArrayList;
import java.util.List;

public enum  MapType {
    SatelliteMap(0,"卫星图","SatelliteMap","https://webst01.is.autonavi.com/appmaptile?style=6&x=%d&y=%d&z=%d") ,
    ChinaportsMap(1,"海图","Chinaports","http://gis.chinaports.com:5010/map/getMap/%d/%d/%d")
    ;

    private int value;
    private String str;
    private String dirName;
    private String url;

    MapType(int value, String str, String dirName, String url){
        this.value = value;
        this.str = str;
        this.dirName = dirName;
        this.url = url;
    }


    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Unknown values fall back to SatelliteMap rather than null, e.g. getFromValue(7) returns
     * SatelliteMap.
     */
    public static MapType getFromValue(int i){
        return (i == SatelliteMap.getValue() ? SatelliteMap :
                (i == ChinaportsMap.getValue() ? ChinaportsMap : SatelliteMap));
    }
    /**
     * str must be non-null because equals is invoked on it; a label matching neither constant
     * gives SatelliteMap.
     */
    public static MapType getFromString(String str){
        return (str.equals(SatelliteMap.getStr()) ? SatelliteMap :
                (str.equals(ChinaportsMap.getStr()) ? ChinaportsMap : SatelliteMap));
    }
    /**
     * Matches folder names such as "Chinaports"; dirName must be non-null, and unmatched names
     * give SatelliteMap.
     */
    public static MapType getFromDirName(String dirName){
        return (dirName.equals(SatelliteMap.getDirName()) ? SatelliteMap :
                (dirName.equals(ChinaportsMap.getDirName()) ? ChinaportsMap : SatelliteMap));
    }

    public static List<String> getListStr(){
        List<String> list = new ArrayList<>();
        for(MapType mapType : values()){
            list.add(mapType.getStr());
        }
        return list;
    }

    /**
     * Builds a new mutable list on each call, so callers may modify it without affecting the
     * constants.
     */
    public static List<MapType> getMapTypeList(){
        List<MapType> list = new ArrayList<>();
        for(MapType mapType : values()){
            list.add(mapType);
        }
        return list;
    }

    public static List<String> getListDirName(){
        List<String> list = new ArrayList<>();
        for(MapType mapType : values()){
            list.add(mapType.getDirName());
        }
        return list;
    }
}
