/*
 * Binds a listener to each MapType child of the root and passes its text, resolved to a map type,
 * to the settings under the layer attribute's number.
 */
package com.belronor.android.framework.map;

import android.sax.Element;
import android.sax.TextElementListener;

import com.belronor.android.framework.utils.ParseUtils;

import org.xml.sax.Attributes;

/**
 * Reads the default map type per layer from the skin files,
 * e.g. {@code <MapType layer="1">Terrain</MapType>}; without a layer attribute it is layer 1's.
 */
class MapTypeChangeListener extends XmlElementHandler<Void> {
	private final MapTypeSettings settings;

	MapTypeChangeListener(MapTypeSettings settings) {
		this.settings = settings;
	}

	@Override
	protected void bindChildren(Element root) {
		root.getChild("MapType").setTextElementListener(new TextElementListener() {
			private int layer;

			@Override
			public void start(Attributes attributes) {
				// Held in a field because the element's text arrives only at end.
				layer = ParseUtils.parseInt(attributes.getValue("", "layer"), 1);
			}

			@Override
			public void end(String body) {
				// An unknown name such as "Roadmap" stores NORMAL; "satellite" stores SATELLITE.
				settings.putLayerType(MapTypeOption.fromName(body), layer);
			}
		});
	}
}
