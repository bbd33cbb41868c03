package com.belronor.android.framework.map.settings.layers;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.settings.AlphaMode;
import com.belronor.android.framework.map.settings.Range;
import com.belronor.android.framework.map.settings.RangeUnit;
import com.belronor.android.framework.map.settings.geodata.GeodataSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * a {@link LayerSettings} subclass that aggregates child LayerSettings objects
 */
public class LayerGroup extends LayerSettings {

	/**
	 * Null until build() runs; every method that reads layers.values() needs build() to have been
	 * called first.
	 */
	private LayerMap layers;
	private LayerGroupSettings groupSettings;
	private Set<String> layerIds;
	private LayerSettings primaryLayer;
	/**
	 * Insertion order is kept, so it fixes the order of the layers map, of primaryLayer selection
	 * and of the ids in LayerTransparency.
	 */
	private Set<LayerSettings> layerSet = new LinkedHashSet<>();

	private final DisplayModeMap registry = new DisplayModeMap();

	/**
	 * update the internal {@link LayerGroupSettings} with the current set of {@link DataProviderEntry} objects
	 */
	private void rebuildLayerList() {

		// Does nothing before build(); the existing group id is carried over while the entry list
		// is replaced.
		if (layers != null) {
			List<DataProviderEntry> dataProviderEntries = new ArrayList<DataProviderEntry>();
			for (LayerSettings layer: layers.values()) {
				dataProviderEntries.add(layer.getDataProviderEntry());
			}
			String groupId = null;
			if (null != groupSettings) {
				groupId = groupSettings.id;
			}
			groupSettings = new LayerGroupSettings(groupId, dataProviderEntries);
		}
	}

	private void buildGeodataSet() {

		// Computed once on first call from the built children; later changes to the children are
		// not picked up.
		if (null == geodataSets) {
			geodataSets = new HashSet<>();
			for (LayerSettings layerEntry : layers.values()) {
				if (layerEntry.hasGeodata()) {
					geodataSets.addAll(layerEntry.getGeodataSets());
				}
			}
		}
	}

	/**
	 * static utility method, builds a single, flattened layer out of all the layers received in the argument list
	 * @param composite {@link LayerSettings} from which display settings will be copied
	 * @param components {@link LayerSettings} disparate layers that will compose the returned result
	 * @return the merged group, or null if composite is null
	 */
	public static LayerGroup merge(final LayerSettings composite, final LayerSettings... components) {

		// Stays null when composite is null, whatever components hold.
		LayerGroup group = null;
		if (null != composite) {
			group = new LayerGroup();

			// copy display values from composite
			for (Map.Entry entry : composite.displayNames.entrySet()) {
				((Map) group.displayNames).put(entry.getKey(), entry.getValue());
			}
			for (Map.Entry entry : composite.localizedNames.entrySet()) {
				((Map) group.localizedNames).put(entry.getKey(), entry.getValue());
			}
			// legendFileNames is shared by reference with composite, not copied.
			group.speedEnabled        = composite.speedEnabled;
			group.temperatureEnabled  = composite.temperatureEnabled;
			group.legendFileNames     = composite.legendFileNames;

			// Composite's own leaves go in first, then each component in argument order; a leaf
			// seen twice is kept once because layerSet is a set.
			collectLeaves(group, composite);
			if (null != components && components.length > 0) {
				// pull the leaf components out of composite layers and place them directly in the group.layerSet
				for (LayerSettings layer: components) {
					collectLeaves(group, layer);
				}
			}
		}
		return group;
	}

	/**
	 * traverse the layer graph populating the group.layerSet nodes from all the leaf layers
	 */
	private static void collectLeaves(LayerGroup group, LayerSettings layer) {
		// Nested groups are flattened recursively, so layerSet only ever receives non-composite
		// layers. This reads layerSet, not layers, so it works on groups that are not built.
		if (layer.isComposite()) {
			LayerGroup composite = layer.asComposite();
			for (LayerSettings layerToAdd : composite.layerSet) {
				collectLeaves(group, layerToAdd);
			}
		} else {
			group.layerSet.add(layer);
		}
	}

	// package scoped accessors
	LayerMap getLayers() {

		return layers;
	}

	Set<String> getLayerIds() {

		return layerIds;
	}

	public void setLayerSet(Set<LayerSettings> layerSet) {

		// Has no effect once build() has run, because build() only works while layers is null.
		this.layerSet = layerSet;
	}


