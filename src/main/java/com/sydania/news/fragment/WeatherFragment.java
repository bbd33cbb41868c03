/*
 * Shows the weather screen: it resolves a location, loads the forecast in the background and
 * builds a vertical stack of block views in the order the weather config lists them.
 * onActivityCreated reads the app config and calls loadLocation, which uses either the device
 * position or a configured center point and then calls loadForecasts. loadForecasts starts the
 * main forecast task and, when a todays-forecast block and URL exist, a second task for the RSS
 * station forecast. These two tasks run in parallel and can finish in either order, so the fields
 * rssLoaded and todaysForecastIndex let whichever result arrives second place the today's forecast
 * block in its configured slot. A video-report block reserves its slot with a placeholder view,
 * which a third task replaces with an inline player once a video item is found. Lifecycle
 * callbacks pass pause and resume to that player and cancel the tasks. onActivityResult takes
 * results from the full-screen radar map and the full-screen video player.
 */
package com.sydania.news.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.activity.BaseActivity;
import com.sydania.news.activity.FranklyVideoActivity;
import com.sydania.news.activity.RadarMapActivity;
import com.sydania.news.ads.video.ImaAdsController;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.feed.NewsItem;
import com.sydania.news.feed.VideoItem;
import com.sydania.news.loader.ContentLoader;
import com.sydania.news.location.LocationHelper;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.conditions.ConditionsConfig;
import com.sydania.news.model.config.conditions.ConditionsConfig.WeatherSection;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.util.CaptionSettings;
import com.sydania.news.util.NetworkUtils;
import com.sydania.news.util.ViewUtils;
import com.sydania.news.weather.ForecastIcons;
import com.sydania.news.weather.WeatherManager;
import com.sydania.news.weather.WeatherRssParser;
import com.sydania.news.weather.WeatherXmlParser;
import com.sydania.news.weather.model.City;
import com.sydania.news.weather.model.CurrentConditions;
import com.sydania.news.weather.model.DayForecast;
import com.sydania.news.weather.model.Forecast;
import com.sydania.news.weather.model.HourForecast;
import com.sydania.news.weather.model.StationHolder;
import com.sydania.news.weather.model.StationInfo;
import com.sydania.news.weather.model.WeatherAlert;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.FranklyVideoPlayer;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Nested non-static view classes read fragment state (the unit flag in conditions, location,
 * stopPosition), so they are built only while the fragment is attached; the static nested views
 * take everything they show through their bind methods.
 */
public final class WeatherFragment extends Fragment {
    private static final String TAG = WeatherFragment.class.getSimpleName();

    /**
     * Weather part of the app config. It supplies the block list and its order, the alert
     * background colors and the Fahrenheit/Celsius flag that every temperature view reads.
     */
    private ConditionsConfig conditions;
    /**
     * Location in use for the current load. It starts as the selected location and is replaced by
     * the default location when the device position is unavailable; RadarView, loadForecasts and
     * addVideoReport read it.
     */
    private ConditionsLocation location;

    // views
    private LinearLayout container;
    /**
     * Visible from loadLocation until renderForecast or showEmptyMessage hides it.
     */
    private ProgressBar progressBar;
    /**
     * Shown by showEmptyMessage when the main forecast fails to load or lacks a city or current
     * conditions.
     */
    private CustomTextView emptyMessage;

    // WSI weather forecast loader
    private WsiForecastLoader wsiLoader;
    // RSS today's forecast loader
    private RssForecastLoader rssLoader;
    /**
     * Created by addVideoReport only when the location has a video report URL; onDestroy cancels
     * it if it exists.
     */
    private VideoForecastLoader videoLoader;

    /**
     * App config snapshot taken in onActivityCreated; reload uses it again to pick the selected
     * location, so it is not fetched a second time.
     */
    private AppConfig config;
    /**
     * Last forecast that passed the checks in WsiForecastLoader. The add* block methods read it
     * instead of taking it as an argument, so it must be set before any of them runs;
     * renderForecast does this first.
     */
    private Forecast forecast;

    // forecast blocks
    private WeatherSection todaysForecastBlock;
    /**
     * Built on the first radar block and then kept, so a refresh re-adds the same view and its map
     * fragment instead of creating new ones.
     */
    private RadarView radarView;
    /**
     * Exists only after VideoForecastLoader has found a video item; until then onResume, onPause
     * and onActivityResult skip it.
     */
    private VideoForecastView videoView;

    /**
     * Station data from the RSS task; null until that task returns a station, and reset by reload.
     */
    private StationInfo todaysForecast;
    // playback position returned from the full-screen video player
    private int stopPosition = 0;

    // states
    private boolean rssLoaded = false;
    // views indexes
    private int todaysForecastIndex = -1;
    private int videoIndex = -1;

    // placeholder keeping the position of the video block until the video is loaded
    private View placeholderView;

