/*
 * Wraps a Tray AppPreferences store as a process-wide singleton holding login state, sensor
 * switches, recording thresholds and intervals, and per-file dates. Getters read a key with a
 * fallback from the nested DEFAULTS interface, so a value that was never written still resolves.
 * setDefaults seeds most of those keys once, guarded by the first-use marker. getAllConstants
 * lists every stored key except those in inAppUseKeys and Base64 CSV file names, and save writes
 * an edited entry back. getInstance must run before anything else, because it creates the backing
 * store.
 */
package com.zalrafen.myndyou.manager;

import android.content.Context;
import android.util.Log;

import com.zalrafen.myndyou.helper.MyndYouRecordings;
import com.zalrafen.myndyou.model.models.AppConstant;
import com.zalrafen.myndyou.util.FileUtils;
import com.zalrafen.myndyou.util.MyndYouActivity;
import com.zalrafen.myndyou.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.ItemNotFoundException;
import net.grandcentrix.tray.core.TrayItem;

public class MyndYouPreferences {
    private static final String TAG = MyndYouPreferences.class.getSimpleName();

    /**
     * Public so callers can pass them to setMonitoringApproved and getMonitoringApproved; each key
     * holds a boolean.
     */
    public static final String KEY_MONITOR_DRIVING = "monitor_driving";
    public static final String KEY_MONITOR_WALKING = "monitor_walking";
    public static final String KEY_MONITOR_PHONE = "monitor_calls";
    //app preferences
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_LAST_RECORDED_FILE = "last_file";
    private static final String KEY_RESET_TO_DEFAULT_URL = "reset_to_default_url_key";
    private static final String KEY_USER_NOTIFICATION_ID = "user_notification_id";
    private static final String KEY_LAST_ACTIVITY = "last_activity";
    private static final String KEY_IS_ON_FOOT = "is_on_foot";

    private static final String KEY_WALK_FILES_UPLOAD_TIME = "walk_files_upload_time";

    //sensors
    private static final String KEY_ACC_ON = "acc_on";
    private static final String KEY_GYRO_ON = "gyro_on";
    private static final String KEY_GPS_ON = "gps_on";
    private static final String KEY_MAGNET_ON = "magnet_on";
    private static final String KEY_GPS_STATUS_ON = "gps_status_on";
    private static final String KEY_GYRO_STATUS_ON = "gyro_status_on";
    private static final String KEY_ACC_STATUS_ON = "acc_status_on";
    private static final String KEY_AGREED_TERMS = "agreed_terms";
    private static final String KEY_FIRST_USE = "first_use";
    private static final String KEY_UPLOAD_SCHEDULED = "upload_scheduled";
    private static final String KEY_LAST_CONFIRMATION_NEEDED_FILE = "upload_scheduled";
    private static final String KEY_HAS_UPLOADS = "has_uploads";
    private static final String KEY_UPLOAD_RESTRICTION = "upload_restriction";
    private static final String KEY_ACTIVITY_CONFIDENCE = "activity_confidence";
    private static final String KEY_IS_RECORDING = "is_recording";
    private static final String KEY_GPS_PERMISSION_REQUEST_INTERVAL = "gps_permission_request_interval";


    //parameters
    private static final String KEY_BASE_URL = "base_url";
    private static final String KEY_IS_ONGOING_CALL = "is_ongoing_call";
    private static final String KEY_ENGINEERING_PASSWORD = "engineering_password";

    //drive recording
    private static final String KEY_DRIVE_GPS_FS = "drive_gps_fs";
    private static final String KEY_DRIVE_GYRO_FS = "drive_gyro_fs";
    private static final String KEY_DRIVE_ACC_FS = "drive_acc_fs";
    private static final String KEY_DRIVE_PR_HIGH = "drive_pr_high";
    private static final String KEY_DRIVE_PR_LOW = "drive_pr_low";
    private static final String KEY_DRIVE_MIN_TIME_GAP = "drive_min_time_gap";
    private static final String KEY_ACTIVITY_DETECTION_INTERVAL = "activity_detection_interval";
    private static final String KEY_DRIVE_WAIT_PERIOD_SEC = "drive_wait_period_sec";
    private static final String KEY_MANUAL_DRIVER_IDENTIFICATION = "manual_driver_identification";
    private static final String KEY_DRIVER_NOTIFICATION_TIMER = "driver_notification_timer";


