package com.zalrafen.myndyou.model.receiver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zalrafen.myndyou.TestHost;
import com.zalrafen.myndyou.manager.MyndYouPreferences;
import com.zalrafen.myndyou.model.CallRecorder.CallRecordServiceMyndYou;
import com.zalrafen.myndyou.model.service.ActivityRecognitionService;
import com.zalrafen.myndyou.model.service.KeepAliveService;
import com.zalrafen.myndyou.model.service.UploaderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RebootReceiverTest {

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
    public void bootRestartsTheServicesOfASignedInPatientOnly() {
        MyndYouPreferences prefs = MyndYouPreferences.getInstance(host.app);
        prefs.setMonitoringApproved(MyndYouPreferences.KEY_MONITOR_PHONE, true);

        boot();
        assertNotNull(host.takeStarted(KeepAliveService.class));
        assertNotNull(host.takeStarted(ActivityRecognitionService.class));
        assertNotNull(host.takeStarted(CallRecordServiceMyndYou.class));
        assertNotNull(host.takeStarted(UploaderService.class));

        prefs.logout();
        boot();
        assertNull(host.takeStarted(KeepAliveService.class));
        assertNull(host.takeStarted(UploaderService.class));
    }

    private void boot() {
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
