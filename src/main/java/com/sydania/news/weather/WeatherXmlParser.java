/*
 * Downloads the weather feed for one location and turns it into a Forecast. parse builds the
 * report URL from the app config, reads the response through fetchStream, and walks it with a pull
 * parser, reading each known element from the attributes of its start tag. City and
 * CurrentObservation overwrite single values, while Hour, Day and Alert elements are appended,
 * with hours capped at 48 and days at 10 by counters kept on the instance. With currentOnly set,
 * the walk stops after the first CurrentObservation. A non-200 response gives null instead of a
 * Forecast.
 */
package com.sydania.news.weather;

import android.text.TextUtils;
import android.util.Xml;

import com.sydania.news.app.AppConfigManager;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.weather.model.City;
import com.sydania.news.weather.model.CurrentConditions;
import com.sydania.news.weather.model.DayForecast;
import com.sydania.news.weather.model.Forecast;
import com.sydania.news.weather.model.HourForecast;
import com.sydania.news.weather.model.WeatherAlert;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the WSI XML weather feed and creates model objects
 * 
 */
public final class WeatherXmlParser {

	/**
	 * With namespace processing turned off, a null namespace makes getAttributeValue match
	 * attributes by their plain names.
	 */
	private static final String NAMESPACE = null;

	private LatLng location;
	/**
	 * Number of Hour elements added so far, checked against the cap of 48 in parse.
	 */
	private int hourCount = 0;
	/**
	 * Number of Day elements added so far, checked against the cap of 10 in parse.
	 */
	private int dayCount = 0;
	/**
	 * When true, parsing stops as soon as the first CurrentObservation element is read, and Hour,
	 * Day and Alert elements after it are never read.
	 */
	private boolean currentOnly;

	/**
	 * Only stores the arguments; nothing is fetched until parse is called.
	 */
	public WeatherXmlParser(LatLng location, boolean currentOnly) {
		this.location = location;
		this.currentOnly = currentOnly;
	}

	/**
	 * Fetches the weather forecast for the given location.
	 * 
	 * @return the {@link Forecast}
	 */
	public Forecast parse() throws IOException, XmlPullParserException, ParseException {
		// Stays null when fetchStream returns no stream, so callers must handle a null result.
		Forecast forecast = null;
		InputStream is = null;
		try {
			AppConfig config = AppConfigManager.getInstance().getConfig();
			// The URL is built from the config as it is when parse runs, so a location or provider
			// change applies to the next call.
			String apiUrl = config.getWsiConditionsProvider().buildReportUrl(location);
			is = fetchStream(apiUrl);
			if (is != null) {
				// parse the XML
				XmlPullParser parser = Xml.newPullParser();
				// Element names are then compared exactly as written in the feed, prefixes
				// included.
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				// A null encoding lets the parser detect the encoding from the stream itself.
				parser.setInput(is, null);

				forecast = new Forecast();

				// Lets the currentOnly case end the loop before END_DOCUMENT is reached.
				boolean parsing = true;
				int eventType = parser.getEventType();
				while (parsing && eventType != XmlPullParser.END_DOCUMENT) {
					// getName returns null for text events; the value is only used inside the start
					// tag branch.
					String name = parser.getName();
					// next() visits every event at every depth, so a matching element is read
					// wherever it sits in the tree.
					if (eventType == XmlPullParser.START_TAG) {
						// Every element is read on its start tag, the only event that carries its
						// attributes.
						switch (name) {
						case "City":
							forecast.setCity(parseCity(parser));
							break;
						case "CurrentObservation":
							forecast.setConditions(parseCurrent(parser));
							if (currentOnly) {
								// done
								parsing = false;
							}
							break;
						case "Hour":
							// For example, with 50 Hour elements the first 48 are added and the
							// last two are passed over without being read.
							if (hourCount < 48) {
								forecast.addHourlyForecast(parseHour(parser));
								hourCount++;
							}
							break;
						case "Day":
							// Same cap rule as hours: an eleventh Day element and any after it are
							// skipped.
							if (dayCount < 10) {
								forecast.addDailyForecast(parseDay(parser));
								dayCount++;
							}
							break;
						case "Alert":
							// Alerts have no cap; each Alert element adds one entry.
							forecast.addAlert(parseAlert(parser));
							break;
						}
					}
					// Advancing by one event at a time keeps the loop on every start tag; the
					// element's children are handled as later events, not by the parse helpers.
					eventType = parser.next();
				}
			}
		}
		finally {
			// Runs even when parsing throws, and the exception still reaches the caller.
			if (is != null) {
				is.close();
			}
		}
		return forecast;
	}

