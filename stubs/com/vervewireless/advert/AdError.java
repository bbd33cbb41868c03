// Stand-in for the Verve ad SDK (not served): an ad request error.
package com.vervewireless.advert;

public class AdError extends Exception {
}
