// Stand-in for io.realm.RealmQuery (Realm 3.x), written from its callers: equality conditions over the in-process store, giving the stored objects.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmModel> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return where(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return where(fieldName, value);
    }

    private RealmQuery<E> where(String fieldName, Object value) {
        fields.add(Realm.field(clazz, fieldName));
        values.add(value);
        return this;
    }

    public E findFirst() {
        List<E> found = find(null);
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null);
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return new RealmResults<>(this, fieldName);
    }

    Realm realm() {
        return realm;
    }

    /** The stored objects that meet every condition, in stored order or sorted ascending by sortField. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    List<E> find(String sortField) {
        List<E> found = new ArrayList<>();
        synchronized (realm.getConfiguration().tables) {
            for (RealmModel object : realm.table(clazz).values()) {
                boolean match = true;
                for (int i = 0; i < fields.size() && match; i++) {
                    match = Objects.equals(Realm.value(object, fields.get(i)), values.get(i));
                }
                if (match) {
                    found.add((E) object);
                }
            }
        }
        if (sortField != null) {
            Field field = Realm.field(clazz, sortField);
            found.sort(Comparator.comparing(object -> (Comparable) Realm.value(object, field), Comparator.nullsFirst(Comparator.naturalOrder())));
        }
        return found;
    }
}
