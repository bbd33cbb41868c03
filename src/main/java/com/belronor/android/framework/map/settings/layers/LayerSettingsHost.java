package com.belronor.android.framework.map.settings.layers;

import com.belronor.android.framework.map.overlay.dataprovider.DataProvider;
import com.belronor.android.framework.map.settings.LayerSettingsBase;

import java.util.Set;

/**
 * 
 * Access to the current layer, display mode and layer listeners
 */
public interface LayerSettingsHost extends LayerSettingsBase {

	LayerSettings getLayer();

	void setLayer(LayerSettings layer);

	DisplayMode getDisplayMode();

	void setDisplayMode(DisplayMode displayMode);

	/**
	 * The most frames a loop shows on the current connection (LoopingRestrictions).
	 */
	int getLoopLimit();

	void addListener(LayerListener listener);

	void removeListener(LayerListener listener);

	Set<String> getIdsFor(DataProvider instance);

	void setLoopingOnRecreateEnabled(boolean enabled);

	/**
	 * get base layer
	 */
	LayerSettings getBaseLayer();

	boolean isReady();

	LayerMap getLayers();

	boolean isLoopingOnRecreateEnabled();
}
