package com.lorvivel.standalonesdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lorvivel.internal.AuthenticationManager;
import com.lorvivel.internal.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LorvivelApiClientTest {

    @Before
    public void setUp() {
        // The SDK keeps singletons; each test starts from its own application.
        LorvivelApiClient.sInstance = null;
        PreferenceStore.instance = null;
        AuthenticationManager.instance = null;
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Pixel 7");
    }

    private void setHardware(boolean bluetooth, boolean location) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.setSystemFeature(PackageManager.FEATURE_BLUETOOTH, bluetooth);
        packageManager.setSystemFeature(PackageManager.FEATURE_LOCATION, location);
    }

    @Test
    public void sdkClientStartGivesEveryCallerTheOneClient() {
        Context context = RuntimeEnvironment.getApplication();
        setHardware(true, true);

        LorvivelApiClient first = LorvivelApiClient.getClient(context, "uid-1", "secret-1");
        LorvivelApiClient second = LorvivelApiClient.getClient(context, "uid-2", "secret-2");

        assertSame(first, second);
        assertEquals("uid-2", second.getAppUid());
        assertEquals("secret-2", second.getAppSecret());
        // init() ran: the manifest declares ACCESS_FINE_LOCATION and the authentication manager exists.
        assertTrue(PreferenceStore.getInstance(context).preferences.getBoolean("location_permission_defined", false));
        assertNotNull(second.mAuthManager);
        assertTrue(second.isDeviceSupported());
    }

    @Test
    public void aRealDeviceWithoutBluetoothIsNotSupported() {
        setHardware(false, true);
        LorvivelApiClient client = LorvivelApiClient.getClient(RuntimeEnvironment.getApplication(), "uid", "secret");

        assertFalse(client.isDeviceSupported());
    }
}
