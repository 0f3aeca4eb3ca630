/*
 * Sends an authorization decision in the background and routes the outcome to the hosting
 * PendingAuthorizationRequest screen. The constructor switches the response dialog flag off, and
 * onPostExecute reports each outcome itself: a success callback, or an error alert whose button
 * calls errorAuthorisePostExecution. Which path runs depends on the inherited
 * isProcessWillContinue flag, read after super.onPostExecute.
 */
package com.fenmevex.sdk.asynctasks.ras;

import android.app.Activity;

import com.fenmevex.sdk.Constants;
import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.ProcessAuthorizationRequest;
import com.fenmevex.sdk.asynctasks.CommonAsyncTask;
import com.fenmevex.sdk.utils.Alerts;
import com.fenmevex.sdk.utils.Utils;

public class ProcessAuthorizationRequestTask extends CommonAsyncTask<ProcessAuthorizationRequest, Void, Response> {
    private ProcessAuthorizationRequest request;

    public ProcessAuthorizationRequestTask(Activity activity) {
        super(activity);
        setResponseDialogWillShow(false);
        setLogMsg(Utils.classNameToRequestName(this.getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Response doInBackground(ProcessAuthorizationRequest... params) {
        this.request = params[0];
        return this.request.send();
    }

    @Override
    protected void onPostExecute(final Response response) {
        super.onPostExecute(response);
        if (isProcessWillContinue) {
            // Even when processing may continue, a request-timeout status is shown as a
            // request-not-found alert instead of being treated as success.
            if (response.getStatusCode() == Constants.STATUS_CODE_REQUEST_TIMEOUT) {
                Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_ARS_LIST_ALERT_REQUEST_NOT_FOUND), (dialog, which) -> ((PendingAuthorizationRequest) activity).errorAuthorisePostExecution());
            } else {
                // The success callback is skipped when the activity is gone or closing, so a late
                // response does nothing.
                if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                    ((PendingAuthorizationRequest) activity).authorizeRequestPostExecution();
                }
            }
        } else {
            // When processing stops, the response's error description is shown if it is non-empty;
            // a null response or an empty description falls back to the generic error message, and
            // neither alert appears on a finishing or destroyed activity.
            if (response != null && response.getErrorDescription() != null && !response.getErrorDescription().isEmpty()) {
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    Alerts.showErrorAlert(activity, response.getErrorDescription(), (dialog, which) -> ((PendingAuthorizationRequest) activity).errorAuthorisePostExecution());
                }
            } else {
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG), (dialog, which) -> ((PendingAuthorizationRequest) activity).errorAuthorisePostExecution());
                }
            }
        }
    }
}
