package com.lorvivel.android.service;

import com.lorvivel.android.SdkDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;

import com.lorvivel.android.service.stepdetection.CustomStepDetectorServiceWithWakelock;

import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.internal.TableQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;


@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StepDetectionServiceTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PreferenceStore.instance = null;
        PreferenceStore.getInstance(context).preferences.edit()
                .putBoolean("IS_LOGGED_IN", true).commit();
        context.getContentResolver().call(DataCollectionUtils.getContentUri(context), "INIT_DB", null, null);
    }


    private void step(SensorManager sensorManager, Sensor sensor, long timestampNanos) {
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sensor)
                .setTimestamp(timestampNanos).setValues(new float[]{1f}).build();
        shadowOf(sensorManager).sendSensorEventToListeners(event);
    }

    @Test
    public void stepDetectorEventsAreCountedPerMinuteIntoTheStepsTable() {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR, true);
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        shadowOf(sensorManager).addSensor(detector);

        ServiceController<StepDetectionService> steps = Robolectric.buildService(StepDetectionService.class).create().startCommand(0, 1);
        shadowOf(steps.get().looper).idle();

        long second = 1_000_000_000L;
        long t0 = SystemClock.elapsedRealtimeNanos();
        // The first event only sets the sensor-to-wall-clock offset.
        step(sensorManager, detector, t0);
        step(sensorManager, detector, t0 + second);
        step(sensorManager, detector, t0 + 2 * second);
        step(sensorManager, detector, t0 + 3 * second);
        // A step two minutes later closes the earlier minute(s).
        step(sensorManager, detector, t0 + 150 * second);

        int total = 0;
        Cursor c = DataCollectionUtils.queryRecords(context, new TableQuery.TableQueryBuilder("table_steps_logging").build());
        while (c.moveToNext()) {
            assertEquals("STEPS_SERVICE", c.getString(c.getColumnIndexOrThrow("steps_trigger")));
            total += c.getInt(c.getColumnIndexOrThrow("steps_count"));
        }
        c.close();
        // The first event counts as a step only when the offset listener happens to get it first.
        assertTrue("total " + total, total == 3 || total == 4);
        steps.destroy();
    }

    @Test
    public void withoutAStepDetectorTheAccelerometerServiceCountsTheSteps() {
        PreferenceStore.getInstance(context).preferences.edit()
                .putBoolean("SHOULD_USE_CUSTOM_PEDOMETER", true).commit();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);

        ServiceController<StepDetectionService> steps = Robolectric.buildService(StepDetectionService.class).create();
        Intent started = shadowOf((Application) context).getNextStartedService();
        assertEquals(CustomStepDetectorServiceWithWakelock.class.getName(), started.getComponent().getClassName());
        CustomStepDetectorServiceWithWakelock custom = Robolectric.buildService(CustomStepDetectorServiceWithWakelock.class, started)
                .create().startCommand(0, 1).get();
        shadowOf(custom.looper).idle();

        // A walking-like swing of the vertical acceleration, eight samples a stride.
        long t = SystemClock.elapsedRealtimeNanos();
        for (int i = 0; i < 80; i++) {
            float z = 9.81f + (float) (6 * Math.sin(i * Math.PI / 4));
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setTimestamp(t + i * 60_000_000L).setValues(new float[]{0f, 0f, z}).build());
            shadowOf(Looper.getMainLooper()).idle();
        }
        int counted = custom.stepCount;
        assertTrue("steps counted: " + counted, counted > 5);

        // Once the minute is over, the next start command stores its steps (here the minute is
        // moved back instead of waiting for the wall clock).
        steps.get().stepMinute -= 120_000L;
        steps.startCommand(0, 2);
        shadowOf(steps.get().looper).idle();

        // Steps are kept per wall-clock minute, so a run across a minute's end is stored in two rows.
        // Rows of the step-detector path (source 0) can come from the other test's service.
        int stored = 0;
        for (String row : SdkDevice.rows(context, "table_steps_logging", "steps_count", "steps_filtering")) {
            if (row.endsWith("|3")) {
                stored += Integer.parseInt(row.split("\\|")[0]);
            }
        }
        assertEquals(counted, stored);
    }
}
