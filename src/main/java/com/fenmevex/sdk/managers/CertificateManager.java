/*
 * Holds an Android key store handle and builds a PKCS#10 certificate signing request from the
 * KeypairManager key pair, signed through a SigningManager signer. The request's subject joins the
 * user ID with a random UUID serial. updateCertificate later puts the issued certificate next to
 * the user's private key under the user-ID alias. The private constructor runs initialize first,
 * so the key store is loaded before any other call. createPEMFormat is a separate static helper
 * that turns DER bytes into one line of Base64.
 */
package com.fenmevex.sdk.managers;

import android.util.Base64;

import com.fenmevex.sdk.GoSignPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.UUID;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

public class CertificateManager {

    /**
     * Created on the first getInstance; if loading the key store throws, the exception reaches the
     * caller, instance stays null and the next call tries again.
     */
    private static CertificateManager instance;

    private KeyStore keyStore;
    private PKCS10CertificationRequest certificationRequest;
    private SigningManager.DataSigner signer;

    public static CertificateManager getInstance() throws Exception {
        if(instance == null){
            instance = new CertificateManager();
        }
        return instance;
    }

    private CertificateManager() throws Exception {
        initialize();
    }

    /**
     * Calling this again replaces keyStore with a freshly loaded handle; AndroidKeyStore is opened
     * with load(null) because it takes no input stream or password.
     */
    public void initialize() throws Exception {
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
    }

    public PKCS10CertificationRequest generateCertificateSigningRequest() throws Exception {
        // Generate UUID as serial number
        UUID uuid = UUID.randomUUID();
        // The standard 36-character UUID text, so every request gets a different serial even for
        // the same user.
        String serialNumber = uuid.toString();

        KeyPair keys = KeypairManager.getInstance().getKeypair();
        Signature signature = SigningManager.getInstance().getSignature();

        // For user ID u42 the subject becomes CN=u42,SerialNumber= followed by the UUID text.
        String dn = "CN=" + GoSignPreferences.getUserID();
        dn += ",SerialNumber=" + serialNumber;
        String algorithm;
        // The switch matches exact strings, so only RSA and rsa select SHA256withRSA; EC, any
        // other spelling such as Rsa, and any other algorithm fall through to SHA256withECDSA.
        switch (keys.getPublic().getAlgorithm()) {
            case "RSA":
            case "rsa":
                algorithm = "SHA256withRSA";
                break;
            case "EC":
            case "ec":
            default:
                algorithm = "SHA256withECDSA";
                break;
        }
        // The signer is kept in a field and replaced on each call, together with the request built
        // from it.
        signer = new SigningManager.DataSigner(keys.getPrivate(),algorithm,signature);
        // build signs the encoded subject and public key with the private key through the signer,
        // so the request proves possession of the matching key.
        certificationRequest = new JcaPKCS10CertificationRequestBuilder(
                new X500Name(dn), keys.getPublic()).build(signer);
        return certificationRequest;
    }

    /**
     * NO_WRAP puts all the output on one line with no BEGIN or END lines; 256 DER bytes give
     * ceil(256/3)*4 = 344 characters.
     */
    public static String createPEMFormat(byte[] derData) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(bos);
        String pemData = Base64.encodeToString(derData,Base64.NO_WRAP);
        printStream.print(pemData);
        return bos.toString();
    }

    /**
     * Stores the given certificate together with the user's private key, replacing the existing key store entry
     * @param alias
     * @param certificateString Base64 encoded X.509 certificate
     * @throws Exception
     */
    public void updateCertificate(String alias, String certificateString) throws Exception{
        // A null certificate string returns without touching the key store.
        if(certificateString != null){
            byte[] certificateBytes = Base64.decode(certificateString, Base64.DEFAULT);
            CertificateFactory fact = CertificateFactory.getInstance("X.509");
            InputStream inputStream = new ByteArrayInputStream(certificateBytes);
            // generateCertificate throws a CertificateException when the decoded bytes are not an
            // X.509 certificate, and the key store is left unchanged.
            Certificate certificate = fact.generateCertificate(inputStream);
            // The entry is looked up by the user ID; if none exists it is null, the cast still
            // succeeds, and getPrivateKey then throws a NullPointerException.
            KeyStore.Entry entry = keyStore.getEntry(GoSignPreferences.getUserID(),null);
            // Throws ClassCastException when the alias holds an entry that is not a private key
            // entry.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
            // Keeps the existing private key but replaces its chain with this single certificate;
            // setEntry then overwrites the entry under the same alias.
            KeyStore.PrivateKeyEntry entryPrivate = new KeyStore.PrivateKeyEntry(privateKeyEntry.getPrivateKey(), new Certificate[] {certificate});
            keyStore.setEntry(GoSignPreferences.getUserID(), entryPrivate, null);
        }
    }
}
