/*
 * Binds android.sax listeners under the config root so that parsing maplayers_config.xml fills the
 * config store. Each Layer or Geodata element gets scratch fields: its start listener resets them,
 * the child elements' text listeners fill them, and its end listener builds the stored object.
 * That order holds because the SAX parser ends every child before its parent, so the fields are
 * complete when end runs. The scratch fields are shared, so one listener instance must parse one
 * document at a time.
 */
package com.belronor.android.framework.map;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.TextElementListener;

import com.belronor.android.framework.map.overlay.dataprovider.DataProvider;
import com.belronor.android.framework.map.settings.layers.DataProviderEntry;
import com.belronor.android.framework.map.settings.geodata.GeodataCategory;
import com.belronor.android.framework.map.settings.geodata.GeodataEntry;
import com.belronor.android.framework.utils.ParseUtils;

import org.xml.sax.Attributes;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fills the config store from maplayers_config.xml: each Layer's data provider and parameters,
 * and each Geodata definition, by id. A later definition with the same id replaces the earlier.
 */
class MapConfigChangeListener extends XmlElementHandler<Void> {
	private final MapConfigStore store;

	/**
	 * Scratch state of the Layer element being read; valid only between its start and end.
	 */
	private DataProviderEntry entry;
	private Map<String, String> parameters;
	/**
	 * Scratch state of the Geodata element being read; reset at each Geodata start.
	 */
	private String geodataId, geodataName, geodataUrl, geodataCategory;
	private boolean moveCameraOnTap;

	MapConfigChangeListener(MapConfigStore store) {
		this.store = store;
	}

	@Override
	protected void bindChildren(Element root) {
		Element layer = root.getChild("Layer");
		layer.setElementListener(new ElementListener() {
			@Override
			public void start(Attributes attributes) {
				entry = new DataProviderEntry();
				// A LinkedHashMap keeps the parameters in document order; a repeated name keeps
				// its last value.
				parameters = new LinkedHashMap<>();
			}

			@Override
			public void end() {
				entry.setDataProviderParameters(parameters);
				// Keyed by the LayerID child's text, which has been read by the time this end
				// runs.
				store.getDataProviderEntries().put(entry.getId(), entry);
			}
		});
		layer.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				entry.setId(body);
			}
		});
		layer.getChild("DataProvider").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// an unknown provider name leaves the entry without a provider
				entry.setDataProvider(DataProvider.fromName(body));
			}
		});
		layer.getChild("Parameter").setTextElementListener(new TextElementListener() {
			private String name;

			@Override
			public void start(Attributes attributes) {
				// Held until the matching end, which pairs it with the element's text; with no
				// name attribute the key is null.
				name = attributes.getValue("", "name");
			}

			@Override
			public void end(String body) {
				parameters.put(name, body);
			}
		});

		Element geodata = root.getChild("Geodata");
		geodata.setElementListener(new ElementListener() {
			@Override
			public void start(Attributes attributes) {
				// Clearing every field keeps a value from the previous Geodata from leaking into
				// one that omits that child.
				geodataId = geodataName = geodataUrl = geodataCategory = null;
				// A missing MoveCameraOnTap child therefore means false.
				moveCameraOnTap = false;
			}

			@Override
			public void end() {
				// Keyed by the GeodataID text; the category is resolved from its name only here,
				// after all children are read.
				store.getGeodataMap().put(geodataId, new GeodataEntry(geodataId, geodataName, geodataUrl,
						GeodataCategory.fromName(geodataCategory), moveCameraOnTap));
			}
		});
		geodata.getChild("GeodataID").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				geodataId = body;
			}
		});
		geodata.getChild("Name").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				geodataName = body;
			}
		});
		geodata.getChild("Url").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				geodataUrl = body;
			}
		});
		geodata.getChild("Category").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				geodataCategory = body;
			}
		});
		geodata.getChild("MoveCameraOnTap").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				moveCameraOnTap = ParseUtils.parseBoolean(body);
			}
		});
	}
}
