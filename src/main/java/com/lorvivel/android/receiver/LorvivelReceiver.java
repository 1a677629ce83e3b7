/*
 * Routes SDK and companion-app broadcasts to the matching SDK call. Two updates run before the
 * data-collection gate: storing tokens, and syncing the registration id. Each runs only when the
 * authorized-app extra names this package. After the gate, a single if/else chain keyed on the
 * action runs at most one branch per broadcast. Any exception from a branch is caught and logged,
 * so a failing action never leaves onReceive. The post-authentication branch arms a one-minute
 * alarm aimed back at this receiver, and its follow-up action later starts the sync.
 */
package com.lorvivel.android.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.internal.CommandBuilder;
import com.lorvivel.internal.LorvivelUtils;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.GcmRegistrationStore;
import com.lorvivel.internal.SdkController;
import com.lorvivel.internal.PreferenceStore;

/**
 * Router for incoming broadcast events that are transmitted by the SDK or by other SDK consumers.
 * 1. Broadcast messages that are sent between SDK services (e.g. sync data, update state etc.)
 * 2. Broadcast messages received from the companion app (e.g. authentication complete, user logged out etc.)
 */

public class LorvivelReceiver extends BroadcastReceiver {

    /**
     * The later calls to equals on getAction() depend on the early return for a null intent or
     * action. Every branch runs on the broadcast's calling thread.
     */
    @RequiresApi(18)
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        try {
            // Token storage sits above the data-collection gate, so it happens even when
            // collection is off. Both extras are stored as given, which is null when an extra is
            // missing.
            if (intent.getAction().equals("com.lorvivel.android.ACTION_AUTHENTICATION_COMPLETE_BY_LORVIVEL_APP")
                    && context.getPackageName().equals(intent.getStringExtra("com.lorvivel.android.AUTHORIZED_APP"))) {
                PreferenceStore.getInstance(context).setUserAuthToken(intent.getStringExtra("com.lorvivel.android.EXTRA_TOKEN"));
                PreferenceStore.getInstance(context).setAccessToken(intent.getStringExtra("com.lorvivel.android.EXTRA_SDK_TOKEN"));
            }

            // The registration id is pushed only when three things hold: the action matches, this
            // package is the authorized app, and a user is logged in.
            if (intent.getAction().equals("com.lorvivel.android.ACTION_GCM_REGISTRATION_ID_UPDATED")
                    && context.getPackageName().equals(intent.getStringExtra("com.lorvivel.android.AUTHORIZED_APP"))
                    && PreferenceStore.getInstance(context).isLoggedIn()) {
                GcmRegistrationStore.syncRegistrationId(context.getApplicationContext(), intent.getStringExtra("com.lorvivel.android.EXTRA_REGISTRATION_ID"));
            }

            // Returning here skips every branch below when collection is disabled, including the
            // notification actions and the alarm scheduling.
            if (!DataCollectionUtils.isDataCollectionEnabled(context)) {
                return;
            }

            String action = intent.getAction();
            // The companion-app action is matched case-sensitively and needs no app check, so it
            // reaches this branch as well as the token branch above. The plain completion action
            // is matched ignoring case and counts only when isLorvivelApp is true.
            if (action.equals("com.lorvivel.android.ACTION_AUTHENTICATION_COMPLETE_BY_LORVIVEL_APP")
                    || (action.equalsIgnoreCase("com.lorvivel.android.ACTION_AUTHENTICATION_COMPLETE")
                        && LorvivelUtils.isLorvivelApp(context))) {
                SdkController.getInstance().resetState(context.getApplicationContext(), intent.getStringExtra("com.lorvivel.android.EXTRA_APP_ID"));

                if (PreferenceStore.getInstance(context.getApplicationContext()).shouldSendBackgroundLogForce()) {
                    // The boolean setting becomes the string "true" or "false" through
                    // concatenation with an empty string, and is logged with the onChange source.
                    ContentValues contentValues = CommandBuilder.buildStateValues("canUseCustomPedometer", PreferenceStore.getInstance(context).shouldUseCustomPedometer() + "", Consts.Source.onChange.name());
                    DataCollectionUtils.logDeviceStateValues(context.getApplicationContext(), contentValues);
                }

            } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_USER_LOGGED_OUT")) {
                // The coordinator starts only when the logout names another package or no package
                // at all: equals with a null extra returns false, and the negation makes that
                // true.
                if (!context.getPackageName().equals(intent.getStringExtra("com.lorvivel.android.AUTHORIZED_APP"))) {
                        DataCollectionUtils.startCoordinator(context);
                }

            } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_DATA_COLLECTION_ACTIVATION_NEEDED")) {
                SdkController.getInstance().refreshCollectors(context);

            } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_DATA_SYNC_REQUIRED")) {
                DataCollectionUtils.syncWithServerIfNecessary(context, true, LorvivelUtils.getSyncSource(intent), null);

            } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_CALL_PERSON_FROM_NOTIFICATION_ACTION")) {
                // A missing notification id falls back to -1, and that value is still passed to
                // cancel.
                int notificationId = intent.getIntExtra("com.lorvivel.android.EXTRA_NOTIFICATION_ID", -1);
                NotificationManagerCompat.from(context).cancel(notificationId);
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(intent.getData());
                // Starting an activity from a receiver's non-activity context requires
                // FLAG_ACTIVITY_NEW_TASK. The broadcast's data URI is handed to the dialer
                // unchanged.
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(callIntent);
            } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_MESSAGE_PERSON_FROM_NOTIFICATION_ACTION")) {
                int notificationId = intent.getIntExtra("com.lorvivel.android.EXTRA_NOTIFICATION_ID", -1);
                NotificationManagerCompat.from(context).cancel(notificationId);
                Intent messageIntent = new Intent(Intent.ACTION_SENDTO);
                messageIntent.setData(intent.getData());
                // Same pattern as the call action, using ACTION_SENDTO with the broadcast's data
                // URI.
                messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(messageIntent);
            } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_NETWORK_IS_ACTIVE")) {
               //respond to the active network going online.
                SdkController.getInstance().verifyState(context);
            } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_CREATE_NODE_ON_NOTIFICATION_RECEIVED")) {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    // Opens this app's launcher activity, with every extra of the broadcast copied
                    // onto the launch intent.
                    Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
                    launchIntent.putExtras(intent);
                    context.startActivity(launchIntent);
                }
            } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_REMOVE_NOTIFICATION_WAITING")
                    || action.equalsIgnoreCase("com.lorvivel.android.ACTION_REMOVE_NOTIFICATION_REQUEST")
                    || action.equalsIgnoreCase("com.lorvivel.android.ACTION_UPDATE_CARD_ON_NEW_NOTIFICATION")) {
                if (context.getPackageManager() != null) {
                    // The new intent has the same action and copied extras but no component, so
                    // any receiver registered for that action gets it.
                    Intent broadcastIntent = new Intent(action);
                    broadcastIntent.putExtras(intent);
                    //re-broadcast the notification action with its extras.
                    context.sendBroadcast(broadcastIntent);
            }
            } else if (action.equalsIgnoreCase("com.lorvivel.android.SDK_AUTHENTICATE_SUCCESSFUL")) {
                Intent newIntent = new Intent("com.lorvivel.android.ACTION_SYNC_RAW_DATA_POST_AUTHENTICATION");
                // The explicit component makes the follow-up action come back to this receiver.
                newIntent.setComponent(new ComponentName(context, LorvivelReceiver.class));
                // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every
                // success broadcast. A later set therefore replaces a pending alarm instead of
                // adding one, and cancel removes it.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                if (DataCollectionUtils.isDataCollectionEnabled(context)) {
                    // RTC_WAKEUP at now plus 60000 ms fires one minute later by wall clock, waking
                    // the device if needed.
                    am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000L, pendingIntent);
                } else {
                    am.cancel(pendingIntent);
                }

                if (PreferenceStore.getInstance(context).isLorvivelForeground()) {
                    LorvivelUtils.setForegroundService(true, context);
                }
            } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_SYNC_RAW_DATA_POST_AUTHENTICATION")) {
                // Runs when the alarm fires: a sync with the flag set to true and source
                // Authentication.
                DataCollectionUtils.syncWithServerIfNecessary(context, true, SyncSource.Authentication, null);
            }
        } catch (Exception exception) {
            // The broadcast is dropped after the exception is logged under category RECEIVER.
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.RECEIVER, "LorvivelReceiver",
                    "onReceive()", exception);
        }
    }
}
