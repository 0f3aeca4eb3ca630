/*
 * Base class for background API calls started from a Common activity. It shows a progress dialog
 * before the work, and subclasses override doInBackground to return a Response. onPostExecute
 * dismisses the dialog and sorts the result by HTTP status: 200 and 201 set isProcessWillContinue,
 * 401 sends the user to login, and every other code or a null result shows an error alert.
 * Subclasses call super.onPostExecute first and then check isProcessWillContinue before using the
 * result. Start and outcome are logged with the logMsg prefix.
 */
package com.fenmevex.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.fenmevex.R;
import com.fenmevex.activities.Common;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.utils.Alerts;
import com.fenmevex.sdk.utils.Logger;
import com.fenmevex.sdk.utils.Utils;

import java.net.HttpURLConnection;

public abstract class CommonAsyncTask<Params, Progress, Result>
        extends AsyncTask<Params, Progress, Result> {
    protected Common activity;
    protected ProgressDialog dialog;
    protected boolean isDialogWillShow;
    protected boolean isResponseDialogWillShow;
    /**
     * Starts true, is set false at the start of onPostExecute, and is set back to true only for
     * status 200 or 201.
     */
    protected boolean isProcessWillContinue;
    private String logMsg = "";

    protected CommonAsyncTask(Activity activity) {
        // The activity must be a Common subclass or this cast throws; a null activity is allowed,
        // and later checks skip the UI work.
        this.activity = (Common) activity;
        this.isDialogWillShow = true;
        this.isProcessWillContinue = true;
        this.isResponseDialogWillShow = true;
    }

    public String getLogMsg() {
        return logMsg;
    }

    public void setLogMsg(String logMsg) {
        this.logMsg = logMsg;
    }

    public void setDialogWillShow(boolean isDialogWillShow) {
        this.isDialogWillShow = isDialogWillShow;
    }

    public void setResponseDialogWillShow(boolean isResponseDialogWillShow) {
        this.isResponseDialogWillShow = isResponseDialogWillShow;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Logger.logDebug(activity, logMsg + " Call Started");
        // The dialog appears only for a live activity and only if setDialogWillShow(false) was not
        // called before execute.
        if (activity != null && !activity.isFinishing() && isDialogWillShow) {
            dialog = ProgressDialog.show(activity, "", activity.getString(R.string.GOSIGN_COMMON_LOADER_LABEL_LOAD));
        }
    }

    @Override
    protected Result doInBackground(Params params[]) {
        // This default returns null, which makes onPostExecute report the generic error.
        return null;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && dialog != null &&
                dialog.isShowing()) {
            dialog.dismiss();
        }
        isProcessWillContinue = false;
        if (result != null) {
            // Result must be a Response subtype, or this cast fails.
            Response response = (Response) result;
            int statusCode = response.getStatusCode();
            switch (statusCode) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    isProcessWillContinue = true;
                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                        // With a live activity, a 401 goes to the login screen; otherwise only a
                        // toast is shown.
                        activity.goToLogin(response, true);
                    } else {
                        Utils.showErrorToast(response);
                    }
                    break;
                default:
                    // Any other status, such as 404 or 500, shows the server's error description,
                    // or the generic message if there is none, unless response alerts were turned
                    // off.
                    if (activity != null && isResponseDialogWillShow) {
                        if (response.getErrorDescription() != null) {
                            Alerts.showErrorAlert(activity, response.getErrorDescription());
                        } else {
                            Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG));
                        }
                    }
                    break;
            }
        } else if (activity != null && isResponseDialogWillShow && !activity.isFinishing()) {
            // A null result, for example when send() failed, shows the generic error unless alerts
            // are turned off or the activity is finishing.
            Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG));
        }
        if (isProcessWillContinue) {
            Logger.logDebug(activity, logMsg + " Call Success");
        } else {
            Logger.logDebug(activity, logMsg + " Call Failure");
        }
    }

}
