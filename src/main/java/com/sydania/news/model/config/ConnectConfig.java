/*
 * Gson-mapped contact settings: email addresses for news tips, shared photos and bug reports, a
 * phone number, and the about, privacy policy and terms pages.
 */
package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

public final class ConnectConfig {

    @SerializedName("newsTipEmail") public String newsTipEmail;
    @SerializedName("sharePhotoEmail") public String sharePhotoEmail;
    @SerializedName("bugReportEmail") public String bugReportEmail;
    @SerializedName("callUsPhone") public String callUsPhone;
    @SerializedName("aboutUsUrl") public String aboutUsUrl;
    @SerializedName("privacyPolicyUrl") public String privacyPolicyUrl;
    @SerializedName("tosUrl") public String tosUrl;
}