    //walk recording
    private static final String KEY_WALK_GPS_FS = "walk_gps_fs";
    private static final String KEY_WALK_GYRO_FS = "walk_gyro_fs";
    private static final String KEY_WALK_ACC_FS = "walk_acc_fs";
    private static final String KEY_WALK_PR_LOW = "walk_pr_low";
    private static final String KEY_WALK_PR_HIGH = "walk_pr_high";
    private static final String KEY_WALK_ACC_MAX_TIME_SEC = "walk_acc_max_time_sec";

    //phone recording
    private static final String KEY_PHONE_PR_HIGH = "phone_pr_high";
    private static final String KEY_PHONE_PR_LOW = "phone_pr_low";
    private static final String KEY_PHONE_ACC_MAX_TIME_SEC = "phone_acc_max_time_sec";
    private static final String KEY_PHONE_GPS_FS = "phone_gps_fs";
    private static final String KEY_PHONE_GYRO_FS = "phone_gyro_fs";
    private static final String KEY_PHONE_ACC_FS = "phone_acc_fs";
    private static final String KEY_PHONE_MAGNET_FS = "phone_magnet_fs";
    private static final String KEY_MANUAL_PHONE_IDENTIFICATION = "manual_phone_identification";

    private static final String KEY_MIN_RECORDING_TIME_TO_SAVE_DATA = "min_time_to_save_data";

    private static final String KEY_MAX_DRIVE = "max_drive";
    private static final String KEY_MAX_WALK = "max_walk";
    private static final String KEY_MAX_PHONE_CALL = "max_phone_call";

    /**
     * Keys that getAllConstants hides from the editable list. The static list starts with these
     * entries and grows as saveFileDate adds file-date keys, but those additions live only in
     * memory for the current process.
     */
    private static ArrayList<String> inAppUseKeys = new ArrayList<String>() {
        {
            add(KEY_IS_ON_FOOT);
            add(KEY_FIRST_USE);
            add(KEY_MONITOR_DRIVING);
            add(KEY_MONITOR_WALKING);
            add(KEY_MONITOR_PHONE);
            add(KEY_USER_ID);
            add(KEY_LAST_ACTIVITY);
            add(KEY_LAST_RECORDED_FILE);
            add(KEY_UPLOAD_RESTRICTION);
            add(KEY_ACTIVITY_CONFIDENCE);
            add(KEY_GPS_PERMISSION_REQUEST_INTERVAL);
            add(KEY_GYRO_ON);
            add(KEY_ACC_ON);
            add(KEY_MAGNET_ON);
            add(KEY_GPS_ON);
            add(KEY_UPLOAD_SCHEDULED);
            add(KEY_UPLOAD_SCHEDULED);
            add(KEY_HAS_UPLOADS);
            add(KEY_AGREED_TERMS);
            add(KEY_USER_NOTIFICATION_ID);
        }
    };


    /**
     * Static, yet assigned in the constructor, so it stays null until getInstance has run once.
     */
    private static AppPreferences sPrefs;
    private static MyndYouPreferences myndYouPreferences;

    private MyndYouPreferences(Context context) {
        sPrefs = new AppPreferences(context);
    }

    public static MyndYouPreferences getInstance(Context context) {
        if (myndYouPreferences == null) {
            // Passes the application context rather than the caller's, so the store is bound to
            // the application and not to a short-lived Activity.
            myndYouPreferences = new MyndYouPreferences(context.getApplicationContext());
        }
        return myndYouPreferences;
    }

    public void setUserId(long userId) {
        sPrefs.put(KEY_USER_ID, userId);
    }

    public long getUserId() {
        // -1 is the marker for no stored user id.
        long id = sPrefs.getLong(KEY_USER_ID, -1);
        return id;
    }

