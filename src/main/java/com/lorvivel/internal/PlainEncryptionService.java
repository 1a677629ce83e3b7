/*
 * Encrypts and decrypts strings with AES in CBC mode, using a key derived by PBKDF2 from the
 * androidId field and a random per-message salt. encrypt writes the salt, IV and ciphertext as
 * three Base64 parts joined by "]". decrypt splits that string back apart and derives the same key
 * from the stored salt. Each direction holds its own lock, and both turn any failure into a logged
 * null result.
 */
package com.lorvivel.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Base64;

import androidx.annotation.RequiresApi;

import com.lorvivel.android.utils.Logger;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

@RequiresApi(api = Build.VERSION_CODES.N)
public class PlainEncryptionService extends EncryptionServiceBase{
    /**
     * One shared generator supplies every salt and IV.
     */
    public static final SecureRandom random = new SecureRandom();

    public PlainEncryptionService(Context context) {
        super(context);
    }

    @Override
    public String decrypt(String data) {
        // Requires non-null data, since the split runs before the try.
        synchronized (DECRYPT_LOCK) {

            // Expects the three parts written by encrypt. Missing parts, bad Base64, a wrong key
            // or bad padding all throw inside the try, and the method returns null.
            String[] parts = data.split("]");
            try {

                byte[] salt = base64Decode(parts[0]);
                byte[] nonce = base64Decode(parts[1]);
                byte[] ciphertext = base64Decode(parts[2]);
                // Using the salt read from the input reproduces the key that encrypt derived,
                // provided androidId is unchanged.
                SecretKey secretKey = deriveKey(androidId, salt);
                Cipher aesCBCEncrypt = Cipher.getInstance("AES/CBC/PKCS5Padding");
                aesCBCEncrypt.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(nonce));
                byte[] cleartext = aesCBCEncrypt.doFinal(ciphertext);
                return new String(cleartext, StandardCharsets.UTF_8);

            } catch (Exception e) {
                logger.logException(Logger.Level.ERROR, Logger.Category.ENCRYPTION, "NPlainEncryptionService", "decrypt()", e);
            }

            return null;
        }
    }

    @Override
    public String encrypt(String data) {
        synchronized (ENCRYPT_LOCK) {
            try {
                // A new 32-byte salt on each call gives a new key, so encrypting the same text
                // twice gives different output.
                byte[] salt = new byte[32];
                random.nextBytes(salt);

                SecretKey secretKey = deriveKey(androidId, salt);

                Cipher pbeCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // For AES the block size is 16 bytes, so the IV is 16 random bytes.
                byte[] nonce = new byte[pbeCipher.getBlockSize()];
                random.nextBytes(nonce);
                pbeCipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(nonce));
                byte[] ciphertext = pbeCipher.doFinal(data.getBytes(StandardCharsets.UTF_8));

                // With NO_WRAP the salt part is 44 characters and the IV part 24. The ciphertext
                // is a multiple of 16 bytes: for example, 5 bytes of text pad to 16, or 24
                // characters. "]" is outside the Base64 alphabet, so decrypt's split finds exactly
                // these three parts.
                return String.format(
                        "%s%s%s%s%s",
                        base64Encode(salt),
                        "]",
                        base64Encode(nonce),
                        "]",
                        base64Encode(ciphertext));

            } catch (Exception e) {
                logger.logException(Logger.Level.ERROR, Logger.Category.ENCRYPTION, "NPlainEncryptionService", "encrypt()", e);
            }
        }
        return null;
    }

    public final byte[] base64Decode(String data) {
        // NO_WRAP matches base64Encode, so no line breaks appear inside the parts.
        return Base64.decode(data, Base64.NO_WRAP);
    }

    @SuppressLint("GetInstance")
    public final SecretKey deriveKey(String password, byte[] salt) {
        try {
            // 1000 iterations of HMAC-SHA1 produce 256 bits, that is a 32-byte AES-256 key.
            KeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, 1000, 256);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] keyBytes = factory.generateSecret(keySpec).getEncoded();
            return new SecretKeySpec(keyBytes, "AES");
        } catch (GeneralSecurityException e) {
            // Inside encrypt/decrypt this exception is caught, logged and turned into a null
            // result.
            throw new RuntimeException(e);
        }
    }


    /**
     * Base64 encoding
     *
     * @param data - the data to be encoded
     * @return the encoded data
     */
    public final String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
