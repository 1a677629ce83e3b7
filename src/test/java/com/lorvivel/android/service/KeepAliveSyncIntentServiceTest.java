package com.lorvivel.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.coordinate.SdkJobs;
import com.lorvivel.core.data.foreground.ForegroundService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeepAliveSyncIntentServiceTest {

    @Rule
    public final TestRule sdk = SdkJobs.forgetAfter();

    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SdkJobs.logIn(context);
    }

    @Test
    public void whileCollectingItRestartsTheMissingServices() {
        // an app that targets API 25: all four services are watched; ForegroundService runs
        context.getApplicationInfo().targetSdkVersion = 25;
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, ForegroundService.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));

        handle();

        assertEquals(CommandService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        assertEquals(InternetConnectivityService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        assertEquals(DeviceIdleService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(context).getNextStartedService());
    }

    @Test
    public void withNoServiceRunningItActivatesCollectionAgain() throws Exception {
        handle();

        assertNotNull(SdkJobs.pending(context, 802160647));
    }

    private void handle() {
        Intent intent = new Intent(context, KeepAliveSyncIntentService.class);
        Robolectric.buildService(KeepAliveSyncIntentService.class, intent).create().get().onHandleIntent(intent);
    }
}
