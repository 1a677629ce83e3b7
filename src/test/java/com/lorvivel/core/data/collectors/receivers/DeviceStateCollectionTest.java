package com.lorvivel.core.data.collectors.receivers;

import com.lorvivel.android.SdkDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.lorvivel.android.service.DeviceIdleService;
import com.lorvivel.core.data.foreground.ForegroundService;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.DeviceStateMonitor;
import com.lorvivel.internal.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceStateCollectionTest {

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
    public void manifestReceiversStoreScreenChargingHeadsetAndAlarmClock() {
        // Screen on/off reach only receivers registered at runtime.
        new ScreenBroadcastReceiver().onReceive(context, new Intent(Intent.ACTION_SCREEN_ON));
        context.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setWiredHeadsetOn(true);
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.setAlarmClock(new AlarmManager.AlarmClockInfo(4102444800000L, null),
                android.app.PendingIntent.getBroadcast(context, 0, new Intent("x"), android.app.PendingIntent.FLAG_IMMUTABLE));
        context.sendBroadcast(new Intent(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED));
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("on|onChange"), SdkDevice.rows(context, "screen_state", "state", "source"));
        assertEquals(List.of("off|onChange"), SdkDevice.rows(context, "charging_state", "state", "source"));
        List<String> states = SdkDevice.rows(context, "device_state", "state_name", "state_value");
        assertEquals(List.of("earphones|connected", "nextAlarm|4102444800000"), states);
    }

    @Test
    public void bluetoothAclConnectionIsStored() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Car kit");
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("ACL_CONNECTED|Car kit|00:11:22:33:44:55"),
                SdkDevice.rows(context, "bluetooth_connected", "event_type", "name", "mac"));
    }

    @Test
    public void wifiConnectionIsStoredAsConnectedAccessPoint() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();

        List<String> aps = SdkDevice.rows(context, "visible_access_points", "column_json_bundle");
        assertEquals(1, aps.size());
        assertTrue(aps.get(0), aps.get(0).contains("\"name\":\"Home\"") && aps.get(0).contains("\"connected\":true"));
    }

    @Test
    public void foregroundServiceReceiversStoreAirplaneModeAndBluetoothState() {
        PreferenceStore.getInstance(context).preferences.edit()
                .putBoolean("lorvivel_as_foreground", true)
                .putBoolean("KEY_SHOULD_SEND_BACKGROUND_LOG_FORCE", true).commit();
        ForegroundService service = Robolectric.buildService(ForegroundService.class).create().get();

        context.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        ShadowLooper.idleMainLooper();
        shadowOf(service.looper).idle();

        assertEquals(List.of("on"), SdkDevice.rows(context, "airplane_mode_state", "state"));
        assertTrue(SdkDevice.rows(context, "device_state", "state_name", "state_value").contains("bluetooth|off"));
    }

    @Test
    public void deviceIdleServiceStoresIdleAndPowerSaveStates() {
        DeviceIdleService service = Robolectric.buildService(DeviceIdleService.class).create().get();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).setIsDeviceIdleMode(true);
        context.sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        shadowOf(pm).setIsPowerSaveMode(true);
        context.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        ShadowLooper.idleMainLooper();
        shadowOf(service.looper).idle();

        assertEquals(1, SdkDevice.rows(context, "device_idle", "timestamp").size());
        assertEquals(List.of("batterySaver|on"), SdkDevice.rows(context, "device_state", "state_name", "state_value"));
    }

    @Test
    public void deviceStateMonitorRecordsTransitionsOnAReceiverTrigger() throws Exception {
        DeviceStateMonitor.instance = null;
        android.provider.Settings.Global.putInt(context.getContentResolver(), "airplane_mode_on", 1);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);

        // Any transit/awareness broadcast first refreshes the device state monitor.
        context.sendBroadcast(new Intent("com.lorvivel.core.data.collectors.receivers.ACTION_AWARENESS")
                .setClass(context, TransAwarenessReceiver.class));
        ShadowLooper.idleMainLooper();
        long end = System.currentTimeMillis() + 10000;
        while (SdkDevice.rows(context, "screen_state", "state").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        synchronized (DeviceStateMonitor.lock) {
            assertEquals(List.of("on|onChange"), SdkDevice.rows(context, "airplane_mode_state", "state", "source"));
            assertEquals(List.of("on|onChange"), SdkDevice.rows(context, "charging_state", "state", "source"));
            assertEquals(List.of("on|onChange"), SdkDevice.rows(context, "screen_state", "state", "source"));
            assertTrue(SdkDevice.rows(context, "device_state", "state_name").toString(), SdkDevice.rows(context, "device_state", "state_name").containsAll(List.of("bluetooth", "battery", "earphones")));
        }
    }
}
