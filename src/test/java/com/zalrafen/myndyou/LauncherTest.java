package com.zalrafen.myndyou;

import static org.junit.Assert.assertEquals;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The launcher's part as the host of the services the app starts and stops. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** A service that notes the host's calls on it. */
    public static class NotingService extends Service {
        static final List<String> CALLS = new ArrayList<>();

        @Override
        public void onCreate() {
            CALLS.add("create");
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            CALLS.add("start");
            return START_NOT_STICKY;
        }

        @Override
        public void onDestroy() {
            CALLS.add("destroy");
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    @Test
    public void eachStartGoesToTheOneLiveInstanceUntilTheAppStopsIt() {
        Launcher.Run launcher = new Launcher.Run();
        launcher.app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(launcher.app, NotingService.class);
        NotingService.CALLS.clear();

        launcher.app.startService(intent);
        launcher.runServices();
        launcher.app.startService(intent);
        launcher.app.stopService(intent);
        launcher.runServices();
        launcher.app.startService(intent);
        launcher.runServices();

        assertEquals(Arrays.asList("create", "start", "start", "destroy", "create", "start"), NotingService.CALLS);
    }
}
