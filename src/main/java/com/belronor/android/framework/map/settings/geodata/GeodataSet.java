/*
 * Read-only view over a GeodataEntry that exposes its fields and gives sets an id-based identity,
 * so they work in hash sets and as map keys.
 */
package com.belronor.android.framework.map.settings.geodata;

/**
 * A geodata overlay a layer can show, made from its definition. Equal by id, so sets made from
 * the same definition are one.
 */
public class GeodataSet {
    private final GeodataEntry entry;

    public GeodataSet(GeodataEntry entry) {
        this.entry = entry;
    }

    public String getId() {
        return entry.id;
    }

    public String getName() {
        return entry.name;
    }

    /**
     * The data URL; "{lat}" and "{lon}" in it stand for the center it is fetched around.
     */
    public String getUrl() {
        return entry.url;
    }

    public GeodataCategory getCategory() {
        return entry.category;
    }

    /**
     * Whether tapping one of its items centers the map on it.
     */
    public boolean isMoveCameraOnTap() {
        return entry.moveCameraOnTap;
    }

    @Override
    public boolean equals(Object obj) {
        // Only ids are compared: two sets with the same id but a different name or URL are equal.
        return this == obj || (obj instanceof GeodataSet && getId().equals(((GeodataSet) obj).getId()));
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, which keeps it consistent with equals.
        return getId().hashCode();
    }
}
