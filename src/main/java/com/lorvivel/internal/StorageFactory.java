package com.lorvivel.internal;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lorvivel.android.utils.Logger;

import java.security.Key;

/**
 * Builds the resolver PreferenceStore encrypts its values with: the AES key kept in
 * AndroidKeyStore under the given alias (AndroidKeyStoreWrapper.getKey) used through
 * AesCipherWrapper. As with RsaStringCipher, decrypt goes to the codec's decrypt and encrypt to its
 * encrypt. Where AndroidKeyStore can't be opened, the values are encrypted with the key derived
 * from the Android ID instead (EncryptionServiceBase: PlainEncryptionService from API 24,
 * PreNPlainEncryptionService before), with the same pairing.
 */
public class StorageFactory {

    public static AbstractResolver createStore(Context context, String alias) {
        AndroidKeyStoreWrapper keyStoreWrapper = new AndroidKeyStoreWrapper(context);
        AesCipherWrapper codec = new AesCipherWrapper(Logger.getInstance(context));
        if (keyStoreWrapper.keyStore == null) {
            EncryptionServiceBase service = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? new PlainEncryptionService(context) : new PreNPlainEncryptionService(context);
            return new EncryptionServiceResolver(keyStoreWrapper, codec, alias, service);
        }
        return new KeyStoreResolver(keyStoreWrapper, codec, alias);
    }

    public static class KeyStoreResolver extends AbstractResolver {

        public KeyStoreResolver(@NonNull KeyStoreWrapper keyStoreWrapper, @NonNull CipherCodec client, @NonNull String identifier) {
            super(keyStoreWrapper, client, identifier);
        }

        @Override
        public String decrypt(String data) {
            Key key = storeConfig.getKey(identifier);
            if (key != null) {
                return client.decrypt(data, key);
            }
            return null;
        }

        @Override
        public String encrypt(String encodedData) {
            Key key = storeConfig.getKey(identifier);
            if (key != null) {
                return client.encrypt(encodedData, key);
            }
            return null;
        }
    }

    /**
     * decrypt reads a stored value back and encrypt makes the stored form, as KeyStoreResolver
     * does; null or empty input gives null.
     */
    public static class EncryptionServiceResolver extends AbstractResolver {

        public EncryptionServiceBase service;

        public EncryptionServiceResolver(@NonNull KeyStoreWrapper keyStoreWrapper, @NonNull CipherCodec client, @NonNull String identifier, @NonNull EncryptionServiceBase service) {
            super(keyStoreWrapper, client, identifier);
            this.service = service;
        }

        @Override
        public String decrypt(String data) {
            return TextUtils.isEmpty(data) ? null : service.decrypt(data);
        }

        @Override
        public String encrypt(String encodedData) {
            return TextUtils.isEmpty(encodedData) ? null : service.encrypt(encodedData);
        }
    }
}
