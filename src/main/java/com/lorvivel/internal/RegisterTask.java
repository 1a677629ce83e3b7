/*
 * AsyncTask that registers the app id with the GCM object held by the store on a background
 * thread. Afterwards, on the main thread, it broadcasts and saves the store's registration id.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

public class RegisterTask extends AsyncTask<Void, Void, Void> {
    public final GcmRegistrationStore store;
    public final String appId;
    public final Context context;

    public RegisterTask(GcmRegistrationStore store, String appId, Context context) {
        this.store = store;
        this.appId = appId;
        this.context = context;
    }

    @Override
    public Void doInBackground(Void... args) {
        // With no GCM object or after an IOException, registrationId keeps its previous value,
        // which onPostExecute still broadcasts and stores.
        if (GcmRegistrationStore.getGcm(this.store) != null) {
            try {
                this.store.registrationId = GcmRegistrationStore.getGcm(this.store).register
                        (this.appId);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        this.store.broadcastRegistrationId(this.context);
        this.store.storeRegistrationId(this.context, this.store.registrationId);
    }
}
