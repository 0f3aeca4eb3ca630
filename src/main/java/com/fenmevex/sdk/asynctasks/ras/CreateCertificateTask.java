/*
 * Sends a certificate-creation request with the base class's response dialog flag cleared, then
 * hands the outcome to the RemoteAuthorizationManager instance for this activity. After
 * super.onPostExecute sets isProcessWillContinue, updateCreatedCertificate receives the response
 * when the flag is true and errorCreateCertificate receives it otherwise, and that response may be
 * null.
 */
package com.fenmevex.sdk.asynctasks.ras;

import android.app.Activity;

import com.fenmevex.sdk.apis.ras.CreateCertificate;
import com.fenmevex.sdk.apis.ras.responses.CreateCertificateResponse;
import com.fenmevex.sdk.asynctasks.CommonAsyncTask;
import com.fenmevex.sdk.managers.RemoteAuthorizationManager;
import com.fenmevex.sdk.utils.Utils;

/**
 * Request certificate creation.
 */
public class CreateCertificateTask extends CommonAsyncTask<CreateCertificate, Void, CreateCertificateResponse> {

    private CreateCertificate request;

    /**
     * Instantiates a new Create certificate task.
     *
     * @param activity the activity
     */
    public CreateCertificateTask(Activity activity) {
        super(activity);
        setResponseDialogWillShow(false);
        setLogMsg(Utils.classNameToRequestName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected CreateCertificateResponse doInBackground(CreateCertificate... params) {
        request = params[0];
        // Only the first request is used, and send must return a CreateCertificateResponse or null
        // or the cast throws.
        return (CreateCertificateResponse) request.send();
    }

    @Override
    protected void onPostExecute(CreateCertificateResponse response) {
        super.onPostExecute(response);
        if (isProcessWillContinue) {
            RemoteAuthorizationManager.getInstance(activity).updateCreatedCertificate(response);
        } else {
            RemoteAuthorizationManager.getInstance(activity).errorCreateCertificate(response);
        }
    }
}
