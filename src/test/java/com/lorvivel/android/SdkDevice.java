package com.lorvivel.android;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import com.lorvivel.internal.BackgroundExecutor;
import com.lorvivel.internal.TableQuery;
import com.lorvivel.internal.DataCollectionUtils;
import android.database.Cursor;
import android.os.Looper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.AuthFailureManager;
import com.lorvivel.internal.AuthenticationManager;
import com.lorvivel.internal.CredentialTableHandler;
import com.lorvivel.internal.DataProviderManager;
import com.lorvivel.internal.EnvironmentConfig;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.internal.SdkController;
import com.lorvivel.internal.SyncManager;
import com.lorvivel.internal.VolleyHelper;
import com.lorvivel.standalonesdk.service.LorvivelApiClient;

import java.io.File;
import java.nio.file.Paths;

import standin.server.SdkServer;

/** What the SDK needs of the host that Robolectric's device lacks (for the tests and the Launcher). */
public final class SdkDevice {

    private SdkDevice() {
    }

    /**
     * A phone the SDK supports: an Android id (without AndroidKeyStore the SDK encrypts its stored
     * values with it), Bluetooth and location hardware, and SQLite's native library.
     */
    public static void prepare(Context context) throws Exception {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "3f6c2a9d81e04b7c");
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        installSqliteLibrary(context);
    }

    /**
     * The host has no native library of SQLite's Android bindings: a stand-in (stubs/native) is put
     * where the SDK extracts it (files/libs), and the app has no native library dir of its own.
     */
    public static void installSqliteLibrary(Context context) throws Exception {
        context.getApplicationInfo().nativeLibraryDir = new File(context.getDataDir(), "lib").getPath();
        File libs = new File(context.getFilesDir(), "libs");
        assertTrue(libs.isDirectory() || libs.mkdirs());
        Process gcc = new ProcessBuilder("gcc", "-shared", "-fPIC", "-o", new File(libs, "libsqliteX.so").getPath(),
                "stubs/native/sqliteX.c").inheritIO().start();
        assertEquals(0, gcc.waitFor());
    }

    /** The SDK server's stand-in on loopback, and a saved environment: the SDK uses its URLs and skips route discovery. */
    public static SdkServer startServer(Context context) throws Exception {
        SdkServer server = new SdkServer(Paths.get("stubs", "standin", "server", "sdk-clients.json"));
        server.start(0);
        context.getSharedPreferences("lorvivel_preferences", Context.MODE_PRIVATE).edit()
                .putString("ENV_API_URL", server.apiUrl())
                .putString("ENV_INPUT_API_URL", server.inputUrl())
                .putBoolean("ENV_IS_DEFAULT", false)
                .commit();
        return server;
    }

    public interface Check {
        boolean done() throws Exception;
    }

    /** Runs the main looper (Volley answers there) until done, at most 20 s. */
    public static void runUntil(SdkServer server, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.done()) {
            assertTrue("timed out; requests " + server.requests(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Robolectric keeps class statics between tests: the SDK's singletons are dropped. */
    public static void forgetSdk() {
        // what an earlier test left running would reach the next test's singletons
        if (BackgroundExecutor.instance != null) {
            BackgroundExecutor.instance.executorService.shutdownNow();
            try {
                BackgroundExecutor.instance.executorService.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            BackgroundExecutor.instance = null;
        }
        LorvivelApiClient.sInstance = null;
        AuthenticationManager.instance = null;
        AuthFailureManager.instance = null;
        PreferenceStore.instance = null;
        EnvironmentConfig.cachedEnvironment = null;
        VolleyHelper.instance = null;
        CredentialTableHandler.instance = null;
        SdkController.instance = null;
        SyncManager.instance = null;
        DataProviderManager.instance = null;
        Logger.instance = null;
    }

    /** "col1|col2" of each row of an SDK table, read through its content provider, oldest first. */
    public static List<String> rows(Context context, String table, String... columns) {
        List<String> out = new ArrayList<>();
        Cursor c = DataCollectionUtils.queryRecords(context, new TableQuery.TableQueryBuilder(table).build());
        while (c.moveToNext()) {
            StringBuilder b = new StringBuilder();
            for (String col : columns) {
                b.append(b.length() == 0 ? "" : "|").append(c.getString(c.getColumnIndexOrThrow(col)));
            }
            out.add(b.toString());
        }
        c.close();
        return out;
    }
}
