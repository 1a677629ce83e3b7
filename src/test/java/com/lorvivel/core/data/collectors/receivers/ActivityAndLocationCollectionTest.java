package com.lorvivel.core.data.collectors.receivers;

import com.lorvivel.android.SdkDevice;
import com.lorvivel.android.coordinate.SdkJobs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationResult;
import com.lorvivel.android.service.location.LocationHandlerJob;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityAndLocationCollectionTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PreferenceStore.instance = null;
        PreferenceStore.getInstance(context).preferences.edit()
                .putBoolean("IS_LOGGED_IN", true).commit();
        context.getContentResolver().call(DataCollectionUtils.getContentUri(context), "INIT_DB", null, null);
    }


    @Test
    public void activityRecognitionResultIsStoredAsRecognitionAndMonitoringRows() {
        // With background logging on, each collection is also recorded in the monitoring table.
        PreferenceStore.getInstance(context).preferences.edit()
                .putBoolean("KEY_SHOULD_SEND_BACKGROUND_LOG_FORCE", true).commit();
        Intent intent = new Intent(context, GoogleARReceiver.class);
        List<DetectedActivity> activities = List.of(new DetectedActivity(DetectedActivity.IN_VEHICLE, 80),
                new DetectedActivity(DetectedActivity.ON_BICYCLE, 20));
        SafeParcelableSerializer.serializeToIntentExtra(
                new ActivityRecognitionResult(activities, System.currentTimeMillis(), SystemClock.elapsedRealtime()),
                intent, "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT");
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> recognition = SdkDevice.rows(context, "recognition", "activity_type", "confidence");
        assertEquals(List.of(DetectedActivity.IN_VEHICLE + "|80"), recognition);
        // A sync left running by an earlier test may add its own DATA_SYNC row meanwhile.
        assertEquals(List.of("DATA_COLLECTION|AR|SUCCEEDED"), SdkDevice.rows(context, "monitoring", "action", "type", "result")
                .stream().filter(row -> row.startsWith("DATA_COLLECTION")).collect(Collectors.toList()));
    }

    @Test
    public void activityTransitionsAreStoredAsTransitRows() {
        Intent intent = new Intent("com.lorvivel.core.data.collectors.receivers.ACTION_TRANSIT")
                .setClass(context, TransAwarenessReceiver.class);
        List<ActivityTransitionEvent> events = List.of(
                new ActivityTransitionEvent(DetectedActivity.STILL, ActivityTransition.ACTIVITY_TRANSITION_EXIT, SystemClock.elapsedRealtimeNanos()),
                new ActivityTransitionEvent(DetectedActivity.WALKING, ActivityTransition.ACTIVITY_TRANSITION_ENTER, SystemClock.elapsedRealtimeNanos()));
        SafeParcelableSerializer.serializeToIntentExtra(new ActivityTransitionResult(events), intent,
                "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("still|end", "walking|start"), SdkDevice.rows(context, "transit", "type", "state"));
    }

    @Test
    public void fusedLocationResultGoesThroughTheJobsIntoLocationRows() throws Exception {
        Location location = new Location("fused");
        location.setLatitude(32.08);
        location.setLongitude(34.78);
        location.setAccuracy(12f);
        location.setTime(System.currentTimeMillis());
        Intent intent = new Intent("com.lorvivel.android.receiver.LorvivelGoogleApiClientReceiver.LOCATION_UPDATE")
                .setClass(context, GoogleLocationReceiver.class)
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(List.of(location)));
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();

        SdkJobs.run(context, GoogleLocationReceiverJob.class, 802160655);
        SdkJobs.run(context, LocationHandlerJob.class, 802160646);

        List<String> locations = SdkDevice.rows(context, "location_loging", "location_json_data");
        assertEquals(1, locations.size());
        assertTrue(locations.get(0), locations.get(0).contains("\"lat\":32.08") && locations.get(0).contains("\"source\":\"continuous\""));
    }
}
