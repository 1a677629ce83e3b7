// Stand-in for io.realm.RealmModel (Realm 3.x), written from its callers: the marker of a stored model class.
package io.realm;

public interface RealmModel {
}
