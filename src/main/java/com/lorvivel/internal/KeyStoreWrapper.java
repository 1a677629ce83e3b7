/*
 * Base for key providers backed by the Android keystore: the constructor opens the
 * "AndroidKeyStore" provider once and keeps it in a public field, and subclasses look up key pairs
 * and keys through it.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.lorvivel.android.utils.Logger;

import java.lang.ref.SoftReference;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class KeyStoreWrapper {

    public KeyStore keyStore;
    public SoftReference<Context> contextRef;
    public Logger logger;

    public abstract KeyPair getKeyPair(@NonNull String alias);

    public abstract Key getKey(@Nullable String keyName);

    public KeyStoreWrapper(Context context) {
        logger = Logger.getInstance(context);
        KeyStore ks = null;

        try {
            KeyStore instance = KeyStore.getInstance("AndroidKeyStore");
            // A KeyStore must be loaded before any query; for this provider a null parameter is
            // enough.
            instance.load(null);
            ks = instance;
        } catch (Exception e) {
            logger.logException(Logger.Level.ERROR, Logger.Category.ENCRYPTION, "KeyStoreWrapper", "createKeyStore()", e);
        }

        // On failure the field stays null and the error is only logged, so every later use must
        // cope with a missing keystore.
        keyStore = ks;

        // A soft reference lets the Context be reclaimed under memory pressure, so get() can
        // return null.
        contextRef = new SoftReference<>(context);
    }

    public boolean isAliasExist(String alias) {
        try {
            // Any exception, including one raised when keyStore is null, is logged and reported as
            // false.
            return keyStore.containsAlias(alias);
        } catch (Exception e) {
            logger.logException(Logger.Level.ERROR, Logger.Category.ENCRYPTION, "KeyStoreWrapper", "isAliasExist()", e);
        }
        return false;
    }
}
