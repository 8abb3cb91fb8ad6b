package org.ta.easy.map;

/**
 * The map the service asks for. The settings give it as a number: "map_type" below API level 54,
 * "map_tiles_type" from 54 on.
 */
public enum MapType {
    OSM, GOOGLE, TILES;

    /**
     * "map_type": 1 is Google's map, anything else OSM.
     */
    public static MapType getMapType(int type) {
        return type == 1 ? GOOGLE : OSM;
    }

    /**
     * "map_tiles_type": 0 OSM, 1 Google, 2 the service's own tiles (map_tiles); anything else OSM.
     */
    public static MapType getNewMapType(int type) {
        return type >= 0 && type < values().length ? values()[type] : OSM;
    }
}
