package com.fenmevex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.fenmevex.GoSignAppPreferences;
import com.fenmevex.R;
import com.fenmevex.managers.AppConfigManager;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.utils.Alerts;

/**
 * The launcher: signs a user in through the SDK, which also registers the device.
 */
public class Login extends Common {

    private EditText userId;
    private EditText clientId;
    private EditText clientSecret;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfigManager.getInstance().init(this);
        AppConfigManager.getInstance().updateAppConfigurations();
        if (GoSignAppPreferences.isLoggedIn()) {
            startActivity(new Intent(this, DashBoard.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        setToolBarContentColor(toolbar);
        hideBackButton();

        userId = findViewById(R.id.user_id);
        clientId = findViewById(R.id.client_id);
        clientSecret = findViewById(R.id.client_secret);
        userId.setText(GoSignPreferences.getUserID());
        clientId.setText(GoSignPreferences.getClientID());
        clientSecret.setText(GoSignPreferences.getClientSecret());

        findViewById(R.id.login).setOnClickListener(v -> GoSignManager.getInstance().openPendingAuthorization(this,
                userId.getText().toString(), clientId.getText().toString(), clientSecret.getText().toString(),
                GoSignPreferences.getUrl()));
        findViewById(R.id.settings).setOnClickListener(v -> startActivity(new Intent(this, AppSettings.class)));
        showSessionExpired(getIntent());
    }

    @Override
    public void setTextLabels() {
        toolbar.setTitle(getString(R.string.GOSIGN_APP_NAME).toUpperCase());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != GoSignManager.LOGIN_AUTHENTICATION_REQUEST_CODE) return;
        if (resultCode == GoSignManager.RESULT_CODE_DEVICE_REGISTERED) {
            GoSignAppPreferences.setLoggedIn(true);
            startActivity(new Intent(this, DashBoard.class));
            finish();
        } else {
            showSessionExpired(data);
        }
    }

    private void showSessionExpired(Intent intent) {
        if (intent != null && intent.getBooleanExtra("acess_refresh_token_expired", false)) {
            String message = intent.getStringExtra(EXTRA_MESSAGE);
            Alerts.showErrorAlert(this, message != null ? message : getString(R.string.GOSIGN_APP_SESSION_EXPIRED));
        }
    }
}
