package com.lorvivel.internal;

import androidx.annotation.NonNull;

import java.security.KeyPair;

/**
 * Works on the key pair stored under identifier. Decrypting uses the private key and encrypting uses
 * the public key.
 */
public class RsaStringCipher extends AbstractResolver {

    public RsaStringCipher(@NonNull KeyStoreWrapper keyStoreWrapper, @NonNull CipherCodec client, @NonNull String identifier) {
        super(keyStoreWrapper, client, identifier);
    }

    @Override
    public String decrypt(String textValue) {
        KeyPair entry = storeConfig.getKeyPair(identifier);
        if (entry != null) {
            return client.decrypt(textValue, entry.getPrivate());
        }
        // Returns null when no key pair is stored under identifier.
        return null;
    }

    @Override
    public String encrypt(String encodedValue) {
        KeyPair entry = storeConfig.getKeyPair(identifier);
        if (entry != null) {
            return client.encrypt(encodedValue, entry.getPublic());
        }
        return null;
    }
}
