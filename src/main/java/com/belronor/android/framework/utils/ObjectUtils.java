/*
 * Null-tolerant helpers to use together in equals and hashCode, so that both treat null fields the
 * same way.
 */
package com.belronor.android.framework.utils;

public final class ObjectUtils {
    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * 0 for null.
     */
    public static int hashCodeOf(Object o) {
        return o == null ? 0 : o.hashCode();
    }
}
