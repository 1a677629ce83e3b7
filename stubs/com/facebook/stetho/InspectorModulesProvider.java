// Stand-in for com.facebook.stetho.InspectorModulesProvider (Stetho 1.5), written from its callers.
package com.facebook.stetho;

public interface InspectorModulesProvider {
}
