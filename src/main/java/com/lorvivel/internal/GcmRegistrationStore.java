/*
 * Keeps the GCM registration id in the "GCM_PREFS" shared preferences, tied to the app version
 * code, and separately records which id the server last accepted. getStoredRegistrationId returns
 * "" when no id is stored or when the stored version differs from the installed one.
 * storeRegistrationId writes the id and the current version together. syncRegistrationId posts the
 * id asynchronously and records it as last synced only on success, so getLastSyncedRegistrationId
 * can be compared with the current id. broadcastRegistrationId sends the in-memory registrationId
 * to this app's receiver.
 */
package com.lorvivel.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lorvivel.android.receiver.LorvivelReceiver;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmRegistrationStore {
    /**
     * Wraps NameNotFoundException in an unchecked RuntimeException, so getStoredRegistrationId and
     * storeRegistrationId can throw it.
     */
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public GoogleCloudMessaging gcm;
    public String registrationId;

    public static GoogleCloudMessaging getGcm(GcmRegistrationStore store) {
        return store.gcm;
    }

    public final String getStoredRegistrationId(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("GCM_PREFS", 0);
        // The "" default makes a missing id and an empty stored id take the same path.
        String regId = sharedPrefs.getString("PROPERTY_REG_ID", "");
        if (regId.isEmpty()) {
            return "";
        }

        // A registration id stored by another app version is not valid anymore
        int registeredVersion = sharedPrefs.getInt("PROPERTY_APP_VERSION", Integer.MIN_VALUE);
        // The Integer.MIN_VALUE default can never match a real version code, so an id saved
        // without a version is treated as absent.
        if (registeredVersion != getAppVersion(context)) {
            return "";
        }
        return regId;
    }

    public void broadcastRegistrationId(Context context) {
        final String ACTION_GCM_REGISTRATION_ID_UPDATED = "com.lorvivel.android.ACTION_GCM_REGISTRATION_ID_UPDATED";
        final String EXTRA_REGISTRATION_ID = "com.lorvivel.android.EXTRA_REGISTRATION_ID";
        final String EXTRA_AUTHORIZED_APP = "com.lorvivel.android.AUTHORIZED_APP";
        Intent intent = new Intent(ACTION_GCM_REGISTRATION_ID_UPDATED);
        intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
        // The explicit component delivers the broadcast only to LorvivelReceiver in this app's
        // package.
        intent.setComponent(new ComponentName(context, LorvivelReceiver.class));
        // Names the sending package for the receiver.
        intent.putExtra(EXTRA_AUTHORIZED_APP, context.getPackageName());
        context.sendBroadcast(intent);
    }

    public final String getLastSyncedRegistrationId(Context context) {
        final String PROPERTY_REG_ID = "PROPERTY_LAST_REGISTRATION_ID_SYNCED_WITH_SERVER";
        SharedPreferences sharedPrefs = context.getSharedPreferences("GCM_PREFS", 0);
        // The null default separates "never synced" from any stored value.
        return sharedPrefs.getString(PROPERTY_REG_ID, null);
    }

    /**
     * Sends the id to the server as the user's device registration, with the user's access token;
     * only once the server took it is it stored as the last synced id.
     */
    public static void syncRegistrationId(final Context context, final String regId) throws JSONException {
        // deviceId is the device's ANDROID_ID secure setting.
        JSONObject deviceRegistration = new JSONObject()
                .put("token", regId)
                .put("platform", "android")
                .put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        String url = EnvironmentConfig.getApiUrl(context) + "v1/users/current/devices";
        // The request runs asynchronously, so this method returns before the server answers and
        // the synced id may be written later or never.
        NetworkRequestWrapper.executeAsync(new NetworkRequestParams(context, url, 1, null, new ResultCallback2() {
            @Override
            public void onResultSuccess(BaseResponseData responseData, Object callbackArgument) {
                // commit writes synchronously on whichever thread runs the callback.
                context.getSharedPreferences("GCM_PREFS", 0).edit()
                        .putString("PROPERTY_LAST_REGISTRATION_ID_SYNCED_WITH_SERVER", regId).commit();
            }

            @Override
            public void onResultError(String strError, Object callbackArgument) {
            }
        }), new JSONObject().put("deviceRegistration", deviceRegistration), null, SyncSource.NotDefined);
    }

    public final void storeRegistrationId(Context context, String regId) {
        SharedPreferences prefs = context.getSharedPreferences("GCM_PREFS", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PROPERTY_REG_ID", regId);
        // getStoredRegistrationId checks the version saved here against the installed one.
        editor.putInt("PROPERTY_APP_VERSION", getAppVersion(context));
        // commit writes synchronously, so the id and version are on disk when the method returns.
        editor.commit();
    }
}
