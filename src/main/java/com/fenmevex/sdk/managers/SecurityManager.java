/*
 * Encrypts and decrypts strings with AES-GCM under one static key that both methods read from
 * Base64. The output is the Base64 form of a 12-byte random nonce followed by the cipher text and
 * its 128-bit tag, and decryptData expects exactly that layout.
 */
package com.fenmevex.sdk.managers;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityManager {

    /**
     * Decoded from Base64 on every call, so both methods must see the same value or decryption
     * fails when the tag is checked.
     */
    private static String aesSecretKey = "YOUR_BASE64_AES_KEY";
    // Each encryption takes a fresh nonce of this length, stored in front of the cipher text.
    private static final int IV_LENGTH = 12;

    public String encryptData(String plainText) throws Exception {
        // Null or empty input skips encryption and is returned as is.
        if (plainText != null && !plainText.isEmpty()) {
            SecretKeySpec keySpec = new SecretKeySpec(Base64.decode(aesSecretKey,Base64.DEFAULT), "AES-256");
            byte[] ivParam = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(ivParam);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new GCMParameterSpec(128, ivParam));
            byte[] encrypted_bytes = cipher.doFinal(plainText.getBytes());
            // copyOf pads the nonce with zeros to the full length, then arraycopy fills the tail.
            // A 5-byte input gives 5 cipher bytes plus 16 tag bytes, so the buffer is 12 + 21 = 33
            // bytes.
            byte[] iv_and_encrypted_bytes = Arrays.copyOf(ivParam, IV_LENGTH + encrypted_bytes.length);
            System.arraycopy(encrypted_bytes, 0, iv_and_encrypted_bytes, IV_LENGTH, encrypted_bytes.length);
            plainText = Base64.encodeToString(iv_and_encrypted_bytes,Base64.DEFAULT);
        }

        return plainText;
    }

    public String decryptData(String encryptData) throws Exception {
        if (encryptData != null && !encryptData.isEmpty()) {
            SecretKeySpec keySpec = new SecretKeySpec(Base64.decode(aesSecretKey,Base64.DEFAULT), "AES-256");
            byte[] iv_and_encrypted_bytes = Base64.decode(encryptData,Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The nonce comes from the first 12 bytes, so input shorter than that throws.
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new GCMParameterSpec(128, iv_and_encrypted_bytes, 0, IV_LENGTH));
            // doFinal checks the tag before it returns, so altered data or a different key throws
            // instead of giving text.
            byte[] decrypted_bytes = cipher.doFinal(iv_and_encrypted_bytes, IV_LENGTH, iv_and_encrypted_bytes.length - IV_LENGTH);
            encryptData =  new String(decrypted_bytes);
        }

        return encryptData;
    }


}
