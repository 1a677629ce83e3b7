package com.zalrafen.myndyou.lorvivel.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.lorvivel.internal.GcmRegistrationStore;
import com.lorvivel.sdk.service.SubscriptionRequestCallbacks;
import com.lorvivel.sdk.service.SimulateEventCallBack;
import com.lorvivel.android.SdkDevice;
import com.lorvivel.resources.authentication.AuthenticationState;
import com.lorvivel.standalonesdk.service.LorvivelApiClient;
import com.zalrafen.myndyou.StandInHost;
import com.zalrafen.myndyou.fcm.MyndYouFirebaseMessaging;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import standin.server.SdkServer;

/** The app's start authenticates the SDK with the push token the app stored; a new token reaches the SDK server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LorvivelManagerTest {

    private StandInHost host;
    private MyndYouFirebaseMessaging pushService;

    @Before
    @After
    public void resetSdk() {
        if (host != null) {
            host.stop();
        }
        SdkDevice.forgetSdk();
    }

    @Test
    public void theAppsStartEndsAuthenticatedWhenTheTokenPushReachesThePushService() throws Exception {
        LorvivelApiClient client = startAuthenticated();

        assertTrue(client.isLoggedIn());
        assertTrue(host.sdk.isValid(client.getUserAccessToken()));
        assertEquals(1, host.sdk.userIds().size());
    }

    @Test
    public void aNewTokenReachesTheSdkServerAndLaterEventPushesGoToIt() throws Exception {
        LorvivelApiClient client = startAuthenticated();
        pushService.onNewToken("fcm-token-2");
        StandInHost.waitUntil(() -> "fcm-token-2".equals(new GcmRegistrationStore().getLastSyncedRegistrationId(host.app)));
        JSONObject registration = host.sdk.received("v1/users/current/devices").get(0).getJSONObject("deviceRegistration");
        assertEquals("fcm-token-2", registration.getString("token"));
        assertEquals("android", registration.getString("platform"));

        List<String> results = new ArrayList<>();
        client.subscribeToEvent("userArrivedHome", "home", new SubscriptionRequestCallbacks() {
            @Override
            public void onSuccess(String eventName, Bundle resultData, String identifier) {
                results.add("subscribed");
            }

            @Override
            public void onFailure(String eventName, Bundle resultData, int errorCode) {
                results.add("failed " + errorCode);
            }
        });
        StandInHost.waitUntil(() -> !results.isEmpty());
        assertEquals(List.of("subscribed"), results);
        client.simulateAnEvent("userArrivedHome", new SimulateEventCallBack() {
            @Override
            public void onSuccess(String eventName) {
            }

            @Override
            public void onFailure(String eventName, String error) {
                results.add(error);
            }
        });
        List<SdkServer.Push> pushes = new ArrayList<>();
        StandInHost.waitUntil(() -> pushes.addAll(host.sdk.takePushes()));
        assertEquals("fcm-token-2", pushes.get(0).to);
        assertEquals("lorvivel_event", pushes.get(0).data.get("pushType"));
    }

    /** Starts the app with the stored token "fcm-token-1" and hands the token push to the push service. */
    private LorvivelApiClient startAuthenticated() throws Exception {
        host = new StandInHost("fcm-token-1");
        LorvivelApiClient client = LorvivelManager.getInstance().getClient();
        pushService = Robolectric.buildService(MyndYouFirebaseMessaging.class).create().get();
        StandInHost.waitUntil(() -> {
            for (SdkServer.Push push : host.sdk.takePushes()) {
                assertEquals("fcm-token-1", push.to);
                pushService.onMessageReceived(new RemoteMessage.Builder(push.to).setData(push.data).build());
            }
            return client.getAnonymousAuthenticationState() == AuthenticationState.AuthenticatedAnonymously;
        });
        return client;
    }
}
