package com.lorvivel.android.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener2;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.service.stepdetection.CustomStepDetectorServiceWithWakelock;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.CommandBuilder;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.LorvivelUtils;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.internal.StepsLoggingHandler;
import com.lorvivel.internal.WakeupManager;

/**
 * Counts steps per wall-clock minute, from the platform step-detector sensor when the device has
 * one, otherwise from a separate service that reports steps by broadcast.
 */
@SuppressLint("NewApi")
public class StepDetectionService extends Service {

    public StepHandler handler;
    public Looper looper;
    public Sensor stepSensor;
    public SensorEventListener2 stepListener;
    public SensorEventListener2 timestampListener;
    public SensorManager sensorManager;
    public int stepCount;
    public long stepMinute;
    /**
     * Long.MIN_VALUE means the offset from sensor time to wall-clock time is not known yet; the
     * step listener drops events until it is set.
     */
    public long bootTimeOffset = Long.MIN_VALUE;

    @Override public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread(StepDetectionService.class.getSimpleName(), Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        looper = thread.getLooper();
        handler = new StepHandler(looper);
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SENSOR, StepDetectionService.class.getSimpleName(), "onCreate()", null);
        stepMinute = toMinute(System.currentTimeMillis());
        stepCount = 0;
        bootTimeOffset = Long.MIN_VALUE;

        // Logs whether the sensor feature exists, then picks the sensor path or the
        // broadcast-driven path.
        boolean isPedometerFeature = LorvivelUtils.hasStepDetector(this);
        ContentValues contentValues = CommandBuilder.buildStateValues("hasStepDetectorSensorFeature",
                String.valueOf(isPedometerFeature), Consts.Source.continuous.name());
        DataCollectionUtils.logDeviceStateValues(this, contentValues);

