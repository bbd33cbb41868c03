// Stand-in for the IMA SDK (not served): an ad.
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
}
