package com.fenmevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.widget.EditText;

import com.fenmevex.activities.Login;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.dialogs.DeviceRegistrationConsentDialog;
import com.fenmevex.sdk.dialogs.OtpVerifyDialog;
import com.fenmevex.sdk.managers.GoSignManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.security.KeyStore;
import java.security.cert.X509Certificate;

public class RegistrationTest extends AppTestBase {

    @Test
    public void registersAnRsaDeviceWithThePin() throws Exception {
        PendingAuthorizationRequest screen = signInAndConsent("alice");
        answerPin(screen, 25, Activity.RESULT_OK);

        assertEquals(getString(R.string.GOSIGN_REMOTE_SIGNING_SUCCESS_REMOTE_SIGNING_REGISTRATION_MSG), errorAlert(screen));
        assertTrue(GoSignPreferences.isDeviceAlreadyRegistered());
        String deviceId = GoSignPreferences.getDeviceSettings().getDeviceID();
        assertEquals("alice", server.devices.get(deviceId).userId);
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        X509Certificate certificate = (X509Certificate) keyStore.getCertificate("alice");
        assertEquals(server.devices.get(deviceId).certificate, certificate);
        assertEquals("RSA", certificate.getPublicKey().getAlgorithm());
        assertEquals("RSA", GoSignPreferences.getDeviceSettings().getDeviceKeyType());
    }

    private static String getString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
