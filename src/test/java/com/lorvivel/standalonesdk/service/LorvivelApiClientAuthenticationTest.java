package com.lorvivel.standalonesdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.lorvivel.android.SdkDevice;
import com.lorvivel.core.credential.executors.js.RefreshTokenJS;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.resources.authentication.AnonymousAuthenticateCallBack;
import com.lorvivel.resources.authentication.AnonymousAuthenticateData;
import com.lorvivel.resources.authentication.AuthenticationState;
import com.lorvivel.resources.user.UserDetails;
import com.lorvivel.resources.user.UserDetailsCallbacks;
import com.lorvivel.sdk.object.AnonymousAuthenticationRequest;
import com.lorvivel.standalonesdk.events.LorvivelPushCommandFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.server.SdkServer;

/** Anonymous authentication and tokens against the SDK server's stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LorvivelApiClientAuthenticationTest {

    private SdkServer server;
    private Context context;
    private LorvivelApiClient client;
    private final List<AuthenticationState> states = new CopyOnWriteArrayList<>();
    private volatile String userId;
    private volatile int failure;
    private Thread.UncaughtExceptionHandler hostHandler;

    @Before
    public void setUp() throws Exception {
        SdkDevice.forgetSdk();
        hostHandler = Thread.getDefaultUncaughtExceptionHandler();
        context = RuntimeEnvironment.getApplication();
        SdkDevice.prepare(context);
        server = SdkDevice.startServer(context);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        SdkDevice.forgetSdk();
        // the SDK's crash handler (LorvivelApiClient.init) stays out of the other tests
        Thread.setDefaultUncaughtExceptionHandler(hostHandler);
    }

    @Test
    public void anonymousLoginEndsAuthenticatedWhenTheTokenPushArrives() throws Exception {
        authenticate("standin-client", "standin-secret");
        runUntil(this::authenticated, true);

        assertEquals(List.of(userId), server.userIds());
        assertTrue(states.contains(AuthenticationState.AccessTokenRequested));
        assertTrue(client.isLoggedIn());
        assertTrue(server.isValid(client.getUserAccessToken()));
        assertEquals(0, failure);
    }

    @Test
    public void anUnknownClientFailsWithCode16() throws Exception {
        authenticate("no-such-client", "standin-secret");
        runUntil(() -> failure != 0, true);

        assertEquals(16, failure);
        assertFalse(client.isLoggedIn());
        assertTrue(server.userIds().isEmpty());
    }

    @Test
    public void aLoginTheRemoteConfigurationBlocksFailsWithCode16() throws Exception {
        PreferenceStore.getInstance(context).preferences.edit().putString("KEY_REMOTE_CONFIGURATION",
                "{\"exposed_api_preferences\":{\"exposed_api_black_list\":[\"api/v2/users/silent\"]}}").commit();
        authenticate("standin-client", "standin-secret");
        runUntil(() -> failure != 0, true);

        assertEquals(16, failure);
        assertTrue(server.userIds().isEmpty());
    }

    @Test
    public void anExpiredAccessTokenIsReplacedByTheScheduledRefresh() throws Exception {
        server.setAccessTokenLifetime(1);
        authenticate("standin-client", "standin-secret");
        runUntil(this::authenticated, true);
        String first = client.getUserAccessToken();
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        long now = System.currentTimeMillis() / 1000;
        assertTrue(prefs.preferences.getLong("KATEA", 0) <= now + 1);
        assertTrue(prefs.preferences.getLong("KRTEA", 0) > now + 3600);
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        assertNotNull(scheduler.getPendingJob(802160656));
        assertEquals(RefreshTokenJS.class.getName(), scheduler.getPendingJob(802160656).getService().getClassName());

        runUntil(() -> !server.isValid(first), false);
        // the host runs the scheduled job
        RefreshTokenJS job = Robolectric.buildService(RefreshTokenJS.class).create().get();
        job.onStartJob(null);
        runUntil(() -> shadowOf(job).getIsJobFinished(), false);

        assertNotEquals(first, client.getUserAccessToken());
        assertTrue(server.isValid(client.getUserAccessToken()));
        assertTrue(prefs.preferences.getLong("KATEA", 0) >= now);
    }

    @Test
    public void aCallWithAnExpiredTokenIsSentAgainAfterTheRefresh() throws Exception {
        server.setAccessTokenLifetime(1);
        authenticate("standin-client", "standin-secret");
        runUntil(this::authenticated, true);
        String first = client.getUserAccessToken();
        runUntil(() -> !server.isValid(first), false);

        final Object[] result = new Object[1];
        client.getUserDetails(new UserDetailsCallbacks() {
            @Override
            public void onSuccess(UserDetails userDetails) {
                result[0] = userDetails;
            }

            @Override
            public void onFailure(Bundle resultData, int errorCode) {
                result[0] = errorCode;
            }
        });
        runUntil(() -> result[0] != null, false);

        assertEquals(userId, ((UserDetails) result[0]).getData().getLorvivelId());
        assertNotEquals(first, client.getUserAccessToken());
    }

    private boolean authenticated() {
        return states.contains(AuthenticationState.AuthenticatedAnonymously) || states.contains(AuthenticationState.Authenticated);
    }

    private void authenticate(String clientId, String secret) {
        client = LorvivelApiClient.getClient(context, clientId, secret);
        client.registerAuthStateListener(states::add);
        boolean started = client.authenticate(new AnonymousAuthenticationRequest("fcm-token-1"), new AnonymousAuthenticateCallBack() {
            @Override
            public void onSuccess(AnonymousAuthenticateData data) {
                userId = data.getLorvivelId();
            }

            @Override
            public void onFailure(int code) {
                failure = code;
            }
        });
        assertTrue("refused with " + failure, started);
    }

    /** Runs the main looper, handing the stand-in's queued pushes to the SDK when deliver is set. */
    private void runUntil(BooleanSupplier done, boolean deliver) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out; states " + states + ", failure " + failure, System.currentTimeMillis() < end);
            for (SdkServer.Push push : deliver ? server.takePushes() : List.<SdkServer.Push>of()) {
                LorvivelPushCommandFactory.getInstance().isLorvivelPush(context, push.data, null);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
