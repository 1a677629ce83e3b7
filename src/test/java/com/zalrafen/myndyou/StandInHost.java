package com.zalrafen.myndyou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.test.runner.lifecycle.ApplicationLifecycleCallback;
import androidx.test.runner.lifecycle.ApplicationLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.ApplicationStage;

import com.lorvivel.android.SdkDevice;
import com.zalrafen.myndyou.manager.MyndYouPreferences;
import com.zalrafen.myndyou.model.network.NetworkManager;
import com.zalrafen.myndyou.util.NetworkUtils;

import net.grandcentrix.tray.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.AppApiServer;
import standin.server.LogsServer;
import standin.server.SdkServer;

/**
 * Set-up for the app's screen tests: the stand-in servers on loopback, the Application booted from
 * the manifest (test classes use @LazyApplication(ON), so the SDK's environment is written first, as
 * the Launcher does) and pointed at them. Robolectric keeps class statics between tests, so the
 * app's singletons holding an earlier test's Application are dropped.
 */
public final class StandInHost {

    public final AppApiServer appApi;
    public final SdkServer sdk;
    public final LogsServer logs;
    public final Application app;

    public StandInHost() throws Exception {
        this(null);
    }

    /** pushToken: the FCM token the app stored before this start (its notification id), or null. */
    public StandInHost(String pushToken) throws Exception {
        Path data = Paths.get("stubs", "standin", "server");
        appApi = new AppApiServer(data.resolve("patients.json"));
        sdk = new SdkServer(data.resolve("sdk-clients.json"));
        logs = new LogsServer();
        appApi.start(0);
        sdk.start(0);
        logs.start(0);
        System.setProperty(NetworkManager.PROPERTY_LOGS_BASE_URL, logs.baseUrl());
        System.setProperty(NetworkManager.PROPERTY_LORVIVEL_BASE_URL, sdk.webApiUrl());
        writeSdkEnvironment(sdk.apiUrl(), sdk.inputUrl(), pushToken);
        if (pushToken != null) {
            // with a push token the app's start authenticates the SDK (LorvivelManager): on a device
            // the SDK supports, with the app's client known to the stand-in
            beforeOnCreate(application -> {
                SdkDevice.prepare(application);
                sdk.addClient(application.getString(R.string.lorvivel_app_uid), application.getString(R.string.lorvivel_app_secret));
            });
        }

        // before the app's onCreate, which reads them
        forgetAppSingletons();
        app = RuntimeEnvironment.getApplication();
        sdk.addClient(app.getString(R.string.lorvivel_app_uid), app.getString(R.string.lorvivel_app_secret));
        new AppPreferences(app).put("base_url", appApi.baseUrl());
        NetworkManager.setNewInstance(app);
    }

    /**
     * Robolectric keeps class statics between tests: the app's singletons would hold another test's
     * Application (and the API client a stopped stand-in).
     */
    public static void forgetAppSingletons() throws Exception {
        forget(MyndYouPreferences.class, "myndYouPreferences");
        forget(NetworkUtils.class, "sInstance");
        forget(NetworkManager.class, "sInstance");
    }

    /** What is done to the Application as its onCreate begins (with @LazyApplication(ON), before the test starts it). */
    public interface AppStart {
        void run(Application application) throws Exception;
    }

    /** The monitor holds its callbacks weakly: these are held until they have run. */
    private static final List<ApplicationLifecycleCallback> PENDING = new ArrayList<>();

    public static void beforeOnCreate(AppStart action) {
        ApplicationLifecycleCallback callback = new ApplicationLifecycleCallback() {
            @Override
            public void onApplicationLifecycleChanged(Application application, ApplicationStage stage) {
                if (stage == ApplicationStage.PRE_ON_CREATE) {
                    PENDING.remove(this);
                    try {
                        action.run(application);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        };
        PENDING.add(callback);
        ApplicationLifecycleMonitorRegistry.getInstance().addLifecycleCallback(callback);
    }

    private static void forget(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    public void stop() {
        appApi.stop();
        sdk.stop();
        logs.stop();
    }

    public MyndYouPreferences prefs() {
        return MyndYouPreferences.getInstance(app);
    }

    /**
     * EnvironmentConfig reads ENV_* from lorvivel_preferences before the app starts; pushToken (or
     * null) is the FCM token the app stored (its notification id).
     */
    public static void writeSdkEnvironment(String apiUrl, String inputUrl, String pushToken) throws Exception {
        Path dir = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.zalrafen.myndyou-dataDir").resolve("shared_prefs");
        Files.createDirectories(dir);
        String xml = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "    <string name=\"ENV_API_URL\">" + apiUrl + "</string>\n"
                + "    <string name=\"ENV_INPUT_API_URL\">" + inputUrl + "</string>\n"
                + "    <boolean name=\"ENV_IS_DEFAULT\" value=\"false\" />\n"
                + "    <int name=\"ENV_ENVIRONMENT\" value=\"0\" />\n</map>\n";
        Files.write(dir.resolve("lorvivel_preferences.xml"), xml.getBytes(StandardCharsets.UTF_8));
        if (pushToken != null) {
            String tray = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                    + "    <string name=\"user_notification_id\">" + pushToken + "</string>\n</map>\n";
            Files.write(dir.resolve("com.zalrafen.myndyou_tray.xml"), tray.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Opens the launcher activity, as the system does at the program's start. */
    public Activity launch() {
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Opens the activity the intent names (created, started, resumed, shown). */
    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app started, or null. */
    public Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Whether the app started (or, with stopped, stopped) that service since the last look. */
    public boolean serviceCalled(Class<?> service, boolean stopped) {
        boolean found = false;
        Intent intent;
        while ((intent = stopped ? shadowOf(app).getNextStoppedService() : shadowOf(app).getNextStartedService()) != null) {
            found |= intent.getComponent() != null && service.getName().equals(intent.getComponent().getClassName());
        }
        return found;
    }

    /** The dialog on screen, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Runs the main looper along with real time for that long. */
    public static void pass(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper (and its clock) until done holds, for at most 10 s (or millis) of real time. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        waitUntil(10000, done);
    }

    public static void waitUntil(long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
