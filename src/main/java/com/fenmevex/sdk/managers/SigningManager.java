/*
 * Uses the Android Keystore, with keys from KeypairManager, to sign, verify, build JWS tokens and
 * encrypt strings with AES-GCM. One shared instance holds a Signature that initSignature must set
 * up before signData is used. verifyData switches that same object to verify mode, so signing
 * after a verify needs initSignature again. A flag records when the private key is missing or has
 * been permanently invalidated. DataSigner lets a Signature act as a ContentSigner: it buffers the
 * bytes written to it and signs them when asked.
 */
package com.fenmevex.sdk.managers;

import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.util.Base64;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.RSASSASigner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.operator.ContentSigner;

public class SigningManager {
    public static final String DEFAULT_SIGNATURE_ALGORITHM_RSA = "SHA256withRSA";
    public static final String DEFAULT_SIGNATURE_ALGORITHM_EC = "SHA256withECDSA";
    // The cipher picks a fresh GCM nonce of this length for each encryption; it is stored in
    // front of the cipher text.
    private static final int GCM_IV_LENGTH = 12;

    private KeyStore keyStore;
    private static SigningManager instance;
    /**
     * Null until initSignature succeeds, so signData and verifyData throw NullPointerException
     * before then.
     */
    private Signature signature;
    /**
     * Set true when initSignature finds no private key or the key is permanently invalidated.
     */
    private boolean isDeviceSecurityChanged;

    private SigningManager() throws Exception {
        initialize();
    }

    /**
     * Built on the first call. Construction throws if the keystore cannot be loaded, and then no
     * instance is kept.
     */
    public static SigningManager getInstance() throws Exception {
        if (instance == null) {
            instance = new SigningManager();
        }
        return instance;
    }

    public boolean isDeviceSecurityChanged() {
        return isDeviceSecurityChanged;
    }

    public void setDeviceSecurityChanged(boolean deviceSecurityChanged) {
        isDeviceSecurityChanged = deviceSecurityChanged;
    }

    public Signature getSignature() {
        return signature;
    }

    public void initialize() throws Exception {
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        // For this provider, load(null) needs no stream or password.
        keyStore.load(null);
    }

    public byte[] signData(byte[] data) throws Exception {
        // sign resets the Signature to its state after initSign, so each call signs only the bytes
        // passed in.
        signature.update(data);
        return signature.sign();
    }

    public boolean verifyData(byte[] data, byte[] signatureBytes, PublicKey key) throws Exception {
        // This puts the shared object into verify mode, so a later signData fails until
        // initSignature runs again.
        signature.initVerify(key);
        signature.update(data);
        return signature.verify(signatureBytes);
    }

    public String signJWS(Map<String, Object> claims) throws Exception {
        // Private key used for the RSA signer
        PrivateKey key = KeypairManager.getInstance().getPrivateKey();

        // Create JWS header with RS256 algorithm
        JWSHeader header = new JWSHeader.Builder(JWSAlgorithm.RS256).build();

        Payload payload = new Payload(claims);
        JWSObject jwsObject = new JWSObject(header,payload);
        // RSASSASigner needs an RSA private key. serialize returns the compact form
        // header.payload.signature, with each part in Base64url.
        jwsObject.sign(new RSASSASigner(key));
        return jwsObject.serialize();
    }

