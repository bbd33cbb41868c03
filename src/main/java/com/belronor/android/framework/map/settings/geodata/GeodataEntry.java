/*
 * Plain holder of one geodata definition; GeodataSet reads its package-private fields directly,
 * and only the id has a public getter.
 */
package com.belronor.android.framework.map.settings.geodata;

/**
 * One geodata overlay as maplayers_config.xml defines it. Not the host's map.GeodataEntry.
 */
public class GeodataEntry {
    String id;
    String name;
    String url;
    GeodataCategory category;
    boolean moveCameraOnTap;

    public GeodataEntry(String id, String name, String url, GeodataCategory category, boolean moveCameraOnTap) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.category = category;
        this.moveCameraOnTap = moveCameraOnTap;
    }

    public String getId() {
        return id;
    }
}
