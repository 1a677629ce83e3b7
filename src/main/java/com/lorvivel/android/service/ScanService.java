package com.lorvivel.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import androidx.annotation.Nullable;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.BluetoothWifiLogCollector;
import com.lorvivel.internal.Callback;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.StepsDataProvider;
import com.lorvivel.internal.SyncHelper;

/**
 * Scans for nearby remote devices on a background handler thread.
 */
public class ScanService extends Service {
    public ScanHandler handler;
    public Logger logger;

    @Override
    public void onCreate() {
        super.onCreate();

        logger = Logger.getInstance(getApplicationContext());
        logger.log(Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.DEFAULT, "ScanService",
                "onCreate()", "onCreate()");

        // A dedicated background-priority thread handles every start command, one at a time in
        // arrival order.
        HandlerThread handlerThread = new HandlerThread("BaseService", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new ScanHandler(handlerThread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message message = handler.obtainMessage();
        // startId is stored in arg1, but the handler reads only obj.
        message.arg1 = startId;
        message.obj = intent;
        handler.sendMessage(message);

        // The service is not restarted after being killed, and any queued intents are dropped.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public final void performScan(Intent intent) {
        // stopSelf() without a start id stops the whole service, even if later commands are still
        // queued.
        if (intent == null) {
            logger.log(Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, ScanService.class.getSimpleName(),
                    "performBackgroundTask()", "Intent may not be null.");
            stopSelf();
            return;
        }

        String action = intent.getStringExtra("com.lorvivel.ACTION");

        // Only the "com.lorvivel.ACTION" extra equal to SCAN_ACTION continues. A null or different
        // value stops the service.
        if (action == null || !action.equals("com.lorvivel.SCAN_ACTION")) {
            logger.log(Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, ScanService.class.getSimpleName(),
                    "performBackgroundTask()", "Action may not be null.");
            stopSelf();
            return;
        }

        SyncHelper.requestLocationSync(getApplicationContext());

        Callback callback = new Callback() {
            @Override
            public void onComplete() {
                logger.log(Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, ScanService.class.getSimpleName(),
                        "performBackgroundTask()",
                        "Scan completed - shutting down ScanService");

                stopSelf();
            }
        };

        BluetoothWifiLogCollector collector = new BluetoothWifiLogCollector(getApplicationContext(), callback);

        if (collector.isCollecting()) {
            logger.log(Logger.Level.WARNING, Logger.Category.DEFAULT, Logger.Type.SCAN, ScanService.class.getSimpleName(),
                    "performBackgroundTask",
                    "Remote devices scanning in already in process - shutting down service");
            stopSelf();
            return;
        }

        // This uses the same 15-minute window and key as ScanJobService.
        boolean shouldScan = DataCollectionUtils.isTimeoutExpired(getApplicationContext(),
                "KEY_LAST_SCAN_DATA",
                900000L);

        logger.log(Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, ScanService.class.getSimpleName(),
                "performBackgroundTask()", " shouldScan = " + shouldScan);

        StepsDataProvider.setUserId(this, "SCAN");
        if (shouldScan) {

            // Unlike the job variant, the keep-alive service is started here without checking the
            // target SDK.
            Intent lintent = new Intent(getApplicationContext(), KeepAliveSyncIntentService.class);
            getApplicationContext().startService(lintent);

            // After a successful start, the service stays alive until the collector callback calls
            // stopSelf.
            if (collector.startCollectors()) {
                logger.log(Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, ScanService.class.getSimpleName(),
                        "performBackgroundTask()", "Scan started successfully");
            } else {
                logger.log(Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, ScanService.class.getSimpleName(),
                        "performBackgroundTask()",
                        "collector.start return false - shutting down ScanService.");
                stopSelf();
            }

        } else {
            logger.log(Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, ScanService.class.getSimpleName(),
                    "performBackgroundTask()", "DataCollectionUtils.shouldPerformSync returned false " +
                            "- shutting down ScanService.");
            stopSelf();
        }
    }

    /**
     * Routes handler messages back to the instance, so performScan runs on the handler thread.
     */
    public static void dispatchIntent(ScanService scanService, Intent intent) {
        scanService.performScan(intent);
    }

    public final class ScanHandler extends Handler {

        public ScanHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // obj carries the intent set in onStartCommand. performScan handles a null value.
            dispatchIntent(ScanService.this, (Intent) msg.obj);
        }
    }
}
