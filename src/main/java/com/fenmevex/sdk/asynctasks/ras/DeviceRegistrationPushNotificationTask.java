/*
 * Sends a push-notification device registration and reports the result to the registration
 * callback held by the GoSignManager singleton. Status 200 calls onSuccess and any other status
 * calls onFailure. A null response or a missing callback produces no call, and the inherited
 * isProcessWillContinue flag is not consulted.
 */
package com.fenmevex.sdk.asynctasks.ras;

import android.app.Activity;

import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.account.DeviceRegistrationPushNotification;
import com.fenmevex.sdk.asynctasks.CommonAsyncTask;
import com.fenmevex.sdk.managers.GoSignManager;

import java.net.HttpURLConnection;

public class DeviceRegistrationPushNotificationTask extends CommonAsyncTask<DeviceRegistrationPushNotification, Void, Response> {

    public DeviceRegistrationPushNotificationTask(Activity activity) {
        super(activity);
        setLogMsg("Device Registration Push Notification");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Response doInBackground(DeviceRegistrationPushNotification... params) {
        // The first request is sent without being stored; execute needs at least one.
        return params[0].send();
    }


    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // The callback is fetched again on each use, so it must be set before the response
        // arrives.
        if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK
                && GoSignManager.getInstance().getPushNotificationRegistrationCallback() != null) {
            GoSignManager.getInstance().getPushNotificationRegistrationCallback().onSuccess(response);
        } else if (response != null && response.getStatusCode() != HttpURLConnection.HTTP_OK
                && GoSignManager.getInstance().getPushNotificationRegistrationCallback() != null) {
            GoSignManager.getInstance().getPushNotificationRegistrationCallback().onFailure(response);
        }
    }
}
