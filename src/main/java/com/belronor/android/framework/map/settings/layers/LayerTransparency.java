/*
 * Holds a LayerGroup's transparency as one alpha averaged over its children's styles, and applies
 * it to drawables. The constructor takes a snapshot of the group's layer map, registry and id set,
 * so the group's build() must already have run. apply chooses by drawable type. For a
 * LayerDrawable, each sub-drawable first gets its own child's alpha, then the group alpha goes
 * onto those whose ids are not in excludedIds. A BitmapDrawable gets each listed child's alpha in
 * turn, and other drawable types fall back to LayerStyle.
 */
package com.belronor.android.framework.map.settings.layers;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.SparseArray;

import com.belronor.android.framework.map.settings.AlphaMode;
import com.belronor.android.framework.map.settings.DebugLog;

import java.util.Arrays;
import java.util.Set;

/**
 * {@link LayerStyle} subclass used for {@link LayerGroup} data
 */
class LayerTransparency extends LayerStyle {

	private static final String TAG = LayerTransparency.class.getSimpleName();

	/**
	 * Child layer ids in the map's insertion order; subSettings holds each child's style at the
	 * same index.
	 */
	private final String[] layerIds;
	private final LayerStyle[] subSettings;
	private final DisplayModeMap lookup;
	/**
	 * Ids of the group's visible children as collected by LayerGroup.build; null when none are
	 * visible.
	 */
	private final Set<String> excludedIds;

	LayerTransparency(final LayerGroup layerGroup, final AlphaMode mode) {

		super(mode, 0);

		final LayerMap layers = layerGroup.getLayers();
		lookup      = layerGroup.getRegistry();
		excludedIds = layerGroup.getLayerIds();
		final Set<String> ids = layers.keySet();

		layerIds = ids.toArray(new String[ids.size()]);
		subSettings = new LayerStyle[layerIds.length];

		for (int i = 0; i < layerIds.length; i++) {
			LayerSettings layer = layers.get(layerIds[i]);
			subSettings[i] = layer.getTransparency();
		}

		alpha       = computeAlpha();
	}

	private int indexOf(final String layerId) {

		// Ids are first resolved through the group's registry; an unresolved id, or one that is
		// not among the children, gives -1.
		String absoluteId = lookup.getAbsoluteLayerId(layerId);
		if (null != absoluteId) {
			for (int i = 0; i < layerIds.length; i++) {
				if (layerIds[i].equals(absoluteId)) {
					return i;
				}
			}
		}
		return -1;
	}

	private LayerDrawable applyToLayers(LayerDrawable dr, String[] targetKeys) {

		// With no excluded ids, the group alpha goes straight onto the whole drawable.
		if (null != excludedIds && excludedIds.size() > 0) {
			final SparseArray<Drawable> excludedDrawables = new SparseArray<>();
			final SparseArray<Drawable> allowedDrawables = new SparseArray<>();
			// The drawable's layers are matched to targetKeys by index, so both must use the same
			// order.
			for (int i = 0; i < targetKeys.length; i++) {
				if (excludedIds.contains(targetKeys[i])) {
					excludedDrawables.append(i, dr.getDrawable(i));
				} else {
					allowedDrawables.append(i, dr.getDrawable(i));
				}
			}

			// The allowed drawables are wrapped in a temporary LayerDrawable only to pass the
			// group alpha to each of them; excluded ones keep the alpha set earlier by
			// applyToAllLayers.
			Drawable dra[] = new Drawable[allowedDrawables.size()];
			for (int i = 0; i < allowedDrawables.size(); i++) {
				dra[i] = allowedDrawables.valueAt(i);
			}
			// apply transparency to flattened subset
			new LayerDrawable(dra).setAlpha(alphaSetting.toAlpha(alpha));

			// reassemble
			Drawable[] drb = new Drawable[targetKeys.length];
			for (int i = 0; i < targetKeys.length; i++) {
				if (excludedIds.contains(targetKeys[i])) {
					drb[i] = excludedDrawables.get(i);
				} else {
					drb[i] = allowedDrawables.get(i);
				}
			}
			// A new LayerDrawable is returned with the original layer order, so callers must use
			// the returned value.
			dr = new LayerDrawable(drb);
		} else {
			dr.setAlpha(alphaSetting.toAlpha(alpha));
		}

		return dr;
	}

	private void applyToDrawableById(final Drawable dr, final String layerId) {

		int idx = indexOf(layerId);
		if (-1 != idx) {
			// The child's alpha is combined under the group's alpha mode before it is converted to
			// a drawable alpha.
			int a = alphaSetting.combine(subSettings[idx].getAlpha(), subSettings[idx].getAlphaMode());
			dr.setAlpha(alphaSetting.toAlpha(a));
		} else {
			DebugLog.warn(TAG, "applyToDrawable :: failed to find transparency settings for layerID " + layerId);
		}
	}

	private void applyToAllLayers(final LayerDrawable layerDr, final String[] targetKeys) {
		// apply each layer's own transparency to its drawable
		for (int i = 0; i < targetKeys.length; i++) {
			applyToDrawableById(layerDr.getDrawable(i), targetKeys[i]);
		}
	}

	private int computeAlpha() {

		int a = 0;
		// Under UNDEFINED mode the alpha stays 0.
		if (AlphaMode.UNDEFINED != alphaSetting) {
			int sum = 0;

			for (int i = 0; i < subSettings.length; i++) {
				if (excludedIds == null || !excludedIds.contains(layerIds[i])) {
					LayerStyle lt = subSettings[i];
					sum += alphaSetting.combine(lt.getAlpha(), lt.getAlphaMode());
				}
			}

			// Average over non-excluded layers, e.g. included alphas 40 and 80 give 60; 0 when none is.
			int count = null != excludedIds ? (layerIds.length - excludedIds.size()) : layerIds.length;
			a = 0 == count ? 0 : sum / count;
		}
		return a;
	}

	@Override
	public Drawable apply(Drawable dr, Set<String> ids) {

		String[] targetKeys = ids.toArray(new String[ids.size()]);
		if (dr instanceof LayerDrawable) {

			LayerDrawable layerDr = (LayerDrawable) dr;
			applyToAllLayers(layerDr, targetKeys);
			dr = applyToLayers(layerDr, targetKeys);
		} else if (dr instanceof BitmapDrawable) {

			// Each id overwrites the previous alpha, so the last resolvable id in the set decides
			// the bitmap's alpha; unresolved ids only log a warning.
			for (int i = 0; i < targetKeys.length; i++) {
				applyToDrawableById(dr, targetKeys[i]);
			}
		} else {
			DebugLog.warn(TAG, "applyToDrawable :: unexpected drawable type; drawable = " + dr);
			dr = super.apply(dr, ids);
		}

		return dr;
	}

	@Override
	public boolean equals(Object obj) {

		boolean equal = false;
		if (this == obj) {
			equal = true;
		} else if (super.equals(obj) && (getClass() == obj.getClass())) {
			final LayerTransparency other = (LayerTransparency) obj;
			// Beyond LayerStyle equality, two instances match only when their child styles are
			// equal element by element, in order.
			equal = Arrays.equals(subSettings, other.subSettings);
		}
		return equal;
	}

	@Override
	public int hashCode() {

		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Arrays.hashCode(subSettings);
		return result;
	}

}
