/*
 * Plain holder for one radar layer's label, opacity and sweep-arm speed.
 */
package com.belronor.android.framework.radar;

import com.belronor.android.framework.map.settings.layers.SweepArmSpeed;

public class RadarLayerConfig {
	public String label;
	public float opacity;
	public SweepArmSpeed sweepArmSpeed;
}
