package com.fenmevex.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmevex.R;
import com.fenmevex.apis.global.CheckServerUrl;
import com.fenmevex.asynctasks.global.CheckServerUrlTask;
import com.fenmevex.sdk.Constants;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.utils.Alerts;

/**
 * The server URL: typed or scanned, checked against the server's about address, saved.
 */
public class AppSettings extends Common {

    private static final int SCAN_REQUEST_CODE = 31;
    private EditText serverUrl;
    private TextView status;
    private String checkedUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        setToolBarContentColor(toolbar);
        colorizeToolbar(toolbar);

        serverUrl = findViewById(R.id.server_url);
        status = findViewById(R.id.status);
        serverUrl.setText(GoSignPreferences.getUrl());
        findViewById(R.id.check).setOnClickListener(v -> checkUrl(false));
        findViewById(R.id.save).setOnClickListener(v -> checkUrl(true));
        findViewById(R.id.scan).setOnClickListener(v ->
                startActivityForResult(new Intent(this, URLScanActivity.class), SCAN_REQUEST_CODE));
    }

    @Override
    public void setTextLabels() {
        toolbar.setTitle(getString(R.string.GOSIGN_APP_SETTINGS_TITLE).toUpperCase());
    }

    private void checkUrl(boolean isSavingURL) {
        checkedUrl = serverUrl.getText().toString().trim();
        if (!URLUtil.isNetworkUrl(checkedUrl) || !Patterns.WEB_URL.matcher(checkedUrl).matches()) {
            Alerts.showErrorAlert(this, getString(R.string.GOSIGN_APP_SETTINGS_ERROR_INVALID_ULR));
            return;
        }
        new CheckServerUrlTask(this, isSavingURL)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new CheckServerUrl(checkedUrl + "/v1/about"));
    }

    public void updateViews(Response response, boolean isSavingURL) {
        if (isSavingURL) {
            GoSignPreferences.saveUrl(checkedUrl);
            status.setText(getString(R.string.GOSIGN_APP_SETTINGS_URL_SAVED));
        } else {
            status.setText(getString(R.string.GOSIGN_APP_SETTINGS_URL_VALID));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN_REQUEST_CODE && resultCode == 32 && data != null) {
            serverUrl.setText(data.getStringExtra(Constants.IntentKeys.QR_VALUE));
        }
    }
}
