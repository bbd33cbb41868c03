/*
 * Hooks for one pool: create supplies new objects, recycle resets released ones, and getPoolName
 * labels the pool.
 */
package com.belronor.android.framework.utils.pool;

/**
 * Makes and resets the objects of one pool.
 */
public interface PoolCallback {
    Object create();

    void recycle(Object object);

    String getPoolName();
}
