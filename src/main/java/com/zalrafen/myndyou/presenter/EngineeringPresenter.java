/*
 * Drives an engineering screen that shows whether sensor recording is enabled, the latest GPS
 * record and the upload state of stored files. onResume starts five Rx subscriptions. Three poll
 * preference flags every two seconds, one polls the GPS flag to start or stop a Realm-backed GPS
 * record stream, and one follows every MyndYouFile row. Each result reaches the view on the
 * Android main thread. onPause cancels all of them and the next onResume creates them again, so
 * the two calls must stay paired with the screen's lifecycle.
 */
package com.zalrafen.myndyou.presenter;

import android.content.Context;

import com.zalrafen.myndyou.helper.EventsManager;
import com.zalrafen.myndyou.helper.Logger;
import com.zalrafen.myndyou.helper.MyndYouLogException;
import com.zalrafen.myndyou.helper.MyndYouRecordings;
import com.zalrafen.myndyou.model.models.MyndYouFile;
import com.zalrafen.myndyou.model.models.Record;
import com.zalrafen.myndyou.util.Utils;
import com.zalrafen.myndyou.view.MyndYouView;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EngineeringPresenter extends Presenter<EngineeringPresenter.EngineeringView> {

    /**
     * Each handle is kept so onPause can cancel it; mGpsSubscription also serves as the marker
     * that a GPS stream is open.
     */
    private Subscription mGyroSubscription;
    private Subscription mAccSubscription;
    private Subscription mMagnetSubscription;
    private Subscription mGpsSubscription;
    private Subscription mGpsIntervalSubscription;
    private Subscription mFilesSubscription;
    /**
     * Used as the subscribe scheduler for the sensor polling loops and for the GPS Realm
     * observable.
     */
    private Scheduler mSubscribeScheduler = Schedulers.io();

    public EngineeringPresenter(EngineeringView view) {super(view);}

    public void onResume(Context ctx) {
        getAccValue();
        getMagnetValue();
        getGpsValue(ctx);
        getGyroValue();
        getFileUploadStatues();
    }

    public void onPause() {
        // The GPS polling loop is cancelled before the GPS stream, so no later tick can open a new
        // stream after it is torn down.
        unsubscribe(mGpsIntervalSubscription);
        unsubscribe(mFilesSubscription);
        unsubscribe(mGyroSubscription);
        unsubscribe(mAccSubscription);
        unsubscribe(mGpsSubscription);
        // Clearing the handle lets startGpsIfNeed open a fresh stream on the first tick after the
        // next onResume.
        mGpsSubscription = null;
        unsubscribe(mMagnetSubscription);
    }

    /**
     * Returns whether a subscription existed, and skips a null handle from a method that never
     * ran; the callers here ignore the result.
     */
    private boolean unsubscribe(Subscription subscription) {
        if (subscription != null) {
            subscription.unsubscribe();
            return true;
        }
        return false;
    }

    private void getGpsValue(Context ctx) {
        // Ticks at 0, 2, 4 seconds and so on, so the GPS flag is checked at once and then every
        // two seconds, with the check running on the main thread because of observeOn.
        mGpsIntervalSubscription = Observable.interval(0, 2, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(aLong -> {
                if (mPrefs.getIsGPSOn()) {
                    startGpsIfNeed();
                } else {
                    stopGpsIfNeed();
                }
            }, throwable -> {
                // Only the throwable's message is reported to EventsManager; after an error the
                // loop emits nothing more until the next onResume.
                EventsManager.getInstance().fireEvent(throwable.getMessage(), 5, ctx);
            });
    }

    private void stopGpsIfNeed() {
        unsubscribe(mGpsSubscription);
        mGpsSubscription = null;
        // Runs on every tick while GPS is off, so the view is sent null every two seconds, always
        // on the main thread.
        Observable.just(null).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {

            @Override public void onCompleted() {}
            @Override public void onError(Throwable e) {}

            @Override public void onNext(Object object) {
                mView.onGpsValueReady(null);
            }
        });
    }

    private void startGpsIfNeed() {
        // Checked on every two-second tick, so a stream that is already open is kept and at most
        // one is opened.
        if (mGpsSubscription == null) {
            RealmQuery<Record> query;
            try (Realm realm = Realm.getDefaultInstance()) {
                query = realm.where(Record.class).equalTo("myndYouRecording", MyndYouRecordings.GPS.toString());
            }

            mGpsSubscription = Utils.getRealmObservable(query, mSubscribeScheduler, "time")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Record>>() {

                    @Override public void onCompleted() {}

                    @Override public void onError(Throwable e) {
                        mView.onGpsValueError(e.getMessage());
                    }

                    @Override public void onNext(List<Record> list) {
                        // An empty result, meaning no GPS record is stored, is shown in the view
                        // as null.
                        if (list.isEmpty()) {
                            mView.onGpsValueReady(null);
                            return;
                        }
                        Record record = list.get(0);
                        // A null first element is only logged, and it still reaches the view as
                        // null.
                        if (null == record) {
                            Logger.crashlytics(new MyndYouLogException("gps record is null"));
                        }
                        mView.onGpsValueReady(record);
                    }
                });
        }
    }

    private void getGyroValue() {

        // Reads the gyro flag every two seconds and reports it; errors are dropped and end the
        // loop. The acc and magnet loops below follow the same pattern.
        mGyroSubscription = Observable.interval(0, 2, TimeUnit.SECONDS)
            .subscribeOn(mSubscribeScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<Long>() {

                @Override public void onCompleted() {}

                @Override public void onError(Throwable e) {}

                @Override public void onNext(Long aLong) {
                    mView.onGyroValueReady(mPrefs.getIsGyroOn());
                }
            });

    }

    private void getAccValue() {

        mAccSubscription = Observable.interval(0, 2, TimeUnit.SECONDS)
            .subscribeOn(mSubscribeScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<Long>() {

                @Override public void onCompleted() {}

                @Override public void onError(Throwable e) {}

                @Override public void onNext(Long aLong) {
                    mView.onAccValueReady(mPrefs.getIsAccOn());
                }
            });

    }


    private void getMagnetValue() {

        mMagnetSubscription = Observable.interval(0, 2, TimeUnit.SECONDS)
            .subscribeOn(mSubscribeScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<Long>() {

                @Override public void onCompleted() {}

                @Override public void onError(Throwable e) {}

                @Override public void onNext(Long aLong) {
                    mView.onMagnetValueReady(mPrefs.getIsMagnetOn());
                }
            });

    }

    private void getFileUploadStatues() {
        // Opens the Realm here if init has not already set it.
        if (mRealm == null) {
            mRealm = Realm.getDefaultInstance();
        }
        // Emits the whole MyndYouFile result set on each change, so the view always receives the
        // full list rather than the rows that changed.
        mFilesSubscription = mRealm.where(MyndYouFile.class).findAll().asObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(myndYouFiles -> mView.onFileUploadStatus(myndYouFiles));
    }

    /**
     * Every callback is invoked on the Android main thread.
     */
    public interface EngineeringView extends MyndYouView {

        void onGpsValueReady(Record value);

        void onAccValueReady(boolean value);

        void onMagnetValueReady(boolean value);

        void onGyroValueReady(boolean value);

        void onGpsValueError(String value);

        void onFileUploadStatus(RealmResults<MyndYouFile> mFiles);

    }
}
