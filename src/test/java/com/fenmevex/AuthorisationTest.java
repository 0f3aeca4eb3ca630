/*
 * End-to-end tests of the SDK's pending-authorisation screen against the stub server. Each test
 * registers a user with a PIN or a fingerprint, queues a signing request on the server, refreshes
 * the screen until it shows, and then authorises or declines it. It checks the dialog text and the
 * request's state on the server. Other tests sign with the device key directly, check how an error
 * answer is kept, remove the key to force the registration to be wiped, and check that host
 * branding, title and deregistration reach the screen.
 */
package com.fenmevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.R;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.GetRegisteredDevices;
import com.fenmevex.sdk.dialogs.RequestSigningDialog;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.managers.SigningManager;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.dialogs.ErrorDialog;
import com.fenmevex.stubs.server.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.security.KeyStore;

public class AuthorisationTest extends AppTestBase {

    /**
     * Queues one request with the given user, format and display text and a single document
     * "invoice-42.pdf"; returns the transaction ID the server assigns.
     */
    private String queue(String userId, String format, String displayText) throws StubServer.HttpError {
        JsonObject body = new JsonObject();
        body.addProperty("user_id", userId);
        body.addProperty("format", format);
        body.addProperty("display_text", displayText);
        JsonArray documents = new JsonArray();
        documents.add("invoice-42.pdf");
        body.add("documents", documents);
        return server.queueRequest(body).get("transaction_id").getAsString();
    }

    /**
     * The pull runs in the background, so the wait is on the displayed text rather than on the
     * click.
     */
    private void refreshUntilShown(PendingAuthorizationRequest screen, String displayText) {
        screen.findViewById(R.id.refresh).performClick();
        waitFor(() -> displayText.equals(text(screen, R.id.request_display_text)));
    }

    @Test
    public void authorisesAnXmlRequestWithThePinAndDeclinesAnother() throws Exception {
        PendingAuthorizationRequest screen = registerWithPin("alice");
        String none = RuntimeEnvironment.getApplication().getString(R.string.GOSIGN_ARS_LIST_NO_PENDING_REQUEST);
        // After registration, the screen is expected to show the no-pending text before anything
        // is queued.
        waitFor(() -> none.equals(text(screen, R.id.request_status)));

        String id = queue("alice", "XML", "Pay invoice 42");
        refreshUntilShown(screen, "Pay invoice 42");
        // A single document gives one name with no line break.
        assertEquals("invoice-42.pdf", text(screen, R.id.request_documents));
        screen.findViewById(R.id.authorise).performClick();
        // Authorising asks for the PIN with request code 30.
        answerPin(screen, 30, Activity.RESULT_OK);
        // The success message arrives through the error dialog.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.GOSIGN_ARS_REQUEST_AUTHORISED), errorAlert(screen));
        assertEquals("AUTHORISED", server.requests.get(id).state);

        // The second request is queued before the alert is dismissed. The test expects the
        // dismissal alone to bring it on screen, without pressing refresh.
        String declined = queue("alice", "XML", "Second invoice");
        click(dialogFragment(screen, ErrorDialog.class), DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> "Second invoice".equals(text(screen, R.id.request_display_text)));
        screen.findViewById(R.id.decline).performClick();
        // Declining must update the server, after which the screen returns to the no-pending text.
        waitFor(() -> "DECLINED".equals(server.requests.get(declined).state));
        waitFor(() -> none.equals(text(screen, R.id.request_status)));
    }

    @Test
    public void authorisesAJsonRequestWithAFingerprint() throws Exception {
        PendingAuthorizationRequest screen = registerWithFingerprint("alice");
        String id = queue("alice", "JSON", "Approve contract");
        refreshUntilShown(screen, "Approve contract");
        // Writing the response through ObjectOutputStream throws NotSerializableException if any
        // part of it is not Serializable, failing the test.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(screen.getAuthorizedSigningResponse());
        screen.findViewById(R.id.authorise).performClick();
        // The signing dialog must be showing before the fingerprint success is reported.
        dialogFragment(screen, RequestSigningDialog.class);
        ((ShadowFingerprintManager) Shadow.extract(fingerprints(1))).authenticationSucceeds();
        waitFor(() -> "AUTHORISED".equals(server.requests.get(id).state));
    }

    @Test
    public void aJsonRequestThatCannotBeSignedIsShownAndPulledAgain() throws Exception {
        PendingAuthorizationRequest screen = registerWithFingerprint("bob");
        String id = queue("bob", "JSON", "Approve lease");
        refreshUntilShown(screen, "Approve lease");
        screen.findViewById(R.id.authorise).performClick();
        dialogFragment(screen, RequestSigningDialog.class);
        ((ShadowFingerprintManager) Shadow.extract(fingerprints(1))).authenticationSucceeds();
        // For this user, the JSON request is expected to fail with the generic error and to stay
        // pending on the server.
        assertEquals(screen.getString(R.string.GOSIGN_COMMON_ERROR_MSG), errorAlert(screen));
        assertEquals("PENDING", server.requests.get(id).state);
        ((TextView) screen.findViewById(R.id.request_display_text)).setText("");
        click(dialogFragment(screen, ErrorDialog.class), DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> "Approve lease".equals(text(screen, R.id.request_display_text)));
    }

