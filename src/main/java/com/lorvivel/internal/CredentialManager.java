/*
 * Stores and reads three credentials, selected by KEY_FIREBASE, KEY_APPUID and KEY_SECRET. One
 * copy goes to PreferenceStore, and while data collection is enabled a second copy goes to the
 * CredentialTableHandler table. getKey prefers the table copy and decrypts it when the
 * lorvivel_db.db SQLite database exists. It falls back to loadKey's preference value whenever the
 * table value is empty or decrypts to empty.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CredentialManager {

    /**
     * For example, with the database present and a table value that decrypts to an empty string,
     * the result comes from loadKey instead.
     */
    public String getKey(@NonNull Context context, int key) {

        // Creates the shared handler lazily, so the first call works even if nothing else has set
        // it yet.
        if(CredentialTableHandler.instance == null){
            CredentialTableHandler.instance = new CredentialTableHandler();
        }

        String retKey = CredentialTableHandler.instance.getCredential(context,key);
        if (!TextUtils.isEmpty(retKey)) {
            // When the database is missing, the table value is returned as stored; storeKey
            // likewise skips encryption in that case.
            if (isDatabaseMissing(context)){
                return retKey;
            }
            String s = PreferenceStore.getInstance(context).encryption.decrypt(retKey);
            if (!TextUtils.isEmpty(s)){
                retKey = s;
            }
            else {
               return loadKey(context,key);
            }
        }
        else{return loadKey(context,key);}
        return retKey;
    }

    @Nullable
    public final String loadKey(@NonNull Context context, int key) {
        // Only the secret is decrypted here, and any key number other than the three constants
        // returns null.
        switch (key) {
            case CredentialManager.KEY_FIREBASE:
                return PreferenceStore.getInstance(context).getFirebaseToken();
            case CredentialManager.KEY_APPUID:
                return  PreferenceStore.getInstance(context).getAppUid();
            case CredentialManager.KEY_SECRET: {
                PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
                return preferenceStore.encryption.decrypt(preferenceStore.preferences.getString("KEY_APP_SECRET", null));
            }
        }
        return null;
    }

    public void storeKey(@NonNull Context context, @NonNull String key, int type) {

        // Empty input is ignored, so neither the preference copy nor the table copy changes.
        if (TextUtils.isEmpty(key))
            return;
        switch (type) {
            case CredentialManager.KEY_FIREBASE: {
                PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
                String encrypted = preferenceStore.encryption.encrypt(key);
                preferenceStore.preferences.edit().putString("KEY_FIREBASE_TOKEN", encrypted).commit();
                break;
            }
            case KEY_APPUID:
                PreferenceStore.getInstance(context).setAppUid(key);
                break;
            case CredentialManager.KEY_SECRET:
                PreferenceStore.getInstance(context).setAppSecret(key);
                break;
        }
        String value = key;

        // The table copy is kept only while data collection is enabled. It is encrypted only when
        // the database exists, mirroring getKey. Like PreferenceStore, encrypt stores and decrypt
        // reads back.
        if (DataCollectionUtils.isDataCollectionEnabled(context)) {

            if (!isDatabaseMissing(context)){
                value = PreferenceStore.getInstance(context).encryption.encrypt(value);
            }

            CredentialTableHandler.getInstance().saveCredential(context, value, type);
        }
    }

    /**
     * Also reports true when the path lookup or the SQLite check throws, so any error counts as a
     * missing database.
     */
    public final boolean isDatabaseMissing(@NonNull Context context) {
        boolean a;
        try {
            a = !DataCollectionUtils.isSqliteDatabase(context.getApplicationContext().getDatabasePath("lorvivel_db.db").getPath());
        } catch (Exception e){
            a = true;
        }
        return a;
    }

    public static final int KEY_FIREBASE = 1;
    public static final int KEY_APPUID = 2;
    public static final int KEY_SECRET = 3;

}
