package com.lorvivel.networkproxy.sync;

/**
 * This enum represents the current types of data available to sync from the app in order to be uploaded
 * to the backend
 */
public enum SyncType {
    /**
     * Types arrive as strings in the "types" extra and are converted by SyncHelper.parseSyncTypes.
     */
    CHANNELS,

    WIFI,

    DEBUG_LOGS,

    DEVICE_STATE,

    GENERAL_COMMANDS,

    SILENT_PUSH_A_POINTS,

    SILENT_PUSH_LOCATION,

    MONITORING,

    ENGAGEMENTS,

    LORVIVEL_USER_ATTRS,
}
