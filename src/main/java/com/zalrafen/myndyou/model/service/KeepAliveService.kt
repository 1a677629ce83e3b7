/*
 * Keeps two repeating background loops alive inside a foreground service. Each start command
 * refreshes the NetworkManager and preferences singletons, then starts the settings poll and the
 * keepalive reporter unless each is already running. The settings poll fetches the user's
 * settings, writes three monitoring flags to preferences and saves the matching Setting rows to
 * Realm. The keepalive reporter sends the battery level as an event. Both subscriptions are kept
 * in fields so the guards can see them and onDestroy can stop them.
 */
package com.zalrafen.myndyou.model.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.Build
import android.os.IBinder
import android.util.Log

import com.zalrafen.myndyou.R
import com.zalrafen.myndyou.helper.EventsManager
import com.zalrafen.myndyou.manager.MyndYouPreferences
import com.zalrafen.myndyou.model.models.Setting
import com.zalrafen.myndyou.model.network.NetworkManager
import com.zalrafen.myndyou.model.network.response.SettingsResponse
import com.zalrafen.myndyou.util.MyndYouActivity
import com.zalrafen.myndyou.util.NotificationsUtils

import io.realm.Realm

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.schedulers.Schedulers

class KeepAliveService : Service() {

    /**
     * Handles for the keepalive and settings loops; a null or unsubscribed handle means that loop
     * is not running.
     */
    private var mKeepaliveSubsription: Subscription? = null
    private var mSubscribeSettings: Subscription? = null
    private var mNetworkManager: NetworkManager? = null
    private var mPrefs: MyndYouPreferences? = null

    override fun onBind(p0: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        val title = getString(R.string.activity_recognition)
        val text = getString(R.string.app_name)
        startForeground(1338, NotificationsUtils.buildForegroundNotification(title, text, this, "Silent Notifications", "Silent Notifications"))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // Runs on every start command. The guards in both methods keep each repeating loop to a
        // single live subscription; a loop that has ended is subscribed again.
        init()
        logUserDeviceStatus()

        // The service asks to be restarted if killed; the intent is never read, so a null intent
        // on restart changes nothing here.
        return Service.START_STICKY
    }

    private fun init() {
        mNetworkManager = NetworkManager.getInstance(baseContext)
        // Reassigned on every start command; timerForFetchData reads preferences through its own
        // local lookup rather than this field.
        mPrefs = MyndYouPreferences.getInstance(baseContext)
        timerForFetchData()
    }

    private fun logUserDeviceStatus() {
        // Each round calls the deferred factory and turns any error into an empty completion,
        // including one thrown from the factory itself. It then delays delivery by ten minutes and
        // resubscribes, so a failure never ends the loop.
        if (mKeepaliveSubsription?.isUnsubscribed == false) return
        // The network check and the battery level are evaluated again for every repeated
        // keepalive, inside defer. A null BatteryManager makes the !! throw.
        mKeepaliveSubsription = Observable.defer { EventsManager.getInstance().fireKeepAliveEvent("keepalive",
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On Lollipop and later the battery percentage comes from BatteryManager;
                    // older versions report 0.
                    val mBatteryManager = getSystemService(Context.BATTERY_SERVICE) as BatteryManager?
                    mBatteryManager?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                } else {
                    0
                }?.toDouble()!!, 3, baseContext) }
                .onErrorResumeNext(Observable.empty())
                .subscribeOn(Schedulers.io())
                .delay(10, TimeUnit.MINUTES).repeat()
                .onBackpressureDrop()
                .subscribe(object : Subscriber<Void>() {
                    // The subscriber only logs; the real work happens when each round's deferred
                    // call is made.
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable) {
                        Log.i("", "onError: ")
                    }

                    override fun onNext(any: Void?) {
                        Log.i("", "onNext: ")
                    }
                })
    }

    private fun timerForFetchData() {
        if (mSubscribeSettings?.isUnsubscribed == false) return
        // This local shadows the field, and the onNext handler below writes through it.
        val mPrefs = MyndYouPreferences.getInstance(baseContext)
        // A null NetworkManager leaves the field null, so the next start command tries again.
        // Errors become an empty round, and each round ends with a one-minute delay before repeat
        // resubscribes and issues a fresh request.
        mSubscribeSettings = mNetworkManager?.getSettings(mPrefs.userId)
                ?.subscribeOn(Schedulers.io())
                ?.onErrorResumeNext(Observable.empty())
                ?.delay(1, TimeUnit.MINUTES)
                ?.repeat()
                ?.subscribe(object : Subscriber<SettingsResponse>() {
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onNext(settingsResponse: SettingsResponse) {
                        // Builds one Setting per activity type, tagged with that type's name;
                        // talking uses its own parser.
                        val settings = arrayListOf<Setting>()
                        settings.add(Setting.parse(settingsResponse.driving, MyndYouActivity.Type.DRIVING.name))
                        // Each status goes to preferences under a fixed key per activity, before
                        // the Realm save.
                        mPrefs.setMonitoringApproved("monitor_driving", settingsResponse.driving.status)
                        settings.add(Setting.parse(settingsResponse.walking, MyndYouActivity.Type.WALKING.name))
                        mPrefs.setMonitoringApproved("monitor_walking", settingsResponse.walking.status)
                        settings.add(Setting.parseTalking(settingsResponse.talking, MyndYouActivity.Type.TALKING.name))
                        mPrefs.setMonitoringApproved("monitor_calls", settingsResponse.talking.status)
                        // copyToRealmOrUpdate replaces rows with matching primary keys in one
                        // transaction. An exception thrown in this handler reaches onError and
                        // ends the loop until a later start command restarts it.
                        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { realm.copyToRealmOrUpdate(settings) } }
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribing ends both repeating loops; without it, their io-thread rounds would keep
        // running after the service is gone.
        mSubscribeSettings?.unsubscribe()
        mKeepaliveSubsription?.unsubscribe()
    }
}
