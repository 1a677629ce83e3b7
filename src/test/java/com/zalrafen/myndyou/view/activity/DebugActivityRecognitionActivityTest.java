package com.zalrafen.myndyou.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.TestHost;
import com.zalrafen.myndyou.model.service.ActivityRecognitionService;
import com.zalrafen.myndyou.model.service.RecordingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityRecognitionActivityTest {

    private TestHost host;
    private DebugActivityRecognitionActivity screen;
    private ServiceController<ActivityRecognitionService> recognition;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
        screen = Robolectric.buildActivity(DebugActivityRecognitionActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void theButtonsStartAndStopWalksAndDrivesAndOpenTheMainScreen() {
        assertRecording(press(R.id.start_walking), RecordingService.ActivityType.Walking, RecordingService.RecordsServiceFunction.START_RECORDING);
        assertRecording(press(R.id.stop_walking), RecordingService.ActivityType.Walking, RecordingService.RecordsServiceFunction.STOP_RECORDING_AND_SAVE);
        assertRecording(press(R.id.start_driving), RecordingService.ActivityType.Driving, RecordingService.RecordsServiceFunction.START_RECORDING);
        press(R.id.stop_driving);
        // a drive ends after the drive wait delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertRecording(host.takeStarted(RecordingService.class), RecordingService.ActivityType.Driving,
                RecordingService.RecordsServiceFunction.STOP_RECORDING_AND_SAVE);

        screen.findViewById(R.id.main_activity).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Clicks the button and runs the recognition service it starts; gives the recording it starts, if any. */
    private Intent press(int button) {
        screen.findViewById(button).performClick();
        Intent intent = host.takeStarted(ActivityRecognitionService.class);
        recognition = recognition == null ? Robolectric.buildService(ActivityRecognitionService.class, intent).create() : recognition.withIntent(intent);
        recognition.startCommand(0, 1);
        return host.takeStarted(RecordingService.class);
    }

    private static void assertRecording(Intent intent, int activityType, int function) {
        assertEquals(activityType, intent.getIntExtra(RecordingService.ACTIVITY_TYPE, 0));
        assertEquals(function, intent.getIntExtra(RecordingService.SERVICE_FUNCTION, -1));
    }
}
