/*
 * Adds no members; an implementation only has to satisfy SyncCallback.
 */
package com.lorvivel.internal;

public interface ExtendedSyncCallback extends SyncCallback {
}
