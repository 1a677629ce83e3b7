package com.lorvivel.standalonesdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorvivel.android.SdkDevice;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.resources.authentication.AnonymousAuthenticateCallBack;
import com.lorvivel.resources.authentication.AnonymousAuthenticateData;
import com.lorvivel.sdk.object.AnonymousAuthenticationRequest;
import com.lorvivel.standalonesdk.events.LorvivelPushCommandFactory;

import org.robolectric.RuntimeEnvironment;

import standin.server.SdkServer;

/**
 * Set-up for tests of the SDK's public calls: the SDK server's stand-in on loopback, the SDK's
 * saved environment pointing at it, the client of the stand-in's known app and a user logged in
 * anonymously.
 */
public final class LoggedInSdk {

    public final SdkServer server;
    public final Context context;
    public final LorvivelApiClient client;
    public final String userId;
    private final Thread.UncaughtExceptionHandler hostHandler = Thread.getDefaultUncaughtExceptionHandler();

    public LoggedInSdk() throws Exception {
        SdkDevice.forgetSdk();
        context = RuntimeEnvironment.getApplication();
        SdkDevice.prepare(context);
        server = SdkDevice.startServer(context);
        client = LorvivelApiClient.getClient(context, "standin-client", "standin-secret");
        // anonymous login; the host hands the stand-in's token push to the SDK
        String[] id = new String[1];
        boolean started = client.authenticate(new AnonymousAuthenticationRequest("fcm-token-1"), new AnonymousAuthenticateCallBack() {
            @Override
            public void onSuccess(AnonymousAuthenticateData data) {
                id[0] = data.getLorvivelId();
            }

            @Override
            public void onFailure(int code) {
                id[0] = "failed " + code;
            }
        });
        assertTrue(started);
        runUntil(() -> {
            for (SdkServer.Push push : server.takePushes()) {
                LorvivelPushCommandFactory.getInstance().isLorvivelPush(context, push.data, null);
            }
            return client.isLoggedIn() && id[0] != null;
        });
        userId = id[0];
        assertEquals(server.userIds().get(0), userId);
    }

    public void stop() {
        context.getContentResolver().call(DataCollectionUtils.getContentUri(context), "CLOSE_DB", null, null);
        server.stop();
        SdkDevice.forgetSdk();
        // the SDK's crash handler (LorvivelApiClient.init) stays out of the other tests
        Thread.setDefaultUncaughtExceptionHandler(hostHandler);
    }

    /** Remote configuration that blocks the given exposed API paths. */
    public void blockApis(String... paths) throws Exception {
        org.json.JSONObject config = new org.json.JSONObject().put("exposed_api_preferences",
                new org.json.JSONObject().put("exposed_api_black_list", new org.json.JSONArray(paths)));
        PreferenceStore.getInstance(context).preferences.edit().putString("KEY_REMOTE_CONFIGURATION", config.toString()).commit();
    }

    public void runUntil(SdkDevice.Check check) throws Exception {
        SdkDevice.runUntil(server, check);
    }
}
