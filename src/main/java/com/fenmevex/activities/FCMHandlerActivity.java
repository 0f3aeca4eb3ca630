package com.fenmevex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenmevex.GoSignAppPreferences;
import com.fenmevex.sdk.Constants;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.utils.Logger;

/**
 * Opened by a tapped push notification: a signing request for the signed-in user opens the
 * pending requests, anything else opens Login.
 */
public class FCMHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String userId = intent.getStringExtra(Constants.IntentKeys.USER_ID);
        String type = intent.getStringExtra(Constants.IntentKeys.PUSH_NOTIFICATION_TYPE);
        Logger.logDebug(this, "Push for transaction " + intent.getStringExtra(Constants.IntentKeys.TRANSACTION_ID));
        if (Constants.PushNotificationTypes.ARS.equals(type) && GoSignAppPreferences.isLoggedIn()
                && GoSignPreferences.getUserID().equals(userId)) {
            GoSignManager.getInstance().openPendingAuthorization(this, GoSignPreferences.getUserID(),
                    GoSignPreferences.getClientID(), GoSignPreferences.getClientSecret(), GoSignPreferences.getUrl());
        } else {
            startActivity(new Intent(this, Login.class));
        }
        finish();
    }
}
