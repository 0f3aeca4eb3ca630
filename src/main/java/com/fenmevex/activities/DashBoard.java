package com.fenmevex.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.fenmevex.R;
import com.fenmevex.asynctasks.account.UserProfileTask;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.account.UserProfile;
import com.fenmevex.sdk.apis.account.response.UserProfileResponse;
import com.fenmevex.sdk.managers.GoSignManager;

/**
 * The signed-in user's home: the profile, push registration and the way to the requests.
 */
public class DashBoard extends DrawerCommon {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        initDrawer();
        findViewById(R.id.open_requests).setOnClickListener(v -> GoSignManager.getInstance().openPendingAuthorization(this,
                GoSignPreferences.getUserID(), GoSignPreferences.getClientID(), GoSignPreferences.getClientSecret(),
                GoSignPreferences.getUrl()));
        new UserProfileTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new UserProfile());
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token ->
                GoSignManager.getInstance().registerDeviceForPushNotification(this, token));
    }

    @Override
    public void setTextLabels() {
        toolbar.setTitle(getString(R.string.GOSIGN_APP_DASHBOARD_TITLE).toUpperCase());
    }

    public void userProfilePostExecution(UserProfileResponse response) {
        setTextInTextView(R.id.profile_user_id, response.getUserID());
        setTextInTextView(R.id.profile_name, response.getUsername());
        setTextInTextView(R.id.profile_email, response.getUserEmail());
        setTextInTextView(R.id.profile_mobile, response.getMobileNumber());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.getBooleanExtra("acess_refresh_token_expired", false)) {
            goToLogin(null, true);
        }
    }
}
