/*
 * Sends a delete-device request off the main thread, with an optional progress dialog and an
 * optional session listener. The single-argument constructor leaves the dialog off and the
 * listener null. The two-argument constructor turns the dialog on. onPostExecute dismisses any
 * showing dialog and reports to the listener if one exists. deleteLocalData separately wipes the
 * stored preferences and the device key pair.
 */
package com.fenmevex.sdk.asynctasks.ras;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.R;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.DeleteDevice;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.managers.KeypairManager;
import com.fenmevex.sdk.utils.Logger;
import com.fenmevex.sdk.utils.Utils;

import java.net.HttpURLConnection;

public class DeleteDeviceTask extends AsyncTask<DeleteDevice, Void, Response> {

    private DeleteDevice request;
    private Activity activity;
    protected ProgressDialog dialog;
    private GoSignManager.OnSessionListener onSessionListener;
    protected boolean isDialogWillShow;
    private String logMsg = "";

    public DeleteDeviceTask(Activity activity) {
        this.activity = activity;
        this.isDialogWillShow = false;
        logMsg = Utils.classNameToRequestName(getClass().getSimpleName());
    }

    public DeleteDeviceTask(Activity activity, GoSignManager.OnSessionListener onSessionListener) {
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
    protected Response doInBackground(DeleteDevice... params) {
        // Only the first request is used; execute needs at least one.
        request = params[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (activity != null && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cases traced: null response with a listener goes to onFailure here. Null response
        // without a listener fails both conditions and does nothing. A non-null response enters
        // the next branch, so getStatusCode is only reached on a non-null response.
        if (response == null && onSessionListener != null) {
            onSessionListener.onFailure(response);
            Logger.logDebug(activity, logMsg + " Call Failure");
        } else if (response != null || onSessionListener != null) {
            // A non-200 status goes to onFailure, and status 200 goes to onSuccess; without a
            // listener neither is called.
            if (response.getStatusCode() != HttpURLConnection.HTTP_OK && onSessionListener != null) {
                onSessionListener.onFailure(response);
                Logger.logDebug(activity, logMsg + " Call Failure");
            } else if (onSessionListener != null) {
                onSessionListener.onSuccess(response);
                Logger.logDebug(activity, logMsg + " Call Success");
            }
        }
    }

    /**
     * Clears preferences first, then deletes the key pair. A failure while deleting the key is
     * caught and printed, so the cleared preferences stay cleared and no exception reaches the
     * caller. It runs on the calling thread and is not part of the request flow.
     */
    public void deleteLocalData() {
        GoSignPreferences.clear();
        try {
            KeypairManager.getInstance().deleteKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
