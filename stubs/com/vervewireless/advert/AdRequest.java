// Stand-in for the Verve ad SDK (not served): an ad request (category and location).
package com.vervewireless.advert;

import android.location.Location;

public class AdRequest {
    public void setCategory(Category category) {
    }

    public void setLocation(Location location) {
    }
}
