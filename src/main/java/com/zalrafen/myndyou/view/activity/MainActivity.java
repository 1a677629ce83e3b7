package com.zalrafen.myndyou.view.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.model.models.PatientInfo;
import com.zalrafen.myndyou.presenter.MainPresenter;
import com.zalrafen.myndyou.presenter.Presenter;
import com.zalrafen.myndyou.util.Utils;
import com.zalrafen.myndyou.view.fragment.EngineeringPasswordDialog;

import java.util.Calendar;

/**
 * Shows the drive count and distance and the walk distance of the chosen date (today at first;
 * tapping the date picks another). Opens the settings and, behind the password, the engineering
 * screen.
 */
public class MainActivity extends BaseActivity implements MainPresenter.MainView {

    private MainPresenter mPresenter;
    private final Calendar mDate = Calendar.getInstance();
    private TextView mDateText;
    private TextView mDriveCount;
    private TextView mDriveDistance;
    private TextView mWalkDistance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mPresenter = new MainPresenter(this);
        initView();
        loadDate();
        Utils.reboot(this);
    }

    private void initView() {
        mDateText = (TextView) findViewById(R.id.text_date);
        mDriveCount = (TextView) findViewById(R.id.text_drive_count);
        mDriveDistance = (TextView) findViewById(R.id.text_drive_distance);
        mWalkDistance = (TextView) findViewById(R.id.text_walk_distance);

        mDateText.setOnClickListener(v -> new DatePickerDialog(this, (picker, year, month, day) -> {
            mDate.set(year, month, day);
            loadDate();
        }, mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH)).show());

        findViewById(R.id.btn_settings).setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
        findViewById(R.id.btn_engineering).setOnClickListener(v ->
                EngineeringPasswordDialog.newInstance(() -> startActivity(new Intent(this, EngineeringActivity.class)))
                        .show(getFragmentManager(), EngineeringPasswordDialog.TAG));
    }

    private void loadDate() {
        mDateText.setText(getString(R.string.main_date, DateFormat.getDateFormat(this).format(mDate.getTime())));
        mPresenter.getPatientInfo(mDate.getTime());
    }

    @Override
    public void onDriveInfoSuccess(PatientInfo patientInfo) {
        mDriveCount.setText(getString(R.string.main_drive_count, patientInfo.getNumberOfDrives()));
        mDriveDistance.setText(getString(R.string.main_drive_distance, (int) patientInfo.getTotalDistance()));
    }

    @Override
    public void onDriveInfoError(String msg) {
        mDriveCount.setText(R.string.no_data);
        mDriveDistance.setText(R.string.no_data);
    }

    @Override
    public void onWalkInfoSuccess(PatientInfo patientInfo) {
        mWalkDistance.setText(getString(R.string.main_walk_distance, patientInfo.getTotalDistance()));
    }

    @Override
    public void onWalkInfoError(String msg) {
        mWalkDistance.setText(R.string.no_data);
    }

    @Override
    protected Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public Context getMyndYouContext() {
        return this;
    }
}
