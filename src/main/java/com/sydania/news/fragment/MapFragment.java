/*
 * Hosts a map view that shows either a traffic or a radar map, driven by a shared MapConfig, and
 * forwards every fragment lifecycle call to it. onActivityCreated builds the map from the app
 * config's weather block, or closes the host activity when that block or its ids are absent.
 * Callers then use showTraffic/showRadar or the apply and reapply variants: these store config,
 * center and radius, and while the map is still loading they park the request in pending flags
 * that onMapReady replays. Once the map is ready, each apply step centers the camera, activates
 * the configured layer and legend, shows or hides overlays, re-centers center-based overlays and
 * sets the map type. The settings dialog edits the same config object in place when it is
 * dismissed, and camera moves keep overwriting the shared center field.
 */
package com.sydania.news.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydania.news.App;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.location.LocationHelper;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.model.config.conditions.MapConfig;
import com.sydania.news.model.config.conditions.WeatherBlock;
import com.sydania.news.widget.CustomDialog;
import com.sydania.news.widget.CustomTextView;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.sydania.news.R;
import com.belronor.android.framework.map.GeodataEntry;
import com.belronor.android.framework.map.LayerStyleOption;
import com.belronor.android.framework.map.MapAnimationMode;
import com.belronor.android.framework.map.MapDelegate;
import com.belronor.android.framework.map.MapLayer;
import com.belronor.android.framework.map.MapTypeOption;
import com.belronor.android.framework.map.MapUiSettings;
import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.map.overlay.geodata.OverlayEventDataWrapper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements OnMapReadyCallback so that onMapReady, registered in onActivityCreated, can replay
 * requests that arrived while the map was loading.
 */
public final class MapFragment extends Fragment implements OnMapReadyCallback {

	private static final String TAG = MapFragment.class.getSimpleName();

	/**
	 * The mode of the last apply call. It decides whether the settings dialog lists traffic or
	 * radar entries and which analytics screen name is reported.
	 */
	private static final int MODE_TRAFFIC = 1;
	private static final int MODE_RADAR = 2;

	/**
	 * Stays null when the weather block lacks ids, when Play services are unavailable, and after
	 * onDestroyView, so each lifecycle forwarder checks it first.
	 */
	private WSIMapView mapView;

	private RelativeLayout container;
	/**
	 * The same object the caller passed in; the settings dialog writes its layer, overlays and map
	 * type straight back into it.
	 */
	private MapConfig config;
	private int mode;

	private ImageView legendImage;
	private TextView timestampView;
	private FloatingActionButton layersButton;
	private FloatingActionButton myLocationButton;

	private AppConfig appConfig;

	/**
	 * Overwritten by every camera move and by a my-location result, so a reapply call centers on
	 * the latest camera target rather than the original location.
	 */
	private LatLng center;
	/**
	 * Radius in meters that computeZoomLevel fits into the map width; a my-location tap sets it to
	 * 5000.
	 */
	private double radius;

	private Drawable locationIcon;
	private Drawable centeredIcon;
	/**
	 * Three states drive the my-location icon: null is idle, true is set when the animation to the
	 * user finishes, and false after the next camera move; the move after that resets it to null
	 * and restores the plain icon.
	 */
	private Boolean followPending = null;
	/**
	 * Set only just before a location-driven animation, so the camera callbacks change icon state
	 * for those animations and leave other moves alone.
	 */
	private boolean locationRequested = false;
	/**
	 * Set by each apply call and read by updateLegend before it replaces the legend image.
	 */
	private boolean configChanged = false;
	/**
	 * When true, the radar map is shown non-interactive, without location, layers or timestamp
	 * controls.
	 */
	private boolean timestampHidden = false;

