package com.lorvivel.internal;

/**
 * Marks the user attributes whose value is an array of T.
 */
public interface TypedMarker<T> {
}
