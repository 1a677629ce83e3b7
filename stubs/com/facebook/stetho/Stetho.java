// Stand-in for com.facebook.stetho.Stetho (Stetho 1.5), written from its callers: the debugging bridge is not rebuilt, so initialising it does nothing.
package com.facebook.stetho;

import android.content.Context;

public class Stetho {

    public static void initialize(Initializer initializer) {
    }

    public static InitializerBuilder newInitializerBuilder(Context context) {
        return new InitializerBuilder();
    }

    public static DumperPluginsProvider defaultDumperPluginsProvider(Context context) {
        return new DumperPluginsProvider() {
        };
    }

    public static class Initializer {
    }

    public static class InitializerBuilder {

        public InitializerBuilder enableDumpapp(DumperPluginsProvider plugins) {
            return this;
        }

        public InitializerBuilder enableWebKitInspector(InspectorModulesProvider modules) {
            return this;
        }

        public Initializer build() {
            return new Initializer();
        }
    }
}
