/*
 * Reads the hardware step counter and keeps its state in SharedPreferences. start() registers a
 * one-shot reading listener and reports a failure code when registration returns false. stop()
 * removes the shared no-op listener and always reports a stopped code. registerStepListener runs
 * under a shared lock and skips calls made within 20 seconds of the last one. It re-registers the
 * no-op listener after a process change, then listens briefly for a single reading, saves it as
 * steps since boot and calls storeSteps.
 */
package com.lorvivel.internal;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class StepCounter extends StepsCollector {

	public StepCounter(Context context) {
		super(context);
	}

	@Override
	public boolean start() {
		// status becomes the id that storeSteps later receives.
		boolean isSuccessful = registerStepListener(context, status);
		if (!isSuccessful) {
			onFailed(2097153, "This device is not supporting Steps Sensor");
		}
		return isSuccessful;
	}

	@Override
	public void stop() {
		unregisterStepListener(context);
		// onFailed is called even on a normal stop.
		onFailed(2097154, "Background Steps collection stopped/canceled");
	}

	/**
	 * Ignores every event; resetIfRebooted registers it and unregisterStepListener removes it.
	 */
	public static final SensorEventListener noOpListener = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int i) {}
		@Override
		public void onSensorChanged(SensorEvent event) {}
	};

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void unregisterStepListener(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager == null || noOpListener == null) {
			return;
		}
		// Null on devices without a step counter, in which case nothing is unregistered.
		Sensor stepsSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
		if (stepsSensor != null) {
			sensorManager.unregisterListener(noOpListener, stepsSensor);
		}
	}

	public static final Object lock = new Object();

	@SuppressLint("ApplySharedPref")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean registerStepListener(Context context, final String id) {
		// Serializes callers so that only one can pass the 20-second check and write the stamp.
		synchronized (lock) {
			final Context appContext = context.getApplicationContext();
			final SharedPreferences prefs = appContext.getSharedPreferences("com.lorvivel.steps_prefs",
					Context.MODE_PRIVATE);
			final long now = System.currentTimeMillis();
			// A call within 20 seconds of the stored stamp returns true without registering; for
			// example, a stamp at 1,000,000 ms makes every call up to 1,020,000 ms a no-op. A
			// missing stamp reads as 0, so the first call proceeds.
			if (now - prefs.getLong("KEY_LAST_REGISTERED_AT", 0) <= TimeUnit.SECONDS.toMillis(20)) {
				return true;
			}
			// The stamp is committed before the failure checks, so a call that then returns false
			// still blocks calls for the next 20 seconds.
			prefs.edit().putLong("KEY_LAST_REGISTERED_AT", now).commit();
			final SensorManager sensorManager = getSensorManager(appContext);
			if (sensorManager == null) {
				return false;
			}
			resetIfRebooted(appContext);
			// Null when the device has no step counter, and SensorManager.registerListener then
			// returns false.
			final Sensor stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
			final SensorEventListener listener = new SensorEventListener() {
				@Override public void onSensorChanged(SensorEvent event) {
					// values[0] is the count since boot as a float, truncated to int here. The
					// listener then unregisters itself, so only the first reading is stored.
					prefs.edit().putInt("KEY_STEPS_SINCE_BOOT", (int) event.values[0]).commit();
					storeSteps(appContext, id);
					sensorManager.unregisterListener(this, stepSensor);
				}

				@Override public void onAccuracyChanged(Sensor sensor, int accuracy) {}
			};
			final boolean isSuccessful = sensorManager.registerListener(
					listener, stepSensor, SensorManager.SENSOR_DELAY_NORMAL);

			final HandlerThread thread = new HandlerThread("LorvivelStepsHelper");
            // The thread is never started, so getLooper() returns null and the timeout runs on the
            // main looper.
            Looper looper = thread.getLooper();
            if (looper == null) {
                looper = appContext.getMainLooper();
            }
			// After 500 ms the reading listener is removed even if no event arrived, so a silent
			// sensor leaves no listener registered.
			new Handler(looper).postDelayed(new Runnable() {
				// HandlerThread.quitSafely() is called below
				@SuppressLint("NewApi") @Override public void run() {
					sensorManager.unregisterListener(listener, stepSensor);
					thread.quitSafely();
				}
			}, TimeUnit.MILLISECONDS.toMillis(500));
			// Reports only whether registration succeeded, not whether a reading was stored.
			return isSuccessful;
		}
	}

	@SuppressLint("ApplySharedPref")
	public static void resetIfRebooted(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("com.lorvivel.steps_prefs", Context.MODE_PRIVATE);
		final int currentPid = android.os.Process.myPid();
		final int lastKnownPid = prefs.getInt("KEY_LAST_KNOWN_PROCESS", -1);
		prefs.edit().putInt("KEY_LAST_KNOWN_PROCESS", currentPid).commit();
		if (currentPid != lastKnownPid) { // A new process id means the app was restarted
			SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			if (sensorManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
					context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)) {
				// Re-register the no-op listener on the step counter sensor
				Sensor stepsSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
				sensorManager.unregisterListener(noOpListener, stepsSensor);
				sensorManager.registerListener(noOpListener, stepsSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}
}
