/*
 * Builds the affiliate host value that callers send as a request header, using the affiliate id of
 * the configured customer when there is one.
 */
package com.sydania.news.api;

import com.sydania.news.app.AppConfigManager;
import com.sydania.news.model.config.Customer;

public final class AffiliateHosts {

    public static String buildAffiliateHost() {
        Customer customer = AppConfigManager.getInstance().getConfig().customer;
        // The id replaces the literal placeholder text, so "abc" gives
        // "abc.platform.newsapp.example". With no customer or no id, the placeholder string comes
        // back unchanged.
        if (customer != null && customer.affiliateId != null) {
            return "affiliateId.platform.newsapp.example".replace("affiliateId", customer.affiliateId);
        } else {
            return "affiliateId.platform.newsapp.example";
        }
    }


}
