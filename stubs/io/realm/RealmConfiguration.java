// Stand-in for io.realm.RealmConfiguration (Realm 3.x), written from its callers; each configuration holds one in-process store (objects per class, keyed by @PrimaryKey). Nothing is kept on disk, so schema version and migration settings have nothing to act on.
package io.realm;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmConfiguration {

    // The store: model class -> (primary key, or the object itself where there is none) -> object.
    final Map<Class<?>, LinkedHashMap<Object, RealmModel>> tables = new HashMap<>();
    // Run after every committed transaction (live results).
    final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();
    int openInstances;

    public static class Builder {

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
