// Stand-in for the Verve ad SDK's DFP mediation (not served): the interstitial custom event (names the extras only).
package com.vervewireless.advert.mediation;

public class VerveCustomEventInterstitial {
}