    /**
     * The field named container is the inner LinearLayout, which differs from the container
     * parameter, hence the this. prefix on the next lines.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frn_fragment_weather, container, false);
        this.container = (LinearLayout) v.findViewById(R.id.frn_container);
        progressBar = (ProgressBar) v.findViewById(R.id.frn_progress_bar);
        emptyMessage = (CustomTextView) v.findViewById(R.id.text_empty_message);
        return v;
    }

    /**
     * The config must be read before loadLocation, because loadLocation and the block methods read
     * config and conditions. The views from onCreateView already exist at this point, so the
     * progress bar can be shown.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        config = AppConfigManager.getInstance().getConfig();
        conditions = config.weather;

        loadLocation();
    }

    /**
     * Tracks the weather screen view.
     */
    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.trackScreenAppear("weather");
    }

    /**
     * Re-activates the inline player, if one exists, after onPause deactivated it; playback does
     * not restart on its own.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (videoView != null) {
            videoView.resume();
        }
    }

    /**
     * Stops inline playback so video does not keep playing while the screen is not in the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (videoView != null) {
            videoView.pause();
        }
    }

    /**
     * Disconnects the location helper that loadLocation connects for the my-location case; the
     * next loadLocation connects it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTracker.trackScreenDisappear("weather");
        LocationHelper.getInstance().disconnect(getActivity());
    }

    /**
     * Cancelling the tasks makes AsyncTask call onCancelled instead of onPostExecute, so no result
     * is added to this fragment's views after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wsiLoader != null) {
            wsiLoader.cancel(true);
        }
        if (rssLoader != null) {
            rssLoader.cancel(true);
        }
        if (videoLoader != null) {
            videoLoader.cancel(true);
        }
    }

    /**
     * Request code 100 comes from the radar cover click in RadarView and 200 from the full-screen
     * button in VideoForecastView; any other code goes to the default handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (radarView != null) {
                radarView.updateMap();
            }
        } else if (requestCode == 200) {
            if (videoView != null) {
                // The full-screen player returns where it stopped. Seeking the inline player there
                // continues playback from the same point, and the stored non-zero value stops
                // repeat analytics in onPrepared.
                stopPosition = data.getIntExtra("stopPosition", 0);
                videoView.setPosition(stopPosition);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the weather forecast loaded earlier instead of loading it again.
     */
    public void refresh() {
        // Without a loaded forecast there is nothing to show again, so the call does nothing. The
        // views are removed first because renderForecast only appends; it also starts a new video
        // task when a video-report block is present.
        if (forecast != null) {
            container.removeAllViews();
            renderForecast(forecast);
        }
    }

    /**
     * Clears the weather blocks and loads the forecast again.
     */
    public void reload() {
        // Clearing the RSS state makes the next render reserve a slot again instead of inserting
        // stale station data. forecast is kept, so refresh still works until the new load
        // finishes.
        container.removeAllViews();
        todaysForecast = null;
        rssLoaded = false;
        todaysForecastIndex = -1;

        loadLocation();
    }

    private void loadLocation() {
        // The progress bar stays visible until one of the forecast task's outcomes hides it.
        progressBar.setVisibility(View.VISIBLE);
        final ConditionsLocation location = config.getSelectedLocation();
        // Stored before the async callback so the callback can update this same object with the
        // device center point.
        this.location = location;
        // For my-location the center comes from the device. The helper is connected first and the
        // forecast load waits for onLocationReady.
        if (location.isMyLocation()) {
            LocationHelper.getInstance().connect(getActivity());
            LocationHelper.getInstance().requestLocation(new LocationHelper.LocationResultListener() {
                @Override
                public void onLocationReady() {
                    Location userLocation = LocationHelper.getInstance().getLocation();
                    if (userLocation != null) {
                        LatLng center = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
                        // Writing the center onto the location lets RadarView, which reads the
                        // location, center on the device position as well.
                        WeatherFragment.this.location.setCenterPoint(center);
                        loadForecasts(center);
                    } else {
                        // Switching the field to the default location also changes the RSS and
                        // video report URLs that loadForecasts and addVideoReport read.
                        WeatherFragment.this.location = config.getDefaultLocation();
                        loadForecasts(WeatherFragment.this.location.centerPoint);
                    }
                }
            });
        } else {
            loadForecasts(location.centerPoint);
        }
    }

    /**
     * The main forecast starts at once. The RSS task starts only when a todays-forecast block is
     * configured and the location has a non-empty URL for it. With no such block,
     * todaysForecastBlock keeps any earlier value.
     */
    private void loadForecasts(LatLng center) {
        wsiLoader = new WsiForecastLoader(center);
        // executeParallel runs the task on the thread-pool executor, so this task and the RSS task
        // run at the same time instead of one after the other.
        AsyncTaskCompat.executeParallel(wsiLoader);
        // find forecast block by name
        for (WeatherSection block : conditions.weatherBlocks) {
            if (block.name.equals("todays-forecast")) {
                todaysForecastBlock = block;
                break;
            }
        }
        if (todaysForecastBlock != null && !TextUtils.isEmpty(location.todaysForecastUrl)) {
            rssLoader = new RssForecastLoader(location.todaysForecastUrl);
            AsyncTaskCompat.executeParallel(rssLoader);
        }
    }

    /**
     * Walks the configured blocks in order and appends one or more views per block, so the child
     * order follows the config. Block names not listed in the switch add nothing. Two blocks
     * arrive late: today's forecast goes into a reserved index, and the video block replaces its
     * placeholder.
     */
    private void renderForecast(Forecast forecast) {
        progressBar.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.GONE);
        // saved for refresh()
        this.forecast = forecast;

        // add views in the order of the configured blocks
        for (WeatherSection block : conditions.weatherBlocks) {
            switch (block.name) {
                case "severe-weather-alert":
                    addSevereAlerts(block);
                    break;
                case "conditions":
                    addCurrentConditions(block);
                    break;
                case "detailed-readings":
                    addWeatherDetails(block);
                    break;
                case "sun-and-moon":
                    addSunMoon(block);
                    break;
                case "hourly-forecasts":
                    addHourlyForecast(block);
                    break;
                case "daily-forecasts":
                    addDailyForecast(block);
                    break;
                case "todays-forecast":
                    // If RSS finished first, the block is added inline at the current end.
                    // Otherwise the current child count is saved and RssForecastLoader inserts
                    // there. Example: blocks conditions, todays-forecast, radar with RSS still
                    // pending give conditions at 0, index 1 saved, radar at 1; the later insert at
                    // 1 pushes radar to 2.
                    if (rssLoaded) {
                        addTodaysForecast(container.getChildCount(), block, todaysForecast);
                    } else {
                        // save index of todays forecast where to insert after parsing in rss parser
                        todaysForecastIndex = container.getChildCount();
                    }
                    break;
                case "video-report":
                    // The placeholder is added before the task starts, so any later block lands
                    // after it and the video keeps its configured position.
                    videoIndex = container.getChildCount();
                    placeholderView = new View(getContext());
                    // placeholder keeps the position for the video block that is loaded later
                    container.addView(placeholderView);
                    addVideoReport(block);
                    break;
                case "radar":
                    addRadar(block);
                    break;
            }
        }
    }

    /**
     * Groups alerts by the exact severity strings warning, watch and advisory; any other value
     * goes into others. Groups render as warnings, then watches, then advisories, then others. The
     * first view of each group shows the group title (i == 0). Example: severities watch, warning,
     * warning give warning with title, warning without title, watch with title. No alerts add no
     * views.
     */
    private void addSevereAlerts(WeatherSection block) {
        List<WeatherAlert> alerts = forecast.getAlerts();
        List<WeatherAlert> warnings = new ArrayList<>();
        List<WeatherAlert> watches = new ArrayList<>();
        List<WeatherAlert> advisories = new ArrayList<>();
        List<WeatherAlert> others = new ArrayList<>();
        int count = alerts.size();
        WeatherAlert alert;

        for (int i = 0; i < count; i++) {
            alert = alerts.get(i);
            switch (alert.getSeverity()) {
                case "warning":
                    warnings.add(alert);
                    break;
                case "watch":
                    watches.add(alert);
                    break;
                case "advisory":
                    advisories.add(alert);
                    break;
                default:
                    others.add(alert);
                    break;
            }
        }

        SevereAlertView v;
        count = warnings.size();
        for (int i = 0; i < count; i++) {
            v = new SevereAlertView(getActivity());
            alert = warnings.get(i);
            // Background color is picked per group from the weather config; text is white for
            // every group.
            v.setBackgroundColor(conditions.warningAlertColor);
            v.bind(alert, i == 0, Color.WHITE, getString(R.string.frn_severe_weather_alert_warning));
            container.addView(v);
        }

        count = watches.size();
        for (int i = 0; i < count; i++) {
            v = new SevereAlertView(getActivity());
            alert = watches.get(i);
            v.setBackgroundColor(conditions.watchAlertColor);
            v.bind(alert, i == 0, Color.WHITE, getString(R.string.frn_severe_weather_alert_watch));
            container.addView(v);
        }

        count = advisories.size();
        for (int i = 0; i < count; i++) {
            v = new SevereAlertView(getActivity());
            alert = advisories.get(i);
            v.setBackgroundColor(conditions.advisoryAlertColor);
            v.bind(alert, i == 0, Color.WHITE, getString(R.string.frn_severe_weather_alert_advisory));
            container.addView(v);
        }

        count = others.size();
        for (int i = 0; i < count; i++) {
            v = new SevereAlertView(getActivity());
            alert = others.get(i);
            // Alerts of other severities use the advisory background color as well and differ only
            // in their title text.
            v.setBackgroundColor(conditions.advisoryAlertColor);
            v.bind(alert, i == 0, Color.WHITE, getString(R.string.frn_severe_weather_alert_other));
            container.addView(v);
        }
    }

    /**
     * The low and high range comes from the first daily forecast, so the forecast needs at least
     * one day. City and current conditions are already checked as non-null before rendering
     * starts.
     */
    private void addCurrentConditions(WeatherSection block) {
        ConditionView v = new ConditionView(getActivity());
        v.setCity(forecast.getCity());
        v.bindConditions(forecast.getConditions());
        // today range
        v.setRange(forecast.getFirstDailyForecast());

        v.setBackgroundColor(block.backgroundColor);
        v.applyTextColor(block.foregroundColor);

        container.addView(v);
    }

    /**
     * Each configured name is trimmed and matched exactly, case included, against the labels in
     * the switch. Names that match nothing add no row. Example: " Humidity " matches after trim,
     * "humidity" does not. Rows appear in the configured order, and a name listed twice gives two
     * rows.
     */
    private void addWeatherDetails(WeatherSection block) {
        if (block != null) {
            // This local shadows the config field of the same name, so the unit flag below is read
            // through this.conditions.
            CurrentConditions conditions = forecast.getConditions();
            List<String> items = block.conditionsToDisplay;
            WeatherDetailView v;
            String name;
            String value;

            if (items != null && conditions != null) {
                for (String item : items) {
                    Resources r = App.getAppContext().getResources();

                    // Reset at the start of each item so a name set by the previous item cannot
                    // produce a row for an unmatched one.
                    name = value = null;

                    switch (item.trim()) {
                        case "Dew Point":
                            // Degree values pick the Fahrenheit or Celsius reading by the config
                            // flag; wind speed, pressure, visibility and precipitation amounts are
                            // not converted.
                            int dewPtTmp = this.conditions.isFahrenheit() ? conditions.getDewPtF() : conditions.getDewPtC();
                            name = r.getString(R.string.frn_weather_detail_dew_point);
                            value = r.getString(R.string.frn_degree_symbol, dewPtTmp);
                            break;
                        case "Humidity":
                            name = r.getString(R.string.frn_weather_detail_humidity);
                            value = r.getString(R.string.frn_percent_placeholder, conditions.getRelHumidity());
                            break;
                        case "Wind Speed":
                            name = r.getString(R.string.frn_weather_detail_wind_speed);
                            value = r.getString(R.string.frn_mph_placeholder, conditions.getWindSpeedMph());
                            break;
                        case "Wind Direction":
                            name = r.getString(R.string.frn_weather_detail_wind_direction);
                            value = r.getString(R.string.frn_degree_symbol, conditions.getWindDirDegrees());
                            break;
                        case "Wind Gust Speed":
                            name = r.getString(R.string.frn_weather_detail_wind_gust_speed);
                            value = r.getString(R.string.frn_mph_placeholder, conditions.getWindGustMph());
                            break;
                        case "Feels Like":
                            int feelsLikeTmp = this.conditions.isFahrenheit() ? conditions.getFeelsLikeF() : conditions.getFeelsLikeC();
                            name = r.getString(R.string.frn_weather_detail_feels_like);
                            value = r.getString(R.string.frn_degree_symbol, feelsLikeTmp);
                            break;
                        case "24 Hour Precipitation":
                            name = r.getString(R.string.frn_weather_detail_24_hour_precipitation);
                            value = r.getString(R.string.frn_inch_placeholder, conditions.getTwentyFourHrPrecip());
                            break;
                        case "Heat Index":
                            int heatIndexTmp = this.conditions.isFahrenheit() ? conditions.getHeatIndexF() : conditions.getHeatIndexC();
                            name = r.getString(R.string.frn_weather_detail_heat_index);
                            value = r.getString(R.string.frn_degree_symbol, heatIndexTmp);
                            break;
                        case "Pressure":
                            name = r.getString(R.string.frn_weather_detail_pressure);
                            value = r.getString(R.string.frn_inhg_placeholder, conditions.getPressure());
                            break;
                        case "Precipitation":
                            name = r.getString(R.string.frn_weather_detail_precipitation);
                            // Unlike the other rows, Precipitation shows the chance from the first
                            // daily forecast rather than a current-conditions reading.
                            value = r.getString(R.string.frn_percent_placeholder, forecast.getFirstDailyForecast().getPrecipChance());
                            break;
                        case "Visibility":
                            name = r.getString(R.string.frn_weather_detail_visibility);
                            value = r.getString(R.string.frn_miles_placeholder, conditions.getVisibility());
                            break;
                        case "Wind Chill":
                            int windChillTmp = this.conditions.isFahrenheit() ? conditions.getWindChillF() : conditions.getWindChillC();
                            name = r.getString(R.string.frn_weather_detail_wind_chill);
                            value = r.getString(R.string.frn_degree_symbol, windChillTmp);
                            break;
                        case "3 Hour Precipitation":
                            name = r.getString(R.string.frn_weather_detail_3_hour_precipitation);
                            value = r.getString(R.string.frn_inch_placeholder, conditions.getThreeHrPrecip());
                            break;
                        case "6 Hour Precipitation":
                            name = r.getString(R.string.frn_weather_detail_6_hour_precipitation);
                            value = r.getString(R.string.frn_inch_placeholder, conditions.getSixHrPrecip());
                            break;
                    }
                    // pass only items that set in switch(), it is not the same as in ConditionsConfig, model can contain
                    // any values
                    if (name != null) {
                        v = new WeatherDetailView(getActivity());
                        v.setDetail(name, value);
                        v.setBackgroundColor(block.backgroundColor);
                        v.applyTextColor(block.foregroundColor);
                        container.addView(v);
                    }
                }
            }
        }
    }

    /**
     * Sun and moon times come from the first daily forecast.
     */
    private void addSunMoon(WeatherSection block) {
        SunMoonView v = new SunMoonView(getActivity());
        v.bind(forecast.getFirstDailyForecast());
        v.setBackgroundColor(block.backgroundColor);
        v.applyTextColor(block.foregroundColor);
        container.addView(v);
    }

    /**
     * The block view gets the whole hourly list and the block text color; it sizes and scrolls its
     * own list.
     */
    private void addHourlyForecast(WeatherSection block) {
        HourlyForecastView v = new HourlyForecastView(getActivity(), forecast.getHourlyForecasts(), block.foregroundColor);
        v.setBackgroundColor(block.backgroundColor);

        container.addView(v);
    }

    /**
     * The block view gets the whole daily list; its list height grows with the number of days.
     */
    private void addDailyForecast(WeatherSection block) {
        XDayForecastView v = new XDayForecastView(getActivity(), forecast.getDailyForecasts(), block.foregroundColor);
        v.setBackgroundColor(block.backgroundColor);

        container.addView(v);
    }

    private void addVideoReport(WeatherSection block) {
        // With no video report URL no task starts and the placeholder from renderForecast stays as
        // an empty view.
        if (!TextUtils.isEmpty(location.videoWeatherReportUrl)) {
            videoLoader = new VideoForecastLoader(getActivity(), container, location.videoWeatherReportUrl, block);
            AsyncTaskCompat.executeParallel(videoLoader);
        }
    }

    /**
     * After refresh removes all views, the kept radar view is detached again and can be re-added.
     * updateMap redraws the radar for the current location, which may have changed on reload.
     */
    private void addRadar(WeatherSection block) {
        if (radarView == null) {
            radarView = new RadarView(getActivity(), block);
            radarView.setBackgroundColor(block.backgroundColor);
        } else {
            radarView.updateMap();
        }
        container.addView(radarView);
    }

    /**
     * Inserts at a given child index instead of appending, so a late RSS result can take its
     * reserved slot. A null station or description adds nothing.
     */
    private void addTodaysForecast(int index, WeatherSection block, StationInfo todaysForecast) {
        if (todaysForecast != null && todaysForecast.getDescription() != null) {
            TodaysForecastView v = new TodaysForecastView(getActivity());
            v.bind(todaysForecast);
            v.setBackgroundColor(block.backgroundColor);
            v.applyTextColor(block.foregroundColor);
            container.addView(v, index);
        }
    }

    /**
     * Replaces the progress bar with the empty message; the views already in the container are not
     * removed.
     */
    private void showEmptyMessage() {
        progressBar.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.VISIBLE);
    }

    // ---------

    private class WsiForecastLoader extends AsyncTask<Void, Void, Forecast> {

        private WeatherXmlParser parser;

        public WsiForecastLoader(LatLng location) {
            parser = new WeatherXmlParser(location, false);
        }

        @Override
        protected Forecast doInBackground(Void... params) {
            Forecast forecast = null;
            try {
                forecast = parser.parse();
            } catch (IOException | XmlPullParserException | ParseException e) {
                Log.e(TAG, "Load Wsi weather forecast failed ", e);
            }
            return forecast;
        }

        @Override
        protected void onPostExecute(Forecast result) {
            onForecastLoaded(result);
        }

        /**
         * A forecast is rendered only when it has a city and current conditions, which
         * addCurrentConditions needs. It is stored in the WeatherManager singleton after
         * rendering.
         */
        protected void onForecastLoaded(Forecast forecast) {
            if (forecast != null && forecast.getCity() != null && forecast.getConditions() != null) {
                renderForecast(forecast);
                WeatherManager.getInstance().setForecast(forecast);
            } else {
                showEmptyMessage();
            }
        }

        /**
         * Runs instead of onPostExecute after onDestroy cancels the task, so nothing is rendered.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.e(TAG, "AsyncTask WsiWeatherForecastLoader has been cancelled");
        }
    }

    /**
     * Loads the station forecast for the todays-forecast block. Only IOException from the parser
     * is caught here; a failed load returns null and leaves rssLoaded false.
     */
    private final class RssForecastLoader extends AsyncTask<Void, Void, StationHolder> {

        private WeatherRssParser parser;

        public RssForecastLoader(String todaysForecastUrl) {
            parser = new WeatherRssParser(todaysForecastUrl);
        }

        @Override
        protected StationHolder doInBackground(Void... params) {
            StationHolder holder = null;
            try {
                holder = parser.parse();
            } catch (IOException e) {
                Log.e(TAG, "Load rss weather forecast failed ", e);
            }
            return holder;
        }

        @Override
        protected void onPostExecute(StationHolder result) {
            onForecastLoaded(result);
        }

        /**
         * If renderForecast already reserved a slot, the block goes in now. Setting rssLoaded
         * makes any later render, such as refresh, add it inline. If RSS finishes before the
         * forecast, only the flag is set and renderForecast adds the block itself. A holder
         * without a station changes nothing.
         */
        protected void onForecastLoaded(StationHolder holder) {
            if (holder != null) {
                todaysForecast = holder.getStation();
                if (todaysForecast != null) {
                    if (todaysForecastIndex != -1) {
                        addTodaysForecast(todaysForecastIndex, todaysForecastBlock, todaysForecast);
                    }
                    rssLoaded = true;
                }
            }
        }
    }

    /**
     * Shows a small radar map inside the block list. A clear cover view takes the taps and opens
     * the full radar screen; when that screen returns, onActivityResult calls updateMap.
     */
    @SuppressLint("ViewConstructor")
    private final class RadarView extends FrameLayout {

        private MapFragment map;
        private WeatherSection block;

        public RadarView(Context context, WeatherSection block) {
            super(context);
            View.inflate(context, R.layout.frn_view_weather_radar_block, this);
            CustomTextView titleView = (CustomTextView) findViewById(R.id.frn_text_title);
            titleView.setTextColor(block.foregroundColor);

            this.block = block;
            // The map fragment is looked up by id in the host activity's fragment manager. This
            // needs the host to be a BaseActivity and the map fragment to be declared in the
            // layout inflated above.
            map = (MapFragment) ((BaseActivity) context).getSupportFragmentManager()
                    .findFragmentById(R.id.frn_fragment_map);
            // load radar for current city location from config
            map.showRadar(this.block.mapConfig.getRadarSettings(), location, true);

            findViewById(R.id.frn_view_cover).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = RadarMapActivity.newIntent(context,
                            RadarView.this.block.mapConfig.getRadarSettings(), location);
                    // The fragment's startActivityForResult is used, so the result with code 100
                    // comes back to this fragment's onActivityResult.
                    startActivityForResult(intent, 100);
                }
            });
        }

        /**
         * Reloads the radar for the current location.
         */
        public void updateMap() {
            // Reads the fragment's location field at call time, so after a reload the radar
            // follows the newly chosen location.
            map.showRadar(block.mapConfig.getRadarSettings(), location, true);
        }
    }

    /**
     * Inline player block for one video item, with a thumbnail and play button over the player
     * until playback starts. It can run a pre-roll ad before the content, and it opens a
     * full-screen player whose stop position comes back through onActivityResult.
     */
    @SuppressLint("ViewConstructor")
    private final class VideoForecastView extends LinearLayout {
        private Activity activity;
        private WeatherSection block;
        private Picasso picasso;
        private FranklyVideoPlayer player;
        private ImageView thumbnail;
        private ImageView playButton;
        /**
         * Set once the ad part has ended; later play taps then skip the ad request and play the
         * content directly.
         */
        private boolean contentCompleted;
        /**
         * Created on each play tap that goes down the ad path, and kept so pause can end the ad
         * session.
         */
        ImaAdsController adController;

        public VideoForecastView(final Activity activity, NewsItem video, int foregroundColor, WeatherSection block) {
            super(activity);

            contentCompleted = false;

            setOrientation(LinearLayout.VERTICAL);
            // With FOCUS_BLOCK_DESCENDANTS the player's child views never take focus.
            setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            View.inflate(activity, R.layout.frn_view_weather_video_block, this);

            this.activity = activity;
            this.block = block;
            picasso = Picasso.with(activity);

            CustomTextView titleView = (CustomTextView) findViewById(R.id.frn_text_video_forecast_title);
            titleView.setTextColor(foregroundColor);

            int paddingBottom = activity.getResources().getDimensionPixelSize(R.dimen.frn_weather_view_block_padding_vertical);
            setPadding(0, paddingBottom, 0, paddingBottom);

            addView(createPlayer(video));
        }

        /**
         * Pauses only if the player is playing, so it does not toggle a paused player into play.
         * It then shows the thumbnail and play button again and ends any ad session.
         */
        public void pause() {
            if (player != null) {
                if (player.isPlaying()) {
                    player.togglePlayPause();
                }
                player.setIsActive(false);
                thumbnail.setVisibility(VISIBLE);
                playButton.setVisibility(VISIBLE);
                if (adController != null) {
                    adController.completeContent();
                }
            }
        }

        /**
         * Only marks the player active; the user has to tap play again to continue.
         */
        public void resume() {
            if (player != null) {
                player.setIsActive(true);
            }
        }

        public void setPosition(int stopPosition) {
            if (player != null) {
                player.seekTo(stopPosition);
            }
        }

        /**
         * The cast to VideoItem holds because VideoForecastLoader creates this view only for
         * VideoItem results. The player keeps its fixed height from ViewUtils at full width.
         */
        private FrameLayout createPlayer(NewsItem newsItem) {
            VideoItem video = (VideoItem) newsItem;
            NewsItem.Thumbnail thumbnail = video.getThumbnail();
            player = new FranklyVideoPlayer(activity);
            ViewGroup videoContainer = (ViewGroup) player.findViewById(R.id.frn_video_container);
            // The width fills the parent, but the height is the fixed value from
            // ViewUtils.getVideoHeight().
            int videoPlayerHeight = ViewUtils.getVideoHeight();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, videoPlayerHeight);
            player.setLayoutParams(layoutParams);

            this.thumbnail = (ImageView) player.findViewById(R.id.frn_image_thumbnail);
            // Here thumbnail is the local item thumbnail and this.thumbnail is the ImageView
            // field. Without a thumbnail, the image view keeps its layout default and nothing is
            // loaded into it.
            if (thumbnail != null) {
                this.thumbnail.setVisibility(VISIBLE);
                picasso.load(thumbnail.getUrl()).into(this.thumbnail);
            }

            // The stream URL is chosen once from the Wi-Fi state when the view is built, not when
            // play is tapped.
            final String videoUrl = video.getStreamUrl(NetworkUtils.isWifiConnected());
            final String captionsUrl = CaptionSettings.buildMediaUrl(video.getClipId());

            player.setVideoViewCallbacks();

            playButton = (ImageView) player.findViewById(R.id.frn_play_button);
            playButton.setVisibility(VISIBLE);
            // Records the selection, then decides between ad and content. With a pre-roll
            // configured, a non-empty VAST URL and the ad not yet finished, the ad controller
            // requests the ad and passes on the content and caption URLs. Otherwise the content
            // plays directly.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.trackSelectVideoDefault(
                            "weather",
                            "video_report",
                            AnalyticsTracker.resolveNameOrDefault(video, videoUrl)
                    );

                    final Advertising adv = AppConfigManager.getInstance().getConfig().advertising;
                    if (adv != null && adv.hasPreRollAd()) {
                        final Advertising.VideoAd preRollAd = adv.preRollVideoAd;
                        if (preRollAd != null) {
                            final String adTagUrl = preRollAd.vastUrl;
                            boolean isAdEnabled = adv.hasPreRollAd() && !TextUtils.isEmpty(adTagUrl);

                            adController = new ImaAdsController(activity, player, videoContainer);
                            if (isAdEnabled && !contentCompleted) {
                                adController.requestAds(adTagUrl, videoUrl, captionsUrl);
                            } else {
                                player.playVideo(videoUrl, captionsUrl);
                            }
                        }
                    } else {
                        player.playVideo(videoUrl, captionsUrl);
                    }
                    // hide play button on start
                    playButton.setVisibility(GONE);
                    VideoForecastView.this.thumbnail.setVisibility(GONE);
                }
            });

            player.setIsActive(true);
            player.setFullscreenButtonEnabled(true);
            // Opens the full-screen player at the current position with request code 200; the
            // returned position is written to stopPosition and seeked to.
            player.setFullscreenButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // transfer VideoView current position to new extended player
                    String action = AnalyticsTracker.resolveNameOrDefault(video, videoUrl);
                    String thumbUrl = (video.getThumbnail() == null) ? null : video.getThumbnail().getUrl();

                    Intent intent = FranklyVideoActivity.createIntent(activity, null, video.getClipId(), videoUrl,
                            action, player.getCurrentPosition(), captionsUrl, false, thumbUrl, video.getTitle());
                    startActivityForResult(intent, 200);
                }
            });

            final Advertising adv = AppConfigManager.getInstance().getConfig().advertising;
            if (adv != null) {
                final Advertising.VideoAd preRollAd = adv.preRollVideoAd;
                if (preRollAd != null) {
                    final String adTagUrl = preRollAd.vastUrl;
                    boolean isAdEnabled = adv.hasPreRollAd() && !TextUtils.isEmpty(adTagUrl);

                    // Registered only when a pre-roll config exists. The adRequested flag belongs
                    // to this listener, so with ads enabled the first prepare counts as an ad view
                    // and later prepares count as video views. Example: ad prepared, then content
                    // prepared gives trackViewAd, then trackViewVideo.
                    player.setOnPrepareListener(new MediaPlayer.OnPreparedListener() {
                        boolean adRequested = false;

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // not coming back from the full-screen video player
                            if (stopPosition == 0) {
                                if (!adRequested && isAdEnabled) {
                                    AnalyticsTracker.trackViewAd(
                                            "pre_roll_video_ad",
                                            "dfp", adTagUrl);
                                    adRequested = true;
                                } else {
                                    AnalyticsTracker.trackViewVideo("story", "video_report", AnalyticsTracker.resolveName(video), video.getTitle());
                                }
                            }
                        }
                    });

                }
            }

            // adEnded true means the ad part finished, so contentCompleted is set and the next tap
            // skips the ad. Otherwise the content itself ended, and the thumbnail and play button
            // come back.
            player.setOnContentCompleteListener(new FranklyVideoPlayer.OnContentCompleteListener() {
                @Override
                public void onComplete(boolean adEnded) {
                    if (adEnded) {
                        contentCompleted = true;
                    } else {
                        playButton.setVisibility(View.VISIBLE);
                        VideoForecastView.this.thumbnail.setVisibility(View.VISIBLE);
                    }
                }
            });

            return player;
        }
    }

    /**
     * Fetches stories for the location's video query off the main thread and keeps the first one
     * returned. It holds the activity, container and block given when renderForecast ran.
     */
    private final class VideoForecastLoader extends AsyncTask<String, Void, NewsItem> {
        private String locationQuery;
        private Activity activity;
        private ViewGroup container;
        private WeatherSection block;
        private int textColor;

        VideoForecastLoader(Activity activity, ViewGroup container, String locationQuery, WeatherSection block) {
            this.activity = activity;
            this.container = container;
            this.locationQuery = locationQuery;
            this.block = block;
            this.textColor = block.foregroundColor;
        }

        @Override
        protected NewsItem doInBackground(String... params) {
            NewsItem video = null;
            List<NewsItem> videos = ContentLoader.loadStoriesSync(locationQuery, 1, 0, false);
            // A null or empty result leaves video null, and nothing is added.
            if (videos != null && videos.size() > 0) {
                video = videos.get(0);
            }
            return video;
        }

        @Override
        protected void onPostExecute(NewsItem video) {
            onVideoLoaded(video);
        }

        /**
         * Results that are not a VideoItem are ignored and the placeholder stays. Adding at the
         * placeholder's index and then removing it keeps the video where the block is configured.
         * Example: placeholder at 3, video added at 3, placeholder moves to 4 and is removed.
         */
        protected void onVideoLoaded(NewsItem videoNewsItem) {
            if (videoNewsItem != null && videoNewsItem instanceof VideoItem) {
                videoView = new VideoForecastView(activity, videoNewsItem, textColor, block);
                videoView.setBackgroundColor(block.backgroundColor);
                // the video block takes the position of the placeholder
                container.addView(videoView, container.indexOfChild(placeholderView));
                container.removeView(placeholderView);
            }
        }
    }

    // ---------

    private final class ConditionView extends LinearLayout {

        private CustomTextView cityView;
        private ImageView indicator;
        private CustomTextView temperatureView;
        private CustomTextView descriptionView;
        private CustomTextView lowView;
        private CustomTextView highView;

        private Resources resources;

        public ConditionView(Context context) {
            super(context);
            View.inflate(context, R.layout.frn_view_weather_condition_block, this);

            cityView = (CustomTextView) findViewById(R.id.frn_text_weather_condition_city_name);
            indicator = (ImageView) findViewById(R.id.frn_image_weather_condition_indicator);
            temperatureView = (CustomTextView) findViewById(R.id.frn_text_weather_condition_temperature);
            descriptionView = (CustomTextView) findViewById(R.id.frn_text_weather_condition_description);
            lowView = (CustomTextView) findViewById(R.id.frn_text_weather_condition_low_temperature);
            highView = (CustomTextView) findViewById(R.id.frn_text_weather_condition_high_temperature);

            resources = context.getResources();
        }

        public void setCity(City city) {
            cityView.setText(city.getName());
        }

        /**
         * A null conditions object leaves the layout defaults in place. The icon lookup falls back
         * to a default drawable for unknown codes, and the sky text is upper-cased.
         */
        public void bindConditions(CurrentConditions conditions) {
            if (conditions != null) {
                // ForecastIcons is called with a different first argument per block: 2 here, 1 for
                // days and 3 for hours. Each lookup falls back to frn_weather_no_weather_small.
                indicator.setImageResource(ForecastIcons
                        .getIconResOrDefault(2, conditions.getIconCode(), R.drawable.frn_weather_no_weather_small));

                int temp = WeatherFragment.this.conditions.isFahrenheit() ? conditions.getTempF()
                        : conditions.getTempC();
                temperatureView.setText(resources.getString(R.string.frn_degree_symbol, temp));
                descriptionView.setText(conditions.getSky().toUpperCase());
            }
        }

        /**
         * Needs a non-null day forecast; low and high use the same unit flag as the current
         * temperature.
         */
        public void setRange(DayForecast dayForecast) {
            int low = WeatherFragment.this.conditions.isFahrenheit() ? dayForecast.getLoTempF() : dayForecast
                    .getLoTempC();
            int high = WeatherFragment.this.conditions.isFahrenheit() ? dayForecast.getHiTempF() : dayForecast
                    .getHiTempC();
            lowView.setText(resources.getString(R.string.frn_degree_symbol, low));
            highView.setText(resources.getString(R.string.frn_degree_symbol, high));
        }

        public void applyTextColor(int foregroundColor) {
            cityView.setTextColor(foregroundColor);
            temperatureView.setTextColor(foregroundColor);
            descriptionView.setTextColor(foregroundColor);
            lowView.setTextColor(foregroundColor);
            highView.setTextColor(foregroundColor);
        }
    }

    // ---------

    private final class WeatherDetailView extends RelativeLayout {

        private CustomTextView nameView;
        private CustomTextView valueView;

        public WeatherDetailView(Context context) {
            super(context);
            View.inflate(context, R.layout.frn_view_weather_detail_item, this);

            nameView = (CustomTextView) findViewById(R.id.frn_weather_detail_name);
            valueView = (CustomTextView) findViewById(R.id.frn_weather_detail_value);
        }

        public void setDetail(String name, String value) {
            nameView.setText(name);
            valueView.setText(value);
        }

        public void applyTextColor(int foregroundColor) {
            nameView.setTextColor(foregroundColor);
            valueView.setTextColor(foregroundColor);
        }
    }

    // ---------

    @SuppressLint("ViewConstructor")
    private final class XDayForecastView extends LinearLayout {

        private CustomTextView titleView;
        private RecyclerView recycler;
        private int titleColor;

        public XDayForecastView(Context context, List<DayForecast> forecasts, int foregroundColor) {
            super(context);
            View.inflate(context, R.layout.frn_view_weather_x_day_forecast_block, this);

            titleView = (CustomTextView) findViewById(R.id.frn_text_x_day_forecast_title);
            recycler = (RecyclerView) findViewById(R.id.frn_x_day_forecast_recycler_view);

            titleColor = foregroundColor;
            // The list height is set to item height times the number of days, so every row shows
            // without the inner list scrolling. Example: an item height of 120 px and 5 days give
            // 600 px; an empty list gets height 0.
            float height = getResources().getDimension(
                    R.dimen.frn_weather_view_x_day_forecast_list_item_height)
                    * forecasts.size();
            LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, (int) height);
            recycler.setLayoutParams(p);

            XDayAdapter adapter = new XDayAdapter(context, forecasts);
            recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recycler.setAdapter(adapter);

            titleView.setText(getResources().getString(R.string.frn_x_day_forecast, forecasts.size()));
            titleView.setTextColor(titleColor);
        }

        /**
         * Copies the days into its own list, so later changes to the caller's list do not reach
         * the adapter.
         */
        private final class XDayAdapter extends RecyclerView.Adapter<XDayViewHolder> {

            private List<DayForecast> days = new ArrayList<>();
            private LayoutInflater inflater;
            private Resources resources;

            public XDayAdapter(Context context, List<DayForecast> days) {
                inflater = LayoutInflater.from(context);
                this.days.addAll(days);

                this.resources = context.getResources();
            }

            @Override
            public XDayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(XDayViewHolder holder, int position) {
                bindHolder(holder, position);
            }

            @Override
            public int getItemCount() {
                return days.size();
            }

            public XDayViewHolder createHolder(ViewGroup parent, int viewType) {
                View v = inflater.inflate(R.layout.frn_view_weather_x_day_forecast_list_item, parent, false);
                return new XDayViewHolder(v);
            }

            /**
             * Position 0 is labelled today and the others show the weekday upper-cased.
             * Temperatures follow the fragment's unit flag, and every text view gets the block
             * text color.
             */
            public void bindHolder(XDayViewHolder h, int position) {
                DayForecast day = days.get(position);

                String dayName = position == 0 ? resources.getString(R.string.frn_today) : day.getDayOfWeek()
                        .toUpperCase();
                h.dayView.setText(dayName);
                h.dayView.setTextColor(titleColor);

                int iconRes = ForecastIcons.getIconResOrDefault(1, day.getIconCode(),
                        R.drawable.frn_weather_no_weather_small);
                h.iconView.setImageResource(iconRes);

                int low = conditions.isFahrenheit() ? day.getLoTempF() : day.getLoTempC();
                int high = conditions.isFahrenheit() ? day.getHiTempF() : day.getHiTempC();
                h.lowView.setText(resources.getString(R.string.frn_degree_symbol, low));
                h.lowView.setTextColor(titleColor);
                h.highView.setText(resources.getString(R.string.frn_degree_symbol, high));
                h.highView.setTextColor(titleColor);

                h.precipView.setText(resources.getString(R.string.frn_percent_placeholder, day.getPrecipChance()));
                h.precipView.setTextColor(titleColor);
            }
        }

        /**
         * Caches the row's views so binding does not look them up again.
         */
        private final class XDayViewHolder extends RecyclerView.ViewHolder {

            private CustomTextView dayView;
            private ImageView iconView;
            private CustomTextView lowView;
            private CustomTextView highView;
            private CustomTextView precipView;

            public XDayViewHolder(View itemView) {
                super(itemView);

                dayView = (CustomTextView) itemView.findViewById(R.id.frn_text_day);
                iconView = (ImageView) itemView.findViewById(R.id.frn_image_icon);
                lowView = (CustomTextView) itemView.findViewById(R.id.frn_text_low_temperature);
                highView = (CustomTextView) itemView.findViewById(R.id.frn_text_high_temperature);
                precipView = (CustomTextView) itemView.findViewById(R.id.frn_text_precipitation);
            }

        }
    }

    // ---------

    @SuppressLint("ViewConstructor")
    private final class HourlyForecastView extends LinearLayout {

        private CustomTextView titleView;
        private RecyclerView recycler;
        private int titleColor;

        public HourlyForecastView(Context context, List<HourForecast> forecasts,
                                  int foregroundColor) {
            super(context);
            View.inflate(context, R.layout.frn_view_weather_hourly_forecast_block, this);

            titleView = (CustomTextView) findViewById(R.id.frn_text_title);
            recycler = (RecyclerView) findViewById(R.id.frn_hourly_forecast_recycler_view);

            titleColor = foregroundColor;

            HourlyAdapter adapter = new HourlyAdapter(context, forecasts);
            recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            recycler.setAdapter(adapter);

            titleView.setTextColor(titleColor);
        }

        private final class HourlyAdapter extends RecyclerView.Adapter<HourlyViewHolder> {
            private List<HourForecast> hours = new ArrayList<>();
            private LayoutInflater inflater;
            private Resources resources;
            /**
             * Pattern ha gives the hour in 12-hour form with the AM/PM marker, for example 15:00
             * as 3PM, in the default locale. Binding upper-cases the result.
             */
            private final SimpleDateFormat hourFormat = new SimpleDateFormat("ha");

            public HourlyAdapter(Context context, List<HourForecast> hours) {
                inflater = LayoutInflater.from(context);
                this.hours.addAll(hours);

                this.resources = context.getResources();
            }

            @Override
            public HourlyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(HourlyViewHolder holder, int position) {
                bindHolder(holder, position);
            }

            @Override
            public int getItemCount() {
                return hours.size();
            }

            public HourlyViewHolder createHolder(ViewGroup parent, int viewType) {
                View v = inflater.inflate(R.layout.frn_view_weather_hourly_forecast_list_item, parent, false);
                return new HourlyViewHolder(v);
            }

            /**
             * Position 0 is labelled with the now string instead of its hour. Temperature follows
             * the unit flag, and wind is shown in mph without conversion.
             */
            public void bindHolder(HourlyViewHolder h, int position) {
                HourForecast hour = hours.get(position);

                String timeName = position == 0 ? resources.getString(R.string.frn_now) : hourFormat.format(
                        hour.getValidDate()).toUpperCase();
                h.timeView.setText(timeName);
                h.timeView.setTextColor(titleColor);

                int temp = conditions.isFahrenheit() ? hour.getTempF() : hour.getTempC();
                h.tempView.setText(resources.getString(R.string.frn_degree_symbol, temp));
                h.tempView.setTextColor(titleColor);

                int iconRes = ForecastIcons.getIconResOrDefault(3, hour.getIconCode(),
                        R.drawable.frn_weather_no_weather_small);
                h.iconView.setImageResource(iconRes);

                h.precipView.setText(resources.getString(R.string.frn_percent_placeholder,
                        hour.getPrecipChance()));
                h.precipView.setTextColor(titleColor);

                h.windView.setText(resources.getString(R.string.frn_mph_placeholder, hour.getWindSpeedMph()));
                h.windView.setTextColor(titleColor);
            }
        }

        /**
         * Caches the hourly row's views for reuse by the adapter.
         */
        private final class HourlyViewHolder extends RecyclerView.ViewHolder {

            private CustomTextView timeView;
            private CustomTextView tempView;
            private ImageView iconView;
            private CustomTextView precipView;
            private CustomTextView windView;

            public HourlyViewHolder(View itemView) {
                super(itemView);

                timeView = (CustomTextView) itemView.findViewById(R.id.frn_text_time);
                tempView = (CustomTextView) itemView.findViewById(R.id.frn_text_temperature);
                iconView = (ImageView) itemView.findViewById(R.id.frn_image_icon);
                precipView = (CustomTextView) itemView.findViewById(R.id.frn_text_precipitation);
                windView = (CustomTextView) itemView.findViewById(R.id.frn_text_wind_speed);
            }

        }
    }

    // ---------

    private static final class SunMoonView extends LinearLayout {

        /**
         * Formats times with spaces around the colon, for example 06 : 05 AM. The format object is
         * shared by every instance of this view.
         */
        private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("hh : mm a");

        private CustomTextView sunriseTitle;
        private CustomTextView sunrise;
        private CustomTextView sunsetTitle;
        private CustomTextView sunset;
        private CustomTextView moonriseTitle;
        private CustomTextView moonrise;
        private CustomTextView moonsetTitle;
        private CustomTextView moonset;
        private CustomTextView moonPhaseTitle;
        private CustomTextView moonPhase;

        public SunMoonView(Context context) {
            super(context);
            View.inflate(context, R.layout.frn_view_weather_sun_moon_block, this);

            sunriseTitle = (CustomTextView) findViewById(R.id.frn_text_sunrise_title);
            sunrise = (CustomTextView) findViewById(R.id.frn_text_sunrise);
            sunsetTitle = (CustomTextView) findViewById(R.id.frn_text_sunset_title);
            sunset = (CustomTextView) findViewById(R.id.frn_text_sunset);
            moonriseTitle = (CustomTextView) findViewById(R.id.frn_text_moonrise_title);
            moonrise = (CustomTextView) findViewById(R.id.frn_text_moonrise);
            moonsetTitle = (CustomTextView) findViewById(R.id.frn_text_moonset_title);
            moonset = (CustomTextView) findViewById(R.id.frn_text_moonset);
            moonPhaseTitle = (CustomTextView) findViewById(R.id.frn_text_moon_phase_title);
            moonPhase = (CustomTextView) findViewById(R.id.frn_text_moon_phase);
        }

        /**
         * Needs non-null sunrise, sunset, moonrise and moonset dates; the moon phase text is shown
         * as given.
         */
        public void bind(DayForecast day) {
            sunrise.setText(TIME_FORMAT.format(day.getSunrise()).toUpperCase());
            sunset.setText(TIME_FORMAT.format(day.getSunset()).toUpperCase());
            moonrise.setText(TIME_FORMAT.format(day.getMoonrise()).toUpperCase());
            moonset.setText(TIME_FORMAT.format(day.getMoonset()).toUpperCase());
            moonPhase.setText(day.getMoonPhase());
        }

        public void applyTextColor(int color) {
            sunriseTitle.setTextColor(color);
            sunrise.setTextColor(color);
            sunsetTitle.setTextColor(color);
            sunset.setTextColor(color);
            moonriseTitle.setTextColor(color);
            moonrise.setTextColor(color);
            moonsetTitle.setTextColor(color);
            moonset.setTextColor(color);
            moonPhaseTitle.setTextColor(color);
            moonPhase.setTextColor(color);
        }
    }

    // ---------

    private static final class SevereAlertView extends LinearLayout {

        /**
         * Gives times such as 02:30PM, with no space before the marker.
         */
        private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("hh:mma");

        private CustomTextView headlineView;
        private CustomTextView titleView;

        public SevereAlertView(Context context) {
            super(context);
            View.inflate(context, R.layout.frn_view_weather_severe_weather_alert_block, this);

            headlineView = (CustomTextView) findViewById(R.id.frn_text_headline);
            titleView = (CustomTextView) findViewById(R.id.frn_text_title);
        }

        /**
         * Fills the alert string with the headline, county name, start time and end time, in that
         * order. The group title is set on every row but shown only when isFirstAlertInBlock is
         * true.
         */
        public void bind(WeatherAlert alert, boolean isFirstAlertInBlock, Integer textColor, String headline) {
            String st = TIME_FORMAT.format(alert.getStartTime());
            String et = TIME_FORMAT.format(alert.getEndTime());

            Context c = getContext();
            String text = c.getString(R.string.frn_weather_severe_alert_placeholder, alert.getHeadline(),
                    alert.getCountyName(), st, et);
            headlineView.setText(text);
            headlineView.setTextColor(textColor);

            titleView.setText(headline);
            titleView.setVisibility(isFirstAlertInBlock ? VISIBLE : GONE);
            titleView.setTextColor(textColor);
        }

    }

    // ---------

    private static final class TodaysForecastView extends RelativeLayout {

        /**
         * Unlike the other time formats here, the locale is passed in explicitly as the default
         * locale.
         */
        private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("hh:mm a", Locale.getDefault());

        private Picasso picasso;
        private ImageView thumbnailView;
        private CustomTextView timestampView;
        private CustomTextView descriptionView;
        private CustomTextView nameView;
        private CustomTextView titleView;
        private CustomTextView forecastTitleView;

        public TodaysForecastView(Context context) {
            super(context);
            picasso = Picasso.with(context);
            View.inflate(context, R.layout.frn_view_weather_todays_forecast_block, this);

            thumbnailView = (ImageView) findViewById(R.id.frn_image_thumbnail);
            timestampView = (CustomTextView) findViewById(R.id.frn_text_timestamp);
            descriptionView = (CustomTextView) findViewById(R.id.frn_text_description);
            nameView = (CustomTextView) findViewById(R.id.frn_text_name);
            titleView = (CustomTextView) findViewById(R.id.frn_text_title);
            forecastTitleView = (CustomTextView) findViewById(R.id.frn_text_today_forecast_title);
        }

        /**
         * A non-empty image URL loads with a profile placeholder, a circle transform and fit;
         * otherwise the profile drawable itself is shown. The description is parsed as HTML. The
         * timestamp is filled only when lastUpdated is present and otherwise keeps its layout
         * text.
         */
        public void bind(StationInfo station) {
            String imageUrl = station.getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                picasso.load(imageUrl).placeholder(R.drawable.frn_ic_profile).transform(new ViewUtils.CircleTransform()).fit()
                        .into(thumbnailView);
            } else {
                picasso.load(R.drawable.frn_ic_profile).into(thumbnailView);
            }
            descriptionView.setText(Html.fromHtml(station.getDescription()));
            nameView.setText(station.getFullName());
            titleView.setText(station.getJobTitle());
            if (station.getLastUpdated() != null) {
                String text = getResources().getString(R.string.frn_today_forecast_update_time,
                        TIME_FORMAT.format(station.getLastUpdated()));
                timestampView.setText(text);
            }
        }

        /**
         * Applies the block's text color to every text view in the block, including the fixed
         * title.
         */
        public void applyTextColor(int color) {
            descriptionView.setTextColor(color);
            nameView.setTextColor(color);
            titleView.setTextColor(color);
            timestampView.setTextColor(color);
            forecastTitleView.setTextColor(color);
        }
    }
}