	/**
	 * returns the time direction of this group.
	 */
	@Override
	public Range getRange() {

		// The derived direction is cached through super, so it is computed only on the first call.
		Range res = super.getRange();
		if (null == res) {
			res = new Range(RangeUnit.SEC, 0);
			res.setCategory(RangeUnit.UNDEFINED);
			for (LayerSettings layer : layers.values()) {
				Range tdr = layer.getRange();
				// A child's direction wins only if its order is not -1 and the current order is -1
				// or higher. So the lowest known order wins, and ties keep the earlier child.
				if (null == tdr || -1 == tdr.getOrder() || (-1 != res.getOrder() && res.getOrder() <= tdr.getOrder())) {
					tdr = res; // take the layer's direction only if its order is known and lower than the current one
				}
				res = tdr;
			}
			super.setRange(new Range(res.getCategory(), res.getValue()));
		}
		return res;
	}


	@Override
	public boolean isDefaultLayer() {

		// True if any child is a default layer; false for a group with no children.
		boolean value = false;
		for (LayerSettings layer : layers.values()) {
			value |= layer.isDefaultLayer();
		}
		return value;
	}

	@Override
	public boolean equals(Object obj) {

		boolean isEqual = true;
		if (this != obj) {
			isEqual = super.equals(obj);
			if (isEqual) {
				if (getClass() != obj.getClass()) {
					isEqual = false;
				} else {
					final LayerGroup other = (LayerGroup) obj;
					if (layerSet == null) {
						if (other.layerSet != null) {
							isEqual =  false;
						}
					} else if (!layerSet.equals(other.layerSet)) {
						isEqual = false;
					}


					if (layers == null) {
						if (other.layers != null) {
							isEqual = false;
						}
					} else if (!layers.equals(other.layers)) {
						isEqual =  false;
					}
				}
			}
		}

		return isEqual;
	}

	@Override
	public boolean isAllReady() {

		// Only hidden children are consulted; true when every child is visible or there are none.
		boolean value = true;
		for (LayerSettings layer : layers.values()) {
			if (!layer.isVisible()) {
				value &= layer.isAllReady();
			}
		}
		return value;
	}

	@Override
	public LayerStyle getTransparency() {

		LayerStyle transp = super.getTransparency();
		// A plain style is replaced by a LayerTransparency that keeps its alpha mode, or uses
		// PERCENT when none is set. LayerTransparency reads the built layers, so build() must have
		// run first.
		if (transp == null || !(transp instanceof LayerTransparency)) { // either not yet computed (create is here) or original single layer
			transp = new LayerTransparency(this, transp == null ? AlphaMode.PERCENT : transp.getAlphaMode());
			super.setTransparency(transp);
		}
		return transp;
	}

	@Override
	public LatLng getCenter() {

		// This and the other delegating getters use primaryLayer, the first base child in layerSet
		// order, when there is one.
		return primaryLayer != null ? primaryLayer.getCenter() : super.getCenter();
	}

	@Override
	public int hashCode() {

		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((layerSet == null) ? 0 : layerSet.hashCode());
		result = prime * result + ((layers == null) ? 0 : layers.hashCode());
		return result;
	}


	@Override
	public SweepArmSpeed getSweepArmSpeed() {

		return primaryLayer != null ? primaryLayer.getSweepArmSpeed() : super.getSweepArmSpeed();
	}

	@Override
	public SweepArmLength getSweepArmLength() {

		return primaryLayer != null ? primaryLayer.getSweepArmLength() : super.getSweepArmLength();
	}

	@Override
	public float getOpacity() {

		return primaryLayer != null ? primaryLayer.getOpacity() : super.getOpacity();
	}

	@Override
	public boolean isBase() {

		return primaryLayer != null ? primaryLayer.isBase() : super.isBase();
	}

	@Override
	public Set<GeodataSet> getGeodataSets() {

		buildGeodataSet();
		return super.getGeodataSets();
	}

	@Override
	public boolean hasGeodata() {

		buildGeodataSet();
		return super.hasGeodata();
	}

	@Override
	public boolean isComposite() {

		return true;
	}

	@Override
	public LayerGroup asComposite() {

		return this;
	}

	@Override
	protected LayerIdHelper createIdHelper() {

		return new GroupLayerIds(this);
	}

	public void build() {

		// Runs once; a second call is a no-op even if layerSet was replaced in between.
		if (layers == null) {
			layers = new LayerMap();
			for (final LayerSettings layer : layerSet) {
				layers.addLayer(layer);
				registry.addLayer(layer);
				if (null == primaryLayer && layer.isBase()) {
					primaryLayer = layer;
				}
				if (layer.isVisible()) {
					// layerIds stays null when no child is visible; LayerTransparency then
					// excludes nothing.
					if (layerIds == null) {
						layerIds = new HashSet<>();
					}
					layerIds.add(layer.getIdHelper().getId());
				}
			}
			rebuildLayerList();
		}
	}

	public Collection<LayerSettings> getChildren() {
		// Throws before build(), since layers is still null.
		return layers.values();
	}

	/**
	 * accessor for the internal {@link DisplayModeMap} registry
	 */
	DisplayModeMap getRegistry() {

		return registry;
	}
}
