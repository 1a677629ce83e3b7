/*
 * Keeps persisted settings and credentials behind a lazily created singleton whose encryption
 * resolver comes from StorageFactory. Token and id getters first move any legacy plaintext key to
 * its encrypted key through migrateOldValue. They then cache the decrypted value in a field
 * guarded by its own lock, so later calls skip storage. The static helpers isMigrationDone and
 * migrateEncryption re-encrypt the required keys from one resolver to another and record
 * completion in "lorvivel_migration_prefs".
 */
package com.lorvivel.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.authentication.AuthenticationState;

import java.util.ArrayList;

/**
 * Wraps the "lorvivel_preferences" file. Most sensitive strings are stored as the output of
 * encryption.encrypt and read back through encryption.decrypt, so the two calls must stay paired per
 * key.
 */
public class PreferenceStore {
    /**
     * Static lock held by clear and by isLoggedIn's first-time write, so those two sections never
     * run at the same time within the process.
     */
    public static final Object preferencesLock = new Object();

    /**
     * Volatile so that the double-checked creation in getInstance publishes the built store to
     * other threads.
     */
    public static volatile PreferenceStore instance;


    public Context appContext;
    public SharedPreferences preferences = null;
    /**
     * In-memory copies of decrypted values. A non-empty copy is returned without locking or
     * reading storage.
     */
    public String accessToken, userAuthToken, lorvivelId;
    public Object accessTokenLock = new Object(), lorvivelIdLock = new Object(), userAuthTokenLock = new Object();
    public AbstractResolver encryption;
    /**
     * Starts at construction time, so getAccessToken's 10-second throttle also suppresses a
     * re-authentication request in the first 10 seconds after the store is built.
     */
    public long lastTokenCheckTime = System.currentTimeMillis();

    public static final Object instanceLock = new Object();
    /**
     * Keys re-encrypted by migrateEncryption. KUAT, KNID, KSAT, KEY_REFRESH_TOKEN, KEY_APP_UID and
     * KEY_APP_SECRET must all hold values for the migration to proceed.
     */
    public static String[] migrationKeys = {"KUAT", "KNID", "KSAT", "KEY_REFRESH_TOKEN", "KEY_APP_UID",
            "KEY_APP_SECRET", "KEY_OLD_SDK_TOKEN_FOR_DELETION", "KEY_FIREBASE_TOKEN", "KATR", "KEY_LAST_VAP_SCAN_RESULT", "KEY_LAST_KNOWN_LOCATION"};

    /**
     * These keys are skipped by migrateEncryption only when empty; a stored value under any of
     * them is still re-encrypted.
     */
    public static String[] migrationExemptKeys = {"KEY_OLD_SDK_TOKEN_FOR_DELETION", "KATR", "KEY_FIREBASE_TOKEN", "KEY_LAST_VAP_SCAN_RESULT", "KEY_LAST_KNOWN_LOCATION"};

    public PreferenceStore(Context context) {
        // The constructor leaves encryption unset; getInstance assigns it, so a store built
        // directly needs encryption assigned before any encrypting getter or setter runs.
        preferences = context.getSharedPreferences("lorvivel_preferences", Context.MODE_PRIVATE);
        appContext = context.getApplicationContext();
    }

