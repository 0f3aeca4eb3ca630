/*
 * Fetches the device settings and, when the inherited isProcessWillContinue flag is set after
 * super.onPostExecute, passes them to initDeviceRegistration on the RemoteAuthorizationManager
 * instance for this activity. When the flag is clear, this class takes no further step.
 */
package com.fenmevex.sdk.asynctasks.ras;

import android.app.Activity;

import com.fenmevex.sdk.apis.ras.GetDeviceSettings;
import com.fenmevex.sdk.apis.ras.responses.GetDeviceSettingsResponse;
import com.fenmevex.sdk.asynctasks.CommonAsyncTask;
import com.fenmevex.sdk.managers.RemoteAuthorizationManager;
import com.fenmevex.sdk.utils.Utils;

public class GetDeviceSettingsTask extends CommonAsyncTask<GetDeviceSettings, Void, GetDeviceSettingsResponse> {

    private GetDeviceSettings request;

    public GetDeviceSettingsTask(Activity activity) {
        super(activity);
        setLogMsg(Utils.classNameToRequestName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected GetDeviceSettingsResponse doInBackground(GetDeviceSettings... params) {
        request = params[0];
        // Only the first request is used, and send must return a GetDeviceSettingsResponse or null
        // or the cast throws.
        return (GetDeviceSettingsResponse) request.send();
    }

    @Override
    protected void onPostExecute(GetDeviceSettingsResponse response) {
        super.onPostExecute(response);
        if (isProcessWillContinue) {
            RemoteAuthorizationManager.getInstance(activity).initDeviceRegistration(response);
        }
    }
}
