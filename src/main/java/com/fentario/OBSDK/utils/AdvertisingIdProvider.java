/*
 * Returns a small immutable holder that pairs the ID with the user's limit-ad-tracking choice. Any
 * reflection failure, including a missing class or method, reaches the caller as the declared
 * Exception.
 */
package com.fentario.OBSDK.utils;

import android.content.Context;

/**
 * Reads the device's advertising ID through Google Play services' AdvertisingIdClient, looked up at
 * run time; without it this throws. Blocks, so call it off the main thread.
 */
public class AdvertisingIdProvider {

	public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) throws Exception {
		Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
		// invoke with a null receiver calls the static getAdvertisingIdInfo, which is looked up by
		// its Context parameter type.
		Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
		String id = (String) info.getClass().getMethod("getId").invoke(info);
		// The user's limit-ad-tracking setting is stored as optedOut.
		boolean limited = (Boolean) info.getClass().getMethod("isLimitAdTrackingEnabled").invoke(info);
		return new AdvertisingIdInfo(id, limited);
	}

	public static class AdvertisingIdInfo {
		private final String id;
		private final boolean optedOut;

		AdvertisingIdInfo(String id, boolean optedOut) {
			this.id = id;
			this.optedOut = optedOut;
		}

		public String getId() {
			return id;
		}

		public boolean isOptedOut() {
			return optedOut;
		}
	}

}
