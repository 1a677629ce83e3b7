/*
 * Debug screen whose buttons send faked activity-recognition results to
 * ActivityRecognitionService, open MainActivity, or crash the app on purpose. Each recognition
 * button builds an Intent carrying a detected-activity code, a confidence of 100 and a debug flag,
 * and hands it to Utils.startServiceIfNeed. Both stop buttons report STILL. The window is set up
 * without a title, with a fixed background and in portrait before the layout is set.
 */
package com.zalrafen.myndyou.view.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.location.DetectedActivity;
import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.model.service.ActivityRecognitionService;
import com.zalrafen.myndyou.util.Utils;

import java.util.EmptyStackException;

public class DebugActivityRecognitionActivity extends AppCompatActivity implements View.OnClickListener {

  Button stopDriving;
  Button startDriving;
  Button stopWalking;
  Button startWalking;
  Button mainActivity;
  Button mCrashApp;
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestWindowFeature only takes effect before content is added, so it has to run before
    // setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawableResource(R.drawable.general_app_bg);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    setContentView(R.layout.activity_debug_recognition);
    initView();
  }

  private void initView() {
    startWalking = (Button) findViewById(R.id.start_walking);
    startWalking.setOnClickListener(this);

    startWalking = (Button) findViewById(R.id.stop_walking);
    startWalking.setOnClickListener(this);

    stopDriving = (Button) findViewById(R.id.stop_driving);
    stopDriving.setOnClickListener(this);

    stopDriving = (Button) findViewById(R.id.start_driving);
    stopDriving.setOnClickListener(this);

    mainActivity = (Button) findViewById(R.id.main_activity);
    mainActivity.setOnClickListener(this);

    mCrashApp = (Button) findViewById(R.id.crash);
    mCrashApp.setOnClickListener(this);
  }

  @Override public void onClick(View view) {
    // Dispatches on the clicked view's id. Ids not listed here do nothing.
    switch (view.getId()) {
      case R.id.start_walking:
        startActivityRecognition(DetectedActivity.WALKING, 100);
        break;
      case R.id.stop_walking:
        startActivityRecognition(DetectedActivity.STILL, 100);
        break;
      case R.id.start_driving:
        startActivityRecognition(DetectedActivity.IN_VEHICLE, 100);
        break;
      case R.id.stop_driving:
        startActivityRecognition(DetectedActivity.STILL, 100);
        break;
      case R.id.main_activity:
        startActivity(new Intent(this,MainActivity.class));
        break;
      case R.id.crash:
        // An unchecked exception thrown from a click handler is not caught anywhere in this class,
        // so it ends the process. This gives a way to test crash handling.
        throw new EmptyStackException();
    }
  }

  private void startActivityRecognition(int detectedActivity, int confidence) {
    Intent intent = new Intent(this, ActivityRecognitionService.class);
    // The service reads these extra keys, so they must match the names it looks up.
    intent.putExtra("debug_detected_activity", detectedActivity);
    intent.putExtra("debug_activity_confidence", confidence);
    intent.putExtra("is_debug_mode", true);
    Utils.startServiceIfNeed(intent, this);
  }
}
