package com.lorvivel.internal;

import java.util.List;

/**
 * Result of one engagement upload by EngagementSync.syncEngagements.
 */
public interface ChangeListener {

    /** Nothing was stored, so nothing was sent. */
    void onSyncComplete(List<EngagementRecord> engagements);

    /** The server accepted the engagements that were sent. */
    void onSuccess(List<EngagementRecord> engagements);

    void onFailed(boolean success);
}
