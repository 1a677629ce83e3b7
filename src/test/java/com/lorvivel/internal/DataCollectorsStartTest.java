package com.lorvivel.internal;

import com.lorvivel.android.SdkDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.lorvivel.android.service.NetworkDiscoverIntentService;
import com.lorvivel.android.service.NetworkDiscoverJobService;
import com.lorvivel.android.service.ScanJobService;
import com.lorvivel.core.data.providers.DataProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataCollectorsStartTest {

    private Context context;
    private JobScheduler scheduler;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PreferenceStore.instance = null;
        DataProviderManager.instance = null;
        context.getContentResolver().call(DataCollectionUtils.getContentUri(context), "INIT_DB", null, null);
        PreferenceStore.getInstance(context).preferences.edit()
                .putBoolean("IS_LOGGED_IN", true).putString("KEY_ACCESS_TOKEN", "access-token").commit();
        scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }


    @Test
    public void initDataCollectorsRegistersProvidersAndSchedulesScanAndDiscoveryJobs() {
        SdkController.getInstance().initDataCollectors(context);

        DataProviderManager manager = DataProviderManager.getInstance();
        for (DataProvider.DataType type : new DataProvider.DataType[]{DataProvider.DataType.BT_WIFI,
                DataProvider.DataType.LOCATION, DataProvider.DataType.STEPS, DataProvider.DataType.AR,
                DataProvider.DataType.AWARENESS, DataProvider.DataType.FENCE, DataProvider.DataType.NETWORK_DISCOVERY}) {
            assertNotNull(type.name(), manager.getProvider(type));
        }
        JobInfo scan = scheduler.getPendingJob(802160641);
        assertEquals(ScanJobService.class.getName(), scan.getService().getClassName());
        JobInfo discovery = scheduler.getPendingJob(802160658);
        assertEquals(NetworkDiscoverJobService.class.getName(), discovery.getService().getClassName());
    }

    /** A wifi connection on a loopback /24 network, as the host's managers report it. */
    private void connectToWifi() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        shadowOf(cm).setActiveNetworkInfo(wifiInfo);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setSSID("Home");
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0500007F;  // 127.0.0.5, little-endian as DhcpInfo holds it
        dhcp.gateway = 0x0100007F;    // 127.0.0.1
        dhcp.dns1 = 0x0100007F;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    @Test
    public void networkDiscoveryJobStoresTheWifiNetwork() throws Exception {
        connectToWifi();
        NetworkDiscoverJobService job = Robolectric.buildService(NetworkDiscoverJobService.class).create().get();
        assertTrue(job.onStartJob(new JobParameters(null, null, 802160658, null, null, null, 0,
                false, false, false, null, null, null)));
        long end = System.currentTimeMillis() + 60000;
        while (!shadowOf(job).getIsJobFinished() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue(shadowOf(job).getIsJobFinished());
        assertEquals(List.of("\"Home\"|127.0.0.1|127.0.0.1"), SdkDevice.rows(context, "lorvivel_discovered_networks", "nuid", "gateway_ip", "dns_ip"));
    }

    @Test
    public void networkDiscoveryServiceRunsWhileCharging() throws Exception {
        connectToWifi();
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        NetworkDiscoverIntentService service = Robolectric.buildService(NetworkDiscoverIntentService.class).create().get();
        // The service's worker thread waits for the completion broadcast, which the main looper delivers.
        Thread worker = new Thread(() -> service.onHandleIntent(new Intent(context, NetworkDiscoverIntentService.class)));
        worker.start();
        long end = System.currentTimeMillis() + 60000;
        while (worker.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals(1, SdkDevice.rows(context, "lorvivel_discovered_networks", "nuid").size());
    }
}
