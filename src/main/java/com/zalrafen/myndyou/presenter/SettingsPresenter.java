/*
 * Keeps the settings view in step with the Setting rows stored in Realm. When bound, the presenter
 * follows the whole Setting result set and passes it to the view on every change. setSetting
 * uploads the stored settings and writes the server's reply back, and that write reaches the view
 * only through this change listener. getSetting shows the stored rows at once and then the
 * server's version through its own subscriber. Both methods also save each category's approval
 * status in preferences.
 */
package com.zalrafen.myndyou.presenter;

import android.util.Log;

import com.zalrafen.myndyou.model.models.Setting;
import com.zalrafen.myndyou.model.network.response.SettingsResponse;
import com.zalrafen.myndyou.util.MyndYouActivity;
import com.zalrafen.myndyou.view.MyndYouView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class SettingsPresenter extends Presenter<SettingsPresenter.SettingsView> {

    private static final String TAG = SettingsPresenter.class.getSimpleName();
    /**
     * Each setSetting response opens a new default Realm and adds it here. This class never closes
     * them and exposes the list through getRealmInstance.
     */
    private List<Realm> realmInstance = new ArrayList<>();

    public SettingsPresenter(SettingsView view) {
        super(view);
    }

    @Override
    protected void onBind() {
        super.onBind();
        // Runs from the base constructor after init has opened mRealm; realmInstance is not
        // initialised yet at this point, so this path must not use it.
        settingOnchange();
    }

    public List<Realm> getRealmInstance() {
        return realmInstance;
    }

    public void setSetting() {
        // All stored Setting rows are turned into a single request by Setting.createRequest.
        RealmResults<Setting> results = mRealm.where(Setting.class).findAll();
        mNetworkManager.setSettings(Setting.createRequest(results), mPrefs.getUserId()).subscribe(new Subscriber<SettingsResponse>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(SettingsResponse settingsResponse) {

                ArrayList<Setting> settings = new ArrayList<>();
                // A new Realm is opened for each response. Realm instances are bound to the thread
                // that opened them, and no observeOn is applied here.
                Realm realm = Realm.getDefaultInstance();
                realmInstance.add(realm);
                settings.add(Setting.parse(settingsResponse.driving, MyndYouActivity.Type.DRIVING.name()));
                mPrefs.setMonitoringApproved("monitor_driving", settingsResponse.driving.status);
                settings.add(Setting.parse(settingsResponse.walking, MyndYouActivity.Type.WALKING.name()));
                mPrefs.setMonitoringApproved("monitor_walking", settingsResponse.walking.status);
                settings.add(Setting.parseTalking(settingsResponse.talking, MyndYouActivity.Type.TALKING.name()));
                mPrefs.setMonitoringApproved("monitor_calls", settingsResponse.talking.status);
                // This write fires the listener set up in settingOnchange, which is how the view
                // sees the server's reply.
                realm.executeTransaction(realm1 -> realm1.copyToRealmOrUpdate(settings));
            }
        });
    }

    public void logout() {
        mPrefs.logout();
    }

    private void settingOnchange() {
        // The observable emits once when subscribed and again after each committed change to
        // Setting rows, so setData may be called many times.
        mRealm.where(Setting.class).findAll().asObservable().subscribe(new Subscriber<RealmResults<Setting>>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.i(TAG, "Settings error: " + e.getMessage());
            }

            @Override
            public void onNext(RealmResults<Setting> settings) {
                Log.i(TAG, "onNext: Settings change");

                // The live result set is passed as it is, so the view sees later changes through
                // the same object.
                mView.setData(settings);
            }
        });
    }

    public void getSetting() {

        Realm realm = Realm.getDefaultInstance();
        long userId = mPrefs.getUserId();
        mNetworkManager.getSettings(userId).map(settingsResponse -> {

            ArrayList<Setting> settings = new ArrayList<>();
            settings.add(Setting.parse(settingsResponse.driving, MyndYouActivity.Type.DRIVING.name()));
            mPrefs.setMonitoringApproved("monitor_driving", settingsResponse.driving.status);
            settings.add(Setting.parse(settingsResponse.walking, MyndYouActivity.Type.WALKING.name()));
            mPrefs.setMonitoringApproved("monitor_walking", settingsResponse.walking.status);
            settings.add(Setting.parseTalking(settingsResponse.talking, MyndYouActivity.Type.TALKING.name()));
            mPrefs.setMonitoringApproved("monitor_calls", settingsResponse.talking.status);
            realm.executeTransaction(realm1 -> realm1.copyToRealmOrUpdate(settings));
            // Querying again after the transaction returns the rows just written together with any
            // other Setting rows already stored.
            return realm.where(Setting.class).findAll();
        }).startWith(realm.where(Setting.class).findAll()).subscribe(new Subscriber<RealmResults<Setting>>() {
            @Override
            public void onCompleted() {

            }

            // Errors are ignored, and the view then keeps only the cached rows from startWith.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(RealmResults<Setting> settings) {
                mView.setData(settings);
            }
        });

    }

    public interface SettingsView extends MyndYouView {
        void setData(RealmResults<Setting> results);
    }

}
