/*
 * Turns a card number into a printable string and back, using a key stretched from the card's
 * security code. encrypt draws a fresh salt and nonce, cipher derives the key and sets up AES-GCM,
 * and the result is packed as salt, then nonce, then cipher text. decrypt slices the same fixed
 * offsets back out and reverses the steps. Both public methods catch every exception and return
 * null instead of throwing.
 */
package com.pellafen.mobile.android;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a card number with a key derived from the card's security code (AES/GCM, PBKDF2).
 * The text is Base64 of salt, nonce and cipher text.
 */
public final class Jackal {

    private static final int SALT_LEN = 16;
    /**
     * A new salt and nonce are drawn on each call, so the same number and code give a different
     * string every time; stored values cannot be compared to find duplicates.
     */
    private static final int IV_LEN = 12;

    private Jackal() {}

    public static String encrypt(final String pan, final String csc) {
        try {
            final SecureRandom random = new SecureRandom();
            final byte[] salt = new byte[SALT_LEN];
            final byte[] iv = new byte[IV_LEN];
            random.nextBytes(salt);
            random.nextBytes(iv);
            // GCM appends a 16-byte tag. A 19-digit number gives 19 + 16 = 35 bytes here, 16 + 12
            // + 35 = 63 bytes once packed, and 84 Base64 characters.
            final byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, csc, salt, iv).doFinal(pan.getBytes("UTF-8"));
            return Base64.encodeToString(ByteBuffer.allocate(SALT_LEN + IV_LEN + cipherText.length)
                    .put(salt).put(iv).put(cipherText).array(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the card number, or null when csc is not the code it was encrypted with
     */
    public static String decrypt(final String encryptedPan, final String csc) {
        try {
            final byte[] data = Base64.decode(encryptedPan, Base64.NO_WRAP);
            final Cipher cipher = cipher(Cipher.DECRYPT_MODE, csc,
                    Arrays.copyOfRange(data, 0, SALT_LEN),
                    Arrays.copyOfRange(data, SALT_LEN, SALT_LEN + IV_LEN));
            // With a wrong code the derived key differs, so the tag check in doFinal throws and
            // null is returned. Input shorter than 28 bytes already throws in copyOfRange above
            // and also yields null.
            return new String(cipher.doFinal(data, SALT_LEN + IV_LEN, data.length - SALT_LEN - IV_LEN), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(final int mode, final String csc, final byte[] salt, final byte[] iv)
            throws GeneralSecurityException {
        // 10000 rounds of PBKDF2 with HMAC-SHA1 turn the code and salt into a 128-bit AES key.
        // Encryption and decryption meet only if both keep the same count and key length.
        final byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(csc.toCharArray(), salt, 10000, 128)).getEncoded();
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
