package com.lorvivel.internal;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.lorvivel.android.service.stepdetection.CustomStepDetectorService;

import java.util.ArrayList;

/**
 * Reports a step when the averaged accelerometer signal swings between opposite turning points by
 * more than autocorrelationThreshold and the swing is comparable to the previous one. Only index 0
 * of the per-slot arrays is used.
 */
public class StepSensorListener implements SensorEventListener {
	public float autocorrelationThreshold;
	public float[] accelerationBuffer;
	public float[] calibration;

	public float[] maxAutocorrelations;
	public float[][] peakTimes;
	public float[] peakAutocorrelations;

	public int lastStepRegion;
	public ArrayList<StepListener> stepListeners;

	public float midpoint;

	public StepSensorListener() {
		int rate = 480;
		autocorrelationThreshold = 10.0f;
		accelerationBuffer = new float[6];

		calibration = new float[2];
		// midpoint = 480 * 0.5 = 240 and calibration[1] = -4, so each axis value x maps to 240 -
		// 4x, e.g. 9.81 -> 200.76.
		midpoint = rate * 0.5f;
		calibration[0] = -(0.05098581f * midpoint);
		calibration[1] = -(midpoint * 0.016666668f);
		maxAutocorrelations = new float[accelerationBuffer.length];
		peakTimes = new float[][]{new float[6], new float[6]};
		peakAutocorrelations = new float[accelerationBuffer.length];
		lastStepRegion = -1;
		stepListeners = new ArrayList<StepListener>();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Sensor sensor = event.sensor;
		synchronized (this) {
			// Orientation events are skipped, and any other non-accelerometer sensor maps to type
			// 0, which is never processed.
			if (sensor.getType() != Sensor.TYPE_ORIENTATION) {
				int type = sensor.getType() == Sensor.TYPE_ACCELEROMETER ? 1 : 0;

				if (type == 1) {
					float sum = 0.0f;
					for (int j = 0; j < 3; j++) {
						sum += event.values[j] * calibration[type] + midpoint;
					}

					int k = 0;
					float v = sum / 3.0f;
					// direction of the averaged signal compared to the previous sample
					float direction;
					if (v > accelerationBuffer[k]) {
						direction = 1;
					} else if (v < accelerationBuffer[k]) {
						direction = -1;
					} else {
						direction = 0;
					}
					// A turning point is a reversal of direction from the previous sample. Since 0
					// == -0.0f, a flat sample that follows another flat one also counts, with
					// region 1.
					if (direction == -peakAutocorrelations[k]) {
						int region = direction > 0 ? 0 : 1;
						peakTimes[region][k] = accelerationBuffer[k];
						float peakDiff = Math.abs(peakTimes[region][k] - peakTimes[1 - region][k]);
						if (peakDiff > autocorrelationThreshold) {
							// Example: previous swing 30, current 25. Then 25 > 20 and 30 > 8.3,
							// so this is a step unless the last reported step was in region 1 -
							// region.
							boolean currentTooStrong = peakDiff > maxAutocorrelations[k] * 2.0f / 3.0f;
							boolean currentAboveMinimum = maxAutocorrelations[k] > (peakDiff / 3.0f);
							boolean notSameRegion = lastStepRegion != 1 - region;
							boolean isStep = currentTooStrong && currentAboveMinimum && notSameRegion;

							if (isStep) {
								for (StepListener stepListener : stepListeners) {
									stepListener.onSteps();
								}
								lastStepRegion = region;
							} else {
								lastStepRegion = -1;
							}
						}
						// Overwritten even when the swing is below the threshold, so the next test
						// compares against the latest swing.
						maxAutocorrelations[k] = peakDiff;
					}
					peakAutocorrelations[k] = direction;
					accelerationBuffer[k] = v;
				}
			}
		}
	}
}
