// Stand-in for io.realm.DynamicRealmObject (Realm 3.x), written from its callers (only tested with instanceof; the in-process store makes none).
package io.realm;

public class DynamicRealmObject extends RealmObject {
}
