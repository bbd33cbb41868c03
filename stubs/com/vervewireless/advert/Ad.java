// Stand-in for the Verve ad SDK (not served): an ad (none is ever served).
package com.vervewireless.advert;

public class Ad {
}
