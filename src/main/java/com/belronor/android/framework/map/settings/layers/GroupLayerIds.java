/*
 * Derives layer id sets and a cache key for a LayerGroup from its children, using a
 * TimeDisplayMode to map each child to an id. The child list is copied from the group once and
 * then reused, so the group must have all its children before the first call. getIds and
 * getPastIds refill the inherited ids and pastIds sets in place and return those same objects. In
 * either method, one child that yields an empty id empties the whole result.
 */
package com.belronor.android.framework.map.settings.layers;

import android.text.TextUtils;

import com.belronor.android.framework.map.overlay.dataprovider.DataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * {@link LayerIdHelper} subclass which handles {@link LayerGroup}s
 */
public class GroupLayerIds extends LayerIdHelper {

	/**
	 * Snapshot of the owner's children, filled on first use; an empty list when the group reports
	 * null.
	 */
	private List<LayerSettings> layers;
	private String cachedLabel;

	private final LayerGroup owner;

	GroupLayerIds(LayerGroup group) {
		super(group);
		owner = group;
	}

	private List<LayerSettings> getLayerList() {
		if (null == layers) {
			Collection<LayerSettings> children = owner.getChildren();
			layers = children == null ? new ArrayList<LayerSettings>(0) : new ArrayList<>(children);
		}
		return layers;
	}

	@Override
	public Set<String> getIds(TimeDisplayMode m) {

		final List<LayerSettings> layerList = getLayerList();
		ids.clear();
		if (!layerList.isEmpty()) {
			for (LayerSettings sub : layerList) {
				// Only children whose isVisible() is false contribute here; getPastIds takes the
				// others.
				if (!sub.isVisible()) {
					String id = m.getLayerId(sub);
					if (!isNonEmpty(id)) {
						// All-or-nothing: one empty id returns an empty set rather than a partial
						// one.
						ids.clear();
						return ids;
					}
					ids.add(id);
				}
			}
		}

		return ids;
	}

	@Override
	public void addToDataProvider(Map<DataProvider, Set<String>> requests, TimeDisplayMode m) {

		for (LayerSettings sub : getLayerList()) {
			String id = m.getLayerId(sub);
			// Children with empty ids are skipped, and each remaining child registers with its own
			// provider's layer config, so one failure does not stop the rest.
			if (isNonEmpty(id)) {
				sub.getDataProvider().getLayerConfig().registerLayerId(requests, id);
			}
		}
	}

	@Override
	public String getKey() {

		final List<LayerSettings> layerList = getLayerList();
		// The key is built once and cached. If a child lacks a provider id, null is returned and
		// nothing is cached, so a later call tries again. Example: children with provider ids a
		// and b give the key a_b.
		if (!layerList.isEmpty() && TextUtils.isEmpty(cachedLabel)) {
			final StringBuilder builder = new StringBuilder();
			for (int i = 0; i < layerList.size(); i++) {
				String id = layerList.get(i).getDataProviderId();
				if (!isNonEmpty(id)) {
					return null;
				}
				builder.append(id);
				if (i != layerList.size() - 1) {
					builder.append("_");
				}
			}
			cachedLabel = builder.toString();
		}

		return cachedLabel;
	}

	@Override
	public Set<String> getPastIds(TimeDisplayMode m) {

		final List<LayerSettings> layerList = getLayerList();
		// Same all-or-nothing rule as getIds, on the shared pastIds set.
		pastIds.clear();
		if (!layerList.isEmpty()) {
			for (LayerSettings sub : layerList) {
				if (sub.isVisible()) {
					String id = m.getLayerId(sub);
					if (isNonEmpty(id)) {
						pastIds.add(id);
					} else {
						pastIds.clear();
						return pastIds;
					}
				}

			}
		}

		return pastIds;
	}

	@Override
	public boolean equals(Object obj) {

		boolean equal = true;
		if (this != obj) {
			equal = super.equals(obj);
			if (equal) {
				// Equal only when the LayerIdHelper state matches and the owning groups are equal.
				if (getClass() != obj.getClass()) {
					equal = false;
				} else {
					final GroupLayerIds other = (GroupLayerIds) obj;
					if (owner == null) {
						if (other.owner != null) {
							equal = false;
						}
					} else if (!owner.equals(other.owner)) {
						equal =  false;
					}
				}
			}
		}
		return equal;
	}

	@Override
	public int hashCode() {

		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((owner == null) ? 0 : owner.hashCode());
		return result;
	}

}
