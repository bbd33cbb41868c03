/*
 * Builds the full GET URL for a widget request by appending query parameters, in a fixed order, to
 * one StringBuilder. Values come from WidgetInfo (partner key, version, test mode), the
 * WidgetIdentifier, the tracking value from ParamsProvider, the static WidgetLoader.apvEnabled
 * flag, the advertising ID, and device and app details read through the Context. Each append
 * helper writes its own "&name=value" pair, so adding a parameter means adding one helper and one
 * call here.
 */
package com.fentario.OBSDK.widget;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.fentario.OBSDK.utils.AdvertisingIdProvider;
import com.fentario.OBSDK.utils.AdvertisingIdProvider.AdvertisingIdInfo;
import com.fentario.OBSDK.utils.ParamsProvider;
import com.fentario.OBSDK.model.WidgetInfo;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Random;

public class WidgetUrlBuilder {
	private final WidgetInfo widgetInfo;
	private final ParamsProvider paramsProvider;

	private String getVersion() {
		return widgetInfo.version;
	}

	public WidgetUrlBuilder(WidgetInfo widgetInfo, ParamsProvider paramsProvider) {
		this.widgetInfo = widgetInfo;
		this.paramsProvider = paramsProvider;
	}

	public String buildUrl(Context context, WidgetIdentifier identifier) {
		StringBuilder builder = buildUrlBuilder(context, identifier);

		return builder.toString();
	}

	private StringBuilder buildUrlBuilder(Context context, WidgetIdentifier widgetId) {
		StringBuilder builder = new StringBuilder();
		appendBaseHost(builder);
		// The widget ID must follow the host directly, because only it starts the query with "?";
		// every later step joins with "&".
		appendWidgetJSId(widgetId, builder);
		appendKey(builder);
		appendIndex(widgetId, builder);
		appendFormat(builder);
		appendRandom(builder);
		appendVersion(builder);
		appendApv(builder);
		appendUrl(widgetId, builder);
		appendTestMode(builder);
		appendAdvertisingId(context, builder);
		appendTracking(widgetId, builder);
		appendInstallationType(builder);
		appendScreenSize(context, builder);
		appendDeviceModel(builder);
		appendOs(builder);
		appendOsVersion(builder);
		appendAppVersion(context, builder);
		return builder;
	}

