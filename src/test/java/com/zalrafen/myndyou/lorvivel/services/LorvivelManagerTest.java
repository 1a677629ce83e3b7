package com.zalrafen.myndyou.lorvivel.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.RemoteMessage;
import com.lorvivel.android.SdkDevice;
import com.lorvivel.resources.authentication.AuthenticationState;
import com.lorvivel.standalonesdk.service.LorvivelApiClient;
import com.zalrafen.myndyou.StandInHost;
import com.zalrafen.myndyou.fcm.MyndYouFirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.server.SdkServer;

/** The app's start authenticates the SDK (issue 10), with the push token the app stored. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LorvivelManagerTest {

    private StandInHost host;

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
        host = new StandInHost("fcm-token-1");
        LorvivelApiClient client = LorvivelManager.getInstance().getClient();
        MyndYouFirebaseMessaging pushService = Robolectric.buildService(MyndYouFirebaseMessaging.class).create().get();
        StandInHost.waitUntil(() -> {
            for (SdkServer.Push push : host.sdk.takePushes()) {
                assertEquals("fcm-token-1", push.to);
                pushService.onMessageReceived(new RemoteMessage.Builder(push.to).setData(push.data).build());
            }
            return client.getAnonymousAuthenticationState() == AuthenticationState.AuthenticatedAnonymously;
        });

        assertTrue(client.isLoggedIn());
        assertTrue(host.sdk.isValid(client.getUserAccessToken()));
        assertEquals(1, host.sdk.userIds().size());
    }
}
