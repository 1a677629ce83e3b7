package com.lorvivel.internal;

import com.lorvivel.android.coordinate.SdkJobs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.DetectedActivity;
import com.lorvivel.android.SdkDevice;
import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.service.CommandJob;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.service.SyncJobService;
import com.lorvivel.android.service.location.LocationHandlerJob;
import com.lorvivel.core.data.collectors.receivers.ConnectivityBroadcastReceiver;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.server.SdkServer;

/** Uploads to the SDK server's stand-in and the command queue, over the provider's database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncAndCommandsTest {

    private static final long DAY = 24 * 3600;

    private SdkServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        SdkDevice.forgetSdk();
        context = RuntimeEnvironment.getApplication();
        // Without AndroidKeyStore the SDK encrypts its stored token with the Android id.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "3f6c2a9d81e04b7c");
        server = SdkDevice.startServer(context);
        SdkDevice.installSqliteLibrary(context);
        // a logged-in user of the stand-in
        PreferenceStore.getInstance(context).setAccessToken(server.addUser("standin-client"));
        PreferenceStore.getInstance(context).setAccessTokenExpirationAt(System.currentTimeMillis() / 1000 + 3600);
        context.getContentResolver().call(DataCollectionUtils.getContentUri(context), "INIT_DB", null, null);
    }

    @After
    public void tearDown() {
        context.getContentResolver().call(DataCollectionUtils.getContentUri(context), "CLOSE_DB", null, null);
        server.stop();
        SdkDevice.forgetSdk();
    }

    @Test
    public void channelsSyncUploadsTheCollectedRowsThenDeletesThem() throws Exception {
        long now = System.currentTimeMillis();
        DeviceIdleTable.getInstance().insertIdleState(context, now, true);
        ScreenStateTableHandler.getInstance().insertState(context, true, Consts.Source.onChange);
        StepsLoggingHandler.getInstance().insertStepRecord(context, now, 42, 0, "test");
        CommandBuilder.getInstance().insertValues(context, CommandBuilder.buildStateValues("wifi", "on", "onChange"));

        SyncManager.getInstance().syncTypes(context, true, SyncSource.ApiServices, new SyncType[]{SyncType.CHANNELS});
        SdkDevice.runUntil(server, () -> PreferenceStore.getInstance(context).getLongValue("CHANNELS") > 0);

        List<JSONObject> bodies = server.received("api/channels");
        assertEquals(1, bodies.size());
        JSONObject channel = bodies.get(0).getJSONObject("channel");
        assertEquals(42, channel.getJSONArray("taapi_steps").getJSONObject(0).getInt("steps"));
        assertEquals(now / 1000, channel.getJSONArray("taapi_steps").getJSONObject(0).getLong("timestamp"));
        assertEquals("on", channel.getJSONArray("device_screen").getJSONObject(0).getString("state"));
        assertEquals(1, channel.getJSONArray("idles").length());
        assertEquals(0, DataCollectionUtils.getRowCount(context, "table_steps_logging"));
        assertEquals(0, DataCollectionUtils.getRowCount(context, "screen_state"));
        assertEquals(0, DataCollectionUtils.getRowCount(context, "device_idle"));
        // device states go by their own sync, not in the channels
        assertEquals(1, DataCollectionUtils.getRowCount(context, "device_state"));
    }

    @Test
    public void aLocationReportedWithSyncUploadsEachRowOnce() throws Exception {
        StepsLoggingHandler.getInstance().insertStepRecord(context, System.currentTimeMillis(), 420, 0, "test");
        Location location = new Location("fused");
        location.setLatitude(32.08);
        location.setLongitude(34.78);
        location.setTime(System.currentTimeMillis());
        LorvivelUtils.reportLocation(context, "com.lorvivel.android.receiver.LorvivelGoogleApiClientReceiver.LOCATION_UPDATE", location);
        SdkJobs.run(context, LocationHandlerJob.class, 802160646);
        SdkDevice.runUntil(server, () -> {
            synchronized (SyncManager.getInstance()) {
                return !server.received("api/channels").isEmpty() && SyncManager.getInstance().runningTasks.isEmpty();
            }
        });

        int steps = 0;
        int locations = 0;
        for (JSONObject body : server.received("api/channels")) {
            JSONObject channel = body.getJSONObject("channel");
            steps += channel.has("taapi_steps") ? channel.getJSONArray("taapi_steps").length() : 0;
            locations += channel.has("geolocations") ? channel.getJSONArray("geolocations").length() : 0;
        }
        assertEquals(1, steps);
        assertEquals(1, locations);
    }

    @Test
    public void aFailedChannelsSyncKeepsTheRowsAndStoresNoSyncTime() throws Exception {
        server.setFailure("api/channels", 500);
        StepsLoggingHandler.getInstance().insertStepRecord(context, System.currentTimeMillis(), 7, 0, "test");

        SyncManager.getInstance().syncTypes(context, true, SyncSource.ApiServices, new SyncType[]{SyncType.CHANNELS});
        SdkDevice.runUntil(server, () -> {
            synchronized (SyncManager.getInstance()) {
                return SyncManager.getInstance().runningTasks.isEmpty();
            }
        });

        assertTrue(server.requests().contains("POST /input/api/channels -> 500"));
        assertEquals(1, DataCollectionUtils.getRowCount(context, "table_steps_logging"));
        assertEquals(0, PreferenceStore.getInstance(context).getLongValue("CHANNELS"));
    }

    @Test
    public void generalCommandsStoreTheRemoteConfigurationAndApplyADisabledCollection() throws Exception {
        JSONObject remote = new JSONObject()
                .put("sync_preferences", new JSONObject().put("is_sync_enabled", true).put("sync_source_black_list", new JSONArray()))
                .put("data_preferences", new JSONObject().put("is_data_collection_enabled", false).put("collectors_black_list", new JSONArray()));
        server.setPreferences(new JSONObject().put("logLevel", "INFO").put("remote_configuration", remote));
        // collection runs: its periodic sync job is scheduled
        SdkController.scheduleRepeating(context, 802160645, 3600000L, SyncJobService.class, 0, null);

        SyncManager.getInstance().syncTypes(context, true, SyncSource.ApiServices, new SyncType[]{SyncType.GENERAL_COMMANDS});
        SdkDevice.runUntil(server, () -> PreferenceStore.getInstance(context).getLongValue("GENERAL_COMMANDS") > 0);

        assertEquals(remote.toString(), PreferenceStore.getInstance(context).getRemoteConfiguration());
        assertEquals("INFO", PreferenceStore.getInstance(context).preferences.getString("log_level", null));
        assertNull(context.getSystemService(JobScheduler.class).getPendingJob(802160645));
    }

    @Test
    public void aCommandScheduledOfflineIsKeptAndRunByCommand28WhenTheNetworkReturns() throws Exception {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // LorvivelApiClient.setExternalId's command
        Intent setExternalId = new Intent(context, CommandService.class)
                .putExtra("com.lorvivel.android.EXTRA_COMMAND", 63)
                .putExtra("EXTRA_EXTERNAL_ID", "ext-42");
        DataCollectionUtils.scheduleCommand(context, setExternalId);
        runJob(802160650 + 63);
        SdkDevice.runUntil(server, () -> DataCollectionUtils.getRowCount(context, "table_network_pending_commands") == 1);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        new ConnectivityBroadcastReceiver().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runJob(802160650 + 28);
        String userId = server.userIds().get(0);
        SdkDevice.runUntil(server, () -> server.attributes(userId).has("externalId"));

        assertEquals("ext-42", server.attributes(userId).getString("externalId"));
        assertEquals(0, DataCollectionUtils.getRowCount(context, "table_network_pending_commands"));
    }

    @Test
    public void storageCleanupRemovesRowsOlderThanAWeekInEachTablesUnit() throws Exception {
        long nowSeconds = System.currentTimeMillis() / 1000;
        // awareness and device_idle keep seconds, table_steps_logging milliseconds
        ActivityTransitionInfo old = new ActivityTransitionInfo(new ActivityTransitionEvent(DetectedActivity.WALKING,
                ActivityTransition.ACTIVITY_TRANSITION_ENTER, 0));
        old.timestamp = nowSeconds - 8 * DAY;
        AwarenessTable.getInstance().insertRecord(context, old);
        AwarenessTable.getInstance().insertRecord(context, new ActivityTransitionInfo(new ActivityTransitionEvent(
                DetectedActivity.STILL, ActivityTransition.ACTIVITY_TRANSITION_ENTER, 0)));
        DeviceIdleTable.getInstance().insertIdleState(context, (nowSeconds - 8 * DAY) * 1000, true);
        DeviceIdleTable.getInstance().insertIdleState(context, nowSeconds * 1000, false);
        StepsLoggingHandler.getInstance().insertStepRecord(context, (nowSeconds - 8 * DAY) * 1000, 5, 0, "test");
        StepsLoggingHandler.getInstance().insertStepRecord(context, nowSeconds * 1000 - 3600_000, 6, 0, "test");

        // as CommandServiceStarter runs it after a general commands sync
        Intent cleanup = new Intent(context, CommandService.class).putExtra("com.lorvivel.android.EXTRA_COMMAND", 56);
        DataCollectionUtils.createCommandFromIntent(context, cleanup).execute();

        assertEquals(1, DataCollectionUtils.getRowCount(context, "awareness"));
        assertEquals(1, DataCollectionUtils.getRowCount(context, "device_idle"));
        assertEquals(1, DataCollectionUtils.getRowCount(context, "table_steps_logging"));
        JSONObject kept = AwarenessTable.getInstance().getSyncBatch(context, (SyncSource) null).devices.getJSONObject(0);
        assertEquals("still", kept.getString("type"));
    }

    /** Runs the scheduled command job as the host would. */
    private void runJob(int jobId) throws Exception {
        JobInfo job = context.getSystemService(JobScheduler.class).getPendingJob(jobId);
        assertNotNull("job " + jobId + " not scheduled", job);
        Robolectric.buildService(CommandJob.class).create().get().onStartJob(SdkJobs.parameters(job));
    }
}
