package com.lorvivel.internal;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

/**
 * Stores the key store wrapper, codec and identifier for subclasses, which implement decrypt and
 * encrypt. Requires API level 18 or higher.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class AbstractResolver {

    public CipherCodec client;
    public String identifier;
    public KeyStoreWrapper storeConfig;

    public AbstractResolver(@NonNull KeyStoreWrapper storeConfig,
                            @NonNull CipherCodec client,
                            @NonNull String identifier) {
        this.identifier = identifier;
        this.storeConfig = storeConfig;
        this.client = client;
    }

    public abstract String decrypt(String encryptedData);

    public abstract String encrypt(String data);
}
