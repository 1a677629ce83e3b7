package com.zalrafen.myndyou.model.CallRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.zalrafen.myndyou.TestHost;
import com.zalrafen.myndyou.model.models.MyndYouFile;
import com.zalrafen.myndyou.model.models.Record;
import com.zalrafen.myndyou.model.service.GeneralFunctionService;
import com.zalrafen.myndyou.model.service.RecordingService;
import com.zalrafen.myndyou.model.service.UploaderService;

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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallRecordServiceMyndYouTest {

    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void aCallSeenInThePhoneStateIsRecordedWithItsIdAndCallType() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE));
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(magnetometer);
        TelephonyManager telephony = host.app.getSystemService(TelephonyManager.class);
        Robolectric.buildService(CallRecordServiceMyndYou.class).create().startCommand(0, 1);

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        Intent start = host.takeStarted(RecordingService.class);
        String callId = start.getStringExtra(RecordingService.PHONE_CALL_UUID);
        assertEquals(RecordingService.ActivityType.PhoneCall, start.getIntExtra(RecordingService.ACTIVITY_TYPE, 0));
        ServiceController<RecordingService> recording = Robolectric.buildService(RecordingService.class, start).create().startCommand(0, 1);
        ServiceController<GeneralFunctionService> callType = Robolectric.buildService(GeneralFunctionService.class,
                host.takeStarted(GeneralFunctionService.class)).create().startCommand(0, 1);
        host.waitFor("the magnetometer listener", () -> sensors.getListeners().size() == 1);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                .setValues(new float[]{30f, -12f, 45f}).setTimestamp(1).build(), magnetometer);
        host.waitFor("the record", () -> stored(Record.class) == 1);
        // the call type is sampled 10 s into the call
        host.app.getSystemService(AudioManager.class).setSpeakerphoneOn(true);
        host.waitFor("the call type", 1000, () -> host.logs.entries().stream().anyMatch(e -> e.optString("text").equals("Call Type: SPEAKER")));

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Intent stop = host.takeStarted(RecordingService.class);
        assertEquals(callId, stop.getStringExtra(RecordingService.PHONE_CALL_UUID));
        recording.withIntent(stop).startCommand(0, 2);
        host.waitFor("the call's file row", () -> stored(MyndYouFile.class) == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent stopTimer = host.takeStarted(GeneralFunctionService.class);
        assertEquals(callId, stopTimer.getStringExtra(GeneralFunctionService.CALLER_ID));
        callType.withIntent(stopTimer).startCommand(0, 2);

        File[] files = MyndYouFile.getDirectory().listFiles((dir, name) -> name.startsWith("P-"));
        List<String> rows = Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8);
        assertEquals(2, rows.size());
        assertEquals("30.0,-12.0,45.0", rows.get(1).substring(rows.get(1).length() - 15));
        try (Realm realm = Realm.getDefaultInstance()) {
            MyndYouFile file = realm.where(MyndYouFile.class).findFirst();
            assertEquals(files[0].getName(), file.realmGet$name());
            assertEquals(MyndYouFile.FileType.PHONE, file.getType());
            assertEquals(callId, file.realmGet$uniquePhoneCallId());
            assertEquals("SPEAKER", file.getAudioType());
        }
        // not asked about (manual_phone_identification is off): straight to the upload
        assertNotNull(host.takeStarted(UploaderService.class));
    }

    private static long stored(Class<? extends io.realm.RealmModel> type) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.where(type).findAll().size();
        }
    }
}
