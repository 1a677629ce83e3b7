// Stand-in for io.realm.RealmSchema (Realm 3.x), written from its callers. The in-process store takes its columns from the model classes, so the schema holds nothing.
package io.realm;

public class RealmSchema {

    public RealmObjectSchema get(String className) {
        return new RealmObjectSchema();
    }
}
