package com.belronor.android.framework.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;
import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.CameraChangeListener;
import com.belronor.android.framework.map.overlay.CameraPositionData;
import com.belronor.android.framework.map.overlay.MapController;
import com.belronor.android.framework.map.overlay.MapOverlay;
import com.belronor.android.framework.map.overlay.OverlayType;
import com.belronor.android.framework.map.overlay.TapListener;
import com.belronor.android.framework.map.overlay.ViewportListener;
import com.belronor.android.framework.map.overlay.dataprovider.DataProvider;
import com.belronor.android.framework.map.overlay.geodata.GeodataOverlay;
import com.belronor.android.framework.map.overlay.geodata.GeodataOverlayBase;
import com.belronor.android.framework.map.overlay.geodata.GeodataOverlayFactory;
import com.belronor.android.framework.map.overlay.geodata.GeodataOverlayMessageListener;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.location.model.LocationSource;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterFrameInfo;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayer;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerFactory;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerListener;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerStateListener;
import com.belronor.android.framework.map.settings.AlphaMode;
import com.belronor.android.framework.map.settings.RangeUnit;
import com.belronor.android.framework.map.settings.DebugLog;
import com.belronor.android.framework.map.settings.SettingsHolder;
import com.belronor.android.framework.map.settings.SettingsManager;
import com.belronor.android.framework.map.settings.Range;
import com.belronor.android.framework.map.settings.account.AccountDataBuilder;
import com.belronor.android.framework.map.settings.account.AccountSettingsBase;
import com.belronor.android.framework.map.settings.account.InrixAccountDataBuilder;
import com.belronor.android.framework.map.settings.geodata.GeodataCategory;
import com.belronor.android.framework.map.settings.geodata.GeodataSet;
import com.belronor.android.framework.map.settings.geodata.GeodataSettings;
import com.belronor.android.framework.map.settings.geodata.GeodataSettingsListener;
import com.belronor.android.framework.map.settings.maptype.MapTypeListener;
import com.belronor.android.framework.map.settings.maptype.MapTypeProvider;
import com.belronor.android.framework.map.settings.layers.DisplayMode;
import com.belronor.android.framework.map.settings.layers.LayerListener;
import com.belronor.android.framework.map.settings.layers.LayerMap;
import com.belronor.android.framework.map.settings.layers.LayerSettings;
import com.belronor.android.framework.map.settings.layers.LayerSettingsHost;
import com.belronor.android.framework.map.settings.layers.LayerState;
import com.belronor.android.framework.map.settings.layers.LayerStyle;
import com.belronor.android.framework.map.settings.layers.DataProviderEntry;
import com.belronor.android.framework.map.settings.layers.SweepArmLength;
import com.belronor.android.framework.map.settings.layers.SweepArmSpeed;
import com.belronor.android.framework.radar.RadarLayerConfig;
import com.belronor.android.framework.radar.RadarStatusManager;
import com.belronor.android.framework.radar.SmartRadarManager;
import com.belronor.android.framework.utils.AppContext;
import com.belronor.android.framework.utils.DisplayDensity;
import com.belronor.android.framework.utils.IconUtils;
import com.belronor.android.framework.utils.LoadingIndicator;
import com.belronor.android.framework.utils.pool.ObjectPool;
import com.belronor.android.framework.utils.pool.ObjectPoolFactory;
import com.belronor.android.framework.utils.pool.PoolCallback;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Serves as its own gesture, double-tap, global-layout, map-ready and Handler callback, so all of
 * these events arrive on this one object and share its fields.
 */
public class WSIMapView extends FrameLayout implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, ViewTreeObserver.OnGlobalLayoutListener, OnMapReadyCallback, Handler.Callback {
   private static final String TAG = WSIMapView.class.getSimpleName();
   /**
    * Static, so every instance shares it. onCameraIdle takes positions from it, and
    * releasePendingPositions gives them back.
    */
   private static final ObjectPool<CameraPositionData> CAMERA_POSITION_POOL = ObjectPoolFactory.create(10, new CameraPositionPoolCallback());

   /**
    * Bound to handleMessage below; the Handler(Callback) constructor takes the Looper of the
    * thread that builds the view, so messages 1 to 7 run on that thread.
    */
   private final Handler handler = new Handler(this);

   /**
    * Non-null only while a callout exists: showGeoCalloutItems creates it, message 6 adds it to
    * the layout, and hideGeoCallout sets it back to null.
    */
   protected GeoCalloutView geoCalloutView;

   /**
    * Match-parent parameters reused each time the callout view is added.
    */
   private final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

   private MapView mapView;
   protected SettingsHolder settingsHolder;

   private final MapEventListener eventListener = new MapEventListener();

   /**
    * Reused by onCameraIdle for the screen corners, so no Point is allocated on each camera
    * change.
    */
   private final Point bottomLeftPoint = new Point();
   private final Point topRightPoint = new Point();

   /**
    * Set by onCameraMove while a finger is down; message 5 treats a non-null value as proof that
    * the camera moved during the gesture.
    */
   private CameraPosition pendingCameraPosition;
   /**
    * Comes from saved state or from onStop; onMapReady applies it once when it creates the
    * controller and then clears it.
    */
   private CameraPosition savedCameraPosition;

   /**
    * Tag written by the gesture callbacks; isCameraGesture, isTwoFingerDown and isDoubleTap
    * compare it against these exact strings, so renaming a tag in one place breaks the check in
    * the other.
    */
   private String lastGesture;
   /**
    * Read only by clampBounds, where any non-zero value turns on the southward extension of the
    * bounds.
    */
   private int mode;
   /**
    * Highest pointer count seen since the last resetGestureState; ACTION_POINTER_DOWN raises it
    * and never lowers it.
    */
   private int maxPointerCount;

   /**
    * Pair of guards: registerListeners runs only while listenersRegistered is false and then
    * clears listenersDetached; unregisterListeners runs only while listenersDetached is false and
    * then clears listenersRegistered. Both start false, so an unregister before any register still
    * runs its body once.
    */
   private boolean listenersDetached;
   private boolean listenersRegistered;
   /**
    * True while the layer display mode is LOOPING, as reported by onLayerStateChanged, or as
    * restored from saved state in onCreate.
    */
   private boolean loopingEnabled;
   /**
    * Snapshot of loopingEnabled taken by pauseRasterLooping before looping is switched to STATIC;
    * this snapshot is what onSaveInstanceState stores.
    */
   private boolean lastLoopingEnabled;

   /**
    * Last visibility passed to the overlays by onGlobalLayout; it starts false, so the first
    * layout while shown reports true.
    */
   private boolean mapShown;

   /**
    * Assigned in onMapReady; volatile so that the assignment is visible to any thread that reads
    * it through getGoogleMap.
    */
   private volatile GoogleMap googleMap;

   private GestureDetectorCompat gestureDetector;
   private MapDelegate delegate;
   private RasterLayer rasterLayer;
   private LocationSource locationSource;
   private RadarStatusManager radarStatusManager;
   private SmartRadarManager smartRadarManager;
   private GeodataOverlay geoDataOverlay;
   private SettingsManager settingsManager;
   private ZoomControls zoomControls;

   private OnMapReadyCallback mapReadyCallback;

   /**
    * Null until the first onMapReady; lifecycle methods test it to tell whether the map is ready
    * before touching listeners or overlays.
    */
   private MapControllerImpl mapControllerImpl;

   /**
    * True from ACTION_DOWN until message 5 decides that the gesture is over; while it is true,
    * onCameraMove stores positions instead of reporting them.
    */
   private boolean touchActive;
   /**
    * Set on ACTION_UP when the finished gesture could move the camera; message 5 reads it to
    * decide whether to keep waiting for movement.
    */
   private boolean pendingCameraIdle;
   /**
    * Read by radarStatusReceiver so smart radar starts only between onResume and onPause.
    */
   private boolean resumed = false;
   private LoadingIndicator loadingIndicator;
   /**
    * Restored from saved state; onResume re-shows the callout when it is true and no callout view
    * exists, and showGeoCallout sets it back to false.
    */
   private boolean geoCalloutShowed;
   private List<GeoOverlayItem> geoCalloutItems;
   private LatLng geoCalloutPoint;

   /**
    * Saved callout state passed to each new GeoCalloutView.
    */
   private Bundle geoCalloutState;

   /**
    * Makes pauseRasterLooping act once per registration period; registerListeners clears it.
    */
   private boolean settingsPaused;

   /**
    * Defaults to true; saved and restored with the instance state and changed through
    * setShowPinEnabled.
    */
   private boolean showPin = true;
   /**
    * Stays null when no location source was found, because that overlay is then never created.
    */
   private MapOverlay locationOverlay;
   /**
    * EnumMap keyed by OverlayType, so every loop over it visits overlays in the enum's declaration
    * order.
    */
   private Map<OverlayType, MapOverlay> overlays;

