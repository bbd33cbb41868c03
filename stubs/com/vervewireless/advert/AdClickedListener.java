// Stand-in for the Verve ad SDK (not served): banner click callback.
package com.vervewireless.advert;

import android.net.Uri;

public interface AdClickedListener {
    boolean onAdClicked(Ad ad, Uri uri);
}