    public static PreferenceStore getInstance(Context context) {
        // A store still without its encryption is being built: other threads wait on the lock,
        // while logging from createStore on the building thread gets the store back.
        if (instance == null || instance.encryption == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new PreferenceStore(context);
                    instance.encryption = StorageFactory.createStore(context.getApplicationContext(), "p_values");
                }
            }
        }
        return instance;
    }


    public void clear() {
        synchronized (preferencesLock) {
            // The three flags are read before the wipe and written back after it, so they survive
            // a clear. Flags that were never set come back with their defaults; for example, an
            // unset permission_handled is restored as true.
            boolean locationPermissionsHasBeenDisplayed = preferences.getBoolean(
                    "SHOULD_DISPLAY_PERMISSION_LOCATION_DIALOG", true);
            boolean permissionHandled = preferences.getBoolean("permission_handled", true);
            boolean sensorStateAlert = preferences.getBoolean("sensor_state_alert", false);

            // commit writes synchronously, so the file is empty before the cached fields are
            // nulled and the flags are rewritten.
            appContext.getSharedPreferences("lorvivel_preferences", Context.MODE_PRIVATE).edit().clear().commit();

            accessToken = null;
            userAuthToken = null;
            lorvivelId = null;

            setPermissionHandled(permissionHandled);
            preferences.edit().putBoolean("sensor_state_alert", sensorStateAlert).apply();
            preferences.edit()
                    .putBoolean(
                            "SHOULD_DISPLAY_PERMISSION_LOCATION_DIALOG",
                            locationPermissionsHasBeenDisplayed).apply();
        }
    }

    public String getUserAuthToken(String key) {
        // Fast path: a cached token is returned regardless of the key passed in.
        if (TextUtils.isEmpty(userAuthToken) == false) {
            return userAuthToken;
        }
        if (TextUtils.isEmpty(key)) {
            // An empty key falls back to this fixed placeholder, which is used for both the
            // migration and the plain read.
            key = "DEFAULT_EMPTY_KEY";
        }
        synchronized (userAuthTokenLock) {
            // migrateOldValue returns false when the old value is empty, when encryption produced
            // nothing, or when the write did not read back. In that case the token is read as
            // plain text under the caller's key. Otherwise it is decrypted from KUAT.
            if (!migrateOldValue(key, "KUAT")) {
                userAuthToken = preferences.getString(key, null);
            } else
                userAuthToken = getDecryptedString("KUAT", null);
            return userAuthToken;
        }
    }

    public SharedPreferences getSharedPreferences() {
        return preferences;
    }

    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }


    /**
     * Null when the key was never stored; otherwise the stored value goes through
     * encryption.decrypt.
     */
    public String getFirebaseToken() {
        if (preferences.contains("KEY_FIREBASE_TOKEN")) {
            return encryption.decrypt(preferences.getString("KEY_FIREBASE_TOKEN", null));
        } else
            return null;
    }

    public long getLastWokeUpTime() {
        return preferences.getLong("KEY_LAST_TIME_WOKE_UP_RECORDED", -1L);
    }

    public String getLorvivelId() {
        if (TextUtils.isEmpty(lorvivelId) == false) {
            return lorvivelId;
        }
        synchronized (lorvivelIdLock) {
            // Legacy values under KEY_LORVIVEL_ID move to KNID. With neither key stored, the
            // result is "" rather than null. An empty result fails the fast-path check, so the
            // next call reads storage again.
            if (migrateOldValue("KEY_LORVIVEL_ID", "KNID")) {
                lorvivelId = getDecryptedString("KNID", "");
            } else
                lorvivelId = preferences.getString("KEY_LORVIVEL_ID", "");
            return lorvivelId;
        }
    }

    public void setOldSdkTokenForDeletion(String tokenForDeletion) {
        if (TextUtils.isEmpty(tokenForDeletion)) {
            // An empty token removes the key, which getOldSdkTokenForDeletion then reports as
            // null.
            preferences.edit().remove("KEY_OLD_SDK_TOKEN_FOR_DELETION").apply();
        } else {
            String encrypted = encryption.encrypt(tokenForDeletion);
            preferences.edit().putString("KEY_OLD_SDK_TOKEN_FOR_DELETION", encrypted).commit();
        }
    }

    /**
     * Sets IS_LOGGED_IN in the same commit. The cached accessToken field is updated as well.
     */
    public void setAccessToken(String token) {
        synchronized (accessTokenLock) {
            // The field is set before encryption, so unlocked readers in getAccessToken can see
            // the new token before the commit finishes.
            accessToken = token;
            String encrypted = encryption.encrypt(token);
            // commit persists KSAT and IS_LOGGED_IN together and synchronously.
            preferences.edit()
                    .putString("KSAT", encrypted)
                    .putBoolean("IS_LOGGED_IN", true)
                    .commit();
        }
    }

    public String getAccessToken() {
        if (TextUtils.isEmpty(accessToken) == false) {
            return accessToken;
        }
        synchronized (accessTokenLock) {
            if (migrateOldValue("KEY_ACCESS_TOKEN", "KSAT")) {
                accessToken = getDecryptedString("KSAT", null);
            } else {
                accessToken = preferences.getString("KEY_ACCESS_TOKEN", null);
            }
            // When logged in but with no token, re-authentication is requested at most once per 10
            // seconds. For example, with the last check at 0 ms, a call at 5000 ms does nothing,
            // and a call at 12000 ms calls ensureAuthenticated and moves the mark to 12000.
            if (TextUtils.isEmpty(accessToken)
                    && preferences.getBoolean("IS_LOGGED_IN", false)) {
                long currentTime = System.currentTimeMillis();
                if ((currentTime - lastTokenCheckTime) > 10000) {
                    lastTokenCheckTime = currentTime;
                    if (TextUtils.isEmpty(accessToken)
                            && preferences.getBoolean("IS_LOGGED_IN", false)) {
                        AuthFailureManager.getInstance().ensureAuthenticated(appContext);
                    }
                }
            }

            return accessToken;
        }
    }

    public boolean isLoggedIn() {
        // On the first call with no stored flag, the value is derived from the token and persisted
        // with commit; later calls only read the flag. IS_LOGGED_IN reads as false inside
        // getAccessToken here, so its re-authentication branch is not taken on this path.
        if (preferences.contains("IS_LOGGED_IN") == false) {
            synchronized (preferencesLock) {
                boolean isLoggedIn = TextUtils.isEmpty(getAccessToken()) == false;
                preferences.edit().putBoolean("IS_LOGGED_IN", isLoggedIn).commit();
                return isLoggedIn;
            }
        }

        return preferences.getBoolean("IS_LOGGED_IN", false);
    }

    public boolean isLorvivelForeground() {
        return preferences.getBoolean("lorvivel_as_foreground", false);
    }

    public boolean isPermissionHandled() {
        // Defaults to true when never set, the same default clear uses when restoring it.
        return preferences.getBoolean("permission_handled", true);
    }

    public boolean shouldSendBackgroundLogForce() {
        return preferences.getBoolean("KEY_SHOULD_SEND_BACKGROUND_LOG_FORCE", false);
    }

    public void setAppSecret(String value) {
        // An empty value is ignored, leaving any stored secret in place.
        if (TextUtils.isEmpty(value) == false) {
            String encrypted = encryption.encrypt(value);
            preferences.edit().putString("KEY_APP_SECRET", encrypted).commit();
        }
    }

    public void setAppUid(String value) {
        // An empty value is ignored, leaving any stored uid in place.
        if (TextUtils.isEmpty(value) == false) {
            String encrypted = encryption.encrypt(value);
            preferences.edit().putString("KEY_APP_UID", encrypted).commit();
        }
    }

    /**
     * Empty input and a null result from encryption.encrypt both leave the stored value unchanged.
     */
    public void setLastVapScanResult(String stringExtra) {
        if (TextUtils.isEmpty(stringExtra)) return;
        String encrypted = encryption.encrypt(stringExtra);
        if (encrypted != null)
            preferences.edit().putString("KEY_LAST_VAP_SCAN_RESULT", encrypted).apply();
    }

    public void setLastKnownLocation(String stringExtra) {
        if (TextUtils.isEmpty(stringExtra)) return;
        String encrypted = encryption.encrypt(stringExtra);
        if (encrypted != null)
            preferences.edit().putString("KEY_LAST_KNOWN_LOCATION", encrypted).apply();

    }

    public String getRemoteConfiguration() {
        return preferences.getString("KEY_REMOTE_CONFIGURATION", null);
    }

    public String getOldSdkTokenForDeletion() {
        // decrypt is reached only when the key is stored.
        if (preferences.contains("KEY_OLD_SDK_TOKEN_FOR_DELETION")) {
            return encryption.decrypt(preferences.getString("KEY_OLD_SDK_TOKEN_FOR_DELETION", null));
        } else
            return null;
    }

    public void setLastWokeUpTime(long timestamp) {
        preferences.edit().putLong("KEY_LAST_TIME_WOKE_UP_RECORDED", timestamp).apply();
    }

    public boolean shouldUseCustomPedometer() {
        return preferences.getBoolean("SHOULD_USE_CUSTOM_PEDOMETER", false);
    }

    public void setLorvivelId(String lorvivelIdAsString) {
        synchronized (lorvivelIdLock) {
            // Only KNID is written; getLorvivelId keeps returning an already cached non-empty id.
            String encrypted = encryption.encrypt(lorvivelIdAsString);
            preferences.edit().putString("KNID", encrypted).apply();
        }
    }

    public void setForcedLong(String key, long val) {
        // For example, key "interval" is stored as "force_interval", and getForcedLong reads the
        // same prefixed key.
        String prefKey = StringUtils.concat("force_", key);
        preferences.edit().putLong(prefKey, val).apply();
    }

    public void setUserCreatedDate(long userCreatedDate) {
        // Zero and negative dates are ignored.
        if (userCreatedDate > 0) {
            preferences.edit().putLong("key_date_user_created", userCreatedDate).apply();
        }
    }

    public long getForcedLong(String key) {
        String prefKey = StringUtils.concat("force_", key);
        return preferences.getLong(prefKey, 0);
    }

    public void setLongValue(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public long getLongValue(String key) {
        // An unset key returns 0, which cannot be told apart from a stored 0.
        return preferences.getLong(key, 0);
    }

    public void setPermissionHandled(boolean val) {
        preferences.edit().putBoolean("permission_handled", val).apply();
    }


    /**
     * Moves the value under oldKey to newKey, removing oldKey only after newKey reads back
     * non-empty. Returns true when oldKey is absent or the move succeeds. Returns false when the
     * old value is empty, when encryption.encrypt yields nothing (the raw value is then copied to
     * "BlockException"), or when newKey reads back empty.
     */
    public final boolean migrateOldValue(String oldKey, String newKey) {
        if (preferences.contains(oldKey)) {
            String oldValue = preferences.getString(oldKey, null);

            if (TextUtils.isEmpty(oldValue)) {
                Logger.getInstance(appContext).log(Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.DEFAULT, "Preferences", "updateOldValues()", StringUtils.concat("old value is empty for key: ", oldKey));
                return false;
            }
            String encryptedValue = encryption.encrypt(oldValue);
            if (TextUtils.isEmpty(encryptedValue)) {
                preferences.edit().putString("BlockException", oldValue).apply();


                return false;
            }
            SharedPreferences.Editor editor = preferences.edit();
            // apply updates the in-memory values at once, so the read-back below sees the new
            // value before it reaches disk.
            editor.putString(newKey, encryptedValue).apply();
            String newEncryptedValue = preferences.getString(newKey, null);

            if (TextUtils.isEmpty(newEncryptedValue)) {
                Logger.getInstance(appContext).log(Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.DEFAULT, "Preferences", "updateOldValues()", "new value is not stored properly and returned empty");
                return false;
            } else {
                editor.remove(oldKey).commit();
                return true;
            }
        }
        return true;
    }

    /**
     * Returns Lorvivel-app uid
     */
    public String getAppUid() {
        // A missing key passes null to decrypt; the result then depends on the resolver.
        return encryption.decrypt(preferences.getString("KEY_APP_UID", null));
    }


    /**
     * An empty or null stored value, or the default, is returned as is without going through
     * encryption.decrypt.
     */
    public final String getDecryptedString(String key, String _default) {
        String encryptedValue = preferences.getString(key, _default);
        if (!TextUtils.isEmpty(encryptedValue)) {
            return encryption.decrypt(encryptedValue);
        } else {
            return encryptedValue;
        }

    }

    public void setAppComponentKey(Context _context, Class<?> packageClass) {
        String app_component = _context.getPackageName() + "@" + packageClass.getName();
        String encrypted = encryption.encrypt(app_component);
        preferences.edit().putString("KATR", encrypted).apply();
    }

    /**
     * The "package@class" component stored by setAppComponentKey, or null when none is stored.
     */
    public ComponentName getATReceiver() {
        String appComponent = getDecryptedString("KATR", null);
        if (TextUtils.isEmpty(appComponent) || !appComponent.contains("@")) {
            return null;
        }
        // With a limit of 2, the split happens only at the first "@": "pkg@a@b" yields package
        // "pkg" and class "a@b".
        String[] parts = appComponent.split("@", 2);
        return new ComponentName(parts[0], parts[1]);
    }

    public void setRefreshToken(String refreshToken) {
        String encrypted = encryption.encrypt(refreshToken);
        // Written with commit, unlike the expiration times, which use apply.
        preferences.edit().putString("KEY_REFRESH_TOKEN", encrypted).commit();
    }

    /**
     * Epoch seconds, read back by AuthFailureManager.
     */
    public void setRefreshTokenExpirationAt(long expiresAt) {
        preferences.edit().putLong("KRTEA", expiresAt).apply();
    }

    /**
     * Epoch seconds, read back by AuthFailureManager.
     */
    public void setAccessTokenExpirationAt(long expiresAt) {
        preferences.edit().putLong("KATEA", expiresAt).apply();
    }

    public void setLastScanTimestamp(long timestamp) {
        preferences.edit().putLong("KEY_LAST_SCAN_DATA", timestamp).apply();
    }

    public void setUserAuthToken(String userAuthTokenStr) {
        synchronized (userAuthTokenLock) {
            userAuthToken = userAuthTokenStr;
            String encrypted = encryption.encrypt(userAuthTokenStr);
            // KUAT is the key getUserAuthToken decrypts once the legacy value has been migrated.
            preferences.edit().putString("KUAT", encrypted).commit();
        }
    }

    public void setAuthState(AuthenticationState state) {
        // Stores the enum ordinal, so reordering or inserting AuthenticationState constants
        // changes what stored values mean.
        preferences.edit().putInt("KEY_AUTH_STATE", state.ordinal()).apply();
    }

    public static boolean isMigrationDone(Context _context, String migrationKey) {
        SharedPreferences sharedPreferences = _context.getSharedPreferences("lorvivel_preferences", Context.MODE_PRIVATE);
        SharedPreferences sharedPreferencesForMigration = _context.getSharedPreferences("lorvivel_migration_prefs", Context.MODE_PRIVATE);

        String userAuthToken = sharedPreferences.getString("KUAT", "");
        String accessToken = sharedPreferences.getString("KSAT", "");

        // Without both tokens there is nothing to migrate, so the flag is recorded as done and
        // true is returned.
        if (TextUtils.isEmpty(userAuthToken) || TextUtils.isEmpty(accessToken)) {
            sharedPreferencesForMigration.edit().putBoolean(migrationKey, true).apply();
            return true;
        }

        // Otherwise the flag stays false until migrateEncryption sets it.
        return sharedPreferencesForMigration.getBoolean(migrationKey, false);
    }

    /**
     * All-or-nothing. Every non-exempt key must be non-empty and yield non-empty results from
     * oldEncryption.decrypt and newEncryption.encrypt before any write. Any empty result returns
     * false with stored values untouched. The migration flag is set only after the writes.
     */
    public static boolean migrateEncryption(@NonNull Context _context, @NonNull AbstractResolver oldEncryption, @NonNull AbstractResolver newEncryption, @NonNull String migrationKey) {
        if (_context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = _context.getSharedPreferences("lorvivel_preferences", Context.MODE_PRIVATE);

        ArrayList<String> valuesToChange = new ArrayList<String>();
        ArrayList<String> dataKeys = new ArrayList<String>();
        for (String key : migrationKeys) {
            String value = sharedPreferences.getString(key, null);
            boolean isExempt = false;
            // Only an empty value is checked against the exempt list. An empty non-exempt key is
            // still added, which makes the emptiness check below fail. For example, a missing KUAT
            // fails the migration, while a missing KATR is skipped.
            if (TextUtils.isEmpty(value)) {
                for (String exemptKey : migrationExemptKeys) {
                    if (exemptKey.equals(key)) {
                        isExempt = true;
                        break;
                    }
                }
            }
            if (!isExempt) {
                valuesToChange.add(value);
                dataKeys.add(key);
            }
        }
        String[] encryptedData = new String[valuesToChange.size()];
        encryptedData = valuesToChange.toArray(encryptedData);
        int itemsToMigrate = encryptedData.length;

        // Returns before any decrypt call when a required key is empty.
        if (LorvivelUtils.anyIsEmpty(encryptedData)) {
            return false;
        }

        String[] decryptedData = new String[itemsToMigrate];
        for (int i = 0; i < itemsToMigrate; i++) {
            decryptedData[i] = oldEncryption.decrypt(encryptedData[i]);
        }

        if (LorvivelUtils.anyIsEmpty(decryptedData)) {
            Logger.log(_context, Logger.Level.ERROR, Logger.Category.ENCRYPTION, Logger.Type.DEFAULT, "Preferences", "migrateEncryptionService", "Old EncryptionService failed to decrypt values");
            return false;
        }
        String[] reEncryptedData = new String[itemsToMigrate];
        for (int i = 0; i < itemsToMigrate; i++) {
            reEncryptedData[i] = newEncryption.encrypt(decryptedData[i]);
        }
        if (LorvivelUtils.anyIsEmpty(reEncryptedData)) {
            Logger.log(_context, Logger.Level.ERROR, Logger.Category.ENCRYPTION, Logger.Type.DEFAULT, "Preferences", "migrateEncryptionService", "New EncryptionService failed to encrypt valid decrypted values");
            return false;
        }

        // Each key is written with its own apply. The migration flag is set only after all the
        // writes are queued.
        for (int i = 0; i < itemsToMigrate; i++) {
            sharedPreferences.edit().putString(dataKeys.get(i), reEncryptedData[i]).apply();
        }

        _context.getSharedPreferences("lorvivel_migration_prefs", Context.MODE_PRIVATE).edit().putBoolean(migrationKey, true).apply();
        Logger.log(_context, Logger.Level.DEBUG, Logger.Category.ENCRYPTION, Logger.Type.DEFAULT, "Preferences", "migrateEncryptionService", "Migrated successfully");
        return true;
    }
}
