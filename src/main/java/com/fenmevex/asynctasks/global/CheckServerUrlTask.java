package com.fenmevex.asynctasks.global;

import android.app.Activity;

import com.fenmevex.activities.AppSettings;
import com.fenmevex.apis.global.CheckServerUrl;
import com.fenmevex.asynctasks.CommonAsyncTask;
import com.fenmevex.sdk.apis.Response;

/**
 * AsyncTask that wraps the validation check of the server url API, sends it
 * and finally passes the result to the settings activity to be able to show the result in the UI
 * or save the url based on the user's choice.
 */

public class CheckServerUrlTask extends CommonAsyncTask<CheckServerUrl, Void, Response>
{
    /**
     * Handed unchanged to the settings screen so it can tell a save request from a plain check.
     */
    private final boolean isSavingURL;

    /**
     * Constructs an AsyncTask to be able to perform a GoSign Check Server URL validation operation.
     *
     * @param activity    Current activity that executes this CheckServerUrlTask class
     * @param isSavingURL whether middleware URL to be saved or checked from settings.
     */
    public CheckServerUrlTask(Activity activity, boolean isSavingURL)
    {
        super(activity);
        this.isSavingURL = isSavingURL;
        setLogMsg("Check Server URL");
    }

    @Override
    protected Response doInBackground(CheckServerUrl... params)
    {
        return params[0].send();
    }

    @Override
    protected void onPostExecute(Response result)
    {
        // The base class runs first and sets isProcessWillContinue, which gates the call into the
        // settings screen below.
        super.onPostExecute(result);
        // The cast assumes the task was built with an AppSettings activity; any other activity
        // throws ClassCastException here.
        if (isProcessWillContinue)
        {
            ((AppSettings) activity).updateViews(result, isSavingURL);
        }
    }
}