        if(isPedometerFeature) {
            startDetection();
        } else {
            startCustomDetection();
        }
    }

    /**
     * Listeners are created once and reused, so a restart after falling back from the broadcast
     * path registers the same objects again.
     */
    public final void startDetection() {
        if(timestampListener == null) {
            timestampListener = new SensorEventListener2() {
                public void onSensorChanged(final SensorEvent sensorEvent) {
                    if(sensorEvent.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
                        // Sensor timestamps are nanoseconds since boot; dividing twice gives
                        // milliseconds. For example, now 90,000 ms and timestamp 30,000,000,000 ns
                        // (30,000 ms) give offset 60,000. The listener unregisters itself after
                        // this first event.
                        bootTimeOffset = System.currentTimeMillis() - (sensorEvent.timestamp / 1000L / 1000L);
                        if(sensorManager != null) {
                            sensorManager.unregisterListener(timestampListener);
                        }
                    }
                }
                public void onAccuracyChanged(Sensor sensor, int i) { }
                public void onFlushCompleted(Sensor sensor) { }
            };
        }
        if(stepListener == null) {
            stepListener = new SensorEventListener2() {
                public long lastStepTime = Long.MIN_VALUE;
                public int sequentialSteps = 0;
                public void onSensorChanged(final SensorEvent sensorEvent) {
                    if(sensorEvent.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
                        // Steps that arrive before the offset is known are not counted.
                        if(bootTimeOffset == Long.MIN_VALUE) return;
                        long time = bootTimeOffset + sensorEvent.timestamp / 1000L / 1000L;
                        // lastStepTime marks the first step of the current run and is not moved by
                        // later steps, so a run is measured against a 10 s window from its start.
                        if(lastStepTime > 0L && time - lastStepTime <= 10000L) {
                            sequentialSteps++;
                            // More than 30 steps inside that window hands counting to the
                            // broadcast path, if the preference allows it; this step is not
                            // recorded here.
                            if(sequentialSteps > 30L && PreferenceStore.getInstance(getApplicationContext()).shouldUseCustomPedometer()) {
                                stopDefaultDetection();
                                reportState("defaultToCustom");
                                startCustomDetection();
                                return;
                            }
                        } else {
                            lastStepTime = time;
                            sequentialSteps = 1;
                        }
                        recordSteps(StepDetectionService.this, time, 0);
                    }
                }
                public void onAccuracyChanged(Sensor sensor, int i) { }
                public void onFlushCompleted(Sensor sensor) { }
            };
        }
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if(stepSensor != null) {
            // Zero means events are delivered without batching.
            int maxReportLatencyUs = 0;
            // No batching latency on Samsung devices
            if(!"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
                maxReportLatencyUs = stepSensor.getFifoReservedEventCount();
                if(maxReportLatencyUs > 1) {
                    // a third of the FIFO size in seconds, at most 10 seconds
                    maxReportLatencyUs = (int) Math.min(maxReportLatencyUs / 3, 10L) * 1000 * 1000;
                } else {
                    maxReportLatencyUs = 0;
                }
            }
            // The same sensor gets a second, unbatched listener, so the offset is taken from the
            // first event without waiting for a batch.
            sensorManager.registerListener(stepListener, stepSensor, SensorManager.SENSOR_DELAY_NORMAL, maxReportLatencyUs);
            // register a listener to receive the first event of the step detector sensor
            sensorManager.registerListener(timestampListener, stepSensor, SensorManager.SENSOR_DELAY_NORMAL, 0);
            reportState("startDefault");
            Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SENSOR, StepDetectionService.class.getSimpleName(), "startAndroidStepDetectorSensor()", null);
        }
    }

    /**
     * Each start command posts a message to the background handler, which flushes batched events
     * or closes a stale minute.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        handler.sendMessage(msg);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Steps go into the bucket of one minute. A step in a different minute first saves the
     * previous bucket, if it has any steps, then starts a new bucket that counts this step as its
     * first.
     */
    public static void recordSteps(StepDetectionService service, long stepTime, int source) {
        if(service.stepMinute / 1000L / 60L != stepTime / 1000L / 60L) {
            long stepMinute = service.toMinute(stepTime);
            if(service.stepCount != 0) {
                StepsLoggingHandler.getInstance()
                    .insertStepRecord(service, service.stepMinute, service.stepCount, source, "STEPS_SERVICE");
                WakeupManager.getInstance().onStepsChanged(service, service.stepCount);
            }
            service.stepCount = 0;
            service.stepMinute = stepMinute;
        }
        service.stepCount++;
    }

    public final class StepHandler extends Handler {
        public StepHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            // While the sensor listener is active, flushing makes batched steps arrive and go
            // through recordSteps.
            if(sensorManager != null && stepListener != null) {
                sensorManager.flush(stepListener);
            } else {
                // Otherwise, once the clock has moved past the bucket's minute, the bucket is
                // saved with source 3 and a new empty bucket starts at the current minute.
                long currentMin = System.currentTimeMillis() / 1000L / 60L;
                if(currentMin != stepMinute / 1000L / 60L) {
                    if(stepCount > 0) {
                        StepsLoggingHandler.getInstance()
                            .insertStepRecord(StepDetectionService.this, stepMinute, stepCount, 3, "STEPS_SERVICE");
                        WakeupManager.getInstance().onStepsChanged(StepDetectionService.this, stepCount);
                    }
                    stepCount = 0;
                    stepMinute = toMinute(System.currentTimeMillis());
                }
            }
        }
    }

    public BroadcastReceiver stepsChangedReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored while data collection is disabled, so those steps are lost,
            // not held back.
            if(!DataCollectionUtils.isDataCollectionEnabled(context.getApplicationContext())) {
                return;
            }
            if("com.steps.STEPS_CHANGED".equals(intent.getAction())) {
                recordSteps(StepDetectionService.this, System.currentTimeMillis(), 3);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Does nothing when the preference is off, so a device without the sensor then records no
     * steps.
     */
    public final void startCustomDetection() {
        if(!PreferenceStore.getInstance(this).shouldUseCustomPedometer()) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.steps.STEPS_CHANGED");
        // stopReceiver listens for the request to go back to the sensor path.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(stepsChangedReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stepsChangedReceiver, intentFilter);
        }
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.steps.ACTION_STOP_STEP_CUSTOM_START_ANDROID");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(stopReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stopReceiver, intentFilter);
        }
        startService(new Intent(this, CustomStepDetectorServiceWithWakelock.class));
        reportState("startCustom");
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SENSOR, StepDetectionService.class.getSimpleName(), "startCustomStepsDetection()", null);
    }

    /**
     * Tears down the broadcast path and restarts the sensor path.
     */
    public BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if("com.steps.ACTION_STOP_STEP_CUSTOM_START_ANDROID".equals(intent.getAction())) {
                resetService(StepDetectionService.this);
                reportState("customToDefault");
                startDetection();
            }
        }
    };

    /**
     * Nulling sensorManager and stepListener sends StepHandler to its minute-rollover branch and
     * makes startDetection build a new step listener. Steps not yet saved in the current bucket
     * are discarded.
     */
    public final void stopDefaultDetection() {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SENSOR, StepDetectionService.class.getSimpleName(), "stopAndroidStepDetectorSensor()", null);
        stepCount = 0;
        if(sensorManager != null && stepListener != null) {
            sensorManager.unregisterListener(stepListener);
        }
        if(sensorManager != null && timestampListener != null) {
            sensorManager.unregisterListener(timestampListener);
        }
        sensorManager = null;
        stepListener = null;
        reportState("endDefault");
    }

    @Override public void onDestroy() {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SENSOR, StepDetectionService.class.getSimpleName(), "onDestroy()", null);
        stopDefaultDetection();
        resetStepDetector();
        super.onDestroy();
    }

    /**
     * Rounds down to the start of the minute, e.g. 125,432 becomes 120,000.
     */
    public final long toMinute(long mill) {
        return mill / (60L * 1000L) * (60L * 1000L);
    }

    public static void resetService(final StepDetectionService stepDetectionService) {
        stepDetectionService.resetStepDetector();
    }

    /**
     * unregisterReceiver throws when a receiver was never registered, so this can run even if the
     * broadcast path never started.
     */
    public final void resetStepDetector() {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SENSOR, StepDetectionService.class.getSimpleName(), "resetStepDetector()", null);
        stepCount = 0;
        try {
            unregisterReceiver(stepsChangedReceiver);
        } catch ( Exception ignored ) {}
        try {
            unregisterReceiver(stopReceiver);
        } catch ( Exception ignored ) {}
        stopService(new Intent(this, CustomStepDetectorServiceWithWakelock.class));
        reportState("endCustom");
    }

    public final void reportState(String string) {
        ContentValues contentValues = CommandBuilder.buildStateValues(
                "stepsService",
                string,
                Consts.Source.onChange.name());
        DataCollectionUtils.logDeviceStateValues(getApplicationContext(), contentValues);
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SENSOR, StepDetectionService.class.getSimpleName(), "reportToDeviceState()", null);
    }
}
