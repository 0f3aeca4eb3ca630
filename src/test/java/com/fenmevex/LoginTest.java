package com.fenmevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.widget.EditText;

import com.fenmevex.activities.Login;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.dialogs.DeviceRegistrationConsentDialog;
import com.fenmevex.sdk.dialogs.OtpVerifyDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestBase {

    private void enterCodes(DialogFragment dialog, String sms, String email) {
        ((EditText) dialog.getDialog().findViewById(R.id.otp_mobile)).setText(sms);
        ((EditText) dialog.getDialog().findViewById(R.id.otp_email)).setText(email);
        confirm(dialog);
    }

    @Test
    public void signsInWithSmsAndEmailCodes() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        PendingAuthorizationRequest screen = signInFromLogin(login, "alice");
        DialogFragment otp = dialogFragment(screen, OtpVerifyDialog.class);
        enterCodes(otp, server.codes.get("alice").get("SMS_OTP"), server.codes.get("alice").get("EMAIL_OTP"));

        dialogFragment(screen, DeviceRegistrationConsentDialog.class);
        assertFalse(GoSignPreferences.getUserAccessToken().isEmpty());
        assertEquals("alice", server.tokens.get(GoSignPreferences.getUserAccessToken()).userId);
    }
}
