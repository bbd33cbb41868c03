/*
 * Parser for the app-level map configs; it only fixes the expected root element, MapConfig.
 */
package com.belronor.android.framework.map;

/**
 * Reads the app configs: master_map_config.xml, the callback's config and the custom config.
 */
class MapConfigParser extends XmlSettingsParser {
	@Override
	String getRootElementName() {
		return "MapConfig";
	}
}