	/**
	 * True only between mapView.onCreate and onMapReady; apply calls made in that window are
	 * parked instead of run.
	 */
	private boolean mapLoading = false;
	private boolean pendingTrafficShow = false;
	private boolean pendingRadarShow = false;
	/**
	 * Set by centerCamera when the map is not ready yet, and checked by onMapReady.
	 */
	private boolean pendingCenter = false;


	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The map view is not in this layout; onActivityCreated inserts it at index 0 of the
		// container, so it is drawn behind the legend, timestamp and buttons.
		View root = inflater.inflate(R.layout.frn_fragment_map, container, false);

		this.container = (RelativeLayout) root.findViewById(R.id.container_layout);
		this.legendImage = (ImageView) root.findViewById(R.id.frn_image_legend);
		this.timestampView = (TextView) root.findViewById(R.id.frn_timestamp);
		this.layersButton = (FloatingActionButton) root.findViewById(R.id.frn_button_layers);
		this.myLocationButton = (FloatingActionButton) root.findViewById(R.id.frn_button_my_location);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Builds a plain icon and a centered icon; the second is made from the first's constant
		// state and mutated so its own color filter does not recolor locationIcon.
		Drawable icon = getResources().getDrawable(R.drawable.frn_ic_gps_fixed);
		icon.setColorFilter(getResources().getColor(R.color.frn_my_location_button), PorterDuff.Mode.SRC_ATOP);
		locationIcon = icon;
		icon = locationIcon.getConstantState().newDrawable().mutate();
		icon.setColorFilter(getResources().getColor(R.color.frn_my_location_button_centered), PorterDuff.Mode.SRC_ATOP);
		centeredIcon = icon;

		appConfig = AppConfigManager.getInstance().getConfig();
		WeatherBlock weatherBlock = appConfig.getWsiConditionsProvider();

		// Without a weather block no map can be built, so the host activity is closed and the
		// return keeps mapView null.
		if (weatherBlock == null) {
			Toast.makeText(getActivity(), R.string.frn_toast_wsi_map_not_configured, Toast.LENGTH_SHORT).show();
			getActivity().finish();
			return;
		}

		// Index 0 puts the map under the overlay widgets inflated from the layout.
		mapView = new WSIMapView(getContext(), weatherBlock.mapSettings);
		container.addView(mapView, 0);

		String memberId = weatherBlock.memberId;
		String mapId = weatherBlock.mapId;

		// Cleared before the try block so that the failure and unconfigured paths leave no request
		// waiting for a map that will never load.
		mapLoading = false;

		// Both ids are required; if either is empty the activity is closed, as when the weather
		// block is missing.
		if (!TextUtils.isEmpty(memberId) && !TextUtils.isEmpty(mapId)) {
			try {
				mapView.setMemberIdAndMapId(memberId, mapId);
				// Waits for the first layout with a non-zero size, because computeZoomLevel uses
				// the view width: at width 0 the loop never runs and zoom stays 1. The listener
				// removes itself only after a pass that was not skipped.
				mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (isHidden() || mapView.getHeight() <= 0 || mapView.getWidth() <= 0)
							return;

						if (center != null)
							centerCamera();
						mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});

