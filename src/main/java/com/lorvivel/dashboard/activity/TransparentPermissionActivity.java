/*
 * Activity that handles one state alert, chosen by an intent extra, and then closes. For a
 * permission alert it opens the location permission dialog. When the answer comes back,
 * onRequestPermissionsResult() records whether to ask again and, if access was granted, starts
 * data collection and the foreground service. It then marks the permission as handled and
 * finishes. For a sensor alert it launches the action SensorsManager gives for the sensor id and
 * finishes when that screen returns.
 */
package com.lorvivel.dashboard.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.statealert.SensorsManager;
import com.lorvivel.android.statealert.StateAlertManager;
import com.lorvivel.core.data.foreground.ForegroundService;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.internal.SdkController;

public class TransparentPermissionActivity extends Activity {

	private static final int SENSOR_ACTION_REQUEST_CODE = 10112;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result of the sensor action closes this activity; other request codes are
		// ignored.
		if (requestCode == SENSOR_ACTION_REQUEST_CODE) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra defaults to None, which matches neither branch below.
		final int stateId = getIntent().getIntExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT", Consts.LorvivelStateAlert.None.ordinal());
		if (stateId == Consts.LorvivelStateAlert.Permission.ordinal()) {
			StateAlertManager.getInstance().openPermissionDialog(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION});

		} else if (stateId == Consts.LorvivelStateAlert.Sensor.ordinal()) {
			try {
				// -1 is passed on when no sensor id was given; a failure to resolve or launch the
				// action is caught and printed.
				int sensorId = getIntent().getIntExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO", -1);
				Intent intent = new Intent(SensorsManager.getInstance().getSensorAction(sensorId));
				startActivityForResult(intent, SENSOR_ACTION_REQUEST_CODE);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The rationale is no longer offered once the user has chosen not to be asked again, so
		// the dialog preference is switched off then; only the first permission is checked.
		if (permissions.length > 0 &&
				!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
			PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
			preferenceStore.preferences.edit().putBoolean("SHOULD_DISPLAY_PERMISSION_LOCATION_DIALOG", false).apply();
		}
		// Only the first result decides whether collectors are set up and the foreground service
		// is told that permission was granted.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			SdkController.getInstance().initDataCollectors(getApplicationContext());
			Intent intent = new Intent(this, ForegroundService.class);
			intent.setAction("com.lorvivel.ACTION_LOC_PERMISSION_GRANTED");
			startService(intent);
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Runs whether access was granted or denied, so the request is marked as handled in both
		// cases before the activity closes.
		PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
		preferenceStore.setPermissionHandled(true);
		finish();
	}


}
