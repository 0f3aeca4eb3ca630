/*
 * Sends a QR code verification request off the main thread and reports the result to a session
 * listener. It follows the same steps as the login authentication task: log and optional progress
 * dialog first, a cast reply from the background send, then dialog dismissal and a success or
 * failure choice. The progress dialog is off by default, because the only constructor leaves
 * isDialogWillShow false until setDialogWillShow(true) is called. The listener is invoked without
 * a null check, so one must always be supplied.
 */
package com.fenmevex.sdk.asynctasks.authentication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.fenmevex.sdk.R;
import com.fenmevex.sdk.apis.authentication.VerifyQRCodeRequest;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.utils.Logger;
import com.fenmevex.sdk.utils.Utils;

import java.net.HttpURLConnection;

public class VerifyQRTask extends AsyncTask<VerifyQRCodeRequest, Void, AuthenticationResponse> {
    private Activity activity;
    private VerifyQRCodeRequest verifyQRCodeRequest;
    protected ProgressDialog dialog;
    private GoSignManager.OnSessionListener onSessionListener;
    /**
     * Defaults to false; it must be set before execute, since only onPreExecute reads it.
     */
    protected boolean isDialogWillShow;
    private String logMsg = "";

    public VerifyQRTask(Activity activity, GoSignManager.OnSessionListener onSessionListener) {
        this.activity = activity;
        this.onSessionListener = onSessionListener;
        logMsg = Utils.classNameToRequestName(getClass().getSimpleName());
    }

    public void setDialogWillShow(boolean dialogWillShow) {
        isDialogWillShow = dialogWillShow;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Logger.logDebug(activity, logMsg + " Call Started");
        if (activity != null && isDialogWillShow) {
            dialog = ProgressDialog.show(activity, "", activity.getString(R.string.GOSIGN_COMMON_LOADER_LABEL_LOAD));
        }

    }

    @Override
    protected AuthenticationResponse doInBackground(VerifyQRCodeRequest... params) {
        verifyQRCodeRequest = params[0];
        // Only the first request is used, and send must return an AuthenticationResponse or null
        // or the cast throws.
        return (AuthenticationResponse) verifyQRCodeRequest.send();
    }

    @Override
    protected void onPostExecute(AuthenticationResponse response) {
        super.onPostExecute(response);
        // Dismissal is skipped once the activity is finishing or destroyed, because its window may
        // already be gone.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        if (response == null) {
            // A null response is handed to onFailure as null, so the listener must handle a null
            // argument.
            onSessionListener.onFailure(response);
            Logger.logDebug(activity, logMsg + " Call Failure");
        } else {
            // Any non-200 status, such as 401 or 500, is reported as failure even though a
            // response object arrived.
            if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
                onSessionListener.onFailure(response);
                Logger.logDebug(activity, logMsg + " Call Failure");
            } else {
                onSessionListener.onSuccess(response);
                Logger.logDebug(activity, logMsg + " Call Success");
            }

        }
    }
}
