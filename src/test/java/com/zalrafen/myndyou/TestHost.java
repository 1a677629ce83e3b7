package com.zalrafen.myndyou;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zalrafen.myndyou.manager.MyndYouPreferences;
import com.zalrafen.myndyou.model.models.MyndYouFile;
import com.zalrafen.myndyou.model.network.NetworkManager;

import net.grandcentrix.tray.AppPreferences;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import standin.server.AppApiServer;
import standin.server.LogsServer;

/**
 * What the tests of the app's background jobs share: the stand-ins on loopback and the app pointed
 * at them ({@link StandInHost}), patient 1001 signed in, and the host's part: the services the app
 * starts (as ShadowApplication records them), the main looper, and a clock for the computation
 * scheduler (the app's delays, debounces and timers) that the test moves on.
 */
public final class TestHost implements AutoCloseable {

    public static final long PATIENT = 1001;

    public final Application app = RuntimeEnvironment.getApplication();
    public final AppApiServer appApi;
    public final LogsServer logs;
    public final TestScheduler clock = new TestScheduler();
    private final StandInHost standIn;
    private final List<Intent> started = new ArrayList<>();

    public TestHost() throws Exception {
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        standIn = new StandInHost();
        appApi = standIn.appApi;
        logs = standIn.logs;
        // signed in and agreed to the terms (ThankYouActivity writes the defaults)
        MyndYouPreferences.getInstance(app).setDefaults();
        prefs().put("base_url", appApi.baseUrl());
        NetworkManager.setNewInstance(app);
        MyndYouPreferences.getInstance(app).setUserId(PATIENT);
        // made at sign-up (ThankYouActivity)
        MyndYouFile.getDirectory().mkdirs();
    }

    /**
     * Android creates the manifest's providers at process start, Robolectric doesn't: this creates
     * FirebaseInitProvider, which initialises Firebase from the resources.
     */
    public void startFirebase() {
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
    }

    public AppPreferences prefs() {
        return new AppPreferences(app);
    }

    /** Removes and returns the first start of that service since the last call, or null. */
    public Intent takeStarted(Class<?> service) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            started.add(next);
        }
        for (Iterator<Intent> it = started.iterator(); it.hasNext(); ) {
            Intent intent = it.next();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                it.remove();
                return intent;
            }
        }
        return null;
    }

    /** Lets the clock run on by that much and the main looper deliver what is due. */
    public void advance(long amount, TimeUnit unit) {
        clock.advanceTimeBy(amount, unit);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and what is due on the clock until the condition holds (at most 10 s). */
    public void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        waitFor(what, 0, condition);
    }

    /** As waitFor, with the clock moving on by tickMillis each round. */
    public void waitFor(String what, long tickMillis, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            clock.advanceTimeBy(tickMillis, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    @Override
    public void close() throws Exception {
        standIn.stop();
        RxJavaHooks.reset();
        System.clearProperty(NetworkManager.PROPERTY_LOGS_BASE_URL);
        System.clearProperty(NetworkManager.PROPERTY_LORVIVEL_BASE_URL);
        StandInHost.forgetAppSingletons();
        FirebaseApp.clearInstancesForTest();
    }
}
