/*
 * Runs as a foreground Android service that records accelerometer, gyroscope, magnetometer and
 * fused GPS samples into Realm Record rows for one activity session at a time, then writes each
 * finished session to a CSV file and registers it. onStartCommand reads the command and activity
 * extras and routes them through StartByActivityType to startRecording or stop. Every stream
 * shares mCurrentReadingsStartDate, which both tags each Record and ends the stream once the
 * maximum recording time has passed. Stopping goes through stopRecordingsAndSave, which either
 * runs the RxJava save pipeline on the computation scheduler or deletes the session's rows when it
 * was too short. A saved session then leads to a confirmation notification (drives after a
 * two-minute debounce) or to an upload or network service starting; stream subscriptions gather in
 * mSubscriptions and are cleared by resetRecording and onDestroy.
 */
package com.zalrafen.myndyou.model.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.github.pwittchen.reactivesensors.library.ReactiveSensorEvent;
import com.github.pwittchen.reactivesensors.library.ReactiveSensorFilter;
import com.github.pwittchen.reactivesensors.library.ReactiveSensors;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.helper.EventsManager;
import com.zalrafen.myndyou.helper.Logger;
import com.zalrafen.myndyou.helper.MyndYouLogException;
import com.zalrafen.myndyou.helper.MyndYouRecordings;
import com.zalrafen.myndyou.helper.MyndYouWriter;
import com.zalrafen.myndyou.manager.MyndYouPreferences;
import com.zalrafen.myndyou.model.models.MyndYouFile;
import com.zalrafen.myndyou.model.models.Record;
import com.zalrafen.myndyou.model.models.SaveInfo;
import com.zalrafen.myndyou.model.receiver.DriveConfirmationReceiver;
import com.zalrafen.myndyou.util.DetectedActivityUtils;
import com.zalrafen.myndyou.util.MyndYouActivity;
import com.zalrafen.myndyou.util.NotificationsUtils;
import com.zalrafen.myndyou.util.Utils;
import com.permissioneverywhere.PermissionEverywhere;
import com.permissioneverywhere.PermissionRequest;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.grandcentrix.tray.core.ItemNotFoundException;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Emitter;
import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class RecordingService extends Service {

    /**
     * Sentinel for "no activity": the default for the LAST_DETECTED_ACTIVITY extra and the value
     * the type mappers return for codes they don't know.
     */
    public static final int NO_ACTIVITY = -1;

    /**
     * Keys of the intent extras read by onStartCommand and StartByActivityType.
     */
    public static final String LAST_DETECTED_ACTIVITY = "last_detected_activity";
    public static final String SERVICE_FUNCTION = "service_function";
    public static final String ACTIVITY_TYPE = "activity_type";
    public static final String PHONE_CALL_UUID = "phone_call_uuid";
    public static final String MAX_RECORDING_TIME = "max_recording_time";
    public static final String TO_CONTINUE_THE_SAME_FILE = "to_continue_the_same_file";
    public static final int NOTIFY_ID_DRIVER_CONFIRMATION = 999;
    /**
     * Fixed id for the GPS-off notification, so posting it again replaces the earlier one.
     */
    private static final int NOTIFY_ID_LOCATION_SETTINGS = 998;
    private static final int REQ_CODE_ASK_LOCATION_PERMISSION = 987;

    /**
     * Shared by startForeground and updateNotification, so each icon update replaces the
     * foreground notification instead of adding a second one.
     */
    private static final int FOREGROUND_ID = 1338;
    static final String TAG = "RecordingService";
    /**
     * DetectedActivity.STILL is not one of the ActivityType codes, so getSilhouette maps it to the
     * general icon when recording stops.
     */
    private static final int DEFAULT_ACTIVITY = DetectedActivity.STILL;
    /**
     * Latest non-null start intent; StartByActivityType reads its extras, so it must be assigned
     * before that call.
     */
    private Intent mCurrentIntent;
    /**
     * Holds every sensor and GPS stream; clear() unsubscribes them while leaving the composite
     * usable for the next session.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();
    private CompositeSubscription mSensorsSubscriptions;
    MyndYouPreferences mPrefs;
    private Scheduler mScheduler;
    /**
     * DetectedActivity code taken from the intent; it is stamped on every Record, gates GPS writes
     * through isActivityRelevant and picks the notification title.
     */
    int mLastDetectedActivity = NO_ACTIVITY;
    /**
     * ActivityType code of the command before the current one; stopRecordingsAndSave chooses its
     * save branch from it, not from mCurrentActivityType.
     */
    private int mPreviousDetectedActivity = -1;
    private boolean mIsRecording = false;
    /**
     * Start of the current session: createFileName resets it, each stream's takeWhile measures
     * elapsed time from it, and save copies it as the key for the session's records.
     */
    private Date mCurrentReadingsStartDate = new Date();
    private String mCurrentFileName;
    private MyndYouWriter mMyndYouWriter;
    /**
     * ActivityType code (101 to 103) from the latest intent, or 0 when the extra is missing.
     */
    private int mCurrentActivityType;
    private int mCurrentFunctionToPreform;
    /**
     * Session length limit in milliseconds; an unmapped activity type leaves the previous value in
     * place.
     */
    private long mMaxRecordingTime;
    /**
     * Realm instances opened by the GPS writers and by confirmActivity are appended here.
     */
    List<Realm> mRealmInstance = new ArrayList<>();
    private Subscription mGpsSubscription;
    private Subscription mGpsSubscriptionNew;
    /**
     * Carries file names of saved drives from confirmActivity to the debounced subscriber set up
     * in subscribeNotificationManager.
     */
    private PublishSubject<String> notificationManager;
    /**
     * Both set by recordLocation and read by clearFusedLocation to remove location updates.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        mPrefs = MyndYouPreferences.getInstance(getApplicationContext());
        this.mScheduler = Schedulers.io();
        // Zeroes the persisted confidence and last recorded activity, so values left by an earlier
        // service instance are not carried into this one.
        mPrefs.setCurrentActivityConfidence(0);
        mPrefs.setLastRecordedActivity(NO_ACTIVITY);
        mMyndYouWriter = new MyndYouWriter();
        notificationManager = PublishSubject.create();
        // Subscribed at creation, before any save can push a drive file name onto the subject.
        subscribeNotificationManager();
        Notification notification = NotificationsUtils.INSTANCE.buildForegroundNotification(
                getString(R.string.activity_recognition),
                getString(R.string.app_name), this,
                "Silent Notifications",
                "Silent Notifications");
        // Puts the service in the foreground right away; onStartCommand posts the same
        // notification again on each command.
        startForeground(FOREGROUND_ID, notification);
    }

    /**
     * Logs each non-null extra as key, value and value class; null values and intents without
     * extras log nothing.
     */
    public void debugIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    Log.d(TAG, String.format("%s %s (%s)", key,
                            value.toString(), value.getClass().getName()));
                }
            }
        }
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Notification notification = NotificationsUtils.INSTANCE.buildForegroundNotification(
                getString(R.string.activity_recognition),
                getString(R.string.app_name), this,
                "Silent Notifications",
                "Silent Notifications");
        startForeground(FOREGROUND_ID, notification);
        // A null intent does nothing beyond refreshing the foreground notification.
        if (intent != null) {
            debugIntent(intent);
            mCurrentIntent = intent;
            mLastDetectedActivity = mCurrentIntent.getIntExtra(LAST_DETECTED_ACTIVITY, NO_ACTIVITY);
            // The old type must be copied before it is overwritten: after a walk start (101)
            // followed by a drive start (102), previous becomes 101 and current 102, so the walk
            // is saved under its own type.
            mPreviousDetectedActivity = mCurrentActivityType;
            mCurrentActivityType = mCurrentIntent.getIntExtra(ACTIVITY_TYPE, 0);
            // A missing SERVICE_FUNCTION extra is treated as stop-and-save.
            mCurrentFunctionToPreform =
                    mCurrentIntent.getIntExtra(SERVICE_FUNCTION, RecordsServiceFunction.STOP_RECORDING_AND_SAVE);
            Log.i(TAG, "mPreviousDetectedActivity: " + mPreviousDetectedActivity);
            StartByActivityType(mCurrentActivityType, mCurrentFunctionToPreform);
        }
        // START_NOT_STICKY: if the system kills the service, it is not recreated unless new start
        // intents are pending.
        return Service.START_NOT_STICKY;
    }

    /**
     * Converts the configured minutes to milliseconds, e.g. 30 minutes gives 30 × 60 × 1000 =
     * 1,800,000 ms; the 60L makes the product a long. Types without a case keep the earlier
     * mMaxRecordingTime, which is 0 until a known type has been seen.
     */
    private long setMaxRecordingTimeByActivity(int type) {
        switch (type) {
            case ActivityType.Driving:
                mMaxRecordingTime = mPrefs.getMaxDriveRecordingTimeMinutes() * 60L * 1000;
                break;
            case ActivityType.Walking:
                mMaxRecordingTime = mPrefs.getMaxWalkRecordingTimeMinutes() * 60L * 1000;
                break;
            case ActivityType.PhoneCall:
                mMaxRecordingTime = mPrefs.getMaxPhoneCallRecordingTimeMinutes() * 60L * 1000;
                break;
        }
        return mMaxRecordingTime;
    }

    /**
     * Turns an ActivityType code into the DetectedActivity code that recordActivity switches on;
     * PhoneCall stays 103, which recordActivity matches through ActivityType.PhoneCall, and
     * unknown codes give NO_ACTIVITY, for which no stream starts.
     */
    private int getActivityType(int i) {
        switch (i) {
            case ActivityType.PhoneCall:
                return ActivityType.PhoneCall;
            case ActivityType.Walking:
            case ActivityType.Driving:
                return getDetectActivityByActivityType(i);
        }
        return NO_ACTIVITY;
    }

    /**
     * Label used only in event messages; unknown codes give an empty string.
     */
    private String getActivityTypeName(int i) {
        switch (i) {
            case ActivityType.Walking:
                return "Walking";
            case ActivityType.Driving:
                return "Driving";
            case ActivityType.PhoneCall:
                return "PhoneCall";
        }
        return "";
    }

    /**
     * Gathers the continuation flag, the phone-call uuid and the time limit, then dispatches on
     * the function code; an unknown function code does nothing.
     */
    private void StartByActivityType(int mCurrentActivityType, int mCurrentFunctionToPreform) {
        boolean toContinue = mCurrentIntent.getBooleanExtra(TO_CONTINUE_THE_SAME_FILE, false);
        String uuid = mCurrentIntent.getStringExtra(PHONE_CALL_UUID);
        // A missing uuid becomes an empty string, so save and MyndYouFile always get a non-null
        // value.
        if (uuid == null) {
            uuid = "";
        }
        long maxRecordingTime = setMaxRecordingTimeByActivity(mCurrentActivityType);

        int activityType = getActivityType(mCurrentActivityType);
        switch (mCurrentFunctionToPreform) {
            case RecordsServiceFunction.START_RECORDING:
                startRecording(mCurrentActivityType, activityType, toContinue, maxRecordingTime, uuid);
                break;
            // STOP_RECORDING only fires an event; streams keep running and nothing is saved.
            case RecordsServiceFunction.STOP_RECORDING:
                EventsManager.getInstance().fireEvent("Stop recording " + getActivityTypeName(mCurrentActivityType),
                        3, getBaseContext());
                break;
            case RecordsServiceFunction.STOP_RECORDING_AND_SAVE:
                stop(uuid, mCurrentActivityType);
                break;
        }
    }

    /**
     * When the persisted recording flag is still set, the earlier session is closed first:
     * resetRecording stops its streams so no more rows are written, then stopImmediately saves it
     * under mPreviousDetectedActivity. Both happen before recordActivity makes a new file name, so
     * save still copies the old start date and name.
     */
    private void startRecording(int mCurrentActivityType, int activityType, boolean toContinue, long maxRecordingTime, String uuid) {
        EventsManager.getInstance().fireEvent("Insert function: startRecording", 3,
                getBaseContext());
        if (mPrefs.getRecording()) {
            EventsManager.getInstance().fireEvent("resetRecording", 3,
                    getBaseContext());
            resetRecording();
            stopImmediately(uuid, mPreviousDetectedActivity);
        }
        EventsManager.getInstance().fireEvent("Start recording " + getActivityTypeName(mCurrentActivityType),
                3, getBaseContext());
        updateNotification(mCurrentActivityType);
        // recording sensors
        recordActivity(activityType, toContinue, maxRecordingTime);
    }

    /**
     * Same as stop but without a trailing resetRecording, since startRecording has already reset
     * before calling it.
     */
    private void stopImmediately(String uuid, int mPreviousDetectedActivity) {
        Log.d("UploaderService", "stopImmediately");
        updateNotification(DEFAULT_ACTIVITY);
        EventsManager.getInstance().fireEvent("Stop recording " + getActivityTypeName(mPreviousDetectedActivity),
                3, getBaseContext());
        stopRecordingsAndSave(uuid);
    }

    /**
     * previousdetectedActivity only names the event; the save branch comes from the
     * mPreviousDetectedActivity field. Saving runs before the reset because save copies the
     * session's start date and file name on this thread.
     */
    private void stop(final String uuid, final int previousdetectedActivity) {
        Log.d("UploaderService", "stop");
        updateNotification(DEFAULT_ACTIVITY);
        EventsManager.getInstance().fireEvent("Stop recording " + getActivityTypeName(previousdetectedActivity),
                3, getBaseContext());
        stopRecordingsAndSave(uuid);
        resetRecording();
    }

    /**
     * Clears the persisted sensor flags and recording state, then unsubscribes every stream. The
     * GPS stream also calls this when it completes, so reaching the GPS time limit stops the
     * sensor streams as well.
     */
    final void resetRecording() {
        resetSensors();
        resetRecordingVars();
        clearSubscriptions();
    }

    private void resetRecordingVars() {
        mIsRecording = false;
        mPrefs.setIsRecording(mIsRecording);
        mPrefs.setCurrentActivityConfidence(0);
    }

    /**
     * These flags are set back to true by recordSensor and by the GPS writer when a stream
     * actually starts or writes.
     */
    private void resetSensors() {
        mPrefs.setGyroOn(false);
        mPrefs.setAccOn(false);
        mPrefs.setGPSOn(false);
        mPrefs.setMagnetOn(false);
    }

    /**
     * Nothing to remove if recordLocation never ran in this instance.
     */
    private void clearFusedLocation() {
        if (mFusedLocationClient != null && mLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }

    private void clearSubscriptions() {
        // The location emitter registers no cancellation, so unsubscribing alone would leave fused
        // location updates requested; the callback is removed explicitly first.
        clearFusedLocation();
        mSubscriptions.clear();
    }

    /**
     * Starts a new session: the start date is renewed and saved in preferences under the new file
     * name, which lets getFileDate find it again for each Record.
     */
    private void createFileName(String prefix) {
        mCurrentReadingsStartDate = new Date();
        String formatedDate = Utils.formatDate(mCurrentReadingsStartDate);
        mCurrentFileName = prefix + formatedDate + ".csv";
        mPrefs.saveFileDate(mCurrentReadingsStartDate, mCurrentFileName);
    }

    /**
     * Loads every Record whose startDate equals the session start, sorted by time, and hands them
     * to the writer; the result code (mapped to status names in save) is returned inside the try
     * because the live results are only usable while the Realm is open.
     */
    private int writeFile(Date startDate, String fileName) {
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<Record> results = realm.where(Record.class)
                    .equalTo("startDate", startDate)
                    .findAllSorted("time");
            return mMyndYouWriter.writeFile(fileName, results);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns the date stored for the current file name, falling back to mCurrentReadingsStartDate
     * when preferences have no entry. writeFile matches rows by exact startDate equality, so this
     * value must match the date save passes.
     */
    final Date getFileDate() {
        Date fileDate;
        try {
            fileDate = mPrefs.getFileDate(mCurrentFileName);
        } catch (ItemNotFoundException e) {
            e.printStackTrace();
            fileDate = mCurrentReadingsStartDate;
        }
        return fileDate;
    }

    /**
     * Maps the detected activity to its default MyndYouActivity configuration, whose flags decide
     * which streams start. Codes without a case leave activity null: the recording flag is still
     * set, but no stream or file name is created.
     */
    private void recordActivity(int detectedActivity, boolean toContinue, long maxRecordingTime) {
        mIsRecording = true;
        mPrefs.setIsRecording(mIsRecording);
        Log.d(TAG, "recordActivity: " + detectedActivity);
        MyndYouActivity activity = null;
        switch (detectedActivity) {
            case DetectedActivity.ON_FOOT:
            case DetectedActivity.WALKING:
                activity = new MyndYouActivity.Builder().setDefault(getApplicationContext(),
                        MyndYouActivity.Type.WALKING).build();
                break;
            case DetectedActivity.IN_VEHICLE:
                activity = new MyndYouActivity.Builder().setDefault(getApplicationContext(),
                        MyndYouActivity.Type.DRIVING).build();
                break;
            case ActivityType.PhoneCall:
                activity = new MyndYouActivity.Builder().setDefault(getApplicationContext(),
                        MyndYouActivity.Type.TALKING).build();
                break;
        }
        if (activity != null) {
            if (activity.isGpsOn()) {
                recordLocation(activity, maxRecordingTime);
            }
            if (activity.isAccelerometerOn()) {
                Log.d(TAG, "isAccelerometerOn: " + detectedActivity);
                recordSensor(Sensor.TYPE_ACCELEROMETER, activity, maxRecordingTime);
            }
            if (activity.isGyroOn()) {
                Log.d(TAG, "isGyroOn: " + detectedActivity);
                recordSensor(Sensor.TYPE_GYROSCOPE, activity, maxRecordingTime);
            }
            if (activity.isMagnetOn()) {
                Log.d(TAG, "isMagnetOn: " + detectedActivity);
                recordSensor(Sensor.TYPE_MAGNETIC_FIELD, activity, maxRecordingTime);
            }
            // A new session gets a fresh file name and start date; with toContinue the earlier
            // name and date stay, so new rows join the earlier session's query in writeFile.
            if (!toContinue) {
                createFileName(activity.getFileName());
            } else {
                // Continuing without an earlier start date is only logged; recording goes on
                // either way.
                if (mCurrentReadingsStartDate == null) {
                    Logger.crashlytics(new MyndYouLogException("trying to continue same file but no file recorded before"));
                }
            }
        }
    }

    /**
     * Marks the sensor as on in preferences and picks its throttle interval; anything other than
     * gyroscope or accelerometer is treated as the magnetometer. The flag is set even when the
     * device lacks the sensor, in which case no stream is added.
     */
    private void recordSensor(int sensorType, MyndYouActivity activity, long maxRecordingTime) {
        ReactiveSensors reactiveSensors = new ReactiveSensors(this);
        long timer;
        if (sensorType == Sensor.TYPE_GYROSCOPE) {
            mPrefs.setGyroOn(true);
            timer = activity.getGyroInterval();
        } else if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            mPrefs.setAccOn(true);
            timer = activity.getAccInterval();
        } else { // sensorType = Sensor.TYPE_MAGNETIC_FIELD
            mPrefs.setMagnetOn(true);
            timer = activity.getMagnetInterval();
        }
        if (reactiveSensors.hasSensor(sensorType)) {
            Subscription sensorSubscriber = reactiveSensors.observeSensor(sensorType)
                    .onBackpressureDrop()
                    .subscribeOn(mScheduler)
                    .observeOn(mScheduler)
                    .takeWhile(new Func1<ReactiveSensorEvent, Boolean>() {
                        @Override
                        public Boolean call(ReactiveSensorEvent reactiveSensorEvent) {
                            final Date now = new Date();
                            return (now.getTime() - mCurrentReadingsStartDate.getTime()) < maxRecordingTime;
                        }
                    })
                    .filter(ReactiveSensorFilter.filterSensorChanged())
                    // instead of sensor manager delay
                    .throttleFirst(timer, TimeUnit.MILLISECONDS)
                    .onBackpressureDrop()
                    .subscribe(new Subscriber<ReactiveSensorEvent>() {
                        @Override
                        public void onCompleted() {
                            Log.d(TAG, "onCompleted");
                            Logger.crashlytics(new MyndYouLogException("Sensor stopped at : " + new Date().toString()));
                            EventsManager.getInstance().fireEvent("Sensor stop", 3, getBaseContext());
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "onError: sensor: " + e.getMessage(), e);
                            e.printStackTrace();
                            EventsManager.getInstance().fireEvent("Sensor error " + e.getMessage(), 5, getBaseContext());
                        }

                        @Override
                        public void onNext(ReactiveSensorEvent reactiveSensorEvent) {
                            try {
                                try (Realm realm = Realm.getDefaultInstance()) {

                                    SensorEvent sensorEvent = reactiveSensorEvent.getSensorEvent();
                                    float x = sensorEvent.values[0];
                                    float y = sensorEvent.values[1];
                                    float z = sensorEvent.values[2];
                                    final Record record = new Record(new Date().getTime());
                                    realm.executeTransaction(rm -> {
                                        if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                                            record.realmSet$gyro1(x);
                                            record.realmSet$gyro2(y);
                                            record.realmSet$gyro3(z);
                                            record.realmSet$myndYouRecording(MyndYouRecordings.GYRO.toString());
                                        } else if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                                            record.realmSet$acc1(x);
                                            record.realmSet$acc2(y);
                                            record.realmSet$acc3(z);
                                            record.realmSet$myndYouRecording(MyndYouRecordings.ACCELEROMETER.toString());
                                        } else { // sensorType = Sensor.TYPE_MAGNETIC_FIELD
                                            record.realmSet$magnet1(x);
                                            record.realmSet$magnet2(y);
                                            record.realmSet$magnet3(z);
                                            record.realmSet$myndYouRecording(MyndYouRecordings.MAGNET.toString());
                                        }
                                        record.realmSet$startDate(getFileDate());
                                        record.realmSet$activityType(mLastDetectedActivity);
                                        // copyToRealmOrUpdate overwrites an existing row with the
                                        // same primary key instead of failing.
                                        rm.copyToRealmOrUpdate(record);
                                        RealmConfiguration realmConfig = realm.getConfiguration();
                                        Log.i(TAG, "Realm instance open: " + Realm.getGlobalInstanceCount(realmConfig));
                                    });

                                }
                            } catch (Exception e) {
                                StringWriter errors = new StringWriter();
                                e.printStackTrace(new PrintWriter(errors));
                            }
                        }
                    });
            // Registered in mSubscriptions so resetRecording and onDestroy can stop it.
            mSubscriptions.add(sensorSubscriber);
        } else {
            Log.d(TAG, "sensor not available");
        }
    }

    /**
     * SuppressLint silences the lint permission check; this method itself does not check location
     * permission.
     */
    @SuppressLint("MissingPermission")
    private void recordLocation(MyndYouActivity activity, long maxRecordingTime) {
        LocationRequest locationRequest = new LocationRequest();
        // Set the desired interval for active location updates, in milliseconds.
        locationRequest.setInterval(activity.getGpsInterval());
        // Explicitly set the fastest interval for location updates, in milliseconds.
        locationRequest.setFastestInterval(activity.getGpsInterval());
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // No subscribeOn is applied, so the callback is registered during subscribe on the calling
        // thread, and Looper.myLooper() then delivers fixes on that thread's looper, the main
        // thread when called from onStartCommand.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // mGpsSubscriptionNew is added to mSubscriptions, which is cleared in onDestroy
        mGpsSubscriptionNew = Observable.create(new Action1<Emitter<Location>>() {
            @Override
            public void call(final Emitter<Location> locationEmitter) {
                mLocationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        Location mostRecentLocation = locationResult.getLastLocation();
                        locationEmitter.onNext(mostRecentLocation);
                    }
                };
                mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, Looper.myLooper());
            }
        }, Emitter.BackpressureMode.DROP)
                .filter(new Func1<Location, Boolean>() {
                    @Override
                    public Boolean call(Location location) {
                        return location != null;
                    }
                })
                .takeWhile(new Func1<Location, Boolean>() {
                    @Override
                    public Boolean call(Location location) {
                        return new Date(mCurrentReadingsStartDate.getTime() + maxRecordingTime).after(new Date());
                    }
                })
                .subscribe(new Subscriber<Location>() {
                    @Override
                    public void onCompleted() {
                        resetRecording();
                    }

                    @Override
                    public void onError(Throwable e) {
                        resetRecording();
                    }

                    @Override
                    public void onNext(Location location) {
                        try (Realm locationRealm = Realm.getDefaultInstance()) {
                            if (DetectedActivityUtils.isActivityRelevant(mLastDetectedActivity)) {
                                mPrefs.setGPSOn(true);
                                final Record record = new Record(new Date().getTime());
                                mRealmInstance.add(locationRealm);
                                locationRealm.executeTransaction(rm -> {
                                    record.realmSet$speed(location.getSpeed());
                                    record.realmSet$latitude(location.getLatitude());
                                    record.realmSet$longitude(location.getLongitude());
                                    record.realmSet$accuracy(location.getAccuracy());
                                    record.realmSet$startDate(getFileDate());
                                    record.realmSet$activityType(mLastDetectedActivity);
                                    record.realmSet$myndYouRecording(MyndYouRecordings.GPS.toString());
                                    rm.copyToRealmOrUpdate(record);
                                });
                            }
                        }
                    }
                });
        mSubscriptions.add(mGpsSubscriptionNew);
    }

    /**
     * Maps DetectedActivity codes, plus the PhoneCall code, to a file type; other codes give null.
     */
    private MyndYouFile.FileType getFileType(int previousDetectedActivity) {
        switch (previousDetectedActivity) {
            case DetectedActivity.ON_FOOT:
            case DetectedActivity.WALKING:
                return MyndYouFile.FileType.WALK;
            case DetectedActivity.IN_VEHICLE:
                return MyndYouFile.FileType.DRIVE;
            case ActivityType.PhoneCall:
                return MyndYouFile.FileType.PHONE;
        }
        return null;
    }

    /**
     * Runs on the save pipeline's worker thread. With shouldAsk, the file name is remembered for
     * confirmation and no upload service starts here; drives go through the debounced subject,
     * phone calls notify at once with code 1, walks do nothing.
     */
    private void confirmActivity(@NonNull MyndYouFile myndYouFile, int previousDetectedActivity, boolean shouldAsk) {
        Log.d("UploaderService", "confirmActivity");
        try (Realm confirmRealm = Realm.getDefaultInstance()) {
            mRealmInstance.add(confirmRealm);
            if (shouldAsk) {
                mPrefs.setLastConfirmationNeededFile(myndYouFile.realmGet$name());
                switch (previousDetectedActivity) {
                    case DetectedActivity.IN_VEHICLE:
                        notificationManager.onNext(myndYouFile.realmGet$name());
                        break;
                    case DetectedActivity.ON_FOOT:
                    case DetectedActivity.WALKING:
                        break;
                    case ActivityType.PhoneCall:
                        showConfirmationNotification(R.string.phone_identification_text, 1,
                                myndYouFile.realmGet$name());
                        break;
                }
            } else {
                // Without confirmation, NetworkStateService starts when the upload restriction is
                // not 1 and Wi-Fi is not connected; otherwise UploaderService starts.
                if (mPrefs.getUploadRestriction() != 1 && !Utils.isWifiConnected(this)) {
                    Utils.startServiceIfNeed(NetworkStateService.class, this);
                } else {
                    Log.d("UploaderService", "startingFromRecordingService");
                    Utils.startServiceIfNeed(UploaderService.class, this);
                }
            }
        }
    }

    private void save(MyndYouFile.FileType fileType, int previousDetectedActivity, boolean shouldAsk, String uuid, String activityName) {
        Log.d("UploaderService", "save");
        // The subscription is not added to mSubscriptions, so resetRecording and onDestroy do not
        // cancel a save in progress.
        Scheduler worker = Schedulers.computation();
        Date start = new Date(mCurrentReadingsStartDate.getTime());
        // Start date and file name are copied here on the calling thread because recordActivity
        // may call createFileName right after this returns. The written file and the MyndYouFile
        // entry then keep the finished recording's values.
        String filename = mCurrentFileName;
        Observable.just(new SaveInfo(fileType, previousDetectedActivity, shouldAsk, uuid, activityName, start, filename))
                .map(saveInfo -> {
                    // Writing the CSV runs on the computation scheduler because of the subscribeOn
                    // below.
                    saveInfo.setResult(writeFile(saveInfo.getStart(), saveInfo.getCurrentFileName()));
                    return saveInfo;
                })
                .subscribeOn(worker)
                .map(saveInfo -> {
                    String status = "";
                    // Codes without a case log an empty status.
                    switch (saveInfo.getResult()) {
                        case 2:
                            status = "RESULT_SUCCESS";
                            break;
                        case 1:
                            status = "RESULT_NO_DATA";
                            break;
                        case 3:
                            status = "RESULT_NOT_WRITTEN";
                            break;
                    }
                    EventsManager.getInstance().fireEvent(saveInfo.getActivityName() + "s file write result: "
                            + status, 3, getBaseContext());
                    return saveInfo;
                })
                .filter(new Func1<SaveInfo, Boolean>() {
                    @Override
                    public Boolean call(SaveInfo saveInfo) {
                        Log.d("UploaderService", "result: " + saveInfo.getResult());
                        // Only RESULT_SUCCESS (2) goes on; for 1 or 3 the stream completes empty,
                        // so no MyndYouFile entry, confirmation or upload start follows.
                        return saveInfo.getResult() == 2;
                    }
                })
                .map(saveInfo -> {
                    saveInfo.setMyndYouFile(new MyndYouFile(saveInfo.getCurrentFileName(), saveInfo.getStart(),
                            saveInfo.getType(),
                            saveInfo.getUuid()));
                    return saveInfo;
                })
                .map(saveInfo -> {
                    // The copied start date and the current time are passed as the file's start
                    // and end.
                    MyndYouFile.saveMyndYouFilesToLocalDbIfNeeded(saveInfo.getMyndYouFile(),
                            saveInfo.getStart(), new Date(), getApplicationContext());
                    return saveInfo;
                })
                .map(saveInfo -> {
                    // For a drive the activity type is IN_VEHICLE and for a call the PhoneCall
                    // code, matching the cases in confirmActivity.
                    confirmActivity(saveInfo.getMyndYouFile(), saveInfo.getActivityType(),
                            saveInfo.isShouldAsk());
                    return saveInfo.getMyndYouFile();
                })
                .observeOn(worker)
                .subscribe(new Subscriber<MyndYouFile>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        EventsManager.getInstance().fireEvent("File save flow Error  " + e.getMessage(), 5,
                                getBaseContext());
                    }

                    @Override
                    public void onNext(MyndYouFile myndYouFile) {
                        EventsManager.getInstance().fireEvent("File save flow ended successfully", 3,
                                getBaseContext());
                    }
                });
    }

    /**
     * Calls are saved whatever their length; other sessions only when shouldSave accepts the start
     * date. A START then STOP_AND_SAVE for a drive leaves previous at 102, so a DRIVE file is
     * saved with IN_VEHICLE and the driver-confirmation preference.
     */
    private void stopRecordingsAndSave(String uuid) {
        mIsRecording = false;
        mPrefs.setIsRecording(mIsRecording);
        Log.i("ActivityType", "Previous Detected Activity: " + mPreviousDetectedActivity);
        Log.i("ActivityType", "Current Detected Activity: " + mCurrentActivityType);
        if (MyndYouFile.shouldSave(mCurrentReadingsStartDate, getApplicationContext()) ||
                mPreviousDetectedActivity == ActivityType.PhoneCall) {
            // ActivityType codes are turned into DetectedActivity codes here for save; any other
            // value, such as NO_ACTIVITY or 0, saves nothing but still resets the previous type.
            switch (mPreviousDetectedActivity) {
                case ActivityType.Walking:
                    EventsManager.getInstance().fireEvent("Stop recording Walk", 3
                            , getBaseContext());

                    // Walks never ask for confirmation, so they go straight to the upload path.
                    save(MyndYouFile.FileType.WALK, DetectedActivity.WALKING, false, uuid, "Walk");
                    break;
                case ActivityType.Driving:
                    EventsManager.getInstance().fireEvent("Stop recording Drive", 3
                            , getBaseContext());

                    save(MyndYouFile.FileType.DRIVE, DetectedActivity.IN_VEHICLE, mPrefs.getShouldAskDriver(), uuid, "Drive");
                    break;
                case ActivityType.PhoneCall:
                    Log.d("UploaderService", "Stop recording PhoneCall");
                    EventsManager.getInstance().fireEvent("Stop recording PhoneCall ", 3
                            , getBaseContext());
                    save(MyndYouFile.FileType.PHONE, ActivityType.PhoneCall, mPrefs.getShouldAskPhoneCall(), uuid, "PhoneCall");
                    break;
            }
            mPreviousDetectedActivity = NO_ACTIVITY;
        } else {
            EventsManager.getInstance().fireEvent("Should not save file -  Activity type: " + mPreviousDetectedActivity + " Recording time was too short"
                    , 3, getBaseContext());

            // A too-short session's rows are deleted by its start date instead of being written.
            MyndYouFile.deleteRecordsFromRealm(mCurrentReadingsStartDate, getBaseContext());
        }
    }

    /**
     * Each pushed drive file name fires a timer event; debounce waits two minutes of silence and
     * emits only the latest name, e.g. drive A saved at T and drive B at T + 1 minute give one
     * emission, for B, at T + 3 minutes.
     */
    private void subscribeNotificationManager() {
        notificationManager.map(s -> {
            EventsManager.getInstance().fireEvent("Start timer for confirm driving", 3,
                    getBaseContext());
            return s;
        })
                .debounce(2, TimeUnit.MINUTES).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.i(TAG, "onError: " + e.getMessage());
                EventsManager.getInstance().fireEvent("subscribeNotificationManager error: "
                        + e.getMessage(), 5, getBaseContext());
            }

            @Override
            public void onNext(String s) {
                // When the persisted last recorded activity is still in-vehicle, the prompt is
                // skipped, since the user is taken to be driving again.
                if (mPrefs.getLastRecordedActivity() != DetectedActivity.IN_VEHICLE) {
                    EventsManager.getInstance().fireEvent("Show notification after driving",
                            3, getBaseContext());
                    showConfirmationNotification(R.string.driver_identification_text, 2, s);
                } else {
                    EventsManager.getInstance().fireEvent("User is still driving, popup should not be display",
                            3, getBaseContext());
                }
            }
        });
    }

    /**
     * The second argument serves as both the action request code and the notification id, so a new
     * phone (1) or drive (2) confirmation replaces the earlier one of its kind but not the other.
     */
    private void showConfirmationNotification(@StringRes int text, int previousDetectedActivity, String mFileName) {
        int requestCode = previousDetectedActivity;
        Bundle bundle = new Bundle();
        Log.i("ReciverCode", "showConfirmationNotification: " + requestCode);
        // The file name and request code ride in the bundle attached to the yes and no actions
        // handled by DriveConfirmationReceiver.
        bundle.putString("last_activity", mFileName);
        bundle.putInt("request_generated_code_driver_confirmation", requestCode);
        Notification notification = NotificationsUtils.INSTANCE.createNotificationWithActions(
                getApplicationContext(), DriveConfirmationReceiver.ACTION_YES, DriveConfirmationReceiver.ACTION_NO,
                requestCode, bundle,
                "Silent Notifications",
                "Silent Notifications")
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(text))
                .build();

        NotificationManagerCompat.from(getApplicationContext()).notify(requestCode, notification);
    }

    /**
     * Checks location settings first: on success it waits for a granted permission and then
     * streams fixes; when settings can't be changed or need resolution it shows the GPS-off
     * notification and emits null, which the filter drops. The result is kept in mGpsSubscription
     * rather than mSubscriptions.
     */
    private void subscribeLocation(ReactiveLocationProvider locationProvider, LocationRequest request, long maxRecordingTime) {
        LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(request)
                .setAlwaysShow(true)
                .build();

        mGpsSubscription = locationProvider.checkLocationSettings(locationSettingsRequest)
                .flatMap(locationSettingsResult -> {
                    Status status = locationSettingsResult.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            return checkLocationPermission()
                                    .skipWhile(hasPermission -> !hasPermission)
                                    .flatMap(new Func1<Boolean, Observable<Location>>() {
                                        @Override
                                        public Observable<Location> call(Boolean hasPermission) {
                                            return locationProvider.getUpdatedLocation(request);
                                        }
                                    });
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            showLocationNotification();
                            return Observable.just(null);

                        default:
                            return null;
                    }

                })
                .filter(location -> location != null)
                .takeWhile(new Func1<Location, Boolean>() {
                    @Override
                    public Boolean call(Location location) {
                        return new Date(mCurrentReadingsStartDate.getTime() + maxRecordingTime).after(new Date());
                    }
                })
                .onBackpressureDrop()
                .subscribeOn(mScheduler)
                .observeOn(mScheduler)
                .subscribe(new Subscriber<Location>() {
                    // Both end paths turn the persisted GPS flag off.
                    @Override
                    public void onCompleted() {
                        mPrefs.setGPSOn(false);
                        Log.d(TAG, "location onCompleted");
                        Logger.crashlytics(new MyndYouLogException("location stopped at : " + new Date().toString()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        mPrefs.setGPSOn(false);
                        Log.e(TAG, "onError: " + e.getMessage(), e);
                        Logger.crashlytics(e);
                    }

                    @Override
                    public void onNext(Location location) {
                        try (Realm locationRealm = Realm.getDefaultInstance()) {
                            mPrefs.setGPSOn(true);
                            final Record record = new Record(new Date().getTime());
                            mRealmInstance.add(locationRealm);
                            locationRealm.executeTransaction(rm -> {
                                record.realmSet$speed(location.getSpeed());
                                record.realmSet$latitude(location.getLatitude());
                                record.realmSet$longitude(location.getLongitude());
                                record.realmSet$accuracy(location.getAccuracy());
                                record.realmSet$startDate(getFileDate());
                                record.realmSet$activityType(mLastDetectedActivity);
                                record.realmSet$myndYouRecording(MyndYouRecordings.GPS.toString());
                                rm.copyToRealmOrUpdate(record);
                            });
                        }
                    }
                });

    }

    /**
     * Requests fine and coarse location through PermissionEverywhere; the observable emits the
     * grant result once when the response arrives and never completes.
     */
    @NonNull
    private Observable<Boolean> checkLocationPermission() {
        PermissionRequest request = PermissionEverywhere.getPermission(getApplicationContext(),
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                REQ_CODE_ASK_LOCATION_PERMISSION,
                getString(R.string.app_name),
                getString(R.string.gps_permission_request),
                R.drawable.no_gps_silloutte);
        return Observable.create(subscriber -> {
            request.enqueue(permissionResponse -> subscriber.onNext(permissionResponse.isGranted()));
        });
    }

    /**
     * Tapping opens the system location settings; FLAG_ACTIVITY_NEW_TASK is needed because the
     * activity is started from a service context.
     */
    private void showLocationNotification() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = NotificationsUtils.INSTANCE.buildNotification(this,
                this.getString(R.string.gps_off_message), this.getString(R.string.gps_off), intent,
                "Silent Notifications",
                "Silent Notifications")
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.no_gps_silloutte).build();
        NotificationsUtils.INSTANCE.showNotification(notification, this, NOTIFY_ID_LOCATION_SETTINGS);
    }

    /**
     * Switches on mLastDetectedActivity, a DetectedActivity code, so phone calls and any other
     * code get the generic activity recognition title.
     */
    private String getActivityName() {
        String walking = "Recording Walking...";
        String driving = "Recording Driving...";
        String lastActivity = "";

        switch (mLastDetectedActivity) {
            case DetectedActivity.ON_FOOT:
            case DetectedActivity.WALKING:
                lastActivity = walking;
                break;
            case DetectedActivity.IN_VEHICLE:
                lastActivity = driving;
                break;
            default:
                lastActivity = getString(R.string.activity_recognition);
                break;
        }
        return lastActivity;
    }

    /**
     * Built once, with the name current at the first call; later calls only change its title.
     */
    NotificationCompat.Builder builder;

    private NotificationCompat.Builder getNotificationInstance() {
        String activityName = getActivityName();
        if (builder == null) {
            builder = NotificationsUtils.INSTANCE.buildNotification(this, activityName, activityName, null,
                    "Silent Notifications",
                    "Silent Notifications");
        }
        builder.setContentTitle(activityName);
        return builder;
    }

    /**
     * Icon last posted; it starts as the general icon, so a first stop after onCreate, which asks
     * for that icon, posts nothing.
     */
    private int lastIcon = R.drawable.general_push_silloutte;

    /**
     * Low priority, a zero vibration pattern and no defaults keep updates silent. If the icon is
     * unchanged it returns null without posting, so a title change alone is not shown until the
     * icon changes.
     */
    private Notification updateNotification(int mCurrentActivityType) {
        NotificationCompat.Builder notification = getNotificationInstance();
        notification.setPriority(NotificationCompat.PRIORITY_LOW);
        notification.setVibrate(new long[]{0L});
        notification.setDefaults(0);
        if (getSilhouette(mCurrentActivityType) == lastIcon) {
            return null;
        }
        builder.setSmallIcon(getSilhouette(mCurrentActivityType));
        lastIcon = getSilhouette(mCurrentActivityType);
        Notification myNotification = builder.build();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService
                (Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.notify(FOREGROUND_ID, myNotification);
        }
        return myNotification;
    }

    @Override
    public void onDestroy() {
        // Stops recording streams when the service dies; save pipelines already running are not
        // tracked here and go on.
        clearSubscriptions();
        super.onDestroy();
    }


    /**
     * Values of the SERVICE_FUNCTION extra.
     */
    public interface RecordsServiceFunction {
        int START_RECORDING = 0;
        int STOP_RECORDING = 1;
        int STOP_RECORDING_AND_SAVE = 2;
    }

    /**
     * Values of the ACTIVITY_TYPE extra; they don't overlap DetectedActivity's constants, so
     * recordActivity and getFileType can match both kinds in one switch.
     */
    public interface ActivityType {
        int Walking = 101;
        int Driving = 102;
        int PhoneCall = 103;
    }

    /**
     * PhoneCall passes through unchanged, since it has no DetectedActivity counterpart.
     */
    private int getDetectActivityByActivityType(int i) {
        switch (i) {
            case ActivityType.Walking:
                return DetectedActivity.WALKING;
            case ActivityType.Driving:
                return DetectedActivity.IN_VEHICLE;
            case ActivityType.PhoneCall:
                return ActivityType.PhoneCall;
            default:
                return NO_ACTIVITY;
        }

    }

    /**
     * Takes ActivityType codes; phone calls and every unknown code share the general icon.
     */
    private int getSilhouette(int mCurrentActivityType) {
        switch (mCurrentActivityType) {
            case ActivityType.Walking:
                return R.drawable.walking_silloutte;
            case ActivityType.Driving:
                return R.drawable.drive_silloutte;
            case ActivityType.PhoneCall:
                return R.drawable.general_push_silloutte;
            default:
                return R.drawable.general_push_silloutte;
        }

    }
}
