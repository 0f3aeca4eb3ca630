/*
 * Sends one signing request off the main thread and passes the result to the hosting screen.
 * doInBackground sends the first request given to execute and casts the response to
 * GetAuthorizedSigningResponse; onPostExecute runs the base class's handling first, then
 * re-enables refresh and forwards the response. The hosting activity must be a
 * PendingAuthorizationRequest, since both calls in onPostExecute cast it.
 */
package com.fenmevex.sdk.asynctasks.ras;

import android.app.Activity;

import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.ras.GetSigningRequest;
import com.fenmevex.sdk.apis.ras.responses.GetAuthorizedSigningResponse;
import com.fenmevex.sdk.asynctasks.CommonAsyncTask;
import com.fenmevex.sdk.utils.Utils;

public class GetSigningRequestTask extends CommonAsyncTask<GetSigningRequest, Void, GetAuthorizedSigningResponse> {
    private GetSigningRequest request;

    public GetSigningRequestTask(Activity activity) {
        super(activity);
        setLogMsg(Utils.classNameToRequestName(this.getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected GetAuthorizedSigningResponse doInBackground(GetSigningRequest... params) {
        this.request = params[0];
        return (GetAuthorizedSigningResponse) this.request.send();
    }

    @Override
    protected void onPostExecute(GetAuthorizedSigningResponse response) {
        super.onPostExecute(response);
        ((PendingAuthorizationRequest) activity).getPendingAuthorizationRequestFragment().showRefreshButton();
        // The refresh button comes back whatever the outcome; the response is forwarded only when
        // the inherited isProcessWillContinue flag is true.
        if (isProcessWillContinue) {
            ((PendingAuthorizationRequest) activity).getAuthorizationRequestPostExecution(response);
        }
    }
}