	/**
	 * Three outcomes: a found ID with tracking allowed sends the ID and doo=false; an opted-out ID
	 * sends doo=true and the literal "null"; a failed lookup sends doo=true and "na".
	 */
	private void appendAdvertisingId(Context context, StringBuilder builder) {
		AdvertisingIdInfo idInfo = null;

		try {
			idInfo = AdvertisingIdProvider.getAdvertisingIdInfo(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (idInfo != null) {
			if (!idInfo.isOptedOut()) {
				builder.append("&api_user_id=");
				builder.append(idInfo.getId());
				builder.append("&doo=false");
			} else {
				builder.append("&doo=true");
				builder.append("&api_user_id=null");
			}
		} else {
			builder.append("&doo=true");
			builder.append("&api_user_id=na");
		}
	}

	private void appendApv(StringBuilder builder) {
		// Set from the previous successful load's settings and cleared by WidgetLoader at index 0,
		// so the first widget on a page never sends it.
		if(WidgetLoader.apvEnabled){
			builder.append("&apv=true");
		}
	}

	private void appendUrl(WidgetIdentifier widgetId, StringBuilder builder) {
		// Requires a non-null URL, since contains is called on it straight away.
		String url = widgetId.getUrl();

		if (!url.contains("additionalData")) {
			String dataPrefix = "#";
			if (url.contains("#")) {
				dataPrefix = "&";
			}
			url += widgetId.getAdditionalData() != null && !widgetId.getAdditionalData().equals("") ? dataPrefix + "additionalData=" + widgetId.getAdditionalData() : "";
		}

		// This check runs after the one above, so it sees any "#" just added and picks "&".
		if (!url.contains("mobileSubGroup")) {
			String dataPrefix = "#";
			if (url.contains("#")) {
				dataPrefix = "&";
			}
			url += widgetId.getMobileSubGroup() != null && !widgetId.getMobileSubGroup().equals("") ? dataPrefix + "mobileSubGroup=" + widgetId.getMobileSubGroup() : "";
		}

		try {
			// The whole page URL, extras included, is percent-encoded so that its ?, & and # don't
			// split the outer query.
			url = URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		builder.append("&url=").append(url);
	}

	private void appendVersion(StringBuilder builder) {
		// A null version is sent as the text "null".
		builder.append("&version=").append(getVersion());
	}

	private void appendRandom(StringBuilder builder) {
		// A value from 0 to 9999, so repeated requests for the same widget usually differ in URL.
		int rand = new Random().nextInt(10000);
		builder.append("&rand=").append(rand);
	}

	private void appendFormat(StringBuilder builder) {
		builder.append("&format=vjnc");
	}

	private void appendIndex(WidgetIdentifier widgetId, StringBuilder builder) {
		builder.append("&idx=").append(widgetId.getWidgetIndex());
	}

	private void appendKey(StringBuilder builder) {
		builder.append("&key=").append(widgetInfo.partnerKey);
	}

	private void appendWidgetJSId(WidgetIdentifier widgetId, StringBuilder builder) {
		builder.append("?widgetJSId=").append(widgetId.getWidgetJSId());
	}

	private void appendBaseHost(StringBuilder builder) {
		builder.append("https://odb.");
		builder.append("fentario.com/utils/get");
	}

	private void appendTestMode(StringBuilder builder) {
		if (widgetInfo.isTestMode()) {
			builder.append("&testMode=true");
		}
	}

	private void appendTracking(WidgetIdentifier widgetId, StringBuilder builder) {
		// The parameter is left out entirely when ParamsProvider has no tracking value for this
		// widget.
		String trackingParam = paramsProvider.getTrackingParam(widgetId);
		if (trackingParam != null) {
			builder.append("&t=");
			builder.append(trackingParam);
		}
	}

	private void appendInstallationType(StringBuilder builder) {
		builder.append("&installationType=android_sdk");
	}

	// Screen diagonal in inches, rounded to one decimal place.
	private void appendScreenSize(Context context, StringBuilder builder) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

		// Width and height in inches are pixels divided by dots per inch, and the diagonal is the
		// square root of their squared sum. Example: 1080x1920 at 440 dpi gives 2.45 and 4.36
		// inches, so about 5.01, which is sent as 5.0.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);
		// new BigDecimal(double) keeps the double's exact binary value, and setScale rounds that
		// to one decimal place with half-even rounding.
		builder.append("&dss=" + new BigDecimal(screenInches).setScale(1, BigDecimal.ROUND_HALF_EVEN));
	}

	private void appendDeviceModel(StringBuilder builder) {
		String deviceModel = "";
		try {
			// Model names can contain spaces and symbols, so they are encoded; if encoding fails,
			// the empty default is sent.
			deviceModel = URLEncoder.encode(Build.MODEL, "utf-8");
		} catch (UnsupportedEncodingException unusedException) {
		}
		builder.append("&dm=" + deviceModel);
	}

	private void appendOs(StringBuilder builder) {
		builder.append("&dos=android");
	}

	private void appendOsVersion(StringBuilder builder) {
		String sdk = "";
		try {
			// SDK_INT is the numeric API level, for example 30; encoding leaves its digits
			// unchanged.
			sdk = URLEncoder.encode(String.valueOf(Build.VERSION.SDK_INT), "utf-8");
		} catch (UnsupportedEncodingException unusedException) {
		}
		builder.append("&dosv=" + sdk);

	}

	private void appendAppVersion(Context context, StringBuilder builder) {
		String appVersionName = "";

		try {
			// Looks up this app's own package; if it isn't found, app_ver is sent empty, and a
			// null versionName is sent as "null".
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		builder.append("&app_ver=" + appVersionName);
	}

}
