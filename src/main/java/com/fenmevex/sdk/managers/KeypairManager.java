package com.fenmevex.sdk.managers;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.GoSignSDK;
import com.fenmevex.sdk.utils.Utils;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * Keeps one AndroidKeyStore handle and the last generated key pair. The asymmetric key's alias is
 * always the user ID from GoSignPreferences, so generating, reading and deleting a key all use the
 * same entry for the current user.
 */
public class KeypairManager {

    private KeyStore keyStore;
    private KeyPair keyPair;
    private static KeypairManager instance = null;

    /**
     * get the key pair after the generation
     */
    public KeyPair getKeypair() {
        return keyPair;
    }

    /**
     * get the Keypair Manager instance
     */
    public static KeypairManager getInstance() throws Exception {
        if (instance == null) {
            instance = new KeypairManager();
        }
        return instance;
    }

    /**
     * initialize the android keystore
     */
    private KeypairManager() throws Exception {
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
    }

    /**
     *  generate the hardware key pair with support fingerprint
     * @param keySize RSA key size 1024,2048
     * @param algorithm "RSA","ECDSA"
     */
    public KeyPair generateHardwareKeyPair(int keySize, String algorithm) throws Exception {

        // "ECDSA" is accepted as the caller-facing name, while the provider expects "EC". Any
        // other value is passed through unchanged.
        if (algorithm.equalsIgnoreCase("ECDSA")) {
            algorithm = "EC";
        }

        // Key generation runs under an English default locale so that date handling inside the
        // provider does not depend on the user's locale. The finally block restores the caller's
        // locale even when generation throws.
        Locale defaultLocale = Locale.getDefault();
        final Locale locale = new Locale("en");
        Locale.setDefault(locale);

        // set default keypair validity period of 3 years
        Calendar end = Calendar.getInstance();
        // Validity ends exactly three years from now, e.g. noon today becomes noon on the same
        // date three years later.
        end.add(Calendar.YEAR, 3);

        // set a key name (alias) based on the user id
        String keyName = GoSignPreferences.getUserID();


        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, "AndroidKeyStore");
            // Each use of the private key requires user authentication. The key may sign or verify
            // with PKCS#1 padding and SHA-256 or SHA-512, and it also allows encrypt and decrypt.
            generator.initialize(new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
                            | KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                    .setKeySize(keySize)
                    .setUserAuthenticationRequired(true)
                    .setKeyValidityEnd(end.getTime())
                    .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1).build());

            keyPair = generator.generateKeyPair();
        } finally {
            Locale.setDefault(defaultLocale);
        }

        return keyPair;
    }

    /**
     * generate the software key pair without fingerprint
     */
    public KeyPair generateSoftwareKeyPair(int keySize, String algorithm) throws Exception {

        Locale defaultLocale = Locale.getDefault();
        final Locale locale = new Locale("en");
        Locale.setDefault(locale);

        // set default keypair validity period of 3 years
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 3);

        if (algorithm.equalsIgnoreCase("ECDSA")) {
            algorithm = "EC";
        }

        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, "AndroidKeyStore");
            // This uses the older KeyPairGeneratorSpec and sets no user-authentication
            // requirement. The subject CN and the alias are both the user ID, and the serial
            // number is always 1.
            generator.initialize(new KeyPairGeneratorSpec.Builder(GoSignSDK.getContext())
                    .setSubject(new X500Principal("CN=" + GoSignPreferences.getUserID()))
                    .setAlias(GoSignPreferences.getUserID())
                    .setSerialNumber(BigInteger.ONE)
                    .setKeySize(keySize)
                    .setKeyType(algorithm)
                    .setStartDate(Calendar.getInstance().getTime())
                    .setEndDate(end.getTime())
                    .build());

            keyPair = generator.generateKeyPair();
        } finally {
            Locale.setDefault(defaultLocale);
        }
        return keyPair;
    }

    /**
     * generate the secret key from given string and hash it using sha-1
     * @param context context
     * @param stringKey string
     * @return SecretKeySpec
     * @throws Exception exception
     */
    public SecretKeySpec generateSecretKey(Context context, String stringKey) throws Exception {

        byte[] key;
        //obtain the device id and append it to the key
        String deviceId = Utils.getDeviceId(context);
        final MessageDigest sha = MessageDigest.getInstance("SHA-1");

        //append the device id only when it is available
        if (deviceId != null && !deviceId.isEmpty()) {
            stringKey += deviceId;
        }

        //hash the key on sha-1 and take the first 16 byte
        key = sha.digest(stringKey.getBytes("UTF-8"));
        key = Arrays.copyOf(key, 16);
        return new SecretKeySpec(key, "AES");
    }

    /**
     * get the generated and saved private key from the keystore
     */
    public PrivateKey getPrivateKey() {
        PrivateKey privatekey = null;
        try {
            // AndroidKeyStore entries take no protection parameter. The result is null when the
            // alias is missing, holds a different entry type, or the lookup throws.
            KeyStore.Entry entry = keyStore.getEntry(GoSignPreferences.getUserID(), null);

            if (entry instanceof KeyStore.PrivateKeyEntry)
                privatekey = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return privatekey;
    }

    /**
     * delete the saved private key from the keystore
     */
    public void deleteKey() throws Exception {
        getInstance().keyStore.deleteEntry(GoSignPreferences.getUserID());
    }

    public Key getKey(String alias, char[] password) throws Exception {
        // The stored entry must be a secret key, or the cast throws.
        SecretKey secretKey = (SecretKey) keyStore.getKey(alias, password);
        if (secretKey == null) {
            secretKey = generateSymmetricKey(alias);
        }
        return secretKey;
    }



    /**
     * Reloads the keystore into the field. Returns null when the alias already exists, so getKey
     * only reaches here after its lookup found no key.
     */
    public SecretKey generateSymmetricKey(String alias) throws Exception {

        keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        SecretKey secretKey = null;
        if(!keyStore.containsAlias(alias)) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(alias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setRandomizedEncryptionRequired(false)
                    .build();
            keyGenerator.init(keyGenParameterSpec);
            secretKey = keyGenerator.generateKey();
        }
        return secretKey;
    }

}
