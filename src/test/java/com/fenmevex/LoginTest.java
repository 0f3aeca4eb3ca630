/*
 * Robolectric tests for signing in through Login and the SDK's PendingAuthorizationRequest screen,
 * covering each way the server may ask for a second factor, and also errors, token storage and
 * refresh, managed configuration and session expiry. Sign-in tests start at openSdkScreen and
 * answer whatever dialog or scanner the screen opens with the codes held in server.codes. They
 * finish with assertSignedIn, which waits for the registration consent dialog and checks the saved
 * tokens against the server's token map. The remaining tests build Login, DashBoard or a single
 * dialog on their own.
 */
package com.fenmevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenmevex.activities.DashBoard;
import com.fenmevex.activities.Login;
import com.fenmevex.activities.URLScanActivity;
import com.fenmevex.sdk.Constants;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.dialogs.DeviceRegistrationConsentDialog;
import com.fenmevex.sdk.dialogs.OtpVerifyDialog;
import com.fenmevex.sdk.managers.SigningManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestBase {

    private PendingAuthorizationRequest openSdkScreen(String userId) {
        // signInFromLogin takes a freshly set-up Login and a user id and returns the SDK screen
        // that the sign-in opens.
        return signInFromLogin(Robolectric.buildActivity(Login.class).setup().get(), userId);
    }

    /**
     * Fills both code fields of the OTP dialog and confirms it; callers pass an empty SMS code
     * when that field is hidden.
     */
    private void enterCodes(DialogFragment dialog, String sms, String email) {
        ((EditText) dialog.getDialog().findViewById(R.id.otp_mobile)).setText(sms);
        ((EditText) dialog.getDialog().findViewById(R.id.otp_email)).setText(email);
        confirm(dialog);
    }

    /**
     * Sign-in counts as complete once the device-registration consent dialog shows. The stored
     * access token must map to this user on the server, and the stored refresh token must be one
     * the server issued.
     */
    private void assertSignedIn(PendingAuthorizationRequest screen, String userId) {
        dialogFragment(screen, DeviceRegistrationConsentDialog.class);
        assertEquals(userId, server.tokens.get(GoSignPreferences.getUserAccessToken()).userId);
        assertNotNull(server.tokens.get(GoSignPreferences.getRefreshToken()));
    }

    @Test
    public void signsInWithSmsAndEmailCodes() {
        PendingAuthorizationRequest screen = openSdkScreen("alice");
        DialogFragment otp = dialogFragment(screen, OtpVerifyDialog.class);
        // alice has both an SMS and an email code; they are read back from the server so the
        // dialog gets exactly what it expects.
        enterCodes(otp, server.codes.get("alice").get("SMS_OTP"), server.codes.get("alice").get("EMAIL_OTP"));
        assertSignedIn(screen, "alice");
    }

    @Test
    public void signsInWithTheOneChannelTheServerLists() {
        PendingAuthorizationRequest screen = openSdkScreen("bob");
        DialogFragment otp = dialogFragment(screen, OtpVerifyDialog.class);
        // bob has only an email channel, so the SMS field is hidden and left empty.
        assertEquals(View.GONE, otp.getDialog().findViewById(R.id.otp_mobile).getVisibility());
        enterCodes(otp, "", server.codes.get("bob").get("EMAIL_OTP"));
        assertSignedIn(screen, "bob");
    }

    @Test
    public void signsInWithTheOlderAnswerThroughThePasswordGrant() {
        PendingAuthorizationRequest screen = openSdkScreen("erin");
        DialogFragment otp = dialogFragment(screen, OtpVerifyDialog.class);
        enterCodes(otp, server.codes.get("erin").get("SMS_OTP"), server.codes.get("erin").get("EMAIL_OTP"));
        assertSignedIn(screen, "erin");
    }

    @Test
    public void signsInWithAScannedQrCode() throws Exception {
        PendingAuthorizationRequest screen = openSdkScreen("carol");
        // The screen starts the scanner for a result once the server's answer arrives, so the
        // start is awaited; here waitFor returns the awaited value.
        Intent started = waitFor(() -> shadowOf(screen).getNextStartedActivityForResult()).intent;
        URLScanActivity scanner = Robolectric.buildActivity(URLScanActivity.class, started).setup().get();
        // The scanner's answer, built by scan from carol's QR code, is delivered back to the
        // screen by hand with the intent the scanner was started with.
        shadowOf(screen).receiveResult(started, 32, scan(scanner, server.codes.get("carol").get("QR_CODE")));
        assertSignedIn(screen, "carol");
    }

    @Test
    public void signsInWithoutFurtherAuthentication() {
        // dave needs no second factor, so the consent dialog follows sign-in directly.
        assertSignedIn(openSdkScreen("dave"), "dave");
    }

    @Test
    public void aCodeWithoutDashesTakesAllItsDigits() {
        OtpVerifyDialog otp = (OtpVerifyDialog) dialogFragment(openSdkScreen("alice"), OtpVerifyDialog.class);
        // With the length set to 5, the five digits are appended one at a time as keystrokes would
        // be, and the field must hold exactly those digits.
        otp.setOTPLength(5);
        EditText field = otp.getDialog().findViewById(R.id.otp_mobile);
        field.requestFocus();
        for (char digit : "12345".toCharArray()) field.append(String.valueOf(digit));
        assertEquals("12345", field.getText().toString());
    }

    @Test
    public void eachStoredTokenIsEncryptedUnderItsOwnNonce() throws Exception {
        SigningManager signing = SigningManager.getInstance();
        // Encrypting the same plaintext twice under one alias must give different ciphertexts,
        // while each still decrypts back to the plaintext.
        String first = signing.encryptData(Constants.GO_SIGN_APP_NAME, "token");
        String second = signing.encryptData(Constants.GO_SIGN_APP_NAME, "token");
        assertNotEquals(first, second);
        assertEquals("token", signing.decryptData(Constants.GO_SIGN_APP_NAME, first));
        assertEquals("token", signing.decryptData(Constants.GO_SIGN_APP_NAME, second));
    }

    @Test
    public void anErrorWithoutAButtonLabelCanStillBeClosed() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The dialog gets a message but no button label. Its negative button must still show the
        // common OK text and close the dialog, which isAdded confirms.
        com.fenmevex.dialogs.ErrorDialog.newInstance("No connection").show(login.getFragmentManager(), "error");
        DialogFragment error = dialogFragment(login, "error");
        Button button = ((AlertDialog) error.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(login.getString(R.string.GOSIGN_COMMON_OK), button.getText().toString());
        click(error, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(error.isAdded());
    }

    @Test
    public void aWrongCodeShowsTheServersDescriptionAndStoresNothing() {
        PendingAuthorizationRequest screen = openSdkScreen("alice");
        // Both codes are wrong. The alert shows the server's own description and the stored access
        // token stays empty.
        enterCodes(dialogFragment(screen, OtpVerifyDialog.class), "000000", "000000");
        assertEquals("The one-time code is wrong", errorAlert(screen));
        assertEquals("", GoSignPreferences.getUserAccessToken());
    }

    @Test
    public void anEmptyUserIdIsRefusedBeforeAnyRequest() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Client id and secret are filled but the user id is left blank.
        setText(login, com.fenmevex.R.id.client_id, "security-app");
        setText(login, com.fenmevex.R.id.client_secret, "app-secret");
        login.findViewById(com.fenmevex.R.id.login).performClick();
        assertEquals(login.getString(R.string.GOSIGN_DEVICE_SETTINGS_MISSING_REQUIRED_DATA), errorAlert(login));
        // No activity was started for a result, so validation stopped the flow before the SDK
        // screen opened.
        assertNull(shadowOf(login).getNextStartedActivityForResult());
    }

    @Test
    public void theManagedServerUrlReplacesTheSavedOne() {
        Bundle restrictions = new Bundle();
        // A managed-configuration restriction under this key is read when Login is set up and
        // overwrites the saved server URL.
        restrictions.putString("gosign_mdm_serverurl", "https://managed.example");
        RestrictionsManager manager = (RestrictionsManager) RuntimeEnvironment.getApplication().getSystemService(Context.RESTRICTIONS_SERVICE);
        shadowOf(manager).setApplicationRestrictions(restrictions);
        Robolectric.buildActivity(Login.class).setup();
        assertEquals("https://managed.example", GoSignPreferences.getUrl());
    }

    @Test
    public void anExpiredTokenIsRefreshedBeforeTheNextCall() {
        // Registration leaves alice with stored tokens and the pending-request screen open.
        PendingAuthorizationRequest screen = registerWithPin("alice");
        String oldToken = GoSignPreferences.getUserAccessToken();
        // Each user's expiry sits under a key joined from the prefix and the user id; zeroing it
        // marks alice's token expired at once.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.GO_SIGN_APP_NAME, Context.MODE_PRIVATE)
                .edit().putLong("expiry" + "alice", 0).commit();
        // The refresh button triggers a call that must first obtain a new access token. The list
        // then loads and reports no pending request.
        screen.findViewById(R.id.refresh).performClick();
        waitFor(() -> !oldToken.equals(GoSignPreferences.getUserAccessToken()));
        assertEquals("alice", server.tokens.get(GoSignPreferences.getUserAccessToken()).userId);
        waitFor(() -> screen.getString(R.string.GOSIGN_ARS_LIST_NO_PENDING_REQUEST).equals(text(screen, R.id.request_status)));
    }

    @Test
    public void aRejectedTokenEndsTheSessionAtLogin() {
        // The session is marked logged in for alice without a saved token, so the dashboard's
        // first call is refused by the server.
        GoSignAppPreferences.setLoggedIn(true);
        GoSignPreferences.saveUserID("alice");
        DashBoard dashBoard = Robolectric.buildActivity(DashBoard.class).setup().get();
        Intent next = nextStarted(dashBoard, Login.class);
        // DashBoard clears the logged-in flag and tells Login through this boolean extra that the
        // tokens expired. A Login built from that intent then shows the server's message.
        assertTrue(next.getBooleanExtra("acess_refresh_token_expired", false));
        assertFalse(GoSignAppPreferences.isLoggedIn());
        Login login = Robolectric.buildActivity(Login.class, next).setup().get();
        assertEquals("The access token is missing, expired or revoked", errorAlert(login));
    }
}
