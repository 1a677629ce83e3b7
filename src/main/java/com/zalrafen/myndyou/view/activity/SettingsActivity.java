/*
 * Shows the settings screen with three monitoring switches, a data-upload entry, a logout entry,
 * the version and the user id. Each switch tap writes its state to preferences under the key
 * stored in the switch's tag, and then all three switch states are written to the Setting rows in
 * Realm. Once taps stop for 800 ms, the activity-recognition service is started or stopped and the
 * presenter's setSetting runs. The call switch also starts or stops the call recording service at
 * once. The presenter's setData callback can overwrite the switch states that initView read from
 * preferences. Logout stops every service before opening the splash screen.
 */
package com.zalrafen.myndyou.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.jakewharton.rxbinding.view.RxView;
import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.model.CallRecorder.CallRecordServiceMyndYou;
import com.zalrafen.myndyou.model.models.Setting;
import com.zalrafen.myndyou.model.service.ActivityRecognitionService;
import com.zalrafen.myndyou.model.service.RecordingService;
import com.zalrafen.myndyou.model.service.UploaderService;
import com.zalrafen.myndyou.presenter.Presenter;
import com.zalrafen.myndyou.presenter.SettingsPresenter;
import com.zalrafen.myndyou.util.CallRecorderUtils;
import com.zalrafen.myndyou.util.MyndYouActivity;
import com.zalrafen.myndyou.util.Utils;
import com.zalrafen.myndyou.view.fragment.LogoutConfirmationDialog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class SettingsActivity extends BaseInnerActivity implements SettingsPresenter.SettingsView, LogoutConfirmationDialog.OnLogoutClickListener {
    private SettingsPresenter mPresenter;
    /**
     * Only the data-upload row is given this listener, and that is the only id given a target
     * class here.
     */
    private View.OnClickListener mOnSettingsClickIntent = view -> {
        Intent intent = new Intent();
        if (view.getId() == R.id.settings_data_upload) {
            intent.setClass(this, DataUploadSettingsActivity.class);
        }

        this.startActivity(intent);
    };
    private View.OnClickListener mOnLogoutClick = view -> LogoutConfirmationDialog.newInstance(this).show(getFragmentManager(), LogoutConfirmationDialog.TAG);
    SwitchCompat drivingMonitoring, callMonitoring, walkingMonitoring;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes each Realm instance the presenter holds, skipping any that are already closed.
        for (Realm realm :
                mPresenter.getRealmInstance()) {
            if (!realm.isClosed()) {
                realm.close();
            }
        }

    }

    @Override
    protected int getTitleRes() {
        return R.string.settings;
    }

    @Override
    protected int getView() {
        return R.layout.activity_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs before the presenter exists; the switch pipeline only touches mPresenter
        // in onNext, after a tap, by which time the presenter has been created below.
        initView();
        mPresenter = new SettingsPresenter(this);
        // Whatever getSetting delivers to setData overrides the switch states that initView read
        // from preferences.
        mPresenter.getSetting();
    }

    @Override
    protected Presenter getPresenter() {
        return this.mPresenter;
    }

    private void initView() {
        final View dataUploadView = findViewById(R.id.settings_data_upload);
        final View logoutView = findViewById(R.id.settings_logout);
        final TextView versionView = (TextView) findViewById(R.id.version);
        final TextView userIdView = (TextView) findViewById(R.id.user_id);

        versionView.setText(String.format("Version: %s", 83));
        userIdView.setText(String.format("User ID: %s", mPrefs.getUserId()));
        drivingMonitoring = (SwitchCompat) findViewById(R.id.switch_monitor_driving);
        walkingMonitoring = (SwitchCompat) findViewById(R.id.switch_monitor_walking);
        callMonitoring = (SwitchCompat) findViewById(R.id.switch_monitor_calls);
        // Each tag is the preference key for its switch; the map steps below read it back to store
        // the new checked state.
        drivingMonitoring.setTag("monitor_driving");
        walkingMonitoring.setTag("monitor_walking");
        callMonitoring.setTag("monitor_calls");

        dataUploadView.setOnClickListener(mOnSettingsClickIntent);

        drivingMonitoring.setChecked(mPrefs.getMonitoringApproved("monitor_driving"));
        walkingMonitoring.setChecked(mPrefs.getMonitoringApproved("monitor_walking"));
        callMonitoring.setChecked(mPrefs.getMonitoringApproved("monitor_calls"));

        logoutView.setOnClickListener(mOnLogoutClick);

        // each toggle stores its preference and updates the matching services
        Observable<SwitchCompat> driving = RxView.clicks(drivingMonitoring)
                .map(switchButton -> {
                    // The click has already flipped the switch, so isChecked is the new state to
                    // store.
                    final String tag = (String) drivingMonitoring.getTag();
                    mPrefs.setMonitoringApproved(tag, drivingMonitoring.isChecked());
                    return drivingMonitoring;
                });

        Observable<SwitchCompat> walking = RxView.clicks(walkingMonitoring)
                .map(switchButton -> {
                    final String tag = (String) walkingMonitoring.getTag();
                    mPrefs.setMonitoringApproved(tag, walkingMonitoring.isChecked());
                    return walkingMonitoring;
                });

        Observable<SwitchCompat> calls = RxView.clicks(callMonitoring)
                .map(switchButton -> {
                    final String tag = (String) callMonitoring.getTag();
                    mPrefs.setMonitoringApproved(tag, callMonitoring.isChecked());
                    return callMonitoring;
                })
                .map(view -> toggleCallService(view.isChecked()))
                .map(view -> callMonitoring);

        Observable.merge(driving, calls, walking)
                .map(viev -> {
                    // The Realm write runs for every click, before the debounce, so the database
                    // follows each tap even when onNext is skipped.
                    updateSettingDB();
                    return viev;
                })
                .debounce(800, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(

                        new Subscriber<View>() {
                            @Override
                            public void onCompleted() {
                                Log.i("onCompleted", "onCompleted: ");

                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.i("Error", "onError: ");
                            }

                            @Override
                            public void onNext(View view) {
                                // Reads the preferences rather than the emitted view, so it acts
                                // on the current combined state of walking and driving.
                                toggleActivityRecognitionService();

                                mPresenter.setSetting();
                            }
                        });
    }

    private void toggleActivityRecognitionService() {
        // Calls play no part in this check. With walking off and driving on, enable is true and
        // Utils.startServiceIfNeed is called; with both off the service is stopped.
        boolean enable = mPrefs.getMonitoringApproved("monitor_walking") || mPrefs.getMonitoringApproved("monitor_driving") ? true : false;

        if (!enable)
            stopService(new Intent(this, ActivityRecognitionService.class));
        else
            Utils.startServiceIfNeed(ActivityRecognitionService.class, this);

    }

    /**
     * Opens its own default Realm and closes it after the transaction. The Setting rows with ids
     * DRIVING, WALKING and TALKING must already exist, since setStatus is called on each query
     * result.
     */
    private void updateSettingDB() {
        Setting settingDriving, settingWalking, settingTalking;
        Realm realm = Realm.getDefaultInstance();
        settingDriving = realm.where(Setting.class)
                .equalTo("id", MyndYouActivity.Type.DRIVING.name())
                .findFirst();
        settingWalking = realm.where(Setting.class)
                .equalTo("id", MyndYouActivity.Type.WALKING.name())
                .findFirst();
        settingTalking = realm.where(Setting.class)
                .equalTo("id", MyndYouActivity.Type.TALKING.name())
                .findFirst();
        realm.executeTransaction(realm1 -> {
            boolean flag1 = this.drivingMonitoring.isChecked();
            settingDriving.setStatus(flag1);
            settingWalking.setStatus(this.walkingMonitoring.isChecked());
            settingTalking.setStatus(this.callMonitoring.isChecked());
        });
        realm.close();
    }

    private boolean toggleCallService(boolean b) {
        // Returns its argument unchanged so it can sit inside the Rx map chain.
        if (b)
            CallRecorderUtils.initByService(this);
        else
            this.stopService(new Intent(this, CallRecordServiceMyndYou.class));

        return b;
    }

    private void logout() {
        // stop all services
        this.stopService(new Intent(this, ActivityRecognitionService.class));
        this.stopService(new Intent(this, UploaderService.class));
        this.stopService(new Intent(this, RecordingService.class));
        this.stopService(new Intent(this, CallRecordServiceMyndYou.class));

        mPresenter.logout();

        final Intent intent = new Intent(this, SplashActivity.class);

        intent.addFlags(0x10008000);
        this.startActivity(intent);
        finish();
    }

    @Override
    public void onLogoutClick(boolean b) {
        // Only a confirmed dialog (true) logs out; false leaves the screen as it is.
        if (b) {
            logout();
        }
    }


    @Override
    public void setData(RealmResults<Setting> list) {
        // Walks the results until the iterator is exhausted, and an empty list returns at once.
        // valueOf throws IllegalArgumentException for an id that is not a Type constant name, and
        // other Type values are ignored. setChecked does not fire the click listeners that
        // RxView.clicks installed, so restoring the switches writes neither preferences nor Realm.
        Iterator iterator = list.iterator();
        do {
            if (!iterator.hasNext())
                return;
            Setting setting = (Setting) iterator.next();
            switch (MyndYouActivity.Type.valueOf(setting.getId())) {
                default:
                    break;
                case TALKING:
                    callMonitoring.setChecked(setting.isStatus());
                    break;
                case WALKING:
                    walkingMonitoring.setChecked(setting.isStatus());
                    break;
                case DRIVING:
                    drivingMonitoring.setChecked(setting.isStatus());
                    break;
            }
        } while (true);
    }

    @Override
    public Context getMyndYouContext() {
        return this;
    }

}
