/*
 * Holds one radar site's status and converts it to and from a seven-field comma-separated string
 * used for persistence. equals and hashCode both ignore lastUpdated, so two reports that differ
 * only in timestamp compare equal. getBounds builds a map box around the site.
 */
package com.belronor.android.framework.radar;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.utils.GeoUtils;
import com.belronor.android.framework.utils.ObjectUtils;

import java.util.Locale;

public class RadarStatus {
	
	/**
	 * Returns null for null input, for a field count other than seven, or when any number fails to
	 * parse; e.g. "S,online,t,1.5,2.5,150.6,L" gives range 151 by rounding.
	 */
	public static RadarStatus parse(String serialized) {
		String[] arr = serialized != null? serialized.split(","): null;
		if (arr == null || arr.length != 7) {
			return null;
		}
		RadarStatus radarStatus = null;
		try {
			radarStatus = new RadarStatus();
			radarStatus.site = arr[0];
			radarStatus.status = arr[1];
			radarStatus.lastUpdated = arr[2];
			double lat = Double.parseDouble(arr[3]);
			double lng = Double.parseDouble(arr[4]);			
			radarStatus.location = new LatLng(lat, lng);
			radarStatus.range = (int) Math.round(Double.parseDouble(arr[5]));
			radarStatus.layerId = arr[6];
		}
		catch (Exception e) {
			radarStatus = null;
		}
		return radarStatus;
	}
	
	public String layerId;
	public String site;
	public String status;
	public String lastUpdated;
	public LatLng location;
	public int range;
	
	public LatLngBounds getBounds(boolean includeRange, double radius) {
		// The distance is multiplied by 1000 before offsetting; e.g. range 100, radius 50 and
		// includeRange true give 150000 on each axis, and the box spans the +150000 and -150000
		// offsets.
		radius = (includeRange?(range + radius):radius) * 1000;
		return new LatLngBounds.Builder()
				.include(GeoUtils.offset(location, radius, radius))
				.include(GeoUtils.offset(location, -radius, -radius))
				.build();
	}
	
	public boolean isOnline() {
		return status.equals("online");
	}
	
	public String serialize() {
		// fixed locale so that the decimal separator never collides with the field separator
		return String.format(Locale.US, "%s,%s,%s,%f,%f,%d,%s", site, status, lastUpdated, location.latitude, location.longitude, range, layerId);
	}
	
	/**
	 * Compares site, status, location, range and layerId; hashCode sums the hashes of the same
	 * five fields, so equal objects hash alike.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) 
			return true;
		
		if (o == null || !(o instanceof RadarStatus))
			return false;
		
		RadarStatus that = (RadarStatus) o;
		return ObjectUtils.areEqual(this.site, that.site) &&
            ObjectUtils.areEqual(this.status, that.status) &&
            ObjectUtils.areEqual(this.location, that.location) &&
            this.range == that.range && 
            ObjectUtils.areEqual(this.layerId, that.layerId);
	}
	
	@Override
	public int hashCode() {
		return ObjectUtils.hashCodeOf(this.site) +
				ObjectUtils.hashCodeOf(this.status) +
				ObjectUtils.hashCodeOf(this.location) +
				ObjectUtils.hashCodeOf(this.range) +
				ObjectUtils.hashCodeOf(this.layerId);
	}

}
