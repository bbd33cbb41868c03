// Stand-in for Play services' Result (com.google.android.gms.common.api).
package com.google.android.gms.common.api;

/**
 * Lacks the library's getStatus method.
 */
public interface Result {
}
