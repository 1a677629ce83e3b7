// Stand-in for io.realm.RealmResults (Realm 3.x), written from its callers: the stored objects a query found, as a List; asObservable (rx 1) emits it again, refreshed, after every committed transaction.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import rx.Observable;
import rx.subscriptions.Subscriptions;

public class RealmResults<E extends RealmModel> extends ArrayList<E> {

    private final RealmQuery<E> query;
    private final String sortField;

    RealmResults(RealmQuery<E> query, String sortField) {
        super(query.find(sortField));
        this.query = query;
        this.sortField = sortField;
    }

    public boolean deleteAllFromRealm() {
        boolean deleted = !isEmpty();
        synchronized (query.realm().getConfiguration().tables) {
            for (E object : this) {
                LinkedHashMap<Object, RealmModel> table = query.realm().table(object.getClass());
                Object key = Realm.primaryKey(object);
                if (table.get(key) == object) {
                    table.remove(key);
                }
                Realm.markDeleted(object);
            }
        }
        clear();
        return deleted;
    }

    /** Emits now, then after each committed transaction, on the looper of the subscribing thread where it has one. */
    public Observable<RealmResults<E>> asObservable() {
        return Observable.create(subscriber -> {
            Looper looper = Looper.myLooper();
            Handler handler = looper == null ? null : new Handler(looper);
            Runnable emit = () -> {
                if (!subscriber.isUnsubscribed()) {
                    clear();
                    addAll(query.find(sortField));
                    subscriber.onNext(this);
                }
            };
            Runnable listener = () -> {
                if (handler == null || Looper.myLooper() == looper) {
                    emit.run();
                } else {
                    handler.post(emit);
                }
            };
            query.realm().getConfiguration().changeListeners.add(listener);
            subscriber.add(Subscriptions.create(() -> query.realm().getConfiguration().changeListeners.remove(listener)));
            subscriber.onNext(this);
        });
    }
}
