/*
 * Keeps the latest status of each configured radar layer, refreshed from a web service every
 * fifteen minutes and persisted in shared preferences. start queues a restore of the saved set and
 * schedules RefreshTask. Both run on the executor's single thread, so fetches and restores never
 * overlap. Each fetch builds a fresh map of the features whose layerId is a key of the static
 * layerConfigs, and replaces radarStatuses whole. A local broadcast then reports whether the map
 * changed.
 */
package com.belronor.android.framework.radar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.exception.MessageException;
import com.belronor.android.framework.map.settings.DebugLog;
import com.belronor.android.framework.utils.GeoUtils;
import com.belronor.android.framework.utils.ObjectUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadarStatusManager {

	static private String TAG = "RadarStatusManager";
	
	/**
	 * Static, so every manager shares it; its keys decide which layers parseStatusJson keeps, and
	 * while it is empty no status survives a fetch.
	 */
	static final private Map<String, RadarLayerConfig> layerConfigs = new HashMap<String, RadarLayerConfig>();
	
	/**
	 * Volatile and only ever replaced here, never modified in place, so other threads see a
	 * complete map.
	 */
	private volatile Map<String, RadarStatus> radarStatuses = new HashMap<String, RadarStatus>();
	
	static class RefreshTask implements Runnable {
		
		/**
		 * Static, so all tasks share it; it is used only to log the interval between runs when
		 * debug logging is on.
		 */
		static long lastRun = 0;
		
		final RadarStatusManager manager;
		
		RefreshTask(RadarStatusManager manager) {
			this.manager = manager;
		}
		
		@Override
		public void run() {
			if (DebugLog.debugEnabled) {
				if (lastRun == 0) {
					lastRun = System.currentTimeMillis();
				}
				long ms = System.currentTimeMillis() - lastRun;
				lastRun = System.currentTimeMillis();
				DebugLog.debug("RadarStatusReceiver", 
							String.format("Thread=%d, Interval=%d", Thread.currentThread().getId(), ms));
			}
			// A failed fetch is retried once after one second; a second failure waits for the next
			// scheduled run.
			if (!manager.fetchStatus()) {
				try {
					Thread.sleep(1000);
				} 
				catch (InterruptedException e) {
					// squelched
				}
				manager.fetchStatus();
			}
		}
	}
		
	private final Context context;
	private final SharedPreferences preferences;
	private final ScheduledThreadPoolExecutor executor;
	private RefreshTask refreshTask;
	private ScheduledFuture<?> refreshFuture;
	private final String accountId;
	private final String productCode;
	
	public RadarStatusManager(Context ctx, String accountId, String productCode) {
		this.context = ctx;
		this.executor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);
		this.preferences = this.context.getSharedPreferences("radarStatus", Context.MODE_PRIVATE);
		this.accountId = accountId;
		this.productCode = productCode;
	}
	
	private void broadcastStatus(String action) {
		DebugLog.debug(TAG, "Notify ready, radards=" + radarStatuses.size());

		// Receivers filter on the action radarStatus and read the extra of the same name, either
		// radarStatusReady or radarStatusChanged.
		Intent intent = new Intent("radarStatus");
		intent.putExtra("radarStatus", action);
		
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	private void parseStatusJson(JSONObject jsonRadar) throws JSONException {
		Map<String, RadarStatus> newStatuses = new HashMap<String, RadarStatus>();
		Set<String> ids = layerConfigs.keySet();
		
		// org.json throws when features is missing, so only an empty array takes this early
		// return, which leaves the current map untouched.
		JSONArray jsonRadars = jsonRadar.getJSONArray("features");
		if (jsonRadars == null || jsonRadars.length() <= 0) {
			broadcastStatus("radarStatusReady");
			return;
		}
		
		RadarStatus radarStatus;
		for (int jsRadarInd = 0; jsRadarInd != jsonRadars.length(); jsRadarInd++) {
			JSONObject jsonRadarStatus = jsonRadars.getJSONObject(jsRadarInd);
			radarStatus = new RadarStatus();
			// The value is unused, but the call throws if a feature lacks a type, which aborts the
			// whole parse.
			jsonRadarStatus.getString("type");
			JSONObject jsonRadarGeometry = jsonRadarStatus.getJSONObject("geometry");
			if ("Point".equals(jsonRadarGeometry.getString("type"))) {
				JSONArray jsCoordinates = jsonRadarGeometry.getJSONArray("coordinates");
				// Coordinates come longitude first, so index 0 is lng; a non-Point geometry leaves
				// location null.
				double lng = jsCoordinates.getDouble(0);
				double lat = jsCoordinates.getDouble(1);
				radarStatus.location = new LatLng(lat, lng);
			}
			JSONObject jsonRadarProperties = jsonRadarStatus.getJSONObject("properties");
			radarStatus.site = jsonRadarProperties.getString("site").trim();
			radarStatus.status = jsonRadarProperties.getString("status").trim();
			radarStatus.lastUpdated = jsonRadarProperties.getString("lastUpdated");
			radarStatus.range = jsonRadarProperties.getInt("range");
			radarStatus.layerId = jsonRadarProperties.getString("layerId").trim();
			// When two features share a layerId, only the later one is kept.
			if (ids.contains(radarStatus.layerId)) {
				newStatuses.put(radarStatus.layerId, radarStatus);
			}
		}
		// Because equality ignores lastUpdated, a refresh that changes only timestamps is reported
		// as ready, not changed, and is not saved.
		if (!ObjectUtils.areEqual(newStatuses, radarStatuses)) {
			radarStatuses = newStatuses;
			saveToPreferences();
			broadcastStatus("radarStatusChanged");
		}
		else {
			broadcastStatus("radarStatusReady");
		}		
	}
	
	private void restoreFromPreferences() {
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				Set<String> set = preferences.getStringSet("radarStatusSet", null);
				// If nothing has been saved yet, no broadcast is sent and the first fetch supplies
				// the data; entries that fail to parse are skipped.
				if (set != null) {
					RadarStatus radarStatus;
					Map<String, RadarStatus> map = new HashMap<String, RadarStatus>();
					for (String serialized : set) {
						radarStatus = RadarStatus.parse(serialized);
						if (radarStatus != null) {
							map.put(radarStatus.layerId, radarStatus);
						}
					}
					radarStatuses = map;
					DebugLog.debug(TAG, "Radar status restored length=" + radarStatuses.size());
					broadcastStatus("radarStatusReady");
				}
			}
		});
	}
	
	private void saveToPreferences() {
		Set<String> set = new HashSet<String>();
		for (RadarStatus radarStatus : radarStatuses.values()) {
			set.add(radarStatus.serialize());
		}
		// apply writes to disk asynchronously, so the executor thread does not wait on storage.
		this.preferences.edit().putStringSet("radarStatusSet", set).apply();
		DebugLog.debug(TAG, "Radar status saved length=" + radarStatuses.size());
	}
	
	/**
	 * Returns true only when a non-empty JSON object was parsed without error; read failures,
	 * empty text, empty objects and malformed JSON are logged and return false.
	 */
	private boolean fetchStatus() {
		boolean fetchStatus = false;
		final String urlFmt = "https://data.example/201303/%s/%s/radarinfo/status"; 
		try {
			String uri = String.format(urlFmt, this.accountId, productCode);
			String json = GeoUtils.readUrl(uri, "UTF-8");
			if (TextUtils.isEmpty(json)) {
				DebugLog.error(TAG, uri + ", no radar status data");			
			} 
			else {
				DebugLog.debug(TAG, "json length=" + json.length());				
				try {
					JSONObject jsonResponse = new JSONObject(json);
					if (jsonResponse.length() == 0) {
						DebugLog.error(TAG, uri + ", no radar status data");
					} 
					else {
						parseStatusJson(jsonResponse);
						fetchStatus = true;						
					}
				}
				catch (JSONException e) {
					DebugLog.error(TAG, uri, e);
				}
			}
		} 
		catch (MessageException e) {
			//just log and go on
			DebugLog.error(TAG, urlFmt, e);
		}
		
		return fetchStatus;
	}
	
	public void start() {
		// Runs on every call, even when a refresh is already scheduled, so a repeated start can
		// rebroadcast the saved state.
		restoreFromPreferences();
		DebugLog.debug(TAG, " start " + refreshTask + " #Attributes=" + layerConfigs.size());
		// Guard keeps repeated start calls from scheduling a second task.
		if (refreshTask == null) {
			refreshTask = new RefreshTask(this);
			// A fixed delay of 900000 ms, i.e. fifteen minutes counted from the end of each run;
			// the first run starts immediately.
			refreshFuture = executor.scheduleWithFixedDelay(refreshTask, 0, 15 * 60 * 1000, TimeUnit.MILLISECONDS);
		}
	}
	
	public void stop() {
		
		DebugLog.debug(TAG, " stop " + refreshTask);
		if (refreshTask != null) {
			// Passing false lets a fetch in progress finish and cancels only later runs; the
			// executor stays alive, so start can schedule again.
			refreshFuture.cancel(false);
			refreshTask = null;
		}
	}
	
	public Map<String, RadarStatus> getRadarStatuses() {
		return radarStatuses;		
	}
	
	public Map<String, RadarLayerConfig> getLayerConfigs() {
		return layerConfigs;
	}
	
	public Set<String> getLayerIds() {
		return layerConfigs.keySet();
	}

}
