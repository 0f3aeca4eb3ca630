/*
 * Fetches the server's about information and, when the base task lets the process continue, saves
 * it to GoSignPreferences before choosing the next step. A PendingAuthorizationRequest activity is
 * then sent to getRegisteredDevices when the server version is at least SERVER_VERSION_65, or to
 * proceedRASFlow on older servers. Any other activity gets no follow-up call.
 */
package com.fenmevex.sdk.asynctasks.global;

import android.app.Activity;

import com.fenmevex.sdk.Constants;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.global.AboutGoSign;
import com.fenmevex.sdk.apis.ras.global.responses.AboutResponse;
import com.fenmevex.sdk.asynctasks.CommonAsyncTask;
import com.fenmevex.sdk.utils.Utils;

public class AboutGoSignTask extends CommonAsyncTask<AboutGoSign, Void, Response> {

    private AboutGoSign aboutGoSignRequest;

    /**
     * Holds the same activity that is passed to the base constructor.
     */
    private Activity activity;

    public AboutGoSignTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg("About GoSign Task");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Response doInBackground(AboutGoSign... params) {
        aboutGoSignRequest = params[0];
        return aboutGoSignRequest.send();
    }


    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (isProcessWillContinue) {
            // The response is assumed to be an AboutResponse; any other type makes this cast
            // throw.
            GoSignPreferences.saveAbout((AboutResponse) response);
            if (activity instanceof PendingAuthorizationRequest) {
                // The about response is saved before this version check runs.
                if (Utils.getServerVersionADSS() >= Constants.ServerVersions.SERVER_VERSION_65) {
                    ((PendingAuthorizationRequest) activity).getRegisteredDevices();
                } else {
                    ((PendingAuthorizationRequest) activity).proceedRASFlow();
                }
            }
        }
    }
}
