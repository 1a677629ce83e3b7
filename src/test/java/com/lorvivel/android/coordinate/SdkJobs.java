package com.lorvivel.android.coordinate;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.os.Looper;
import android.os.PersistableBundle;

import com.lorvivel.android.SdkDevice;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.DataProviderManager;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.internal.SdkController;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;

import java.lang.reflect.Constructor;

/** For the SDK's tests: a logged-in SDK, and running a scheduled job as the host would. */
public final class SdkJobs {

    private SdkJobs() {
    }

    /** A user the SDK counts as logged in, with an access token in memory, and the SDK's database. */
    public static void logIn(Context context) throws Exception {
        PreferenceStore.instance = null;
        SdkController.instance = null;
        DataProviderManager.instance = null;
        context.getSharedPreferences("lorvivel_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("IS_LOGGED_IN", true).commit();
        PreferenceStore.getInstance(context).accessToken = "access-token";
        // the provider loads SQLite's library from files/libs when the native library folder is missing
        SdkDevice.installSqliteLibrary(context);
        context.getContentResolver().call(DataCollectionUtils.getContentUri(context), "INIT_DB", null, null);
    }

    /** A @Rule of the tests that use logIn: Robolectric keeps class statics, so the logged-in SDK is dropped after each test. */
    public static TestRule forgetAfter() {
        return new ExternalResource() {
            @Override
            protected void after() {
                SdkDevice.forgetSdk();
            }
        };
    }

    public static JobInfo pending(Context context, int jobId) {
        return context.getSystemService(JobScheduler.class).getPendingJob(jobId);
    }

    /** Runs the pending job with this id in a new instance of its service and waits until it calls jobFinished. */
    public static <T extends JobService> T run(Context context, Class<T> service, int jobId) throws Exception {
        JobInfo job = pending(context, jobId);
        assertNotNull("job " + jobId + " not scheduled", job);
        T jobService = Robolectric.buildService(service).create().get();
        jobService.onStartJob(parameters(job));
        long end = System.currentTimeMillis() + 10000;
        while (!shadowOf(jobService).getIsJobFinished()) {
            assertTrue("job " + jobId + " did not finish", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return jobService;
    }

    /** JobParameters has no public constructor: the widest one there is, with the job's id and extras. */
    public static JobParameters parameters(JobInfo job) throws Exception {
        Constructor<?> constructor = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (constructor == null || c.getParameterCount() > constructor.getParameterCount()) {
                constructor = c;
            }
        }
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean idSet = false;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                args[i] = idSet ? 0 : job.getId();
                idSet = true;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == long.class) {
                args[i] = 0L;
            } else if (types[i] == PersistableBundle.class) {
                args[i] = job.getExtras();
            }
        }
        constructor.setAccessible(true);
        return (JobParameters) constructor.newInstance(args);
    }
}
