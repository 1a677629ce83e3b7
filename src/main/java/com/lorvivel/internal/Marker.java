/*
 * Empty interface with no methods; implementing it adds no behaviour.
 */
package com.lorvivel.internal;

public interface Marker {
}