    public boolean initSignature(String algorithm){
        // Cleared first so the flag reflects only this attempt.
        isDeviceSecurityChanged = false;
        try {
            PrivateKey privateKey = KeypairManager.getInstance().getPrivateKey();
            if(privateKey != null) {
                signature = Signature.getInstance(algorithm);
                signature.initSign(privateKey);
                return true;
            }else{
                // A null key is treated the same as an invalidated one.
                isDeviceSecurityChanged = true;
                return false;
            }
        }catch (KeyPermanentlyInvalidatedException kpie) {
            kpie.printStackTrace();
            isDeviceSecurityChanged = true;
            return false;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String encryptData(String alias, String plainText) throws Exception {

        if (plainText != null && !plainText.isEmpty()) {
            // The cast throws if the alias does not hold a secret key.
            SecretKey secretKey = (SecretKey) KeypairManager.getInstance().getKey(alias, null);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No nonce is passed, so the cipher makes one and getIV returns it after init.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] encrypted_bytes = cipher.doFinal(plainText.getBytes());
            // This assumes the generated nonce is 12 bytes, the layout that decryptData reads
            // back.
            byte[] iv_and_encrypted_bytes = Arrays.copyOf(cipher.getIV(), GCM_IV_LENGTH + encrypted_bytes.length);
            System.arraycopy(encrypted_bytes, 0, iv_and_encrypted_bytes, GCM_IV_LENGTH, encrypted_bytes.length);
            plainText = Base64.encodeToString(iv_and_encrypted_bytes,Base64.DEFAULT);
        }

        return plainText;
    }

    public String decryptData(String alias, String data) throws Exception {
        if (data != null && !data.isEmpty()) {
            SecretKey secretKey = (SecretKey) KeypairManager.getInstance().getKey(alias, null);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            byte[] iv_and_encrypted_bytes = Base64.decode(data,Base64.DEFAULT);
            // The decoded bytes are split the same way encryptData wrote them: the first 12 are
            // the nonce, and the rest is cipher text followed by its 16-byte tag.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, iv_and_encrypted_bytes, 0, GCM_IV_LENGTH));
            byte[] decrypted_bytes = cipher.doFinal(iv_and_encrypted_bytes, GCM_IV_LENGTH, iv_and_encrypted_bytes.length - GCM_IV_LENGTH);
            data =  new String(decrypted_bytes);
        }

        return data;
    }

    /**
     * Gathers the bytes a caller writes into memory and signs all of them in getSignature, using
     * the Signature passed in. That Signature must already be initialized for signing.
     */
    public static class DataSigner implements ContentSigner {
        private final String algorithm;
        private final ByteArrayOutputStream outputStream;
        private final Signature signature;

        /**
         * Keys are lower-cased algorithm names, so lookup ignores case. Each key maps to the
         * object identifier that is recorded for that algorithm.
         */
        private static final Map<String, AlgorithmIdentifier> ALGORITHMS = new HashMap<>();

        static {
            ALGORITHMS.put("SHA1withECDSA".toLowerCase(), new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.10045.4.1")));
            ALGORITHMS.put("SHA256withECDSA".toLowerCase(), new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.10045.4.3.2")));
            ALGORITHMS.put("SHA384withECDSA".toLowerCase(), new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.10045.4.3.3")));
            ALGORITHMS.put("SHA512withECDSA".toLowerCase(), new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.10045.4.3.4")));
            ALGORITHMS.put("SHA1withRSA".toLowerCase(), new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.5")));
            ALGORITHMS.put("SHA256withRSA".toLowerCase(), new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.11")));
            ALGORITHMS.put("SHA384withRSA".toLowerCase(), new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.12")));
            ALGORITHMS.put("SHA512withRSA".toLowerCase(), new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.13")));
        }

        public DataSigner(PrivateKey privateKey, String algorithm, Signature signature) {
            this.signature = signature;
            // Lower-cased to match the ALGORITHMS keys. A null algorithm throws here.
            this.algorithm = algorithm.toLowerCase();
            try {
                outputStream = new ByteArrayOutputStream();
            } catch (Exception e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }

        public AlgorithmIdentifier getAlgorithmIdentifier() {
            AlgorithmIdentifier identifier = ALGORITHMS.get(algorithm);
            if (identifier == null) {
                // An unsupported name fails only here, not in the constructor.
                throw new IllegalArgumentException("Does not support algorithm: " + algorithm);
            }
            return identifier;
        }

        public OutputStream getOutputStream() {
            return outputStream;
        }

        public byte[] getSignature() {
            try {
                // The buffer is never cleared, so a second call signs everything written so far.
                signature.update(outputStream.toByteArray());
                return signature.sign();
            } catch (GeneralSecurityException exception) {
                // Signature errors return null instead of throwing, so callers must check for
                // null.
                exception.printStackTrace();
                return null;
            }
        }
    }
}
