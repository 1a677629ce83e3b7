package com.lorvivel.android.coordinate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lorvivel.android.service.DeviceIdleService;
import com.lorvivel.android.service.InternetConnectivityService;
import com.lorvivel.core.data.foreground.ForegroundService;
import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.DataProviderManager;
import com.lorvivel.internal.SdkController;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoordinatorJobTest {

    @Rule
    public final TestRule sdk = SdkJobs.forgetAfter();

    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SdkJobs.logIn(context);
    }

    @Test
    public void coordinatorStartsTheSdksJobsServicesAndProvidersThenStopsThemAll() throws Exception {
        // an app that targets API 25 gets its services started directly
        context.getApplicationInfo().targetSdkVersion = 25;

        DataCollectionUtils.startCoordinator(context);
        SdkJobs.run(context, CoordinatorJob.class, 802160647);

        assertEquals(1500000L, SdkJobs.pending(context, 802160642).getIntervalMillis());
        assertEquals(3600000L, SdkJobs.pending(context, 802160645).getIntervalMillis());
        assertNotNull(DataProviderManager.getInstance().getProvider(DataProvider.DataType.BT_WIFI));
        assertEquals(List.of(InternetConnectivityService.class.getName(), ForegroundService.class.getName(),
                DeviceIdleService.class.getName()), services(true));

        // collection off: the same job, told to stop
        SdkController.getInstance().restartCollection(context);
        SdkJobs.run(context, CoordinatorJob.class, 802160647);

        assertNull(SdkJobs.pending(context, 802160642));
        assertNull(SdkJobs.pending(context, 802160645));
        assertTrue(DataProviderManager.getInstance().providers.isEmpty());
        assertEquals(List.of(InternetConnectivityService.class.getName(), ForegroundService.class.getName(),
                DeviceIdleService.class.getName()), services(false));
    }

    private List<String> services(boolean started) {
        ShadowApplication app = shadowOf(context);
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = started ? app.getNextStartedService() : app.getNextStoppedService()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }
}
