/*
 * Encrypts a string with AES and returns the result as uppercase hex, and decrypt reverses this.
 * Both methods rebuild the key on each call from the Android ID read by the base class, and each
 * runs under its shared static lock. Any failure is logged and returns null instead of throwing.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.os.Build;

import com.lorvivel.android.utils.Logger;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts strings with an AES key derived from the device's Android ID.
 */
public class PreNPlainEncryptionService extends EncryptionServiceBase {


    public PreNPlainEncryptionService(Context context) {
        super(context);
        logger = Logger.getInstance(context);
    }


    @Override
    public String encrypt(String message) {
        synchronized (ENCRYPT_LOCK) {
            try {
                byte[] rawKey = getRawKey(androidId.getBytes());
                // The string's bytes use the platform default charset, and decrypt builds the
                // String back the same way.
                byte[] clear = message.getBytes();
                SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
                byte[] encrypted = cipher.doFinal(clear);
                return toHex(encrypted);
            } catch (Exception e) {
                logger.logException(Logger.Level.ERROR, Logger.Category.ENCRYPTION, "PreNPlainEncryptionService", "encrypt()", e);
            }
            return null;
        }
    }


    @Override
    public String decrypt(final String encrypted) {
        synchronized (DECRYPT_LOCK) {
            try {

                byte[] rawKey = getRawKey(androidId.getBytes());
                // Two hex characters make one byte, and an odd trailing character is dropped. A
                // non-hex pair throws, and the method returns null. For "A5", Integer.valueOf
                // gives 165 and byteValue gives -91.
                byte[] enc = new byte[encrypted.length() / 2];
                for (int i = 0; i < enc.length; i++) {
                    enc[i] = Integer.valueOf(encrypted.substring(i * 2, i * 2 + 2), 16).byteValue();
                }
                SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec);
                byte[] decrypted = cipher.doFinal(enc);
                return new String(decrypted);
            } catch (Exception e) {
                logger.logException(Logger.Level.ERROR, Logger.Category.ENCRYPTION, "PreNPlainEncryptionService", "decrypt()", e);
            }
            return null;
        }
    }

    /**
     * Each byte becomes two uppercase digits, high nibble first. For -91 (0xA5), (-91 >> 4) & 0x0f
     * = 10 gives 'A' and -91 & 0x0f = 5 gives '5'. Null input gives an empty string.
     */
    public final String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (byte aBuf : buf) {
            result.append("0123456789ABCDEF".charAt((aBuf >> 4) & 0x0f));
            result.append("0123456789ABCDEF".charAt(aBuf & 0x0f));
        }
        return result.toString();
    }

    /**
     * Seeds a SHA1PRNG with the id before it produces anything, then draws a 128-bit AES key from
     * it, so the same id yields the same key on each call. This path runs only below SDK 24.
     */
    public final byte[] getRawKey(byte[] androidId) throws Exception {
        if (Build.VERSION.SDK_INT < 24) {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
            sr.setSeed(androidId);
            kgen.init(128, sr);
            SecretKey skey = kgen.generateKey();
            return skey.getEncoded();
        }

        return null;
    }

}
