/*
 * Supplies a symmetric AES key that the Android keystore holds under a given alias, and creates
 * the key the first time it is asked for. getKey checks the alias against the inherited keyStore,
 * generates a 256-bit key for CBC with PKCS7 padding when the alias is missing, then reads the key
 * back from the keystore. Failures are logged and yield null.
 */
package com.lorvivel.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvivel.android.utils.Logger;

import java.security.Key;
import java.security.KeyPair;

import javax.crypto.KeyGenerator;

@TargetApi(23)
public class AndroidKeyStoreWrapper extends KeyStoreWrapper {

    public AndroidKeyStoreWrapper(Context context) {
        super(context);
    }

    @Override
    public KeyPair getKeyPair(@NonNull String alias) {
        return null;
    }

    @Override
    public Key getKey(@Nullable String alias) {
        try {
            // A failed generation is only logged, so the lookup below still runs and returns
            // whatever the keystore holds for the alias, possibly null.
            if (!isAliasExist(alias)) {
                try {
                    KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                    initGenerator(generator, alias);
                    generator.generateKey();
                } catch (Exception e) {
                    logger.logException(Logger.Level.ERROR, Logger.Category.ENCRYPTION, "MAsynetricKSWrapper", "createAndroidKeyStoreAsymmetricKey()", e);
                }
            }
            // Keys in the Android keystore take no password, hence null.
            return keyStore.getKey(alias, null);
        } catch (Exception e) {
            logger.logException(Logger.Level.ERROR, Logger.Category.ENCRYPTION, "MAsynetricKSWrapper", "getAndroidKeyStoreKey()", e);
        }
        return null;
    }

    public final void initGenerator(KeyGenerator generator, String alias) {
        try {
            // Because randomized encryption is required, the keystore rejects a caller-supplied IV
            // when encrypting, so the cipher picks a fresh one each time. An error here is only
            // logged, and getKey still goes on to call generateKey.
            generator.init(
                    new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .setRandomizedEncryptionRequired(true)
                            .setKeySize(256).build()
            );
        } catch (Exception e) {
            logger.logException(Logger.Level.ERROR, Logger.Category.ENCRYPTION, "MAsynetricKSWrapper", "initGeneratorWithKeyGenParameterSpec()", e);
        }
    }

}