    public boolean isLoggedIn() {
        // Needs both a stored key and a value other than -1, so a stored -1 still counts as logged
        // out.
        return sPrefs.contains(KEY_USER_ID) && getUserId() != -1;
    }

    public void logout() {
        // Removing the key also makes shouldStartRecognitionService return false, because that
        // method checks for this key.
        sPrefs.remove(KEY_USER_ID);
    }

    /**
     * Reads 0 when no confidence has been stored.
     */
    public int getCurrentActivityConfidence() {
        return sPrefs.getInt(KEY_ACTIVITY_CONFIDENCE, DEFAULTS.ACTIVITY_CONFIDENCE);
    }

    public String getKeyBaseUrl() {
        // A stored base URL equal to the reset marker (',' unless setResetBaseUrlKey changed it)
        // is treated as a request for the built-in default URL. Otherwise the stored value is
        // returned, or the same default when the key is absent.
        if (sPrefs.getString(KEY_BASE_URL, " https://mobile-prod.example/appapi/").equals(getKeyResetToDefaultUrl())) {
            return " https://mobile-prod.example/appapi/";
        }
        return sPrefs.getString(KEY_BASE_URL, " https://mobile-prod.example/appapi/");
    }

    /**
     * Sets the marker that getKeyBaseUrl compares against; storing that same string as the base
     * URL then forces the default URL.
     */
    public void setResetBaseUrlKey(String s) {
        sPrefs.put(KEY_RESET_TO_DEFAULT_URL, s);
    }

    public void setCurrentActivityConfidence(int confidence) {
        sPrefs.put(KEY_ACTIVITY_CONFIDENCE, confidence);
    }

    public void setUploadScheduled(boolean scheduled) {
        sPrefs.put(KEY_UPLOAD_SCHEDULED, scheduled);
    }

    public void setLastConfirmationNeededFile(String filename) {
        sPrefs.put(KEY_UPLOAD_SCHEDULED, filename);
    }

    public void setIsRecording(boolean isRecording) {
        sPrefs.put(KEY_IS_RECORDING, isRecording);
    }

    public boolean getRecording() {
        // Reads false when the flag was never set.
        return sPrefs.getBoolean(KEY_IS_RECORDING, false);
    }

    public String getLastConfirmationNeededFile() {
        // Returns null, not an empty string, when nothing is stored.
        return sPrefs.getString(KEY_LAST_CONFIRMATION_NEEDED_FILE, null);
    }

    public boolean getUploadScheduled() {
        return sPrefs.getBoolean(KEY_UPLOAD_SCHEDULED, DEFAULTS.UPLOAD_SCHEDULED);
    }

    public String getKeyResetToDefaultUrl() {
        return sPrefs.getString(KEY_RESET_TO_DEFAULT_URL, DEFAULTS.RESET_TO_DEFAULT_URL);
    }

    public boolean getIsGyroOn() {
        return sPrefs.getBoolean(KEY_GYRO_ON, false);
    }

    public boolean getIsAccOn() {
        return sPrefs.getBoolean(KEY_ACC_ON, false);
    }

    public boolean getIsMagnetOn() {
        return sPrefs.getBoolean(KEY_MAGNET_ON, false);
    }

    public String getNotificationId() {
        // Gives an empty string when unset; EventsManager.fireKeepAliveEvent treats empty as
        // absent and falls back to the Firebase token.
        return sPrefs.getString(KEY_USER_NOTIFICATION_ID, "");
    }

    public void setNotificationId(String id) {
        sPrefs.put(KEY_USER_NOTIFICATION_ID, id);
    }

    public boolean getIsGPSOn() {
        return sPrefs.getBoolean(KEY_GPS_ON, false);
    }

    public void setGyroOn(boolean on) {
        sPrefs.put(KEY_GYRO_ON, on);
    }

    public void setAccOn(boolean on) {
        sPrefs.put(KEY_ACC_ON, on);
    }

    public void setMagnetOn(boolean on) {
        sPrefs.put(KEY_MAGNET_ON, on);
    }

    public void setGPSOn(boolean on) {
        sPrefs.put(KEY_GPS_ON, on);
    }

