/*
 * Sends a push-unregistration request in the background with both dialog flags off, leaving all
 * handling after the call to the base class's onPostExecute.
 */
package com.fenmevex.sdk.asynctasks.revokepush;

import android.app.Activity;

import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.revokepush.UnregisterPush;
import com.fenmevex.sdk.asynctasks.CommonAsyncTask;

public class UnRegisterPushTask extends CommonAsyncTask<UnregisterPush, Void, Response> {
    public UnRegisterPushTask(Activity activity) {
        super(activity);
        setDialogWillShow(false);
        setResponseDialogWillShow(false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Response doInBackground(UnregisterPush... params) {
        // Only the first request passed to execute is sent.
        return params[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
    }
}
