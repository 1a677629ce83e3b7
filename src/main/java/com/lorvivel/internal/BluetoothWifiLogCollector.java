package com.lorvivel.internal;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.lorvivel.android.utils.Logger;

/**
 * This class is responsible to activate bluetooth & wifi data collection
 * and report to the callback when both are completed.
 *
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothWifiLogCollector extends ScanCollectorBase {
    /**
     * Completion is reported only after both the bluetooth and wifi scanners have finished or
     * failed.
     */
    public final String tag = BluetoothWifiLogCollector.class.getSimpleName();
    private final int BLUETOOTH_COLLECTOR = 0;
    private final int WIFI_COLLECTOR = 1;

    public BluetoothScanner2 bluetoothCollector;
    public VisibleApScanner wifiCollector;
    public boolean wifiFinished;
    public boolean bluetoothFinished;
    public Callback listener2;
    public Object lock = new Object();

    /**
     * C'tor
     * @param context - context
     * @param callback - completion callback, which will receive notice when collection is finished.
     *                 callback can be null, and then the caller should check the state by calling
     *                 <code>this.isCollecting()</code>
     */
    public BluetoothWifiLogCollector(Context context, Callback callback) {
        super(context);
        bluetoothCollector = new BluetoothScanner2(context);
        wifiCollector = new VisibleApScanner(context);

        // markCollectorFinished clears each listener after its first result, so a scanner reports
        // at most once per run.
        bluetoothCollector.listener = bluetoothCallback;
        wifiCollector.listener = wifiCallback;

        listener2 = callback;
    }

    @Override
    public boolean start() {
        return startCollectors();
    }

    @Override
    public void stop() {
        bluetoothCollector.stop();
        wifiCollector.stop();
    }

    public boolean isCollecting() {
        // True while either scanner is still running.
        return bluetoothCollector.running || wifiCollector.running;
    }

    public boolean startCollectors()
    {
        // True if at least one scanner was started. A collector that is already running is not
        // restarted and adds false. A blacklisted collector is skipped and counts as finished.
        boolean isScanNeeded = false;
        PreferenceStore pref = PreferenceStore.getInstance(context);
        RemoteConfig remote = new RemoteConfig(pref.getRemoteConfiguration(), context);

        if (!bluetoothCollector.running) {
            if (remote.isNotInCollectorsBlackList("bt")) {
                isScanNeeded = bluetoothCollector.start();
            } else {
                Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.DEFAULT, tag, "start()", "Doesn't collect bluetooth logs according to collector black list");
                isScanNeeded = false;
                markCollectorFinished(BLUETOOTH_COLLECTOR);
            }
        }
        if (!wifiCollector.running)
        {
            if (remote.isNotInCollectorsBlackList("wifi")) {
                // |= keeps a true result from the bluetooth scanner.
                isScanNeeded |= wifiCollector.start();
            } else {
                Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.DEFAULT, tag, "start()", "Doesn't collect wifi logs according to collector black list");
                markCollectorFinished(WIFI_COLLECTOR);
            }
        }

        return isScanNeeded;
    }

    //region callbacks
    public ResultListener bluetoothCallback = new ResultListener() {
        @Override
        public void onFailed(int errorType, String error) {
            markCollectorFinished(BLUETOOTH_COLLECTOR);
        }

        @Override
        public void onCompleted() {
            markCollectorFinished(BLUETOOTH_COLLECTOR);
        }
    };

    public ResultListener wifiCallback = new ResultListener() {
        @Override
        public void onFailed(int errorType, String error) {
            markCollectorFinished(WIFI_COLLECTOR);
        }

        @Override
        public void onCompleted() {
            markCollectorFinished(WIFI_COLLECTOR);
        }
    };

    public final void markCollectorFinished(int collector) {
        // Both scanners' callbacks go through this lock, so the flags and the completion check are
        // updated together.
        synchronized (lock) {
            if (collector == BLUETOOTH_COLLECTOR) {
                bluetoothFinished = true;
                bluetoothCollector.listener = null;
            } else {
                wifiFinished = true;
                wifiCollector.listener = null;
            }

            // With no listener, the scan timestamp is not stored either. The timestamp is written
            // after onComplete, so the callback still sees the previous value.
            if (wifiFinished && bluetoothFinished && listener2 != null) {
                listener2.onComplete();

                // Store the time of the last completed scan
                PreferenceStore pref = PreferenceStore.getInstance(context);
                long timestamp = System.currentTimeMillis();
                pref.setLastScanTimestamp(timestamp);
            }
        }
    }
    //endregion
}
