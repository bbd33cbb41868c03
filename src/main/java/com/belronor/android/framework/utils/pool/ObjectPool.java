/*
 * A bounded free list whose methods synchronize on the pool. PoolCallback creates new objects when
 * none are free and resets objects as they are released.
 */
package com.belronor.android.framework.utils.pool;

import java.util.ArrayDeque;

/**
 * Keeps up to maxSize released objects for reuse; acquire makes a new one when none is kept.
 */
public class ObjectPool<T> {
    private final int maxSize;
    private final PoolCallback callback;
    private final ArrayDeque<T> free = new ArrayDeque<>();

    /**
     * The constructor is package-private, so pools are built through ObjectPoolFactory.
     */
    ObjectPool(int maxSize, PoolCallback callback) {
        this.maxSize = maxSize;
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    public synchronized T acquire() {
        T object = free.poll();
        return object != null ? object : (T) callback.create();
    }

    public synchronized void release(T object) {
        // A null object, or one released while the pool is full, is dropped without recycle.
        // recycle runs before the object can be handed out again by acquire.
        if (object != null && free.size() < maxSize) {
            callback.recycle(object);
            free.push(object);
        }
    }
}
