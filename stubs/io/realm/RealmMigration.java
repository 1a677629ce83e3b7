// Stand-in for io.realm.RealmMigration (Realm 3.x), written from its callers.
package io.realm;

public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