	private City parseCity(XmlPullParser parser) throws IOException, XmlPullParserException {
		City city = new City();
		city.setId(parser.getAttributeValue(NAMESPACE, "Id"));
		city.setName(parser.getAttributeValue(NAMESPACE, "Name"));
		return city;
	}

	private CurrentConditions parseCurrent(XmlPullParser parser) throws IOException, XmlPullParserException {
		CurrentConditions current = new CurrentConditions();
		// A missing or empty attribute becomes 0, while a non-numeric value throws
		// NumberFormatException out of parse.
		current.setTempF(parseInt(parser.getAttributeValue(NAMESPACE, "TempF"), 0));
		current.setTempC(parseInt(parser.getAttributeValue(NAMESPACE, "TempC"), 0));
		current.setDewPtF(parseInt(parser.getAttributeValue(NAMESPACE, "DewPtF"), 0));
		current.setDewPtC(parseInt(parser.getAttributeValue(NAMESPACE, "DewPtC"), 0));
		current.setRelHumidity(parseInt(parser.getAttributeValue(NAMESPACE, "RelHumidity"), 0));
		current.setWindSpeedMph(parseInt(parser.getAttributeValue(NAMESPACE, "WndSpdMph"), 0));
		current.setWindDirDegrees(parseInt(parser.getAttributeValue(NAMESPACE, "WndDirDegr"), 0));
		current.setWindDirCardinal(parser.getAttributeValue(NAMESPACE, "WndDirCardinal"));
		current.setWindGustMph(parseInt(parser.getAttributeValue(NAMESPACE, "WndGustMph"), 0));
		current.setPressure(parseFloat(parser.getAttributeValue(NAMESPACE, "Pressure"), 0));
		current.setSky(parser.getAttributeValue(NAMESPACE, "Sky"));
		current.setIconCode(parseInt(parser.getAttributeValue(NAMESPACE, "IconCode"), 0));
		current.setVisibility(parseFloat(parser.getAttributeValue(NAMESPACE, "Visibility"), 0));
		current.setHeatIndexF(parseInt(parser.getAttributeValue(NAMESPACE, "HeatIdxF"), 0));
		current.setHeatIndexC(parseInt(parser.getAttributeValue(NAMESPACE, "HeatIdxC"), 0));
		current.setWindChillF(parseInt(parser.getAttributeValue(NAMESPACE, "WndChillF"), 0));
		current.setWindChillC(parseInt(parser.getAttributeValue(NAMESPACE, "WndChillC"), 0));
		current.setFeelsLikeF(parseInt(parser.getAttributeValue(NAMESPACE, "FeelsLikeF"), 0));
		current.setFeelsLikeC(parseInt(parser.getAttributeValue(NAMESPACE, "FeelsLikeC"), 0));
		current.setThreeHrPrecip(parseFloat(parser.getAttributeValue(NAMESPACE, "ThreeHrPrecip"), 0));
		current.setSixHrPrecip(parseFloat(parser.getAttributeValue(NAMESPACE, "SixHrPrecip"), 0));
		current.setTwentyFourHrPrecip(parseFloat(parser.getAttributeValue(NAMESPACE, "TwentyFourHrPrecip"), 0));
		return current;
	}

	private WeatherAlert parseAlert(XmlPullParser parser) throws ParseException {
		WeatherAlert alert = new WeatherAlert();
		alert.setType(parser.getAttributeValue(NAMESPACE, "Type"));
		alert.setHeadline(parser.getAttributeValue(NAMESPACE, "Headline"));
		alert.setCountyName(parser.getAttributeValue(NAMESPACE, "CountyName"));
		// A timestamp that does not match the pattern throws ParseException, which ends the whole
		// parse, not just this alert.
		alert.setStartTime(parseTimestamp(parser.getAttributeValue(NAMESPACE, "StartTime")));
		alert.setEndTime(parseTimestamp(parser.getAttributeValue(NAMESPACE, "EndTime")));
		return alert;
	}

