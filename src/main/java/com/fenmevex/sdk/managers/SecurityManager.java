package com.fenmevex.sdk.managers;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityManager {

    private static String aesSecretKey = "YOUR_BASE64_AES_KEY";
    private static byte[] ivParam = {0x22,0x65,0x26,(byte)0xb9,(byte)0x90,0x53,0x07,0x4a,0x29,0x6c,(byte)0x98,0x2e};

    public String encryptData(String plainText) throws Exception {
        if (plainText != null && !plainText.isEmpty()) {
            SecretKeySpec keySpec = new SecretKeySpec(Base64.decode(aesSecretKey,Base64.DEFAULT), "AES-256");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new GCMParameterSpec(128, ivParam));
            byte[] encrypted_bytes = cipher.doFinal(plainText.getBytes());
            plainText = Base64.encodeToString(encrypted_bytes,Base64.DEFAULT);
        }

        return plainText;
    }

    public String decryptData(String encryptData) throws Exception {
        if (encryptData != null && !encryptData.isEmpty()) {
            SecretKeySpec keySpec = new SecretKeySpec(Base64.decode(aesSecretKey,Base64.DEFAULT), "AES-256");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new GCMParameterSpec(128, ivParam));
            byte[] decrypted_bytes = cipher.doFinal(Base64.decode(encryptData,Base64.DEFAULT));
            encryptData =  new String(decrypted_bytes);
        }

        return encryptData;
    }


}
