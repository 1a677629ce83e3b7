/*
 * Base for sync tasks on the secondary schedule that decide for themselves whether a run is due.
 * canSync allows a run once the remote maximum interval has passed since the last sync of this
 * type. It also allows one earlier, after the minimum interval, when the device is plugged into AC
 * or USB, is connected to a router, and remote config permits syncing for this source. Both
 * intervals come from remote config, with built-in defaults. syncWith logs the attempt and hands
 * the request to NetworkRequestWrapper, with this task as the callback.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

import org.json.JSONObject;

public abstract class SecondarySync extends SyncTask
{
  public SecondarySync(Context context, boolean isForceSync, SyncSource syncSource, SyncCallback syncCallback)
  {
    super(context, isForceSync, syncSource, syncCallback);
    logTag = "SecondarySync";
    // A scheduled run is relabelled with the secondary-collections source, and
    // isChargingSyncAllowed later checks that source against remote config.
    if(syncSource == SyncSource.ScheduledSync) {
      source = SyncSource.SyncSecondaryCollections;
    }
  }

  public void syncWith(String path, int method, JSONObject data, String arg) {
    String syncTypeName = getSyncType().name();
    boolean isForce = this.isForce;
    int chunk = chunkIndex;
    // This task is the request's callback, so results come back to its own result handlers, such
    // as onResultError.
    NetworkRequestParams params = new NetworkRequestParams(context, path, method, this);
    logger.log(Logger.Level.INFO, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, "SecondarySync", "sync", "Type: " + syncTypeName + " isForceSync: " + isForce + " Chunk: " + chunk);
    NetworkRequestWrapper.executeAsync(params, data, arg, source);
  }

  @Override
  public long getSyncInterval()
  {
    RemoteConfig remoteConfig = getRemoteConfig();
    long l = remoteConfig.getGlobalInterval("max_secondary_sync");
    String s;
    // -1 marks an absent field, and the default 28,800,000 ms is eight hours.
    if (l == -1L)
    {
      l = 28800000L;
      s = "'max_secondary_sync' field does not exist in remote config - using default interval: " + l;
      Logger.log(remoteConfig.context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, remoteConfig.logTag, "getAllowedSyncInterval()", s);
    } else {
      s = "'max_secondary_sync' interval parameter found, interval time: " + l;
      Logger.log(remoteConfig.context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, remoteConfig.logTag, "getAllowedSyncInterval()", s);
    }
    return l;
  }

  @Override
  public boolean canSync()
  {
    boolean shouldSync = false;

    if (DataCollectionUtils.isDataCollectionEnabled(context))
    {
      // A run already in progress, or the secondary-sync preference being off, blocks every sync,
      // a forced one included; isForce is only logged.
      if ((isRunning() == false) && (isSecondarySyncEnabled()))
      {
        SyncType syncType = getSyncType();
        // The last sync time is stored per sync type, under the type's name.
        long lastSyncEpochTime = PreferenceStore.getInstance(context).getLongValue(syncType.name());
        long currentTime = System.currentTimeMillis();
        long diffTime = currentTime - lastSyncEpochTime;

        // With the defaults, 4 hours since the last run is under the 8-hour maximum but over the
        // 3-hour minimum, so a sync happens only when charging on a router and allowed; after 2
        // hours there is no sync.
        if (diffTime >= getSyncInterval()) {
          shouldSync = true;
        }
        else if(diffTime >= getMinSyncInterval()) {
          // Registering a null receiver only reads the sticky battery broadcast; nothing is left
          // registered.
          Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

          boolean isCharging = false;
          if(batteryStatus != null) {
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // Wireless charging and a missing status (-1) both count as not charging.
            isCharging = (status == BatteryManager.BATTERY_PLUGGED_AC ||
                    status == BatteryManager.BATTERY_PLUGGED_USB);
          }

          if(isCharging && LorvivelUtils.isConnectedToRouter(context)){
            shouldSync = isChargingSyncAllowed();
          }
        }
      }
    }

    String syncTypeName = getSyncType().name();
    boolean isForce = this.isForce;
    logger.log(Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SYNC, logTag,
            "shouldSync", "Type: " + syncTypeName + " isForceSync: " + isForce + " shouldRun: " + shouldSync);

    return shouldSync;
  }

  public long getMinSyncInterval(){
    RemoteConfig remoteConfig = getRemoteConfig();
    long l = remoteConfig.getGlobalInterval("min_secondary_sync");
    String s;
    if (l == -1L)
    {
      // The default of 10,800,000 ms is three hours.
      l = 10800000;
      s = "'min_secondary_sync' field does not exist in remote config - using default interval: " + l;
      Logger.log(remoteConfig.context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, remoteConfig.logTag, "getAllowedSyncInterval()", s);
    } else {
      s = "'min_secondary_sync' interval parameter found, interval time: " + l;
      Logger.log(remoteConfig.context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, remoteConfig.logTag, "getAllowedSyncInterval()", s);
    }
    return l;
  }
  @Override
  public void onResultError(String error, Object response)
  {
    super.onResultError(error, response);
  }

  public boolean isChargingSyncAllowed(){
    String remoteSetting = PreferenceStore.getInstance(context).getRemoteConfiguration();
    // The stored remote configuration is parsed afresh on each call instead of coming from
    // getRemoteConfig.
    RemoteConfig remoteConfig = new RemoteConfig(remoteSetting, context);

    return remoteConfig.isSyncEnabled() && remoteConfig.isSyncSourceAllowed(source);
  }

  public boolean isSecondarySyncEnabled()
  {
    // Backed by the background-log force preference, which gates every secondary sync through
    // canSync.
    return PreferenceStore.getInstance(context).shouldSendBackgroundLogForce();
  }
}
