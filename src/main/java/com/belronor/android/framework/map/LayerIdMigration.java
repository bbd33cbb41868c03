package com.belronor.android.framework.map;

import java.util.Collections;
import java.util.Map;

/**
 * Maps layer ids stored by older versions to their current ids.
 */
final class LayerIdMigration {
	/**
	 * Old id to new id; no layer has been renamed so far.
	 */
	private static final Map<String, String> RENAMED = Collections.emptyMap();

	private LayerIdMigration() {
	}

	/**
	 * An id that was not renamed comes back as it is.
	 */
	static String migrate(String layerId) {
		String id = RENAMED.get(layerId);
		return id == null ? layerId : id;
	}
}
