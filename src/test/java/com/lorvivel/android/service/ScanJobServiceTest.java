package com.lorvivel.android.service;

import com.lorvivel.android.SdkDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lorvivel.internal.BluetoothScanner;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.DeviceStateMonitor;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.internal.VapScanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanJobServiceTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PreferenceStore.instance = null;
        BluetoothScanner.instance = null;
        VapScanner.instance = null;
        context.getContentResolver().call(DataCollectionUtils.getContentUri(context), "INIT_DB", null, null);
        // A signed-in user (a token as an earlier SDK version stored it).
        PreferenceStore.getInstance(context).preferences.edit()
                .putBoolean("IS_LOGGED_IN", true).putString("KEY_ACCESS_TOKEN", "access-token").commit();
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The jobs' device-state refresh is held back, so that no thread of it outlives a test.
        DeviceStateMonitor.getInstance(context).state.triggerTimeStamp = System.currentTimeMillis();
    }


    @Test
    public void scanJobStoresTheDevicesAndAccessPointsTheHostReports() {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");

        ScanJobService service = Robolectric.buildService(ScanJobService.class).create().get();
        assertTrue(service.onStartJob(null));

        // The host reports one BLE device and one access point.
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -61, 0L));
        }
        android.net.wifi.ScanResult ap = new android.net.wifi.ScanResult();
        ap.SSID = "Home";
        ap.BSSID = "aa:bb:cc:dd:ee:ff";
        ap.level = -40;
        shadowOf(wifi).setScanResults(List.of(ap));
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();
        // The Bluetooth scan stops after its 8 s window.
        shadowOf(BluetoothScanner.getInstance().handlerThread.getLooper()).idleFor(Duration.ofSeconds(9));

        assertEquals(List.of("00:11:22:33:44:55"), SdkDevice.rows(context, "bluetooth_detected_devices", "adress"));
        List<String> aps = SdkDevice.rows(context, "visible_access_points", "column_json_bundle");
        assertEquals(1, aps.size());
        assertTrue(aps.get(0), aps.get(0).contains("\"name\":\"Home\""));
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    @Test
    public void withBluetoothBlackListedTheJobEndsWithTheAccessPointScan() {
        PreferenceStore.getInstance(context).preferences.edit().putString("KEY_REMOTE_CONFIGURATION",
                "{\"data_preferences\":{\"is_data_collection_enabled\":true,\"collectors_black_list\":[\"bt\"]}}").commit();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi.getConnectionInfo()).setBSSID("aa:bb:cc:dd:ee:ff");

        ScanJobService service = Robolectric.buildService(ScanJobService.class).create().get();
        assertTrue(service.onStartJob(null));
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();

        assertTrue(shadowOf(service).getIsJobFinished());
    }

    @Test
    public void scanRequestBroadcastStartsAnAccessPointScan() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi.getConnectionInfo()).setBSSID("aa:bb:cc:dd:ee:ff");

        List<String> aps = accessPointsStoredByAScanRequest(wifi, "Office", "aa:bb:cc:dd:ee:ff");
        assertEquals(1, aps.size());
        assertTrue(aps.get(0), aps.get(0).contains("\"name\":\"Office\""));
    }

    @Test
    public void blackListingLeanWifiKeepsTheAccessPointScan() {
        PreferenceStore.getInstance(context).preferences.edit().putString("KEY_REMOTE_CONFIGURATION",
                "{\"data_preferences\":{\"is_data_collection_enabled\":true,\"collectors_black_list\":[\"lean_wifi\"]}}").commit();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);

        // Lean mode is off, so a network the phone is not connected to is stored too.
        List<String> aps = accessPointsStoredByAScanRequest(wifi, "Cafe", "11:22:33:44:55:66");
        assertEquals(1, aps.size());
        assertTrue(aps.get(0), aps.get(0).contains("\"name\":\"Cafe\""));
    }

    /** A scan request broadcast, the host reporting one access point, and the rows stored. */
    private List<String> accessPointsStoredByAScanRequest(WifiManager wifi, String ssid, String bssid) {
        context.sendBroadcast(new Intent("com.lorvivel.android.ACTION_SCAN_VAP"));
        ShadowLooper.idleMainLooper();
        android.net.wifi.ScanResult ap = new android.net.wifi.ScanResult();
        ap.SSID = ssid;
        ap.BSSID = bssid;
        shadowOf(wifi).setScanResults(List.of(ap));
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();
        return SdkDevice.rows(context, "visible_access_points", "column_json_bundle");
    }
}
