/*
 * Holds a sweep arm speed as a raw value and a unit, converted to milliseconds on request.
 */
package com.belronor.android.framework.map.settings.layers;

/**
 * sweep arm speed
 */
public class SweepArmSpeed {

	private SpeedUnit unit;
	private int speed;

	/**
	 * Leaves the unit null and the speed at 0.
	 */
	public SweepArmSpeed() {
		super();
	}

	public SweepArmSpeed(SpeedUnit mTimeUnit, int mTimeValue) {
		super();
		unit  = mTimeUnit;
		speed = mTimeValue;
	}

	private int getRawSpeed() {
		return speed;
	}

	/**
	 * Returns sweep arm speed in milliseconds, or -1 if undefined
	 */
	public int getSpeedInMillis() {
		int result = -1;
		// A raw speed of -1 means undefined and yields -1; units other than the three listed also
		// leave -1. Example: SECONDS with 5 gives 5000, and MINUTES with 2 gives 120000.
		if (speed != -1) {
			switch (unit) {
			case MSECONDS:
				result = getRawSpeed();
				break;
			case SECONDS:
				result = getRawSpeed() * 1000;
				break;
			case MINUTES:
				result = getRawSpeed() * 60000;
				break;
			}
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {

		boolean equal = false;
		if (this == obj) {
			equal = true;
		} else if (null != obj && getClass() == obj.getClass()) {
			SweepArmSpeed other = (SweepArmSpeed) obj;
			// Compares the raw value and the unit, so 1 SECONDS and 1000 MSECONDS are not equal.
			equal = speed == other.speed && unit == other.unit;
		}
		return equal;
	}

	@Override
	public int hashCode() {

		final int prime = 31;

		int result = 1;
		result = prime * result + speed;
		result = prime * result + ((null == unit) ? 0 : unit.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "SweepArmSpeed [sweepArmSpeedUnit=" + unit + ", sweepArmSpeed=" + speed + "]";
	}
}
