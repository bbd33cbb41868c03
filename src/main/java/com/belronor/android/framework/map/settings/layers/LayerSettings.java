/*
 * Holds the configuration of one map layer: where and how it is shown, its names per language and
 * per unit, its legends, and the data provider entry that supplies its tiles. Id and availability
 * questions are passed on to the DataProviderEntry, which asks the provider's layer config;
 * without an entry these return null or false. A LayerIdHelper is made on first use and kept.
 * Equality and hashing cover geodata, several flags, names, index, range, sweep arm, zoom, center,
 * style and name, but not visibility, selection, opacity, legends, icon or logo.
 */
package com.belronor.android.framework.map.settings.layers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.dataprovider.ITilesDataProvider;
import com.belronor.android.framework.map.settings.Range;
import com.belronor.android.framework.map.settings.units.UnitSettings;
import com.belronor.android.framework.map.settings.units.SpeedUnit;
import com.belronor.android.framework.map.settings.units.TemperatureUnit;
import com.belronor.android.framework.map.settings.geodata.GeodataSet;
import com.belronor.android.framework.utils.LocaleUtils;
import com.belronor.android.framework.utils.StringHelper;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LayerSettings {

    /**
     * Lower-case unit names used as keys in localizedNames; getLocalizedName looks up the current
     * unit by the same lower-cased form.
     */
    private static final String[] speedUnitKeys = new String[]{
            SpeedUnit.MPH.toString().toLowerCase(),
            SpeedUnit.KPH.toString().toLowerCase()};

    private static final String[] temperatureUnitKeys = new String[]{
            TemperatureUnit.F.toString().toLowerCase(),
            TemperatureUnit.C.toString().toLowerCase()};

    boolean speedEnabled;

    private LatLng center;
    private Range range;
    private LayerStyle style;
    private boolean animated;
    /**
     * -1 marks a zoom that has not been set; isComplete checks for it.
     */
    private float zoom = -1.0f;
    private boolean defaultLayer;
    SweepArmLength sweepArmLength;
    SweepArmSpeed sweepArmSpeed;

    private String name;
    private boolean dataVisible;
    boolean temperatureEnabled;
    DataProviderEntry dataProviderEntry;
    /**
     * Null until set; hasGeodata treats null and empty alike.
     */
    Set<GeodataSet> geodataSets = null;

    private LayerIdHelper idHelper;
    /**
     * -1 until setIndex is called; it takes part in equals and hashCode.
     */
    int index = -1;

    /**
     * Display names by language code. A null key holds a name given without a language, which
     * getDisplayName tries second.
     */
    final Map<String, String> displayNames = new LinkedHashMap<>(2);
    /**
     * Localized names keyed by a lower-cased locale hint, by a lower-case unit name, or by "" for
     * a name without unit variants.
     */
    final Map<String, String> localizedNames = new LinkedHashMap<>();

    /**
     * Legend file names by units ("" when the legend does not depend on them).
     */
    Map<String, String> legendFileNames = new LinkedHashMap<>();
    private boolean visible;
    private boolean local;
    private boolean selected;
    private boolean showLegend;
    private boolean showLoop;
    private boolean bumpMapping;
    private float arcDegrees;
    /**
     * 1 is opaque; the local radar's Opaqueness and the smart radar lower it.
     */
    private float opacity = 1f;
    private int logo = -1;
    private String warningText;
    private Drawable icon;

    /**
     * Only a name that StringHelper.removeSuffix changes gets aliases: the changed name plus "_"
     * and each unit is stored under that unit, and true is returned. For example, if removeSuffix
     * turns "rain_mph" into "rain" for units {"mph", "kph"}, this stores mph -> "rain_mph" and kph
     * -> "rain_kph".
     */
    private boolean addUnitAliases(String locName, String[] units) {
        boolean added = false;

        String nameWithUnit = StringHelper.removeSuffix(locName, "_",
                units);

        if (!nameWithUnit.equals(locName)) {
            added = true;
            for (String unit : units) {
                localizedNames.put(unit, nameWithUnit + "_" + unit);
            }
        }

        return added;
    }

    /**
     * Falls back in order: the name for the device language, the name stored under a null
     * language, the name for the default locale's language, and then the first name added. Returns
     * null when no names were added.
     */
    public String getDisplayName(Context context) {

        String language = Locale.getDefault().getLanguage();

        String name = displayNames.get(language);

        if (TextUtils.isEmpty(name)) {
            name = displayNames.get(null);
        }

        if (TextUtils.isEmpty(name)) {
            name = displayNames.get(LocaleUtils.DEFAULT_LOCALE.getLanguage());

            if (TextUtils.isEmpty(name)) {
                // LinkedHashMap keeps insertion order, so this takes the earliest added name,
                // which may itself be empty.
                for (String s : displayNames.values()) {
                    name = s;
                    break;
                }
            }
        }

        return name;
    }

    /**
     * Without temperatureEnabled, only the unit-free "" entry is used. With it, the name for the
     * current speed unit wins, then the one for the temperature unit, then the "" entry. For
     * example, speed KPH with entries kph and "" gives the kph entry. Returns null when no
     * localized names exist or none matches; unitSettings is read only in the temperatureEnabled
     * branch.
     */
    public String getLocalizedName(UnitSettings unitSettings) throws Resources.NotFoundException {

        String localizedName = null;
        if (localizedNames.isEmpty()) {
            localizedName = null;
        } else if (temperatureEnabled) {
            SpeedUnit speedUnit = unitSettings.getSpeedUnit();
            if (speedUnit != null) {
                localizedName = localizedNames.get(speedUnit.toString().toLowerCase());

                if (localizedName != null) {
                    return localizedName;
                }
            }

            TemperatureUnit temperatureUnit = unitSettings.getTemperatureUnit();
            if (temperatureUnit != null) {
                localizedName = localizedNames.get(temperatureUnit.toString().toLowerCase());
                if (localizedName != null) {
                    return localizedName;
                }
            }

            localizedName = localizedNames.get("");
        } else {
            localizedName = localizedNames.get("");
        }

        return localizedName;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRange(Range range) {
        this.range = range;
    }

    public void setDataProviderEntry(DataProviderEntry entry) {
        this.dataProviderEntry = entry;
    }

    /**
     * Sets the style that getTransparency returns and equals compares.
     */
    public void setTransparency(LayerStyle style) {
        this.style = style;
    }

    public void setSweepArmLength(SweepArmLength armLength) {
        this.sweepArmLength = armLength;
    }

    public void setSweepArmSpeed(SweepArmSpeed armSpeed) {
        this.sweepArmSpeed = armSpeed;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A null language is allowed; LinkedHashMap stores it as its own key.
     */
    public void addDisplayName(String language, String name) {
        displayNames.put(language, name);
    }

    public void setGeodataSets(Set<GeodataSet> geodataList) {
        this.geodataSets = geodataList;
    }

    public void setSpeedEnabled(boolean b) {
        this.speedEnabled = b;
    }

    /**
     * Always false here, so LayerIdHelper puts this layer's id in getIds rather than getPastIds.
     */
    public boolean isTemporary() {
        return false;
    }

    public DataProviderEntry getDataProviderEntry() {
        return dataProviderEntry;
    }

    public void addLocalizedName(String localeHint, String locName) {
        // Normalizing before storing means that alias matching and stored names both use the
        // normalized form.
        locName = StringHelper.normalize(locName);

        // A non-empty hint stores the name under the lower-cased hint. Without a hint, the name is
        // tried as a speed-unit name and then as a temperature-unit name; the temperature attempt
        // runs only if the speed one added nothing.
        if (localeHint != null && !"".equals(localeHint)) {
            localizedNames.put(localeHint.toLowerCase(), locName);
        } else if (!addUnitAliases(locName, speedUnitKeys) &&
                !addUnitAliases(locName, temperatureUnitKeys)) {
            // Reached only when neither unit list added aliases. Turning temperatureEnabled off
            // makes getLocalizedName use just this "" entry.
            localizedNames.put("", locName);
            setTemperatureEnabled(false);
        }
    }

    public void setDefaultLayer(boolean defaultLayer) {
        this.defaultLayer = defaultLayer;
    }

    Range getRange() {
        return this.range;
    }

    public void setTemperatureEnabled(boolean b) {
        this.temperatureEnabled = b;
    }

    public long getDuration() {
        // Throws NullPointerException when there is no entry or the entry has no provider, because
        // getDataProvider then returns null.
        return getDataProvider().getLayerConfig().getDuration(getRange());
    }

    public void setDataVisible(boolean visible) {
        this.dataVisible = visible;
    }

    public boolean isDefaultLayer() {
        return defaultLayer;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        LayerSettings other = (LayerSettings) obj;
        if (geodataSets == null) {
            if (other.geodataSets != null) {
                return false;
            }
        } else if (!geodataSets.equals(other.geodataSets)) {
            return false;
        }
        if (dataVisible != other.dataVisible) {
            return false;
        }
        if (temperatureEnabled != other.temperatureEnabled) {
            return false;
        }
        if (dataProviderEntry == null) {
            if (other.dataProviderEntry != null) {
                return false;
            }
        } else if (!dataProviderEntry.equals(other.dataProviderEntry)) {
            return false;
        }
        if (localizedNames == null) {
            if (other.localizedNames != null) {
                return false;
            }
        } else if (!localizedNames.equals(other.localizedNames)) {
            return false;
        }
        if (displayNames == null) {
            if (other.displayNames != null) {
                return false;
            }
        } else if (!displayNames.equals(other.displayNames)) {
            return false;
        }
        if (index != other.index) {
            return false;
        }
        if (animated != other.animated) {
            return false;
        }
        if (range == null) {
            if (other.range != null) {
                return false;
            }
        } else if (!range.equals(other.range)) {
            return false;
        }
        if (speedEnabled != other.speedEnabled) {
            return false;
        }
        if (defaultLayer != other.defaultLayer) {
            return false;
        }
        if (sweepArmLength == null) {
            if (other.sweepArmLength != null) {
                return false;
            }
        } else if (!sweepArmLength.equals(other.sweepArmLength)) {
            return false;
        }
        // Compared by bit pattern, so NaN equals NaN and 0.0f differs from -0.0f; hashCode uses
        // the same bits.
        if (Float.floatToIntBits(zoom) != Float.floatToIntBits(other.zoom)) {
            return false;
        }
        if (center == null) {
            if (other.center != null) {
                return false;
            }
        } else if (!center.equals(other.center)) {
            return false;
        }
        if (sweepArmSpeed == null) {
            if (other.sweepArmSpeed != null) {
                return false;
            }
        } else if (!sweepArmSpeed.equals(other.sweepArmSpeed)) {
            return false;
        }
        if (style == null) {
            if (other.style != null) {
                return false;
            }
        } else if (!style.equals(other.style)) {
            return false;
        }
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        return true;
    }

    public boolean isDataAvailable() {
        // False without an entry; otherwise DataProviderEntry.isAvailable decides, which needs
        // future support and a non-null future id.
        return this.dataProviderEntry != null ? this.dataProviderEntry.isAvailable() : false;
    }

    public LayerStyle getTransparency() {
        return style;
    }

    public LatLng getCenter() {
        return center;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((geodataSets == null) ? 0 : geodataSets.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false. hashCode covers
        // the same fields that equals compares, so equal layers hash alike.
        result = prime * result + ((dataVisible) ? 1231 : 1237);
        result = prime * result + ((temperatureEnabled) ? 1231 : 1237);
        result = prime * result + ((dataProviderEntry == null) ? 0 : dataProviderEntry.hashCode());
        result = prime * result + ((localizedNames == null) ? 0 : localizedNames.hashCode());
        result = prime * result + ((displayNames == null) ? 0 : displayNames.hashCode());
        result = prime * result + index;
        result = prime * result + ((animated) ? 1231 : 1237);
        result = prime * result + ((range == null) ? 0 : range.hashCode());
        result = prime * result + ((speedEnabled) ? 1231 : 1237);
        result = prime * result + ((defaultLayer) ? 1231 : 1237);
        result = prime * result + ((sweepArmLength == null) ? 0 : sweepArmLength.hashCode());
        result = prime * result + Float.floatToIntBits(zoom);
        result = prime * result + ((center == null) ? 0 : center.hashCode());
        result = prime * result + ((sweepArmSpeed == null) ? 0 : sweepArmSpeed.hashCode());
        result = prime * result + ((style == null) ? 0 : style.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    public SweepArmSpeed getSweepArmSpeed() {
        return this.sweepArmSpeed;
    }

    public SweepArmLength getSweepArmLength() {
        return sweepArmLength;
    }

    public float getZoom() {
        return this.zoom;
    }

    public boolean isComplete() {
        // Needs the center, both sweep arm values and a zoom other than the -1 marker; range,
        // style and names are not checked.
        return center != null && sweepArmLength != null && sweepArmSpeed != null && zoom != -1.0f;
    }

    public Set<GeodataSet> getGeodataSets() {
        return this.geodataSets;
    }

    public boolean hasGeodata() {
        // False for both a null set and an empty one.
        return this.geodataSets != null && !geodataSets.isEmpty();
    }

    @Override
    public String toString() {
        // Uses the display name, so it gives null for a layer without display names.
        return this.getDisplayName(null);
    }

    public boolean isComposite() {
        return false;
    }

    public LayerGroup asComposite() {
        // Call only after isComposite returns true; here it always throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    public LayerIdHelper getIdHelper() {
        // Built on the first call through the package-private createIdHelper and reused
        // afterwards.
        if (idHelper == null) {
            idHelper = createIdHelper();
        }

        return idHelper;
    }

    public boolean isAnimated() {
        return animated;
    }

    public ITilesDataProvider getDataProvider() {
        return dataProviderEntry != null ? dataProviderEntry.getDataProvider() : null;
    }

    public String getPastId() {
        return dataProviderEntry != null ? dataProviderEntry.getPastId() : null;
    }

    public String getFutureId() {
        return dataProviderEntry != null ? dataProviderEntry.getFutureId() : null;
    }

    /**
     * Null when no entry is set. This is also the key under which DisplayModeMap stores the layer
     * and which LayerIdHelper returns from getId and getKey.
     */
    public String getDataProviderId() {
        return dataProviderEntry != null ? dataProviderEntry.getId() : null;
    }

    LayerIdHelper createIdHelper() {
        return new LayerIdHelper(this);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setArcDegrees(float arcDegrees) {
        this.arcDegrees = arcDegrees;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public boolean isShowLoop() {
        return showLoop;
    }

    public void setShowLoop(boolean showLoop) {
        this.showLoop = showLoop;
    }

    /**
     * units null or "" for a legend that does not depend on them.
     */
    public void setLegendFileName(String units, String fileName) {
        // A null units value becomes "". Units are lower-cased, so "MPH" is stored as "mph", and a
        // later call with the same units replaces the earlier file name.
        legendFileNames.put(units == null ? "" : units.toLowerCase(), fileName);
    }

    /**
     * The unit-independent legend, else the first one given; null without a legend.
     */
    public String getLegendFileName() {
        String fileName = legendFileNames.get("");
        // A null value stored under "" is treated the same as no entry and falls through to the
        // first value in insertion order.
        if (fileName == null) {
            for (String name : legendFileNames.values()) {
                return name;
            }
        }
        return fileName;
    }

    public void setBumpMapping(boolean bumpMapping) {
        this.bumpMapping = bumpMapping;
    }

    public void setWarningText(String warningText) {
        this.warningText = warningText;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    /**
     * Base (data) layers, unlike basemap layers, which are animated.
     */
    public boolean isBase() {
        return !isAnimated();
    }

    /**
     * A radar shown by a turning sweep arm.
     */
    public boolean isSweepingRadar() {
        // Needs only the two sweep arm values, unlike isComplete, which also needs the center and
        // zoom.
        return sweepArmSpeed != null && sweepArmLength != null;
    }

    public boolean isAllReady() {
        // Reports only the dataVisible flag set by setDataVisible.
        return dataVisible;
    }
}
