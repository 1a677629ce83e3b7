package com.lorvivel.android.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.location.Geofence;
import com.lorvivel.android.SdkDevice;
import com.lorvivel.android.consts.Consts;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.internal.ScreenStateTableHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeofenceIntentServiceTest {

    private SdkServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        SdkDevice.forgetSdk();
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "3f6c2a9d81e04b7c");
        server = SdkDevice.startServer(context);
        context.getContentResolver().call(DataCollectionUtils.getContentUri(context), "INIT_DB", null, null);
        PreferenceStore.getInstance(context).setAccessToken(server.addUser("standin-client"));
        PreferenceStore.getInstance(context).setAccessTokenExpirationAt(System.currentTimeMillis() / 1000 + 3600);
    }

    @After
    public void tearDown() {
        server.stop();
        SdkDevice.forgetSdk();
    }

    @Test
    public void leavingAGeofenceUploadsTheCollectedChannels() throws Exception {
        ScreenStateTableHandler.getInstance().insertState(context, true, Consts.Source.onChange);

        // What Google Play services delivers for a geofence exit.
        Intent intent = new Intent(context, GeofenceIntentService.class)
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_EXIT);
        Robolectric.buildService(GeofenceIntentService.class, intent).create().get().onHandleIntent(intent);

        SdkDevice.runUntil(server, () -> !server.received("api/channels").isEmpty());
        List<JSONObject> bodies = server.received("api/channels");
        assertEquals("on", bodies.get(0).getJSONObject("channel").getJSONArray("device_screen").getJSONObject(0).getString("state"));
    }
}
