/*
 * Stores a sweep arm length as its unit plus the value converted to meters at construction.
 * Kilometers, miles and nautical miles are converted through UnitConversions, and any other unit
 * gives -1 meters. Equality and hash use both meters and unit, so the same length given in
 * different units is not equal.
 */
package com.belronor.android.framework.map.settings.layers;

import com.belronor.android.framework.utils.UnitConversions;

/**
 * 
 * sweep dimensions
 */
public class SweepArmLength {

	private final DistanceUnit unit;
	private final int meters;

	public SweepArmLength(DistanceUnit mTimeUnit, int mTimeValue) {
		super();

		unit = mTimeUnit;
		switch (mTimeUnit) {
		case KILOMETERS:
			meters = UnitConversions.kilometersToMeters(mTimeValue);
			break;
		case MILES:
			meters = UnitConversions.kilometersToMeters(UnitConversions.milesToKilometers(mTimeValue));
			break;
		case NAUTICAL_MILES:
			meters = UnitConversions.kilometersToMeters(UnitConversions.nauticalMilesToKilometers(mTimeValue));
			break;
		default:
			// -1 marks a length whose unit has no conversion here.
			meters = -1;
			break;
		}
	}

	public int getMeters() {
		return meters;
	}

	@Override
	public boolean equals(Object obj) {

		boolean equal = false;
		if (this == obj) {
			equal = true;
		} else if (null != obj && getClass() == obj.getClass()) {
			final SweepArmLength other = (SweepArmLength) obj;
			equal = meters == other.meters && unit == other.unit;
		}
		return equal;
	}

	@Override
	public int hashCode() {

		final int prime = 31;
		int       result = 1;
		result = prime * result + meters;
		result = prime * result + ((null == unit) ? 0 : unit.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "SweepArmLength [mSweepArmLengthUnit=" + unit + ", mSweepArmLengthInMeters=" + meters + "]";
	}
}
