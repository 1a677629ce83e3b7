/*
 * Base for string encrypt/decrypt services; it reads the device's Android ID once at construction
 * and keeps a logger for subclasses.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.provider.Settings;

import com.lorvivel.android.utils.Logger;

public abstract class EncryptionServiceBase {

    /**
     * These locks are static, so encryption calls are serialised across every instance and
     * subclass, and decryption is serialised on its own separate lock.
     */
    public static final Object ENCRYPT_LOCK = new Object();
    public static final Object DECRYPT_LOCK = new Object();

    public String androidId;
    public Logger logger;

    public EncryptionServiceBase(Context context) {
        this.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        logger = Logger.getInstance(context);

    }

    public abstract String encrypt(String message);

    public abstract String decrypt(String encrypted);

}
