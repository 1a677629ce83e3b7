package com.zalrafen.myndyou;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.stetho.Stetho;
import com.github.anrwatchdog.ANRWatchDog;
import com.zalrafen.myndyou.helper.EventsManager;
import com.zalrafen.myndyou.helper.Logger;
import com.zalrafen.myndyou.manager.MyndYouPreferences;
import com.zalrafen.myndyou.lorvivel.services.LorvivelManager;
import com.uphyca.stetho_realm.RealmInspectorModulesProvider;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MyndYouApplication extends Application {


    public static final String FILE_NAME_DATE_FORMAT = "EEE-MMM-yyyy_HH-mm-ss";
    public final static String APP_DIRECTORY = "/MyndYou";
    public static final String PRIVACY_POLICY_LINK = "https://www.sampleapp.example/privacy";
    public static final String USER_AGREEMENT_LINK = "https://www.sampleapp.example/terms";
    /**
     * Rows must follow this 15-column order: date, time, four location fields, then three axes
     * each of accelerometer, gyroscope and magnetometer.
     */
    public static final String CSV_HEADER = "Date,Time,Latitude,Longitude,Speed,Accuracy," +
            "Acc1,Acc2,Acc3,Gyro1,Gyro2,Gyro3,Magnet1,Magnet2,Magnet3";

    private static final boolean DEBUG = false;

    private Thread.UncaughtExceptionHandler defaultUEH;
    private MyndYouPreferences mPrefs;

    @Override
    public void onCreate() {
        super.onCreate();
        // Crashlytics is set up before everything else so that crashes during the later
        // initialisation steps are reported.
        Fabric.with(this, new Crashlytics());
        initFonts();
        initRealm();
        // DEBUG is a compile-time false, so the watchdog always starts; while paused in a debugger
        // it would report stalls as ANRs.
        if (!DEBUG) {
            initWatchDog();
        }
        initStetho();
        initLorvivel();
        mPrefs = MyndYouPreferences.getInstance(this);

    }

    private void initLorvivel() {
        LorvivelManager.getInstance().initLorvivelConnection(getApplicationContext());
    }

    private void initExceptionHandler() {
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        // Setup handler for uncaught exceptions: record the crash, reset state and relaunch the app.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            EventsManager.getInstance().fireEvent("Crash: " + e.getMessage(),
                    5, getBaseContext());

            // Turn off all sensor and call flags
            mPrefs.setGPSOn(false);
            mPrefs.setAccOn(false);
            mPrefs.setGyroOn(false);
            mPrefs.setMagnetOn(false);
            mPrefs.setIsCallOngoing(false);

            Logger.crashlytics(e);
            Log.e("Alert", "Restarting app !!!");
            Intent mStartActivity = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mStartActivity);
            System.exit(2);
        });
    }

    private void initWatchDog() {
        // With this listener, a detected ANR is logged to Crashlytics as a non-fatal exception
        // instead of crashing the app.
        new ANRWatchDog().setANRListener(Crashlytics::logException).start();
    }

    private void initRealm() {
        // Realm.init must run before the configuration is built.
        Realm.init(this);
        // When the stored schema differs from version 4, the whole local database is deleted
        // instead of migrated, losing all stored records.
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .schemaVersion(4L)
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);
    }

    private void initStetho() {
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            return;
        }
        Stetho.initialize(Stetho.newInitializerBuilder(this).enableDumpapp(Stetho.defaultDumperPluginsProvider(this)).enableWebKitInspector(RealmInspectorModulesProvider.builder(this).build()).build());
    }

    private void initFonts() {
        // Views without a fontPath attribute get Roboto-Light, which must exist under
        // assets/fonts.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Light.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

}
