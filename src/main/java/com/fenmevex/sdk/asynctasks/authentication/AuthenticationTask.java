/*
 * Runs a login authentication request off the main thread and reports the outcome to an optional
 * session listener. onPreExecute logs the start and, when an activity exists and the dialog flag
 * is set, shows a blocking progress dialog. doInBackground sends the first request given to
 * execute and casts the reply to AuthenticationResponse. onPostExecute closes the dialog while the
 * activity is still alive, then treats only a non-null response with status 200 as success; a null
 * response or any other status is a failure.
 */
package com.fenmevex.sdk.asynctasks.authentication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.fenmevex.sdk.R;
import com.fenmevex.sdk.apis.authentication.LoginAuthentication;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.utils.Logger;
import com.fenmevex.sdk.utils.Utils;

import java.net.HttpURLConnection;

public class AuthenticationTask extends AsyncTask<LoginAuthentication, Void, AuthenticationResponse> {
    private final Activity activity;
    private LoginAuthentication request;
    protected ProgressDialog dialog;
    private GoSignManager.OnSessionListener onSessionListener;
    protected boolean isDialogWillShow;
    /**
     * Request name built from the runtime class name, used as the prefix of every debug log line
     * this task writes.
     */
    private String logMsg = "";

    public AuthenticationTask(Activity activity) {
        this.activity = activity;
        logMsg = Utils.classNameToRequestName(getClass().getSimpleName());
    }

    /**
     * This constructor turns the progress dialog on; the listener-less constructor leaves it off
     * and onSessionListener null, so onPostExecute then tells no one of the outcome.
     */
    public AuthenticationTask(Activity activity, GoSignManager.OnSessionListener onSessionListener) {
        this.activity = activity;
        this.onSessionListener = onSessionListener;
        this.isDialogWillShow = true;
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
    protected AuthenticationResponse doInBackground(LoginAuthentication... params) {
        // Only the first argument is used, so execute must be given at least one request; any
        // extra requests are ignored.
        request = params[0];
        // send must return an AuthenticationResponse or null, or the cast throws
        // ClassCastException on the worker thread.
        return (AuthenticationResponse) request.send();
    }

    @Override
    protected void onPostExecute(AuthenticationResponse response) {
        super.onPostExecute(response);

        // The dialog is dismissed only while the activity is neither finishing nor destroyed,
        // since dismissing a dialog whose window is gone can throw.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        if (response == null) {
            // A null response is still passed to onFailure, so the listener must accept null.
            if (onSessionListener != null) onSessionListener.onFailure(response);
            Logger.logDebug(activity, logMsg + " Call Failure");
        } else {
            if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
                if (onSessionListener != null) onSessionListener.onFailure(response);
                Logger.logDebug(activity, logMsg + " Call Failure");
            } else {
                if (onSessionListener != null) onSessionListener.onSuccess(response);
                Logger.logDebug(activity, logMsg + " Call Success");
            }

        }
    }
}
