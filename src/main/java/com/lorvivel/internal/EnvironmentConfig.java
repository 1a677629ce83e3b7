/*
 * Caches the saved environment settings in a static field and hands out their API and input API
 * URLs. Both getters load the settings lazily from EnvironmentRouter.getSavedEnvironment, and
 * clearCachedEnvironment makes the next getter reload them.
 */
package com.lorvivel.internal;

import android.content.Context;

public class EnvironmentConfig {

    public static volatile EnvironmentSettings cachedEnvironment;
    public static Object lock = new Object();
    public static boolean useStaging; //switches the environment from PRODUCTION to STAGING

    public static String getApiUrl(Context context) {

        // Double-checked locking: volatile makes the loaded settings visible to other threads, and
        // the second check stops two threads from both loading.
        if(cachedEnvironment == null){
            synchronized (lock) {
                if(cachedEnvironment == null) {
                    cachedEnvironment =  EnvironmentRouter.getSavedEnvironment(context);
                }
            }
        }

        return cachedEnvironment.name;
    }

    public static String getInputApiUrl(Context context) {
        if(cachedEnvironment == null){
            synchronized (lock) {
                if(cachedEnvironment == null) {
                    cachedEnvironment =  EnvironmentRouter.getSavedEnvironment(context);
                }
            }
        }

        return cachedEnvironment.baseUrl;
    }

    /**
     * EnvironmentRouter calls this after saving a new route, so the next getter reads the new
     * preferences.
     */
    public static void clearCachedEnvironment() {
        cachedEnvironment = null;
    }

}
