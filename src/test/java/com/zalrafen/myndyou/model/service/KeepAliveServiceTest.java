package com.zalrafen.myndyou.model.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.BatteryManager;

import com.zalrafen.myndyou.TestHost;
import com.zalrafen.myndyou.manager.MyndYouPreferences;
import com.zalrafen.myndyou.model.models.Setting;

import io.realm.Realm;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest {

    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
        host.startFirebase();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void keepAlivesReachTheServerAndTheServersSettingsAreStored() throws Exception {
        host.appApi.settings(TestHost.PATIENT).getJSONObject("walking").put("status", false);
        shadowOf(host.app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);

        Robolectric.buildService(KeepAliveService.class).create().startCommand(0, 1);
        host.waitFor("the keep-alive", () -> host.appApi.keepAlives().size() == 1);
        JSONObject first = host.appApi.keepAlives().get(0).getJSONObject("body");
        assertEquals(57.0, first.getDouble("batteryLevel"), 0);
        assertEquals(83, first.getInt("appVersionCode"));

        // the settings are fetched at once and stored a minute later
        host.waitFor("the settings", 1000, () -> settingRows() == 3);
        MyndYouPreferences prefs = MyndYouPreferences.getInstance(host.app);
        assertFalse(prefs.getMonitoringApproved(MyndYouPreferences.KEY_MONITOR_WALKING));
        assertTrue(prefs.getMonitoringApproved(MyndYouPreferences.KEY_MONITOR_DRIVING));

        // ten minutes on, the next keep-alive carries the token stored since
        prefs.setNotificationId("fcm-token-1");
        host.advance(10, TimeUnit.MINUTES);
        host.waitFor("the second keep-alive", () -> host.appApi.keepAlives().size() == 2);
        assertEquals("fcm-token-1", host.appApi.keepAlives().get(1).getJSONObject("body").getString("token"));
    }

    @Test
    public void aFailedRequestLeavesTheNextTicksAsUsual() throws Exception {
        // a patient the server doesn't know: the first keep-alive and settings poll fail (404)
        MyndYouPreferences prefs = MyndYouPreferences.getInstance(host.app);
        prefs.setUserId(99);
        Robolectric.buildService(KeepAliveService.class).create().startCommand(0, 1);
        host.waitFor("the failed keep-alive", () -> host.appApi.requests().contains("POST /patient/99/keepalive -> 404"));

        prefs.setUserId(TestHost.PATIENT);
        host.waitFor("the next keep-alive", 10000, () -> host.appApi.keepAlives().size() == 1);
        // the settings poll keeps the id it started with
        host.waitFor("the next settings poll", 10000,
                () -> host.appApi.requests().stream().filter("GET /patient/99/settings -> 404"::equals).count() >= 2);
    }

    private static long settingRows() {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.where(Setting.class).findAll().size();
        }
    }
}
