/*
 * Sends an OTP verification request through CommonAsyncTask and forwards the reply to the session
 * listener. After super.onPostExecute sets the inherited isProcessWillContinue flag, the listener
 * gets onSuccess when the flag is true and onFailure otherwise.
 */
package com.fenmevex.sdk.asynctasks.authentication;

import android.app.Activity;

import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.VerifyOTP;
import com.fenmevex.sdk.asynctasks.CommonAsyncTask;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.utils.Utils;

/**
 * Verify OTP authentication task.
 */
public class VerifyOtpTask extends CommonAsyncTask<VerifyOTP, Void, Response> {
    private GoSignManager.OnSessionListener listener;

    private VerifyOTP request;



    /**
     * Instantiates a new Verify otp task.
     *
     * @param activity the activity
     * @param listener the listener
     */
    public VerifyOtpTask(Activity activity, GoSignManager.OnSessionListener listener) {
        super(activity);
        this.listener = listener;

        setLogMsg(Utils.classNameToRequestName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Response doInBackground(VerifyOTP... params) {
        // Only the first request is used; execute needs at least one.
        request = params[0];
        return request.send();
    }


    @Override
    protected void onPostExecute(Response response) {
        // Unlike the one-argument call in the sibling tasks, this passes an extra true to the base
        // class before the flag is read.
        super.onPostExecute(response,true);
        if (isProcessWillContinue) {
            // The constructor does not check the listener, so a null listener throws here on
            // either branch.
            listener.onSuccess(response);
        } else {
            listener.onFailure(response);
        }
    }
}
