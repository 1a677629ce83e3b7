package com.zalrafen.myndyou.model.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.zalrafen.myndyou.MyndYouApplication;
import com.zalrafen.myndyou.TestHost;
import com.zalrafen.myndyou.model.models.MyndYouFile;
import com.zalrafen.myndyou.model.models.Record;
import com.zalrafen.myndyou.model.receiver.DriveConfirmationReceiver;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Drives and walks started and stopped by activity recognition results (the intent play-services
 * sends ActivityRecognitionService), recorded from the events the host's sensor manager delivers.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingServiceTest {

    private TestHost host;
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private Sensor gyroscope;
    private ServiceController<ActivityRecognitionService> recognition;
    private ServiceController<RecordingService> recording;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
        sensors = shadowOf((SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        sensors.addSensor(accelerometer);
        sensors.addSensor(gyroscope);
        recognition = Robolectric.buildService(ActivityRecognitionService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void aDriveIsRecordedSavedAndThenTheDriverIsAsked() throws Exception {
        host.prefs().put("min_time_to_save_data", 0L);

        recognize(new DetectedActivity(DetectedActivity.IN_VEHICLE, 90));
        record(started(RecordingService.ActivityType.Driving, RecordingService.RecordsServiceFunction.START_RECORDING));
        host.waitFor("the sensor listeners", () -> sensors.getListeners().size() == 2);
        sense(accelerometer, 0.1f, 0.2f, 9.8f);
        sense(gyroscope, 0.01f, 0.02f, 0.03f);
        sense(accelerometer, 0.3f, 0.4f, 9.7f);

        // out of the car: the drive stops after the drive wait delay (90 s)
        recognize(new DetectedActivity(DetectedActivity.STILL, 95), new DetectedActivity(DetectedActivity.IN_VEHICLE, 5));
        assertNull(host.takeStarted(RecordingService.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        record(started(RecordingService.ActivityType.Driving, RecordingService.RecordsServiceFunction.STOP_RECORDING_AND_SAVE));

        host.waitFor("the drive's file row", () -> stored(MyndYouFile.class) == 1);
        List<String> rows = csv("D-");
        assertEquals(MyndYouApplication.CSV_HEADER, rows.get(0));
        assertEquals(4, rows.size());
        assertArrayEquals(new String[]{"0.1", "0.2", "9.8", "", "", ""}, Arrays.copyOfRange(rows.get(1).split(",", -1), 6, 12));
        assertArrayEquals(new String[]{"", "", "", "0.01", "0.02", "0.03"}, Arrays.copyOfRange(rows.get(2).split(",", -1), 6, 12));
        assertEquals(0, sensors.getListeners().size());

        // the confirmation comes 2 minutes later, its answers go to DriveConfirmationReceiver
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        assertNull(shadowOf(notifications).getNotification(2));
        host.advance(2, TimeUnit.MINUTES);
        Notification ask = shadowOf(notifications).getNotification(2);
        assertNotNull(ask);
        Intent yes = shadowOf(ask.actions[0].actionIntent).getSavedIntent();
        assertEquals(DriveConfirmationReceiver.ACTION_YES, yes.getAction());
        assertEquals(DriveConfirmationReceiver.class.getName(), yes.getComponent().getClassName());
        assertTrue(new File(MyndYouFile.getDirectory(), yes.getStringExtra(DriveConfirmationReceiver.LAST_ACTIVITY)).exists());
        assertEquals(DriveConfirmationReceiver.ACTION_NO, shadowOf(ask.actions[1].actionIntent).getSavedIntent().getAction());
    }

    @Test
    public void aWalkTooShortLeavesNothingAndALongerOneGoesToTheUpload() throws Exception {
        walk();
        host.waitFor("the records to go", () -> stored(Record.class) == 0);
        assertEquals(0, MyndYouFile.getDirectory().list().length);
        assertEquals(0, stored(MyndYouFile.class));

        host.prefs().put("min_time_to_save_data", 0L);
        // file names are made to the second
        Thread.sleep(1000);
        walk();
        host.waitFor("the walk's file row", () -> stored(MyndYouFile.class) == 1);
        assertEquals(2, csv("W-").size());
        assertNotNull(host.takeStarted(UploaderService.class));
    }

    /** A walk of one sample, started and stopped by recognition results. */
    private void walk() throws Exception {
        recognize(new DetectedActivity(DetectedActivity.WALKING, 90));
        record(started(RecordingService.ActivityType.Walking, RecordingService.RecordsServiceFunction.START_RECORDING));
        host.waitFor("the sensor listeners", () -> sensors.getListeners().size() == 2);
        sense(accelerometer, 0.1f, 0.2f, 9.8f);
        recognize(new DetectedActivity(DetectedActivity.STILL, 100));
        record(started(RecordingService.ActivityType.Walking, RecordingService.RecordsServiceFunction.STOP_RECORDING_AND_SAVE));
    }

    /** Runs the RecordingService start (one service, created at its first start). */
    private void record(Intent intent) {
        recording = recording == null ? Robolectric.buildService(RecordingService.class, intent).create() : recording.withIntent(intent);
        recording.startCommand(0, 1);
    }

    /** Hands ActivityRecognitionService a result as play-services delivers it. */
    private void recognize(DetectedActivity... activities) {
        ActivityRecognitionResult result = new ActivityRecognitionResult(Arrays.asList(activities),
                System.currentTimeMillis(), android.os.SystemClock.elapsedRealtime());
        Intent intent = new Intent(host.app, ActivityRecognitionService.class)
                .putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", result);
        recognition.withIntent(intent).startCommand(0, 1);
    }

    /** The RecordingService start ActivityRecognitionService made, checked against what is expected. */
    private Intent started(int activityType, int function) {
        Intent intent = host.takeStarted(RecordingService.class);
        assertNotNull(intent);
        assertEquals(activityType, intent.getIntExtra(RecordingService.ACTIVITY_TYPE, 0));
        assertEquals(function, intent.getIntExtra(RecordingService.SERVICE_FUNCTION, -1));
        return intent;
    }

    /** A sensor event, then a wait until it is stored (a row a millisecond). */
    private void sense(Sensor sensor, float... values) throws Exception {
        long before = stored(Record.class);
        Thread.sleep(2);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
                .setTimestamp(System.nanoTime()).build(), sensor);
        host.waitFor("the record", () -> stored(Record.class) == before + 1);
        // past the sensor's sampling interval
        host.clock.advanceTimeBy(1, TimeUnit.SECONDS);
    }

    private static long stored(Class<? extends io.realm.RealmModel> type) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.where(type).findAll().size();
        }
    }

    private static List<String> csv(String prefix) throws Exception {
        File[] files = MyndYouFile.getDirectory().listFiles((dir, name) -> name.startsWith(prefix) && name.endsWith(".csv"));
        assertEquals(1, files.length);
        return Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8);
    }
}
