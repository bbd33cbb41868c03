/*
 * A single-slot mutable box; its public field is not synchronized and starts as null.
 */
package com.belronor.android.framework.utils;

/**
 * A mutable holder, so anonymous listeners can share a value.
 */
public class Ref<T> {
    public T value;
}
