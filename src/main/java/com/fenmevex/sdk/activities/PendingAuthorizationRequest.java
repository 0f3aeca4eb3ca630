package com.fenmevex.sdk.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.fenmevex.sdk.Constants;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.R;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.apis.ras.CancelAuthorisedSigningRequest;
import com.fenmevex.sdk.apis.ras.GetRegisteredDevices;
import com.fenmevex.sdk.apis.ras.global.AboutGoSign;
import com.fenmevex.sdk.apis.ras.responses.GetAuthorizedSigningResponse;
import com.fenmevex.sdk.apis.ras.responses.GetRegisteredDevicesResponse;
import com.fenmevex.sdk.asynctasks.global.AboutGoSignTask;
import com.fenmevex.sdk.asynctasks.ras.CancelAuthorisedSigningRequestTask;
import com.fenmevex.sdk.asynctasks.ras.GetRegisteredDevicesTask;
import com.fenmevex.sdk.dialogs.DeviceRegistrationConsentDialog;
import com.fenmevex.sdk.dialogs.RequestSigningDialog;
import com.fenmevex.sdk.fragments.PendingAuthorizationRequestFragment;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.managers.RemoteAuthorizationManager;
import com.fenmevex.sdk.utils.Alerts;
import com.fenmevex.sdk.utils.Utils;

/**
 * The SDK screen: signs the user in (client credentials, then OTP, QR code or none), registers the
 * device, then shows the pending signing requests to authorise or decline.
 */
public class PendingAuthorizationRequest extends Common {

    public static final int QR_SCAN_REQUEST_CODE = 33;
    public static final int REGISTRATION_PIN_REQUEST_CODE = 25;
    public static final int AUTHORISATION_PIN_REQUEST_CODE = 30;
    private static final String SCANNER_ACTIVITY = "com.fenmevex.activities.URLScanActivity";

