/*
 * Runs timed Bluetooth LE scans from one shared instance and records each newly seen device once
 * per scan. startScan queues the caller's callback and checks preconditions in shouldScan. It then
 * builds a scan callback for the modern or legacy API, starts the scan through performScan, and
 * posts a runnable that stops it 8000 ms later on a new HandlerThread. That runnable calls
 * stopScanning, returns scanState to READY, closes the SystemMonitor and notifies the queued
 * callbacks. The monitor tracks one scan attempt: initMonitor creates it when absent, and
 * abortMonitor, endMonitor and failMonitor each record an outcome and set it to null.
 */
package com.lorvivel.internal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.monitoring.MonitorAction;
import com.lorvivel.core.monitoring.SystemMonitor;

import java.util.ArrayList;

/**
 * Manager class for performing Bluetooth scans.
 * <p/>
 * Uses the BluetoothLeScanner API on Lollipop+ devices, and the legacy LE scan API on older devices.
 *
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothScanner {

    /**
     * Built anew by each startScan on Lollipop and later and passed to both startScan and
     * stopScan, because the platform identifies a running scan by its callback object.
     */
    public ScanCallback scanCallback;

    /**
     * Legacy counterpart of scanCallback, built only below Lollipop.
     */
    public BluetoothAdapter.LeScanCallback leScanCallback;

    /**
     * Created lazily by the synchronized getInstance.
     */
    public static BluetoothScanner instance;

    /**
     * Serializes performScan and stopScanning so that a start and a stop on the adapter never
     * interleave.
     */
    public Object scanLock = new Object();

    /**
     * Guards callbacks, scanState and handlerThread between startScan and the delayed stop
     * runnable; being static, it is shared by every instance.
     */
    public static final Object startLock = new Object();

    /** Collection of gathered devices */
    public ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();

    /**
     * Created for each successful scan start to run the delayed stop; the stop runnable quits it
     * after notifying the callbacks.
     */
    public HandlerThread handlerThread;

    public Handler handler;

    /**
     * Set to IN_PROGRESS only after a scan has actually started, and back to READY only by the
     * stop runnable.
     */
    public int scanState = State.READY;

    static final class State {
        public static final int READY = 0;
        public static final int IN_PROGRESS = 1;
    }

    /** Whether Bluetooth LE is supported on this hardware platform */
    public boolean bleSupported = false;

    /**
     * Captured once at construction and null on hardware without Bluetooth, a case that shouldScan
     * rejects.
     */
    public BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Guards monitor in every monitor helper, since the stop runnable and startScan touch it from
     * different threads.
     */
    public static final Object monitorLock = new Object();

    public BluetoothDetectedDevicesTableHandler bluetoothTable;

    /**
     * Open monitor for the current scan attempt, or null once that attempt's outcome has been
     * recorded.
     */
    public SystemMonitor monitor;

    /**
     * Callbacks waiting for the current scan to end; null entries are allowed and are skipped when
     * notifying.
     */
    public ArrayList<Callback> callbacks = new ArrayList<>(2);

    public BluetoothScanner() {

        bluetoothTable = BluetoothDetectedDevicesTableHandler.getInstance();

        initMonitor();
    }

    /**
     * Gets the instance of this class.
     */
    public static synchronized BluetoothScanner getInstance() {
        // The method-level lock makes concurrent first calls share a single instance.
        if (instance == null) {
            instance = new BluetoothScanner();
        }
        return instance;
    }

    /**
     * Starts a scan for BLE devices.
     *
     * @param context Context of the calling component.
     * @param isSimulation Whether to ignore delay between scans.
     * @return Boolean indicating whether the scan was started properly.
     */
    public boolean startScan(Context context, final boolean isSimulation, @Nullable
            Callback callback) {

        synchronized (startLock) {
            // Added before any check, so a caller arriving during a running scan is notified when
            // that scan ends. On a failed start the list is cleared and the callback is dropped
            // without onComplete.
            callbacks.add(callback);

            // Ensure monitor is initialized
            initMonitor();

            // A running scan counts as success; the new callback simply joins it.
            if (scanState == State.IN_PROGRESS) {
                return true;
            }

            // The application context is captured by the scan and stop callbacks, which outlive
            // the calling component.
            final Context appContext = context.getApplicationContext();

            // Check scan requirements
            if (!shouldScan(appContext, isSimulation)) {
                callbacks.clear();
                return false;
            }

            if (usesModernScanner()) {
                // Results from both APIs go to onDeviceDiscovered with the RSSI and the device.
                scanCallback = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        onDeviceDiscovered(appContext, result.getRssi(), result.getDevice());
                    }
                };
            } else {
                leScanCallback = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                        onDeviceDiscovered(appContext, rssi, device);
                    }
                };
            }

            // Runs on the handler thread after the scan window. It stops the adapter scan first,
            // then resets the state and copies the callbacks under startLock. The callbacks run
            // after that lock is released, so they do not block startScan on other threads.
            final Runnable stopScanRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        stopScanning(appContext);
                    } catch (SecurityException e) {
                        Logger.logException(appContext, Logger.Level.ERROR, Logger.Category.DEFAULT, "BluetoothScanner", "stopScanRunnable", e);
                        e.printStackTrace();
                        // Recording the failure sets the monitor to null, so the endMonitor call
                        // below then does nothing and the attempt stays marked failed.
                        failMonitor(appContext, e.getMessage(), -1, SystemMonitor.Info.COMPLETE);
                    }
                    final HandlerThread thread;
                    final ArrayList<Callback> toNotify;
                    synchronized (startLock) {
                        // Read under the same lock that startScan writes it with.
                        thread = handlerThread;
                        scanState = State.READY;
                        endMonitor(appContext);
                        toNotify = new ArrayList<>(callbacks);
                        // Cleared before notifying, so each callback fires once per scan and
                        // callbacks added for a later scan wait for that scan.
                        callbacks.clear();
                    }

                    for (int i = 0; i < toNotify.size(); i++) {
                        Callback callback = toNotify.get(i);
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                    // Quit last, after the callbacks have run, because this runnable itself
                    // executes on that thread's looper.
                    if (thread != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            thread.quitSafely();
                        } else {
                            thread.quit();
                        }
                    }
                }
            };
            // Only a confirmed start creates the thread, arms the stop and marks the state; a
            // failed start leaves nothing running.
            if (performScan(appContext)) {
                Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "BluetoothScanner", "scan()", "Started successfully");
                handlerThread = new HandlerThread("BluetoothScannerHandlerThread");
                handlerThread.start();
                Looper backgroundLooper = handlerThread.getLooper();
                // getLooper returns null if the thread is not alive, and in that case the main
                // looper runs the delayed stop.
                if (backgroundLooper == null) {
                    backgroundLooper = appContext.getMainLooper();
                }
                handler = new Handler(backgroundLooper);

                // Sets the 8000 ms scan window. The runnable needs startLock, so it cannot reset
                // scanState until this block has set IN_PROGRESS and released the lock.
                handler.postDelayed(stopScanRunnable, 8000L);
                scanState = State.IN_PROGRESS;
            } else {
                // Scan start failed
                abortMonitor(appContext, SystemMonitor.Info.BT_DISABLED);
                // Also drops any callbacks queued by earlier calls, none of which are notified.
                callbacks.clear();
                return false;
            }

            // Keep track of this scan to avoid frequent occurrences
            PreferenceStore preferenceStore = PreferenceStore.getInstance(appContext);
            // Written only after a successful start; shouldScan checks this same key to space
            // scans apart.
            long lastBTScan = System.currentTimeMillis();
            preferenceStore.preferences.edit().putLong("KEY_LAST_BT_SCAN", lastBTScan).apply();

        }

        return true;
    }

    /**
     * Stops any ongoing BLE scans.
     */
    public void stopScanning(Context context) {

        synchronized (scanLock) {

            // Stop with either the modern or the legacy LE API
            if (adapter != null && adapter.getState() == BluetoothAdapter.STATE_ON) {
                try {
                    // Makes the same API choice as performScan, so the callback built for that API
                    // is the one stopped.
                    if (usesModernScanner()) {
                        adapter.getBluetoothLeScanner().stopScan(scanCallback);
                    } else {
                        adapter.stopLeScan(leScanCallback);
                    }
                } catch (IllegalStateException | NullPointerException e) {
                    Logger.logException(context, Logger.Level.ERROR, Logger.Category.DEFAULT, "BluetoothScanner", "stopScanRunnable", e);
                    // A failure here closes the monitor as failed before the stop runnable can
                    // close it as succeeded.
                    failMonitor(context, e.getMessage(), -1, SystemMonitor.Info.COMPLETE);
                }
            }

        }

    }

    public final void initMonitor() {
        synchronized (monitorLock) {
            // Create a system monitor
            if (monitor == null) {
                monitor = new SystemMonitor();
                // Starts tracking a Bluetooth data-collection action, which stays open until one
                // of the outcome helpers sets it to null.
                monitor.begin(MonitorAction.DATA_COLLECTION, SystemMonitor.ActionType.BLUETOOTH);
            }
        }
    }

    public final void addMonitorInfo(Context context, SystemMonitor.ActionType type, SystemMonitor.Info info) {
        synchronized (monitorLock) {
            // Each helper does nothing once the attempt's outcome has been recorded.
            if (monitor == null) {
                return;
            }
            monitor.addExtInfo(context, type, info);
        }
    }

    public final void abortMonitor(Context context, SystemMonitor.Info cause) {
        synchronized (monitorLock) {
            if (monitor == null) {
                return;
            }
            monitor.failWithInfo(context, new SystemMonitor.Info[]{cause});
            // Set to null so the next initMonitor starts a new monitor.
            monitor = null;
        }
    }

    public final void endMonitor(Context context) {
        synchronized (monitorLock) {
            if (monitor == null) {
                return;
            }
            monitor.succeed(context, SystemMonitor.Info.COMPLETE);
            monitor = null;
        }
    }

    public final void failMonitor(@Nullable
                            Context context, String errorMessage, int status, SystemMonitor.Info info) {
        synchronized (monitorLock) {
            if (monitor == null) {
                return;
            }

            monitor.setFailed(errorMessage, status, info);

            // Without a context the failure is set but no record is inserted; the monitor is
            // discarded in both cases.
            if (context != null) {
                monitor.insertRecord(context);
            }
            monitor = null;
        }
    }

    /**
     * Checks whether the BluetoothLeScanner API is available (Lollipop+).
     */
    public final boolean usesModernScanner() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Start the actual scan.
     */
    public final boolean performScan(Context context) {

        // Clearing foundDevices here resets the deduplication in onDeviceDiscovered for each scan.
        synchronized (scanLock) {

            boolean scanStarted = false;
            // Cleanup
            foundDevices.clear();

            // Scan with either the modern or the legacy LE API
            if (adapter != null && adapter.getState() == BluetoothAdapter.STATE_ON) {
                try {
                    if (usesModernScanner()) {
                        // getBluetoothLeScanner can return null if Bluetooth turned off after the
                        // state check; the resulting NullPointerException is caught and the scan
                        // is reported as not started.
                        adapter.getBluetoothLeScanner().stopScan(scanCallback);
                        adapter.getBluetoothLeScanner().startScan(scanCallback);
                        // The modern startScan returns nothing and reports failures through
                        // onScanFailed, which is not overridden, so reaching this line counts as a
                        // successful start.
                        scanStarted = true;
                    } else { // Use legacy LE scanner
                        adapter.stopLeScan(leScanCallback);
                        scanStarted = adapter.startLeScan(leScanCallback);
                    }
                } catch (IllegalStateException | NullPointerException e) {
                    Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.DEFAULT, "BluetoothScanner", "performScan", e);
                }
            }
            return scanStarted;
        }

    }

    /**
     * This method indicates whether the app should try to perform a scan for nearby BT
     * devices.
     * The criteria for a scan:
     * <ul>
     * <li>Bluetooth should be enabled</li>
     * <li>Bluetooth is not already scanning</li>
     * <li>A certain amount of time passed since last Bluetooth scan occurred</li>
     * </ul>
     */
    public final boolean shouldScan(Context context, boolean isSimulation) {
        // Checks run in this order. Every rejection closes the monitor with its cause, except the
        // SecurityException case and the already-scanning case.
        this.bleSupported = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        if (!bleSupported) {
            Logger.log(context, Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.SCAN, "BluetoothScanner", "shouldScan()", "Ble not supported");
            abortMonitor(context, SystemMonitor.Info.NO_BT);
            return false;
        }

        final PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        // Cancel if user was logged out
        if (TextUtils.isEmpty(preferenceStore.getAccessToken())) {
            Logger.log(context, Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.SCAN, "BluetoothScanner", "shouldScan()", "User logged out");
            abortMonitor(context, SystemMonitor.Info.NOT_LOGGED_IN);
            return false;
        }

        if (adapter == null) {
            Logger.log(context, Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.SCAN, "BluetoothScanner", "shouldScan()", "Bluetooth is not supported on this hardware platform");
            abortMonitor(context, SystemMonitor.Info.NO_BT);
            return false;
        }

        try {
            // Make sure Bluetooth is enabled
            if (!adapter.isEnabled()) {
                Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "BluetoothScanner", "shouldScan()", "Bluetooth is currently disabled");
                abortMonitor(context, SystemMonitor.Info.BT_DISABLED);
                return false;
            }
        } catch (SecurityException e) {
            Logger.logException(context, Logger.Level.ERROR, Logger.Category.DEFAULT, "BluetoothScanner", "shouldScan()", e);
            // The monitor is left open here, so the next startScan reuses it through initMonitor.
            return false;
        }

        // Ensure no scans are in progress
        if (scanState != State.READY) {
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "BluetoothScanner", "shouldScan()", "Already scanning");
            // Mark this cycle as "in progress"
            addMonitorInfo(context, SystemMonitor.ActionType.BLUETOOTH, SystemMonitor.Info.IN_PROCESS);
            return false;
        }

        // 900000 ms is 15 minutes. The key is the one startScan writes after each successful
        // start, and a simulation skips only this check.
        if (!DataCollectionUtils.isTimeoutExpired(context, "KEY_LAST_BT_SCAN", 900000L) && !isSimulation) {
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "BluetoothScanner", "shouldScan()", "Delay between scans");
            abortMonitor(context, SystemMonitor.Info.DC_INTERVAL);
            return false;
        }

        // All is good, we should initiate a scan
        return true;
    }


    public final void onDeviceDiscovered(Context context, int rssi, BluetoothDevice device) {
        // Ignore null devices
        if (device == null) {
            return;
        }
        boolean inFoundList = false;
        // Search for the found device in the local collection of found devices to ensure we
        // only insert new items

        for (BluetoothDevice foundDevice : foundDevices) {
            // Addresses are compared ignoring letter case, so two reports that differ only in case
            // count as one device; the search is linear in the devices found so far.
            if (foundDevice.getAddress().equalsIgnoreCase(device.getAddress())) {
                inFoundList = true;
                break;
            }
        }

        if (inFoundList) {
            return;
        }

        // Stores the discovery time and the RSSI of the first sighting only; later sightings in
        // the same scan are not recorded.
        bluetoothTable.insertDevice(context, System.currentTimeMillis(), rssi, device);
        foundDevices.add(device);
    }

}
