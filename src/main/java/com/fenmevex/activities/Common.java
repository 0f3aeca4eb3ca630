package com.fenmevex.activities;

import android.content.Intent;

import com.fenmevex.GoSignAppPreferences;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Response;

/**
 * Base of the app's screens on the SDK's Common.
 */
public abstract class Common extends com.fenmevex.sdk.activities.Common {

    public static final String EXTRA_MESSAGE = "message";

    public void setTextLabels() {
    }

    @Override
    public void setTextLabels(String selectedLanguage) {
        setTextLabels();
    }

    /**
     * Ends the session and opens Login, which tells the user why: the server's description, or
     * that the session expired.
     */
    public void goToLogin(Response response, boolean isSessionExpired) {
        GoSignPreferences.clear();
        GoSignAppPreferences.logOutApp();
        Intent intent = new Intent(this, Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("acess_refresh_token_expired", isSessionExpired);
        if (response != null) intent.putExtra(EXTRA_MESSAGE, response.getErrorDescription());
        startActivity(intent);
        finish();
    }
}