    @Test
    public void dataSignedWithTheDeviceKeyVerifiesAgainstItsCertificate() throws Exception {
        registerWithPin("alice");
        // Loading with null reads the AndroidKeyStoreProvider installed by the base class.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        SigningManager signing = SigningManager.getInstance();
        signing.initSignature(SigningManager.DEFAULT_SIGNATURE_ALGORITHM_RSA);
        byte[] data = "Pay invoice 45".getBytes();
        byte[] signature = signing.signData(data);
        // The signature made with the device key must verify with the public key of the
        // certificate stored under the user ID.
        assertTrue(signing.verifyData(data, signature, keyStore.getCertificate("alice").getPublicKey()));
    }

    @Test
    public void anErrorAnswerToTheDeviceListKeepsItsStatus() {
        GoSignPreferences.saveUserID("alice");
        GoSignPreferences.saveClientAccessToken("revoked");
        // Sent with a revoked access token, so the response must keep both the 401 status and the
        // server's description.
        Response devices = new GetRegisteredDevices().send();
        assertEquals(401, devices.getStatusCode());
        assertEquals("The access token is missing, expired or revoked", devices.getErrorDescription());
    }

    @Test
    public void aSignatureTheServerRefusesShowsItsDescription() throws Exception {
        PendingAuthorizationRequest screen = registerWithPin("alice");
        String id = queue("alice", "XML", "Pay invoice 43");
        refreshUntilShown(screen, "Pay invoice 43");
        StubServer.SigningRequest request = server.requests.get(id);
        // Changing the stored XML after the screen has shown it makes the server refuse the
        // signature; its description must reach the alert, and the request stays pending.
        request.xml = request.xml.replace("invoice-42", "invoice-99");
        screen.findViewById(R.id.authorise).performClick();
        answerPin(screen, 30, Activity.RESULT_OK);
        assertEquals("The signature of the authorisation does not verify", errorAlert(screen));
        assertEquals("PENDING", request.state);
    }

    @Test
    public void aKeyThatIsGoneWipesTheRegistration() throws Exception {
        PendingAuthorizationRequest screen = registerWithFingerprint("bob");
        String deviceId = GoSignPreferences.getDeviceSettings().getDeviceID();
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // Deleting the key entry under the user ID makes authorising report a security change,
        // remove the device on the server and clear the local registration.
        keyStore.deleteEntry("bob");
        queue("bob", "XML", "Pay invoice 44");
        refreshUntilShown(screen, "Pay invoice 44");
        screen.findViewById(R.id.authorise).performClick();
        assertEquals(screen.getString(R.string.GOSIGN_REMOTE_SIGNING_DIALOG_SECURITY_CHANGED), errorAlert(screen));
        waitFor(() -> !server.devices.containsKey(deviceId));
        assertFalse(GoSignPreferences.isDeviceAlreadyRegistered());
    }

    @Test
    public void theHostsBrandingTitleAndDeregisterReachTheScreen() {
        // Both settings live on the shared manager instance, so the finally block resets them for
        // later tests.
        GoSignManager.getInstance().setLevelOneColor("#FF00AA00");
        GoSignManager.getInstance().setAuthorisationRequestTitle("Approvals");
        try {
            PendingAuthorizationRequest screen = signInAndConsent("alice");
            // 0xFF00AA00 is the ARGB int of "#FF00AA00".
            assertEquals(0xFF00AA00, screen.getWindow().getStatusBarColor());
            assertEquals("Approvals", screen.getToolbar().getTitle());
            // Registration is finished by hand here so that the branding is checked before the PIN
            // screen is answered.
            answerPin(screen, 25, Activity.RESULT_OK);
            click(dialogFragment(screen, ErrorDialog.class), DialogInterface.BUTTON_NEGATIVE);
            String deviceId = GoSignPreferences.getDeviceSettings().getDeviceID();
            String none = screen.getString(R.string.GOSIGN_ARS_LIST_NO_PENDING_REQUEST);
            waitFor(() -> none.equals(text(screen, R.id.request_status)));
            // Deregistering from the menu must finish the screen, remove the device on the server
            // and locally, and return the DEVICE_DEREGISTERED extra as true.
            shadowOf(screen).clickMenuItem(R.id.deregister);
            waitFor(screen::isFinishing);
            assertFalse(server.devices.containsKey(deviceId));
            assertFalse(GoSignPreferences.isDeviceAlreadyRegistered());
            assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("DEVICE_DEREGISTERED", false));
        } finally {
            GoSignManager.getInstance().setLevelOneColor(null);
            GoSignManager.getInstance().setAuthorisationRequestTitle(null);
        }
    }
}
