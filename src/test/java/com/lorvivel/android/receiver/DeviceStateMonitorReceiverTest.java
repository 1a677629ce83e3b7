package com.lorvivel.android.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorvivel.android.coordinate.SdkJobs;
import com.lorvivel.android.service.CommandJob;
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
public class DeviceStateMonitorReceiverTest {

    @Rule
    public final TestRule sdk = SdkJobs.forgetAfter();

    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SdkJobs.logIn(context);
    }

    @Test
    public void aPackageReplaceRestartsTheSdksJobs() {
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.google.android.gms"));
        new DeviceStateMonitorReceiver().onReceive(context, replaced);

        assertNotNull(SdkJobs.pending(context, 802160642));
        assertNotNull(SdkJobs.pending(context, 802160645));
        // a new Play services: collection is activated again a minute later
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals("com.lorvivel.android.ACTION_DATA_COLLECTION_ACTIVATION_NEEDED",
                shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void anAppUpdateRunsTheUpgradeCommand() throws Exception {
        new DeviceStateMonitorReceiver().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));

        SdkJobs.run(context, CommandJob.class, 802160706);
    }

    @Test
    public void aBootRestartsTheForegroundServiceInForegroundMode() {
        context.getSharedPreferences("lorvivel_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("lorvivel_as_foreground", true).commit();

        new DeviceStateMonitorReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.lorvivel.START_FOREGROUND", started.getAction());
        assertTrue(started.getBooleanExtra("activate_foreground", false));
    }
}