    private PendingAuthorizationRequestFragment pendingAuthorizationRequestFragment;
    private GetAuthorizedSigningResponse authorizedSigningResponse;
    private boolean deregisterHidden;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_authorization_request_gs);
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        setToolBarContentColor(toolbar);
        colorizeToolbar(toolbar);
        setTitle(GoSignManager.getInstance().getAuthorisationRequestTitle());
        pendingAuthorizationRequestFragment = new PendingAuthorizationRequestFragment();

        if (!GoSignPreferences.getUserAccessToken().isEmpty()
                && !Utils.isAccessTokenExpired(GoSignPreferences.getUserAccessTokenExpiry())) {
            setPendingAuthorizationRequestFragment();
        } else {
            GoSignManager.getInstance().clientCredentialsRequest(this);
        }
    }

    @Override
    public void setTextLabels(String selectedLanguage) {
    }

    public PendingAuthorizationRequestFragment getPendingAuthorizationRequestFragment() {
        return pendingAuthorizationRequestFragment;
    }

    /**
     * Shows the requests fragment and goes on with the signed-in user: the server's about, then
     * the device check.
     */
    public void setPendingAuthorizationRequestFragment() {
        if (!pendingAuthorizationRequestFragment.isAdded()) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, pendingAuthorizationRequestFragment).commitAllowingStateLoss();
            getFragmentManager().executePendingTransactions();
        }
        new AboutGoSignTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new AboutGoSign());
    }

    public void saveCredentialsAndContinue(AuthenticationResponse authenticationResponse) {
        saveAccessToken(authenticationResponse);
        setPendingAuthorizationRequestFragment();
    }

    public void scanQRCode() {
        startActivityForResult(new Intent().setClassName(this, SCANNER_ACTIVITY), QR_SCAN_REQUEST_CODE);
    }

    /**
     * A device that the server no longer lists is forgotten here before the flow goes on.
     */
    public void getRegisteredDevices() {
        new GetRegisteredDevicesTask(this, new GoSignManager.OnSessionListener() {
            @Override
            public void onSuccess(Response response) {
                if (GoSignPreferences.isDeviceAlreadyRegistered()) {
                    String deviceId = GoSignPreferences.getDeviceSettings().getDeviceID();
                    boolean listed = false;
                    for (GetRegisteredDevicesResponse.RegisteredDevices device : ((GetRegisteredDevicesResponse) response).getRegisteredDevices()) {
                        listed |= deviceId.equals(device.getDeviceId());
                    }
                    if (!listed) GoSignManager.getInstance().deleteLocalData();
                }
                proceedRASFlow();
            }

            @Override
            public void onFailure(Response response) {
                finish(response);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new GetRegisteredDevices());
    }

    /**
     * A registered device goes on to its pending requests; an unregistered one is asked to consent
     * to registration.
     */
    public void proceedRASFlow() {
        if (GoSignPreferences.isDeviceAlreadyRegistered()) {
            RemoteAuthorizationManager.getInstance(this).initRemoteAuthorization();
        } else {
            pendingAuthorizationRequestFragment.showRetryButton();
            DeviceRegistrationConsentDialog.newInstance().show(getFragmentManager(), DeviceRegistrationConsentDialog.class.getName());
        }
    }

    public void getAuthorizationRequestPostExecution(GetAuthorizedSigningResponse response) {
        // Requests are only pulled for a registered device, which the caller hears of.
        setResult(GoSignManager.RESULT_CODE_DEVICE_REGISTERED);
        authorizedSigningResponse = response;
        pendingAuthorizationRequestFragment.showRequest(response);
    }

    public GetAuthorizedSigningResponse getAuthorizedSigningResponse() {
        return authorizedSigningResponse;
    }

    public void openSigningDialog() {
        RequestSigningDialog.newInstance(authorizedSigningResponse).show(getFragmentManager(), RequestSigningDialog.class.getName());
    }

    public void declineRequest() {
        new CancelAuthorisedSigningRequestTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new CancelAuthorisedSigningRequest(authorizedSigningResponse.getTransactionID()));
    }

    public void authorizeRequestPostExecution() {
        Alerts.showAlert(this, getString(R.string.GOSIGN_ARS_REQUEST_AUTHORISED), R.drawable.ic_signed,
                GoSignManager.getLevelOneColor(), getString(R.string.GOSIGN_COMMON_OK), (dialog, which) -> pullPendingAuthorizationRequest());
    }

    public void errorAuthorisePostExecution() {
        pullPendingAuthorizationRequest();
    }

    public void cancelRequestPostExecution() {
        showMessage(getString(R.string.GOSIGN_ARS_REQUEST_DECLINED));
        pullPendingAuthorizationRequest();
    }

    public void errorCancelRequestPostExecution() {
        pullPendingAuthorizationRequest();
    }

    private void pullPendingAuthorizationRequest() {
        RemoteAuthorizationManager.getInstance(this).pullPendingAuthorizationRequest();
    }

    public void hideDeregister() {
        deregisterHidden = true;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pending_authorization_gs, menu);
        this.menu = menu;
        menu.findItem(R.id.deregister).setVisible(!deregisterHidden && GoSignPreferences.isDeviceAlreadyRegistered());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.deregister) return super.onOptionsItemSelected(item);
        GoSignManager.getInstance().deRegisterDevice(new GoSignManager.OnSessionListener() {
            @Override
            public void onSuccess(Response response) {
                GoSignManager.getInstance().deleteLocalData();
                setResult(RESULT_CANCELED, new Intent().putExtra(Constants.IntentKeys.DEVICE_DEREGISTERED, true));
                finish();
            }

            @Override
            public void onFailure(Response response) {
                finish(response);
            }
        }, this);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == QR_SCAN_REQUEST_CODE) {
                if (resultCode == 32 && data != null) verifyQRCode(data.getStringExtra(Constants.IntentKeys.QR_VALUE));
                else finish();
            } else if (requestCode == REGISTRATION_PIN_REQUEST_CODE) {
                if (resultCode == RESULT_OK) RemoteAuthorizationManager.getInstance(this).createCertificate();
                else pendingAuthorizationRequestFragment.showRetryButton();
            } else if (requestCode == AUTHORISATION_PIN_REQUEST_CODE && resultCode == RESULT_OK) {
                RemoteAuthorizationManager.getInstance(this).processAuthorizationRequest(authorizedSigningResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Alerts.showErrorAlert(this, getString(R.string.GOSIGN_COMMON_ERROR_MSG));
        }
    }

    private void verifyQRCode(String qrCode) {
        GoSignManager.getInstance().verifyQRCode(this, qrCode, new GoSignManager.OnSessionListener() {
            @Override
            public void onSuccess(Response response) {
                saveCredentialsAndContinue((AuthenticationResponse) response);
            }

            @Override
            public void onFailure(Response response) {
                String message = response != null && response.getErrorDescription() != null
                        ? response.getErrorDescription() : getString(R.string.GOSIGN_COMMON_ERROR_MSG);
                Alerts.showErrorAlert(PendingAuthorizationRequest.this, message, (dialog, which) -> finish());
            }
        });
    }
}
