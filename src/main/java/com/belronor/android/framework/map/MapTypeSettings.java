package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.settings.SettingsProvider;
import com.belronor.android.framework.map.settings.maptype.MapTypeListener;
import com.belronor.android.framework.map.settings.maptype.MapTypeProvider;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stores the selected map type and notifies map type listeners.
 */
public class MapTypeSettings extends MapSettingsBase implements MapTypeProvider {
    /**
     * Stays HYBRID until resolveDefaultType runs.
     */
    private MapTypeOption defaultType = MapTypeOption.HYBRID;
    private MapTypeOption currentType = MapTypeOption.HYBRID;
    private final SparseArray<MapTypeOption> typeByLayer = new SparseArray<>();
    /**
     * context comes from the superclass constructor, which runs before this initializer.
     */
    private final String typeKey = context.getString(R.string.map_view_type);
    private final Set<MapTypeListener> typeListeners = new LinkedHashSet<>();

    MapTypeSettings(Context context, SettingsProvider settingsProvider, SharedPreferences sharedPreferences) {
        super(context, settingsProvider, sharedPreferences);
    }

    /**
     * Callbacks run while the listener set's lock is held.
     */
    private void notifyTypeChanged(MapTypeOption type) {
        if (typeListeners != null) {
            synchronized (typeListeners) {
                for (MapTypeListener listener : typeListeners) {
                    listener.applyMapType(type);
                }
            }
        }
    }

    /**
     * The layer's own type wins, then the base layer's, then HYBRID. For example, if only layer 1
     * has an entry and layer is 3, layer 1's type is used.
     */
    void resolveDefaultType(int layer, int baseLayer) {
        defaultType = typeByLayer.get(layer, typeByLayer.get(baseLayer, MapTypeOption.HYBRID));
    }

    /**
     * Stores the given map type in preferences, or removes the stored one
     * when {@code null} is given. Listeners are notified of non-null types.
     *
     * @param mode map type to set
     */
    @Override
    public void setMapType(final MapTypeOption mode) {
        // currentType is overwritten anyway by the next getMapType call.
        currentType = mode;

        if (mode == null) {
            preferences.edit().remove(typeKey).apply();
        } else {
            preferences.edit().putString(typeKey, mode.name()).apply();

            notifyTypeChanged(mode);
        }
    }

    void putLayerType(MapTypeOption type, int layerId) {
        typeByLayer.put(layerId, type);
    }

    @Override
    public void addTypeListener(MapTypeListener mapTypeListener) {
        if (typeListeners != null) {
            synchronized (typeListeners) {
                // A new listener is told the current type at once; adding it again does nothing.
                // The set keeps registration order.
                if (typeListeners.add(mapTypeListener)) {
                    mapTypeListener.applyMapType(getMapType());
                }
            }
        }
    }

    /**
     * Returns the map type stored in preferences, or the default type if
     * none is stored.
     *
     * @return map type stored in preferences or default value
     */
    public MapTypeOption getMapType() {
        String type = preferences.getString(typeKey, null);

        // Preferences are read on every call, and the stored name takes precedence over the
        // default.
        currentType = defaultType;

        if (!TextUtils.isEmpty(type)) {
            currentType = MapTypeOption.fromName(type);
        }

        return currentType;
    }

    @Override
    public void removeTypeListener(MapTypeListener mapTypeListener) {
        synchronized (typeListeners) {
            typeListeners.remove(mapTypeListener);
        }
    }

    @Override
    public XmlListener createListener() {
        return new MapTypeChangeListener(this);
    }
}
