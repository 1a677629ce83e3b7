package com.lorvivel.core.data.foreground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.lorvivel.android.coordinate.SdkJobs;
import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.internal.DataProviderManager;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.standalonesdk.service.LorvivelApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForegroundServiceTest {

    @Rule
    public final TestRule sdk = SdkJobs.forgetAfter();

    private Application context;
    private Thread.UncaughtExceptionHandler hostHandler;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SdkJobs.logIn(context);
        hostHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        // the SDK's crash handler (LorvivelApiClient.init) stays out of the other tests
        Thread.setDefaultUncaughtExceptionHandler(hostHandler);
    }

    @Test
    public void foregroundModeRunsTheServiceInTheForegroundWithItsNotificationAndChannelAndStopsIt() {
        LorvivelApiClient client = new LorvivelApiClient(context);

        client.startLorvivelForeground(true);
        Intent start = shadowOf(context).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), start.getComponent().getClassName());
        ServiceController<ForegroundService> controller = Robolectric.buildService(ForegroundService.class, start).create().startCommand(0, 1);
        ForegroundService service = controller.get();
        shadowOf(service.looper).idle();

        assertTrue(service.foregroundActive);
        assertEquals(23, shadowOf(service).getLastForegroundNotificationId());
        String channelId = context.getString(R.string.app_name) + " Running channel";
        assertEquals(channelId, shadowOf(service).getLastForegroundNotification().getChannelId());
        NotificationChannel channel = context.getSystemService(NotificationManager.class).getNotificationChannel(channelId);
        assertNotNull(channel);
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());

        client.startLorvivelForeground(false);
        Intent stop = shadowOf(context).getNextStartedService();
        assertFalse(stop.getBooleanExtra("activate_foreground", true));
        controller.withIntent(stop).startCommand(0, 2);
        shadowOf(service.looper).idle();

        assertFalse(service.foregroundActive);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void inForegroundModeTheStepCounterRecordsTheStepsAnActivityResultAsksFor() {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        SensorManager sensors = context.getSystemService(SensorManager.class);
        Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(stepCounter);
        new LorvivelApiClient(context).startLorvivelForeground(true);
        Robolectric.buildService(ForegroundService.class, shadowOf(context).getNextStartedService()).create();

        // what GoogleARReceiver asks for on each activity result
        DataProviderManager.getInstance().requestData(true, DataProvider.DataType.STEPS);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepCounter)
                .setValues(new float[]{1200f}).setTimestamp(1L).build());

        assertEquals(1200, context.getSharedPreferences("com.lorvivel.steps_prefs", 0).getInt("KEY_STEPS_SINCE_BOOT", 0));
    }
}
