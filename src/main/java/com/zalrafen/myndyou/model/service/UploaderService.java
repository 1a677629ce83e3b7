/*
 * Uploads recorded files from the external "MyndYou" folder as a started foreground service.
 * onStartCommand checks the upload network rule, then startUpload builds an RxJava chain over the
 * folder's files: it deletes stale files, turns each one into a MyndYouFile record through Realm,
 * zips it, and uploads the files one after another. The subscriber from uploadFilesSubscription
 * deletes uploaded files, records analytics ids for "D-" files, and stops the service. The
 * isUploading flag and the mPendingUploads name list are shared between startUpload and the
 * chain's callbacks.
 */
package com.zalrafen.myndyou.model.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.helper.EventsManager;
import com.zalrafen.myndyou.helper.Logger;
import com.zalrafen.myndyou.helper.MyndYouLogException;
import com.zalrafen.myndyou.manager.MyndYouPreferences;
import com.zalrafen.myndyou.model.models.MyndYouFile;
import com.zalrafen.myndyou.model.models.StatusFiles;
import com.zalrafen.myndyou.model.network.NetworkManager;
import com.zalrafen.myndyou.model.network.response.UploadResponse;
import com.zalrafen.myndyou.util.FileUtils;
import com.zalrafen.myndyou.util.NotificationsUtils;
import com.zalrafen.myndyou.util.Utils;

