package com.lorvivel.standalonesdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.AuthFailureManager;
import com.lorvivel.internal.AuthenticationManager;
import com.lorvivel.internal.CredentialTableHandler;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.EnvironmentConfig;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.internal.SdkController;
import com.lorvivel.internal.VolleyHelper;
import com.lorvivel.sdk.object.AppSubscription;
import com.lorvivel.sdk.object.SubscriptionMethod;
import com.lorvivel.sdk.service.GetSubscriptionsCallbacks;
import com.lorvivel.sdk.service.SubscriptionRequestCallbacks;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.SdkServer;

/** The public calls of LorvivelApiClient against the SDK server's stand-in, as a logged-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LorvivelApiClientCallsTest {

    private SdkServer server;
    private Context context;
    private LorvivelApiClient client;
    private String userId;
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        resetSdk();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "3f6c2a9d81e04b7c");
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        installSqliteLibrary();
        server = new SdkServer(Paths.get("stubs", "standin", "server", "sdk-clients.json"));
        server.start(0);
        context.getSharedPreferences("lorvivel_preferences", Context.MODE_PRIVATE).edit()
                .putString("ENV_API_URL", server.apiUrl())
                .putString("ENV_INPUT_API_URL", server.inputUrl())
                .putBoolean("ENV_IS_DEFAULT", false)
                .commit();
        client = LorvivelApiClient.getClient(context, "standin-client", "standin-secret");
        login();
    }

    @After
    public void tearDown() {
        context.getContentResolver().call(DataCollectionUtils.getContentUri(context), "CLOSE_DB", null, null);
        server.stop();
        resetSdk();
    }

    @Test
    public void subscriptionsArePostedListedAndRemoved() throws Exception {
        client.subscribeToEvent("userArrivedHome", "home", subscriptionCallbacks());
        client.subscribeToEvent("userLeftWork", "work-hook", "hook-1", subscriptionCallbacks());
        runUntil(() -> results.size() == 2);
        assertTrue(results.toString(), results.contains("ok userArrivedHome home"));
        assertTrue(results.toString(), results.contains("ok userLeftWork work-hook"));
        Map<String, JSONObject> kept = server.subscriptions(userId);
        assertEquals("push", kept.get("home").getString("method"));
        assertEquals("hook-1", kept.get("work-hook").getString("webhookId"));

        List<List<AppSubscription>> lists = new CopyOnWriteArrayList<>();
        client.getSubscriptions(new GetSubscriptionsCallbacks() {
            @Override
            public void onSuccess(List<AppSubscription> subscriptions) {
                lists.add(subscriptions);
            }

            @Override
            public void onFailure(Bundle resultData, int errorCode) {
                results.add("list failed " + errorCode);
            }
        });
        runUntil(() -> !lists.isEmpty() || results.size() > 2);
        assertEquals(results.toString(), 2, lists.get(0).size());

        results.clear();
        client.removeSubscription("userArrivedHome", "home", subscriptionCallbacks());
        runUntil(() -> results.size() == 1);
        assertEquals(server.requests().toString(), "ok userArrivedHome home", results.get(0));
        assertEquals(List.of("work-hook"), List.copyOf(server.subscriptions(userId).keySet()));
    }

    private SubscriptionRequestCallbacks subscriptionCallbacks() {
        return new SubscriptionRequestCallbacks() {
            @Override
            public void onSuccess(String eventName, Bundle resultData, String identifier) {
                results.add("ok " + eventName + " " + identifier);
            }

            @Override
            public void onFailure(String eventName, Bundle resultData, int errorCode) {
                results.add("failed " + eventName + " " + errorCode);
            }
        };
    }

    /** A user of the stand-in with its tokens stored, as a finished anonymous login leaves it. */
    private void login() throws Exception {
        PreferenceStore store = PreferenceStore.getInstance(context);
        store.setAccessToken(server.addUser("standin-client"));
        store.setAccessTokenExpirationAt(System.currentTimeMillis() / 1000 + 3600);
        userId = server.userIds().get(0);
        context.getContentResolver().call(DataCollectionUtils.getContentUri(context), "INIT_DB", null, null);
    }

    private interface Check {
        boolean done() throws Exception;
    }

    /** Runs the main looper (Volley answers there) until done. */
    private void runUntil(Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.done()) {
            if (System.currentTimeMillis() >= end) {
                for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                    System.out.println("THREAD " + t.getKey().getName());
                    for (StackTraceElement e : t.getValue()) System.out.println("    " + e);
                }
            }
            assertTrue("timed out; requests " + server.requests() + " results " + results, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The stand-in of SQLite's Android bindings' native library, where the SDK extracts it. */
    private void installSqliteLibrary() throws Exception {
        context.getApplicationInfo().nativeLibraryDir = new File(context.getDataDir(), "lib").getPath();
        File libs = new File(context.getFilesDir(), "libs");
        assertTrue(libs.mkdirs());
        Process gcc = new ProcessBuilder("gcc", "-shared", "-fPIC", "-o", new File(libs, "libsqliteX.so").getPath(),
                "stubs/native/sqliteX.c").inheritIO().start();
        assertEquals(0, gcc.waitFor());
    }

    private static void resetSdk() {
        LorvivelApiClient.sInstance = null;
        AuthenticationManager.instance = null;
        AuthFailureManager.instance = null;
        PreferenceStore.instance = null;
        EnvironmentConfig.cachedEnvironment = null;
        VolleyHelper.instance = null;
        CredentialTableHandler.instance = null;
        SdkController.instance = null;
        Logger.instance = null;
    }
}