    public boolean userAgreedTerms() {
        return sPrefs.getBoolean(KEY_AGREED_TERMS, false);
    }

    public void setUserAgreedTerms(boolean userAgreedTerms) {
        sPrefs.put(KEY_AGREED_TERMS, userAgreedTerms);
    }

    /**
     * key is meant to be one of the KEY_MONITOR_* constants; getMonitoringApproved reads the value
     * back and defaults to false.
     */
    public void setMonitoringApproved(String key, boolean monitoringApproved) {
        sPrefs.put(key, monitoringApproved);
    }

    public void setIsOnFoot(boolean onFoot) {
        sPrefs.put(KEY_IS_ON_FOOT, onFoot);
    }

    public void setLastRecordedActivity(int type) {
        sPrefs.put(KEY_LAST_ACTIVITY, type);
    }

    public void setUploadRestriction(int restriction) {
        sPrefs.put(KEY_UPLOAD_RESTRICTION, restriction);
    }

    public int getWalkFilesUploadTime() {
        return sPrefs.getInt(KEY_WALK_FILES_UPLOAD_TIME, DEFAULTS.WALK_FILES_UPLOAD_TIME);
    }

    public boolean getShouldAskDriver() {
        // Defaults to true, so the driver is asked unless the stored value changes that.
        return sPrefs.getBoolean(KEY_MANUAL_DRIVER_IDENTIFICATION, DEFAULTS.MANUAL_DRIVER_IDENTIFICATION);
    }

    public boolean getShouldAskPhoneCall() {
        return sPrefs.getBoolean(KEY_MANUAL_PHONE_IDENTIFICATION, DEFAULTS.MANUAL_PHONE_IDENTIFICATION);
    }

    public long getDriveMinTimeGap() {
        // Falls back to 120 when unset.
        return sPrefs.getLong(KEY_DRIVE_MIN_TIME_GAP, DEFAULTS.DRIVE_MIN_TIME_GAP);
    }

    public long getMinRecordingTime() {
        // Falls back to 2000 * 5 = 10000 when unset.
        return sPrefs.getLong(KEY_MIN_RECORDING_TIME_TO_SAVE_DATA, DEFAULTS.KEY_MIN_RECORDING_TIME_TO_SAVE_DATA);
    }

    public int getUploadRestriction() {
        // Falls back to 1; setDefaults does not seed this key.
        return sPrefs.getInt(KEY_UPLOAD_RESTRICTION, DEFAULTS.UPLOAD_RESTRICTION);
    }

