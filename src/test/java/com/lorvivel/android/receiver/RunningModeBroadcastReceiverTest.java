package com.lorvivel.android.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvivel.android.coordinate.SdkJobs;
import com.lorvivel.android.service.RunningModeJob;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.SdkController;
import com.lorvivel.internal.TableQuery;
import com.lorvivel.standalonesdk.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RunningModeBroadcastReceiverTest {

    @Rule
    public final TestRule sdk = SdkJobs.forgetAfter();

    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SdkJobs.logIn(context);
    }

    @Test
    public void theNotificationsButtonStoresTheRunningModeAndTurnsTheButtonAround() throws Exception {
        // a runner: collection shows the running-mode notification
        context.getSharedPreferences("lorvivel_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean(context.getString(R.string.lorvivel_sdk_key_im_a_runner), true).commit();
        SdkController.getInstance().startSdkServices(context);
        View shown = view(notification());
        assertEquals(context.getString(R.string.running_mode_notification_desc_start), description(shown));

        shown.findViewById(R.id.btnSetRunningMode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SdkJobs.run(context, RunningModeJob.class, 802160648);

        Cursor rows = DataCollectionUtils.queryRecords(context, new TableQuery.TableQueryBuilder("running_mode").build());
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("start", rows.getString(rows.getColumnIndexOrThrow("mode")));
        rows.close();
        assertEquals(context.getString(R.string.running_mode_notification_desc_stop), description(view(notification())));
    }

    private Notification notification() {
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1);
    }

    private View view(Notification notification) {
        return notification.contentView.apply(context, new FrameLayout(context));
    }

    private static String description(View view) {
        return ((TextView) view.findViewById(R.id.txtRunningModeDescription)).getText().toString();
    }
}
