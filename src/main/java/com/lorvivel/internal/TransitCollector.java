/*
 * Subscribes to activity transition updates from Google Play services and has them delivered as
 * broadcasts to TransAwarenessReceiver. start requests enter and exit transitions for vehicle,
 * walking, running, bicycle and still. stop removes the subscription using an equivalent
 * PendingIntent from createPendingIntent. A SystemMonitor is begun for data collection when the
 * object is built, and registration failures arrive later on the task's failure listener, which
 * logs them and reports them through onFailed.
 */
package com.lorvivel.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.data.collectors.receivers.TransAwarenessReceiver;
import com.lorvivel.core.monitoring.MonitorAction;
import com.lorvivel.core.monitoring.SystemMonitor;

import java.util.ArrayList;
import java.util.List;

public class TransitCollector extends SyncStateBase {

    public Context context;
    public SystemMonitor monitor;

    public TransitCollector(Context context) {
        this.context = context;
        // The monitor is begun once per instance, at construction, not each time start runs.
        monitor = new SystemMonitor();
        monitor.begin(MonitorAction.DATA_COLLECTION, SystemMonitor.ActionType.AWARENESS);
    }

    @Override
    public boolean start() {
        // Each activity gets both an enter and an exit transition, ten in total, so the receiver
        // learns both when an activity begins and when it ends.
        List<ActivityTransition> transitions = new ArrayList<>();
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.IN_VEHICLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build());
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.IN_VEHICLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build());
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.WALKING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build());
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.WALKING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build());
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.RUNNING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build());
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.RUNNING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build());
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.ON_BICYCLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build());
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.ON_BICYCLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build());
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.STILL)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build());
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.STILL)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build());

        ActivityTransitionRequest request = new ActivityTransitionRequest(transitions);

        // The client is looked up on each call; start and stop share only the PendingIntent, not
        // the client.
        ActivityRecognitionClient client = ActivityRecognition.getClient(context);
        // The request is asynchronous: this call only returns a task, and its outcome comes later.
        Task<Void> task = client.requestActivityTransitionUpdates(request, createPendingIntent());
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Logger.logException(context, Logger.Level.ERROR, Logger.Category.DATA, "TransitCollector", "start()", e);
                onFailed(2097153, e.getMessage());
            }
        });
        // true only means the request was issued; a failure is reported afterwards through
        // onFailed, after start has already returned.
        return true;
    }

    @Override
    public void stop() {
        // PendingIntent matching ignores extras and compares the target, action and request code,
        // so this rebuilt intent identifies the one registered in start.
        ActivityRecognition.getClient(context).removeActivityTransitionUpdates(createPendingIntent());
    }

    /**
     * The receiver, action and request code must stay the same between start and stop. Otherwise
     * stop would not match the registered intent.
     */
    public final PendingIntent createPendingIntent() {
        Intent intent = new Intent(context, TransAwarenessReceiver.class);
        intent.setAction("com.lorvivel.core.data.collectors.receivers.ACTION_TRANSIT");
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and replaces its extras
        // rather than creating a second one.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From API 31, when the app targets it, a PendingIntent must state FLAG_MUTABLE or
        // FLAG_IMMUTABLE, or creating it fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Transition results are filled into the intent by the recognition service.
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getBroadcast(context, 74103, intent, flags);
    }
}