    public int getLastRecordedActivity() {
        try {
            // getInt without a default throws ItemNotFoundException when the key is missing; that
            // case is logged and -1 is returned.
            return sPrefs.getInt(KEY_LAST_ACTIVITY);
        } catch (ItemNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public long getDriveWaitDelay() {
        return sPrefs.getLong(KEY_DRIVE_WAIT_PERIOD_SEC, DEFAULTS.DRIVE_WAIT_PERIOD_SEC);
    }

    public int getRecognitionInterval() {
        return sPrefs.getInt(KEY_ACTIVITY_DETECTION_INTERVAL, DEFAULTS.ACTIVITY_DETECTION_INTERVAL);
    }

    //DRIVING

    public int getDriveProbabilityHigh() {
        return sPrefs.getInt(KEY_DRIVE_PR_HIGH, DEFAULTS.DRIVE_PR_HIGH);
    }

    public int getDriverNotificaionTimer() {
        return sPrefs.getInt(KEY_DRIVER_NOTIFICATION_TIMER, DEFAULTS.DRIVER_NOTIFICATION_TIMER);
    }

    public int getDriveProbabilityLow() {
        return sPrefs.getInt(KEY_DRIVE_PR_LOW, DEFAULTS.DRIVE_PR_LOW);
    }

    //walk
    public int getWalkProbabilityHigh() {
        return sPrefs.getInt(KEY_WALK_PR_HIGH, DEFAULTS.WALK_PR_HIGH);
    }

    public int getWalkProbabilityLow() {
        return sPrefs.getInt(KEY_WALK_PR_LOW, DEFAULTS.WALK_PR_LOW);
    }

    public long getMaxWalkRecordingTimeSensors() {
        return sPrefs.getLong(KEY_WALK_ACC_MAX_TIME_SEC, DEFAULTS.WALK_ACC_MAX_TIME_SEC);
    }

    //talking
    public int getPhoneProbabilityHigh() {
        return sPrefs.getInt(KEY_PHONE_PR_HIGH, DEFAULTS.PHONE_PR_HIGH);
    }

    public int getPhoneProbabilityLow() {
        return sPrefs.getInt(KEY_PHONE_PR_LOW, DEFAULTS.PHONE_PR_LOW);
    }

    public long getMaxPhoneRecordingTimeSensors() {
        return sPrefs.getLong(KEY_PHONE_ACC_MAX_TIME_SEC, DEFAULTS.PHONE_ACC_MAX_TIME_SEC);
    }


    //durations
    public long getMaxDriveRecordingTimeMinutes() {
        return sPrefs.getLong(KEY_MAX_DRIVE, DEFAULTS.MAX_DRIVE);
    }

    public long getMaxWalkRecordingTimeMinutes() {
        return sPrefs.getLong(KEY_MAX_WALK, DEFAULTS.MAX_WALK);
    }

    public long getMaxPhoneCallRecordingTimeMinutes() {
        return sPrefs.getLong(KEY_MAX_PHONE_CALL, DEFAULTS.MAX_PHONE_CALL);
    }

    public void setIsCallOngoing(boolean isCallOngoing) {
        sPrefs.put(KEY_IS_ONGOING_CALL, isCallOngoing);
    }

    public boolean isCallOngoing() {
        return sPrefs.getBoolean(KEY_IS_ONGOING_CALL, false);
    }

    //interval
    public long getDriveInterval(MyndYouRecordings type) {
        // Looks up the driving sample interval for one sensor. GPS, GYRO and ACCELEROMETER map to
        // their drive keys with fallbacks of 1000, 10 and 10. MAGNET has no drive key, so it
        // reaches the default branch, where the lookup uses the empty key with a fallback of 500.
        // Example: GYRO with nothing stored returns 10.
        long value = 500;
        String sensor = "";
        switch (type) {
            case GPS:
                sensor = KEY_DRIVE_GPS_FS;
                value = DEFAULTS.DRIVE_GPS_FS;
                break;
            case GYRO:
                sensor = KEY_DRIVE_GYRO_FS;
                value = DEFAULTS.DRIVE_GYRO_FS;
                break;
            case ACCELEROMETER:
                sensor = KEY_DRIVE_ACC_FS;
                value = DEFAULTS.DRIVE_ACC_FS;
                break;
            default:
                value = 500;
                break;
        }
        // setDefaults does not write the drive gyro key, so GYRO resolves through the fallback
        // unless a value was stored through save.
        return sPrefs.getLong(sensor, value);
    }

    /**
     * Works the same way as getDriveInterval but with the walk keys: GPS falls back to 1000, gyro
     * and accelerometer to 10, and MAGNET again reaches the 500 branch.
     */
    public long getWalkInterval(MyndYouRecordings type) {
        long value = 500;
        String sensor = "";
        switch (type) {
            case GPS:
                sensor = KEY_WALK_GPS_FS;
                value = DEFAULTS.WALK_GPS_FS;
                break;
            case GYRO:
                sensor = KEY_WALK_GYRO_FS;
                value = DEFAULTS.WALK_GYRO_FS;
                break;
            case ACCELEROMETER:
                sensor = KEY_WALK_ACC_FS;
                value = DEFAULTS.WALK_ACC_FS;
                break;
            default:
                value = 500;
                break;
        }
        return sPrefs.getLong(sensor, value);
    }

    /**
     * Dispatches on the activity: DRIVING, WALKING and TALKING go to the matching interval method,
     * and any other activity type returns 500. A null activityType throws NullPointerException
     * from the switch.
     */
    public long getInterval(MyndYouActivity.Type activityType, MyndYouRecordings type) {
        long value = 500;
        switch (activityType) {
            case DRIVING:
                return getDriveInterval(type);
            case WALKING:
                return getWalkInterval(type);
            case TALKING:
                return getPhoneInterval(type);
        }
        return value;
    }

    /**
     * The only interval lookup with a MAGNET key, so all four sensor types get a stored or default
     * value (1000 for GPS, 10 for the others).
     */
    public long getPhoneInterval(MyndYouRecordings type) {
        long value = 500;
        String sensor = "";
        switch (type) {
            case GPS:
                sensor = KEY_PHONE_GPS_FS;
                value = DEFAULTS.PHONE_GPS_FS;
                break;
            case GYRO:
                sensor = KEY_PHONE_GYRO_FS;
                value = DEFAULTS.PHONE_GYRO_FS;
                break;
            case ACCELEROMETER:
                sensor = KEY_PHONE_ACC_FS;
                value = DEFAULTS.PHONE_ACC_FS;
                break;
            case MAGNET:
                sensor = KEY_PHONE_MAGNET_FS;
                value = DEFAULTS.PHONE_MAGNET_FS;
                break;
            default:
                value = 500;
                break;
        }
        return sPrefs.getLong(sensor, value);
    }

    public boolean getMonitoringApproved(String key) {
        // Unset keys read as false.
        return sPrefs.getBoolean(key, false);
    }

    public boolean shouldStartRecognitionService() {
        // True when at least one of the three monitoring flags is on and a user id key exists;
        // unlike isLoggedIn, it does not reject a stored -1.
        return (getMonitoringApproved(KEY_MONITOR_DRIVING) || getMonitoringApproved(KEY_MONITOR_WALKING) || getMonitoringApproved(KEY_MONITOR_PHONE)) && sPrefs.contains(KEY_USER_ID);
    }

    //used by engineer mode
    public String getEngineeringPassword() {
        return sPrefs.getString(KEY_ENGINEERING_PASSWORD, DEFAULTS.ENGINEERING_PASSWORD);
    }


    /**
     * Builds the editable parameter list from every stored item, skipping in-app keys and any key
     * that Utils.isBase64CsvFileName accepts. Each value keeps its stored type as an Object. A key
     * that was never written is absent from the result, even if its getter has a default.
     */
    public ArrayList<AppConstant> getAllConstants() {
        ArrayList<AppConstant> constants = new ArrayList<>();
        Collection<TrayItem> all = sPrefs.getAll();
        for (TrayItem trayItem : all) {
            String key = trayItem.key();
            if (inAppUseKeys.contains(key) || Utils.isBase64CsvFileName(key)) {
                continue;
            }
            Object value = trayItem.value();
            constants.add(new AppConstant(key,value));
        }
        return constants;
    }

    //save
    public void save(AppConstant appConstant) {
        // Changing the walk-files upload time clears the scheduled flag first, so
        // getUploadScheduled reads false once the new time is stored.
        if (KEY_WALK_FILES_UPLOAD_TIME.equals(appConstant.key)) {
            setUploadScheduled(false);
        }
        // Writes whatever key the constant carries, so save can also create keys that no getter
        // here reads.
        sPrefs.put(appConstant.key, appConstant.value);
    }

    private boolean isFirstUse() {
        // Checks only whether the marker key exists; the false that setDefaults stores under it is
        // never read.
        return !sPrefs.contains(KEY_FIRST_USE);
    }

    //used to set defaults
    public void setDefaults() {
        // Runs once per store: once the marker exists, later calls only log and return.
        if (!isFirstUse()) {
            Log.d(TAG, "setDefaults: defaults already set");
            return;
        }
        // The marker is written before the defaults, so if this method stops partway, the
        // remaining keys stay unset and later calls won't retry them; their getters still fall
        // back to DEFAULTS.
        sPrefs.put(KEY_FIRST_USE, false);

        //drive recording
        sPrefs.put(KEY_ENGINEERING_PASSWORD, DEFAULTS.ENGINEERING_PASSWORD);
        sPrefs.put(KEY_ACTIVITY_DETECTION_INTERVAL, DEFAULTS.ACTIVITY_DETECTION_INTERVAL);
        // The drive gyro rate, drive low probability, phone probabilities and phone maximum time
        // are not written here. They resolve through getter fallbacks and stay out of
        // getAllConstants until saved.
        sPrefs.put(KEY_DRIVE_PR_HIGH, DEFAULTS.DRIVE_PR_HIGH);
        sPrefs.put(KEY_DRIVE_GPS_FS, DEFAULTS.DRIVE_GPS_FS);
        sPrefs.put(KEY_DRIVE_ACC_FS, DEFAULTS.DRIVE_ACC_FS);
        sPrefs.put(KEY_WALK_ACC_FS, DEFAULTS.WALK_ACC_FS);
        sPrefs.put(KEY_WALK_GPS_FS, DEFAULTS.WALK_GPS_FS);
        sPrefs.put(KEY_WALK_GYRO_FS, DEFAULTS.WALK_GYRO_FS);

        sPrefs.put(KEY_PHONE_GPS_FS, DEFAULTS.PHONE_GPS_FS);
        sPrefs.put(KEY_PHONE_GYRO_FS, DEFAULTS.PHONE_GYRO_FS);
        sPrefs.put(KEY_PHONE_ACC_FS, DEFAULTS.PHONE_ACC_FS);
        sPrefs.put(KEY_PHONE_MAGNET_FS, DEFAULTS.PHONE_MAGNET_FS);

        sPrefs.put(KEY_DRIVE_MIN_TIME_GAP, DEFAULTS.DRIVE_MIN_TIME_GAP);
        sPrefs.put(KEY_DRIVE_WAIT_PERIOD_SEC, DEFAULTS.DRIVE_WAIT_PERIOD_SEC);

        //walking
        sPrefs.put(KEY_WALK_PR_HIGH, DEFAULTS.WALK_PR_HIGH);
        sPrefs.put(KEY_WALK_PR_LOW, DEFAULTS.WALK_PR_LOW);

        sPrefs.put(KEY_WALK_PR_LOW, DEFAULTS.WALK_PR_LOW);
        sPrefs.put(KEY_WALK_ACC_MAX_TIME_SEC, DEFAULTS.WALK_ACC_MAX_TIME_SEC);

        //others
        sPrefs.put(KEY_MANUAL_DRIVER_IDENTIFICATION, DEFAULTS.MANUAL_DRIVER_IDENTIFICATION);
        sPrefs.put(KEY_MANUAL_PHONE_IDENTIFICATION, DEFAULTS.MANUAL_PHONE_IDENTIFICATION);

        sPrefs.put(KEY_MAX_DRIVE, DEFAULTS.MAX_DRIVE);
        sPrefs.put(KEY_MAX_WALK, DEFAULTS.MAX_WALK);
        sPrefs.put(KEY_MAX_PHONE_CALL, DEFAULTS.MAX_PHONE_CALL);

        sPrefs.put(KEY_WALK_FILES_UPLOAD_TIME, DEFAULTS.WALK_FILES_UPLOAD_TIME);

        sPrefs.put(KEY_UPLOAD_SCHEDULED, DEFAULTS.UPLOAD_SCHEDULED);

        sPrefs.put(KEY_MONITOR_DRIVING, DEFAULTS.MONITOR_DRIVING);
        sPrefs.put(KEY_MONITOR_WALKING, DEFAULTS.MONITOR_WALKING);
        sPrefs.put(KEY_MONITOR_PHONE, DEFAULTS.MONITOR_CALLS);

        // The reset marker starts as ','; getKeyBaseUrl compares the stored base URL against it.
        sPrefs.put(KEY_RESET_TO_DEFAULT_URL, DEFAULTS.RESET_TO_DEFAULT_URL);
        // Seeds the built-in default; getKeyBaseUrl returns the same default when this key is
        // absent.
        sPrefs.put(KEY_BASE_URL, " https://mobile-prod.example/appapi/");

        sPrefs.put(KEY_MIN_RECORDING_TIME_TO_SAVE_DATA, DEFAULTS.KEY_MIN_RECORDING_TIME_TO_SAVE_DATA);

        sPrefs.put(KEY_DRIVER_NOTIFICATION_TIMER, DEFAULTS.DRIVER_NOTIFICATION_TIMER);
    }

    /**DEFAULTS*/

    interface DEFAULTS {
        /**
         * Interface fields are implicitly public static final. The getters and setDefaults share
         * them, so an unset key and a freshly seeded one read the same value.
         */
        String ENGINEERING_PASSWORD = "ENGINEERING_PASSWORD_PLACEHOLDER";

        //
        int ACTIVITY_CONFIDENCE = 0;
        int ACTIVITY_DETECTION_INTERVAL = 0;

        //DRIVING-=====================>
        int DRIVE_PR_HIGH = 85;
        int DRIVE_PR_LOW = 20;
        /**
         * getDriveInterval uses these as fallbacks for GPS, GYRO and ACCELEROMETER.
         */
        int DRIVE_GPS_FS = 1000;
        int DRIVE_GYRO_FS = 10;
        int DRIVE_ACC_FS = 10;
        int DRIVE_MIN_TIME_GAP = 120;

        /**
         * The long suffix makes this 10000 as a long; getMinRecordingTime and setDefaults read it.
         */
        long KEY_MIN_RECORDING_TIME_TO_SAVE_DATA = 2000 * 5l;

        int DRIVE_WAIT_PERIOD_SEC = 90;

        int DRIVER_NOTIFICATION_TIMER = 2;

        //walk============>
        int WALK_PR_HIGH = 80;
        int WALK_PR_LOW = 20;
        int WALK_ACC_MAX_TIME_SEC = 10;

        int WALK_GPS_FS = 1000;
        int WALK_GYRO_FS = 10;
        int WALK_ACC_FS = 10;

        //phone
        int PHONE_PR_HIGH = 70;
        int PHONE_PR_LOW = 20;
        int PHONE_ACC_MAX_TIME_SEC = 10;

        int PHONE_GPS_FS = 1000;
        int PHONE_GYRO_FS = 10;
        int PHONE_ACC_FS = 10;
        int PHONE_MAGNET_FS = 10;

        boolean MONITOR_DRIVING = true;
        boolean MONITOR_WALKING = true;
        boolean MONITOR_CALLS = false;

        //other
        boolean MANUAL_DRIVER_IDENTIFICATION = true;
        boolean MANUAL_PHONE_IDENTIFICATION = false;

        int MAX_DRIVE = 50; // minutes
        int MAX_WALK = 50; // minutes
        int MAX_PHONE_CALL = 50; // minutes

        /**
         * setDefaults seeds this value; changing it through save clears the upload-scheduled flag.
         */
        int WALK_FILES_UPLOAD_TIME = 20;

        boolean UPLOAD_SCHEDULED = false;

        /**
         * The marker that getKeyBaseUrl compares against the stored base URL.
         */
        String RESET_TO_DEFAULT_URL = ",";

        int UPLOAD_RESTRICTION = 1;
    }

    //fileDates
    public Date getFileDate(String filepath) throws ItemNotFoundException {
        // Dates are keyed by FileUtils.getNormalizedFileName(filepath), so a lookup finds a date
        // only if the path normalizes to the name used in saveFileDate.
        String normalizedFileName = FileUtils.getNormalizedFileName(filepath);
        // getLong without a default throws ItemNotFoundException when no date was saved for this
        // file. The stored value is epoch milliseconds from saveFileDate.
        long annotation = sPrefs.getLong(normalizedFileName);
        Date date = new Date(annotation);
        return date;
    }

    public void saveFileDate(Date date, String filepath) {
        String normalizedFileName = FileUtils.getNormalizedFileName(filepath);
        // The first write wins: an existing date for the file is not overwritten.
        if (!sPrefs.contains(normalizedFileName)) {
            // Hides the key from getAllConstants for the current process run.
            inAppUseKeys.add(normalizedFileName);
            sPrefs.put(normalizedFileName, date.getTime());
        }
    }
}
