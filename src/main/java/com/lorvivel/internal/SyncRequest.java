/*
 * Describes one sync request: whether to force it, which types to sync, a callback, and a random
 * UUID identifying the request.
 */
package com.lorvivel.internal;

import androidx.annotation.NonNull;

import com.lorvivel.networkproxy.sync.SyncType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class SyncRequest {
    public boolean forceSync;

    public ArrayList<SyncType> syncTypes;

    /**
     * A new random UUID for each instance.
     */
    public UUID uuid = UUID.randomUUID();

    public UuidCallback callback;
    public SyncRequest(boolean forceSync, UuidCallback callback, @NonNull SyncType... syncTypes){
        this.forceSync = forceSync;
        // The varargs are copied into a new list; no types gives an empty list.
        this.syncTypes = new ArrayList<>(syncTypes.length);
        this.syncTypes.addAll(Arrays.asList(syncTypes));
        this.callback = callback;
    }

}
