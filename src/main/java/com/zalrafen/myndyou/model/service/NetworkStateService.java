package com.zalrafen.myndyou.model.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.manager.MyndYouPreferences;
import com.zalrafen.myndyou.util.NetworkUtils;
import com.zalrafen.myndyou.util.NotificationsUtils;
import com.zalrafen.myndyou.util.Utils;

/**
 * Waits for a network the upload restriction allows (1 = any network, otherwise Wi-Fi), then
 * starts UploaderService and stops.
 */
public class NetworkStateService extends Service {

    private static final int FOREGROUND_ID = 1338;

    private MyndYouPreferences mPrefs;

    @SuppressWarnings("deprecation")
    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            uploadIfAllowed();
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        super.onCreate();
        mPrefs = MyndYouPreferences.getInstance(getApplicationContext());
        startForeground(FOREGROUND_ID,
                NotificationsUtils.INSTANCE.buildForegroundNotification(
                        getString(R.string.activity_recognition),
                        getString(R.string.app_name),
                        this,
                        "Silent Notifications",
                        "Silent Notifications"));
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mConnectivityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mConnectivityReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        uploadIfAllowed();
        return START_STICKY;
    }

    private boolean isNetworkAllowed() {
        return mPrefs.getUploadRestriction() == 1
                ? NetworkUtils.getInstance(this).isNetworkStatusAvailable()
                : Utils.isOnWifi(this);
    }

    private void uploadIfAllowed() {
        if (isNetworkAllowed()) {
            Utils.startServiceIfNeed(UploaderService.class, this);
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mConnectivityReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
