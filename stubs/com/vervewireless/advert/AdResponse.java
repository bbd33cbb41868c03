// Stand-in for the Verve ad SDK (not served): an ad server response.
package com.vervewireless.advert;

public class AdResponse {
}
