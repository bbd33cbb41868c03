// Stand-in for the Verve ad SDK (not served): ad request categories.
package com.vervewireless.advert;

public enum Category {
    HOME_PAGE, NEWS_AND_INFORMATION
}
