/*
 * Single point where stored layer ids are translated before use.
 */
package com.belronor.android.framework.map;

/**
 * Maps layer ids stored by older versions to their current ids.
 */
final class LayerIdMigration {
	/**
	 * No layer has been renamed so far, so every id comes back as it is.
	 */
	static String migrate(String layerId) {
		return layerId;
	}
}
