package com.fenmevex.sdk.asynctasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.Common;
import com.fenmevex.sdk.apis.ras.responses.GetDeviceSettingsResponse;
import com.fenmevex.sdk.managers.KeypairManager;
import com.fenmevex.sdk.managers.RemoteAuthorizationManager;
import com.fenmevex.sdk.utils.Alerts;

/**
 * AsyncTask for generating cryptographic key pairs in the background.
 * <p>
 * This task handles the generation of either hardware-backed or software key pairs
 * based on the device settings. It displays a progress dialog during key generation
 * and notifies the completion through a callback.
 * </p>
 */
public class KeyPairGenerationTask extends AsyncTask<String, String, String> {

    /**
     * Reference to the calling activity
     */
    private Common activity;

    /**
     * Progress dialog to show during key generation
     */
    private ProgressDialog progressDialog;

    /**
     * Callback for key pair generation completion
     */
    private RemoteAuthorizationManager.OnKeyPairGenerationListener onKeyPairGenerationListener;

    /**
     * Response containing device configuration information
     */
    private GetDeviceSettingsResponse deviceSettingsResponse;

    /**
     * Flag indicating whether to use software-based key pair
     */
    private boolean isSoftwareKeyPair;

    /**
     * Constructs a new KeyPairGenerationTask.
     *
     * @param activity                    the activity context
     * @param isSoftwareKeyPair           whether to use software-based key pair
     * @param getDeviceSettingsResponse   response containing device configuration
     * @param onKeyPairGenerationListener callback for completion notification
     */
    public KeyPairGenerationTask(Common activity, boolean isSoftwareKeyPair,
                                 GetDeviceSettingsResponse getDeviceSettingsResponse,
                                 RemoteAuthorizationManager.OnKeyPairGenerationListener onKeyPairGenerationListener) {
        this.activity = activity;
        this.isSoftwareKeyPair = isSoftwareKeyPair;
        this.deviceSettingsResponse = getDeviceSettingsResponse;
        this.onKeyPairGenerationListener = onKeyPairGenerationListener;
    }

    /**
     * Called before the task starts execution. Shows a progress dialog.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Show progress dialog if activity is valid
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            progressDialog = ProgressDialog.show(
                    activity,
                    "",
                    activity.getString(R.string.GOSIGN_COMMON_LOADER_LABEL_LOAD)
            );
        }
    }

    /**
     * Called to perform the key pair generation in the background.
     *
     * @param strings parameters for the background operation (not used)
     * @return the key type generated, or null when generation failed
     */
    @Override
    protected String doInBackground(String... strings) {
        try {
            // Key size and type come from the server settings; a null settings response throws
            // here and is caught.
            KeypairManager keypairManager = KeypairManager.getInstance();

            // Generate software or hardware key pair based on the isSoftwareKeyPair flag
            if (isSoftwareKeyPair) {
                // Which path runs depends only on the flag, not on the secure-element setting in
                // the device settings.
                keypairManager.generateSoftwareKeyPair(
                        deviceSettingsResponse.getDeviceKeySize(),
                        deviceSettingsResponse.getDeviceKeyType()
                );
            } else {
                keypairManager.generateHardwareKeyPair(
                        deviceSettingsResponse.getDeviceKeySize(),
                        deviceSettingsResponse.getDeviceKeyType()
                );
            }
            return deviceSettingsResponse.getDeviceKeyType();
        } catch (Exception e) {
            // A failure returns null, so the listener below is not told of a key pair that does
            // not exist.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Called after the task completes. Dismisses the progress dialog and
     * notifies the callback of completion.
     *
     * @param keyType the key type generated, or null when generation failed
     */
    @Override
    protected void onPostExecute(String keyType) {
        super.onPostExecute(keyType);

        // Dismiss progress dialog if it's showing
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed() &&
                progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Notify the callback that key pair generation is complete, or show that it failed
        if (keyType != null) {
            onKeyPairGenerationListener.onKeyPairGenerated();
        } else {
            Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG));
        }
    }
}
