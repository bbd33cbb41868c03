package com.belronor.android.framework.radar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.belronor.android.framework.R;
import com.belronor.android.framework.map.MapLayer;
import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.map.settings.DebugLog;
import com.belronor.android.framework.map.settings.layers.DistanceUnit;
import com.belronor.android.framework.map.settings.layers.SweepArmLength;
import com.belronor.android.framework.map.settings.layers.SweepArmSpeed;
import com.belronor.android.framework.utils.GeoUtils;
import com.belronor.android.framework.utils.ObjectUtils;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SmartRadarManager implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {

	/**
	 * Radar id whose layer is locked in when no online radar is made active.
	 */
	public static String targetRadarId = "0794";

	/**
	 * If not 0, the range used for the target bounds around a radar.
	 */
	public static int highlightRange = 0;

	/**
	 * Factor applied to the radar range for the visible bounds of a radar.
	 * 0 disables it.
	 */
	public static double rangeScale = 0;

	/**
	 * Whether the visible span exceeded maxSpanKm when last computed.
	 */
	private boolean spanExceeded = true;

	/**
	 * Distance in km between the corners of the visible region above
	 * which the span counts as exceeded.
	 */
	public static double maxSpanKm = 20;

	/**
	 * Try not to show overlapping radars that are offline.
	 */
	public static boolean hideOtherRadars = false;

	/**
	 * Override the default radar status icons with custom ones.
	 */
	public static int onIconRes = R.drawable.radar_on;
	public static int offIconRes = R.drawable.radar_off;
	public static int activeIconRes = R.drawable.radar_active;

	/**
	 * If true, draws radar bounds polygons, logs marker changes and
	 * simulates moving radars.
	 */
	public static boolean debugEnabled = false;

	private BitmapDescriptor onIcon;
	private BitmapDescriptor offIcon;
	private BitmapDescriptor activeIcon;
	private RadarListener listener;
	private boolean started = false;

	public interface RadarListener {
		public void onRadarsChanged(Collection<RadarStatus> radars);

		/**
		 * Return true to cancel the default style handling.
		 */
		public boolean interceptMarkerUpdate(Marker marker, RadarStatus r, boolean spanExceeded, boolean isOnTop);

		/**
		 * Return true to keep the previously computed span state.
		 */
		public boolean shouldRefresh(SmartRadarManager radarManager, GoogleMap gMap);
	}

	/**
	 * For handling broadcasts of RadarStatusManager updates.
	 */
	private final RadarStatusReceiver statusReceiver = new RadarStatusReceiver();
	private final Context context;
	private final WeakReference<WSIMapView> mapView;
	private final WeakReference<RadarStatusManager> statusManagerRef;
	private Map<String, RadarStatus> radars;

	/**
	 * Stops listening for events and removes the markers.
	 */
	public void stop() {
		started = false;
		DebugLog.debug("SmartRadarManager", String.format("stop Thread=%d", Thread.currentThread().getId()));

		LocalBroadcastManager broadcastMgr = LocalBroadcastManager.getInstance(context);
		broadcastMgr.unregisterReceiver(statusReceiver);

		// Markers and the camera listener are touched only when the map is ready.
		if (getMapView().isMapReady()) {
			clearMarkers();
			getMapView().getWSIMap().setOnCameraIdleListener(null);
		}
		if (statusReceiver != null) {
			statusReceiver.stopOrbit();
		}
	}

	/**
	 * Starts or stops the manager.
	 *
	 * @param active true to start, false to stop
	 */
	public void setActive(boolean active) {
		if (active) {
			if (!started) {
				start();
			}
		} else {
			stop();
		}
	}

	public SmartRadarManager(WSIMapView mapView) throws NullPointerException {
		this.context = mapView.getContext();
		this.mapView = new WeakReference<>(mapView);

		RadarStatusManager statusManager = mapView.getRadarStatusManager();
		if (statusManager == null) {
			// A status manager is required; the map view must have radar ids set first.
			throw new NullPointerException("Radar Status Manager not available, see WSIMapView.setRadarIds(Set)");
		}
		this.statusManagerRef = new WeakReference<>(statusManager);
		this.radars = statusManagerRef.get().getRadarStatuses();
		started = false;
	}

	/**
	 * Start listening for events.
	 */
	public void start() {
		if (!started) {
			DebugLog.debug("SmartRadarManager", String.format("start Thread=%d", Thread.currentThread().getId()));

			// Icons are created once per instance, so changing the static icon resource ids after
			// the first start has no effect here.
			if (onIcon == null) {
				onIcon = BitmapDescriptorFactory.fromResource(onIconRes);
				offIcon = BitmapDescriptorFactory.fromResource(offIconRes);
				activeIcon = BitmapDescriptorFactory.fromResource(activeIconRes);
			}

			this.radars = statusManagerRef.get().getRadarStatuses();

			LocalBroadcastManager broadcastMgr = LocalBroadcastManager.getInstance(context);
			broadcastMgr.registerReceiver(statusReceiver, new IntentFilter("radarStatus"));
			started = true;
			// attach() runs after started is set, because updateMarkers and onCameraIdle do
			// nothing until then.
			attach();
			if (statusReceiver != null) {
				statusReceiver.startOrbit();
			}
		}
	}

	/**
	 * Registers for camera events and brings the markers and the active layer up to date.
	 */
	public void attach() {
		if (getMapView().isMapReady()) {
			getMapView().getWSIMap().setOnCameraIdleListener(this);
			updateMarkers();
			// Markers exist before the closest radar is chosen. updateForLayer may then stop the
			// manager again if the active layer neither contains the target radar nor has Smart
			// Radar enabled.
			onCameraIdle();
			updateForLayer(getMapView().getWSIMap().getActiveLayer());
		}
	}

	/**
	 * Starts the manager if the layer contains the target radar or is flagged for it, else stops it.
	 *
	 * @param mapLayer the layer shown on the map
	 */
	public void updateForLayer(MapLayer mapLayer) {
		boolean enabled = mapLayer.getSettings().isSweepingRadar();
		setActive(containsTargetRadar(mapLayer) || enabled);
	}

	/**
	 * Shows the marker's info window for a second.
	 *
	 * @param marker the marker, may be null
	 */
	public void showInfoWindowBriefly(final Marker marker) {
		if (marker != null) {
			marker.showInfoWindow();
			// Hides after 1000 ms even if the window was reopened in the meantime.
			getMapView().postDelayed(new Runnable() {
				@Override
				public void run() {
					marker.hideInfoWindow();
				}
			}, 1000);
		}
	}

	/**
	 * Activates the layer of the closest online radar matching the view.
	 */
	@Override
	public void onCameraIdle() {
		if (getMapView().isMapReady() && started) {
			DebugLog.debug("SmartRadarManager", "cameraIde");

			Projection proj = getMapView().getGoogleMap().getProjection();
			VisibleRegion vr = proj.getVisibleRegion();

			double minDistance = Double.MAX_VALUE;
			RadarStatus closest = null;
			// This locks the map instance held at this moment; start() and onReceive() replace the
			// radars reference.
			synchronized (radars) {
				for (RadarStatus r : radars.values()) {
					if (r.isOnline()) {
						double distanceKm = getDistanceKm(r, vr.latLngBounds);
						if (distanceKm < minDistance) {
							closest = r;
							minDistance = distanceKm;
						}
					}
				}
			}

			// Still Double.MAX_VALUE means no online radar matched the view, so the layer
			// containing targetRadarId is locked in.
			if (minDistance != Double.MAX_VALUE) {
				if (setActiveRadarLayer(closest, false) != null) {
					// Markers are keyed by layer id, the same key as the radars map.
					Marker marker = markers.get(closest.layerId);
					showInfoWindowBriefly(marker);
				}
			} else if (setActiveRadarLayer(null, false) != null) {
			}

			updateMarkers();
		}
	}

	/**
	 * Used to handle clicks on radar markers.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		boolean handled = false;
		if (started) {
			GoogleMap map = getMapView().getGoogleMap();

			Projection projection = map.getProjection();
			Point markerPoint = projection.toScreenLocation(marker.getPosition());
			LatLng center = projection.fromScreenLocation(markerPoint);

			RadarStatus status = getRadarForMarker(marker);
			if (status != null) {
				// A radar with zero range, or one that is offline, only recenters on the marker at
				// the current zoom instead of zooming to its bounds.
				if (status.range * 1000 != 0 && status.isOnline()) {
					VisibleRegion vr = map.getProjection().getVisibleRegion();
					// The range asked for is 10 less than highlightRange; with the default 0 it is
					// -10.
					LatLngBounds bounds = status.getBounds(true, highlightRange - 10);
					double mapWidth = getMapView().getWidth();
					double mapHeight = getMapView().getHeight();
					// The factor is width over height, which scaleBounds inverts when above 1.
					// Portrait 1080x1920 and landscape 1920x1080 both give 0.5625, so the bounds
					// always shrink around their center.
					bounds = scaleBounds(bounds, mapWidth / mapHeight);
					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 0);
					getMapView().getWSIMap().animateCamera(cameraUpdate, 200, null);
					MapLayer activeLayer = setActiveRadarLayer(status, false);
					if (activeLayer != null) {
						showInfoWindowBriefly(marker);
						updateMarkers();
					}
				} else {
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(center, map.getCameraPosition().zoom));
				}
				handled = true;
			}
		}
		return handled;
	}


	/**
	 * Distance in km from the radar to the center of the view, or Double.MAX_VALUE
	 * if the view does not match the radar's bounds.
	 */
	private double getDistanceKm(RadarStatus status, LatLngBounds vr) {
		// The visible bounds use the radar range times rangeScale, rounded; for example, range 230
		// and scale 0.5 give 115. With rangeScale 0 these bounds are computed but not used for
		// matching.
		LatLngBounds visible = status.getBounds(false, (int) Math.round(status.range * rangeScale));
		LatLngBounds targetRange = status.getBounds(true, highlightRange);
		boolean match;
		if (rangeScale != 0) {
			// A radar matches only if no corner of its target range lies inside the view and the
			// view holds all four corners of the radar's visible bounds. boundsOverlap tests only
			// the corners of its second argument.
			match = !boundsOverlap(vr, targetRange) && containsAllCorners(vr, visible);
		} else {
			// Without rangeScale, the view must lie wholly inside the target range while no target
			// range corner falls inside the view.
			match = !boundsOverlap(vr, targetRange) && containsAllCorners(targetRange, vr);
		}
		double distance = Double.MAX_VALUE;
		if (match) {
			float[] dist = new float[1];
			// distanceBetween reports metres, so 12,345 m becomes 12.345 km.
			Location.distanceBetween(status.location.latitude, status.location.longitude, vr.getCenter().latitude, vr.getCenter().longitude, dist);
			distance = dist[0] / 1000.0;
		}
		return distance;
	}

	/**
	 * Scales a bounds around its center; factors above 1 are inverted first.
	 *
	 * @param bounds the original bounds
	 * @param factor scale multiplier
	 * @return the new bounds with the same center
	 */
	private LatLngBounds scaleBounds(LatLngBounds bounds, double factor) {
		// The result never grows: a factor of 2 becomes 0.5, and each half-span from the center is
		// multiplied by it.
		if (factor > 1) {
			factor = 1 / factor;
		}
		LatLng center = bounds.getCenter();
		double latitudeDelta = (bounds.northeast.latitude - center.latitude) * factor;
		double longitudeDelta = (bounds.northeast.longitude - center.longitude) * factor;
		LatLng northeast = new LatLng(center.latitude + latitudeDelta, center.longitude + longitudeDelta);
		LatLng southwest = new LatLng(center.latitude - latitudeDelta, center.longitude - longitudeDelta);
		LatLngBounds newBounds = new LatLngBounds.Builder().include(northeast).include(southwest).build();
		return newBounds;
	}

	private static boolean boundsOverlap(LatLngBounds bounds1, LatLngBounds bounds2) {
		LatLng northwest1 = new LatLng(bounds2.northeast.latitude, bounds2.southwest.longitude);
		LatLng southeast1 = new LatLng(bounds2.southwest.latitude, bounds2.northeast.longitude);
		return bounds1.contains(bounds2.northeast) || bounds1.contains(bounds2.southwest)
				|| bounds1.contains(northwest1) || bounds1.contains(southeast1);
	}

	private static boolean containsAllCorners(LatLngBounds bounds1, LatLngBounds bounds2) {
		LatLng northwest1 = new LatLng(bounds2.northeast.latitude, bounds2.southwest.longitude);
		LatLng southeast1 = new LatLng(bounds2.southwest.latitude, bounds2.northeast.longitude);
		return bounds1.contains(bounds2.northeast) && bounds1.contains(bounds2.southwest)
				&& bounds1.contains(northwest1) && bounds1.contains(southeast1);
	}

	private static int roundToInt(double d) {
		return (int) Math.round(d);
	}

	private void drawBoundsPolygon(GoogleMap gMap, LatLngBounds bounds, int color) {
		LatLng northwest = new LatLng(bounds.northeast.latitude, bounds.southwest.longitude);
		LatLng southeast = new LatLng(bounds.southwest.latitude, bounds.northeast.longitude);
		// The outline ends at northwest again to close the ring.
		gMap.addPolygon(new PolygonOptions()
				.add(northwest, bounds.northeast, southeast, bounds.southwest, northwest)
				.strokeColor(color));
	}

	/**
	 * Switches to the layer of the given online radar, otherwise locks into
	 * the layer that contains the target radar.
	 *
	 * @param closest the radar to show, or null
	 * @param force   switch even if the radar's layer is already active
	 * @return the layer set for the radar, the locked layer when no radar was given, or null
	 */
	private MapLayer setActiveRadarLayer(RadarStatus closest, boolean force) {
		MapLayer currentLayer = getMapView().getWSIMap().getActiveLayer();

		// Switch to the layer of the given radar
		if (closest != null && closest.isOnline()) {
			DebugLog.debug("SmartRadarManager", "setActiveRadarLayer " + closest.site);
			// Unless forced, an already active radar layer returns null. refreshRadars forces the
			// switch so changed range or location are applied again.
			if (!force && currentLayer.getLayerId().equals(closest.layerId)) {
				return null;
			} else {
				RadarLayerConfig radarConfig = statusManagerRef.get().getLayerConfigs().get(closest.layerId);
				SweepArmLength sweepLength = new SweepArmLength(DistanceUnit.KILOMETERS, closest.range);
				SweepArmSpeed rotateSpeed = radarConfig.sweepArmSpeed;
				float opacity = radarConfig.opacity;
				LatLng radarLatLng = closest.location;
				currentLayer = getMapView().addRadarLayer(closest.layerId, radarConfig.label, radarLatLng, sweepLength, rotateSpeed, opacity);
				if (currentLayer != null) {
					return currentLayer;
				} else {
					DebugLog.error("SmartRadarManager", "Failed to set active radar layer " + closest.site);
				}
			}
		}

		// Otherwise lock into the layer that contains the target radar
		MapLayer lockLayer = null;
		List<MapLayer> mapLayers = getMapView().getWSIMap().getLayers();
		if (mapLayers == null || mapLayers.size() == 0) {
			return null;
		}
		for (MapLayer mapLayer : mapLayers) {
			// The first layer whose radar ids include targetRadarId is locked in.
			if (!TextUtils.isEmpty(targetRadarId)) {
				if (mapLayer.getRadarIds() != null) {
					for (String radarIds : mapLayer.getRadarIds().values()) {
						if (ObjectUtils.areEqual(targetRadarId, radarIds)) {
							lockLayer = mapLayer;
							break;
						}
					}
					if (lockLayer != null) {
						break;
					}
				}
			} else if (containsTargetRadar(mapLayer)) {
				lockLayer = mapLayer;
				break;
			}
		}
		if (lockLayer != null) {
			// Reference comparison; the active layer is set only when it differs.
			if (currentLayer != lockLayer) {
				getMapView().getWSIMap().setActiveLayer(lockLayer);
			}
			// When a radar was given but could not be shown, the lock layer is still activated,
			// but null is returned. Callers then skip the info window and restyle.
			return closest != null ? null : lockLayer;
		}

		// No matching layer
		return null;
	}

	public boolean containsTargetRadar(MapLayer mapLayer) {
		if (mapLayer != null && mapLayer.getRadarIds() != null) {
			for (String radarId : mapLayer.getRadarIds().values()) {
				if (ObjectUtils.areEqual(targetRadarId, radarId)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Updates the active layer's opacity, by that layer's own radar config, and the icon, alpha
	 * and anchor of a radar marker.
	 *
	 * @param marker       the marker to style
	 * @param status       the status of the radar at this marker
	 * @param spanExceeded true if the visible span exceeds maxSpanKm
	 * @param activeLayer  the layer shown on the map
	 */
	public void updateMarkerStyle(Marker marker, RadarStatus status, boolean spanExceeded, MapLayer activeLayer) {
		updateLayerOpacity(spanExceeded, activeLayer.getLayerId(), activeLayer);

		boolean isOnTop = false;
		// Only the online radar whose layer is active is drawn with the active icon.
		if (activeLayer.getLayerId().equals(status.layerId) && status.isOnline()) {
			isOnTop = true;
		}

		// Try the custom rendering update
		if (listener != null && listener.interceptMarkerUpdate(marker, status, spanExceeded, isOnTop)) {
			return;
		}

		BitmapDescriptor icon;
		if (!status.isOnline()) {
			icon = offIcon;
		} else if (isOnTop) {
			icon = activeIcon;
		} else {
			icon = onIcon;
		}
		marker.setIcon(icon);

		float minAlpha = 0.01f;
		// Below maxSpanKm, markers stay on the map but are nearly transparent at 0.01.
		float alpha = spanExceeded ? 1 : minAlpha;
		marker.setAlpha(alpha);
		// Anchored at bottom center so the icon's tip sits on the radar location.
		marker.setAnchor(0.5f, 1);
	}

	/**
	 * Checks whether the distance between the corners of the visible region
	 * is larger than maxSpanKm.
	 *
	 * @param gMap the map
	 * @return true if the camera span is too big
	 */
	public boolean isSpanExceeded(GoogleMap gMap) {
		// When the listener asks to keep state, the cached value is returned; it starts as true
		// before any computation.
		if (listener != null && listener.shouldRefresh(this, getMapView().getGoogleMap())) {
			return spanExceeded;
		}

		VisibleRegion region = gMap.getProjection().getVisibleRegion();
		// Span is the diagonal from the northeast to the southwest corner; a 35 km diagonal with
		// maxSpanKm 20 counts as exceeded.
		spanExceeded = GeoUtils.distanceKm(region.latLngBounds.northeast, region.latLngBounds.southwest) > maxSpanKm;
		return spanExceeded;
	}

	public void updateLayerOpacity(boolean spanExceeded, String layerId, MapLayer activeLayer) {
		RadarLayerConfig radarConfig = statusManagerRef.get().getLayerConfigs().get(layerId);
		if (radarConfig != null) {
			// Update the layer opacity if needed
			float newOpacity = spanExceeded ? radarConfig.opacity : 1;
			if (activeLayer.getSettings().getOpacity() != newOpacity) {
				activeLayer.getSettings().setOpacity(newOpacity);
				getMapView().getWSIMapController().refreshLayers();
			}
		}
	}

	/**
	 * For handling broadcasts of RadarStatusManager updates.
	 */
	private class RadarStatusReceiver extends BroadcastReceiver {

		Thread orbitThread;
		OrbitTask orbitTask;
		LatLng orbitCenter;
		int orbitAngle = 0;

		public void startOrbit() {
			if (orbitTask != null && orbitCenter != null) {
				orbitTask.start();
			}
		}

		public void stopOrbit() {
			if (orbitTask != null) {
				orbitTask.stop();
			}
		}

		/**
		 * Test task that moves a radar in a circle around its start location
		 * and changes the range of another one.
		 */
		class OrbitTask implements Runnable {

			public void start() {
				// Any earlier orbit thread is interrupted before a new one replaces it.
				stop();
				orbitThread = new Thread(this);
				orbitThread.start();
			}

			public void stop() {
				if (orbitThread != null) {
					orbitThread.interrupt();
				}
			}

			@Override
			public void run() {
				while (!orbitThread.isInterrupted()) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						break;
					}
					boolean update = false;
					RadarStatus fw = radars.get("0856");
					if (fw != null) {
						// The angle advances 30 degrees every 5 seconds, completing a loop in 60
						// seconds. The radar goes offline at 0 and 180 degrees.
						orbitAngle = (orbitAngle + 30) % 360;
						double radians = Math.toRadians(orbitAngle);
						double lng = Math.cos(radians);
						double lat = Math.sin(radians);
						// The radar circles its start point with a radius of one degree in
						// latitude and longitude.
						fw.location = new LatLng(orbitCenter.latitude + lat, orbitCenter.longitude + lng);
						fw.status = (orbitAngle == 0 || orbitAngle == 180) ? "offline" : "online";
						update = true;
					}
					RadarStatus frh = radars.get("0854");
					if (frh != null) {
						frh.status = "online";
						// The range cycles from 100 to 430.
						frh.range = 100 + orbitAngle;
						update = true;
					}
					if (update) {
						// Marker and layer changes are posted to the map view's thread rather than
						// made on the orbit thread.
						getMapView().post(new Runnable() {
							@Override
							public void run() {
								refreshRadars(true);
							}
						});
					}
				}
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String status = intent.getStringExtra("radarStatus");
			// Only "radarStatusChanged" forces a layer refresh; other statuses refresh only if
			// markers were added or removed.
			boolean layerDataTouched = "radarStatusChanged".equals(status);
			radars = statusManagerRef.get().getRadarStatuses();
			DebugLog.debug("LocalReceiver", status + " RadarStatus radars=" + radars.size());
			// Fake orbiting for testing.
			maybeStartOrbit();
			refreshRadars(layerDataTouched);
		}

		/**
		 * Try and start orbiting as long as we have the dependent radar.
		 */
		void maybeStartOrbit() {
			// orbitTask is assigned even when no center is found, so later broadcasts do not
			// retry. startOrbit also requires a center.
			if (debugEnabled && radars != null && radars.size() > 1 && orbitTask == null) {
				orbitTask = new OrbitTask();
				orbitCenter = radars.containsKey("0856") ? radars.get("0856").location : null;
				if (orbitCenter != null) {
					orbitTask.start();
				}
			}
		}
	}

	private void refreshRadars(boolean layerDataTouched) {
		// updateMarkers() must stay first in this condition. Put after layerDataTouched, it would
		// be skipped whenever the broadcast already marks the layer data as changed.
		if (updateMarkers() || layerDataTouched) {
			String activeLayerId = getMapView().getWSIMap().getActiveLayer().getLayerId();
			// The radars map is keyed by layer id. A non-radar active layer yields null, which
			// falls through to the target radar lock.
			setActiveRadarLayer(radars.get(activeLayerId), true);
			onCameraIdle();
			if (listener != null) {
				listener.onRadarsChanged(radars.values());
			}
		}
	}

	private final Map<String, Marker> markers = new HashMap<>();

	private void clearMarkers() {
		synchronized (radars) {
			for (Marker marker : markers.values()) {
				marker.remove();
			}
			markers.clear();
		}
	}

	/**
	 * Adds, moves and restyles the radar markers and removes the ones whose
	 * radar is gone.
	 *
	 * Returns true if any marker was added or removed.
	 */
	private boolean updateMarkers() {
		boolean changed = false;
		if (getMapView().isMapReady() && started) {
			GoogleMap map = getMapView().getGoogleMap();
			MapLayer activeLayer = getMapView().getWSIMap().getActiveLayer();
			boolean isSpanExceeded = isSpanExceeded(map);

			synchronized (radars) {

				// Debug bounds polygons are drawn only while the marker map is empty, so they are
				// not redrawn on every update.
				boolean firstMarkerUpdate = markers.size() == 0 && debugEnabled;
				for (RadarStatus r : radars.values()) {
					// Keyed on layer id so new markers are added when the layerid changes
					String layerId = r.layerId;
					LatLng latLng = r.location;
					Marker marker = markers.get(layerId);
					boolean update = marker == null;
					if (marker != null) {
						// zIndex 2 is given only to online markers, so it serves as the marker's
						// stored online state.
						boolean visible = marker.getZIndex() == 2;
						double distance = GeoUtils.distanceKm(marker.getPosition(), latLng);
						// The marker is recreated when the radar moved more than 1 km or its
						// online state flipped.
						update = distance > 1 || visible != r.isOnline();
						if (update && debugEnabled) {
							if (distance > 1) {
								DebugLog.debug("SmartRadarManager", String.format("Moved from %f,%f to %f,%f", marker.getPosition().latitude, marker.getPosition().longitude, r.location.latitude, r.location.longitude));
							}
							if (visible != r.isOnline()) {
								DebugLog.debug("SmartRadarManager", String.format("Changed from %b to %b", visible, r.isOnline()));
							}
						}
					}
					if (update) {
						if (marker != null) {
							// Recreated rather than edited so the title, snippet and zIndex
							// reflect the current radar data.
							marker.remove();
							markers.remove(layerId);
						}
						RadarLayerConfig radarConfig = statusManagerRef.get().getLayerConfigs().get(r.layerId);
						marker = map.addMarker(new MarkerOptions()
								.title(radarConfig != null ? radarConfig.label : r.site)
								.snippet(String.format("Range %d km\nLast update:\n%s", r.range, r.lastUpdated))
								.position(latLng)
								.zIndex(r.isOnline() ? 2 : 1));
						// The tag holds the layer id that getRadarForMarker looks up on click.
						marker.setTag(r.layerId);
						markers.put(layerId, marker);
						changed = true;
						// Hide any grey radars
						if (hideOtherRadars && !r.isOnline()) {
							for (RadarStatus r2 : radars.values()) {
								// An offline marker is hidden if any other radar, online or not,
								// lies within 100 km.
								if (!r2.equals(r) && GeoUtils.distanceKm(r2.location, latLng) < 100) {
									marker.setVisible(false);
								}
							}
						}
						if (firstMarkerUpdate && r.isOnline()) {
							// Draw the radar's bounds
							if (rangeScale != 0) {
								LatLngBounds visible = r.getBounds(false, roundToInt(r.range * rangeScale));
								drawBoundsPolygon(map, visible, Color.BLUE);
							}
							LatLngBounds full = r.getBounds(true, 0);
							drawBoundsPolygon(map, full, Color.RED);
							if (highlightRange != 0) {
								LatLngBounds targetRange = r.getBounds(true, highlightRange);
								drawBoundsPolygon(map, targetRange, Color.GREEN);
							}
						}
					}
					if (marker != null) {
						updateMarkerStyle(marker, r, isSpanExceeded, activeLayer);
					}
				}
				// Remove the old markers
				Set<String> layerIds = new HashSet<>(markers.keySet());
				for (String layerId : layerIds) {
					if (!radars.containsKey(layerId)) {
						markers.get(layerId).remove();
						markers.remove(layerId);
						changed = true;
					}
				}
			}
			map.setOnMarkerClickListener(this);
		}
		DebugLog.debug("SmartRadarManager", "updateMarkers changed=" + changed);
		return changed;
	}

	/**
	 * Get the radar status for a marker id
	 *
	 * @param marker
	 * @return the status or null
	 */
	private RadarStatus getRadarForMarker(Marker marker) {
		String layerId = (String) marker.getTag();
		synchronized (radars) {
			return radars.get(layerId);
		}
	}

	private WSIMapView getMapView() {
		return mapView.get();
	}
}
