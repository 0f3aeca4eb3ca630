/*
 * Tests device registration from the SDK screen: the key type and user verification the server
 * asks for, the device checks that stop registration before any request, and how a refused
 * registration is reported. A registered device is checked in three places: the SDK's preferences,
 * the server's device map and the AndroidKeyStore. The certificate stored under the user id must
 * equal the one the server holds and carry the expected key algorithm. Server behaviour is changed
 * per test through server.user(...) before signing in.
 */
package com.fenmevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;

import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.dialogs.ErrorDialog;
import com.fenmevex.sdk.managers.GoSignManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class RegistrationTest extends AppTestBase {

    @After
    public void forgetListener() {
        // The registration listener lives on the GoSignManager singleton, so it is cleared after
        // each test; otherwise one test's listener would hear the next test's registrations.
        GoSignManager.getInstance().setDeviceRegistrationListener(null);
    }

    private void assertRegistered(String userId, String keyAlgorithm) throws Exception {
        // Both the preferences flag and GoSignManager's own check must report the device as
        // registered.
        assertTrue(GoSignPreferences.isDeviceAlreadyRegistered());
        assertTrue(GoSignManager.isDeviceAlreadyRegistered());
        String deviceId = GoSignPreferences.getDeviceSettings().getDeviceID();
        assertEquals(userId, server.devices.get(deviceId).userId);
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // An AndroidKeyStore must be loaded before it can be read; the certificate entry is named
        // after the user id.
        keyStore.load(null);
        X509Certificate certificate = (X509Certificate) keyStore.getCertificate(userId);
        assertEquals(server.devices.get(deviceId).certificate, certificate);
        // Java names the algorithm of an ECDSA public key "EC", so the ECDSA tests expect "EC"
        // here.
        assertEquals(keyAlgorithm, certificate.getPublicKey().getAlgorithm());
    }

    @Test
    public void registersAnRsaDeviceWithThePin() throws Exception {
        PendingAuthorizationRequest screen = signInAndConsent("alice");
        answerPin(screen, 25, Activity.RESULT_OK);
        // Success is shown through the same alert that errors use, so errorAlert reads the success
        // message.
        assertEquals(screen.getString(R.string.GOSIGN_REMOTE_SIGNING_SUCCESS_REMOTE_SIGNING_REGISTRATION_MSG), errorAlert(screen));
        assertRegistered("alice", "RSA");
        assertEquals("RSA", GoSignPreferences.getDeviceSettings().getDeviceKeyType());
    }

    @Test
    public void registersAnEcdsaDeviceWithAFingerprint() throws Exception {
        registerWithFingerprint("bob");
        assertRegistered("bob", "EC");
        // bob's settings require biometrics, and the stored device settings must say so.
        assertTrue(GoSignPreferences.getDeviceSettings().isBiometricRequired());
    }

    @Test
    public void registersAnEcdsaDeviceWithThePin() throws Exception {
        // alice's device settings are switched to a 256-bit ECDSA key, so the PIN path must also
        // produce an EC key.
        server.user("alice").device.addProperty("device_key_type", "ECDSA");
        server.user("alice").device.addProperty("device_key_size", 256);
        registerWithPin("alice");
        assertRegistered("alice", "EC");
    }

    @Test
    public void aKeyTypeTheDeviceCannotMakeIsShownAsAnError() {
        // With a key type the device cannot make, the common error shows. No PIN prompt is started
        // and nothing reaches the server.
        server.user("alice").device.addProperty("device_key_type", "DSA");
        PendingAuthorizationRequest screen = signInAndConsent("alice");
        assertEquals(screen.getString(R.string.GOSIGN_COMMON_ERROR_MSG), errorAlert(screen));
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertTrue(server.devices.isEmpty());
    }

    @Test
    public void noSecureLockStopsRegistration() {
        KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        // Without a secure lock screen, registration stops with a plain alert instead of the error
        // dialog, and no device is sent.
        shadowOf(keyguard).setIsKeyguardSecure(false);
        signInAndConsent("alice");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.GOSIGN_REMOTE_SIGNING_ENABLE_SECURE_LOCK_MSG), plainAlert());
        assertTrue(server.devices.isEmpty());
    }

    @Test
    public void aRequiredFingerprintThatIsNotEnrolledStopsRegistration() {
        // No fingerprints are enrolled, while bob's settings require one.
        fingerprints(0);
        signInAndConsent("bob");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.GOSIGN_REMOTE_SIGNING_ERROR_FINGER_PRINT_ENROLL_MSG), plainAlert());
        assertTrue(server.devices.isEmpty());
    }

    @Test
    public void aRefusedCertificateIsShownAndTheListenerHearsIt() {
        List<Response> failures = new ArrayList<>();
        // The listener records only failures, so the test can inspect the response the SDK passes
        // on.
        GoSignManager.getInstance().setDeviceRegistrationListener(new GoSignManager.DeviceRegistrationListener() {
            @Override
            public void deviceRegistrationSucceeded(Activity activity) {
            }

            @Override
            public void deviceRegistrationFailed(Activity activity, Response response) {
                failures.add(response);
            }
        });
        // A device limit of zero makes the server refuse the registration with 403 and its own
        // description.
        server.user("alice").max_devices = 0;
        PendingAuthorizationRequest screen = signInAndConsent("alice");
        answerPin(screen, 25, Activity.RESULT_OK);
        assertEquals("The user may register no more devices", errorAlert(screen));
        // The error dialog is closed before the listener's record is read.
        click(dialogFragment(screen, ErrorDialog.class), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(403, failures.get(0).getStatusCode());
        assertFalse(GoSignPreferences.isDeviceAlreadyRegistered());
    }
}
