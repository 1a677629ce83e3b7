package com.lorvivel.android.statealert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.lorvivel.android.coordinate.SdkJobs;
import com.lorvivel.android.receiver.BaseStateAlertReceiver;
import com.lorvivel.android.service.StateAlertJob;
import com.lorvivel.core.data.foreground.ForegroundService;
import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.dashboard.activity.TransparentPermissionActivity;
import com.lorvivel.internal.DataProviderManager;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.resources.sensors.SensorType;
import com.lorvivel.standalonesdk.R;
import com.zalrafen.myndyou.lorvivel.services.HandleLorvivelStateAlertReceiver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StateAlertsTest {

    @Rule
    public final TestRule sdk = SdkJobs.forgetAfter();

    private static final int FOREGROUND_PERMISSION_ALERT = Manifest.permission.ACCESS_FINE_LOCATION.hashCode();
    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SdkJobs.logIn(context);
    }

    @Test
    public void aDisabledSensorGoesToTheAppsReceiver() {
        SensorsManager.getInstance().broadcastSensorState(context, SensorType.bluetooth, false);

        Intent alert = shadowOf(context).getBroadcastIntents().get(0);
        assertEquals(HandleLorvivelStateAlertReceiver.class.getName(), alert.getComponent().getClassName());
        List<SensorType> reported = new ArrayList<>();
        new BaseStateAlertReceiver() {
            public void onDetectedMissingPermission(Context c, String permission) { }
            public void onDetectedMissingPermissionAfterUserPressedNeverAskAgain(Context c, String permission) { }
            public void onSensorStateChanged(Context c, SensorType sensorType, boolean on) { reported.add(sensorType); }
        }.onReceive(context, alert);
        assertEquals(List.of(SensorType.bluetooth), reported);
    }

    @Test
    public void theSdksSensorAlertOpensTheSensorSettings() throws Exception {
        prefs().putBoolean("sensor_state_alert", true).commit();

        Notification shown = alert(SensorType.location, SensorType.location.ordinal());
        assertEquals(context.getString(R.string.sensors_notification_title), shown.extras.getString(Notification.EXTRA_TITLE));
        TransparentPermissionActivity activity = open(shown);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(10112, settings.requestCode);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSdksPermissionAlertAsksForThePermissionThenRestartsCollection() throws Exception {
        prefs().putBoolean("location_permission_defined", true).putBoolean("LORVIVEL_HANDLES_STATE_ALERT", true).commit();
        StateAlertManager.getInstance().handleLocationRequest(context);
        shadowOf(Looper.getMainLooper()).idle();
        SdkJobs.run(context, StateAlertJob.class, 802160649);
        Notification shown = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(FOREGROUND_PERMISSION_ALERT);
        assertEquals(context.getString(R.string.permissions_notification_title), shown.extras.getString(Notification.EXTRA_TITLE));

        TransparentPermissionActivity activity = open(shown);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1789, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        shadowOf(context).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(1789, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertTrue(activity.isFinishing());
        assertTrue(PreferenceStore.getInstance(context).isPermissionHandled());
        assertNotNull(DataProviderManager.getInstance().getProvider(DataProvider.DataType.LOCATION));
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.lorvivel.ACTION_LOC_PERMISSION_GRANTED", started.getAction());
    }

    /** Broadcasts a sensor turned off and returns the SDK's notification of it, if shown. */
    private Notification alert(SensorType sensor, int notificationId) throws Exception {
        SensorsManager.getInstance().broadcastSensorState(context, sensor, false);
        shadowOf(Looper.getMainLooper()).idle();
        SdkJobs.run(context, StateAlertJob.class, 802160649);
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(notificationId);
    }

    /** The user taps the notification. */
    private TransparentPermissionActivity open(Notification notification) {
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(TransparentPermissionActivity.class, tap).setup().get();
    }

    private android.content.SharedPreferences.Editor prefs() {
        return context.getSharedPreferences("lorvivel_preferences", Context.MODE_PRIVATE).edit();
    }
}
