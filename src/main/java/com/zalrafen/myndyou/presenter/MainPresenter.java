/*
 * Loads summary data for the main screen and keeps the local Setting rows in step with the server.
 * getPatientInfo starts three independent requests, for drive info, walk info and settings, all
 * for the user id stored in preferences, and they may finish in any order. Drive and walk results
 * are wrapped in PatientInfo and sent to the view on the main thread. Settings are written to
 * preferences and Realm without notifying the view. deleteLastRecording removes a recording file
 * and its Record rows.
 */
package com.zalrafen.myndyou.presenter;

import android.os.Environment;

import com.zalrafen.myndyou.model.models.MyndYouFile;
import com.zalrafen.myndyou.model.models.PatientInfo;
import com.zalrafen.myndyou.model.models.Record;
import com.zalrafen.myndyou.model.models.Setting;
import com.zalrafen.myndyou.model.network.response.SettingsResponse;
import com.zalrafen.myndyou.util.MyndYouActivity;
import com.zalrafen.myndyou.view.MyndYouView;

import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import net.grandcentrix.tray.core.ItemNotFoundException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class MainPresenter extends Presenter<MainPresenter.MainView> {

    private static final String TAG = MainPresenter.class.getSimpleName();

    public MainPresenter(MainView view) {
        super(view);
    }

    public void getPatientInfo(Date date) {
        getDriveInfo(date);
        getWalkInfo(date);
        getSetting();
    }

    private void getDriveInfo(Date date) {
        long userId = mPrefs.getUserId();
        // observeOn comes before map, so the PatientInfo is also built on the main thread. Drive
        // info carries a drive count and a total distance, while walk info below carries only a
        // distance.
        mNetworkManager.getDriveInfo(userId, date)
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> new PatientInfo(response.numberOfDrives, response.totalDistance))
                .subscribe(new Subscriber<PatientInfo>() {
                    @Override
                    public void onCompleted() {
                        // Unsubscribes this subscriber once the response has completed.
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.onDriveInfoError(e.getMessage());
                    }

                    @Override
                    public void onNext(PatientInfo patientInfo) {
                        mView.onDriveInfoSuccess(patientInfo);
                    }
                });
    }

    private void getWalkInfo(Date date) {
        long userId = mPrefs.getUserId();
        mNetworkManager.getWalkInfo(userId, date)
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> new PatientInfo(response.totalDistance))
                .subscribe(new Subscriber<PatientInfo>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.onWalkInfoError(e.getMessage());
                    }

                    @Override
                    public void onNext(PatientInfo patientInfo) {
                        mView.onWalkInfoSuccess(patientInfo);
                    }
                });
    }

    public void getSetting() {

        long userId = mPrefs.getUserId();
        // No observeOn is applied, so onNext runs on the thread the network observable emits on.
        // Failures are ignored and the stored settings stay as they were.
        mNetworkManager.getSettings(userId).subscribe(new Subscriber<SettingsResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(SettingsResponse settingsResponse) {

                // Each category yields one Setting and one approval flag. Talking uses
                // parseTalking and stores its flag under monitor_calls.
                ArrayList<Setting> settings = new ArrayList<>();
                settings.add(Setting.parse(settingsResponse.driving, MyndYouActivity.Type.DRIVING.name()));
                mPrefs.setMonitoringApproved("monitor_driving", settingsResponse.driving.status);
                settings.add(Setting.parse(settingsResponse.walking, MyndYouActivity.Type.WALKING.name()));
                mPrefs.setMonitoringApproved("monitor_walking", settingsResponse.walking.status);
                settings.add(Setting.parseTalking(settingsResponse.talking, MyndYouActivity.Type.TALKING.name()));
                mPrefs.setMonitoringApproved("monitor_calls", settingsResponse.talking.status);
                // All three settings are saved in one transaction, and copyToRealmOrUpdate
                // overwrites rows that share a primary key instead of adding duplicates.
                mRealm.executeTransaction(realm -> realm.copyToRealmOrUpdate(settings));
            }
        });
    }

    public void deleteLastRecording(String fileName){
        final MyndYouFile realmResults = mRealm.where(MyndYouFile.class).equalTo("name", fileName).findFirst();
        // The file on disk is deleted only when no MyndYouFile row has this name; when such a row
        // exists, the file stays.
        if (null == realmResults){
            // The path is the external storage root, then the MyndYou folder, then the file name.
            File file = new File(Environment.getExternalStorageDirectory() + "//MyndYou/" + fileName);
            if (file.exists()) {
                file.delete();
            }
        }
        try {
            // The recording's start date is looked up in preferences by file name, and Record rows
            // whose startDate equals it exactly are removed.
            Date date = mPrefs.getFileDate(fileName);
            RealmResults<Record> results = mRealm.where(Record.class).equalTo("startDate", date).findAll();
                if (results.size() > 0) {
                    mRealm.executeTransaction(realm -> results.deleteAllFromRealm());
                }
        } catch (ItemNotFoundException e) {
            // When preferences hold no date for the name, no Record rows are touched and only the
            // stack trace is printed.
            e.printStackTrace();
        }
    }
    /**
     * Each request reports either a success with a PatientInfo or an error message.
     */
    public interface MainView extends MyndYouView {

        void onDriveInfoSuccess(PatientInfo patientInfo);

        void onDriveInfoError(String msg);

        void onWalkInfoSuccess(PatientInfo patientInfo);

        void onWalkInfoError(String msg);
    }
}
