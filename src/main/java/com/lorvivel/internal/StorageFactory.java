package com.lorvivel.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lorvivel.android.utils.Logger;

import java.security.Key;

/**
 * Builds the resolver PreferenceStore encrypts its values with: the AES key kept in
 * AndroidKeyStore under the given alias (AndroidKeyStoreWrapper.getKey) used through
 * AesCipherWrapper. As with RsaStringCipher, encode goes to the codec's encrypt3 and decode to
 * decrypt3.
 */
public class StorageFactory {

    public static AbstractResolver createStore(Context context, String alias) {
        return new KeyStoreResolver(new AndroidKeyStoreWrapper(context),
                new AesCipherWrapper(Logger.getInstance(context)), alias);
    }

    public static class KeyStoreResolver extends AbstractResolver {

        public KeyStoreResolver(@NonNull KeyStoreWrapper keyStoreWrapper, @NonNull CipherCodec client, @NonNull String identifier) {
            super(keyStoreWrapper, client, identifier);
        }

        @Override
        public String encode(String data) {
            Key key = storeConfig.getKey(identifier);
            if (key != null) {
                return client.encrypt3(data, key);
            }
            return null;
        }

        @Override
        public String decode(String encodedData) {
            Key key = storeConfig.getKey(identifier);
            if (key != null) {
                return client.decrypt3(encodedData, key);
            }
            return null;
        }
    }
}
