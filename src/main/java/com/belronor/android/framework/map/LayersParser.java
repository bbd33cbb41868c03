/*
 * Names MapLayers as the root element the shared parser expects.
 */
package com.belronor.android.framework.map;

/**
 * Reads the map layer definitions, maplayers_config.xml.
 */
class LayersParser extends XmlSettingsParser {
	@Override
	String getRootElementName() {
		return "MapLayers";
	}
}
