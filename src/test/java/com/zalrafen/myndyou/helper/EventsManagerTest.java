package com.zalrafen.myndyou.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalrafen.myndyou.TestHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class EventsManagerTest {

    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void aLogEntryReachesTheLogsServerWhenOnlineOnly() throws Exception {
        ConnectivityManager connectivity = host.app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        EventsManager.getInstance().fireEvent("while offline", EventsManager.WARN, host.app);

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        long before = new Date().getTime();
        EventsManager.getInstance().fireEvent("while online", EventsManager.WARN, host.app);

        host.waitFor("the log entry", () -> !host.logs.entries().isEmpty());
        assertEquals(1, host.logs.entries().size());
        JSONObject entry = host.logs.entries().get(0);
        assertEquals("while online", entry.getString("text"));
        assertEquals(EventsManager.WARN, entry.getInt("severity"));
        assertTrue(entry.getLong("timestamp") >= before);
        assertEquals(String.valueOf(TestHost.PATIENT), entry.getString("computerName"));
    }
}
