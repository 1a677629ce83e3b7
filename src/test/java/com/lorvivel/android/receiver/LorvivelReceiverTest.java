package com.lorvivel.android.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorvivel.android.coordinate.SdkJobs;
import com.lorvivel.core.data.foreground.ForegroundService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LorvivelReceiverTest {

    @Rule
    public final TestRule sdk = SdkJobs.forgetAfter();

    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SdkJobs.logIn(context);
    }

    @Test
    public void eachBroadcastDoesWhatItsBranchSays() {
        receive(new Intent("com.lorvivel.android.ACTION_DATA_COLLECTION_ACTIVATION_NEEDED"));
        assertNotNull("coordinator", SdkJobs.pending(context, 802160647));

        // authenticated in foreground mode: a sync in a minute, and the foreground service again
        context.getSharedPreferences("lorvivel_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("lorvivel_as_foreground", true).commit();
        long now = System.currentTimeMillis();
        receive(new Intent("com.lorvivel.android.SDK_AUTHENTICATE_SUCCESSFUL"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime >= now + 60000L);
        Intent sync = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.lorvivel.android.ACTION_SYNC_RAW_DATA_POST_AUTHENTICATION", sync.getAction());
        assertEquals(LorvivelReceiver.class.getName(), sync.getComponent().getClassName());
        assertEquals(ForegroundService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());

        // a call from a notification: the notification goes, the dialer comes
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        notifications.notify(7, new Notification());
        receive(new Intent("com.lorvivel.android.ACTION_CALL_PERSON_FROM_NOTIFICATION_ACTION", Uri.parse("tel:123"))
                .putExtra("com.lorvivel.android.EXTRA_NOTIFICATION_ID", 7));
        assertNull(shadowOf(notifications).getNotification(7));
        Intent dial = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:123"), dial.getData());

        // a notification action is passed on to the app with its extras
        receive(new Intent("com.lorvivel.android.ACTION_REMOVE_NOTIFICATION_REQUEST").putExtra("id", "n1"));
        Intent passedOn = shadowOf(context).getBroadcastIntents().get(shadowOf(context).getBroadcastIntents().size() - 1);
        assertEquals("com.lorvivel.android.ACTION_REMOVE_NOTIFICATION_REQUEST", passedOn.getAction());
        assertEquals("n1", passedOn.getStringExtra("id"));
    }

    private void receive(Intent intent) {
        new LorvivelReceiver().onReceive(context, intent);
    }
}
