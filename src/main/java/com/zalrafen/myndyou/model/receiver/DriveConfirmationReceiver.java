/*
 * Handles the yes or no answer to a drive confirmation by clearing the app's notifications,
 * logging the answer, and recording status 1 or 0 for the named activity file. If that file still
 * exists locally, the status is saved to Realm as a StatusFiles row and left there. Otherwise the
 * stored row is detached and sent to the server through NetworkManager, and a successful reply
 * deletes that file's row. onReceive sets the NetworkManager and preferences fields on each
 * broadcast, before updateStatus reads them.
 */
package com.zalrafen.myndyou.model.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.zalrafen.myndyou.helper.EventsManager;
import com.zalrafen.myndyou.manager.MyndYouPreferences;
import com.zalrafen.myndyou.model.models.StatusFiles;
import com.zalrafen.myndyou.model.network.NetworkManager;
import com.zalrafen.myndyou.util.FileUtils;

import io.realm.Realm;

import rx.Subscriber;

public class DriveConfirmationReceiver extends BroadcastReceiver {

    /**
     * Each action is the canonical class name plus _YES or _NO, and onReceive compares the intent
     * action to these with exact equals.
     */
    public static final String ACTION_YES = DriveConfirmationReceiver.class.getCanonicalName() + "_YES";
    public static final String ACTION_NO = DriveConfirmationReceiver.class.getCanonicalName() + "_NO";
    public static final String REQUEST_GENERATED_CODE_DRIVER_CONFIRMATION = "request_generated_code_driver_confirmation";
    /**
     * Extra key for the activity file name that the answer refers to; updateStatus uses that name
     * as the StatusFiles lookup key.
     */
    public static final String LAST_ACTIVITY = "last_activity";
    protected NetworkManager mNetworkManager;
    private MyndYouPreferences mPrefs;


    @Override
    public void onReceive(final Context context, Intent intent) {
        // Both fields are assigned here on every broadcast, so updateStatus and its network
        // callback always see values set for this call.
        mNetworkManager = NetworkManager.getInstance(context);
        mPrefs = MyndYouPreferences.getInstance(context);
        String action = intent.getAction();
        // cancelAll dismisses every notification the app has posted, not only the confirmation,
        // and it runs even when the action is null or unrecognised.
        NotificationManagerCompat.from(context).cancelAll();
        // With a null action nothing further happens, and an action other than YES or NO is also
        // dropped silently.
        if (action != null) {
            intent.getIntExtra(REQUEST_GENERATED_CODE_DRIVER_CONFIRMATION, 0);
            String lastActivity = intent.getStringExtra(LAST_ACTIVITY);
            if (action.equals(ACTION_YES)) {
                EventsManager.getInstance().fireEvent("User confirmed drive for file: " + lastActivity , 1 , context);
                updateStatus(1, lastActivity, context);
            } else if (action.equals(ACTION_NO)) {
                EventsManager.getInstance().fireEvent("User didn't confirmed drive for file: " + lastActivity , 1 , context);
                updateStatus(0, lastActivity, context);
            }
        }
    }

    /**
     * Example: status 1 for a file still on disk is stored locally and nothing is sent; if the
     * file is gone but has a stored row, that row is copied out and sent with status 1.
     */
    private void updateStatus(int status, final String fileName, final Context context) {
        StatusFiles statusFiles;
        try (Realm defaultInstance = Realm.getDefaultInstance()) {
            // The lookup runs before the exists check, but its result matters only on the upload
            // path below.
            statusFiles = defaultInstance.where(StatusFiles.class).equalTo("fileName", fileName).findFirst();
            if (FileUtils.exists(fileName)) {
                // The file is still pending upload, so keep its status until the upload happens
                defaultInstance.executeTransaction(realm ->
                        realm.copyToRealmOrUpdate(new StatusFiles(fileName , status)));
                EventsManager.getInstance().fireEvent("File:  " + fileName + "  not yet uploaded, is status:" + status
                        + " will be update when the file will be upload", 3 , context);
                return;
            }

            if (statusFiles != null) {
                // copyFromRealm detaches the object, so it stays readable after the try block
                // closes this Realm and the network call uses it.
                statusFiles = defaultInstance.copyFromRealm(statusFiles);
            }
            // Without a stored row there is nothing to send; the logged event lists every stored
            // file name, each prefixed by " , ", next to the missing name.
            if (statusFiles == null) {
                StringBuilder sb = new StringBuilder();
                for (StatusFiles files : defaultInstance.where(StatusFiles.class).findAll()) {
                    sb.append(" , ").append(files.getFileName());
                }
                EventsManager.getInstance().fireEvent("File not found:  " + fileName + " file status is:" + status
                        + " Can't find file in db all files: " + sb.toString() , 4 , context);
                return;
            }
        }

        // Runs after the Realm is closed, passing the user id from preferences, the detached row
        // and the new status.
        mNetworkManager.updateActivityFileStatus(mPrefs.getUserId(), statusFiles, status)
                .onBackpressureBuffer()
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                    }

                    // A failure only logs the message, so the file's row stays stored in Realm.
                    @Override
                    public void onError(Throwable e) {
                        EventsManager.getInstance().fireEvent("Update status file on server was failed. " +
                                "failure  reason :  " + e.getMessage() , 5, context );
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        EventsManager.getInstance().fireEvent("Update status drive  file " + fileName + " Success. " +
                                " file status is: " + status , 1, context );
                        // Success clears only this file's stored status, leaving statuses queued
                        // for other files.
                        deleteFileStatus(fileName);
                    }
                });
    }

    /**
     * Opens its own Realm because it runs from the network callback after updateStatus has closed
     * its instance, and it deletes every row whose fileName matches.
     */
    private void deleteFileStatus(String fileName) {
        try (Realm defaultInstance = Realm.getDefaultInstance()) {
            defaultInstance.executeTransaction(realm ->
                    realm.where(StatusFiles.class).equalTo("fileName", fileName).findAll().deleteAllFromRealm());
        }
    }

    private void deleteFileStatusTable(Context context) {
        try (Realm defaultInstance = Realm.getDefaultInstance()) {
            defaultInstance.executeTransaction(realm -> {
                realm.delete(StatusFiles.class);
                EventsManager.getInstance().fireEvent("Clear all pending files status " , 1 , context);
            });
        }
    }

}
