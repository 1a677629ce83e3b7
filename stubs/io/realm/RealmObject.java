// Stand-in for io.realm.RealmObject (Realm 3.x), written from its callers: a model's state in the in-process store (stored = managed, deleted = no longer valid).
package io.realm;

public abstract class RealmObject implements RealmModel {

    transient boolean managed;
    transient boolean deleted;

    public boolean isManaged() {
        return managed;
    }

    public boolean isValid() {
        return !deleted;
    }

    public static <E extends RealmModel> boolean isManaged(E object) {
        return object instanceof RealmObject && ((RealmObject) object).isManaged();
    }

    public static <E extends RealmModel> boolean isValid(E object) {
        return !(object instanceof RealmObject) || ((RealmObject) object).isValid();
    }
}