	private HourForecast parseHour(XmlPullParser parser) throws ParseException {
		HourForecast hourForecast = new HourForecast();
		hourForecast.setDayOfWeek(parser.getAttributeValue(NAMESPACE, "DayOfWeek"));
		// As with alerts, a date that does not match the expected format aborts the parse.
		hourForecast.setValidDate(parseLocalDate(parser.getAttributeValue(NAMESPACE, "ValidDateLocal")));
		hourForecast.setTempF(parseInt(parser.getAttributeValue(NAMESPACE, "TempF"), 0));
		hourForecast.setTempC(parseInt(parser.getAttributeValue(NAMESPACE, "TempC"), 0));
		hourForecast.setIconCode(parseInt(parser.getAttributeValue(NAMESPACE, "IconCode"), 0));
		hourForecast.setPrecipChance(parseInt(parser.getAttributeValue(NAMESPACE, "PrecipChance"), 0));
		hourForecast.setWindSpeedMph(parseInt(parser.getAttributeValue(NAMESPACE, "WndSpdMph"), 0));
		return hourForecast;
	}

	private DayForecast parseDay(XmlPullParser parser) throws ParseException {
		DayForecast dayForecast = new DayForecast();
		dayForecast.setDayOfWeek(parser.getAttributeValue(NAMESPACE, "DayOfWk"));
		dayForecast.setHiTempF(parseInt(parser.getAttributeValue(NAMESPACE, "HiTempF"), 0));
		dayForecast.setHiTempC(parseInt(parser.getAttributeValue(NAMESPACE, "HiTempC"), 0));
		dayForecast.setLoTempF(parseInt(parser.getAttributeValue(NAMESPACE, "LoTempF"), 0));
		dayForecast.setLoTempC(parseInt(parser.getAttributeValue(NAMESPACE, "LoTempC"), 0));
		dayForecast.setIconCode(parseInt(parser.getAttributeValue(NAMESPACE, "IconCode"), 0));
		dayForecast.setWindSpeedMph(parseInt(parser.getAttributeValue(NAMESPACE, "WndSpdMph"), 0));
		// Only a time of day is parsed, so the resulting Date carries the format's default date
		// with that time in the default time zone.
		dayForecast.setSunrise(parseTime(parser.getAttributeValue(NAMESPACE, "Sunrise")));
		dayForecast.setSunset(parseTime(parser.getAttributeValue(NAMESPACE, "Sunset")));
		dayForecast.setMoonrise(parseTime(parser.getAttributeValue(NAMESPACE, "Moonrise")));
		dayForecast.setMoonset(parseTime(parser.getAttributeValue(NAMESPACE, "Moonset")));
		dayForecast.setMoonPhase(parser.getAttributeValue(NAMESPACE, "MoonPhaseText"));
		dayForecast.setPrecipChance(parseInt(parser.getAttributeValue(NAMESPACE, "PrecipChance"), 0));
		return dayForecast;
	}

	/**
	 * Parses a string to a float, and provides default value if string is null or empty
	 * 
	 * @return the parsed float
	 */
	private float parseFloat(String floatString, float defValue) {
		// For example, "29.92" gives 29.92f, while null or "" gives defValue; other non-numeric
		// text throws NumberFormatException.
		return !TextUtils.isEmpty(floatString) ? Float.valueOf(floatString) : defValue;
	}

	/**
	 * Parses a string to an integer, and provides default value if string is null or empty
	 * 
	 * @return the parsed int
	 */
	public int parseInt(String intString, int defValue) {
		// For example, "72" gives 72, while null or "" gives defValue; a value like "72.5" throws
		// NumberFormatException.
		return !TextUtils.isEmpty(intString) ? Integer.valueOf(intString) : defValue;
	}

	private Date parseTime(String timeStr) throws ParseException {
		// A new format is made on each call, so no formatter state is shared between calls.
		SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss a", Locale.US);
		return format.parse(timeStr);
	}

	private Date parseTimestamp(String timeStamp) throws ParseException {
		// No locale is given, so this pattern uses the device's default locale and time zone.
		SimpleDateFormat format = new SimpleDateFormat("yy:MM:dd:hh:mm:ss");
		return format.parse(timeStamp);
	}

	private Date parseLocalDate(String dateStr) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("M/dd/yyyy hh:mm:ss a", Locale.US);
		return format.parse(dateStr);
	}

	private InputStream fetchStream(String urlString) throws IOException {
		URL url = new URL(urlString);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// Both the connect and read timeouts are 15 seconds, after which an IOException reaches
		// parse and its caller.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		connection.setRequestMethod("GET");
		connection.setDoInput(true);
		InputStream inputStream = null;
		// Any status other than 200 returns null instead of throwing, and parse then returns null.
		// The stream that is returned stays open, and parse closes it.
		if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
			inputStream = connection.getInputStream();
		}
		return inputStream;
	}

}
