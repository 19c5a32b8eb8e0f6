/*
 * Lists the four selectable map services, each with the string key that MapServiceConfigPlugin
 * compares against the mapservice field.
 */
package kd.bos.map;

public enum MapServiceEnum {


    DEFAULT("default"),
    AMAP("amap"),
    BAIDUMAP("baidumap"),
    GOOGLEMAP("googlemap");


    private String mapKey;

    MapServiceEnum(String mapKey) {
        this.mapKey = mapKey;
    }

    public String getMapKey() {
        return mapKey;
    }
}
