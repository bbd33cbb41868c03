// Stand-in for the Verve ad SDK (not served): an ad request (category and location).
package com.vervewireless.advert;

import android.location.Location;

public class AdRequest {
    private Category category;
    private Location location;

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
