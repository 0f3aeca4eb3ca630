package com.fenmevex.asynctasks.global;

import android.app.Activity;

import com.fenmevex.asynctasks.CommonAsyncTask;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.RevokeToken;

/**
 * AsyncTask that wraps the revoking access token API, sends it and
 * finally cleans the shared preferences.
 */
public class RevokeTokenTask extends CommonAsyncTask<RevokeToken, Void, Response>
{

    /**
     * Constructs an AsyncTask to be able to perform a Revoking Access Token operation.
     *
     * @param activity Current activity that executes this RevokeTokenTask class
     */
    public RevokeTokenTask(Activity activity)
    {
        super(activity);
        setLogMsg("Revoke Token");
    }

    @Override
    protected Response doInBackground(RevokeToken... params)
    {
        return params[0].send();
    }

    @Override
    protected void onPostExecute(Response response)
    {
        // Preferences are cleared whatever the response was, with no check of
        // isProcessWillContinue, so a failed revoke still logs the user out locally.
        super.onPostExecute(response);
        GoSignPreferences.clear();
    }
}
