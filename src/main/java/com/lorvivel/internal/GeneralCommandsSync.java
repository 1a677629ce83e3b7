/*
 * Fetches the user preferences from the server and applies their "android" section on the device:
 * the forced log upload flag, the log level, the remote configuration and the Placer places
 * service. execute checks the remote configuration and starts CommandServiceStarter. It then sends
 * the request either blocking, for a chunked sync, handing the JSON straight to parseResponse, or
 * asynchronously with this task as the listener, so that onResultSuccess calls parseResponse.
 * parseResponse compares the received remote configuration with the one stored before it. From
 * that comparison it starts or stops data collection, registers providers whose black-list status
 * changed, and reschedules sync or scan work when intervals differ. Completion is reported through
 * onSyncResult, or through onResultError when a blocking request returns null.
 */
package com.lorvivel.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.lorvivel.android.service.SyncJobService;
import com.lorvivel.android.service.SyncSecondaryCollectionsIntentService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.sdk.object.BaseResponseData;
import com.placer.client.Placer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralCommandsSync extends SyncTask 
{
    public Logger logger;
    /**
     * Fetched once in the constructor and reused by execute and parseResponse; parseResponse also
     * takes PreferenceStore.getInstance again into a local, and both are used to write
     * preferences.
     */
    public PreferenceStore preferences;


    
    public GeneralCommandsSync(Context context,
                               boolean isForceSync,
                               SyncSource syncSource,
                               SyncCallback syncCallback)
    {
        super(context, isForceSync, syncSource, syncCallback);
        this.logTag = "GeneralCommandsSync";
        this.preferences = PreferenceStore.getInstance(this.context);
        this.logger = Logger.getInstance(this.context);
    }


    @Override
    public String getTaskName()
    {
        // This path also appears in the restriction warning that execute logs.
        return "api/users/preferences";
    }


    @Override
    public long getSyncInterval()
    {
        RemoteConfig remoteConfig = this.getRemoteConfig();

        long ret = remoteConfig.getGlobalInterval("remote_config");
        // -1 means the "remote_config" interval is missing from the configuration, and 10800000 is
        // used instead. Any other value, 0 included, is returned as read, and both branches log at
        // DEBUG.
        if (ret == -1)
        {
            Logger.log(remoteConfig.context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, remoteConfig.logTag, "getAllowedGeneralCommandSync()", "remote_configfield not found using default value: 10800000");
            ret = 10800000L;
        }
        else
        {
            Logger.log(remoteConfig.context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, remoteConfig.logTag, "getAllowedGeneralCommandSync()", "remote_configfield found. using value: " + ret);
        }

        return ret;
    }


    @Override
    public SyncType getSyncType()
    {
        return SyncType.GENERAL_COMMANDS;
    }


    @Override
    public boolean isBackgroundAllowed()
    {
        return true;
    }


    //GENERAL_COMMANDS is allowed from any source
    @Override
    public boolean isSourceAllowed()
    {
        return true;
    }


    @Override
    public void execute()
    {
        // When the remote configuration restricts this task, neither the command service nor the
        // request runs, but the result is still reported through onSyncResult.
        if (!this.isConfigAllowed())
        {
            this.logger.log(Logger.Level.WARNING, Logger.Category.DATA, Logger.Type.DEFAULT, "GeneralCommandsSync", "sync", "api/users/preferences" + " is restricted on remote configuration");
            this.onSyncResult(SyncType.GENERAL_COMMANDS, this.isForce);
            return;
        }

        this.logger.log(Logger.Level.INFO, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, this.logTag,
                        "sync",
                        "Type: " + SyncType.GENERAL_COMMANDS.name() + " isForceSync: " + this.isForce + " Chunk: " + this.chunkIndex);

        // In a chunked sync the starter runs on the current thread before the request is sent;
        // otherwise it is handed to BackgroundExecutor and may run alongside the request.
        Runnable commmandExecutor = new CommandServiceStarter(this);
        if (this.chunkedSync)
        {
            commmandExecutor.run();
        }
        else
        {
            BackgroundExecutor.getInstance().execute(this.context, GeneralCommandsSync.class.getSimpleName(), commmandExecutor);
        }

        //request the preferences from the server
        String url = EnvironmentConfig.getApiUrl(this.context) + "api/users/preferences/v3";


        // Chunked syncs block on the request and parse in place. Other syncs send the request
        // asynchronously and get the reply back in onResultSuccess.
        if (chunkedSync)
        {
            NetworkRequest request = new NetworkRequest(null);
            request.url = url;
            request.httpMethod = 0;
            // An empty url or a method code of -1 throws IllegalArgumentException out of execute
            // rather than reporting a sync error.
            if (TextUtils.isEmpty(request.url))
            {
                throw new IllegalArgumentException("Missing url");
            }
            if (request.httpMethod == -1)
            {
                throw new IllegalArgumentException("Invalid HTTP method(POST, GET, etc...");
            }
            // Blocks the calling thread until the response arrives. A null result is reported
            // through onResultError and parseResponse is not called, so onSyncResult is not
            // reached on that path.
            JSONObject response = NetworkRequestWrapper.executeBlocking(this.context, request);
            if (response != null)
            {
                this.parseResponse(response);
            }
            else
            {
                this.onResultError("executeBlocking() response is null", null);
            }
        }
        else
        {
            // Returns at once; the reply arrives in onResultSuccess, which passes it to
            // parseResponse.
            NetworkRequestWrapper.executeAsync(new NetworkRequestParams(this.context, url, 0, null, this), null, null, this.source);
        }


    }


    @Override
    public void onResultSuccess(BaseResponseData data, Object userData)
    {
        // A null response object takes parseResponse's first branch, the same one used when the
        // "android" section is missing.
        this.parseResponse((JSONObject)data.getResponse());
    }


    /**
     * Applies the "android" section in a fixed order: log flag, log level, remote configuration,
     * places service, then the Placer deactivation fallback, and finally calls onSyncResult.
     * needToDeactivatePlacer starts true and is cleared only when the Placer activation step below
     * succeeds.
     */
    public final void parseResponse(JSONObject section)
    {
        boolean needToDeactivatePlacer = true;

        // isNull is true both for a missing key and for JSON null. In either case Placer is
        // switched off if its class is on the classpath, and the sync is reported as done without
        // touching the stored preferences or configuration.
        if (section == null || section.isNull("android"))
        {
            this.logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.DEFAULT, "GeneralCommandsSync", "parseResponse", "Remote configuration is not present in preferences response... ");
            if (needToDeactivatePlacer)
            {
                try
                {
                    // Class.forName throws ClassNotFoundException when the Placer library is not
                    // packaged, so the Placer calls after it run only when the library is present;
                    // the same guard is used further down.
                    Class.forName("com.placer.client.Placer");

                    if (Placer.isActive(this.context))
                    {
                        Placer.deactivate(this.context);
                    }
                }
                catch (ClassNotFoundException e)
                {
                    //Placer is not in use for this app
                }
            }
            this.onSyncResult(SyncType.GENERAL_COMMANDS, this.isForce);
            return;
        }
        // A value that is present but not an object, for example a string, gives null here. This
        // path reports the sync as done without any Placer change.
        JSONObject section_android = section.optJSONObject("android");
        if (section_android == null)
        {
            this.logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.DEFAULT, "GeneralCommandsSync", "parseResponse", "android field in Remote configuration does not exist.");
            this.onSyncResult(SyncType.GENERAL_COMMANDS, this.isForce);
            return;
        }

        PreferenceStore preferenceStore = PreferenceStore.getInstance(this.context);
        // optBoolean gives false when send_logs is missing or not readable as a boolean, so such a
        // response clears the forced background log flag.
        preferenceStore.preferences.edit().putBoolean("KEY_SHOULD_SEND_BACKGROUND_LOG_FORCE", section_android.optBoolean("send_logs")).apply();

        String strLogLevel = section_android.optString("logLevel");
        if (!TextUtils.isEmpty(strLogLevel))
        {
            try
            {
                // valueOf needs the exact constant name, case included. For example "debug" throws
                // and is logged, leaving the stored log_level unchanged, while an empty or missing
                // logLevel skips this step entirely.
                Logger.Level logLevel = Logger.Level.valueOf(strLogLevel);
                this.preferences.preferences.edit().putString("log_level", logLevel.name()).apply();
            }
            catch (IllegalArgumentException e)
            {
                this.logger.logException(Logger.Level.ERROR, Logger.Category.SYNC_MANAGER, this.logTag, "setLoggerLevel", e);
            }
        }

        // optJSONObject gives null both when remote_configuration is missing and when it is not an
        // object; both cases go to the removal branch further down.
        JSONObject remoteConfigurationJson = section_android.optJSONObject("remote_configuration");
        if (remoteConfigurationJson != null)
        {
            RemoteConfig remoteConfig = new RemoteConfig(remoteConfigurationJson.toString(), this.context);

            // the configuration needs a sync_preferences and a data_preferences section
            boolean isFormatValid = false;
            JSONObject configJson = remoteConfig.config;
            // The format is valid only when sync_preferences holds both sync_source_black_list and
            // is_sync_enabled, with at least one of them of the expected type, and
            // data_preferences holds both collectors_black_list and is_data_collection_enabled
            // under the same test. Both keys must exist because get throws JSONException on a
            // missing one. For example, is_sync_enabled true with sync_source_black_list given as
            // a string passes the first half. Without sync_preferences the format is invalid and
            // nothing is logged.
            if (configJson != null && configJson.has("sync_preferences"))
            {
                try
                {
                    JSONObject syncPreferences = remoteConfig.config.getJSONObject("sync_preferences");
                    Object syncBlackList = syncPreferences.get("sync_source_black_list");
                    Object syncEnabled = syncPreferences.get("is_sync_enabled");
                    if ((syncBlackList instanceof JSONArray || syncEnabled instanceof Boolean)
                            && remoteConfig.config.has("data_preferences"))
                    {
                        JSONObject dataPreferences = remoteConfig.config.getJSONObject("data_preferences");
                        Object collectorsBlackList = dataPreferences.get("collectors_black_list");
                        Object collectionEnabled = dataPreferences.get("is_data_collection_enabled");
                        isFormatValid = collectorsBlackList instanceof JSONArray || collectionEnabled instanceof Boolean;
                    }
                }
                catch (JSONException e)
                {
                    isFormatValid = false;
                }
                Logger.log(remoteConfig.context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT,
                           Logger.Type.DEFAULT, remoteConfig.logTag, "isRemoteConfigFormatValid()", isFormatValid ? "true" : "false");
            }

            if (isFormatValid)
            {
                // The factory holds the received JSON as newConfigJson, which the steps below
                // compare against its currentConfig.
                DataProviderFactory providerFactory = new DataProviderFactory(this.context, remoteConfigurationJson);

                // commit() writes synchronously, unlike the apply() calls elsewhere, so reads
                // later in this method see the new configuration; the one stored before stays in
                // providerFactory.currentConfig.
                preferenceStore.preferences.edit().putString("KEY_REMOTE_CONFIGURATION", remoteConfigurationJson.toString()).commit();

                // data collection enabled flag
                String newConfigString = providerFactory.newConfigJson.toString();
                RemoteConfig storedConfig = providerFactory.currentConfig;
                boolean collectionEnabled = new RemoteConfig(newConfigString, providerFactory.context).isDataCollectionEnabled();
                // With a stored configuration, the coordinator changes only when the data
                // collection flag differs. With none, only a disabled flag acts, stopping the
                // coordinator. For example, stored true and new false stops it, while no stored
                // configuration and new true does nothing.
                if (storedConfig.config != null
                        ? storedConfig.isDataCollectionEnabled() != collectionEnabled
                        : !collectionEnabled)
                {
                    if (!collectionEnabled)
                    {
                        DataCollectionUtils.startOrStopCoordinator(providerFactory.context, false);
                    }
                    else
                    {
                        DataCollectionUtils.startOrStopCoordinator(providerFactory.context, true);
                    }
                    providerFactory.logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.DEFAULT, providerFactory.logTag,
                                               "handleDataCollection",
                                               "Remote configuration - identified change in isDataCollectionEnabled flag:"
                                               + (collectionEnabled ? "Activating Data collection" : "Deactivating Data collection"));
                }

                // collectors black list changes
                JSONObject currentConfigJson = providerFactory.currentConfig.config;
                JSONArray newBlackList = null;
                JSONObject currentDataPreferences;
                JSONArray currentBlackList;
                // A missing stored configuration, or one without data_preferences, leaves
                // currentBlackList null.
                if (currentConfigJson != null && (currentDataPreferences = currentConfigJson.optJSONObject("data_preferences")) != null)
                {
                    currentBlackList = currentDataPreferences.optJSONArray("collectors_black_list");
                }
                else
                {
                    currentBlackList = null;
                }
                JSONObject newDataPreferences = providerFactory.newConfigJson.optJSONObject("data_preferences");
                ArrayList<DataProvider> changedProviders = new ArrayList<>();
                if (newDataPreferences != null)
                {
                    newBlackList = newDataPreferences.optJSONArray("collectors_black_list");
                }
                // New black list entries: with no current list, every resolvable provider is
                // taken; otherwise only names absent from the current list. Membership is tested
                // as the quoted name within the array's JSON text.
                if (newBlackList != null && newBlackList.length() > 0)
                {
                    // Each entry is turned into text with toString, so a non-string entry is
                    // looked up by its printed form.
                    for (int index = 0; index < newBlackList.length(); index++)
                    {
                        try
                        {
                            String providerName = newBlackList.get(index).toString();
                            DataProvider provider = providerFactory.getDataProvider(providerName);
                            if (currentBlackList != null && currentBlackList.length() != 0)
                            {
                                // JSONObject.quote adds the surrounding quotes, so "a" is not
                                // matched inside "ab". Names that getDataProvider cannot resolve
                                // give null and are skipped.
                                if (!currentBlackList.toString().contains(JSONObject.quote(providerName)) && newBlackList.toString().contains(providerName)
                                        && provider != null)
                                {
                                    changedProviders.add(provider);
                                }
                            }
                            else if (provider != null)
                            {
                                changedProviders.add(provider);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                // Every resolvable entry of the stored list is also added, so providers that leave
                // the list or stay on it are registered again. For example, stored [a] and new [a,
                // b] give b from the loop above and a from this one, which logs two changes.
                if (currentBlackList != null && currentBlackList.length() > 0)
                {
                    for (int index = 0; index < currentBlackList.length(); index++)
                    {
                        try
                        {
                            DataProvider provider = providerFactory.getDataProvider(currentBlackList.get(index).toString());
                            if (provider != null)
                            {
                                changedProviders.add(provider);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                DataProvider[] providers = changedProviders.toArray(new DataProvider[changedProviders.size()]);
                // registerAll and startAll run only when at least one provider was collected; an
                // empty list leaves DataProviderManager untouched.
                if (providers.length > 0)
                {
                    DataProviderManager collectorsManager = DataProviderManager.getInstance();
                    collectorsManager.registerAll(providers);
                    collectorsManager.startAll();
                }
                Logger.log(providerFactory.context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DATA,
                           Logger.Type.DEFAULT, providerFactory.logTag, "handleDataCollectorsBlackListChanges()",
                           "number of changes in black list: " + providers.length);

                // sync and scan intervals
                if (providerFactory.currentConfig.getPeriodicSyncInterval()
                        != new RemoteConfig(providerFactory.newConfigJson.toString(), providerFactory.context).getPeriodicSyncInterval())
                {
                    // Any difference in the periodic sync interval reschedules the repeating sync.
                    // API 21 and later pass the SyncJobService class, while earlier versions pass
                    // -1 and a PendingIntent for SyncSecondaryCollectionsIntentService. Both
                    // branches pass the same fixed 3600000 argument, not the new interval.
                    if (Build.VERSION.SDK_INT >= 21)
                    {
                        SdkController.scheduleRepeating(providerFactory.context.getApplicationContext(), 802160645, 3600000L,
                                                                      SyncJobService.class, 0, null);
                    }
                    else
                    {
                        PendingIntent service = PendingIntent.getService(providerFactory.context.getApplicationContext(), 0,
                                                                         new Intent(providerFactory.context.getApplicationContext(),
                                                                                    SyncSecondaryCollectionsIntentService.class), 134217728);
                        SdkController.scheduleRepeating(providerFactory.context.getApplicationContext(), -1, 3600000L,
                                                                      null, 0, service);
                    }
                }
                // A change in scan intervals registers a new BT_WIFI scan provider, whose job takes
                // the new interval.
                if (providerFactory.currentConfig.getPeriodicScanInterval()
                        != new RemoteConfig(providerFactory.newConfigJson.toString(), providerFactory.context).getPeriodicScanInterval())
                {
                    DataProviderManager collectorsManager = DataProviderManager.getInstance();
                    collectorsManager.register(new ScanJobProvider(providerFactory.context, DataProvider.DataType.BT_WIFI));
                    collectorsManager.startAll();
                }

                this.logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.DEFAULT, "GeneralCommandsSync", "parseResponse",
                                "Remote configuration has been received on client: " + remoteConfigurationJson.toString());
            }
            else // remote configuration format is not valid, using the last known remote configuration
            {
                // An invalid configuration is only logged. The stored KEY_REMOTE_CONFIGURATION
                // stays as it was, and no collection, provider or schedule change is made.
                String lastKnownConfig = preferenceStore.getRemoteConfiguration();
                this.logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.DEFAULT, "GeneralCommandsSync", "parseResponse",
                                "Remote configuration format is NOT valid. " + (lastKnownConfig == null ?
                                                                                "Remote configuration is not stored locally - will use the default values(no restrictions)" :
                                                                                "will use the last known configuration: " + lastKnownConfig));
            }
        }
        else //if remote configuration is not present on preferences fetch
        {
            String lastKnownConfig = preferenceStore.getRemoteConfiguration();
            // When the response has no usable remote_configuration, a previously stored one is
            // removed; with nothing stored, only a log line is written.
            if (lastKnownConfig != null)
            {
                preferenceStore.preferences.edit().remove("KEY_REMOTE_CONFIGURATION").apply();
                this.logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.DEFAULT, "GeneralCommandsSync", "parseResponse",
                                "Remote configuration is not present in preferences response. Old remote configuration is removed");
            }
            else
            {
                this.logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.DEFAULT, "GeneralCommandsSync", "parseResponse", "Remote configuration is not present in preferences response... ");
            }
        }

        // isNull is true for a missing key and for JSON null, so only an explicit places_service
        // value is examined. False, or a value not readable as a boolean, leaves the deactivation
        // flag set.
        if (!section_android.isNull("places_service"))
        {
            if (section_android.optBoolean("places_service"))
            {
                // optString gives an empty string when places_service_key is missing, which skips
                // activation below.
                String placesKey = section_android.optString("places_service_key");
                StringBuilder builder = new StringBuilder();
                builder.append("Type: ");
                builder.append(SyncType.GENERAL_COMMANDS.name());
                builder.append(" isForceSync: ");
                builder.append(this.isForce);
                boolean success = false;
                try
                {
                    Class.forName("com.placer.client.Placer");
                    String userId = this.preferences.getLorvivelId();
                    // Activation needs both a key and a stored lorvivel id. When either is empty
                    // the Placer calls are skipped, yet success is still set, so an already active
                    // Placer is not deactivated below.
                    if (!TextUtils.isEmpty(placesKey) && !TextUtils.isEmpty(userId))
                    {
                        Placer.activateWithKey(this.context, placesKey);
                        Placer.setUserId(userId);
                    }
                    builder.append("Placer Dependency is Found - Placer is activated.");
                    this.logger.log(Logger.Level.INFO, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, this.logTag,
                                    "activatePlacesService", builder.toString());
                    success = true;
                }
                catch (ClassNotFoundException e)
                {
                    builder.append("Placer Dependency is Not Found - Placer SDK will not be used. - Consider adding Placer dependency to your build.gradle file");
                    this.logger.log(Logger.Level.ERROR, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, this.logTag,
                                    "activatePlacesService", builder.toString());
                }
                if (success)
                {
                    needToDeactivatePlacer = false;
                }
            }
        }

        // Reached when places_service was absent, false, or the Placer library is missing; an
        // active Placer is then deactivated.
        if (needToDeactivatePlacer)
        {
            try
            {
                final String className = "com.placer.client.Placer";
                Class.forName(className);
                if (Placer.isActive(this.context))
                {
                    Placer.deactivate(this.context);
                }
            }
            catch (final ClassNotFoundException ignore)
            {
                //Placer is not in use for this app
            }
        }


        // Reported on every path that gets this far, including an invalid or absent remote
        // configuration.
        this.onSyncResult(SyncType.GENERAL_COMMANDS, this.isForce);
    }
}
