/*
 * Diagnostics screen showing the user id, the on/off state of the GPS, gyroscope, accelerometer
 * and magnetometer, the last recognised activity, editable app constants and the file upload
 * queue. EngineeringPresenter is created on every resume and reports back through the
 * EngineeringView callbacks, which fill in the sensor rows and the file list. The current-activity
 * row is read from mPrefs straight away and then again every five seconds by an Rx interval that
 * lasts until onDestroy. Tapping a constant opens ConstantDialog, and its change callback updates
 * that row in the adapter.
 */
package com.zalrafen.myndyou.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.DetectedActivity;
import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.model.models.AppConstant;
import com.zalrafen.myndyou.model.models.MyndYouFile;
import com.zalrafen.myndyou.model.models.Record;
import com.zalrafen.myndyou.presenter.EngineeringPresenter;
import com.zalrafen.myndyou.presenter.Presenter;
import com.zalrafen.myndyou.util.ViewUtils;
import com.zalrafen.myndyou.view.adapter.AppConstantsAdapter;
import com.zalrafen.myndyou.view.adapter.FilesStatusAdapter;
import com.zalrafen.myndyou.view.fragment.ConstantDialog;

import io.realm.RealmResults;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class EngineeringActivity extends BaseInnerActivity
        implements AppConstantsAdapter.OnConstantClickListener, ConstantDialog.OnConstantChangeListener, EngineeringPresenter.EngineeringView {

  private TextView mUserIdValue;
  private EngineeringPresenter mPresenter;
  private TextView mGpsValue;
  private TextView mGyroValue;
  private TextView mAccValue;
  private TextView mGpsState;
  private TextView mGyroState;
  private TextView mAccState;
  private TextView mMagnetState;
  private TextView mMagnetValue;
  private AppConstantsAdapter mAdapter;
  private FilesStatusAdapter mFileStatusAdapter;
  private TextView mNoFilesData;
  private RecyclerView mFilesRecycler;
  private TextView mCurrentActivity;
  private TextView mCurrentActivityValue;
  /**
   * Keeps the five-second polling alive through pauses. Only onDestroy ends it.
   */
  private Subscription mActivitySubscription;

  @Override protected int getView() {
    return R.layout.activity_engineering;
  }

  @Override protected int getTitleRes() {
    return R.string.engineering_mode;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initView();
  }

  @Override protected void onResume() {
    // A new presenter is made before super.onResume, so getPresenter already returns this instance
    // while super.onResume runs. onPause then hands off to the same presenter.
    mPresenter = new EngineeringPresenter(this);
    super.onResume();
    mPresenter.onResume(this);
  }

  @Override protected void onPause() {
    mPresenter.onPause();
    super.onPause();
  }

  @Override protected void onDestroy() {
    if (mActivitySubscription != null) {
      mActivitySubscription.unsubscribe();
    }
    super.onDestroy();
  }

  @Override protected Presenter getPresenter() {
    return mPresenter;
  }

  @SuppressLint("DefaultLocale") private void initView() {

    ViewGroup container = (ViewGroup) findViewById(R.id.scroll_root_view);
    // Every TextView tagged "G" in the scroll root starts with the R gradient. Views with that tag
    // that are not TextViews are skipped.
    List<View> viewsByTag = ViewUtils.getViewsByTag(container, "G");
    for (View v : viewsByTag) {
      if (ViewUtils.isTextView(v)) {
        ViewUtils.setTextGradient(((TextView) v), ViewUtils.Gradient.R);
      }
    }

    initConstants();
    initFilesList();

    mUserIdValue = (TextView) findViewById(R.id.text_user_id_value);
    // Formatted with %d, so the value from getUserId has to be an integral number.
    mUserIdValue.setText(String.format("%d", mPrefs.getUserId()));
    mGpsValue = (TextView) findViewById(R.id.text_gps_value);
    mGyroValue = (TextView) findViewById(R.id.text_gyro_value);
    mGyroState = (TextView) findViewById(R.id.text_gyro_state);
    mAccValue = (TextView) findViewById(R.id.text_acc_value);
    mAccState = (TextView) findViewById(R.id.text_acc_state);
    mGpsState = (TextView) findViewById(R.id.text_gps_state);
    mMagnetState = (TextView) findViewById(R.id.text_magnet_state);
    mMagnetValue = (TextView) findViewById(R.id.text_magnet_value);
    mNoFilesData = (TextView) findViewById(R.id.text_files_no_data);
    findViewById(R.id.btn_lorvivel_moments).setOnClickListener(v -> {
      openLorvivelMomentsActivity();
    });
    mCurrentActivity = (TextView) findViewById(R.id.text_current_activity);
    mCurrentActivityValue = (TextView) findViewById(R.id.text_current_activity_value);

    getCurrentActivity();

    // interval(0, 5, SECONDS) emits right away and then every 5 seconds. Emissions are observed on
    // the main thread because getCurrentActivity changes views. Errors and completion are ignored.
    mActivitySubscription = Observable.interval(0,5, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<Long>() {
              @Override public void onCompleted() {
              }

              @Override public void onError(Throwable e) {
              }

              @Override public void onNext(Long aLong) {
                getCurrentActivity();
              }
            });
  }

  private void openLorvivelMomentsActivity() {
    startActivity(new Intent(this, LorvivelSubscriptionsListActivity.class));
  }

  /**
   * Turns the activity code stored in mPrefs into a label and a confidence text. ON_FOOT and
   * WALKING both show as walking. Any other code, STILL for example, shows "No Activity" with the
   * no-data text and no confidence. The label always gets the G gradient, whatever the case.
   */
  private void getCurrentActivity() {
    int lastRecordedActivity = mPrefs.getLastRecordedActivity();
    String text = "";
    String value = "";
      switch (lastRecordedActivity){
        case DetectedActivity.IN_VEHICLE:
          text = getString(R.string.driving);
          value = String.valueOf(mPrefs.getCurrentActivityConfidence());
          break;
        case DetectedActivity.ON_FOOT:
        case DetectedActivity.WALKING:
          text = getString(R.string.walking);
          value = String.valueOf(mPrefs.getCurrentActivityConfidence());
          break;
        default:
          text = "No Activity";
          value = getString(R.string.no_data);
          break;
      }


    ViewUtils.Gradient gradient = ViewUtils.Gradient.G;
    mCurrentActivityValue.setText(value);
    mCurrentActivity.setText(text);
    ViewUtils.setTextGradient(mCurrentActivity, gradient);
  }

  private void initFilesList() {
    mFilesRecycler = (RecyclerView) findViewById(R.id.recycler_file_queue);
    // Nested scrolling is turned off so the list scrolls together with the enclosing scroll view.
    mFilesRecycler.setNestedScrollingEnabled(false);
    mFilesRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    mFileStatusAdapter = new FilesStatusAdapter();
    mFilesRecycler.setAdapter(mFileStatusAdapter);
  }

  private void initConstants() {
    mAdapter = new AppConstantsAdapter(this);
    RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler_app_constants);
    recycler.setNestedScrollingEnabled(false);
    recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    recycler.setAdapter(mAdapter);
    // The adapter is filled once at creation. Later edits reach it only through onConstantChange.
    mAdapter.setData(mPrefs.getAllConstants());
  }

  @Override public void onClick(AppConstant constant) {
    // Passing this makes the dialog report edits back to onConstantChange.
    ConstantDialog.newInstance(constant, this).show(getFragmentManager(), ConstantDialog.TAG);
  }

  @Override public void onConstantChange(AppConstant constant) {
    mAdapter.update(constant);
  }

  @Override public void onGpsValueReady(Record value) {
    String text;
    ViewUtils.Gradient gradient;
    // A null record means no GPS fix. It shows "off" with the R gradient instead of the
    // coordinates.
    if (value != null) {
      gradient = ViewUtils.Gradient.G;
      // Shows latitude,longitude on one line and speed on the next, formatted with the default
      // locale.
      text = String.format(Locale.getDefault(), "%s,%s\n%s",value.realmGet$latitude(), value.realmGet$longitude(), value.realmGet$speed());
    } else {
      text = getString(R.string.off);
      gradient = ViewUtils.Gradient.R;
    }
    // Copied to effectively final locals so the lambda can capture them.
    String finalText = text;
    ViewUtils.Gradient finalGradient = gradient;
    // Only this callback posts its view updates through runOnUiThread. The other sensor callbacks
    // change views directly on the calling thread.
    runOnUiThread(() -> {
      mGpsValue.setText(finalText);
      mGpsValue.setTextColor(Color.WHITE);
      ViewUtils.setTextGradient(mGpsState, finalGradient);
    });
  }

  @Override public void onGpsValueError(String error) {

  }

  /**
   * Shows on with the G gradient when true and off with the R gradient when false. The gyroscope
   * and accelerometer callbacks below follow the same pattern.
   */
  @Override public void onMagnetValueReady(boolean value) {
    String text;
    ViewUtils.Gradient gradient;
    if (value) {
      text = getString(R.string.on);
      gradient = ViewUtils.Gradient.G;
    } else {
      text = getString(R.string.off);
      gradient = ViewUtils.Gradient.R;
    }
    mMagnetValue.setText(text);
    mMagnetValue.setTextColor(Color.WHITE);
    ViewUtils.setTextGradient(mMagnetState, gradient);
  }

  @Override public void onGyroValueReady(boolean value) {
    String text;
    ViewUtils.Gradient gradient;
    if (value) {
      text = getString(R.string.on);
      gradient = ViewUtils.Gradient.G;
    } else {
      text = getString(R.string.off);
      gradient = ViewUtils.Gradient.R;
    }

    mGyroValue.setText(text);
    mGyroValue.setTextColor(Color.WHITE);
    ViewUtils.setTextGradient(mGyroState, gradient);
  }

  @Override public void onAccValueReady(boolean value) {
    String text;
    ViewUtils.Gradient gradient;
    if (value) {
      text = getString(R.string.on);
      gradient = ViewUtils.Gradient.G;
    } else {
      text = getString(R.string.off);
      gradient = ViewUtils.Gradient.R;
    }

    mAccValue.setText(text);
    mAccValue.setTextColor(Color.WHITE);
    ViewUtils.setTextGradient(mAccState, gradient);
  }

  @Override public void onFileUploadStatus(RealmResults<MyndYouFile> files) {
    // Null and an empty result are treated the same way. In that case the no-data text is shown
    // and the adapter is cleared, but the recycler's visibility is left as it was.
    if (files != null && files.size() > 0) {
      mFileStatusAdapter.replaceData(files);
      mNoFilesData.setVisibility(View.GONE);
      mFilesRecycler.setVisibility(View.VISIBLE);
    } else {
      mNoFilesData.setVisibility(View.VISIBLE);
      mFileStatusAdapter.clear();
    }
  }

  @Override public Context getMyndYouContext() {
    return this;
  }
}
