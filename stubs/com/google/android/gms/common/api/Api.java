// Stand-in for Play services' Api (com.google.android.gms.common.api): names an API added to a GoogleApiClient.
package com.google.android.gms.common.api;

/**
 * Not generic, unlike the library's Api.
 */
public final class Api {
}
