/*
 * Sends app telemetry to the backend through NetworkManager, using one lazily created shared
 * instance. fireEvent builds a message log from the text, a severity level (the DEBUG to CRITICAL
 * constants, 1 to 6), the fixed version and build type, and the stored user id, then subscribes to
 * it itself so the request runs fire-and-forget. fireKeepAliveEvent returns the keep-alive request
 * Observable for the caller to subscribe to. Both do nothing when the context is null or
 * NetworkUtils reports no network.
 */
package com.zalrafen.myndyou.helper;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zalrafen.myndyou.manager.MyndYouPreferences;
import com.zalrafen.myndyou.model.network.NetworkManager;
import com.zalrafen.myndyou.model.network.logs.request.KeepAliveRequest;
import com.zalrafen.myndyou.model.network.logs.request.MessageLogRequest;
import com.zalrafen.myndyou.util.NetworkUtils;

import rx.Observable;
import rx.Subscriber;

public class EventsManager {

    public static final int DEBUG = 1;
    public static final int VERBOSE = 2;
    public static final int INFO = 3;
    public static final int WARN = 4;
    public static final int ERROR = 5;
    public static final int CRITICAL = 6;
    public static final String BUILD_TYPE = "release";
    public static final String VERSION = "1.69";
    private static EventsManager instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static EventsManager getInstance() {
        if (instance == null) {
            instance = new EventsManager();
        }
        return instance;
    }

    public void fireEvent(String msg, int level, @Nullable Context context) {
        if (context != null && NetworkUtils.getInstance(context).isNetworkStatusAvailable()) {
            // MyndYouPreferences.getUserId gives -1 when no user id is stored, and that value is
            // sent as is.
            long userId = MyndYouPreferences.getInstance(context).getUserId();
            NetworkManager.getInstance(context)
                    .createLogMessage(new MessageLogRequest(msg, level, VERSION, BUILD_TYPE, userId))
                    .doOnError(err -> Log.i("fireEvent", "fireEvent: " + err.getMessage()))
                    .onBackpressureDrop()
                    .subscribe(new Subscriber<Void>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.i("Logger", "onError: ");
                        }

                        @Override
                        public void onNext(Void aVoid) {
                            Log.i("Logger", "onNext: ");
                        }
                    });
        }
    }

    /**
     * Returns a cold Observable, so no request is made until the caller subscribes.
     */
    public Observable<Void> fireKeepAliveEvent(String duration, double batteryLevel, int batteryStatus, @Nullable Context context) {
        if (context != null && NetworkUtils.getInstance(context).isNetworkStatusAvailable()) {
            long userId = MyndYouPreferences.getInstance(context).getUserId();
            String notificationId = MyndYouPreferences.getInstance(context).getNotificationId();
            // An empty stored id means none was saved, so the current Firebase token is used for
            // this one request and is not written back to preferences.
            if (notificationId.isEmpty()) {
                notificationId = FirebaseInstanceId.getInstance().getToken();
            }
            return NetworkManager.getInstance(context)
                    .createKeepAliveLog(new KeepAliveRequest(batteryLevel, notificationId), userId);
        }
        // Completes at once without emitting, so a subscriber sees only onCompleted.
        return Observable.empty();
    }
}
