/*
 * Advertising settings as Gson parses them: ad networks, ad targets, video ads, and one optional
 * settings object for each ad format. After parsing, prepareVideoAds picks the pre-roll ad and
 * normalizes the interstitial frequency; AppConfig.finalizeConfig calls it. The has checks and the
 * getFirst accessors then read that prepared state, returning null or false rather than throwing
 * when a block is missing. The nested classes are plain JSON holders, and AdTarget is the only one
 * that is Parcelable.
 */
package com.sydania.news.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class Advertising {

    /**
     * The empty defaults remain when a key is missing from the JSON, but an explicit null replaces
     * them, which is why every reader still checks for null.
     */
    @SerializedName("networks") private List<AdNetwork> networks = new ArrayList<>();
    @SerializedName("adTargets") public List<AdTarget> adTargets = new ArrayList<>();
    @SerializedName("videoAds") private List<VideoAd> videoAds = new ArrayList<>();
    @SerializedName("preRollVideoAd") public VideoAd preRollVideoAd;
    @SerializedName("interstitialAd") public InterstitialAd interstitialAd;
    @SerializedName("inlineAd") public InlineAd inlineAd;
    @SerializedName("bannerAd") public BannerAd bannerAd;
    @SerializedName("splashAd") public SplashAd splashAd;

    /**
     * Walks every video ad. Each entry of type "preroll" gets a correlator parameter and becomes
     * preRollVideoAd, so with several pre-roll entries the last one wins. Each call appends
     * another correlator to the same stored URL.
     */
    public void prepareVideoAds() {
        if (videoAds != null && videoAds.size() > 0) {
            for (VideoAd ad : videoAds) {
                switch (ad.type) {
                    case "preroll":
                        long currentTimeMillis = System.currentTimeMillis();
                        // Joined with '&', so a vastUrl ending in "?iu=x" becomes
                        // "?iu=x&correlator=<current millis>", giving each request a different
                        // value.
                        ad.vastUrl = ad.vastUrl + "&correlator=" + currentTimeMillis;
                        preRollVideoAd = ad;

                        break;
                    default:
                        break;
                }
            }
        }

        // Any configured frequency below 1, such as 0 or -5, is collapsed to -1, the same value an
        // absent key leaves.
        if (hasInterstitialAd() && interstitialAd.adFrequency < 1) {
            interstitialAd.adFrequency = -1;
        }
    }

    /**
     * Returns null when the list is null or empty. This class exposes no network beyond the first.
     */
    public AdNetwork getFirstNetwork() {
        return networks != null && networks.size() > 0 ? networks.get(0) : null;
    }

    public AdTarget getFirstAdTarget() {
        return adTargets != null && adTargets.size() > 0 ? adTargets.get(0) : null;
    }

    public boolean hasInlineAd() {
        return inlineAd != null;
    }

    public boolean hasBannerAd() {
        return bannerAd != null;
    }

    public boolean hasInterstitialAd() {
        return interstitialAd != null;
    }

    public boolean hasSplashAd() {
        return splashAd != null;
    }

    public boolean hasPreRollAd() {
        return preRollVideoAd != null;
    }

    public static final class InlineAd {
        /**
         * The default of 3 applies only when the JSON omits the key.
         */
        @SerializedName("inlineLocation") public int inlineLocation = 3;
    }

    public static final class BannerAd {
        @SerializedName("autoHideBanner") public boolean autoHideBanner = true;
    }

    public static final class InterstitialAd {
        @SerializedName("triggerEvent") public String triggerEvent;
        /**
         * -1 is both the default and what prepareVideoAds stores for any value below 1.
         */
        @SerializedName("adFrequency") public int adFrequency = -1;

    }

    public static final class SplashAd {
        @SerializedName("showDuration") public int showDuration;
        @SerializedName("minTimeBetweenAds") public int minTimeBetweenAds;
        @SerializedName("maxTimeBetweenAds") public int maxTimeBetweenAds;
        @SerializedName("showPercentage") public int showPercentage;
        @SerializedName("triggerEvent") public String triggerEvent;
    }

    public static final class VideoAd {
        @SerializedName("type") public String type;
        @SerializedName("vastUrl") public String vastUrl;
    }

    /**
     * Parceled as type, then target. The constructor and writeToParcel must keep that same order.
     */
    public static final class AdTarget implements Parcelable {
        @SerializedName("type") public String type;
        @SerializedName("target") public String target;

        protected AdTarget(Parcel in) {
            this.type = in.readString();
            this.target = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.type);
            dest.writeString(this.target);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AdTarget> CREATOR = new Creator<AdTarget>() {
            @Override
            public AdTarget createFromParcel(Parcel in) {
                return new AdTarget(in);
            }

            @Override
            public AdTarget[] newArray(int size) {
                return new AdTarget[size];
            }
        };
    }

    /**
     * Plain holder for one network's keys and type; getFirstNetwork returns the first one.
     */
    public static final class AdNetwork {
        @SerializedName("adNetworkKey") public String adNetworkKey;
        @SerializedName("partnerKey") public String partnerKey;
        @SerializedName("type") public String type;
    }
}
