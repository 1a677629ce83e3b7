package com.zalrafen.myndyou.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.StandInHost;
import com.zalrafen.myndyou.model.models.Setting;
import com.zalrafen.myndyou.util.MyndYouActivity;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** The program's start, phone sign-in, the thank-you screen and the main screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SignUpJourneyTest {

    private StandInHost host;

    @Before
    public void setUp() throws Exception {
        host = new StandInHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aNewUserSignsInFromTheSplashWithTheTextedCode() throws Exception {
        Activity splash = host.launch();
        assertTrue(splash instanceof SplashActivity);
        StandInHost.waitUntil(() -> splash.findViewById(R.id.btn_login).hasOnClickListeners());
        splash.findViewById(R.id.btn_login).performClick();

        Activity signUp = host.open(host.nextStarted());
        enterPhone(signUp, "5551234567");
        String code = host.appApi.lastCode("1", "5551234567");
        typeCode(signUp, code);
        signUp.findViewById(R.id.btn_sign_up).performClick();

        StandInHost.waitUntil(signUp::isFinishing);
        assertEquals(ThankYouActivity.class.getName(), host.nextStarted().getComponent().getClassName());
        assertEquals(1001, host.prefs().getUserId());
    }

    @Test
    public void anUnknownPhoneOpensTheUserNotFoundScreen() throws Exception {
        Activity signUp = host.open(new Intent(host.app, SignUpActivity.class));
        ((EditText) signUp.findViewById(R.id.edit_phone_number)).setText("5550000000");
        signUp.findViewById(R.id.btn_signup).performClick();

        StandInHost.waitUntil(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        assertEquals(ErrorSignupActivity.class.getName(), host.nextStarted().getComponent().getClassName());
        assertFalse(host.prefs().isLoggedIn());
    }

    @Test
    public void aWrongCodeShowsTheCodeErrorAndLogsNoOneIn() throws Exception {
        Activity signUp = host.open(new Intent(host.app, SignUpActivity.class));
        enterPhone(signUp, "5551234567");
        typeCode(signUp, "0000".equals(host.appApi.lastCode("1", "5551234567")) ? "1111" : "0000");
        signUp.findViewById(R.id.btn_sign_up).performClick();

        StandInHost.waitUntil(() -> StandInHost.dialog() != null);
        TextView message = StandInHost.dialog().findViewById(android.R.id.message);
        assertEquals(signUp.getString(R.string.verifiction_code_error), message.getText().toString());
        assertFalse(host.prefs().isLoggedIn());
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void grantingThePermissionsAgreesToTheTermsAndOpensTheMainScreen() throws Exception {
        host.prefs().setUserId(1001);
        Activity thankYou = host.open(new Intent(host.app, ThankYouActivity.class));
        thankYou.findViewById(R.id.btn_enter_app).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(thankYou).getLastRequestedPermission();
        shadowOf(host.app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        thankYou.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        assertEquals(MainActivity.class.getName(), host.nextStarted().getComponent().getClassName());
        assertTrue(host.prefs().userAgreedTerms());
        assertTrue(thankYou.isFinishing());
    }

    @Test
    public void theMainScreenShowsTheDaysInfoAndStoresTheServersSettings() throws Exception {
        host.prefs().setUserId(1001);
        host.appApi.settings(1001).getJSONObject("driving").put("status", false);
        Activity main = host.open(new Intent(host.app, MainActivity.class));

        TextView walk = main.findViewById(R.id.text_walk_distance);
        StandInHost.waitUntil(() -> walk.getText().toString().equals(main.getString(R.string.main_walk_distance, 0.0)));
        StandInHost.waitUntil(() -> host.prefs().getMonitoringApproved("monitor_walking"));
        assertEquals(main.getString(R.string.main_drive_count, 0), ((TextView) main.findViewById(R.id.text_drive_count)).getText().toString());
        assertFalse(host.prefs().getMonitoringApproved("monitor_driving"));
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(3, realm.where(Setting.class).findAll().size());
            assertFalse(realm.where(Setting.class).equalTo("id", MyndYouActivity.Type.DRIVING.name()).findFirst().isStatus());
        }
    }

    /** Types the phone (the country code is the device's), sends it, and waits for the code page. */
    private void enterPhone(Activity signUp, String phone) throws InterruptedException {
        ((EditText) signUp.findViewById(R.id.edit_phone_number)).setText(phone);
        signUp.findViewById(R.id.btn_signup).performClick();
        ViewPager pager = signUp.findViewById(R.id.pager_sign_up);
        StandInHost.waitUntil(() -> pager.getCurrentItem() == 1);
    }

    private static void typeCode(Activity signUp, String code) {
        ViewGroup fields = signUp.findViewById(R.id.linear_verification_container);
        for (int i = 0; i < fields.getChildCount() && i < code.length(); i++) {
            ((EditText) fields.getChildAt(i)).setText(String.valueOf(code.charAt(i)));
        }
    }
}
