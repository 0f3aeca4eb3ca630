package com.fenmevex.asynctasks.global;

import android.app.Activity;

import com.fenmevex.asynctasks.CommonAsyncTask;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.ras.global.AboutGoSign;
import com.fenmevex.sdk.apis.ras.global.responses.AboutResponse;

/**
 * AsyncTask that wraps the about GoSign API, sends it
 * and finally saves the response to shared preferences to be shown when needed.
 */
public class AboutTask extends CommonAsyncTask<AboutGoSign, Void, AboutResponse>
{
    /**
     * Constructs an AsyncTask to be able to perform a GoSign About operation.
     *
     * @param activity Current activity that executes this AboutTask class
     */
    public AboutTask(Activity activity)
    {
        super(activity);
        setLogMsg("About");
    }

    @Override
    protected AboutResponse doInBackground(AboutGoSign... params)
    {
        // Only the first request is sent; any further arguments passed to execute are ignored.
        return (AboutResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(AboutResponse result)
    {
        super.onPostExecute(result);
        // The flag comes from the base class's onPostExecute, so the response is saved only when
        // that step lets processing go on.
        if (isProcessWillContinue)
        {
            GoSignPreferences.saveAbout(result);
        }
    }
}
