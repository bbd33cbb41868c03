package com.sydania.news.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.sydania.news.R;
import com.sydania.news.activity.FranklyNewsActivity;
import com.sydania.news.activity.SectionActivity;
import com.sydania.news.activity.SubSectionsActivity;
import com.sydania.news.activity.WeatherActivity;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.weather.model.CurrentConditions;
import com.sydania.news.weather.model.Forecast;
import com.sydania.news.widget.CustomTextView;
import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;

/**
 * Keeps one forecast for the whole app and binds it into header weather views. It reloads at most
 * once per five minutes, as long as loads keep succeeding.
 */
public final class WeatherManager {

	/**
	 * Created lazily on the first getInstance call. The config is read once in the constructor and
	 * that same object is used from then on.
	 */
	private static WeatherManager instance;
	private static final String logTag = WeatherManager.class.getSimpleName();

	private AppConfig config;
	private Forecast forecast;
	/**
	 * Starting at 0 makes the first showWeather call always start a load, because any current time
	 * minus 0 exceeds 300000.
	 */
	private long lastFetchTime = 0;

	private WeatherManager() {
		this.config = AppConfigManager.getInstance().getConfig();
	}

	/**
	 * @return the singleton instance of WeatherManager
	 */
	public static WeatherManager getInstance() {
		if (instance == null) {
			instance = new WeatherManager();
		}
		return instance;
	}

	/**
	 * Shows the current weather in the given views, which link to the weather screen, or hides them when weather is
	 * not configured
	 *
	 * @param activity
	 *            the current activity
	 * @param iconView
	 *            the view where the weather icon should be shown, or a link to weather
	 * @param tempView
	 *            the view where the temp should be shown, or a link to weather
	 */
	public void showWeather(final Activity activity, final ImageView iconView, final CustomTextView tempView) {

		// When weather conditions are not configured, both views are hidden and no load starts.
		if (config.hasWeatherConditions()) {
			long currentTime = System.currentTimeMillis();
			// fetch new forecast if it has been longer than 5 mins
			if ((currentTime - lastFetchTime) >= 300000) {
				// 300000 ms is 5 × 60 × 1000. lastFetchTime moves forward only after a successful
				// load, so every call made while a load is running, or after a failed one, starts
				// another load.
				AsyncTaskCompat.executeParallel(new WeatherLoadTask(activity, iconView, tempView));
			}
			else {
				// Within the five-minute window the cached forecast is bound directly. This
				// depends on lastFetchTime having been set only together with a forecast that has
				// conditions.
				bindWeatherViews(activity, iconView, tempView);
			}
		}
		else {
			iconView.setVisibility(View.GONE);
			tempView.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the cached forecast and marks it as freshly fetched.
	 *
	 * @param forecast
	 *            the forecast to use
	 */
	public void setForecast(final Forecast forecast) {
		// Callers must pass a forecast with non-null conditions. For the next five minutes
		// showWeather binds it without checking again.
		this.forecast = forecast;
		lastFetchTime = System.currentTimeMillis();
	}

	/**
	 * Binds the weather views for the cached forecast
	 */
	private void bindWeatherViews(final Activity activity, final ImageView iconView, final CustomTextView tempView) {

		// The same listener is set on both views, so tapping either one opens the weather screen.
		View.OnClickListener onWeatherClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Activities other than the three listed report a null origin to analytics.
				String origin = null;
				if (activity instanceof FranklyNewsActivity) {
					origin = "home";
				}
				else if (activity instanceof SubSectionsActivity) {
					origin = "subcategory";
				}
				else if (activity instanceof SectionActivity) {
					origin = "category";
				}
				AnalyticsTracker.trackSelectWeather(origin, "weather");
				activity.startActivity(new Intent(activity, WeatherActivity.class));
			}
		};

		CurrentConditions conditions = forecast.getConditions();

		iconView.setVisibility(View.VISIBLE);
		iconView.setOnClickListener(onWeatherClick);

		int iconRes = ForecastIcons.getIconResOrDefault(2, conditions.getIconCode(), R.drawable.frn_weather_no_weather_small);
		iconView.setImageResource(iconRes);

		// Only the configured unit is shown; the other reading is ignored.
		int temp = config.weather.isFahrenheit() ? conditions.getTempF() : conditions.getTempC();

		tempView.setVisibility(View.VISIBLE);
		tempView.setOnClickListener(onWeatherClick);
		tempView.setText(activity.getResources().getString(R.string.frn_degree_symbol, temp));

	}

	/**
	 * Runs one conditions-only load. On success it replaces the cached forecast and binds the
	 * views if they are still reachable.
	 */
	private final class WeatherLoadTask extends AsyncTask<Void, Void, Forecast> {

		private Activity activity;
		/**
		 * The views are held weakly so the pending task does not keep them alive. If either one
		 * has been collected, the cache is still updated but nothing is bound.
		 */
		private WeakReference<ImageView> iconRef;
		private WeakReference<CustomTextView> tempRef;

		private WeatherXmlParser parser;

		public WeatherLoadTask(final Activity activity, final ImageView iconView, final CustomTextView tempView) {
			this.activity = activity;
			iconRef = new WeakReference<ImageView>(iconView);
			tempRef = new WeakReference<CustomTextView>(tempView);
		}

		@Override
		protected Forecast doInBackground(Void... params) {
			Forecast forecast = null;
			try {
				LatLng latLng = config.getSelectedLatLng();
				// With no selected location the task returns null and the cache is left unchanged.
				if (latLng != null) {
					// fetch current only
					parser = new WeatherXmlParser(latLng, true);
					forecast = parser.parse();
				}
			}
			catch (Exception e) {
				// Any failure is logged and turns into a null result, which onPostExecute ignores.
				// This includes number errors from bad feed values.
				Log.e(logTag, "Load Wsi weather forecast failed ", e);
			}
			return forecast;
		}

		@Override
		protected void onPostExecute(Forecast fc) {

			// This runs on the main thread, so touching views is allowed here. A result without
			// conditions is discarded, the same as a failure.
			if (fc != null && fc.getConditions() != null) {
				forecast = fc;
				lastFetchTime = System.currentTimeMillis();
				ImageView iconView = iconRef.get();
				CustomTextView tempView = tempRef.get();
				if (activity != null && iconView != null && tempView != null) {
					bindWeatherViews(activity, iconView, tempView);
				}
			}
		}
	}

}
