package com.zalrafen.myndyou.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.StandInHost;
import com.zalrafen.myndyou.model.models.Setting;
import com.zalrafen.myndyou.model.service.ActivityRecognitionService;
import com.zalrafen.myndyou.util.MyndYouActivity;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The monitoring switches, the upload network choice and logout. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsActivityTest {

    private StandInHost host;

    @Before
    public void setUp() throws Exception {
        host = new StandInHost();
        host.prefs().setUserId(1001);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aSwitchChangeIsStoredAndSentToTheServerWhichKeepsIt() throws Exception {
        Activity settings = host.open(new Intent(host.app, SettingsActivity.class));
        StandInHost.waitUntil(() -> host.prefs().getMonitoringApproved("monitor_walking"));
        host.serviceCalled(ActivityRecognitionService.class, false);
        settings.findViewById(R.id.switch_monitor_walking).performClick();
        StandInHost.waitUntil(() -> !serverStatus("walking"));

        assertFalse(host.prefs().getMonitoringApproved("monitor_walking"));
        try (Realm realm = Realm.getDefaultInstance()) {
            assertFalse(realm.where(Setting.class).equalTo("id", MyndYouActivity.Type.WALKING.name()).findFirst().isStatus());
        }
        // driving is still on, so activity recognition keeps running
        assertTrue(host.serviceCalled(ActivityRecognitionService.class, false));
    }

    private boolean serverStatus(String block) {
        try {
            return host.appApi.settings(1001).getJSONObject(block).getBoolean("status");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theUploadNetworkChoiceIsStoredAndShownAgain() {
        host.prefs().setUploadRestriction(DataUploadSettingsActivity.UPLOAD_BOTH);
        Activity upload = host.open(new Intent(host.app, DataUploadSettingsActivity.class));
        upload.findViewById(R.id.radio_upload_wifi).performClick();
        assertEquals(DataUploadSettingsActivity.UPLOAD_WIFI, host.prefs().getUploadRestriction());

        Activity reopened = host.open(new Intent(host.app, DataUploadSettingsActivity.class));
        assertTrue(((RadioButton) reopened.findViewById(R.id.radio_upload_wifi)).isChecked());
        assertFalse(((RadioButton) reopened.findViewById(R.id.radio_upload_both)).isChecked());
    }

    @Test
    public void logoutAsksFirstThenClearsTheUserAndRestartsAtTheWelcomePanel() throws Exception {
        Activity settings = host.open(new Intent(host.app, SettingsActivity.class));
        settings.findViewById(R.id.settings_logout).performClick();
        StandInHost.waitUntil(() -> StandInHost.dialog() != null);
        StandInHost.dialog().findViewById(R.id.btn_logout_no).performClick();
        assertTrue(host.prefs().isLoggedIn());
        assertFalse(settings.isFinishing());

        settings.findViewById(R.id.settings_logout).performClick();
        StandInHost.waitUntil(() -> StandInHost.dialog() != null);
        StandInHost.dialog().findViewById(R.id.btn_logout_yes).performClick();
        assertFalse(host.prefs().isLoggedIn());
        assertTrue(settings.isFinishing());
        assertTrue(host.serviceCalled(ActivityRecognitionService.class, true));
        Intent restart = host.nextStarted();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        Activity splash = host.open(restart);
        StandInHost.waitUntil(() -> splash.findViewById(R.id.btn_login).hasOnClickListeners());
    }
}