				// The callback and the loading flag are set before onCreate so any apply call made
				// before onMapReady is parked and replayed.
				mapView.setOnMapReadyCallback(this);
				mapLoading = true;
				mapView.onCreate(savedInstanceState);
			} catch (GooglePlayServicesNotAvailableException e) {
				Log.e(TAG, "Init map failed. Google play service is not available", e);
				showPlayServicesError(e.errorCode);
				mapView = null;
			}
		}
		else {
			mapView = null;
			Toast.makeText(getActivity(), R.string.frn_toast_wsi_map_not_configured, Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mapView != null)
			mapView.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mapView != null)
			mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The radar loop is stopped on pause, which also drops the timestamp delegate and resets
		// the label to now.
		if (mapView != null) {
			mapView.onPause();
			stopLoop();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mapView != null)
			mapView.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapView != null)
			mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mapView != null) {
			// The delegate is cleared before destroying the view so the TimestampListener stops
			// writing into timestampView.
			mapView.setDelegate(null);
			mapView.onDestroy();
			mapView = null;
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapView != null)
			mapView.onLowMemory();
	}

	/**
	 * Reuses the stored config, center and radius; center may have changed since the first call
	 * through camera moves or a my-location result.
	 */
	public void reapplyTraffic() {
		applyTraffic(config, center, radius);
	}

	/**
	 * Uses the location's altitude as the radius in meters for the zoom computation.
	 */
	public void showTraffic(MapConfig config, ConditionsLocation loc) {
		applyTraffic(config, loc.centerPoint, loc.altitude);
	}

	/**
	 * State is stored before the null and readiness checks, so a parked request or a later reapply
	 * sees these values.
	 */
	public void applyTraffic(MapConfig config, LatLng center, double radius) {
		this.config = config;
		mode = MODE_TRAFFIC;
		configChanged = true;

		this.center = center;
		this.radius = radius;

		if (mapView == null)
			return;

		// If isMapReady() is false while the map is still loading, the request is parked and replayed in
		// onMapReady.
		if (!mapView.isMapReady() && mapLoading) {
			pendingRadarShow = false;
			pendingTrafficShow = true;
			return;
		}

		// Controls are wired first; centerCamera then defers itself through pendingCenter if the
		// map is still not ready, while the layer, overlay and map-type steps run on the loaded
		// map.
		enableMyLocation();
		setupLayersButton();

		centerCamera();
		updateLegend();
		updateOverlays();
		refreshOverlayCenters();
		updateMapType();

		// Clears the parked flag, including when this call comes from the replay in onMapReady.
		pendingTrafficShow = false;
	}

	public void reapplyRadar() {
		applyRadar(config, center, radius, timestampHidden);
	}

	public void showRadar(MapConfig config, ConditionsLocation loc, boolean timestampHidden) {
		applyRadar(config, loc.centerPoint, loc.altitude, timestampHidden);
	}

	/**
	 * Same flow as applyTraffic, with timestampHidden choosing between an interactive radar map
	 * and a static, locked one.
	 */
	public void applyRadar(MapConfig config, LatLng center, double radius, boolean timestampHidden) {
		this.config = config;
		mode = MODE_RADAR;
		configChanged = true;

		this.timestampHidden = timestampHidden;
		this.center = center;
		this.radius = radius;

		if (mapView == null)
			return;

		// Parking a radar request clears any parked traffic request, so only the most recent one
		// is replayed.
		if (!mapView.isMapReady() && mapLoading) {
			pendingTrafficShow = false;
			pendingRadarShow = true;
			return;
		}

		// A hidden timestamp turns off gestures, zoom controls, the map toolbar and the view
		// itself, and sets up none of the buttons.
		if (timestampHidden) {
			MapUiSettings settings = mapView.getWSIMap().getUiSettings();
			settings.setAllGesturesEnabled(false);
			settings.setZoomControlsEnabled(false);
			settings.setMapToolbarEnabled(false);
			mapView.setEnabled(false);
		} else {
			enableMyLocation();
			setupLayersButton();
			setupTimestampButton();
		}

		centerCamera();
		updateLegend();
		updateOverlays();
		refreshOverlayCenters();
		updateMapType();

		pendingRadarShow = false;
	}

	/**
	 * An error code of 0 is the Play services success code, so no dialog is shown for it.
	 * Dismissing the error dialog finishes the activity captured when it was built.
	 */
	private void showPlayServicesError(int errorCode) {
		if (errorCode != 0) {
			final Activity activity = getActivity();
			if (activity != null) {
				GoogleApiAvailability api = GoogleApiAvailability.getInstance();
				Dialog errorDialog = api.getErrorDialog(activity, errorCode, -1);
				errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						activity.finish();
					}
				});
				errorDialog.show();
			}
		}
	}

	/**
	 * Activates the first map layer whose name exactly matches config.layer; with no match, the
	 * active layer, legend and timestamp are left unchanged. A legend resource id of -1 hides the
	 * legend image.
	 */
	private void updateLegend() {
		String layerName = config.layer;
		List<MapLayer> layers = mapView.getWSIMap().getLayers();

		for (int i = 0, size = layers.size(); i < size; i++) {
			MapLayer layer = layers.get(i);
			String name = layer.getName();

			if (name.equals(layerName)) {
				mapView.getWSIMap().setActiveLayer(layer);

				if (configChanged) {
					int imageRes = layer.getLegendResId();
					if (imageRes != -1) {
						legendImage.setImageResource(imageRes);
						legendImage.setVisibility(View.VISIBLE);
					} else {
						legendImage.setImageDrawable(null);
						legendImage.setVisibility(View.GONE);
					}
				}

				// In interactive radar mode the timestamp control appears only for layers that
				// support looping animation.
				if (mode == MODE_RADAR && !timestampHidden) {
					boolean looping = layer.isAnimationModeSupported(MapAnimationMode.LOOPING);
					timestampView.setVisibility(looping ? View.VISIBLE : View.GONE);
				}
				break;
			}
		}
	}

	/**
	 * Each geodata entry is shown if its exact name is in config.overlays and hidden otherwise, so
	 * the list fully defines what is visible.
	 */
	private void updateOverlays() {
		List<String> overlayNames = config.overlays;
		List<GeodataEntry> overlays = mapView.getWSIMap().getGeodataEntries();

		for (int i = 0, size = overlays.size(); i < size; i++) {
			GeodataEntry overlay = overlays.get(i);
			String name = overlay.getName();

			if (overlayNames.contains(name))
				overlay.show();
			else
				overlay.hide();
		}
	}

	/**
	 * Converts the stored map type name with MapTypeOption.fromName and applies it to the map.
	 */
	private void updateMapType() {
		MapTypeOption mapType = MapTypeOption.fromName(config.mapType);
		mapView.getWSIMap().setMapType(mapType);
	}

	/**
	 * Moves each center-based overlay to the current center with a fixed 50.0 second argument; it
	 * runs on every camera move, so these overlays follow the camera.
	 */
	private void refreshOverlayCenters() {
		List<GeodataEntry> list = mapView.getWSIMap().getGeodataEntries();
		for (GeodataEntry overlay : list) {
			if (overlay.isCenterBased()) {
				overlay.setCenter(center, 50.0);
			}
		}
	}

	/**
	 * Before the map is ready it only records pendingCenter, which onMapReady checks; once ready
	 * it jumps without animation.
	 */
	private void centerCamera() {
		if (!mapView.isMapReady()) {
			pendingCenter = true;
			return;
		}

		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(center, computeZoomLevel());
		mapView.getWSIMap().moveCamera(update);
	}

	/**
	 * Animated version used for the my-location button. Its callback finishes the icon handshake:
	 * a completed animation arms followPending, and a cancelled one restores the plain icon at
	 * once.
	 */
	private void animateToCenter() {
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(center, computeZoomLevel());
		mapView.getWSIMap().animateCamera(update, new GoogleMap.CancelableCallback() {

			@Override
			public void onFinish() {
				if (locationRequested) {
					locationRequested = false;
					followPending = true;
				}
			}

			@Override
			public void onCancel() {
				if (locationRequested) {
					locationRequested = false;
					myLocationButton.setImageDrawable(locationIcon);
				}
			}
		});
	}

	/**
	 * Builds one flat row list: a header, layer rows, a header, overlay rows, a header and map
	 * type rows. The adapter, the click handler and the dismiss handler all share this list, so
	 * selections change in place.
	 */
	private void showSettingsDialog() {
		FrameLayout layout = (FrameLayout) View.inflate(getActivity(), R.layout.frn_view_map_settings, null);
		ListView listView = (ListView) layout.findViewById(android.R.id.list);

		final ArrayList<MapSetting> settings = new ArrayList<>();
		settings.add(new MapSetting(getString(R.string.frn_layers_uppercase), null, MapSetting.TYPE_HEADER, false));

		if (mode == MODE_TRAFFIC) {
			// Traffic layer titles and values come from two string arrays paired by index, so the
			// values array needs at least as many entries as the titles array.
			String[] layers = getResources().getStringArray(R.array.frn_layers);
			String[] values = getResources().getStringArray(R.array.frn_layer_values);

			for (int i = 0, size = layers.length; i < size; i++) {
				String title = layers[i];
				String value = values[i];
				boolean selected = value.equals(config.layer);

				settings.add(new MapSetting(title, value, MapSetting.TYPE_LAYER, selected));
			}
		} else {
			// Radar layers come from the map itself, skipping any whose name contains traffic in
			// any letter case.
			List<MapLayer> layers = mapView.getWSIMap().getLayers();
			for (MapLayer layer : layers) {
				String name = layer.getName();
				if (name.toLowerCase().contains("traffic"))
					continue;

				// A stored layer of "Radar" is matched against the layer named "Radar
				// (Precipitation)"; after dismissal config.layer then holds the longer name.
				String sel = config.layer;
				if (sel.equals("Radar"))
					sel = "Radar (Precipitation)";

				boolean selected = name.equals(sel);
				settings.add(new MapSetting(name, name, MapSetting.TYPE_LAYER, selected));
			}
		}

		settings.add(new MapSetting(getString(R.string.frn_overlays_uppercase), null, MapSetting.TYPE_HEADER, false));

		String[] names = getResources().getStringArray(
				mode == MODE_TRAFFIC ? R.array.frn_overlays_traffic : R.array.frn_overlays_radar);
		String[] values = getResources().getStringArray(
				mode == MODE_TRAFFIC ? R.array.frn_overlay_traffic_values : R.array.frn_overlay_radar_values);

		for (int i = 0, size = names.length; i < size; i++) {
			String title = names[i];
			String value = values[i];
			boolean selected = config.overlays.contains(value);

			settings.add(new MapSetting(title, value, MapSetting.TYPE_OVERLAY, selected));
		}

		settings.add(new MapSetting(getString(R.string.frn_map_type_uppercase), null, MapSetting.TYPE_HEADER, false));

		names = getResources().getStringArray(R.array.frn_map_types);
		values = getResources().getStringArray(R.array.frn_map_type_values);

		for (int i = 0, size = names.length; i < size; i++) {
			String title = names[i];
			String value = values[i];
			boolean selected = value.equals(config.mapType);

			settings.add(new MapSetting(title, value, MapSetting.TYPE_MAP_TYPE, selected));
		}

		final SettingsAdapter adapter = new SettingsAdapter(settings);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MapSetting setting = adapter.getSettingAt(position);
				switch (setting.type) {
					case MapSetting.TYPE_LAYER:
						int size = settings.size();
						for (int i = 0; i < size; i++) {
							MapSetting item = settings.get(i);
							if (item.type == MapSetting.TYPE_LAYER) {
								item.setSelected(item.equals(setting));
							}
						}

						if (mode == MODE_TRAFFIC) {
							AnalyticsTracker.trackUpdateMapSettings("map_traffic_settings",
									"layer", AnalyticsTracker.toSnakeCase(setting.title), setting.selected);
						} else {
							AnalyticsTracker.trackUpdateMapSettings("map_radar_settings",
									"layer", AnalyticsTracker.toSnakeCase(setting.title), setting.selected);
						}
						break;

					// Overlay rows are independent checkboxes, so any number may be selected.
					case MapSetting.TYPE_OVERLAY:
						setting.toggle();

						if (mode == MODE_TRAFFIC) {
							AnalyticsTracker.trackUpdateMapSettings("map_traffic_settings",
									"overlay", AnalyticsTracker.toSnakeCase(setting.title), setting.selected);
						} else {
							AnalyticsTracker.trackUpdateMapSettings("map_radar_settings",
									"overlay", AnalyticsTracker.toSnakeCase(setting.title), setting.selected);
						}
						break;

					// The clicked map type toggles and the others are cleared, leaving zero or one
					// selected; zero becomes "Normal" on dismiss.
					case MapSetting.TYPE_MAP_TYPE:
						size = settings.size();
						for (int i = 0; i < size; i++) {
							MapSetting item = settings.get(i);
							if (item.type == MapSetting.TYPE_MAP_TYPE) {
								if (item.equals(setting)) {
									setting.toggle();
								} else
									item.setSelected(false);
							}
						}

						if (mode == MODE_TRAFFIC) {
							// Map type titles are only lower-cased for analytics, while layer and
							// overlay titles are converted to snake case.
							AnalyticsTracker.trackUpdateMapSettings("map_traffic_settings",
									"map_type", StringUtils.lowerCase(setting.title), setting.selected);
						} else {
							AnalyticsTracker.trackUpdateMapSettings("map_radar_settings",
									"map_type", StringUtils.lowerCase(setting.title), setting.selected);
						}
						break;
				}
				adapter.notifyDataSetChanged();
			}
		});

		// On dismiss the selections are written back into the shared config: the overlay list is
		// replaced in row order and the map type falls back to "Normal". The legend, overlays and
		// map type are then reapplied, but not the camera.
		CustomDialog dialog = new CustomDialog(getActivity(), layout, new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				List<String> overlays = new ArrayList<>();
				boolean mapTypeChosen = false;

				for (MapSetting setting : settings) {
					switch (setting.type) {
						case MapSetting.TYPE_LAYER:
							if (setting.selected) {
								config.layer = setting.value;
							}
							break;
						case MapSetting.TYPE_OVERLAY:
							if (setting.selected)
								overlays.add(setting.value);
							break;
						case MapSetting.TYPE_MAP_TYPE:
							if (setting.selected) {
								config.mapType = setting.value;
								mapTypeChosen = true;
							}
							break;
					}
				}

				if (!mapTypeChosen)
					config.mapType = "Normal";

				config.overlays = overlays;

				updateLegend();
				updateOverlays();
				updateMapType();
				// Marks the shared config as modified after the user edits it.
				config.setModified(true);

				if (mode == MODE_TRAFFIC) {
					AnalyticsTracker.trackScreenDisappear("map_traffic_settings");
				} else {
					AnalyticsTracker.trackScreenDisappear("map_radar_settings");
				}
			}
		});
		dialog.show();

		// Pairs with the screen-disappear event sent from the dismiss handler.
		if (mode == MODE_TRAFFIC) {
			AnalyticsTracker.trackScreenAppear("map_traffic_settings");
		} else {
			AnalyticsTracker.trackScreenAppear("map_radar_settings");
		}
	}

	// Smallest zoom at which the map width in meters no longer exceeds the radius
	private int computeZoomLevel() {
		// Starts at 156542 meters per dp and halves it per level until width times meters fits the
		// radius. Example: 400 dp wide and radius 5000 gives 14 halvings, 400 × 9.55 ≈ 3822 ≤
		// 5000, so zoom 15. The width is truncated to whole dp.
		int zoom = 1;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		double widthDp = (int) (mapView.getWidth() / dm.density);

		double meters = 156542;
		while (widthDp * meters > radius) {
			meters = meters / 2.0d; zoom++;
		}
		return zoom;
	}

	/**
	 * Shows the button and enables the location layer if permission is already held. A tap
	 * requests a location; a null result does nothing, otherwise the center moves there, the
	 * radius becomes 5000 meters and the camera animates.
	 */
	private void enableMyLocation() {
		myLocationButton.setVisibility(View.VISIBLE);
		checkLocationPermission();

		myLocationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LocationHelper helper = LocationHelper.getInstance();
				helper.requestLocation(new LocationHelper.LocationResultListener() {

					@Override
					public void onLocationReady() {
						LocationHelper helper = LocationHelper.getInstance();
						Location location = helper.getLocation();

						if (location != null) {
							checkLocationPermission();
							center = new LatLng(location.getLatitude(), location.getLongitude());
							// The centered icon is shown only when the helper reports a location;
							// the plain icon comes back through the camera callbacks.
							if (helper.hasLocation())
								myLocationButton.setImageDrawable(centeredIcon);

							locationRequested = true;
							radius = 5000;

							animateToCenter();
						}
					}
				});
			}
		});
	}

	/**
	 * In radar mode the loop is stopped before the dialog opens, so the settings are edited on a
	 * static frame.
	 */
	private void setupLayersButton() {
		layersButton.setVisibility(View.VISIBLE);

		layersButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mode == MODE_TRAFFIC) {
					showSettingsDialog();
				} else {
					stopLoop();
					showSettingsDialog();
				}
			}
		});
	}

	/**
	 * The timestamp label works as a play/pause toggle that reads the map's current animation mode
	 * to decide.
	 */
	private void setupTimestampButton() {
		timestampView.setVisibility(View.VISIBLE);

		timestampView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mapView.getWSIMap().getAnimationMode() == MapAnimationMode.LOOPING) {
					stopLoop();
				} else {
					startLoop();
				}
			}
		});
	}


	/**
	 * Only coarse location permission is checked, and nothing happens when it is missing. The
	 * map's built-in location button is turned off because the fragment uses its own floating
	 * button.
	 */
	private void checkLocationPermission() {
		int permissionCheck = ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			mapView.getWSIMap().setMyLocationEnabled(true);
			mapView.getWSIMap().getUiSettings().setMyLocationButtonEnabled(false);
		}
	}

	/**
	 * Installing the delegate lets each raster frame update the timestamp label while looping.
	 */
	private void startLoop() {
		mapView.getWSIMap().setAnimationMode(MapAnimationMode.LOOPING);
		mapView.setDelegate(new TimestampListener());
		timestampView.setBackgroundResource(R.drawable.frn_radar_timestamp_playing);
	}

	/**
	 * Called from onPause, the layers button and the timestamp toggle; it returns the label to its
	 * idle look and text.
	 */
	private void stopLoop() {
		// The mode change is skipped while isMapReady() is false. The delegate and the "now" label are
		// reset either way, so this is safe to call before the map is ready.
		if (mapView.isMapReady())
			mapView.getWSIMap().setAnimationMode(MapAnimationMode.STATIC);

		mapView.setDelegate(null);
		timestampView.setBackgroundResource(R.drawable.frn_radar_timestamp_default);
		timestampView.setText(R.string.frn_now);
	}

	/**
	 * A row of the settings list. Header rows have a null value and are never compared, since
	 * equality is only checked between layer or map type rows.
	 */
	private static class MapSetting {
		private static final int TYPE_HEADER  = 0;
		private static final int TYPE_LAYER   = 1;
		private static final int TYPE_OVERLAY = 2;
		private static final int TYPE_MAP_TYPE = 3;

		private String title;
		private String value;
		private boolean selected;
		private int type;

		public MapSetting(String title, String value, int type, boolean selected) {
			this.title = title;
			this.value = value;
			this.type = type;
			this.selected = selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public void toggle() {
			selected = !selected;
		}

		@Override
		public boolean equals(Object o) {
			// Compares values ignoring case and casts without a type check, so it expects another
			// MapSetting with a non-null value.
			return o != null && value.equalsIgnoreCase(((MapSetting) o).value);
		}

		@Override
		public int hashCode() {
			return value.hashCode();
		}
	}


	/**
	 * The check icon is static and shared by all rows; it is loaded and tinted once, by the first
	 * row view created.
	 */
	private static class SettingItemView extends RelativeLayout {
		private CustomTextView titleView;
		private ImageView checkView;
		private static Drawable checkIcon;

		public SettingItemView(Context context) {
			super(context);

			inflate(context, R.layout.frn_list_item_traffic_map_setting, this);
			titleView = (CustomTextView) findViewById(R.id.frn_text_title);
			checkView = (ImageView) findViewById(R.id.frn_image_selected);

			if (checkIcon == null) {
				checkIcon = getResources().getDrawable(R.drawable.frn_ic_check_black);
				int color = getResources().getColor(R.color.frn_traffic_map_setting_item);
				checkIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			}
		}

		/**
		 * Text color and size are set on each bind because recycled row views can switch between
		 * header and item rows.
		 */
		public void bind(MapSetting setting) {
			titleView.setText(setting.title);

			switch (setting.type) {
				case MapSetting.TYPE_HEADER:
					bindHeader();
					break;

				case MapSetting.TYPE_LAYER:
				case MapSetting.TYPE_OVERLAY:
				case MapSetting.TYPE_MAP_TYPE:
					bindItem();
					checkView.setImageDrawable(setting.selected ? checkIcon : null);
					break;
			}
		}

		private void bindHeader() {
			titleView.setTextColor(getResources().getColor(R.color.frn_traffic_map_setting_header));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.frn_map_setting_header));
			checkView.setImageDrawable(null);
		}

		private void bindItem() {
			titleView.setTextColor(getResources().getColor(R.color.frn_traffic_map_setting_item));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.frn_map_setting_item));
		}
	}

	/**
	 * Holds the same list the dialog mutates, so notifyDataSetChanged is enough to show new
	 * selections.
	 */
	private static class SettingsAdapter extends BaseAdapter {
		private List<MapSetting> items;

		public SettingsAdapter(List<MapSetting> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getSettingAt(position);
		}

		public MapSetting getSettingAt(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SettingItemView item = null;
			if (convertView != null)
				item = (SettingItemView) convertView;
			else
				item = new SettingItemView(parent.getContext());

			item.bind(getSettingAt(position));
			return item;
		}
	}


	/**
	 * Only onRasterFrame does work: each frame's timestamp, in milliseconds, is shown as a short
	 * local time, for example a frame at 14:05 shows in the device's short time style.
	 */
	private class TimestampListener implements MapDelegate {
		private final DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);

		@Override
		public void onRasterFrame(int frameIndex, int lastIndex, long timestamp) {
			timestampView.setText(format.format(timestamp));
		}

		@Override
		public void setAnimationMode(MapAnimationMode mode) {}

		@Override
		public void onGeodataUpdated(GeodataEntry overlay) {}

		@Override
		public void onGeodataFailed(GeodataEntry overlay) {}

		@Override
		public void setLayerStyle(LayerStyleOption updateType) {}

		@Override
		public void onOverlayReady() {}

		@Override
		public boolean isSameCallout(View view, OverlayEventDataWrapper overlayEventDataWrapper) {
			return false;
		}

		@Override
		public void onGeoCalloutHidden() {}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The map has now loaded, so apply calls made from here on run directly instead of being
		// parked.
		mapLoading = false;
		mapView.getWSIMap().setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {

			@Override
			public void onCameraMove() {
				// Tracks the camera target as the new center, so overlays and any later reapply
				// follow the user's panning.
				CameraPosition position = mapView.getWSIMap().getCameraPosition();
				center = position.target;
				refreshOverlayCenters();

				// The first move after the location animation finishes only clears the armed
				// state; the next move means the user moved away, so the plain icon returns.
				if (followPending != null) {
					if (followPending)
						followPending = false;
					else {
						followPending = null;
						myLocationButton.setImageDrawable(locationIcon);
					}
				}
			}
		});

		// Only the last parked request is pending, so its mode and config are the ones replayed.
		if (pendingRadarShow)
			reapplyRadar();

		if (pendingTrafficShow)
			reapplyTraffic();

		// Runs a centering that was deferred before the map was ready.
		if (pendingCenter)
			centerCamera();
	}
}
