/*
 * Abstract codec that encrypts and decrypts strings with a supplied java.security.Key, usable only
 * from API 18.
 */
package com.lorvivel.internal;

import android.os.Build;

import androidx.annotation.RequiresApi;

import java.security.Key;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class CipherCodec {
    public abstract String decrypt(String str, Key key);

    public abstract String encrypt(String str, Key key);
}
