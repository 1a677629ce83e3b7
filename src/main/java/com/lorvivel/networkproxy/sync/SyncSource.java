package com.lorvivel.networkproxy.sync;

import java.io.Serializable;

/**
 * This enum represents the different sources of the reasons for the request for sync
 */
public enum SyncSource implements Serializable {
    /**
     * set this as default here have more context of whats is the source
     */
    NotDefined,

    /**
     * The app is brought to the foreground . trigger onStart callback
     */
    AppGoesToTheForeground,

    /**
     * We got data from ble and passing it to the cloud
     */
    Ble,

    /**
     * This is a regular sync, triggered as part of the DataSyncJobService periodic sync JobService
     */
    DataSyncJobService,

    /**
     * Syncing secondary collections is a fallback sync that is done in PeriodicDataSyncer
     * <p>
     * For each collection, the syncer syncs the collections that can't be synced by regular data sync
     */
    SyncSecondaryCollections,

    /**
     * Action Caused by an wake up of the main service
     * wake up can occurred by some events
     */
    WakeUp,

    /**
     * Action Caused by an event(travel/arrive) detected locally
     */
    EventDetectedLocally,

    /**
     * Sources arrive as strings in the "source" extra of DelayedSync jobs and DelayedSyncSupport
     * intents. They are parsed by SyncHelper.parseSyncSource with DelayedSync as the fallback.
     */
    SyncDataAfterEvent,

    /**
     * Action Caused by an Geofence event
     */
    GeofenceEvent,

    /**
     * Action Caused by an Location update
     */
    LocationUpdate,

    /**
     * The Flush Job flush activities from the previous minute
     */
    ActivityRecognitionFlushPreviousMinuteBatch,

    SyncCollectedLocationsAndActivities,

    /**
     * we enter to period when airplane mode is not active so we can sync our data to the cloud
     */
    SyncAirplaneModeNotActive,

    /**
     * upload and trigger calculation
     */
    PowerConnected,

    /**
     * send pending ratatouille logs and commands
     */
    SyncRatatouilleLoggingCommand,

    ExitDeviceIdle,

    /**
     * Action caused by activity detection change in the phone state from stationary to walking etc ...
     */
    ActivityRecognitionEvent,

    /**
     * This is a regular sync, triggered as part of the APIs usage
     */
    ApiServices,

    /**
     * night sync job to collect all sensors data after sensor collector job is done
     */
    NightSyncJob,

    /**
     * sync as part of the reauth + sync mechanish
     */
    Authentication,

    /**
     * Retry as part of network or server error handling
     */
    RetryAfterNetworkConnection,

    /**
     * If we can't extract the sync source
     */
    ErrorCantExtractSource,

    /**
     * trigger manual sync on service command. that goes through the sync manager
     */
    ServiceCommandSync,

    /**
     * Scheduled sync types using AlarmManger .
     */
    ScheduledSync,

    /**
     * Delayed (in the app side) sync types using AlarmManger .
     */
    DelayedSync,

    /**
     * A sync created by a silent push.
     */
    SilentPush,

    /**
     * Data monitoring sync triggered by monitoring episodes e.g slowNetworkModeChange, suboptimalBleModeChange
     */
    SystemMonitoringSync,

    /**
     * Sync after a Tappi call.
     */
    Tappi,
}