import io.realm.DynamicRealmObject;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class UploaderService extends Service {
    private static final String TAG = "UploaderService";
    private MyndYouPreferences mPrefs;
    protected NetworkManager mNetworkManager;
    private Scheduler mUploadScheduler;
    /**
     * Set true when the first file enters the chain, and reset by the subscriber on completion or
     * error; startUpload refuses to build a second chain while it is true.
     */
    boolean isUploading = false;
    /**
     * Names of files handed to the network layer and not yet confirmed; recreated on each
     * startUpload, so it only covers the current chain.
     */
    private ArrayList<String> mPendingUploads;

    public UploaderService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before onStartCommand, which reads mPrefs and mNetworkManager.
        init();
        // Id 1338 identifies the ongoing foreground notification that keeps the service alive
        // while uploads run.
        startForeground(1338,
                NotificationsUtils.INSTANCE.buildForegroundNotification(
                        getString(R.string.activity_recognition),
                        getString(R.string.app_name),
                        this,
                        "Silent Notifications",
                        "Silent Notifications"));
    }


    private void init() {
        mPrefs = MyndYouPreferences.getInstance(getApplicationContext());
        mNetworkManager = NetworkManager.getInstance(getApplicationContext());
        mUploadScheduler = Schedulers.computation();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        if (canUpload()) {
            Log.d(TAG, "canUpload");
            // NetworkStateService is only needed while waiting for a usable network, so it is
            // stopped once uploading can begin.
            if (Utils.isServiceRunning(NetworkStateService.class, getApplicationContext())) {
                stopService(new Intent(getApplicationContext(), NetworkStateService.class));
            }
            startUpload();
        } else {
            EventsManager.getInstance().fireEvent("Can't upload - wifi not available", 4, getBaseContext());
            // When the network rule is not met, NetworkStateService is started and this service
            // stops itself.
            Utils.startServiceIfNeed(NetworkStateService.class, getApplicationContext());
            stopSelf();
        }
        // START_STICKY asks the system to recreate the service if it is killed, which re-runs
        // these checks.
        return START_STICKY;
    }

    private boolean canUpload() {
        // An upload restriction of 1 allows any network; every other value requires Wi-Fi.
        return mPrefs.getUploadRestriction() != 1 ? Utils.isOnWifi(this) : true;
    }

    private void startUpload() {
        Log.i(TAG, "start Upload: ");
        final File path = new File(Environment.getExternalStorageDirectory() + "//" + "MyndYou");
        // Nothing to upload, so the service stops at once instead of staying in the foreground.
        if (FileUtils.isDirectoryEmpty(path)) {
            Logger.crashlytics(new MyndYouLogException("Uploader: no files, stopping"));
            stopSelf();
            return;
        }
        mPendingUploads = new ArrayList<>();
        final ArrayList<File> listFiles = FileUtils.getListFiles(path, false);
        // Also skipped while a recording is in progress, so files are left alone as long as
        // getRecording() is set.
        if (!isUploading && !mPrefs.getRecording()) {
            Log.d(TAG, "isnt upload isnt recording");
            EventsManager.getInstance().fireEvent("Start uploading...", 3, getBaseContext());
            // The chain converts each file, fills in its status, zips it, drops nulls, waits 15 s
            // and then uploads the files one after the other.
            Observable.from(listFiles)
                    .map(file -> {
                        // Runs on mUploadScheduler because subscribeOn moves the whole chain
                        // there.
                        isUploading = true;
                        return file;
                    })
                    .subscribeOn(mUploadScheduler)
                    .observeOn(mUploadScheduler)
                    .filter(file -> {
                        // Files older than two days are deleted instead of uploaded
                        long diff = new Date().getTime() - file.lastModified();
                        // toDays truncates, so a file modified 47 hours ago counts as 1 day and is
                        // kept, while one modified 48 hours ago counts as 2 and is deleted.
                        if (TimeUnit.MILLISECONDS.toDays(diff) >= 2L) {
                            FileUtils.delete(file);
                            return false;
                        }
                        return true;

                    })
                    .map(this::convertFileToMyndYouFile)
                    .map(this::updateStatus)
                    .compose(zip())
                    .filter(file -> file != null)
                    .delay(15L, TimeUnit.SECONDS)
                    .concatMap(this::getUploadSingle)
                    .onBackpressureBuffer()
                    .subscribe(uploadFilesSubscription());
        } else {
            // The count comes from Context.fileList(), the app's private files directory, not from
            // mPendingUploads.
            EventsManager.getInstance().fireEvent("Can't upload. this file should wait " +
                    "for the next uploading task. pending files size: " + fileList().length, 3, getBaseContext());
        }
    }

    private MyndYouFile updateStatus(MyndYouFile file) {
        Log.d(TAG, "updateStatus");
        // Only "D-" files carry a confirmation status; other files and null pass through
        // unchanged.
        if (file != null && file.realmGet$name().startsWith("D-")) {
            try (Realm realm = Realm.getDefaultInstance()) {
                StatusFiles statusFiles = realm.where(StatusFiles.class).equalTo("fileName", file.realmGet$name()).findFirst();
                if (statusFiles != null) {
                    // copyFromRealm detaches the stored row, so its status can be read and copied
                    // even as the Realm is being closed.
                    file.realmSet$confirmed(realm.copyFromRealm(statusFiles).getStatus());
                }
            }
            EventsManager.getInstance().fireEvent("File " + file.realmGet$name() +
                    " status is: " + file.realmGet$confirmed(), 1, getBaseContext());
            return file;
        } else {
            return file;
        }

    }


    public Subscriber<UploadResponse> uploadFilesSubscription() {
        return new Subscriber<UploadResponse>() {
            @Override
            public void onCompleted() {
                Log.i(TAG, "startUpload onCompleted: " + isUploading);
                isUploading = false;
                // The service's job is one chain, so it stops once every file has been handled.
                stopSelf();
            }

            @Override
            public void onError(Throwable e) {
                isUploading = false;
                stopSelf();
                try {
                    if (e instanceof HttpException) {
                        // For HTTP failures the server's response headers are reported along with
                        // the message.
                        String headersInfo = ((HttpException) e).response().headers().toString();
                        EventsManager.getInstance().fireEvent("upload file error " + " headers detail: " + headersInfo, 6, getBaseContext());
                        EventsManager.getInstance().fireEvent("upload file error : " + e.getMessage(), 6, getBaseContext());

                    } else {
                        EventsManager.getInstance().fireEvent("upload file error " + "this is not httpException: " + e.getMessage(), 6, getBaseContext());

                    }

                } catch (Exception ee) {
                    // If building the detailed message throws, only the new exception's message is
                    // reported.
                    EventsManager.getInstance().fireEvent("upload file error " + "this is not httpException: " + ee.getMessage(), 6, getBaseContext());

                }

            }


            @Override
            public void onNext(UploadResponse uploadResponse) {
                EventsManager.getInstance().fireEvent("upload success", 3, getBaseContext());
                EventsManager.getInstance().fireEvent("Analytics id : " + uploadResponse.analyticsId + "  File name: " + uploadResponse.filesName.toString(), 3, getBaseContext());
                // An analytics id of 0 is treated as a server-side failure whose reason is in the
                // error field.
                if (uploadResponse.analyticsId == 0) {
                    EventsManager.getInstance().fireEvent(uploadResponse.error, 3, getBaseContext());
                }
                for (String fileName : uploadResponse.filesName) {
                    deleteUploadedFile(fileName);

                }
                // Only the first returned name is checked; when it is a "D-" file its analytics id
                // is stored so updateStatus can read the status later.
                if (uploadResponse.filesName.size() > 0 && uploadResponse.filesName.get(0).startsWith("D-")) {
                    insertStatusFile(uploadResponse.analyticsId, uploadResponse.filesName.get(0));
                }
            }
        };


    }

    /**
     * Returns the stored record for the file's name, or a new one typed by prefix. Any exception
     * returns null, which the filter after zip removes.
     */
    private MyndYouFile convertFileToMyndYouFile(File file) {
        Log.d(TAG, "convertFileToMyndYouFile");
        try {
            try (Realm realm = Realm.getDefaultInstance()) {
                Log.d("threadFromRealm", "threadFromRealm: " + Thread.currentThread().getName());
                String name = file.getName();
                MyndYouFile fileQuery = realm.where(MyndYouFile.class).equalTo("name", name).findFirst();
                if (fileQuery == null) {
                    MyndYouFile.FileType fileType;
                    // "D-" is tested before "P", so "D-12" is DRIVE, "P12" is PHONE and any other
                    // name, such as "W12", is WALK.
                    if (file.getName().startsWith("D-")) {
                        fileType = MyndYouFile.FileType.DRIVE;
                    } else if (file.getName().startsWith("P")) {
                        fileType = MyndYouFile.FileType.PHONE;
                    } else {
                        fileType = MyndYouFile.FileType.WALK;
                    }
                    fileQuery = new MyndYouFile(file.getName(), new Date(), fileType);
                }
                // A stored record is detached before the try block closes the Realm, so it stays
                // usable on later operators; a newly built record is already unmanaged and is
                // returned as is.
                return checkValidObjectForDetach(fileQuery) ? realm.copyFromRealm(fileQuery) : fileQuery;
            }
        } catch (Exception e) {
            Log.i(TAG, "convertFileToMyndYouFile: ");
            return null;
        }
    }


    /**
     * copyFromRealm needs a managed, valid, non-dynamic object; this guards that call.
     */
    private <E extends RealmModel> boolean checkValidObjectForDetach(E realmObj) {
        if (realmObj == null) {
            return false;
        }
        return RealmObject.isManaged(realmObj) && RealmObject.isValid(realmObj) && !(realmObj instanceof DynamicRealmObject);
    }

    private Observable<UploadResponse> getUploadSingle(MyndYouFile file) {
        // defer delays the work until concatMap subscribes, so each file is marked and sent only
        // after the previous upload has finished.
        return Observable.defer(() -> {
            if (!mPendingUploads.contains(file.realmGet$name())) {
                mPendingUploads.add(file.realmGet$name());
            }
            try (Realm realm = Realm.getDefaultInstance()) {
                // Saves the record and marks it UPLOADING before the network call is made.
                realm.executeTransaction(realm1 -> realm1.copyToRealmOrUpdate(file).setState(MyndYouFile.FileState.UPLOADING));
            }
            return mNetworkManager.uploadFile(file, mPrefs.getUserId());
        });
    }

    /**
     * Called once for each name the server reports as uploaded.
     */
    private void deleteUploadedFile(String fileName) {
        mPendingUploads.remove(fileName);
        try (Realm realm = Realm.getDefaultInstance()) {
            // The lookup and deletion happen inside a single transaction.
            realm.executeTransaction(r -> {
                MyndYouFile file = r.where(MyndYouFile.class).equalTo("name", fileName).findFirst();
                if (file != null) {
                    if (!file.isManaged()) {
                        r.copyToRealmOrUpdate(file);
                    }
                    EventsManager.getInstance().fireEvent("Prepare file: " + file.realmGet$name() + "for deletion", 3, this);
                    file.delete(this);
                }

            });
        } catch (Exception e) {
            // A failure here is only reported; it does not end the upload chain.
            EventsManager.getInstance().fireEvent("Couldn't remove files " + "Exception: " + e.getMessage(), 3, this);
        }
    }

    /**
     * Creates or updates the StatusFiles row for a file name, keyed by copyToRealmOrUpdate.
     */
    private void insertStatusFile(int analyticsId, String fileName) {

        try (Realm realm = Realm.getDefaultInstance()) {
            StatusFiles statusFilesQuery = realm.where(StatusFiles.class).equalTo("fileName", fileName).findFirst();
            StatusFiles statusFiles;
            if (statusFilesQuery == null) {
                statusFiles = new StatusFiles(analyticsId, fileName);
            } else {
                // The stored row is detached so setAnalyticId can change it outside a transaction
                // before it is written back.
                statusFiles = realm.copyFromRealm(statusFilesQuery);
                statusFiles.setAnalyticId(analyticsId);
            }
            realm.executeTransaction(r -> {
                StatusFiles statusFiles1 = r.copyToRealmOrUpdate(statusFiles);
            });
        }

    }

    /**
     * Passes every item through unchanged; the side effect creates a zip when the file has none or
     * the zip file no longer exists on disk.
     */
    private Observable.Transformer<MyndYouFile, MyndYouFile> zip() {
        Log.d(TAG, "zip");
        return myndYouFileObservable -> myndYouFileObservable
                .doOnNext(file -> {
                    Log.d(TAG, "onNext");
                    // Null items from a failed conversion reach this operator, so they are skipped
                    // here and dropped by the next filter.
                    if (file != null && (file.getZip() == null || !file.getZip().exists())) {
                        Log.d(TAG, "createZip");
                        FileUtils.createZipFile(file.getFile());
                    }

                });
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only works when it is started.
        return null;
    }
}
