/*
 * Builds the BannerAd adapter for the first ad network in an Advertising config. It fills the
 * target into the network key, picks an adapter and ad size from the network type and the screen
 * width, and copies the current location into the banner before returning it. A static ad target
 * is also kept here for the adapters' click tracking.
 */
package com.sydania.news.ads.banner;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.sydania.news.ads.banner.adapters.AdMobBanner;
import com.sydania.news.ads.banner.adapters.DfpBanner;
import com.sydania.news.ads.banner.adapters.VerveBanner;
import com.sydania.news.location.LocationHelper;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.util.DeviceInfo;
import com.sydania.news.util.ViewUtils;
import com.vervewireless.advert.AdSize;

public class BannerAdFactory {
    /**
     * Width threshold compared with the converted screen width; only strictly larger widths get
     * the tablet sizes.
     */
    public static int tabletMinWidth = 720;
    /**
     * Read by the adapters when they track a click; it is set separately from the target passed to
     * create.
     */
    private static String adTarget;

    private static void attachLocation(BannerAd banner) {
        Location location = LocationHelper.getInstance().getLocation();
        if (location != null) {
            banner.setLocation(location);
        }
    }

    public static BannerAd create(Advertising config, Context context, String target) {

        // Get the ad unit id
        Advertising.AdNetwork network = config.getFirstNetwork();
        String adUnit = network != null ? network.adNetworkKey : "";
        // Example: key "/1/news/{AD_TARGET}" with target "sports" gives "/1/news/sports", and with
        // an empty target gives "/1/news". With no network the key is empty and the type null, so
        // an AdMobBanner with an empty unit is built.
        adUnit =
                !TextUtils.isEmpty(target) ? adUnit.replace("{AD_TARGET}", target) : adUnit.replace("/{AD_TARGET}", "");
        String type = network != null ? network.type : null;

        // Create the banner for the configured network type
        BannerAd banner;
        float dpi = DeviceInfo.pxToDp(ViewUtils.getScreenWidth(), context);
        if ("verve".equalsIgnoreCase(type)) {
            AdSize size = dpi > tabletMinWidth ? AdSize.TABLET_BANNER : AdSize.BANNER;
            banner = new VerveBanner(context, adUnit, size);
        } else if ("dfp".equalsIgnoreCase(type)) {
            com.google.android.gms.ads.AdSize size = com.google.android.gms.ads.AdSize.SMART_BANNER;
            banner = new DfpBanner(context, adUnit, size);
        } else if ("verve-dfp-mediation".equalsIgnoreCase(type)) {
            String partnerId = config.getFirstNetwork().partnerKey;
            com.google.android.gms.ads.AdSize size =
                    dpi > tabletMinWidth ? com.google.android.gms.ads.AdSize.LEADERBOARD : com.google.android.gms.ads.AdSize.BANNER;
            banner = new DfpBanner(context, adUnit, size, partnerId);
        } else {
            banner = new AdMobBanner(adUnit, context);
        }
        attachLocation(banner);
        return banner;
    }

    public static void setAdTarget(String target) {
        adTarget = target;
    }

    public static String getAdTarget() {
        return adTarget;
    }

}
