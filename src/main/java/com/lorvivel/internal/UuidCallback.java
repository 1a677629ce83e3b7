package com.lorvivel.internal;

import java.util.UUID;

/**
 * Told the id of a SyncRequest once every type of the request has finished.
 */
public interface UuidCallback {
    void onUuidReceived(UUID uuid);
}