   /**
    * The statuses are fetched after the first onResume, so smart radar also starts when they
    * arrive while the view is resumed.
    */
   private final BroadcastReceiver radarStatusReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         if (resumed && null == smartRadarManager) {
            startSmartRadar();
         }
      }
   };

   /**
    * Nothing is built in edit mode, so layout previews get an empty FrameLayout; any construction
    * failure is logged and rethrown, so a half-built view is never returned.
    */
   public WSIMapView(Context context, String tesseractId) {
      super(context);

      if (!isInEditMode()) {
         try {
            mapView = new MapView(context);
            initMap(tesseractId, context);
         } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
            throw e;
         }
      }
   }

   /**
    * Builds the raster and geodata layers from settingsHolder and then one overlay per
    * OverlayType. It must run after locationSource is resolved: with no source the location
    * overlay is skipped, overlays lacks that key and locationOverlay stays null.
    */
   private void initOverlays(Context context) {
      rasterLayer = RasterLayerFactory.create(context, settingsHolder);
      geoDataOverlay = GeodataOverlayFactory.create(context, settingsHolder);

      overlays = new EnumMap<>(OverlayType.class);
      for (OverlayType type : OverlayType.values()) {
         if (OverlayType.LOCATION_BASED_OVERLAY == type && locationSource == null) {
            DebugLog.warn(TAG, "initialize :: skipping locaiton based overlay because location source is not available");
         } else {
            MapOverlay overlay = type.create(context, rasterLayer, geoDataOverlay, locationSource, settingsHolder);
            if (OverlayType.LOCATION_BASED_OVERLAY == type) {
               locationOverlay = overlay;
            }
            overlays.put(type, overlay);
         }
      }
   }

   private void initMap(final String tesseractId, final Context context) {
      // A second getMapAsync follows in onCreate; onMapReady builds the controller only when none
      // exists, so a second ready callback changes nothing.
      mapView.getMapAsync(this);

      // prepare container for MapView
      final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      // Index 0 keeps the MapView beneath every other child, including the callout added later.
      addView(mapView, 0, params);

      final View view = new View(context);
      // A plain View placed directly above the map, beneath the progress bar and any callout.
      addView(view, 1, params);

      final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflated without a parent; its layout parameters come from the addView call below.
      final ProgressBar progressBar = (ProgressBar) inflater.inflate(R.layout.wsi_map_progress_indicator, null);
      this.loadingIndicator = new LoadingIndicator(progressBar);
      final FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      progressLayoutParams.gravity = Gravity.CENTER;
      addView(progressBar, progressLayoutParams);
      loadingIndicator.update();

      final Context appContext = context.getApplicationContext();
      final SettingsOwner settingsOwner;

      // The view's own context is searched before the application context, so an activity that
      // supplies settings wins over the application.
      if (context instanceof SettingsOwner) {
         settingsOwner = (SettingsOwner) context;
      } else if (appContext instanceof SettingsOwner) {
         settingsOwner = (SettingsOwner) appContext;
      } else {
         settingsOwner = null;
      }

      // With a SettingsOwner, its settings are used as they are and the global helpers are not set
      // up here; without one, this view sets up logging, the application context and display
      // density itself, then loads settings from a config built for tesseractId.
      if (null != settingsOwner) {
         settingsManager = settingsOwner.getSettingsManager();
      } else {
         DebugLog.init(context.getApplicationInfo());
         AppContext.setContext(appContext);
         DisplayDensity.setDensity(context.getResources().getDisplayMetrics().density);

         settingsManager = new MapSettingsLoader(appContext);
         settingsManager.loadSettings(new ConfigLoader(tesseractId));
      }

      settingsHolder = settingsManager.getMapSettings(1);
      // Same search order as the settings owner; when neither context provides a location source,
      // locationSource stays null and initOverlays skips the location overlay.
      if (context instanceof LocationSourceProvider) {
         locationSource = ((LocationSourceProvider) context).getLocationSource();
      } else if (appContext instanceof LocationSourceProvider) {
         locationSource = ((LocationSourceProvider) appContext).getLocationSource();
      }

      initOverlays(appContext);

      // Fed every touch from dispatchTouchEvent; this view receives both the gesture and the
      // double-tap callbacks.
      this.gestureDetector = new GestureDetectorCompat(context, this);
      this.gestureDetector.setOnDoubleTapListener(this);
   }

   private void setOverlaysWindowFocus(boolean hasWindowFocus) {
      for (MapOverlay overlay : this.overlays.values()) {
         overlay.onWindowFocusChanged(hasWindowFocus);
      }
   }

   /**
    * Looks up the provider entry for id in the loader's config store; when none exists it creates
    * one whose single parameter maps teserra30PastLayerId to tesserraId and stores it under id, so
    * a second call with the same id reuses that entry. It requires settingsManager to be a
    * MapSettingsLoader, which is the case when no SettingsOwner supplied the settings. Registering
    * the id afterwards is best effort: any exception there is logged and the entry is still
    * returned.
    */
   private DataProviderEntry getOrCreateRadarDef(final String tesserraId, final String id) {
      final MapSettingsLoader loader = (MapSettingsLoader) settingsManager;
      final LayerSettingsHost hostSettings = settingsManager.getSettings(LayerSettingsHost.class);
      DataProviderEntry radarDef = loader.getConfigStore().getDataProviderEntries().get(id);
      if (null == radarDef) {
         radarDef = new DataProviderEntry();
         radarDef.setDataProvider(DataProvider.fromName("TeSerra30"));
         final Map<String, String> dataMap = new HashMap<>();
         dataMap.put("teserra30PastLayerId", tesserraId);
         radarDef.setDataProviderParameters(dataMap);
         radarDef.setId(id);
         loader.getConfigStore().getDataProviderEntries().put(id, radarDef);
      }

      try {
         addTesseractId(tesserraId);
         DebugLog.log(TAG, String.format("getLocalRadarDef %s #TesserIds=%d", id, hostSettings.getIdsFor(DataProvider.TESERRA_3_0).size()));
      } catch (final Exception e) {
         Log.e(TAG, e.getLocalizedMessage(), e);
      }

      return radarDef;
   }

   /**
    * Both layers are null-checked before release.
    */
   private void releaseLayers() {
      if (null != rasterLayer) {
         rasterLayer.release();
      }
      if (null != geoDataOverlay) {
         geoDataOverlay.release();
      }
   }

   /**
    * Forgets everything about the current gesture; message 5 calls it when a gesture is judged
    * finished, and unregisterListeners calls it when the view pauses.
    */
   private void resetGestureState() {
      touchActive = false;
      pendingCameraPosition = null;
      lastGesture = null;
      pendingCameraIdle = false;
      maxPointerCount = 0;
   }

   /**
    * True only for gestures that may move the camera: scroll, fling, either double-tap callback,
    * or a down with exactly two pointers, which is how a pinch begins. Tap, long-press and
    * show-press tags give false.
    */
   private boolean isCameraGesture() {
      return "scroll".equals(lastGesture) || "fling".equals(lastGesture) || isDoubleTap() || isTwoFingerDown();
   }

   /**
    * Needs exactly two pointers: a three-finger down gives maxPointerCount 3 and therefore false.
    */
   private boolean isTwoFingerDown() {
      return "down".equals(lastGesture) && 2 == maxPointerCount;
   }

   private boolean isDoubleTap() {
      return "doubleTap".equals(lastGesture) || "doubleTapEvent".equals(lastGesture);
   }

   /**
    * Called once per gesture, because dispatchTouchEvent calls it only when touchActive was false.
    */
   private void notifyOverlaysTouchStart() {
      for (final MapOverlay overlay : overlays.values()) {
         overlay.onTouchStart();
      }
   }

   private void notifyOverlaysTouchEnd() {
      for (final MapOverlay overlay : overlays.values()) {
         overlay.onTouchEnd();
      }
   }

   /**
    * Runs from message 6. The view is added unless a delegate reports that the same callout is
    * already shown; with no delegate it is always added. Slide-in is then set, and the flag
    * restored from saved state is cleared.
    */
   private void showGeoCallout() {
      if ((null == delegate) || !delegate.isSameCallout(geoCalloutView, geoCalloutView.getDataType())) {
         this.addView(geoCalloutView, layoutParams);
      }
      geoCalloutView.setAnimation(createSlideInAnimation());
      geoCalloutShowed = false;
   }

   /**
    * Starts one map width to the right and slides to its resting place in 150 ms; with a 1080 px
    * wide map it begins at x offset 1080. setFillAfter keeps the end position after the animation.
    */
   private Animation createSlideInAnimation() {
      final Animation animation = new TranslateAnimation(mapView.getWidth(), 0, 0, 0);
      animation.setDuration(150);
      animation.setFillAfter(true);

      return animation;
   }

   /**
    * The buttons do nothing until onMapReady, since getGoogleMap() returns null until then.
    */
   private void initZoomControls() {
      this.zoomControls = new ZoomControls(mapView.getContext());
      // Each button does nothing while no map exists, so controls taken before onMapReady stay
      // inert until it runs.
      this.zoomControls.setListener(new ZoomControls.ZoomListener() {
         @Override
         public void zoomOut() {
            if (null != getGoogleMap()) {
               getGoogleMap().animateCamera(CameraUpdateFactory.zoomOut());
            }
         }

         @Override
         public void zoomIn() {
            if (null != getGoogleMap()) {
               getGoogleMap().animateCamera(CameraUpdateFactory.zoomIn());
            }
         }
      });
   }

   /**
    * Starts everything that needs a live controller: mapControllerImpl is added as the map-type
    * listener and as a camera listener, so callers check it is non-null first. The raster layer is
    * always started; the geodata overlay starts now or, via message 7, once its settings are
    * enabled.
    */
   private void registerListeners() {
      if (!listenersRegistered) {
         listenersRegistered = true;
         settingsHolder.getSetting(MapTypeProvider.class).addTypeListener(mapControllerImpl);
         settingsHolder.getSetting(GeodataSettings.class).addListener(eventListener);

         // Cleared here; pauseRasterLooping takes a fresh snapshot before onSaveInstanceState
         // writes it.
         lastLoopingEnabled = false;
         // eventListener implements both listener types, so the casts pick which addListener
         // overload is called.
         rasterLayer.addListener((RasterLayerListener) eventListener);
         rasterLayer.addListener((RasterLayerStateListener) eventListener);
         rasterLayer.start();

         // Registered before the overlay starts; addCameraListener hands it the current position
         // at once when one is already initialized.
         mapControllerImpl.addCameraListener(geoDataOverlay);
         if (settingsHolder.getSetting(GeodataSettings.class).isEnabled()) {
            geoDataOverlay.addListener(eventListener);
            geoDataOverlay.start();
         } else {
            // retry starting the geodata overlay later
            handler.sendEmptyMessage(7);
         }

         final LayerSettingsHost hostSettings = settingsHolder.getSetting(LayerSettingsHost.class);
         // Reapplies looping that onCreate restored from saved state.
         if (loopingEnabled) {
            hostSettings.setDisplayMode(DisplayMode.LOOPING);
         }
         hostSettings.addListener(eventListener);
         listenersDetached = false;
         settingsPaused = false;
      }
   }

   /**
    * Reverses registerListeners and also drops queued messages 1 to 5 and 7, so no stale frame,
    * geodata, gesture-end or start-retry message runs after a pause; message 6 stays queued. The
    * null checks cover a pause that arrives before onMapReady created the controller.
    */
   private void unregisterListeners() {
      if (!listenersDetached) {
         listenersDetached = true;
         settingsHolder.getSetting(MapTypeProvider.class).removeTypeListener(mapControllerImpl);
         settingsHolder.getSetting(GeodataSettings.class).removeListener(eventListener);
         settingsHolder.getSetting(LayerSettingsHost.class).removeListener(eventListener);

         if (null != rasterLayer) {
            rasterLayer.stop();
            rasterLayer.removeListener((RasterLayerListener) eventListener);
            rasterLayer.removeListener((RasterLayerStateListener) eventListener);
         }

         handler.removeMessages(7);

         if (null != geoDataOverlay) {
            geoDataOverlay.stop();
            geoDataOverlay.removeListener(eventListener);
         }

         handler.removeMessages(1);
         handler.removeMessages(2);
         handler.removeMessages(3);
         handler.removeMessages(4);
         handler.removeMessages(5);

         resetGestureState();
         if (mapControllerImpl != null) {
            mapControllerImpl.removeCameraListener(geoDataOverlay);
         }

         listenersRegistered = false;
      }
   }

   /**
    * Acts once per registration period. It snapshots loopingEnabled before switching looping to
    * STATIC and turns looping-on-recreate off. Traced through a recreate: pause sets the flag
    * false, onDestroy sets it true again, and the next onCreate finds it true and restores the
    * saved looping state.
    */
   private void pauseRasterLooping() {
      if (!settingsPaused) {
         lastLoopingEnabled = loopingEnabled;

         if (null != settingsHolder) {
            final LayerSettingsHost hostSettings = settingsHolder.getSetting(LayerSettingsHost.class);

            if (null != hostSettings) {
               if (loopingEnabled) {
                  hostSettings.setDisplayMode(DisplayMode.STATIC);
               }
               hostSettings.setLoopingOnRecreateEnabled(false);
            }
         }

         settingsPaused = true;
      }
   }

   /**
    * Gets or creates the provider entry, then reuses the layer settings already stored under
    * layerId or makes new ones, configures them as a visible, unselected local layer with the
    * given centre and sweep-arm values, and passes them to addLayer. The display name is
    * registered only for the device's current language. Calling again with the same layerId
    * updates the same settings object and passes it to addLayer again.
    */
   public LayerSettings addLocalRadarLayer(final String tesserraId,
                                 final String layerId,
                                 final LatLng center,
                                 final SweepArmLength sweeparmLength,
                                 final SweepArmSpeed sweeparmSpeed,
                                 final float arcDegrees) {
      final DataProviderEntry radarDef = getOrCreateRadarDef(tesserraId, layerId);
      final LayerMap layerMap = settingsManager.getSettings(LayerSettingsHost.class).getLayers();
      LayerSettings layerSettings = layerMap.get(layerId);

      if (null == layerSettings) {
         // create the default settings
         layerSettings = new LayerSettings();
      }

      layerSettings.setLocal(true);
      layerSettings.setDataProviderEntry(radarDef);
      layerSettings.setLegendFileName("", "LegendsPrecipitation.png");

      layerSettings.setIcon(IconUtils.tint(IconUtils.load("MapSettingsIconPrecipRadar.png"), getContext(), -1));
      layerSettings.setSelected(false);
      layerSettings.setVisible(true);
      layerSettings.setSweepArmLength(sweeparmLength);
      layerSettings.setArcDegrees(arcDegrees);
      layerSettings.setCenter(center);
      layerSettings.setSweepArmSpeed(sweeparmSpeed);
      final String language = Locale.getDefault().getLanguage();
      layerSettings.addDisplayName(language, layerId);
      layerSettings.setTransparency(new LayerStyle(AlphaMode.PERCENT, 5));
      layerSettings.setRange(new Range(RangeUnit.MIN, 5));

      layerMap.addLayer(layerSettings);

      DebugLog.log(TAG, String.format("addLocalRadarLayer %s #layers=%d", layerSettings.getDisplayName(getContext()), layerMap.size()));

      return layerSettings;
   }

   /**
    * On the first start the map is usually not ready, so onMapReady performs the registration and
    * overlay starts instead; later starts do them here. The layout listener added here is removed
    * in onStop.
    */
   public void onStart() {
      getViewTreeObserver().addOnGlobalLayoutListener(this);
      DebugLog.log(TAG, "onStart");
      if (mapControllerImpl != null) {
         registerListeners();

         for (final MapOverlay overlay : overlays.values()) {
            overlay.onStart();
         }
      }
      if (null != radarStatusManager) {
         radarStatusManager.start();
      }
   }

   /**
    * Must run before the map is used: MapsInitializer is called first, and the MapView receives
    * only the bundle nested under GoogleMapBundle, never the whole saved state.
    */
   public void onCreate(final Bundle savedInstanceState) throws GooglePlayServicesNotAvailableException {
      DebugLog.log(TAG, "onCreate :: savedInstanceState = " + savedInstanceState);

      MapsInitializer.initialize(getContext());

      Bundle bundle = (savedInstanceState != null) ? savedInstanceState.getBundle("GoogleMapBundle") : null;
      mapView.onCreate(bundle);

      if (savedInstanceState != null) {
         // Sets the class loader so that parcelables such as GeoOverlayItem and CameraPosition can
         // be read back from the bundle.
         savedInstanceState.setClassLoader(getClass().getClassLoader());
         geoCalloutState = savedInstanceState.getBundle("param_map_geo_callout_state");
         geoCalloutShowed = savedInstanceState.getBoolean("param_map_geo_callout_showed");
         geoCalloutItems = savedInstanceState.getParcelableArrayList("param_geo_callout_items");
         geoCalloutPoint = savedInstanceState.getParcelable("param_map_geo_callout_point");

         // Looping is restored only while looping on recreate is enabled.
         if (settingsHolder.getSetting(LayerSettingsHost.class).isLoopingOnRecreateEnabled()) {
            loopingEnabled = savedInstanceState.getBoolean("raster_layer_looping_enabled");
         }
         showPin = savedInstanceState.getBoolean("param_map_show_pin_enabled");

         // Each overlay reads back its own keys from the same bundle that onSaveInstanceState
         // filled.
         for (final MapOverlay overlay : overlays.values()) {
            overlay.onRestoreInstanceState(savedInstanceState);
         }

         final Parcelable savedCamera = savedInstanceState.getParcelable("wsi_key_camera_position");
         if (null != savedCamera) {
            savedCameraPosition = (CameraPosition) savedCamera;
         }
      }

      // onMapReady ignores repeat callbacks, so requesting the map again here is harmless.
      mapView.getMapAsync(this);

      // Statuses are tracked only when the settings callback enables radar; the receiver
      // registered below starts smart radar when statuses arrive later.
      if (settingsHolder.getCallback().isRadarEnabled()) {
         radarStatusManager = new RadarStatusManager(getContext(), getMemberId(), getMapId());
         // Statuses are kept only for configured radars: each sweeping radar layer, by its past layer id.
         for (final LayerSettings layer : settingsHolder.getSetting(LayerSettingsHost.class).getLayers().values()) {
            if (layer.isSweepingRadar()) {
               final RadarLayerConfig radarConfig = new RadarLayerConfig();
               radarConfig.label = layer.getDisplayName(getContext());
               radarConfig.opacity = layer.getOpacity();
               radarConfig.sweepArmSpeed = layer.getSweepArmSpeed();
               radarStatusManager.getLayerConfigs().put(layer.getPastId(), radarConfig);
            }
         }
         LocalBroadcastManager.getInstance(getContext()).registerReceiver(radarStatusReceiver, new IntentFilter("radarStatus"));
      }
   }

   /**
    * Both ids must be non-empty, otherwise IllegalArgumentException is thrown before anything
    * changes; the new account data is built from the current editable data with only these two
    * fields replaced.
    */
   public void setMemberIdAndMapId(final String memberId, final String mapId) throws IllegalArgumentException {
      if (TextUtils.isEmpty(memberId)) {
         throw new IllegalArgumentException("Member ID is not set");
      }

      if (TextUtils.isEmpty(mapId)) {
         throw new IllegalArgumentException("Map ID is not set");
      }

      final AccountSettings accountSettings = (AccountSettings) settingsHolder.getSetting(AccountSettingsBase.class);
      final AccountDataBuilder builder = new AccountDataBuilder(accountSettings.getEditableAccountData());
      accountSettings.setSettings(builder.setMemberId(memberId).setMapId(mapId).build());
   }

   /**
    * Returns the result of Set.add: true when the id was newly added, false when it was already
    * present or when the lookup threw.
    */
   public boolean addTesseractId(final String id) {
      boolean wasInSet = false;

      try {

         final LayerSettingsHost hostSettings = settingsManager.getSettings(LayerSettingsHost.class);
         wasInSet = hostSettings.getIdsFor(DataProvider.TESERRA_3_0).add(id);
      } catch (Exception e) {
         Log.e(TAG, e.getLocalizedMessage(), e);
      }

      return wasInSet;
   }

   /**
    * Adds the layer settings, wraps them in a RadarMapLayer and makes that layer active. When the
    * current active layer has the same key, setActiveLayer(null) first activates the first cached
    * layer, so that the second call switches layers. Returns the layer that is active afterwards,
    * or null if any step throws, which includes calling this before the map is ready because
    * getWSIMap() is then null.
    */
   public MapLayer addRadarLayer(final String tesserraId,
                               final String layerId,
                               final LatLng center,
                               final SweepArmLength sweeparmLength,
                               final SweepArmSpeed sweeparmSpeed,
                               final float arcDegrees) {
      MapLayer result = null;
      final LayerSettings layerSettings = addLocalRadarLayer(tesserraId, layerId, center, sweeparmLength, sweeparmSpeed, arcDegrees);
      try {
         final MapLayer mapLayer = new RadarMapLayer(getContext(), layerSettings, settingsHolder);
         // reset the active layer first when the new layer matches it
         if (getWSIMap().getActiveLayer().getLayerKey().equals(mapLayer.getLayerKey())) {
            getWSIMap().setActiveLayer(null);
         }
         getWSIMap().setActiveLayer(mapLayer);
         result = getWSIMap().getActiveLayer();
      } catch (Exception e) {
         Log.e(TAG, e.getLocalizedMessage(), e);
      }

      return result;
   }

   /**
    * With a ready map this re-registers listeners (a no-op if onStart already did), re-shows a
    * callout restored from saved state, pushes the current window focus and resumes overlays.
    * Smart radar is tried even when the map is not ready.
    */
   public void onResume() {
      resumed = true;
      DebugLog.log(TAG, "onResume controller=" + ((mapControllerImpl == null) ? "null" : "valid"));

      if (mapView != null) {
         mapView.onResume();
      }

      if (mapControllerImpl != null) {
         registerListeners();

         if (geoCalloutShowed && geoCalloutView == null) {
            // showGeoCalloutItems throws IllegalArgumentException for a null or empty list.
            mapControllerImpl.showGeoCalloutItems(geoCalloutItems, geoCalloutPoint);
         }

         setOverlaysWindowFocus(hasWindowFocus());

         for (final MapOverlay overlay : overlays.values()) {
            overlay.onResume();
         }
      }

      startSmartRadar();
   }

   /**
    * Creates the manager only once, and only after at least one radar status exists; each later
    * call starts the same instance again.
    */
   private void startSmartRadar() {
      if(null == smartRadarManager && null != radarStatusManager && radarStatusManager.getRadarStatuses().size() != 0) {
         smartRadarManager = new SmartRadarManager(this);
      }

      if(null != smartRadarManager) {
         smartRadarManager.start();
      }
   }

   /**
    * Pausing first makes lastLoopingEnabled hold the looping state from before STATIC was applied,
    * and that is the value saved under raster_layer_looping_enabled.
    */
   public void onSaveInstanceState(Bundle outState) {
      pauseRasterLooping();

      GoogleMap googleMap = getGoogleMap();

      // No camera is saved before the map is ready, so the next onCreate then restores none.
      if (null != googleMap){
         CameraPosition cameraPosition = googleMap.getCameraPosition();
         outState.putParcelable("wsi_key_camera_position", cameraPosition);
      }

      boolean geoCalloutDisplayed = false;

      // The showed flag is true exactly when a callout view exists at save time, whether or not
      // its slide-in has run.
      if (null != this.geoCalloutView){
         Parcelable state = this.geoCalloutView.getState();
         outState.putParcelable("param_map_geo_callout_state", state);
         geoCalloutDisplayed = true;
      }

      outState.putBoolean("param_map_geo_callout_showed", geoCalloutDisplayed);
      if (null != geoCalloutItems){
         // Copied because putParcelableArrayList accepts only an ArrayList.
         ArrayList<GeoOverlayItem> parcelableItems = new ArrayList<>(geoCalloutItems);
         outState.putParcelableArrayList("param_geo_callout_items", parcelableItems);
      }
      outState.putParcelable("param_map_geo_callout_point", geoCalloutPoint);

      outState.putBoolean("raster_layer_looping_enabled", lastLoopingEnabled);
      outState.putBoolean("param_map_show_pin_enabled", showPin);

      if(null != overlays) {
         for(final MapOverlay overlay : overlays.values()) {
            overlay.onSaveInstanceState(outState);
         }
      }
      DebugLog.log(TAG, "onSaveInstanceState :: outState = " + outState);
   }

   /**
    * Smart radar stops first, then looping pauses and listeners are removed before the MapView
    * itself pauses, and the overlays pause last.
    */
   public void onPause() {
      resumed = false;
      DebugLog.log(TAG, "onPause");

      if (null != smartRadarManager) {
         smartRadarManager.stop();
      }

      pauseRasterLooping();
      unregisterListeners();
      mapView.onPause();

      for (final MapOverlay overlay : overlays.values()) {
         overlay.onPause();
      }
   }

   /**
    * Repeats the pause steps; after onPause has run they do nothing, because both methods are
    * guarded by their flags.
    */
   public void onStop() {
      DebugLog.log(TAG, "onStop");

      if (radarStatusManager != null) radarStatusManager.stop();

      pauseRasterLooping();
      unregisterListeners();

      for (final MapOverlay overlay : overlays.values()) {
         overlay.onStop();
      }

      loadingIndicator.update();

      // removeGlobalOnLayoutListener is the only removal method before API 16.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
         //noinspection deprecation
         getViewTreeObserver().removeGlobalOnLayoutListener(this);
      } else {
         getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }

      // Kept for onMapReady, which applies it only when it creates the controller.
      GoogleMap map = getGoogleMap();
      savedCameraPosition = map != null ? map.getCameraPosition() : null;
   }

   /**
    * Watches every touch before the children see it and returns super's result, so this never
    * consumes an event. The detector runs first, so lastGesture already reflects this event when
    * ACTION_UP calls isCameraGesture.
    */
   @Override
   public boolean dispatchTouchEvent(final MotionEvent ev) {
      gestureDetector.onTouchEvent(ev);
      final int actionMask = MotionEventCompat.getActionMasked(ev);

      switch (actionMask) {
         case MotionEvent.ACTION_DOWN: {
            // A new finger within 200 ms of the last release cancels the pending gesture-end
            // check; touchActive is still true, so the overlays are not told about a new touch
            // start.
            handler.removeMessages(5);

            if (!touchActive) {
               notifyOverlaysTouchStart();
            }

            touchActive = true;

            break;
         }

         case MotionEventCompat.ACTION_POINTER_DOWN: {
            final int pointerCount = MotionEventCompat.getPointerCount(ev);
            maxPointerCount = maxPointerCount >= pointerCount ? maxPointerCount : pointerCount;

            break;
         }

         case MotionEvent.ACTION_UP: {
            // Message 5 fires 200 ms after the finger lifts, giving a fling or double-tap zoom
            // time to start moving the camera.
            pendingCameraIdle = isCameraGesture();
            handler.sendEmptyMessageDelayed(5, 200L);

            break;
         }
      }

      return super.dispatchTouchEvent(ev);
   }

   /**
    * Overlays are destroyed before the layers and the controller they use are released, and the
    * MapView is destroyed after them.
    */
   public void onDestroy() {
      DebugLog.log(TAG, "onDestroy");

      for (final MapOverlay overlay : overlays.values()) {
         overlay.onDestroy();
      }
      releaseLayers();

      if (null != mapControllerImpl) {
         mapControllerImpl.release();
      }

      if (mapView != null) {
         mapView.onDestroy();
      }

      delegate = null;
      LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(radarStatusReceiver);

      // Undoes the setLoopingOnRecreateEnabled(false) from pauseRasterLooping.
      settingsHolder.getSetting(LayerSettingsHost.class).setLoopingOnRecreateEnabled(true);
   }

   public void onLowMemory() {
      DebugLog.log(TAG, "onLowMemory");

      mapView.onLowMemory();
   }

   /**
    * True only after onMapReady has both stored the map and created the controller.
    */
   public boolean isMapReady() {
      return getWSIMap() != null && googleMap != null;
   }

   public GoogleMap getGoogleMap() {
      return googleMap;
   }

   public String getMapId() {
      final AccountSettings accountSettings = (AccountSettings) settingsHolder.getSetting(AccountSettingsBase.class);
      return accountSettings.getAccountData().getMapId();
   }

   public String getMemberId() {
      final AccountSettings accountSettings = (AccountSettings) settingsHolder.getSetting(AccountSettingsBase.class);
      return accountSettings.getAccountData().getMemberId();
   }

   public RadarStatusManager getRadarStatusManager() {
      return radarStatusManager;
   }

   public SmartRadarManager getSmartRadarManager() {
      return smartRadarManager;
   }

   public String getVersion() {
      return getContext().getResources().getString(R.string.mapsdk_version_name);
   }

   public WSIMap getWSIMap() {
      return mapControllerImpl;
   }

   public MapController getWSIMapController() {
      return mapControllerImpl;
   }

   /**
    * Built on first request, so repeated calls return the same ZoomControls.
    */
   public final View getZoomControls() {
      if (null == zoomControls) {
         initZoomControls();
      }

      return zoomControls;
   }

   /**
    * Handled codes return true even when no delegate is set, because codes 1 to 4 fall through to
    * the final return; only unknown codes return false.
    */
   @Override
   public boolean handleMessage(final Message msg) {
      switch (msg.what) {

         // overlay ready
         case 1: {
            if (null != delegate) {
               delegate.onOverlayReady();
               return true;
            }

            break;
         }

         // raster frame received
         case 2: {
            final RasterFrameInfo info = (RasterFrameInfo) msg.obj;
            if ((null != delegate) && (null != info)) {
               // Smart radar is updated for the active layer before the delegate sees the frame.
               if (null != smartRadarManager) {
                  smartRadarManager.updateForLayer(getWSIMap().getActiveLayer());
               }

               delegate.onRasterFrame(info.getFrameIndex(), info.getFrameCount(), info.getFrameTime());
               return true;
            }

            break;
         }

         // geodata overlay updated
         case 3: {
            if (null != delegate) {
               delegate.onGeodataUpdated((GeodataEntry) msg.obj);
               return true;
            }

            break;
         }

         // geodata overlay update failed
         case 4: {
            if (null != delegate) {
               delegate.onGeodataFailed((GeodataEntry) msg.obj);
               return true;
            }

            break;
         }

         // end of a touch gesture
         case 5: {
            // If the camera moved during the touch (pendingCameraPosition set), the gesture ends
            // and onCameraMove is replayed now that touchActive is false, so the host move
            // listener finally fires. If no move arrived yet but the zoom is known and not already
            // at the limit the gesture aims for, the check is re-posted after 200 ms; for example
            // a double tap at zoom 12 keeps re-posting until a move arrives, a new touch cancels
            // it, or unregisterListeners drops it. Otherwise the gesture ends at once, as for a
            // double tap already at the map's maximum zoom.
            if (pendingCameraIdle) {
               final GoogleMap map = getGoogleMap();
               // -1 means no camera position is known yet; that case skips the waiting branch.
               final float zoom = null == mapControllerImpl || null == mapControllerImpl.currentPosition ? -1 : mapControllerImpl.currentPosition.getZoom();

               if (null != pendingCameraPosition) {
                  resetGestureState();
                  mapControllerImpl.onCameraMove();
                  notifyOverlaysTouchEnd();
               } else if (-1 != zoom
                     && (!isTwoFingerDown() || zoom != map.getMinZoomLevel())
                     && (!isDoubleTap() || zoom != map.getMaxZoomLevel())) {
                  handler.sendEmptyMessageDelayed(5, 200);
               } else {
                  resetGestureState();
                  notifyOverlaysTouchEnd();
               }
            } else {
               resetGestureState();
               notifyOverlaysTouchEnd();
            }

            return true;
         }

         // show geo callout
         case 6: {
            showGeoCallout();

            return true;
         }

         // start the geodata overlay once its settings are enabled
         case 7: {
            // Keeps polling every 1000 ms until geodata is enabled; unregisterListeners cancels
            // the poll.
            if (settingsHolder.getSetting(GeodataSettings.class).isEnabled()) {
               geoDataOverlay.addListener(eventListener);
               geoDataOverlay.start();
            } else {
               handler.sendEmptyMessageDelayed(7, 1000);
            }

            return true;
         }

         default: {
            return false;
         }
      }

      return true;
   }

   /**
    * Detaching performs the same pause steps as onStop; the guards make a second run harmless.
    */
   @Override
   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();

      pauseRasterLooping();
      unregisterListeners();
      loadingIndicator.update();
   }

   /**
    * All gesture callbacks return false and only record a tag, so the detector never marks a touch
    * as handled.
    */
   @Override
   public final boolean onDoubleTap(final MotionEvent e) {
      lastGesture = "doubleTap";
      return false;
   }

   @Override
   public final boolean onDoubleTapEvent(final MotionEvent e) {
      lastGesture = "doubleTapEvent";
      return false;
   }

   @Override
   public final boolean onDown(final MotionEvent e) {
      lastGesture = "down";
      return false;
   }

   @Override
   public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
      lastGesture = "fling";
      return false;
   }

   /**
    * Overlays hear only about transitions; unchanged visibility on later layouts causes no call.
    */
   @Override
   public void onGlobalLayout() {
      DebugLog.log(TAG, "onGlobalLayout");
      final boolean visibility = isShown();
      if (mapShown != visibility) {
         DebugLog.log(TAG, "onGlobalLayout :: map visibility changed; [" + mapShown + " -> " + visibility + "]");
         mapShown = visibility;
         for (final MapOverlay overlay : overlays.values()) {
            overlay.onVisibilityChanged(visibility);
         }
      }

   }

   @Override
   protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
      super.onLayout(changed, left, top, right, bottom);
      DebugLog.log(TAG, "onLayout :: changed = " + changed + "; left = " + left + "; top = " + top + "; right = " + right + "; bottom = " + bottom);

      // Size changes are forwarded only once the controller exists; a viewport listener added
      // later still gets the current size at registration.
      if (null != mapControllerImpl && changed) {
         mapControllerImpl.onSizeChanged(right - left, bottom - top);
      }
   }

   @Override
   public final void onLongPress(final MotionEvent e) {
      lastGesture = "longPress";
   }

   /**
    * Builds the controller only once, whatever the number of ready callbacks. The order matters:
    * the controller hooks the map's listeners in its constructor, the overlays get the controller,
    * registerListeners needs it, the overlays then start, the saved camera is applied, smart radar
    * attaches, and the host callback comes last.
    */
   @Override
   public void onMapReady(final GoogleMap googleMap) {
      if (null != googleMap) {
         DebugLog.log(TAG, "onMapReady");
         WSIMapView.this.googleMap = googleMap;
         if (null == mapControllerImpl) {
            mapControllerImpl = new MapControllerImpl();
            for (final MapOverlay overlay : overlays.values()) {
               overlay.setMapController(mapControllerImpl);
            }
            registerListeners();
            for (final MapOverlay overlay : overlays.values()) {
               overlay.onStart();
            }

            if (savedCameraPosition != null) {
               mapControllerImpl.moveCamera(CameraUpdateFactory.newCameraPosition(savedCameraPosition));
               // Replays a move so the host move listener sees the restored position.
               mapControllerImpl.onCameraMove();
               savedCameraPosition = null;
            }

            if(null != smartRadarManager) {
               smartRadarManager.attach();
            }

            if (null != mapReadyCallback) {
               mapReadyCallback.onMapReady(WSIMapView.this.googleMap);
            }
         }
      }
   }

   @Override
   public final boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
      lastGesture = "scroll";
      return false;
   }

   @Override
   public final void onShowPress(final MotionEvent e) {
      lastGesture = "showPress";
   }

   @Override
   public final boolean onSingleTapConfirmed(final MotionEvent e) {
      lastGesture = "singleTapConfirmed";
      return false;
   }

   @Override
   public final boolean onSingleTapUp(final MotionEvent e) {
      lastGesture = "singleTapUp";
      return false;
   }

   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);

      DebugLog.log(TAG, "onWindowFocusChanged :: hasWindowFocus = " + hasFocus);

      setOverlaysWindowFocus(hasFocus);
   }

   public void setDelegate(final MapDelegate delegate) {
      this.delegate = delegate;
   }

   /**
    * Rejects null or empty ids before touching the account data, which is rebuilt from the current
    * data with the vendor id set.
    */
   public void setInrixVendorId(final String vendorId) throws IllegalArgumentException {
      if (TextUtils.isEmpty(vendorId)) {
         throw new IllegalArgumentException("Vendor ID is not set");
      }

      final AccountSettings accountSettings = (AccountSettings) settingsHolder.getSetting(AccountSettingsBase.class);
      final InrixAccountDataBuilder builder = new InrixAccountDataBuilder(accountSettings.getInrixAccountData());
      accountSettings.setSettings(builder.setVendorId(0, vendorId));
   }

   public void setOnMapReadyCallback(OnMapReadyCallback mapReadyCallback) {
      this.mapReadyCallback = mapReadyCallback;

      // If the map is already ready, the new callback is called at once; otherwise onMapReady
      // calls it.
      if (googleMap != null && mapControllerImpl != null && this.mapReadyCallback != null) {
         this.mapReadyCallback.onMapReady(googleMap);
      }
   }

   public void setSettingsHolder(SettingsHolder settingsHolder) {
      // A new holder is accepted only before listeners were ever registered or removed (both flags
      // still false); the overlays are then rebuilt against it.
      if (settingsHolder != this.settingsHolder) {
         if (!listenersRegistered && !listenersDetached) {
            this.settingsHolder = settingsHolder;
            initOverlays(getContext().getApplicationContext());
         }
      }
   }

   public void setShowPin(final boolean showPin) {
      // Forwards only to the location overlay, which is absent without a location source; the
      // showPin field is not changed here.
      if (null != locationOverlay) {
         locationOverlay.setShowPin(showPin);
      }
   }

   /**
    * Fills the pool with fresh CameraPositionData and resets each instance on return, so an
    * acquired instance is clean before onCameraIdle sets it.
    */
   private static class CameraPositionPoolCallback implements PoolCallback {
      /**
       * Called when a new object for the pool is needed.
       *
       * @return a new object
       */
      @Override
      public Object create() {
         return createCameraPosition();
      }

      /**
       * This method gets called before an object is re-added to the pool.
       * Use this method to reset any state in objects you create.
       *
       * @param object the object to recycle
       */
      @Override
      public void recycle(Object object) {
         resetCameraPosition((CameraPositionData) object);
      }

      public CameraPositionData createCameraPosition() {
         return new CameraPositionData();
      }

      public void resetCameraPosition(CameraPositionData data) {
         data.reset();
      }

      @Override
      public String getPoolName() {
         return "WSIMapCamerPositionInstancesPool";
      }
   }

   /**
    * Created only in onMapReady, so getGoogleMap() is non-null in its constructor. It turns each
    * camera idle into a pooled CameraPositionData for registered CameraChangeListeners, routes map
    * and marker taps to TapListeners, and forwards to the single host listeners set through its
    * setters.
    */
   private class MapControllerImpl implements MapController, WSIMap, MapTypeListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {
      /**
       * Positions replaced by onCameraIdle wait here until the listeners have been given the new
       * one, then go back to the pool.
       */
      private final List<CameraPositionData> pendingPositions = new ArrayList<>();
      /**
       * Removes the callout once its slide-out animation finishes.
       */
      private final Animation.AnimationListener animationEndListener = new Animation.AnimationListener() {
         @Override
         public void onAnimationStart(final Animation animation) {
         }

         @Override
         public void onAnimationRepeat(final Animation animation) {
         }

         @Override
         public void onAnimationEnd(final Animation animation) {
            hideGeoCallout();
         }
      };
      /**
       * Insertion-ordered sets: listeners are called in registration order, a duplicate add is
       * ignored, and every access locks on the set itself.
       */
      private final Set<CameraChangeListener> cameraListeners = new LinkedHashSet<>();
      private final Set<TapListener> tapListeners = new LinkedHashSet<>();
      private final Set<ViewportListener> viewportListeners = new LinkedHashSet<>();
      private final Point pointBuffer = new Point();
      /**
       * Single host listeners, called only after the matching internal handling and only while a
       * map exists.
       */
      private volatile GoogleMap.OnCameraMoveListener cameraMoveListener;
      private volatile GoogleMap.OnCameraIdleListener cameraIdleListener;
      private volatile GoogleMap.OnMarkerClickListener markerClickListener;
      private volatile GoogleMap.OnMapClickListener mapClickListener;
      private volatile MapStateListener mapStateListener;
      private List<MapLayer> layers;
      private List<GeodataEntry> geodataEntries;
      /**
       * Pooled and replaced on every onCameraIdle; null until the first one.
       */
      private CameraPositionData currentPosition;
      private float cachedZoom = 0.0f;
      private boolean started = false;

      private MapControllerImpl() {
         GoogleMap map = getGoogleMap();
         map.setOnCameraMoveListener(this);
         map.setOnCameraIdleListener(this);
         map.setOnMapClickListener(this);
         map.setOnMarkerClickListener(this);
      }

      /**
       * When mode is non-zero, the south edge is moved down by the latitude gap between the
       * visible south edge and the point under the view's bottom-left pixel. Example: south 40.0,
       * bottom-left pixel at 39.5, gap 0.5, new south 39.5. Because the gap is an absolute value,
       * the edge moves south even when that pixel lies north of the edge.
       */
      private LatLngBounds clampBounds(LatLngBounds bounds) {
         // extend the bounds southwards down to the map's bottom edge
         if (WSIMapView.this.mode != 0) {
            pointBuffer.set(0, mapView.getHeight());
            final LatLng actualBottomLeft = getGoogleMap().getProjection().fromScreenLocation(pointBuffer);
            final double latDelta = Math.abs(bounds.southwest.latitude - actualBottomLeft.latitude);

            bounds = new LatLngBounds(new LatLng(bounds.southwest.latitude - latDelta, bounds.southwest.longitude), bounds.northeast);
         }

         return bounds;
      }

      private void notifyViewportChanged(final int width, final int height) {
         synchronized (viewportListeners) {
            for (final ViewportListener listener : viewportListeners) {
               listener.onViewportChanged(width, height);
            }
         }
      }

      /**
       * Builds a tap box of 25 px each way around the tapped screen point, so a tap at (300, 500)
       * covers (275, 475) to (325, 525). Screen y grows downward, so the corner named northEast is
       * in fact to the south, but LatLngBounds.builder orders the included points and the box
       * comes out the same.
       */
      private void showCalloutAt(final LatLng latLng) {
         final double latitude = latLng.latitude;
         final double longitude = latLng.longitude;

         if ((0 != latitude) || (0 != longitude)) {
            // the (0, 0) point is ignored
            final Projection projection = getGoogleMap().getProjection();
            final Point location = projection.toScreenLocation(latLng);

            final LatLng northEast = projection.fromScreenLocation(new Point(location.x + 25, location.y + 25));
            final LatLng southWest = projection.fromScreenLocation(new Point(location.x - 25, location.y - 25));
            final LatLngBounds bounds = LatLngBounds.builder().include(southWest).include(northEast).build();

            dispatchTapToOverlays(latLng, bounds);
         }
      }

      /**
       * The first listener that returns true consumes the tap, and later listeners in registration
       * order are skipped.
       */
      private void dispatchTapToOverlays(final LatLng point, final LatLngBounds bounds) {
         final double latitude = point.latitude;
         final double longitude = point.longitude;

         if ((0 != latitude) || (0 != longitude)) {
            // the (0, 0) point is ignored
            synchronized (tapListeners) {
               for (final TapListener listener : tapListeners) {
                  if (listener.onTap(point, bounds)) {
                     break;
                  }
               }
            }
         }
      }

      /**
       * Viewport listeners are told first, then the camera is recomputed for the new visible
       * region and a move is reported.
       */
      private void onSizeChanged(final int width, final int height) {
         notifyViewportChanged(width, height);
         onCameraIdle();
         onCameraMove();
      }

      /**
       * Slides left by one map width in 150 ms, and hideGeoCallout runs when it ends.
       */
      private Animation createSlideOutAnimation() {
         final Animation geoCalloutAnimation = new TranslateAnimation(0, -mapView.getWidth(), 0, 0);
         geoCalloutAnimation.setDuration(150);
         geoCalloutAnimation.setFillAfter(true);
         geoCalloutAnimation.setAnimationListener(animationEndListener);
         return geoCalloutAnimation;
      }

      /**
       * Listeners already hold the new position when the older instances are reset and returned to
       * the pool.
       */
      private void notifyOverlaysCameraChanged() {
         synchronized (cameraListeners) {
            for (final CameraChangeListener listener : cameraListeners) {
               listener.onCameraChanged(currentPosition);
            }
         }
         releasePendingPositions();
      }

      private void releasePendingPositions() {
         for (final Iterator<CameraPositionData> i = pendingPositions.iterator(); i.hasNext(); ) {
            final CameraPositionData object = i.next();
            CAMERA_POSITION_POOL.release(object);
            i.remove();
         }
      }

      /**
       * Requires geoCalloutView to be non-null. Clears the callout's items and point too, so
       * onSaveInstanceState stores none, and drops a show still queued (message 6).
       */
      private void hideGeoCallout() {
         geoCalloutView.release();
         final ViewGroup viewGroup = (ViewGroup) geoCalloutView.getParent();
         if (null != viewGroup) {
            viewGroup.removeView(geoCalloutView);
         }
         geoCalloutView = null;
         handler.removeMessages(6);
         geoCalloutItems = null;
         geoCalloutPoint = null;
         if (null != delegate) {
            delegate.onGeoCalloutHidden();
         }
      }

      /**
       * Unhooks the map's listeners, clears the host listeners, the tap and camera sets and the
       * pooled positions, then releases the cached layer and geodata wrappers. The casts match
       * what getLayers and getGeodataEntries create.
       */
      private void release() {
         final GoogleMap map = getGoogleMap();
         map.setOnCameraMoveListener(null);
         map.setOnCameraIdleListener(null);
         map.setOnMapClickListener(null);
         map.setOnMarkerClickListener(null);

         cameraMoveListener = null;
         cameraIdleListener = null;

         markerClickListener = null;
         mapClickListener = null;

         cameraListeners.clear();
         tapListeners.clear();

         releasePendingPositions();

         if (null != layers) {
            for (final MapLayer layer : layers) {
               ((RadarMapLayer) layer).release();
            }

            layers.clear();
            layers = null;
         }

         if (null != geodataEntries) {
            for (final GeodataEntry entry : geodataEntries) {
               ((GeodataLayer) entry).release();
            }

            geodataEntries.clear();
            geodataEntries = null;
         }
      }

      /**
       * Built once on the first call from the current layer map; layers added to settings
       * afterwards are not part of the returned list.
       */
      @Override
      public List<MapLayer> getLayers() {
         if (null == layers) {
            final LayerMap layerMap = settingsHolder.getSetting(LayerSettingsHost.class).getLayers();
            layers = new ArrayList<MapLayer>(layerMap.size());
            final Context context = getContext();

            for (final LayerSettings layerSettings : layerMap.values()) {
               layers.add(new RadarMapLayer(context, layerSettings, settingsHolder));
            }
         }

         return layers;
      }

      @Override
      public void moveCamera(final CameraUpdate cameraUpdate) {
         getGoogleMap().moveCamera(cameraUpdate);
      }

      /**
       * getMap returns the same map as getGoogleMap.
       */
      @Override
      public void animateCamera(final CameraUpdate cameraUpdate, final int milliseconds, final GoogleMap.CancelableCallback callback) {
         getMap().animateCamera(cameraUpdate, milliseconds, callback);
      }

      @Override
      public void animateCamera(final CameraUpdate cameraUpdate, final GoogleMap.CancelableCallback cancelableCallback) {
         getMap().animateCamera(cameraUpdate, cancelableCallback);
      }

      @Override
      public void setOnCameraIdleListener(final GoogleMap.OnCameraIdleListener cameraIdleListener) {
         this.cameraIdleListener = cameraIdleListener;
      }

      @Override
      public void setOnCameraMoveListener(final GoogleMap.OnCameraMoveListener cameraMoveListener) {
         this.cameraMoveListener = cameraMoveListener;
      }

      @Override
      public void setActiveLayer(final MapLayer layer) {
         final LayerSettingsHost hostSettings = settingsHolder.getSetting(LayerSettingsHost.class);

         // Passing null activates the first cached layer, so getLayers must already have built the
         // list.
         if (null == layer) {
            ((RadarMapLayer) layers.get(0)).activate(hostSettings);
         } else {
            ((RadarMapLayer) layer).activate(hostSettings);
         }
      }

      @Override
      public void setAnimationMode(final MapAnimationMode animationMode) {
         final LayerSettingsHost hostSettings = settingsHolder.getSetting(LayerSettingsHost.class);
         hostSettings.setDisplayMode(animationMode.getDisplayMode());
      }

      /**
       * Stores the choice in settings and then applies it to the map; applyMapType below only
       * applies it.
       */
      @Override
      public void setMapType(final MapTypeOption mapTypeOption) {
         final MapTypeProvider mapTypeSettings = settingsHolder.getSetting(MapTypeProvider.class);
         mapTypeSettings.setMapType(mapTypeOption);
         getGoogleMap().setMapType(mapTypeOption.getMapType());
      }

      @Override
      public void addCameraListener(final CameraChangeListener listener) {
         synchronized (cameraListeners) {
            // A newly added listener is given the current position at once when it is initialized;
            // adding one that is already present does nothing.
            if (cameraListeners.add(listener)) {
               if ((null != currentPosition) && currentPosition.isInitialized()) {
                  listener.onCameraChanged(currentPosition);
               }
            }
         }
      }

      @Override
      public void addTapListener(final TapListener listener) {
         synchronized (tapListeners) {
            tapListeners.add(listener);
         }
      }

      @Override
      public void addViewportListener(final ViewportListener listener) {
         synchronized (viewportListeners) {
            if (viewportListeners.add(listener)) {
               // getWidth and getHeight here are the outer view's, because this inner class has no
               // methods of its own with those names.
               listener.onViewportChanged(getWidth(), getHeight());
            }
         }
      }

      /**
       * Rejects a null or empty list. The items are always stored, but a view is created only when
       * none exists, so while a callout is up a later call changes geoCalloutItems without
       * changing the view or the anchor. When the first item's overlay asks for it, the camera
       * moves to the anchor in 200 ms, and message 6 adds the view 200 ms after the call.
       */
      @Override
      public void showGeoCalloutItems(final List<GeoOverlayItem> items, final LatLng anchor) {
         if (null == items || items.isEmpty()) {
            throw new IllegalArgumentException("Collection of GeoOverlayItem's can't be empty");
         }

         geoCalloutItems = items;

         if (null == geoCalloutView) {
            geoCalloutPoint = anchor;
            geoCalloutView = new GeoCalloutView(getContext(), settingsHolder, this, items, geoCalloutState);
            if (items.get(0).getOverlay().getSettings().isMoveCameraOnTap()) {
               mapControllerImpl.getMap().animateCamera(CameraUpdateFactory.newLatLng(geoCalloutPoint), 200, null);
            }
            // show geo callout after a short delay
            handler.sendEmptyMessageDelayed(6, 200);
         }
      }

      @Override
      public void setMyLocationEnabled(final boolean enabled) {
         getGoogleMap().setMyLocationEnabled(enabled);
      }

      /**
       * Returns the cached layer whose settings match the host's active settings; failing that, a
       * new wrapper around the base layer (a fresh instance on each call, outside the cached
       * list); failing that, the first cached layer.
       */
      @Override
      public MapLayer getActiveLayer() {
         final LayerSettingsHost hostSettings = settingsHolder.getSetting(LayerSettingsHost.class);
         final LayerSettings activeSettings = hostSettings.getLayer();

         MapLayer result = null;

         for (final MapLayer layer : getLayers()) {
            if (((RadarMapLayer) layer).hasSettings(activeSettings)) {
               result = layer;
               break;
            }
         }

         if (null == result) {
            final LayerSettings defaultSettings = hostSettings.getBaseLayer();

            if (null != defaultSettings) {
               result = new RadarMapLayer(getContext(), defaultSettings, settingsHolder);
            } else {
               result = layers.get(0);
            }
         }

         return result;
      }

      @Override
      public void applyMapType(final MapTypeOption mapTypeOption) {
         getGoogleMap().setMapType(mapTypeOption.getMapType());
      }

      @Override
      public void removeCameraListener(final CameraChangeListener listener) {
         synchronized (cameraListeners) {
            cameraListeners.remove(listener);
         }
      }

      @Override
      public void removeTapListener(final TapListener listener) {
         synchronized (tapListeners) {
            tapListeners.remove(listener);
         }
      }

      @Override
      public void removeViewportListener(final ViewportListener listener) {
         synchronized (viewportListeners) {
            viewportListeners.remove(listener);
         }
      }

      @Override
      public void setShowPinEnabled(final boolean enabled) {
         showPin = enabled;
      }

      @Override
      public MapAnimationMode getAnimationMode() {
         final LayerSettingsHost hostSettings = settingsHolder.getSetting(LayerSettingsHost.class);
         return MapAnimationMode.create(hostSettings.getDisplayMode());
      }

      /**
       * Does nothing without a callout; animated hides it when the slide-out ends, otherwise it is
       * hidden at once.
       */
      @Override
      public void setGeoCalloutAnimated(final boolean animated) {
         if (null != geoCalloutView) {
            if (animated) {
               geoCalloutView.startAnimation(createSlideOutAnimation());
            } else {
               hideGeoCallout();
            }
         }
      }

      /**
       * Built once from the geodata configuration, one GeodataLayer per configured set; later
       * calls return the same list.
       */
      @Override
      public List<GeodataEntry> getGeodataEntries() {
         if (null == geodataEntries) {
            final GeodataSettings geodataSettings = settingsHolder.getSetting(GeodataSettings.class);
            final List<GeodataSet> sets = geodataSettings.getConfiguration().getOverlays();
            geodataEntries = new ArrayList<GeodataEntry>(sets.size());

            for (final GeodataSet set : sets) {
               geodataEntries.add(new GeodataLayer(set, geoDataOverlay, geodataSettings));
            }
         }

         return geodataEntries;
      }

      @Override
      public com.google.android.gms.maps.model.CameraPosition getCameraPosition() {
         return getGoogleMap().getCameraPosition();
      }

      /**
       * Wraps the map's UiSettings in a new object on each call.
       */
      @Override
      public MapUiSettings getUiSettings() {
         return new MapUiSettingsImpl(getGoogleMap().getUiSettings());
      }

      @Override
      public boolean isStarted() {
         return started;
      }

      @Override
      public float getCachedZoom() {
         return cachedZoom;
      }

      public boolean isMapAvailable() {
         return null != getGoogleMap();
      }

      @Override
      public boolean isShowPinEnabled() {
         return showPin;
      }

      @Override
      public GoogleMap getMap() {
         return getGoogleMap();
      }

      @Override
      public void onLoadComplete() {
         if (null != mapStateListener) mapStateListener.onMapLoaded();
      }

      /**
       * Re-runs idle processing so every camera listener is handed a freshly computed position.
       */
      @Override
      public void refreshCamera() {
         onCameraIdle();
      }

      @Override
      public void refreshLayers() {
         rasterLayer.refresh();
      }

      /**
       * Computes the position from the live camera: a zoom of 5.6 gives flooredZoom 5 and
       * roundZoom 6. The previous position is parked in pendingPositions and released only after
       * the listeners have the new one, and the host idle listener is called last.
       */
      @Override
      public void onCameraIdle() {
         final CameraPosition position = getCameraPosition();

         if (null != currentPosition) {
            pendingPositions.add(currentPosition);
         }

         final int flooredZoom = (int) position.zoom;
         final int roundZoom = Math.round(position.zoom);
         final Projection projection = getGoogleMap().getProjection();
         final VisibleRegion visibleRegion = projection.getVisibleRegion();
         LatLngBounds bounds = clampBounds(visibleRegion.latLngBounds);

         if ((4 >= flooredZoom) && (Configuration.ORIENTATION_LANDSCAPE == getContext().getResources().getConfiguration().orientation)) {
            // at low zoom in landscape orientation, swap the longitudes of the visible region
            // when the screen corners do not match it
            bottomLeftPoint.set(0, mapView.getBottom());
            topRightPoint.set(mapView.getRight(), 0);
            final LatLng bottomLeft = getGoogleMap().getProjection().fromScreenLocation(bottomLeftPoint);
            final LatLng topRight = getGoogleMap().getProjection().fromScreenLocation(topRightPoint);
            // Both screen corners must disagree with the bounds for the swap. Example: southwest
            // longitude -170 and northeast longitude 170 become southwest 170 and northeast -170;
            // a LatLngBounds whose southwest longitude exceeds its northeast longitude spans the
            // 180° meridian.
            if ((bottomLeft.longitude != bounds.southwest.longitude) && (topRight.longitude != bounds.northeast.longitude)) {
               LatLng northWest = new LatLng(bounds.northeast.latitude, bounds.southwest.longitude);
               LatLng southEast = new LatLng(bounds.southwest.latitude, bounds.northeast.longitude);
               bounds = new LatLngBounds(southEast, northWest);
               DebugLog.warn(TAG, "onCameraChange :: altered visible region [" + getGoogleMap().getProjection().getVisibleRegion().latLngBounds + " -> " + bounds + "]");
            }
         }

         currentPosition = CAMERA_POSITION_POOL.acquire();
         currentPosition.set(position.bearing, position.target, position.tilt, roundZoom, flooredZoom, position.zoom, bounds);

         notifyOverlaysCameraChanged();

         if (null != cameraIdleListener) {
            if (isMapAvailable()) {
               cameraIdleListener.onCameraIdle();
            }
         }
      }

      @Override
      public void onCameraMove() {
         final CameraPosition position = getCameraPosition();

         // while a touch is in progress, keep the position until the gesture ends
         if (touchActive) {
            pendingCameraPosition = position;
            return;
         }

         // With no finger down the move is reported now; moves made during a touch are replayed by
         // message 5 once the gesture ends.
         if (null != cameraMoveListener) {
            if (isMapAvailable()) {
               cameraMoveListener.onCameraMove();
            }
         }
      }

      @Override
      public void onMapClick(final LatLng position) {
         Log.d("fxx", "onMapClick onMapClick " + position);
         // Overlays get the tap before the host click listener does.
         showCalloutAt(position);
         if (null != mapClickListener) {
            if (isMapAvailable()) {
               mapClickListener.onMapClick(position);
            }
         }
      }

      @Override
      public boolean onMarkerClick(final Marker marker) {
         // Defaults to true, which tells the map the click was consumed, so its default marker
         // behaviour is skipped; the host listener's answer replaces this when one is set.
         boolean result = true;
         showCalloutAt(marker.getPosition());

         if (null != markerClickListener) {
            if (isMapAvailable()) {
               result = markerClickListener.onMarkerClick(marker);
            }
         }
         Log.d("fxx", "onMarkerClick " + result + " " + marker.getTag());
         return result;
      }
   }

   /**
    * Receives callbacks from the raster layer, the geodata overlay and the settings. Those meant
    * for the delegate become handler messages 1 to 4, so they run on the handler's thread;
    * layer-state and geodata-setting changes are handled directly.
    */
   private class MapEventListener implements RasterLayerListener, RasterLayerStateListener, LayerListener, GeodataSettingsListener, GeodataOverlayMessageListener {
      private DisplayMode lastDisplayMode;
      private LayerStyle lastStyle;

      @Override
      public void onOverlayReady() {
         handler.sendEmptyMessage(1);
      }

      @Override
      public void onGeoOverlayStateChanged(final GeodataOverlayBase overlay, final String overlayIdentifier) {

      }

      @Override
      public void onGeoOverlayUpdateFailed(GeodataOverlayBase overlay, final String overlayIdentifier) {
         // Looks for the GeodataEntry wrapping this overlay identifier and sends message 4 only on
         // a match; without a match nothing is sent and the failure is logged.
         final Message message = Message.obtain();

         message.what = 4;
         boolean layerFound = false;

         for (final GeodataEntry entry : mapControllerImpl.getGeodataEntries()) {
            if (((GeodataLayer) entry).hasOverlayIdentifier(overlayIdentifier)) {
               message.obj = entry;
               handler.sendMessage(message);
               layerFound = true;
               break;
            }
         }

         if (!layerFound) {
            DebugLog.error(TAG, "onGeoOverlayUpdateFailed :: failed to notify failed apdate for overlayIdentifier = " + overlayIdentifier);
         }
      }

      @Override
      public void onGeoOverlayUpdated(GeodataOverlayBase overlay, final String overlayIdentifier, GeoDataCollection dataCollection) {
         // Same lookup as the failure path, but sends message 3 so the delegate hears of a
         // successful update.
         final Message message = Message.obtain();

         message.what = 3;
         boolean layerFound = false;

         for (final GeodataEntry entry : mapControllerImpl.getGeodataEntries()) {
            if (((GeodataLayer) entry).hasOverlayIdentifier(overlayIdentifier)) {
               message.obj = entry;
               handler.sendMessage(message);
               layerFound = true;
               break;
            }
         }

         if (!layerFound) {
            DebugLog.error(TAG, "onGeoOverlayUpdated :: failed to notify successful apdate for overlayIdentifier = " + overlayIdentifier);
         }
      }

      @Override
      public void onRasterFrame(final RasterFrameInfo info) {
         Message msg = Message.obtain();
         msg.what = 2;
         msg.obj = info;

         handler.sendMessage(msg);
      }

      @Override
      public void onLayerStateChanged(final LayerState layerState) {
         DebugLog.log(TAG, "onRasterLayerSettingsChanged :: rasterLayerSettings = " + layerState);
         final DisplayMode displayMode = layerState.getDisplayMode();
         loopingEnabled = DisplayMode.LOOPING == displayMode;
         if (loopingEnabled) {
            mapControllerImpl.setGeoCalloutAnimated(false);
         }

         if (null != delegate) {
            if (lastDisplayMode != displayMode) {
               lastDisplayMode = displayMode;
               delegate.setAnimationMode(MapAnimationMode.create(displayMode));
            }

            // With no layer in the state the style is null, and LayerStyleOption.create receives
            // null.
            final LayerStyle style = null == layerState.getLayer() ? null : layerState.getLayer().getTransparency();

            if (lastStyle != style) {
               lastStyle = style;
               delegate.setLayerStyle(LayerStyleOption.create(style));
            }
         }
      }

      @Override
      public void onGeoDataOverlaySettingsChanged(final GeodataSet overlay, final GeodataCategory overlayCategory, boolean enabled) {
         DebugLog.log(TAG, "onGeoDataOverlaySettingsChanged :: overlay = " + overlay + "; overlayCategory = " + overlayCategory + "; enabled = " + enabled);

         // Any geodata setting change, whatever set or category it names, refreshes the whole
         // overlay.
         geoDataOverlay.refresh();
      }
   }
}
