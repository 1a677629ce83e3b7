// Stand-in for com.uphyca.stetho_realm.RealmInspectorModulesProvider (stetho_realm 2.x), written from its callers: the Realm inspector is not rebuilt.
package com.uphyca.stetho_realm;

import android.content.Context;

import com.facebook.stetho.InspectorModulesProvider;

public class RealmInspectorModulesProvider implements InspectorModulesProvider {

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static class Builder {

        public RealmInspectorModulesProvider build() {
            return new RealmInspectorModulesProvider();
        }
    }
}
