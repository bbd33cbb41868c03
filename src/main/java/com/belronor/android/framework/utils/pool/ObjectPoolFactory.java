/*
 * The public way to build an ObjectPool, whose constructor is package-private.
 */
package com.belronor.android.framework.utils.pool;

public final class ObjectPoolFactory {
    public static <T> ObjectPool<T> create(int maxSize, PoolCallback callback) {
        return new ObjectPool<>(maxSize, callback);
    }
}
