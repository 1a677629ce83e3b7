/*
 * Encrypts strings with AES in CBC mode with PKCS7 padding and decrypts them again, passing data
 * as Base64 text. encrypt encodes the text as UTF-8, and encryptBytes writes the cipher's IV in
 * front of the ciphertext before encrypt Base64-encodes the result. decrypt Base64-decodes its
 * input, and decryptToString takes the first 16 bytes as the IV and decrypts the rest. Each
 * direction reuses a single Cipher that encrypt or decrypt guards with its own lock, so an
 * encryption and a decryption can run at the same time. Failures are logged, or printed when there
 * is no logger, and returned as null.
 */
package com.lorvivel.internal;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.lorvivel.android.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;

/**
 * An encryption/decryption class
 */
public class AesCipherWrapper extends CipherCodec {
    /**
     * UTF-8 encodes the plaintext before encryption and decodes it after decryption, so both sides
     * must use the same charset.
     */
    public static final Charset CHARSET_UTF8 = Charset.forName("UTF-8");

    /**
     * Only encrypt and decrypt take these locks; calling encryptBytes or decryptToString directly
     * shares the Cipher without locking.
     */
    public final Object encryptLock = new Object();
    public final Object decryptLock = new Object();

    /**
     * Stays null if getInstance fails in the constructor; later calls then throw inside their try
     * blocks and return null.
     */
    public Cipher encryptCipher;
    public Cipher decryptCipher;
    public Logger logger;

    public AesCipherWrapper(@Nullable Logger logger){
        this.logger =logger;
        try {
            encryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (Exception e) {
            if(logger != null)
                logger.logException(Logger.Level.ERROR, Logger.Category.ENCRYPTION, "MAsymetricCipherWrapper", "CipherWrapper()", e);
            else
                e.printStackTrace();
        }
    }

    @Override
    public String decrypt(String textToDecrypt, Key pubKey) {
        synchronized (decryptLock) {
            try {
                // TextUtils.isEmpty is true for both null and "", so either input gives null
                // instead of ciphertext.
                if (TextUtils.isEmpty(textToDecrypt)) {
                    return null;
                }
                // Uses the same Base64.DEFAULT flag as encrypt, so encrypt's output round-trips
                // here.
                return decryptToString(pubKey, Base64.decode(textToDecrypt, Base64.DEFAULT));
            } catch (Exception e) {
                if(logger != null)
                    logger.logException(Logger.Level.ERROR, Logger.Category.ENCRYPTION, "MAsymetricCipherWrapper", "decrypt()", e);
                else
                    e.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public String encrypt(String textToEncrypt, Key priKey) {
        synchronized (encryptLock) {
            try {
                if (TextUtils.isEmpty(textToEncrypt)) {
                    return null;
                }
                // If encryptBytes returns null, encodeToString throws; that is caught below, so
                // encrypt also returns null.
                return Base64.encodeToString(encryptBytes(priKey, textToEncrypt), Base64.DEFAULT);
            } catch (Exception e) {
                if(logger != null)
                    logger.logException(Logger.Level.ERROR, Logger.Category.ENCRYPTION, "MAsymetricCipherWrapper", "encrypt()", e);
                else
                    e.printStackTrace();
                return null;
            }
        }
    }

    public final byte[] encryptBytes(Key priKey, String data) {
        try {
            // Initialising without an IV makes the provider generate a new random IV for each
            // call, which getIV then returns.
            encryptCipher.init(Cipher.ENCRYPT_MODE, priKey);
            ByteArrayOutputStream encryptStream = new ByteArrayOutputStream();
            // The IV is written in front of the encrypted bytes
            byte[] iv = encryptCipher.getIV();
            // The AES IV is 16 bytes, which matches the fixed-size read in decryptToString.
            encryptStream.write(iv, 0, iv.length);
            CipherOutputStream cipherOutputStream = new CipherOutputStream(encryptStream, encryptCipher);
            cipherOutputStream.write(data.getBytes(CHARSET_UTF8));
            // Closing the stream finishes the cipher and writes the final padded block. For
            // example, 5 plaintext bytes become 16 IV bytes plus 16 ciphertext bytes, 32 in total.
            cipherOutputStream.close();
            return encryptStream.toByteArray();
        } catch (Exception e) {
            if(logger != null){
                logger.logException(Logger.Level.ERROR, Logger.Category.ENCRYPTION, "MAsymetricCipherWrapper", "encryptString()", e);
                logger.log(Logger.Level.ERROR, Logger.Category.ENCRYPTION, Logger.Type.DEFAULT, "MAsymmetricCipherWrapper", "encryptString()", StringUtils.concat("String trying to encrypt:  ", "[redacted]"));
            }
            else
                e.printStackTrace();
            return null;
        }
    }

    public final String decryptToString(Key pubKey, byte[] dataBytes) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(dataBytes);
            // 16 bytes is the AES block and CBC IV size, the same prefix that encryptBytes writes.
            byte[] iv = new byte[16];
            bais.read(iv, 0 , iv.length);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            // Decryption cannot generate an IV, so the one read from the prefix must be passed in
            // explicitly.
            decryptCipher.init(Cipher.DECRYPT_MODE, pubKey, ivParameterSpec);
            CipherInputStream cipherInputStream = new CipherInputStream(bais, decryptCipher);
            ByteArrayOutputStream bufferos = new ByteArrayOutputStream();

            int read, buffersize = 1024;
            byte[] buffer = new byte[buffersize];
            // read returns -1 at the end of the stream; the last block, with its padding removed,
            // comes out only as the stream finishes.
            while ((read = cipherInputStream.read(buffer, 0, buffer.length)) > 0) {
                bufferos.write(buffer, 0, read);
            }
            return new String(bufferos.toByteArray(), CHARSET_UTF8);
        } catch (Exception e) {
            if(logger != null){
                logger.logException(Logger.Level.ERROR, Logger.Category.ENCRYPTION, "MAsymetricCipherWrapper", "decryptBytes()", e);
            }
            else
                e.printStackTrace();
            return null;
        }
    }
}
