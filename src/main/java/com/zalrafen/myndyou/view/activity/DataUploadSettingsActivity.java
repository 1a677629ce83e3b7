/*
 * Screen with two radio buttons that choose whether uploads go over Wi-Fi only or over any
 * network, with the choice kept in mPrefs. The buttons are first set from the stored restriction,
 * and only then are the listeners attached. Each listener sets the other button to the opposite of
 * its own state and writes its own constant to mPrefs.
 */
package com.zalrafen.myndyou.view.activity;

import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.presenter.Presenter;
import com.zalrafen.myndyou.util.ViewUtils;

public class DataUploadSettingsActivity extends BaseInnerActivity {

  /**
   * Restriction values as stored through mPrefs: 1 means any network and 0 means Wi-Fi only.
   */
  public static final short UPLOAD_BOTH = 1;
  public static final short UPLOAD_WIFI = 0;

  private AppCompatRadioButton mUploadBoth;
  private AppCompatRadioButton mUploadWifi;
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initView();
  }


  private void initView() {
    mUploadBoth = (AppCompatRadioButton) findViewById(R.id.radio_upload_both);
    mUploadWifi = (AppCompatRadioButton) findViewById(R.id.radio_upload_wifi);

    // Any stored value other than 0 or 1 leaves both buttons unchecked.
    int uploadRestriction = mPrefs.getUploadRestriction();
    mUploadBoth.setChecked(uploadRestriction == UPLOAD_BOTH);
    mUploadWifi.setChecked(uploadRestriction == UPLOAD_WIFI);

    // The listeners are attached after the initial setChecked calls, so restoring the saved state
    // does not write it back to mPrefs.
    mUploadBoth.setOnCheckedChangeListener(mOnCheckChangedBoth);
    mUploadWifi.setOnCheckedChangeListener(mOnCheckChangedWifi);

    ViewUtils.setRadioButtonColors(this, mUploadBoth, R.color.white, R.color.colorPrimary);
    ViewUtils.setRadioButtonColors(this, mUploadWifi, R.color.white, R.color.colorPrimary);
  }

  @Override protected Presenter getPresenter() {
    return null;
  }

  @Override protected int getTitleRes() {
    return R.string.data_upload;
  }

  @Override protected int getView() {
    return R.layout.activity_data_upload_settings;
  }

  private CompoundButton.OnCheckedChangeListener mOnCheckChangedWifi = (compoundButton, checked)
          -> {
    // Setting the other button can fire its listener in turn. Listeners fire only when the state
    // actually changes, which stops the back-and-forth after one round.
    mUploadBoth.setChecked(!checked);

    mPrefs.setUploadRestriction(UPLOAD_WIFI);
  };

  private CompoundButton.OnCheckedChangeListener mOnCheckChangedBoth = (compoundButton, checked)
          -> {
    mUploadWifi.setChecked(!checked);

    mPrefs.setUploadRestriction(UPLOAD_BOTH);
  };
}
