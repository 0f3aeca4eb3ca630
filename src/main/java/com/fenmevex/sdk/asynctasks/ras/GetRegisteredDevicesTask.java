/*
 * Fetches the list of devices registered for the account, with the base class's response dialog
 * flag cleared, and forwards the reply to the given session listener. The listener gets onSuccess
 * when the inherited isProcessWillContinue flag is set after super.onPostExecute, and onFailure
 * otherwise.
 */
package com.fenmevex.sdk.asynctasks.ras;

import android.app.Activity;

import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.GetRegisteredDevices;
import com.fenmevex.sdk.asynctasks.CommonAsyncTask;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.utils.Utils;

/**
 * The type Get registered devices task.
 */
public class GetRegisteredDevicesTask extends CommonAsyncTask<GetRegisteredDevices, Void, Response> {

    private GetRegisteredDevices getRegisteredDevicesRequest;

    private GoSignManager.OnSessionListener listener;


    public GetRegisteredDevicesTask(Activity activity, GoSignManager.OnSessionListener listener) {
        super(activity);
        // Not null-checked; a null listener throws in onPostExecute on either branch.
        this.listener = listener;
        setResponseDialogWillShow(false);
        setLogMsg(Utils.classNameToRequestName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Response doInBackground(GetRegisteredDevices... params) {
        // Only the first request is used; execute needs at least one.
        getRegisteredDevicesRequest = params[0];
        return getRegisteredDevicesRequest.send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (isProcessWillContinue) {
            listener.onSuccess(response);
        }
        else {
            listener.onFailure(response);
        }
    }

}
