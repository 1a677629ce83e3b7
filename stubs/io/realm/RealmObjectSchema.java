// Stand-in for io.realm.RealmObjectSchema (Realm 3.x), written from its callers. The in-process store takes its columns from the model classes, so adding a field changes nothing.
package io.realm;

public class RealmObjectSchema {

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        return this;
    }
}
