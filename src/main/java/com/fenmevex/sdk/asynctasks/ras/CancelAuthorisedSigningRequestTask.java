/*
 * Sends a request that cancels the current signing request, with the base class's response dialog
 * flag cleared. On success it calls cancelRequestPostExecution on the activity, which must be a
 * PendingAuthorizationRequest or the cast throws. On failure it shows an error alert whose button
 * calls errorCancelRequestPostExecution. The alert appears only while the activity is alive, so if
 * the activity is finishing or destroyed the error callback never runs.
 */
package com.fenmevex.sdk.asynctasks.ras;

import android.app.Activity;
import android.content.DialogInterface;

import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.CancelAuthorisedSigningRequest;
import com.fenmevex.sdk.asynctasks.CommonAsyncTask;
import com.fenmevex.sdk.utils.Alerts;
import com.fenmevex.sdk.utils.Utils;

/**
 * Used to cancel the current signing request in RAS session.
 */
public class CancelAuthorisedSigningRequestTask extends CommonAsyncTask<CancelAuthorisedSigningRequest, Void, Response> {

    private CancelAuthorisedSigningRequest request;

    /**
     * Instantiates a new Cancel authorised signing request.
     *
     * @param activity the activity
     */
    public CancelAuthorisedSigningRequestTask(Activity activity) {
        super(activity);
        setResponseDialogWillShow(false);
        setLogMsg(Utils.classNameToRequestName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Response doInBackground(CancelAuthorisedSigningRequest... params) {
        // Only the first request is used; execute needs at least one.
        request = params[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (isProcessWillContinue) {
            ((PendingAuthorizationRequest) activity).cancelRequestPostExecution();
        } else {
            // The generic error text is used when the response is null or its description is null
            // or empty; otherwise the server's description is shown.
            if (response == null || response.getErrorDescription() == null || response.getErrorDescription().isEmpty()) {
                // The null check must come first so that isFinishing and isDestroyed are never
                // called on a null activity.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((PendingAuthorizationRequest) activity).errorCancelRequestPostExecution();
                        }
                    });
                }
            } else {
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    Alerts.showErrorAlert(activity, response.getErrorDescription(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((PendingAuthorizationRequest) activity).errorCancelRequestPostExecution();
                        }
                    });
                }
            }
        }
    }
}
